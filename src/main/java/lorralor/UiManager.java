package lorralor;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class UiManager {

	/**
	 * Starts non-null, and setTheme rejects null, so getTheme never returns null.
	 */
	private static Theme theme = new Theme();
	private static Display display;
	private static BaseScreen currentScreen;

	/**
	 * Initialize the UIManager w/ the  Display
	 * from the MIDlet.
	 *
	 * @param midlet the running MIDlet
	 */
	public static void init(final MIDlet midlet)
	{
		if (midlet == null) {
			throw new IllegalArgumentException();
		}
		// Must run before setScreen or getDisplay, which both throw IllegalStateException until
		// display is set.
		display = Display.getDisplay(midlet);
	}

	/**
	 * Get the Current Theme
	 *
	 * @return Theme - Theme instance
	 */
	public static Theme getTheme()
	{
		return theme;
	}

	/**
	 * Sets the Current Theme
	 *
	 * @param t Theme instance
	 */
	public static void setTheme(final Theme t)
	{
		if (t == null) {
			throw new IllegalArgumentException("Cannot set a null theme.");
		}
		UiManager.theme = t;
	}

	/**
	 * Sets the Dispalayable item to be displayed for the
	 * current Display
	 *
	 * @param scr screen that becomes the current one
	 * @param d displayable to show
	 */
	public static void setScreen(final BaseScreen scr, final Displayable d) {
		if (display == null) {
			throw new IllegalStateException("Must first call UIManager.init");
		}

		// Null checks
		if (d == null) {
			throw new IllegalArgumentException();
		}

		// Locking on display keeps concurrent screen switches from interleaving onHide and
		// setCurrent.
		synchronized (display) {
			if (currentScreen != null) {
				// Any failure in onHide is swallowed so it cannot block the switch.
				try {
					currentScreen.onHide();
				} catch (Throwable t) {

				}
			}


			// Only d is checked; scr is dereferenced below, so callers must pass a non-null
			// screen.
			currentScreen = scr;

			// start displaying the current screen
			display.setCurrent(d);
			scr.setFullScreen();
		}
	}

	/**
	 * Gets the current Screen
	 *
	 * @return BaseScreen
	 */
	public static BaseScreen getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Gets the display in the midlet.
	 *
	 * @return Display Object
	 */
	public static Display getDisplay() {
		if (display == null) {
			throw new IllegalStateException("Must first call UIManager.init");
		}

		return display;
	}
}
