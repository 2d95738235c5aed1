/*
 * Stand-in for the JSR-179 Location API class javax.microedition.location.LocationProvider: only the
 * members the MIDlet uses, with the real constant values. getInstance hands out the stand-in built-in
 * GPS (ReplayLocationProvider), which replays the track file named by the system property
 * "standin.location.track". With no track named the phone has no location method that meets the
 * criteria, and getInstance returns null, as JSR-179 says.
 */
package javax.microedition.location;

public abstract class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    protected LocationProvider() {
    }

    /** The stand-in has one provider, whatever the criteria ask, while a track is named. */
    public static LocationProvider getInstance(Criteria criteria) {
        String track = System.getProperty(ReplayLocationProvider.TRACK_PROPERTY);
        return track == null ? null : new ReplayLocationProvider(track);
    }

    public abstract int getState();

    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);

    public abstract void reset();
}
