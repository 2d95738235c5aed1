package lorralor;

/**
 * Utility Class for Math related functions.
 */
public final class MathUtil {

    /**
     * Rounds of a value to the nearest integer and returns it as a long
     * @param value the value that has to be rounded off 
     * @return the rounded off value
     */
    public static long round(double value) {
        // Halves round upward: 2.5 gives 3, and -2.5 gives -2 because floor(-2.0) is -2.
        return (long) (Math.floor(value + 0.5));
    }
}
