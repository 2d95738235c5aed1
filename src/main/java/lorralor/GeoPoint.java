/*
 * Mutable pair of double coordinates x and y, with a toString for logging.
 */
package lorralor;

public final class GeoPoint {
    public double x, y;

    public GeoPoint() {}
    
    public GeoPoint(double x, double y) {
    	this.x = x;
    	this.y = y;
    }
    
    public final String toString() {
    	return "x: " + this.x + " y: " + this.y;
    }
}
