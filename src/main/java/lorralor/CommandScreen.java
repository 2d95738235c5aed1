/*
 * Keeps two command lists, one per soft-key side, and forwards a chosen command to a listener
 * form. addCommand puts side 12 into leftCommands and every other side into rightCommands, and
 * marks each command and its nested items as owned by this screen. dispatchCommand reads mode: 11
 * goes to the left listener and 12 to the right one, and any other value or a missing listener
 * drops the command. clearCommands empties both lists, both listeners and the mode together.
 */
package lorralor;

import java.util.Vector;

/**
 * Holds the commands of both soft key sides and passes a chosen command to the listener of the active side.
 */
public abstract class CommandScreen {

    /**
     * -1 means no side is active, so dispatchCommand ignores commands until the mode becomes 11 or
     * 12.
     */
    public int mode = -1;

    // Command Support
    public Vector leftCommands;
    public Vector rightCommands;

    private CustomizedForm leftListener;
    private CustomizedForm rightListener;

    public CommandScreen(TrackutCanvas canvas) {

        rightCommands = new Vector();
        leftCommands = new Vector();
    }

    public void addCommand(MenuCommand command, int commandSide) {

        // Any value other than 12, including 11, goes to the right list.
        if (commandSide == 12) {
            leftCommands.addElement(command);
        } else {
            rightCommands.addElement(command);
        }
        bindCommand(command);
    }

    public void clearCommands() {
        leftCommands.removeAllElements();
        rightCommands.removeAllElements();
        leftListener = null;
        rightListener = null;
        // After this, listeners must be set again before any command is dispatched.
        mode = -1;

    }

    public final void dispatchCommand(MenuCommand c) {
        if ((mode == 11) && (leftListener != null)) {
            leftListener.handleCommand(c);
        } else if ((mode == 12) && (rightListener != null)) {
            rightListener.handleCommand(c);
        }
    }

    public final boolean isScrollable() {
        return false;
    }

    public final boolean isTitled() {
        return false;
    }

    public final int getMode() {
        return mode;
    }

    public final void setLeftListener(CustomizedForm listener) {
        leftListener = listener;
    }

    public final void setRightListener(CustomizedForm listener) {
        rightListener = listener;
    }

    public final void setCommandListener(CustomizedForm listener) {
        // Both sides then call the same form.
        leftListener = rightListener = listener;
    }

    /*
     * Set the command's owner to this screen, and bind any sub-commands.
     */
    private void bindCommand(MenuCommand infoCommand) {
        // Sets the owner, then recurses depth-first into items; a null or empty item list ends the
        // recursion.
        infoCommand.owner = this;
        Vector subItems = infoCommand.items;
        if (subItems != null && subItems.size() > 0) {
            for (int i = 0; i < subItems.size(); i++) {
                MenuCommand subCommand = (MenuCommand) subItems.elementAt(i);
                bindCommand(subCommand);
            }
        }
    }

    public abstract void setLeftLabel(String label);

    public abstract void setRightLabel(String label);

    public abstract void showRightMenu();

    public abstract void showLeftMenu();

    public abstract void onRefresh();
}
