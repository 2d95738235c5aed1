/*
 * Stand-in for a Bluetooth GPS receiver, on BlueCove's emulated Bluetooth stack (bluecove-emu). It is
 * discoverable (GIAC), offers a serial-port service (SPP, UUID 0x1101, name "GPS") and streams
 * checksummed NMEA ($GPGGA, $GPRMC, $GPVTG, CR LF) for a track, one track point per interval, round and
 * round, to each client until the client closes the link; then it waits for the next client.
 * Run it on its own emulated stack: EmulatorTestsHelper.runNewEmulatorStack(device).
 */
package standin.gps;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public final class BluetoothGpsDevice implements Runnable {
    /** The serial-port profile. */
    public static final UUID SERIAL_PORT = new UUID(0x1101);

    private final Track track;
    private final long intervalMillis;
    private volatile StreamConnectionNotifier notifier;
    private volatile String address;

    public BluetoothGpsDevice(Track track, long intervalMillis) {
        this.track = track;
        this.intervalMillis = intervalMillis;
    }

    /** The device's Bluetooth address, once it runs. */
    public String getAddress() {
        return address;
    }

    public void run() {
        try {
            LocalDevice local = LocalDevice.getLocalDevice();
            address = local.getBluetoothAddress();
            local.setDiscoverable(DiscoveryAgent.GIAC);
            notifier = (StreamConnectionNotifier) MicroeditionConnector.open("btspp://localhost:" + SERIAL_PORT + ";name=GPS");
            System.out.println("BluetoothGpsDevice: serial port service up on " + address);
            int next = 0;
            while (notifier != null) {
                StreamConnection link = notifier.acceptAndOpen();
                System.out.println("BluetoothGpsDevice: client connected");
                next = stream(link, next);
                System.out.println("BluetoothGpsDevice: client gone");
            }
        } catch (IOException e) {
            if (notifier != null) {
                System.out.println("BluetoothGpsDevice: stopped: " + e);
            }
        }
    }

    /** Streams from track point next until the link fails; returns the next point to send. */
    private int stream(StreamConnection link, int next) {
        try {
            OutputStream out = link.openOutputStream();
            try {
                while (true) {
                    long now = System.currentTimeMillis();
                    double[] p = track.point(next);
                    double knots = track.distanceKm(next) / (intervalMillis / 3600000.0) / 1.852;
                    double course = track.bearing(next);
                    String lines = Nmea.gga(now, p[0], p[1], p[2]) + "\r\n"
                            + Nmea.rmc(now, p[0], p[1], knots, course) + "\r\n"
                            + Nmea.vtg(course, knots) + "\r\n";
                    out.write(lines.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    next = (next + 1) % track.size();
                    Thread.sleep(intervalMillis);
                }
            } finally {
                out.close();
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the link
        } finally {
            try {
                link.close();
            } catch (IOException e) {
                // already gone
            }
        }
        return next;
    }

    /** Withdraws the service. */
    public void stop() {
        StreamConnectionNotifier n = notifier;
        notifier = null;
        if (n != null) {
            try {
                n.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
