package lorralor;

import javax.microedition.lcdui.Graphics;

public final class LineBar extends Component {
    private int segmentCount;
    private double ratio;

    public LineBar() {
        segmentCount = 1;
        ratio = 0.9;
        setHorizontalAlignment(Graphics.HCENTER);
    }

    /**
     * Must be between 0 and 1 inclusive.
     */
    public final void setRatio(final double ratio) {
        if (ratio < 0.0 || ratio > 1.0) {
            throw new IllegalArgumentException(String.valueOf(ratio));
        }
        this.ratio = ratio;
    }

    /**
     * Must be at least 1. It becomes the preferred height.
     */
    public final void setSegmentCount(final int segmentCount) {
        if (segmentCount < 1) {
            throw new IllegalArgumentException(String.valueOf(segmentCount));
        }
        this.segmentCount = segmentCount;
        reset();
    }

    public final int getHeight() {
        return segmentCount;
    }

    /**
     * The line is ratio * width long. HCENTER centres it, LEFT keeps it at x 0, and any other value
     * pushes it right. For example, width 100 and ratio 0.9 give 90 px starting at 5. It runs from
     * the top to the bottom row.
     */
    public final void paintContent(final Graphics graphics, final Theme theme, final int width, final int height, final boolean hasFocus) {
        final int length = (int)(width * ratio);
        int x = 0;
        switch (horizontalAlignment) {
        case Graphics.HCENTER: {
            x = (width - length) / 2;
            break;
        }
        case Graphics.LEFT: {
            break;
        }
        default: {
            x = width - length;
            break;
        }
        }
        graphics.setColor(Theme.getForegroundColor());
        graphics.drawLine(x, 0, x + length, height - 1);
    }

    public final int[] computePreferredSize(final Theme theme, final int idealWidth, final int idealHeight, final boolean isFocused) {
        return new int[] { idealWidth, segmentCount };
    }
}
