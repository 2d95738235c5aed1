/*
 * Stand-in for the phone's built-in GPS behind JSR-179. It replays the track file named by the system
 * property "standin.location.track" ("lat,lon" lines, see standin.gps.Track), one point per interval,
 * round and round. Each Location carries the point, the time, and as extra info a plain-text note and
 * the $GPGGA sentence. Without a readable track the provider is OUT_OF_SERVICE and sends nothing.
 */
package javax.microedition.location;

import java.io.IOException;

import standin.gps.Nmea;
import standin.gps.Track;

final class ReplayLocationProvider extends LocationProvider implements Runnable {
    static final String TRACK_PROPERTY = "standin.location.track";

    private final Track track;
    private LocationListener listener;
    private long intervalMillis;
    private Thread thread;
    private int next;

    ReplayLocationProvider(String trackFile) {
        Track t = null;
        if (trackFile != null) {
            try {
                t = Track.load(trackFile);
            } catch (IOException | RuntimeException e) {
                System.out.println("ReplayLocationProvider: no track: " + e);
            }
        }
        track = t;
    }

    public int getState() {
        return track == null ? OUT_OF_SERVICE : AVAILABLE;
    }

    /**
     * interval in seconds; -1 asks for the default (1 s), 0 for state changes only. A null listener
     * stops the updates.
     */
    public synchronized void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        Thread old = thread;
        thread = null;
        if (old != null) {
            old.interrupt();
        }
        this.listener = listener;
        if (listener == null || interval == 0 || track == null) {
            return;
        }
        intervalMillis = interval < 0 ? 1000L : interval * 1000L;
        thread = new Thread(this, "standin built-in GPS");
        thread.setDaemon(true);
        thread.start();
    }

    /** Aborts pending synchronous requests; this stand-in has none. */
    public void reset() {
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (true) {
            LocationListener l;
            double[] p;
            synchronized (this) {
                if (thread != me) {
                    return;
                }
                l = listener;
                p = track.point(next++);
            }
            long now = System.currentTimeMillis();
            Location location = new Location(new QualifiedCoordinates(p[0], p[1], (float) p[2]), now);
            location.putExtraInfo("text/plain", "stand-in built-in GPS, track point " + (next - 1) % track.size());
            location.putExtraInfo("application/X-jsr179-location-nmea", Nmea.gga(now, p[0], p[1], p[2]) + "\n");
            l.locationUpdated(this, location);
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                // setLocationListener replaced or stopped this thread
            }
        }
    }
}
