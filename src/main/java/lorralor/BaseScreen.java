package lorralor;

import javax.microedition.lcdui.Graphics;

/**
 * Base for screens that each own one ScreenCanvas; title and soft key labels are passed on to it.
 */
public abstract class BaseScreen {

	private final ScreenCanvas displayable;

	public boolean paused = false;

	public String title;

	public String leftLabel;

	public String rightLabel;

	public BaseScreen() {
		displayable = new ScreenCanvas(this);
	}

	public final void show() {
		UiManager.setScreen(this, displayable);
	}

	public void onHide() {
	}

	public void setPaused(boolean p) {
		paused = p;
	}

	public void setTitle(String t) {
		title = t;
		displayable.setTitle(t);
		displayable.repaint();
	}

	public final boolean hasTitleBar() {
		// A title bar is shown only when the screen is not paused, has a title, and title bars are
		// enabled.
		return !(paused || title == null) && ScreenCanvas.isTitleBarEnabled();
	}

	public String toString() {
		return title == null ? getClass().getName() : title;
	}

	public void setSoftKeys(String leftLabel, String rightLabel) {
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		displayable.setSoftKeyLabels(leftLabel, rightLabel);
		displayable.repaint();
	}

	public final boolean hasSoftKeys() {
		return !paused && (leftLabel != null || rightLabel != null);
	}

	public int getContentWidth() {
		return displayable.getWidth();
	}

	public abstract void paint(Graphics g);

	/**
	 * Example: a 320 px screen with a 20 px title bar and 30 px soft keys leaves 270.
	 */
	public final int getContentHeight() {
		int i1 = getScreenHeight();
		if (hasTitleBar()) {
			i1 -= Theme.getTitleBarHeight();
		}
		if (hasSoftKeys()) {
			i1 -= Theme.getSoftKeyHeight();
		}
		return i1;
	}

	public final int getScreenWidth() {
		return displayable.getWidth();
	}

	public final int getScreenHeight() {
		return displayable.getHeight();
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void keyPressed(int k) {
	}

	public void keyReleased(int k) {
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	/**
	 * Switches the canvas to full screen mode and repaints it.
	 */

	public final void setFullScreen() {
		displayable.setFullScreenMode(true);
		displayable.repaint();
	}

	/**
	 * Calculate repaint region of canvas based on item bounds.
	 */

	public final void repaintRegion(int x, int y, int w, int h) {
		// y is relative to the content area, so the title bar height is added to get canvas
		// coordinates.
		if (hasTitleBar()) {
			y += Theme.getTitleBarHeight();
		}
		displayable.repaint(x, y, w, h);
	}

	/**
	 * Delegation for the current theme's {@link Theme#paintBackground(javax.microedition.lcdui.Graphics)}.
	 */

	public static void paintBackground(Graphics g) {
		UiManager.getTheme().paintBackground(g);
	}

	/**
	 * Delegation for the current theme's {@link Theme#paintTitleBar(javax.microedition.lcdui.Graphics, String, int, int)}.
	 */

	public static void drawText(Graphics g, String text, int x1, int y1) {
		UiManager.getTheme().paintTitleBar(g, text, x1, y1);
	}

	/**
	 * Delegation for the current theme's
	 * {@link Theme#drawSoftKeys(Graphics, String, boolean, String, boolean, int, int)}
	 * .
	 */

	public static void drawSoftKeys(Graphics g, String l, boolean l2, String r,
			boolean r2, int si, int sle) {
		UiManager.getTheme().drawSoftKeys(g, l, l2, r, r2, si, sle);
	}

	/**
	 * Check if a rectangle intersects the clipping area of the given graphics
	 * object.
	 */

	public static boolean isOutsideClip(Graphics g, int x, int y, int w, int h) {
		int c = g.getClipX();
		int d = g.getClipY();
		int c1 = g.getClipWidth();
		int c2 = g.getClipHeight();
		int c21 = c1 + c;
		int c22 = c2 + d;
		int c12 = w + x;
		int c13 = h + y;
		return (c12 < x || c12 > c) && (c13 < y || c13 > d)
				&& (c21 < c || c21 > x) && (c22 < d || c22 > y);
	}
}
