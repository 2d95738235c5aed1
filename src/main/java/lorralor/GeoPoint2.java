/*
 * Geographic point in degrees with an altitude, plus the bearing and great-circle distance to
 * another point. Both calculations use the private atan2, built from a rational approximation of
 * atan instead of a library call. The setters turn NaN into 0, and copy goes through them, so a
 * copy never carries NaN.
 */
package lorralor;

public final class GeoPoint2 {

	public double latitude;
	public double longitude;
	public float altitude;
     
    public GeoPoint2(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
 
    public GeoPoint2() {
    	this.latitude = 0;
        this.longitude = 0;
        this.altitude = 0;
    }
 
    public final void setAltitude(float altitude) {
        this.altitude = Float.isNaN(altitude) ? 0 : altitude;
    }
    
    public final void setLatitude(double latitude) {
        this.latitude = Double.isNaN(latitude) ? 0 : latitude;
    }

    public final  void setLongitude(double longitude) {
    	this.longitude = Double.isNaN(longitude) ? 0 : longitude;
    }
    
    /**
     * Returns the initial bearing in degrees, from 0 to 360. From (0,0) to (0,1), x is 0, atan2
     * returns pi/2 and the result is 90 (east).
     */
    public final double bearingTo(GeoPoint2 to) {
        double lat1 = this.latitude;
        double lon1 = this.longitude;

        double lat2 = to.latitude;
        double lon2 = to.longitude;

        // Identical points return 0 here; without this, atan2(0, 0) would take its x + y == y
        // branch and give 90.
        if (lat1 == lat2 && lon1 == lon2) { return 0; }

        lat1 = Math.toRadians(lat1);
        lon1 = Math.toRadians(lon1);
        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);

        double y = Math.sin(lon2 - lon1) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        double brng = atan2(y, x) * 180 / Math.PI;
        if (brng < 0) {
            brng = (360f + brng);
        }
        return brng;
    }
    
    //Following variation of the Haversine formula can be used to calculate the great circle distance between two geo points
	public final double distanceTo(GeoPoint2 to) {
	    
		double radius = 6371; // mean radius of the earth (km)
		double lat1 = Math.toRadians(this.latitude);
		double lon1 = Math.toRadians(this.longitude);
		double lat2 = Math.toRadians(to.latitude);
		double lon2 = Math.toRadians(to.longitude);

		double dLat = lat2 - lat1;
		double dLon = lon2 - lon1;

		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);

		double c = 2 * atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// The result is in km because radius is. From (0,0) to (0,1), c is about 0.017453 rad and
		// d about 111.2 km.
		double d = radius * c;
		return d;
	}

	
	//ATAN
	
    private static double atan(final double x) {
    	// The three branches use atan(x) = pi/2 - atan(1/x) and atan(x) = pi/4 + atan((x-1)/(x+1))
    	// to keep the argument passed to atanSeries close to zero.
    	if (x < 0.41421356237309503) {
            return atanSeries(x);
          } else if (x > 2.414213562373095) {
            return 1.5707963267948966 - atanSeries(1 / x);
          } else {
            return 0.7853981633974483 + atanSeries((x - 1) / (x + 1));
          }
	}

    //rational approximation of atan for small arguments
    private static double atanSeries(final double x) {
        final double avg = x*x;
        return
        		((((16.15364129822302d * avg + 268.42548195503974d) * avg + 1153.029351540485d) * avg
        				+ 1780.406316433197d) * avg + 896.7859740366387d)
        		/ (((((avg + 58.95697050844462d) * avg + 536.2653740312153d) * avg + 1666.7838148816338d)
        				* avg + 2079.33497444541d) * avg + 896.7859740366387d)
        		* x;
    }

    private static double signedAtan(final double x) {
          return x > 0 ? atan(x) : -atan(-x);
    }

    /**
     * The first test catches x being 0, or too small to change y, and returns plus or minus pi/2.
     * For x < 0 the result is shifted by pi into the right quadrant, e.g. atan2(1, -1) turns angle
     * -pi/4 into 3pi/4.
     */
    private static double atan2(final double y, final double x) {
          if (x + y == y) {
            return y >= 0 ? 1.5707963267948966 : -1.5707963267948966;
          }

          double angle = signedAtan(y / x);

          if (x < 0) {
            if (angle <= 0) {
              return angle + Math.PI;
            } else {
              return angle - Math.PI;
            }
          }

          return angle;
    }

	//END OF ATAN    
	
    
	public final GeoPoint2 copy() {
    	GeoPoint2 copy = new GeoPoint2();
    	copy.setLatitude(this.latitude);
    	copy.setLongitude(this.longitude);
    	copy.setAltitude(this.altitude);
    	return copy;
    }
 
	public final String toString() {
		return "(" + this.latitude + "," + this.longitude + ")";
	}
    
}
