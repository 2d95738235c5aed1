package lorralor;

/**
 * A list of selectable items and submenus whose focus wraps around at the
 * ends of the list.
 */
public class ItemList extends ListPanel {

    /**
     * The screen shown when the list is started.
     */
    public BaseScreen callback;

    /**
     * Creates an empty ItemList. The menu list must be populated using
     * addItem() and addSubmenu() calls.
     */
    public ItemList() {
        // No spacing between rows.
        setGap(0);

        // There is no left soft-key label until a callback screen is set.
        setSoftKeys(null, Theme.getOkLabel());
    }

    /**
     * Creates an empty ItemList with a callback. The menu list must be
     * populated using addItem() and addSubmenu() calls.
     */
    public ItemList(String title, BaseScreen callback) {
        this();
        this.callback = callback;
        setTitle(title);
        setCallback(callback);
    }

    public final void setCallback(BaseScreen callback) {
        this.callback = callback;

        // The cancel label is only shown when there is a screen to return to.
        setSoftKeys((callback == null) ? null : Theme.getCancelLabel(), Theme.getOkLabel());
    }

    /**
     * Adds a selectable item to the list.
     */
    public final void addItem(Selectable itemCommand) {
        addComponent(new ChoiceItem(itemCommand));
    }

    /**
     * Adds a sub menu to the list.
     */
    public final void addSubmenu(ItemList submenuItem) {
        // The second argument marks the row as a submenu.
        addComponent(new ChoiceItem(submenuItem, true));
    }

    /**
     * Shows the callback screen, if any, when the left soft key is pressed.
     */
    public void onLeftSoftKey() {
        // The callback screen is shown before the list's own start handling runs.
        if (callback != null) callback.show();
        super.onLeftSoftKey();
    }

    /**
     * Activates the focused item when the right soft key is pressed.
     */
    public final void onRightSoftKey() {
        activateItemAt(getFocusIndex());

        super.onRightSoftKey();
    }

    public void keyPressed(int code) {
        // Wrap the focus around the ends of the list (key codes -6 and -1).
        boolean attemptPastEnd = false, attemptPastBeginning = false;
        // The end checks must be taken before super.keyPressed() moves the focus. Otherwise the
        // last-row state is already lost.
        if (code == -6) {
            attemptPastEnd = (getFocusIndex() == getComponentCount() - 1);
        } else if (code == -1) {
            // With a single row, moving up does not wrap.
            attemptPastBeginning = (getFocusIndex() == 0)
                    && (getComponentCount() > 1);
        }

        super.keyPressed(code);

        if (attemptPastEnd) {
            setFocusIndex(0);
        } else if (attemptPastBeginning) {
            setFocusIndex(getComponentCount() - 1);
        }
    }

    public final void keyReleased(int code) {
        super.keyReleased(code);
    }

    /**
     * Focuses the item at the given index and resets it, if it is a
     * ChoiceItem: ChoiceItem.reset runs its action or shows its screen.
     */
    private void activateItemAt(int index) {
        // Rows that are not ChoiceItems are left untouched.
        Component c = getComponent(index);
        if (!(c instanceof ChoiceItem)) return;
        ChoiceItem item = (ChoiceItem) c;
        setFocusIndex(index);
        item.reset();
    }
}
