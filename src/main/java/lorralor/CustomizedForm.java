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
     * Resets the host's content, commands, labels, status line, paused state and margins (a
     * full-screen or indented form before leaves them set). The invalidate makes the next paint
     * lay everything out again.
     */
    public final void clearForm() {
        host.clearComponents();
        host.setMargins(5);
        host.currentList.clearCommands();
        host.setSoftKeys("", "");
        host.setStatusVisible(false);
        host.setStatusY(5);
        host.setPaused(false);
        host.invalidate();
    }

    public final int getScreenHeight() {
        return host.getScreenHeight();
    }

    /**
     * The screen height less the title bar, when the title bar shows.
     */
    public final int getAvailableHeight() {
        if (!host.paused) {
            return host.getScreenHeight() - Theme.getTitleBarHeight();
        }
        else {
            return host.getScreenHeight();
        }
    }

    public final int getScreenWidth() {
        return host.getScreenWidth();
    }

    public void paint(Graphics g) {}

    public final void refresh() {
        host.setFullScreen();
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
     * Sets the left and right soft-key labels, which also title the left and the right command
     * lists.
     */
    public final void setSoftKeyLabels(String left, String right) {
        host.setSoftKeys(left, right);
        host.currentList.setLeftLabel(left);
        host.currentList.setRightLabel(right);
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
