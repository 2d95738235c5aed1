/*
 * Draws a check box as tall as the body font before its wrapped text, and flips checked on fire or
 * on any tap, repainting each time. drawBox is static so list rows can draw the same box.
 */
package lorralor;

import javax.microedition.lcdui.Graphics;

/**
 * A check box with its text. Fire or a tap toggles it.
 */
public final class CheckItem extends WrappedTextItem {

    public boolean checked;

    public CheckItem() {
    }

    /**
     * Draws a box of the given size at x, y, filled and with the theme's check image when checked.
     */
    public static void drawBox(Graphics g, Theme t, int x, int y, int size, boolean checked) {
        g.setColor(t.getBackground());
        g.fillRect(x, y, size, size);
        g.setColor(Theme.getBorderColor());
        // drawRect covers width plus one pixel, so size - 1 keeps the border inside the size by
        // size square.
        g.drawRect(x, y, size - 1, size - 1);
        if (checked) {
            g.setColor(Theme.getHighlightColor());
            g.fillRect(x + 2, y + 2, size - 4, size - 4);
            if (t.checkImage != null) {
                g.drawImage(t.checkImage, x + size / 2, y + size / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    public final synchronized void paintContent(Graphics g, Theme t, int w, int h, boolean f) {
        int size = t.bodyFont.getHeight();
        if (f) {
            g.setColor(Theme.getHighlightColor());
            g.drawRect(0, 0, size + 1, size + 1);
        }
        drawBox(g, t, 1, 1, size, checked);
        // The box starts at 1 and a gap follows, so with a 12 pixel font the text begins at x =
        // 18.
        int x = size + 6;
        g.translate(x, 1);
        super.paintContent(g, t, w - x, h, f);
        g.translate(-x, -1);
    }

    public final int[] computePreferredSize(Theme t, int w, int h, boolean f) {
        int size = t.bodyFont.getHeight();
        int[] pref = super.computePreferredSize(t, w - size - 6, h, f);
        pref[0] += size + 6;
        // The 2 extra pixels leave room for the one-pixel offset and the focus ring drawn around
        // the box.
        pref[1] = Math.max(pref[1], size) + 2;
        return pref;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void onKeyPressed(int keyCode) {
        if (keyCode == -8) {
            checked = !checked;
            repaint();
        }
    }

    public final void onPointerPressed(int x, int y) {
        checked = !checked;
        repaint();
    }
}
