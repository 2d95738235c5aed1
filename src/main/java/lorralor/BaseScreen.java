/*
 * Base for a screen drawn on its own ScreenCanvas, holding a title, soft-key labels and a paused
 * flag. Subclasses implement paint and override the empty input hooks, and show hands the screen
 * and its canvas to UiManager. The setters push values to the canvas and repaint. Content height
 * subtracts the theme's title bar and soft-key heights only when those are shown, and both depend
 * on paused.
 */
package lorralor;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {

	/**
	 * One canvas per screen, created in the constructor with a back reference to this screen.
	 */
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
		// The title bar counts only when the screen is not paused, a title is set and ScreenCanvas
		// has title bars enabled.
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
		// Soft keys count when the screen is not paused and at least one label is non-null; an
		// empty label still counts.
		return !paused && (leftLabel != null || rightLabel != null);
	}

	public int getContentWidth() {
		return displayable.getWidth();
	}

	public abstract void paint(Graphics g);

	/**
	 * For example, a screen height of 320 with a 20 px title bar and 30 px soft keys gives 270.
	 */
	public final int getContentHeight() {
		int height = getScreenHeight();
		if (hasTitleBar()) {
			height -= Theme.getTitleBarHeight();
		}
		if (hasSoftKeys()) {
			height -= Theme.getSoftKeyHeight();
		}
		return height;
	}

	public final int getScreenWidth() {
		return displayable.getWidth();
	}

	public final int getScreenHeight() {
		return displayable.getHeight();
	}

	public void onLeftSoftKey() {
	}

	public void onRightSoftKey() {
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
		// Callers pass coordinates relative to the content area, so y is moved down past the title
		// bar when one is shown.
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

	public static void paintTitleBar(Graphics g, String text, int w, int h) {
		UiManager.getTheme().paintTitleBar(g, text, w, h);
	}

	/**
	 * Delegation for the current theme's
	 * {@link Theme#drawSoftKeys(Graphics, String, boolean, String, boolean, int, int)}
	 * .
	 */

	public static void drawSoftKeys(Graphics g, String left, boolean leftPressed, String right,
			boolean rightPressed, int w, int h) {
		UiManager.getTheme().drawSoftKeys(g, left, leftPressed, right, rightPressed, w, h);
	}

	/**
	 * Check if a rectangle intersects the clipping area of the given graphics
	 * object.
	 */

	public static boolean intersectsClip(Graphics g, int x, int y, int w, int h) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int clipRight = clipWidth + clipX;
		int clipBottom = clipHeight + clipY;
		int right = w + x;
		int bottom = h + y;
		// Each pair requires the rectangle and clip to reach past each other's left or top edge;
		// edges that only touch, such as right == clipX, do not count. The right < x style terms
		// are true when a width or height is negative or the sum overflows int, and that side then
		// counts as overlapping.
		return (right < x || right > clipX) && (bottom < y || bottom > clipY)
				&& (clipRight < clipX || clipRight > x) && (clipBottom < clipY || clipBottom > y);
	}
}
