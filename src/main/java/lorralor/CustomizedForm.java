package lorralor;

import javax.microedition.lcdui.Graphics;

/**
 * Base for forms drawn inside the shared TrackutCanvas host rather than as separate displayables.
 */
public abstract class CustomizedForm {

    /** Reference to host. */
    public TrackutCanvas host;

    public CustomizedForm(TrackutCanvas host) {
        this.host = host;
    }

    /** Shows the form.
     @param sync Mode flag passed by the caller.
     */
    public abstract void showForm(boolean sync);

    public abstract void handleCommand(MenuCommand command);

    /**
     * Resets the host's content, commands, labels and status line. Setting redraw makes the next
     * paint repaint everything.
     */
    public final void clearForm() {
        host.clearComponents();
        host.currentList.clearCommands();
        host.setTitleAndText("", "");
        host.setStatusVisible(false);
        host.setStatusY(5);
        host.redraw = true;
    }

    public final int getScreenHeight() {
        return host.getScreenHeight();
    }

    public final int getAvailableHeight() {
        if (!host.fullScreen) {
            return host.getScreenWidth() + Theme.getTitleBarHeight();
        }
        else {
            return host.getScreenWidth();
        }
    }

    public final int getScreenWidth() {
        return host.getScreenWidth();
    }

    public void paint2(Graphics g) {}

    public final void refresh() {
        host.refreshScreen();
    }

    /**
     * A key equal to the stored lastEventId acts as Back. The method still returns false, so the
     * key is reported as unhandled either way.
     */
    public boolean handleKey(int keyCode) {
        if (keyCode == PersistentData.getInstance().lastEventId) {
            handleCommand(Commands.backCommand);
        }
        return false;
    }

    public boolean handlePointerPressed(int x, int y) {
        return false;
    }

    public boolean handlePointerDragged(int x, int y) {
        return false;
    }

    public boolean handlePointerReleased(int x, int y) {
        return false;
    }

    /**
     * The title also goes to the right soft label and the text to the left one.
     */
    public final void setTitleAndText(String title, String text) {
        host.setTitleAndText(title, text);
        host.currentList.setRightLabel(title);
        host.currentList.setLeftLabel(text);
    }

    /**
     * Only applies while this form is the host's current form; otherwise it logs and returns.
     * Exceptions from the host are swallowed.
     */
    public final void setSelectedIndex(int index) {
        try {
            if (host.currentForm != this) {
                System.out.println("Warning: Different customized form is displayed. First display this customized form " +
                                   "and then set the selected index.");
                return;
            }
            host.setFocusIndex(index);
        }
        catch (Exception e) {}
    }

}
