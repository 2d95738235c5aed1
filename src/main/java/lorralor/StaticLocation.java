/*
 * Holds the current and previous GPS fixes, the cell info and the area text as shared static
 * fields. initialize must run first, or they stay null.
 */
package lorralor;

public final class StaticLocation {

	public static GpsFix currentFix;

	public static GpsFix previousFix;

	public static CellInfo cellInfo;

	public static String areaText;

	/**
	 * Initializes the class data.
	 */
	public static void initialize() {
        System.out.print("Inside StaticLocation.initialize");
		currentFix = new GpsFix();
		previousFix = new GpsFix();
		cellInfo = new CellInfo();
		areaText = "";

		new PointBuffer();
	}
}
