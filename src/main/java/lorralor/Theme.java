package lorralor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fonts, colours, bar sizes and the drawing of the title bar, the soft-key bar and the scrollbar.
 * The dark and light colours come from the DarkRGB and LightRGB manifest attributes.
 */
public final class Theme {

    /** Title and soft-key bars, highlights. Set from DarkRGB. */
    public static int darkColor = 0x0050A0;

    /** Background. Set from LightRGB. */
    public static int lightColor = 0xEBEBEB;

    public Font font;
    public Font bodyFont;
    public Font boldStyleFont;
    public Font labelFont;

    public int backgroundColor;

    /** Drawn in a ticked box; may be null. */
    public Image checkImage;

    public Theme() {
        this(Font.getDefaultFont(), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    }

    public Theme(Font body, Font bold, Font label) {
        font = body;
        bodyFont = body;
        boldStyleFont = bold;
        labelFont = label;
        backgroundColor = lightColor;
    }

    // Colours shared by every theme

    public static int getForegroundColor() {
        return darkColor;
    }

    public static int getHighlightColor() {
        return darkColor;
    }

    public static int getBorderColor() {
        return 0x808080;
    }

    public static int getTextColor() {
        return 0x000000;
    }

    // Sizes

    public static int getTitleBarHeight() {
        return GraphicsFactory.getTitleHeight();
    }

    public static int getSoftKeyHeight() {
        return GraphicsFactory.getMenuBarHeight();
    }

    public static int getBarWidth() {
        return GraphicsFactory.getMenuButtonWidth();
    }

    public static int getScrollbarWidth() {
        return 6;
    }

    public static String getOkLabel() {
        return "Ok";
    }

    public static String getCancelLabel() {
        return "Cancel";
    }

    // Colours of list rows and bars

    public final int getBackground() {
        return backgroundColor;
    }

    public final int getSelectedBackground() {
        return darkColor;
    }

    public final int getArrowColor() {
        return darkColor;
    }

    public final int getSelectedArrowColor() {
        return backgroundColor;
    }

    public final int getFillColor() {
        return backgroundColor;
    }

    /** Halfway between the dark and the light colour. */
    public final int getSelectedColor() {
        return ((darkColor & 0xFEFEFE) >> 1) + ((backgroundColor & 0xFEFEFE) >> 1);
    }

    // Drawing

    public final void paintBackground(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    /**
     * Draws the title bar across the top, w wide and h high, with the title after the signal
     * status area.
     */
    public final void paintTitleBar(Graphics g, String title, int w, int h) {
        g.setColor(darkColor);
        g.fillRect(0, 0, w, h);
        GraphicsFactory.drawTitleBar(g, w, h);
        if (title != null) {
            g.setFont(boldStyleFont);
            g.setColor(lightColor);
            g.drawString(title, GraphicsFactory.getTitleTextStartX(), (h - boldStyleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the soft-key bar along the bottom of a w x h screen. A pressed key's label is drawn
     * in the light colour, the others in white.
     */
    public final void drawSoftKeys(Graphics g, String left, boolean leftPressed, String right, boolean rightPressed, int w, int h) {
        int barHeight = getSoftKeyHeight();
        g.setColor(darkColor);
        g.fillRect(0, h - barHeight, w, barHeight);
        boolean hasLeft = left != null && left.length() > 0;
        boolean hasRight = right != null && right.length() > 0;
        GraphicsFactory.drawMenuBar(g, w, h, hasLeft, hasRight);
        g.setFont(labelFont);
        int y = h - (barHeight + labelFont.getHeight()) / 2;
        if (hasLeft) {
            g.setColor(leftPressed ? lightColor : 0xFFFFFF);
            g.drawString(left, 3, y, Graphics.TOP | Graphics.LEFT);
        }
        if (hasRight) {
            g.setColor(rightPressed ? lightColor : 0xFFFFFF);
            g.drawString(right, w - 3, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draws a scrollbar along the right edge of the area x, y, w, h: the thumb is as long as the
     * visible part of a list totalHeight high, scrolled by offset.
     */
    public final void drawScrollbar(Graphics g, int x, int y, int w, int h, int offset, int totalHeight) {
        int sw = getScrollbarWidth();
        int left = x + w - sw;
        g.setColor(backgroundColor);
        g.fillRect(left, y, sw, h);
        int thumb = Math.max(h * h / totalHeight, 2 * sw);
        int maxOffset = totalHeight - h;
        int top = y + (maxOffset <= 0 ? 0 : (h - thumb) * offset / maxOffset);
        g.setColor(darkColor);
        g.fillRect(left + 1, top, sw - 2, thumb);
        g.setColor(getBorderColor());
        g.drawRect(left, y, sw - 1, h - 1);
    }

    /**
     * Fills a rectangle with the highlight colour, shaded from level from (at the ends) to level
     * to (at the point ratio of the way across), levels out of 255. vertical shades along y.
     */
    public final void fillGradient(Graphics g, int x, int y, int w, int h, boolean vertical, int from, int to, double ratio) {
        int length = vertical ? h : w;
        double peak = ratio * length;
        for (int i = 0; i < length; i++) {
            double d = i < peak ? (peak - i) / peak : (i - peak) / (length - peak);
            int level = (int) (to - (to - from) * d);
            int r = ((darkColor >> 16) & 0xFF) * level / 255;
            int gr = ((darkColor >> 8) & 0xFF) * level / 255;
            int b = (darkColor & 0xFF) * level / 255;
            g.setColor(r, gr, b);
            if (vertical) {
                g.drawLine(x, y + i, x + w - 1, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + h - 1);
            }
        }
    }
}
