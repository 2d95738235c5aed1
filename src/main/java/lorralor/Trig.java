/*
 * Static math helpers. atan uses range reduction and a rational approximation, the same scheme
 * GeoPoint2 uses privately; log, exp and pow are passed straight to MathLib.
 */
package lorralor;

public final class Trig {

	/**
	 * The branches keep the argument of atanRational near zero, using atan(x) = pi/2 - atan(1/x)
	 * and atan(x) = pi/4 + atan((x-1)/(x+1)).
	 */
	private static double atanCore(final double x) {                             //  atan core function
          if (x < 0.41421356237309503) {
            return atanRational(x);
          } else if (x > 2.414213562373095) {
            return 1.5707963267948966 - atanRational(1 / x);
          } else {
            return 0.7853981633974483 + atanRational((x - 1) / (x + 1));
          }
    }

    //rational approximation of atan for small arguments
    private static double atanRational(final double x) {
        final double avg = x*x;
             return
				((((16.15364129822302d * avg + 268.42548195503974d) * avg + 1153.029351540485d) * avg
						+ 1780.406316433197d) * avg + 896.7859740366387d)
				/ (((((avg + 58.95697050844462d) * avg + 536.2653740312153d) * avg + 1666.7838148816338d)
						* avg + 2079.33497444541d) * avg + 896.7859740366387d)
				* x;
    }

    /**
     * Works on the absolute value and restores the sign, e.g. atan(-1) = -atanCore(1) = -(pi/4 +
     * atanRational(0)) = -pi/4.
     */
    public static double atan(final double x) {
      return x > 0 ? atanCore(x) : -atanCore(-x);
    }
  

    public static double log(final double x) {
        return MathLib.log(x);
    }
    
    public static double exp(final double x) {
        return MathLib.exp(x);
    }
    
    public static double pow(final double a, final double b) {
    	return MathLib.pow(a, b);
    }
	
}
