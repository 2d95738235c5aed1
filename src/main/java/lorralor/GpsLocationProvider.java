/*
 * Provides a located item whose coordinates live in a GeoPoint2 that the constructor creates and
 * that setLatitude and setLongitude change in place; getCreationTime reports the moment of each
 * call.
 */
package lorralor;

import java.util.Date;

public final class GpsLocationProvider extends LocatedItem{

    public static GeoPoint2 lastLocation;
    public GpsLocationProvider() {
        location = new GeoPoint2();
    }

    public final Date getCreationTime() {
        return new Date();
    }

    public final void setCreationTime(Date creationTime) {
    }

    public final void setLocation(GeoPoint2 location) {
    }

    public final double getLatitude() {
        // A NaN latitude is reported as 0.0; getLongitude treats a NaN longitude the same way.
        if (Double.isNaN(location.latitude)) {            
            return 0.0;
        }
        return location.latitude;
    }

    public final double getLongitude() {
        if (Double.isNaN(location.longitude)) {
            return 0.0;
        }
        return location.longitude;
    }

    public final void setLatitude(double latitude) {
        location.setLatitude(latitude);
    }

    public final void setLongitude(double longitude) {
        location.setLongitude(longitude);
    }
}
