package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A form listing rows to choose from. Each row has a label, the data it stands for and an
 * optional icon. In single choice the choice is the focused row; in multiple choice every row
 * has a tick box that fire or a tap toggles. The rows are kept by the form, so they can be put
 * back on the host after clearForm.
 */
public abstract class BaseForm extends CustomizedForm {

    public static final int SINGLE_CHOICE = 1;
    public static final int MULTIPLE_CHOICE = 2;

    private final int choiceMode;

    /** The rows, in order. */
    private Vector items = new Vector();

    public BaseForm(int choiceMode) {
        super(ApplicationController.getScreens());
        this.choiceMode = choiceMode;
    }

    public final void addOption(String label, Object data) {
        addOption(label, data, null);
    }

    /**
     * Adds a row, which shows on the host at once.
     */
    public final void addOption(String label, Object data, Image icon) {
        Row row = new Row(label, data, icon, choiceMode == MULTIPLE_CHOICE);
        items.addElement(row);
        host.addComponent(row);
    }

    /**
     * Adds a line of text that is not a row: it is not counted and cannot be chosen.
     */
    public final void addLabel(String text) {
        host.addComponent(new WrappedTextItem(text));
    }

    /**
     * Removes every row, from the host as well.
     */
    public final void clearItems() {
        for (int i = 0; i < items.size(); i++) {
            host.removeComponent((Component) items.elementAt(i));
        }
        items.removeAllElements();
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Puts the kept rows back on the host after what is there, as after clearForm. Rows already
     * on the host are moved, not doubled.
     *
     * @return the row count, or -1 when there are no rows
     */
    public final int show() {
        if (items.size() == 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            Component row = (Component) items.elementAt(i);
            host.removeComponent(row);
            host.addComponent(row);
        }
        return items.size();
    }

    /**
     * @return the index of the focused row, or -1 when the focus is on no row
     */
    public final int getSelectedIndex() {
        return items.indexOf(host.getComponent(host.getFocusIndex()));
    }

    /**
     * @return the data of the focused row, or null
     */
    public final Object getSelectedItem() {
        int index = getSelectedIndex();
        return index == -1 ? null : ((Row) items.elementAt(index)).data;
    }

    /**
     * @return the data of the ticked rows; with none ticked, the data of the focused row alone;
     *         null when there is neither
     */
    public final Vector getSelectedItems() {
        Vector selected = new Vector();
        for (int i = 0; i < items.size(); i++) {
            Row row = (Row) items.elementAt(i);
            if (row.checked) {
                selected.addElement(row.data);
            }
        }
        if (selected.size() == 0) {
            Object focused = getSelectedItem();
            if (focused == null) {
                return null;
            }
            selected.addElement(focused);
        }
        return selected;
    }

    /**
     * @return one flag per row, set where the row is ticked
     */
    public final boolean[] getSelectedFlags() {
        boolean[] flags = new boolean[items.size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = ((Row) items.elementAt(i)).checked;
        }
        return flags;
    }

    /**
     * Ticks row i when flags[i] is set. Flags past the last row are ignored.
     */
    public final void setSelectedFlags(boolean[] flags) {
        for (int i = 0; i < flags.length && i < items.size(); i++) {
            ((Row) items.elementAt(i)).checked = flags[i];
        }
        host.setFullScreen();
    }

    /**
     * A list row: highlighted while focused, with a tick box in multiple choice and an icon
     * when one is given.
     */
    private static final class Row extends WrappedTextItem {

        public final Object data;
        private final Image icon;
        private final boolean checkable;
        public boolean checked;

        public Row(String label, Object data, Image icon, boolean checkable) {
            super(label);
            this.data = data;
            this.icon = icon;
            this.checkable = checkable;
        }

        /** Width of the tick box and icon in front of the text. */
        private int getIndent(Theme t) {
            int indent = 2;
            if (checkable) {
                indent += t.bodyFont.getHeight() + 4;
            }
            if (icon != null) {
                indent += icon.getWidth() + 4;
            }
            return indent;
        }

        public final synchronized void paintContent(Graphics g, Theme t, int w, int h, boolean f) {
            if (f) {
                g.setColor(t.getSelectedColor());
                g.fillRect(0, 0, w, h);
            }
            int x = 2;
            if (checkable) {
                int size = t.bodyFont.getHeight();
                CheckItem.drawBox(g, t, x, 0, size, checked);
                x += size + 4;
            }
            if (icon != null) {
                g.drawImage(icon, x, 0, Graphics.TOP | Graphics.LEFT);
                x += icon.getWidth() + 4;
            }
            g.translate(x, 0);
            super.paintContent(g, t, w - x, h, f);
            g.translate(-x, 0);
        }

        public final int[] computePreferredSize(Theme t, int w, int h, boolean f) {
            int indent = getIndent(t);
            int[] size = super.computePreferredSize(t, w - indent, h, f);
            size[0] = w;
            size[1] = Math.max(size[1], checkable ? t.bodyFont.getHeight() : 0);
            if (icon != null) {
                size[1] = Math.max(size[1], icon.getHeight());
            }
            return size;
        }

        public final boolean isFocusable() {
            return true;
        }

        public final void onKeyPressed(int keyCode) {
            if (checkable && keyCode == -8) {
                checked = !checked;
                repaint();
            }
        }

        public final void onPointerPressed(int x, int y) {
            if (checkable) {
                checked = !checked;
                repaint();
            }
        }
    }
}
