package lorralor;

import javax.microedition.lcdui.Graphics;

public final class LineBar extends Component {
    private int segmentCount;
    private double ratio;

    public LineBar() {
        segmentCount = 1;
        ratio = 0.9;
        setHorizontalAlignment(1);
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
     * The line is ratio * n long. Alignment 1 centres it, 4 keeps it at x 0, and any other value
     * pushes it right. For example, width 100 and ratio 0.9 give 90 px starting at 5. It runs from
     * the top to the bottom row.
     */
    public final void paintContent(final Graphics graphics, final Theme theme, final int n, final int n2, final boolean b) {
        final int n3 = (int)(n * ratio);
        int n5;
        final int n4 = n5 = 0;
        Label_0044:
        {
            switch (horizontalAlignment) {
            case 1: {
                n5 = (n - n3) / 2;
                break Label_0044;
            }
            case 4: {
                break;
            }
            default: {
                n5 = n - n3;
                break;
            }
            }
        }
        graphics.setColor(Theme.getForegroundColor());
        graphics.drawLine(n5, n4, n5 + n3, n2 - 1);
    }

    public final int[] computePreferredSize(final Theme theme, final int n, final int n2, final boolean b) {
        return new int[] { n, segmentCount };
    }
}
