/*
 * Stand-in for the JSR-179 class javax.microedition.location.Coordinates (the getters the MIDlet uses).
 */
package javax.microedition.location;

public class Coordinates {
    private final double latitude;
    private final double longitude;
    private final float altitude;

    /**
     * No range check; JSR-179 rejects out-of-range latitude or longitude.
     */
    public Coordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
