/*
 * Defines the abstract widget that a BaseScreen lays out and paints. paintAt records the geometry
 * it is given and sets up translation, clip, theme color, font and a solid stroke. It then calls
 * the subclass's paintContent in local coordinates and restores the caller's graphics state.
 * getPreferredSize wraps computePreferredSize and checks the shape of its result. repaint and
 * reset work from the geometry stored by the last paintAt, so repaint can target a region only
 * after a paint has happened.
 */
package lorralor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base widget painted by a BaseScreen. Subclasses supply the content and the preferred
 * size.
 */
public abstract class Component {

    public int horizontalAlignment = Graphics.LEFT;
    public boolean focused;
    private int width, height;
    public int offsetX, offsetY;
    public BaseScreen parent;

    /**
     * Does nothing unless focused is set, so an unfocused component neither paints nor updates its
     * stored geometry.
     */
    public final void paintAt(Graphics graphics, Theme theme, BaseScreen parent, int offsetX, int offsetY, int width, int height, boolean hasFocus) {
        if (!focused) {
            return;
        }
        this.parent = parent;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();
        // The clip is first reset to the caller's clip with its height doubled. The component's
        // own clipRect below then allows twice its height, and the caller's clip is put back
        // afterwards.
        graphics.setClip(cx, cy, cw, ch << 1);
        graphics.translate(offsetX, offsetY);
        graphics.clipRect(0, 0, width, height << 1);
        // Color, font and stroke are saved here and restored after paintContent, so a subclass may
        // change them freely.
        int c = graphics.getColor();
        graphics.setColor(Theme.getForegroundColor());
        Font f = graphics.getFont();
        graphics.setFont(theme.font);
        int ss = graphics.getStrokeStyle();
        graphics.setStrokeStyle(Graphics.SOLID);



        paintContent(graphics, theme, width, height, hasFocus);

        // The translation must be undone before the clip is restored, because setClip takes
        // coordinates in the current translated space and cx, cy were read before translating.
        graphics.translate(-offsetX, -offsetY);
        graphics.setClip(cx, cy, cw, ch);
        graphics.setColor(c);
        graphics.setFont(f);
        graphics.setStrokeStyle(ss);
    }

    public abstract void paintContent(Graphics graphics, Theme theme, int width, int height, boolean hasFocus);

    public final int[] getPreferredSize(Theme theme, int idealWidth, int idealHeight, boolean isFocused) {
        int[] size = computePreferredSize(theme, idealWidth, idealHeight, isFocused);
        // Any result other than an array of exactly two entries, including null, raises a
        // RuntimeException naming the subclass.
        if (size == null || size.length != 2) {
            throw new RuntimeException(
                    getClass().getName()
                    + ".getPreferredComponentSize must return an array of length 2");
        }
        return size;
    }

    public abstract int[] computePreferredSize(Theme theme, int idealWidth, int idealHeight, boolean isFocused);

    public boolean isFocusable() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    public int getHeight() {
        return height;
    }

    public void onFocusGained() {
    }

    public void onFocusLost() {
    }

    public final void setHorizontalAlignment(int newAlignment) {
        if (newAlignment == Graphics.LEFT
                || newAlignment == Graphics.HCENTER
                || newAlignment == Graphics.RIGHT) {
            this.horizontalAlignment = newAlignment;
        } else {
            throw new IllegalArgumentException(
                    "setHorizontalAlignment only takes Graphics.LEFT, HCENTER, or RIGHT");
        }
    }

    /**
     * onFocusGained or onFocusLost fires only when the value changes; setting the same value twice
     * calls neither.
     */
    public final void setFocused(boolean focus) {
        if (this.focused != focus) {
            this.focused = focus;
            if (focus) {
                onFocusGained();
            } else {
                onFocusLost();
            }
        }
    }

    public void reset() {
        if (parent != null && parent instanceof ListPanel) {
            ListPanel listPanel = (ListPanel) parent;
            listPanel.invalidate();
        }
        // Zeroing the height makes the next repaint ask the parent for a full-screen repaint
        // instead of a region.
        height = width = offsetY = offsetX = 0;
    }

    public final void repaint() {
        if (!focused) {
            return;
        }
        if (parent != null) {
            // Height is zero before the first paint or after reset, when no region is known yet.
            if (height != 0) {
                parent.repaintRegion(offsetX, offsetY, width, height);
            } else {
                parent.setFullScreen();
            }
        }
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public static int drawBorder(Graphics g, Theme t, int y, int width, int height, boolean highlight) {
        // The corner radius is a quarter of the height, capped at 5: a height of 40 gives 5, and a
        // height of 12 gives 3.
        int radius = Math.min(height / 4, 5);
        if (highlight) {
            g.setColor(Theme.getHighlightColor());
            g.drawRoundRect(0, y, width - 1, height - 1, radius, radius);
        }
        g.setColor(Theme.getBorderColor());
        g.drawRect(1, y + 1, width - 2 - 1, height - 2 - 1);
        // Returns an inset for content that never drops below 2: with radius 5 it is max(2, 5 / 2)
        // = 2.
        return Math.max(2, radius / 2);
    }
}
