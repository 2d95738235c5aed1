/*
 * A focusable list entry that draws a label and an optional right-pointing arrow. A key -8 press
 * or a pointer press either runs a Selectable or shows a screen, whichever the constructor set.
 * The label comes from the choice text or the screen title and is passed to an inner
 * WrappedTextItem that measures and draws it. Painting and preferred size both reserve fixed
 * margins plus an arrow width derived from the theme font height.
 */
package lorralor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChoiceItem extends Component {

    /**
     * Action to run on activation; null when the item was built for a screen.
     */
    private final Selectable choice;

    private final BaseScreen screen;

    /**
     * Once set, this replaces the text from the choice or screen. The constructors pass getLabel()
     * back in, so it holds the initial text and later title changes do not reach it.
     */
    private String label;

    private final WrappedTextItem textRenderer = new WrappedTextItem();

    private boolean showArrow = false;

    /**
     * While true, reset() neither runs the choice nor shows the screen. The constructors set it
     * around setLabel so that building the item does not run the action or open the submenu.
     */
    private boolean updating = false;

    public ChoiceItem(Selectable choice) {
        if (choice == null) {
            throw new IllegalArgumentException("choice cannot be null");
        }
        if (choice.getText() == null) {
            throw new IllegalArgumentException("choice text cannot be null");
        }
        updating = true;
        this.choice = choice;
        screen = null;
        setLabel(getLabel());
        updating = false;
    }

    /**
     * Leaves updating true; the public ItemList constructor that calls it clears the flag after
     * its own setLabel.
     */
    private ChoiceItem(BaseScreen screen) {
        if (screen == null) {
            throw new IllegalArgumentException("choice cannot be null");
        }
        updating = true;
        choice = null;
        this.screen = screen;
        setLabel(getLabel());
    }

    public ChoiceItem(ItemList screen, boolean showArrow) {
        this(screen);
        this.showArrow = showArrow;
        setLabel(getLabel());
        updating = false;
    }

    private void setLabel(String label) {
        this.label = label;
        textRenderer.setText(getLabel());
        reset();
    }

    private String getLabel() {
        if (label != null) {
            return label;
        }
        // A null screen title becomes ""; the public Selectable constructor already rejects null
        // choice text.
        String text = choice != null ? choice.getText() : screen.title;
        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * Fires the choice action or shows the referenced screen.
     */
    public final void reset() {
        // call event selected for a choice item
        // or show the referenced screen
        if (choice != null) {
            if (!updating) {
                choice.execute();
            }
        } else if (!updating) {
            screen.show();
        }
    }
    
    public final void onFocusGained() {
    	textRenderer.setFocused(true);
		super.onFocusGained();
	}

	public final void onFocusLost() {
    	textRenderer.setFocused(false);
		super.onFocusLost();
	}

    public final void paintContent(Graphics g, Theme t, int w, int h, boolean f) {
        g.setColor(f ? t.getSelectedBackground() : t.getBackground());
        g.fillRect(0, 0, w, h);
        int sideMargin = 3;
        int arrowWidth = getArrowSize(t)[0];
        // Text width is w minus 9 px of margins and the arrow width, reserved even when showArrow
        // is false; for example, w 176 with arrow width 5 gives 162.
        int textWidth = w - (3 + sideMargin + 3) - arrowWidth;
        int[] layout = layoutText(t, textWidth, h, f);
        int textHeight = layout[1];
        int textX = 3;
        int textY = (h - textHeight) / 2;
        paintLabelAt(g, t, textX, textY, textWidth, textHeight, f);
        if (showArrow) {
            int[] a = getArrowSize(t);
            int arrowHeight = a[1];
            if (arrowHeight % 2 == 0) {
                arrowHeight--;
            }
            arrowWidth = a[0];
            int arrowX = w - sideMargin - arrowWidth;
            int arrowY = (h - arrowHeight) / 2;
            g.setColor(f ? t.getSelectedArrowColor() : t.getArrowColor());
            // The left edge is vertical at arrowX and the tip is at arrowX + arrowWidth, midway
            // down; a height of 11 puts the tip at arrowY + 6.
            g.fillTriangle(arrowX, arrowY, arrowX, arrowY + arrowHeight, arrowX + arrowWidth, arrowY + arrowHeight / 2 + 1);
        }
    }

    private void paintLabelAt(Graphics g, Theme t, int x, int y, int w, int h, boolean f) {
        // A focused item draws its label in the theme background color over the selected
        // background; an unfocused item uses the arrow color.
        int c = f ? t.getBackground() : t.getArrowColor();
        textRenderer.color = c;
        textRenderer.paintAt(g, t, parent, x, y, w, h, f);
    }

    public final int[] computePreferredSize(Theme t, int w, int h, boolean i) {
        int[] arrow = getArrowSize(t);
        // Uses the same 9 px of margins plus arrow width as painting; the height is the larger of
        // text and arrow height, plus 6 px of padding.
        int boundWidth = w - 3 - (3 + 3) - arrow[0];
        int height = Math.max(layoutText(t, boundWidth, h, i)[1], arrow[1]);
        height += 6;
        return new int[] { w, height };
    }

    private int[] layoutText(Theme t, int w, int h, boolean i) {
        return textRenderer.getPreferredSize(t, w, h, i);
    }

    private static int[] getArrowSize(Theme t) {
        Font f = t.font;
        // Four fifths of the font height, forced odd so the triangle has a middle row; for
        // example, font 16 gives 12, then 11, with width 5.
        int arrowHeight = f.getHeight() * 4 / 5;
        if (arrowHeight % 2 == 0) {
            arrowHeight--;
        }
        int arrowWidth = arrowHeight / 2;
        return new int[] { arrowWidth, arrowHeight };
    }

    /**
     * Choice item is focusable
     */
    public final boolean isFocusable() {
        return true;
    }

    public final void onKeyPressed(int key) {
        // Key -8 runs the action; every key, including this one, is then passed to the superclass.
        if (key == -8) {
            reset(); // do the work for the selected item
        }
        super.onKeyPressed(key);
    }

    public final void onPointerPressed(int x, int y) {
        // Any press runs the action before superclass handling, with no hit test on x or y.
        reset();
        super.onPointerPressed(x, y);
    }
}
