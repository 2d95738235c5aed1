/*
 * Main canvas hosting one form at a time: showForm records the form and the autoRefresh and
 * gpsActive flags, lets the form lay itself out, then invalidates and shows. Painting draws the
 * base panel, the form, the notification overlay, then the info message on top. Presses and drags
 * are checked against the info message first and the overlay next before reaching the current form
 * and base panel, while the soft keys open the left or right menu of the ItemListMenu built in the
 * constructor.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TrackutCanvas extends ListPanel {

    public int statusY;
    public boolean showSignalStatus;
    public CommandScreen currentList;
    /**
     * currentForm is null until showForm runs, and paint and key handling call it, so showForm
     * must come first.
     */
    public CustomizedForm currentForm;

    public boolean autoRefresh;
    private boolean gpsActive;

    public TrackutCanvas() {
        setTitle("Trackut");
        relayout();

        PersistentData.getInstance();

        currentList = new ItemListMenu(this);
    }

    /**
     * The flags are stored before the form lays itself out; invalidate and show follow.
     */
    public final void showForm(CustomizedForm form, boolean isDataLoaded, boolean autoRefresh, boolean gpsActive) {
        currentForm = form;
        this.autoRefresh = autoRefresh;
        this.gpsActive = gpsActive;
        form.showForm(isDataLoaded);
        invalidate();
        show();
    }

    public final void setStatusVisible(boolean visible) {
        showSignalStatus = visible;
    }

    public final void setStatusY(int y) {
        statusY = y;
    }

    public final void paint(Graphics g) {
        super.paint(g);

        currentForm.paint(g);

        // The overlay draws and takes input only while it is visible and gpsActive is true.
        if (NotificationQueue.isVisible() && gpsActive) {
            NotificationQueue.draw(g, getFrameWidth(), getContentHeight());

        }

        if (ApplicationController.isMessageVisible()) {
            GraphicsFactory.drawInfoMessage(g, getFrameWidth(), getContentHeight());
        }

    }

    public final void relayout() {
        getFrameWidth();
        int height = getContentHeight();
        // Status row position, e.g. a frame height of 320 minus a heightReduction of 40 gives 280.
        statusY = height - DeviceProfile.heightReduction;

    }

    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
    }

    public final void keyPressed(int keyCode) {

        // Dismissing the message does not consume the key; it still goes on to the overlay or the
        // form.
        if (ApplicationController.isMessageVisible()) {
            ApplicationController.setMessageVisible(false);
            setFullScreen();
        }

        // While the overlay is active every key stops here, including keys that match no action,
        // so the form never sees them.
        if (NotificationQueue.isVisible() && gpsActive) {

            //Forward
            if (keyCode == -5 || keyCode == Canvas.KEY_NUM6) {
                NotificationQueue.setSuspended(false);
                NotificationQueue.advanceToNext();
                setFullScreen();
                return;
            }

            //Backward
            if (keyCode == -2 || keyCode == Canvas.KEY_NUM4) {
                NotificationQueue.setSuspended(false);
                NotificationQueue.goToPrevious();
                setFullScreen();
                return;
            }

            //Resume
            if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
                NotificationQueue.setSuspended(false);
                setFullScreen();
                return;
            }

            //Suspend
            if (keyCode == -6 || keyCode == Canvas.KEY_NUM8) {
                NotificationQueue.setSuspended(true);
                setFullScreen();
                return;
            }

            //Accept
            if (keyCode == -8 || keyCode == Canvas.KEY_NUM5) {
                // Accept while suspended hides the overlay; otherwise it opens the current
                // notification.
                if (NotificationQueue.isSuspended()) {
                    NotificationQueue.setVisible(false);
                } else {
                    NotificationQueue.openCurrent();
                }
                setFullScreen();
            }
            return;
        }

        // The form gets the key first; the base panel only when handleKey returns false.
        if (!currentForm.handleKey(keyCode)) {
            super.keyPressed(keyCode);
        }
    }

    public final void pointerPressed(int x, int y) {

        if (ApplicationController.isMessageVisible()) {
            // A touch for which containsTouch is false dismisses the message; any touch is
            // consumed while it shows.
            boolean touched = GraphicsFactory.containsTouch(x, y);

            if (!touched) {
                ApplicationController.setMessageVisible(false);
                setFullScreen();
            }
            return;
        }

        if (NotificationQueue.isVisible() && gpsActive) {
            int target = NotificationQueue.hitTest(x, y, getFrameWidth(), getContentHeight());

            if (target == NotificationQueue.HIT_RIGHT) {
                NotificationQueue.setSuspended(false);
                NotificationQueue.advanceToNext();
                setFullScreen();
                return;
            }

            if (target == NotificationQueue.HIT_LEFT) {
                NotificationQueue.setSuspended(false);
                NotificationQueue.goToPrevious();
                setFullScreen();
                return;
            }

            if (target == NotificationQueue.HIT_CLOSE) {
                // Close takes two taps: the first suspends, the second, while suspended, hides the
                // overlay.
                if (NotificationQueue.isSuspended()) {
                    NotificationQueue.setVisible(false);
                } else {
                    NotificationQueue.setSuspended(true);
                }
                setFullScreen();
                return;
            }

            if (target == NotificationQueue.HIT_BODY) {
                NotificationQueue.openCurrent();
                setFullScreen();
            }
            return;
        }

        currentForm.handlePointerPressed(x, y);
        super.pointerPressed(x, y);

    }

    public final void pointerDragged(int x, int y) {
        if (!ApplicationController.isMessageVisible()) {
            // Drags reach the form only with no message and no active overlay; the base panel gets
            // every drag.
            if (!NotificationQueue.isVisible() || !gpsActive) {
                currentForm.handlePointerDragged(x, y);
            }
        }
        super.pointerDragged(x, y);
    }

    public final void pointerReleased(int x, int y) {
        // Releases always reach the form and panel, even when the press was taken by the message
        // or overlay.
        currentForm.handlePointerReleased(x, y);
        super.pointerReleased(x, y);
    }

    public final void onRightSoftKey() {
        // onRightSoftKey opens the mode 11 menu, onLeftSoftKey the mode 12 menu.
        currentList.showRightMenu();
        // The menu is opened before the base panel's own soft-key handling.
        super.onRightSoftKey();
    }

    public final void onLeftSoftKey() {
        currentList.showLeftMenu();
        super.onLeftSoftKey();
    }

    public final void refresh() {
        setFullScreen();
    }

}
