package lorralor;

public final class StaticLocation {

	public static GpsFix primaryStore;

	public static GpsFix secondaryStore;

	public static CellInfo preferences;

	public static String statePath;

	/**
	 * Initializes the class data.
	 */
	public static void initialize() {
        System.out.print("Inside StaticLocation.initialize");
		primaryStore = new GpsFix();
		secondaryStore = new GpsFix();
		preferences = new CellInfo();
		statePath = "";

		// Constructed only for the constructor's effects; the instance is not kept.
		new PointBuffer();
	}
}
