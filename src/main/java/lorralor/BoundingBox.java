/*
 * Grows a box to enclose the points passed in. It starts inverted, with mins at Integer.MAX_VALUE
 * and maxes at Integer.MIN_VALUE, so the first include sets all four bounds.
 */
package lorralor;

public final class BoundingBox {

    public double minX = Integer.MAX_VALUE;
    
    public double minY = Integer.MAX_VALUE;
    
    public double maxX = Integer.MIN_VALUE;
    
    public double maxY = Integer.MIN_VALUE;
    
    /**
     * The argument order is y then x; y drives minY and maxY.
     */
    public final void include(double y, double x) {
        if (x < minX) {
            minX = x;
        }
        if (y < minY) {
            minY = y;
        }
        if (x > maxX) {
            maxX = x;
        }
        if (y > maxY) {
            maxY = y;
        }
    }
}
