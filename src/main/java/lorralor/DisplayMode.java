package lorralor;

public final class DisplayMode {
	public static int level;
	public static int mode = 1025;
	
	public static void setQualityLow() {
		level = 100;
	}//end setQualityLow

	/**
	 * Only this setter also resets mode. The others change level alone, and Max and Extra both set
	 * 500.
	 */
	public static void setQualityDefault() {
		mode = 112;
		level = 100;
	}//end setQualityDefault
	
	public static void setQualityHigh() {
		level = 250;
	}//end setQualityHigh
	
	public static void setQualityMax() {
		level = 500;
	}//end setQualityMax
	
	public static void setQualityExtra() {
		level = 500;
	}//end setQualityExtra
}//end class DisplayMode
