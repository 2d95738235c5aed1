package lorralor;

public final class BoundingBox {

    /**
     * Starts inverted so that the first include() sets all four bounds.
     */
    public double minX = 2147483647D;
    
    public double minY = 2147483647D;
    
    public double maxX = -2147483648D;
    
    public double maxY = -2147483648D;
    
    /**
     * Arguments are (y, x); swapping them transposes the box.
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
