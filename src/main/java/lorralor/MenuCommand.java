package lorralor;

import java.util.Vector;

/**
 * A soft-key menu command. Choosing it brings the host back and hands the command to its owner
 * command screen, which passes it on to the form's handleCommand.
 */
public final class MenuCommand implements Selectable {

    public String label;

    /** Sub-commands; null when the command has none. */
    public Vector items;

    /** Set by CommandScreen.addCommand. */
    public CommandScreen owner;

    public MenuCommand(String label) {
        this.label = label;
    }

    public final String getText() {
        return label;
    }

    public final void execute() {
        // The host is shown first, so a command that does not navigate returns from the popup list.
        ApplicationController.getScreens().show();
        owner.dispatchCommand(this);
    }
}
