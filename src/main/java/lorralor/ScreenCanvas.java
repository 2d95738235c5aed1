package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas that shows one BaseScreen: title bar, the screen's content and the soft-key bar.
 * The left soft key calls onLeftSoftKey and the right one onRightSoftKey. The arrows and fire reach the screen
 * as negative codes (-1 up, -2 left, -5 right, -6 down, -8 fire); digits and other keys stay as
 * they are. Pointer positions are passed on relative to the content area.
 */
public final class ScreenCanvas extends Canvas {

    private final BaseScreen screen;

    private String leftLabel;
    private String rightLabel;

    private boolean leftPressed;
    private boolean rightPressed;

    /** Set when a pointer press went to the screen rather than to the soft-key bar. */
    private boolean pointerOnScreen;

    public ScreenCanvas(BaseScreen screen) {
        this.screen = screen;
    }

    public static boolean isTitleBarEnabled() {
        return true;
    }

    public final void setSoftKeyLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        BaseScreen.paintBackground(g);
        int top = 0;
        if (screen.hasTitleBar()) {
            top = Theme.getTitleBarHeight();
            BaseScreen.paintTitleBar(g, screen.title, w, top);
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.translate(0, top);
        g.clipRect(0, 0, w, screen.getContentHeight());
        screen.paint(g);
        g.translate(0, -top);
        g.setClip(cx, cy, cw, ch);
        if (screen.hasSoftKeys()) {
            BaseScreen.drawSoftKeys(g, leftLabel, leftPressed, rightLabel, rightPressed, w, h);
        }
    }

    private boolean isLeftSoftKey(int keyCode) {
        if (keyCode == -6 || keyCode == -21) {
            return true;
        }
        String name = getName(keyCode);
        return name.indexOf("SOFT") != -1 && (name.indexOf('1') != -1 || name.indexOf("LEFT") != -1);
    }

    private boolean isRightSoftKey(int keyCode) {
        if (keyCode == -7 || keyCode == -22) {
            return true;
        }
        String name = getName(keyCode);
        return name.indexOf("SOFT") != -1 && (name.indexOf('2') != -1 || name.indexOf("RIGHT") != -1);
    }

    private String getName(int keyCode) {
        try {
            String name = getKeyName(keyCode);
            return name == null ? "" : name.toUpperCase();
        }
        catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Turns the arrows and fire into minus their game action. Digits, '*' and '#' are kept, as
     * some phones give them game actions too.
     */
    private int translateKey(int keyCode) {
        if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_STAR || keyCode == KEY_POUND) {
            return keyCode;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        }
        catch (IllegalArgumentException e) {
            return keyCode;
        }
        if (action == UP || action == LEFT || action == RIGHT || action == DOWN || action == FIRE) {
            return -action;
        }
        return keyCode;
    }

    protected final void keyPressed(int keyCode) {
        if (isLeftSoftKey(keyCode)) {
            leftPressed = true;
            screen.onLeftSoftKey();
            return;
        }
        if (isRightSoftKey(keyCode)) {
            rightPressed = true;
            screen.onRightSoftKey();
            return;
        }
        screen.keyPressed(translateKey(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        if (isLeftSoftKey(keyCode) || isRightSoftKey(keyCode)) {
            leftPressed = rightPressed = false;
            repaint();
            return;
        }
        screen.keyReleased(translateKey(keyCode));
    }

    protected final void hideNotify() {
        // A soft key that opened another screen is released there.
        leftPressed = rightPressed = false;
    }

    protected final void pointerPressed(int x, int y) {
        pointerOnScreen = false;
        if (screen.hasSoftKeys() && y >= getHeight() - Theme.getSoftKeyHeight()) {
            if (x < getWidth() / 2) {
                screen.onLeftSoftKey();
            }
            else {
                screen.onRightSoftKey();
            }
            return;
        }
        pointerOnScreen = true;
        screen.pointerPressed(x, contentY(y));
    }

    protected final void pointerDragged(int x, int y) {
        if (pointerOnScreen) {
            screen.pointerDragged(x, contentY(y));
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (pointerOnScreen) {
            pointerOnScreen = false;
            screen.pointerReleased(x, contentY(y));
        }
    }

    private int contentY(int y) {
        return screen.hasTitleBar() ? y - Theme.getTitleBarHeight() : y;
    }
}
