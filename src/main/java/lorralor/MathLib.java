package lorralor;

/**
 * Natural logarithm, exponential and power, which CLDC 1.1 Math does not have.
 */
public final class MathLib {

	private static final double LN2 = 0.6931471805599453;

	/**
	 * Brings x to m * 2^e with m in [1, 2), then sums the series of 2 * atanh((m - 1) / (m + 1)).
	 * 0 gives negative infinity, and negative values or NaN give NaN.
	 */
	public static double log(double x) {
		if (x != x || x < 0) {
			return Double.NaN;
		}
		if (x == 0) {
			return Double.NEGATIVE_INFINITY;
		}
		if (x == Double.POSITIVE_INFINITY) {
			return x;
		}
		int e = 0;
		while (x >= 2) {
			x /= 2;
			e++;
		}
		while (x < 1) {
			x *= 2;
			e--;
		}
		double s = (x - 1) / (x + 1);
		double s2 = s * s;
		double term = s;
		double sum = 0;
		for (int n = 1; term != 0 && n < 80; n += 2) {
			sum += term / n;
			term *= s2;
		}
		return e * LN2 + 2 * sum;
	}

	/**
	 * Splits x into k * ln2 + r with |r| <= ln2 / 2, sums the Taylor series of e^r and scales the
	 * result by 2^k.
	 */
	public static double exp(double x) {
		if (x != x) {
			return x;
		}
		if (x > 709.8) {
			return Double.POSITIVE_INFINITY;
		}
		if (x < -745.2) {
			return 0;
		}
		int k = (int) Math.floor(x / LN2 + 0.5);
		double r = x - k * LN2;
		double term = 1;
		double sum = 1;
		for (int n = 1; n < 30; n++) {
			term *= r / n;
			sum += term;
		}
		return sum * pow(2.0, k);
	}

	/**
	 * A whole-number exponent is done by repeated multiplication or division, so powers of two are
	 * exact; any other exponent goes through exp and log.
	 */
	public static double pow(double a, double b) {
		if (b == Math.floor(b) && Math.abs(b) < 2048) {
			double result = 1;
			for (int i = (int) Math.abs(b); i > 0; i--) {
				result *= a;
			}
			return b < 0 ? 1 / result : result;
		}
		return exp(b * log(a));
	}
}
