/*
 * Soft-key menus built from commands: addCommand records each command in the base class and also
 * mirrors it into secondaryList for mode 11 or primaryList for any other mode. Opening a side runs
 * its command directly when there is exactly one, shows that side's list when there are more, and
 * does nothing when there are none; mode remembers the side last opened so onRefresh relayouts the
 * matching list.
 */
package lorralor;

import java.util.Vector;

public final class ItemListMenu extends CommandScreen {

    public KeyScreen primaryList = new KeyScreen();
    public KeyScreen secondaryList = new KeyScreen();

    public ItemListMenu(TrackutCanvas canvas) {
        super(canvas);
        secondaryList.setCallback(canvas);
        primaryList.setCallback(canvas);
        // The secondary list is titled "more" until setRightLabel replaces it.
        secondaryList.setTitle("more");
    }

    // mode 11 uses the secondary list, mode 12 the primary list
    public final void showRightMenu() {
        mode = 11;

        Vector menuItems = rightCommands;

        if (menuItems.size() == 1) {
            MenuCommand mc = (MenuCommand)menuItems.elementAt(0);
            mc.execute();

        } else if (menuItems.size() > 1) {
            secondaryList.show();
        }
    }

    public final void showLeftMenu() {
        // Mirror of showRightMenu for the left commands and primaryList.
        mode = 12;
        Vector menuItems = leftCommands;

        if (menuItems.size() == 1) {
            MenuCommand mc = (MenuCommand)menuItems.elementAt(0);
            mc.execute();

        } else if (menuItems.size() > 1) {
            primaryList.show();
        }
    }

    public final void addCommand(MenuCommand mc, int mode) {
        super.addCommand(mc, mode);

        // The single command is wrapped in a vector so addItems can treat it like a submenu's item
        // list.
        Vector items = new Vector();
        items.addElement(mc);

        if (mode == 11) {
            addItems(items, secondaryList);

        } else {
            addItems(items, primaryList);
        }
    }

    /**
     * Recurses: a command with non-empty items becomes a titled submenu holding those items,
     * nested to any depth; others are added as plain entries.
     */
    private void addItems(Vector items, ItemList list) {

        for (int i = 0; i < items.size(); ++i) {

            MenuCommand mc = (MenuCommand)items.elementAt(i);
            Vector subitems = mc.items;

            if (subitems != null && subitems.size() != 0) {
                ItemList submenu = new ItemList(mc.label, list);
                list.addSubmenu(submenu);
                addItems(subitems, submenu);

            } else {
                list.addItem(mc);
            }
        }
    }

    /**
     * Both lists are emptied too, so commands added afterwards are not shown alongside stale
     * entries.
     */
    public final void clearCommands() {
        super.clearCommands();

        primaryList.clearComponents();
        secondaryList.clearComponents();
    }

    public final void setLeftLabel(String title) {
        primaryList.setTitle(title);
    }

    public final void setRightLabel(String title) {
        secondaryList.setTitle(title);
    }

    public final void onRefresh() {
        // Relayouts the list matching the mode last set by showRightMenu or showLeftMenu.
        if (mode == 12) {
            primaryList.relayout();

        } else {
            secondaryList.relayout();
        }
    }

}
