/*
 * Draws the map screen and its overlays on a MIDP Graphics: map tiles, position markers, text
 * bubbles, the title bar with GPS status, the menu bar, an info box and a short list overlay.
 * Images are loaded once by loadRequiredImages into static fields, each read from a bundled PNG or
 * else from a record store, and the draw methods then read those fields. Most draw methods use
 * their image without a null check, so loadRequiredImages must run first; only the title bar and
 * menu bar methods check for a missing image. Some state is shared across calls: titleCenterY is
 * set at load time and read by drawGpsStatus, touchBounds is written by drawInfoMessage and tested
 * by containsTouch, and imageHalfHeight holds the half height of the last marker drawn.
 */
package lorralor;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GraphicsFactory {
    // Images
    public static Image iconPoi;
    public static Image poiGreen;
    public static Image poiYellow;

    public static Image iconStory;
    public static Image iconEvent;
    private static Image titlebarLeft;
    private static Image titlebarCenter;
    private static Image titlebarRight;
    private static Image menuBar;
    private static Image signalType;
    private static Image signalNotAvailable;
    public static Image me;
    public static Image activeFriend;
    public static Image actFriendIsNear;
    public static Image actFriend;
    public static Image actFriendRequest;
    public static Image actGroup;
    public static Image actGroupInvite;
    public static Image actGroupRequest;
    public static Image actMessage;
    public static Image actPlace;
    public static Image actPlaceIsNear;
    public static Image listItem;
    public static Image currentListItem;
    public static Image listView;
    public static Image tickMark;
    private static Image showNotifications;
    private static Image tileImage;
    private static Image infoMsg;
    /**
     * Left, top, right and bottom of the last info box, in screen coordinates. Until
     * drawInfoMessage runs they are all 0, so containsTouch returns false for every point.
     */
    private static int[] touchBounds;
    /**
     * Number of pixels the menu bar is pushed off the screen edge it is anchored to.
     * getMenuButtonWidth also subtracts it from the bar's width.
     */
    private static int menuBarInset;
    /**
     * lastText and lastLines hold the last message drawInfoMessage wrapped and its lines, so the
     * same text is not wrapped again on every repaint.
     */
    private static String lastText;
    private static String[] lastLines;
    /**
     * Half the title bar height, set by loadRequiredImages and used to centre the GPS status icon
     * vertically. It stays 0 until loading runs.
     */
    private static int titleCenterY;
    /**
     * Each marker draw writes this field, so callers must read it right after the draw they care
     * about.
     */
    public static int imageHalfHeight;

    static {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        touchBounds = new int[4];
        menuBarInset = 10;
    }

    public static Image loadImage(final String name) {
        Image image = null;
        RecordStore recordStore;
        byte[] record;
        InputStream resourceAsStream;

        // Any exception, including a missing record store, is caught below, so the method returns
        // null instead of throwing. Callers get a null image for every name that was not found.
        try {
            // Looked up through a class of the program: the emulator finds no program resources
            // through a system class such as Object.
            if ((resourceAsStream = GraphicsFactory.class.getResourceAsStream("/gps/images/" + name + ".png")) != null) {
                image = Image.createImage(resourceAsStream);
            } else {
                // Fallback when there is no bundled PNG: opens the record store named "img"
                // followed by the name without creating it, and decodes record 1 as image bytes.
                // For example, "me" is read from the store "imgme".
                image = Image.createImage(record = (recordStore = RecordStore.openRecordStore("img" + name, false)).getRecord(1), 0, record.length);
            }
        }
        catch (Exception ex) {
            System.out.println("Exception " + ex);
            System.out.println("GraphicsFactory.loadFromRecordStore() can't find image " + name);
        }

        return image;
    }

    public static void loadRequiredImages() {
        // loadImage already catches its own failures, so a missing image only leaves its field
        // null and loading goes on. This catch covers NotificationQueue.loadImages, which runs
        // after all images here.
        try {
            System.out.println("GraphicsFactory: Loading required images...");
            iconPoi = loadImage("icon_poi");
            poiGreen = loadImage("poi-green");
            poiYellow = loadImage("poi-yellow");
            showNotifications = loadImage("showNotifications");
            titlebarLeft = loadImage("titlebar-L");
            titlebarCenter = loadImage("titlebar-C");
            titlebarRight = loadImage("titlebar-R");
            menuBar = loadImage("menubar");
            signalType = loadImage("signalType");
            signalNotAvailable = loadImage("signalNotAvailable");
            me = loadImage("me");
            activeFriend = loadImage("active-friend");
            actFriendIsNear = loadImage("act-friend-is-near");
            actFriend = loadImage("act-friend");
            actFriendRequest = loadImage("act-friend-request");
            actGroup = loadImage("act-group");
            actGroupInvite = loadImage("act-group-invite");
            actGroupRequest = loadImage("act-group-request");
            actMessage = loadImage("act-message");
            actPlace = loadImage("act-place");
            actPlaceIsNear = loadImage("act-place-is-near");
            listItem = loadImage("listItem");
            currentListItem = loadImage("currentListItem");
            listView = loadImage("ListViewnew");
            tickMark = loadImage("tickMark");
            iconStory = loadImage("icon_story");
            iconEvent = loadImage("icon_event");
            infoMsg = loadImage("infoMsg");
            NotificationQueue.loadImages();
        }
        catch (Exception ex) {
            System.out.println("GraphicsFactory.loadRequiredImages() :Exception:" + ex);
            System.out.println("******************************************************Image problem**********************************************");
        }

        // This runs even when a load above failed; without titlebarCenter the default title
        // height is used.
        titleCenterY = getTitleHeight() / 2;
    }

    /**
     * Paints a 256 px placeholder tile, a coloured square with a rounded inner box. It reads
     * "Loading File" when state is MapTile.STATE_LOADED and "Downloading" for any other state.
     */
    public static void drawLoadingScreen(final Graphics graphics, final int x, final int y, final int state) {
        int frameRed = 204;
        int frameGreen = 255;
        int boxRed = 226;
        int boxGreen = 255;

        // The two states differ only in the red and green channels of the frame and the box. Blue
        // stays 17 and 125.
        if (state == MapTile.STATE_LOADED) {
            frameRed = 255;
            frameGreen = 159;
            boxRed = 254;
            boxGreen = 193;
        }

        graphics.setColor(frameRed, frameGreen, 17);
        graphics.fillRect(x, y, 256, 256);
        graphics.setColor(boxRed, boxGreen, 125);
        graphics.fillRoundRect(x + 38, y + 38, 180, 180, 30, 30);
        graphics.setColor(0, 40, 0);
        graphics.drawRoundRect(x + 38, y + 38, 180, 180, 30, 30);
        graphics.drawRect(x, y, 256, 256);
        if (state == MapTile.STATE_LOADED) {
            // The text is anchored TOP|LEFT (20) at 30 px left and 5 px up from the tile centre.
            // For example, a tile at (0, 0) puts the text at (98, 123).
            graphics.drawString("Loading File", x + 128 - 30, y + 128 - 5, 20);
            return;
        }

        graphics.drawString("Downloading ", x + 128 - 30, y + 128 - 5, 20);
    }

    /**
     * Marks a failed tile: a 256 px filled square with an outline and both diagonals drawn corner
     * to corner.
     */
    public static void drawErrorTile(final Graphics graphics, final int x, final int y) {
        graphics.setColor(125, 184, 255);
        graphics.fillRect(x, y, 256, 256);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(x, y, 256, 256);
        graphics.drawLine(x, y, x + 256, y + 256);
        graphics.drawLine(x, y + 256, x + 256, y);
    }

    /**
     * The cross is centred in width by height. Each arm is 3 px long and leaves a 3 px gap around
     * the centre.
     */
    public static void drawCrosshair(final Graphics graphics, final int width, final int height) {
        graphics.setColor(255, 0, 0);
        // For a 240 by 320 screen, the left arm runs from x 114 to 117 at y 160, and the right arm
        // runs from 123 to 126.
        graphics.drawLine(width / 2 - 6, height / 2, width / 2 - 3, height / 2);
        graphics.drawLine(width / 2 + 3, height / 2, width / 2 + 6, height / 2);
        graphics.drawLine(width / 2, height / 2 - 6, width / 2, height / 2 - 3);
        graphics.drawLine(width / 2, height / 2 + 3, width / 2, height / 2 + 6);
    }

    /**
     * Anchor 3 centres the image at y minus half its height, so its bottom sits at y. This one
     * is 5 px lower. imageHalfHeight is overwritten by each marker draw.
     */
    public static void drawMe(final Graphics graphics, final int x, final int y) {
        imageHalfHeight = me.getHeight() / 2;
        graphics.drawImage(me, x, y - imageHalfHeight + 5, 3);
    }

    public static void drawActiveFriend(final Graphics graphics, final int x, final int y) {
        // Placed like drawMe but without the 5 px shift. With a 20 px image the centre is at y -
        // 10, so the bottom lands on y.
        imageHalfHeight = activeFriend.getHeight() / 2;
        graphics.drawImage(activeFriend, x, y - imageHalfHeight, 3);
    }

    public static void drawPoiYellow(final Graphics graphics, final int x, final int y) {
        imageHalfHeight = poiYellow.getHeight() / 2;
        graphics.drawImage(poiYellow, x, y - imageHalfHeight, 3);
    }

    public static void drawPoiYellowAlt(final Graphics graphics, final int x, final int y) {
        imageHalfHeight = poiYellow.getHeight() / 2;
        graphics.drawImage(poiYellow, x, y - imageHalfHeight, 3);
    }

    /**
     * Draws at most four lines from text. The box is the widest line plus 4 px wide, centred on x
     * and kept from going past the left edge. Its height is the font height times the line count
     * plus 4.
     */
    public static void drawBubble(final Graphics graphics, final int x, final int y, final String text, final int type) {
        final int lift = 25;
        // The caller's font is saved here and restored at the end, because the bubble draws in the
        // theme font.
        final Font font = graphics.getFont();
        graphics.setFont(UiManager.getTheme().font);
        final String[] split = Utils.split(text, "\n");
        int anchorY = y;
        // Extra lines beyond four are dropped, both from the height and from the drawing loop.
        final int lineCount = (split.length > 4) ? 4 : split.length;
        final int boxHeight = graphics.getFont().getHeight() * lineCount + 4;
        // Types 4, 2 and 64 raise the bubble above a green marker, and type 32 raises it above
        // a friend marker. Any other type keeps y. The top is then 25 px higher again. For
        // example, a 15 px font with 3 lines gives a height of 49; with a 20 px friend image
        // the top is at y - 86.
        if (type == 4 || type == 2 || type == 64) {
            anchorY = y - poiGreen.getHeight() / 2 - 2 - boxHeight;
        }
        if (type == 32) {
            anchorY = y - activeFriend.getHeight() / 2 - 2 - boxHeight;
        }
        // The box width is the widest visible line, starting from the first line. Because of the
        // "" + prefix, a null entry is measured as the text "null".
        int stringWidth = graphics.getFont().stringWidth("" + split[0]);
        for (int i = 0; i < split.length && i < lineCount; ++i) {
            if (stringWidth < graphics.getFont().stringWidth("" + split[i])) {
                stringWidth = graphics.getFont().stringWidth("" + split[i]);
            }
        }
        final int boxWidth = stringWidth + 4;
        // Only the left edge is clamped. For example, x 10 with a 60 px box gives -20, which
        // becomes 0.
        int boxX = x - boxWidth / 2;
        if (boxX < 0) {
            boxX = 0;
        }
        final int boxTop = anchorY - lift;
        graphics.setColor(220, 220, 220);
        graphics.drawRoundRect(boxX, boxTop, boxWidth, boxHeight, 10, 10);
        // The fill is inset by one pixel and drawn after the outline, so the outline stays visible
        // around it.
        graphics.setColor(16119285);
        graphics.fillRoundRect(boxX + 1, boxTop + 1, boxWidth - 1, boxHeight - 1, 10, 10);
        graphics.setColor(100, 100, 100);
        for (int j = 0; j < split.length && j < lineCount; ++j) {
            // Lines are anchored TOP|LEFT (20), 2 px inside the box and one font height apart.
            graphics.drawString(split[j], boxX + 2, boxTop + j * graphics.getFont().getHeight() + 2, 20);
        }

        graphics.setFont(font);
    }

    /**
     * The left cap is anchored VCENTER|LEFT at x 0 and the right cap VCENTER|RIGHT at x width. Centre
     * tiles fill the columns from 1 to width / tileWidth - 1. Nothing is drawn until the title images
     * are loaded.
     */
    public static void drawTitleBar(final Graphics graphics, final int width, final int height) {
        if (titlebarCenter != null) {
            graphics.drawImage(titlebarLeft, 0, titlebarCenter.getHeight() / 2, 6);
            // For example, a 240 px screen with 16 px centre tiles runs i from 1 to 14, drawing
            // tiles at x 16 to 224. The caps are drawn over both ends.
            for (int i = 1; i < width / titlebarCenter.getWidth(); ++i) {
                graphics.drawImage(titlebarCenter, i * titlebarCenter.getWidth(), titlebarCenter.getHeight() / 2, 6);
            }

            graphics.drawImage(titlebarRight, width, titlebarCenter.getHeight() / 2, 10);
            // The GPS status is drawn over the bar, and only when the screens flag asks for it.
            if (ApplicationController.getScreens().showSignalStatus) {
                drawGpsStatus(graphics);
            }
        }
    }

    /**
     * When the centre image is missing, 20 is returned. loadRequiredImages uses this value to set
     * titleCenterY.
     */
    public static int getTitleHeight() {
        if (titlebarCenter != null) {
            return titlebarCenter.getHeight();
        }

        System.out.println("GraphicsFactory.getTitleHeight titlebarCenterTile is null");
        return 20;
    }

    public static int getTitleTextStartX() {
        if (signalType != null) {
            // For example, a 20 px signal icon makes the title text start at x 30.
            return (int)(signalType.getWidth() * 1.5);
        }

        System.out.println("GraphicsFactory.getTitleTextStartX signalTypeImage is null");
        return 20;
    }

    /**
     * The bar is pushed menuBarInset past the screen edge: left draws it bottom-left and right
     * bottom-right, with its bottom edge at bottom. If it is missing, it is reloaded here on first use.
     */
    public static void drawMenuBar(final Graphics graphics, final int width, final int bottom, final boolean left, final boolean right) {
        if (menuBar == null) {
            menuBar = loadImage("menubar");
        }

        if (menuBar != null) {
            if (left) {
                graphics.drawImage(menuBar, -menuBarInset, bottom, 36);
            }

            if (right) {
                graphics.drawImage(menuBar, width + menuBarInset, bottom, 40);
            }
        }
    }

    /**
     * Like drawMenuBar, this retries loading the bar once when it is missing, and falls back to 10
     * px if loading fails again.
     */
    public static int getMenuBarHeight() {
        if (menuBar == null) {
            menuBar = loadImage("menubar");
        }

        if (menuBar != null) {
            return menuBar.getHeight();
        }

        return 10;
    }

    /**
     * Unlike getMenuBarHeight, this does not try to reload the bar. It returns 20 when the bar is
     * missing.
     */
    public static int getMenuButtonWidth() {
        if (menuBar != null) {
            return menuBar.getWidth() - menuBarInset;
        }

        System.out.println("GraphicsFactory.getMenuButtonWidth menuBarImage is null");
        return 20;
    }

    /**
     * Draws the signal icon at the left of the title bar and picks a label from bestPriority.
     * Values 1 and 2 show "GPS". Value 5 shows "CT" and value 6 shows "CBS", but only in active or
     * passive mode, and passive mode also draws the not-available image over the icon. Any other
     * value shows only the not-available image.
     */
    private static void drawGpsStatus(final Graphics graphics) {
        final PersistentData instance = PersistentData.getInstance();
        final Font font = graphics.getFont();
        graphics.setColor(16777215);
        final Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(labelFont);
        final int iconCenterX = signalType.getWidth() / 2;
        int shiftX = 0;
        // When DeviceProfile.deviceProfileId is 10, the icon and its label are drawn 15 px further
        // right.
        if (DeviceProfile.deviceProfileId == 10) {
            shiftX = 15;
        }

        graphics.drawImage(signalType, iconCenterX + shiftX, titleCenterY, 3);
        if (instance.bestPriority != 1 && instance.bestPriority != 2) {
            if (instance.bestPriority == 5) {
                if (instance.mode != PersistentData.MODE_NONE) {
                    if (instance.mode == PersistentData.MODE_ACTIVE) {
                        // With anchor BOTTOM|HCENTER (33), the bottom of the text sits half a line
                        // below titleCenterY. This centres the label vertically on the icon.
                        graphics.drawString("CT", iconCenterX + shiftX, titleCenterY + labelFont.getHeight() / 2, 33);
                    } else if (instance.mode == PersistentData.MODE_PASSIVE) {
                        graphics.drawString("CT", iconCenterX + shiftX, titleCenterY + labelFont.getHeight() / 2, 33);
                        graphics.drawImage(signalNotAvailable, iconCenterX + shiftX, titleCenterY, 3);
                    }
                }
            } else if (instance.bestPriority == 6) {
                if (instance.mode != PersistentData.MODE_NONE) {
                    if (instance.mode == PersistentData.MODE_ACTIVE) {
                        graphics.drawString("CBS", iconCenterX + shiftX, titleCenterY + labelFont.getHeight() / 2, 33);
                    } else if (instance.mode == PersistentData.MODE_PASSIVE) {
                        graphics.drawString("CBS", iconCenterX + shiftX, titleCenterY + labelFont.getHeight() / 2, 33);
                        graphics.drawImage(signalNotAvailable, iconCenterX + shiftX, titleCenterY, 3);
                    }
                }
            } else {
                graphics.drawImage(signalNotAvailable, iconCenterX + shiftX, titleCenterY, 3);
            }
        } else {
            graphics.drawString("GPS", iconCenterX + shiftX, titleCenterY + labelFont.getHeight() / 2, 33);
        }

        // Only the font is restored here; the colour is left white for later drawing.
        graphics.setFont(font);
    }

    public static void drawPoiGreen(final Graphics graphics, final int x, final int y, final int ownerId) {
        // An ownerId of -1 draws nothing. Any other value draws the image centred on (x, y),
        // without the lift the other markers get.
        if (ownerId == -1) {
            return;
        }

        graphics.drawImage(poiGreen, x, y, 3);
    }

    public static void drawIconPoi(final Graphics graphics, final int x, final int y) {
        // Anchor 3 with y lifted by half the icon's height puts the icon's bottom on y. The story
        // and event icons below are placed the same way.
        graphics.drawImage(iconPoi, x, y - iconPoi.getHeight() / 2, 3);
    }

    public static void drawIconStory(final Graphics graphics, final int x, final int y) {
        graphics.drawImage(iconStory, x, y - iconStory.getHeight() / 2, 3);
    }

    public static void drawIconEvent(final Graphics graphics, final int x, final int y) {
        graphics.drawImage(iconEvent, x, y - iconEvent.getHeight() / 2, 3);
    }

    public static void drawInfoMessage(final Graphics graphics, final int width, final int height) {
        // Draws a box three quarters of the screen wide and seven theme lines tall, centred on the
        // screen. For a 240 by 320 screen with a 15 px font, the box is 180 by 105 and touchBounds
        // becomes 30, 108, 210, 212.
        final String messageText = ApplicationController.getMessageText();
        final Font theme = UiManager.getTheme().font;
        graphics.setFont(theme);
        final int boxWidth = width * 3 / 4;
        final int boxHeight = theme.getHeight() * 7;
        // Drawing happens in box-local coordinates from here on. The translate below undoes it
        // with the same values negated.
        graphics.translate(width / 2 - boxWidth / 2, height / 2 - boxHeight / 2);
        GraphicsFactory.touchBounds[0] = width / 2 - boxWidth / 2;
        GraphicsFactory.touchBounds[1] = height / 2 - boxHeight / 2;
        GraphicsFactory.touchBounds[2] = width / 2 + boxWidth / 2;
        GraphicsFactory.touchBounds[3] = height / 2 + boxHeight / 2;
        String[] wrapText = null;
        // The clip is set in the translated coordinates, so it matches the box exactly.
        graphics.setClip(0, 0, boxWidth, boxHeight);
        graphics.setColor(255);
        graphics.setColor(128);
        // The background image is drawn TOP|LEFT at the box origin.
        graphics.drawImage(infoMsg, 0, 0, 20);
        graphics.setColor(16777215);
        // Wrapping is cached for the last message shown
        if (messageText.equals(GraphicsFactory.lastText)) {
            wrapText = GraphicsFactory.lastLines;
        } else {
            // Wrapping to boxWidth - 20 leaves about 10 px on each side, since the lines are drawn
            // centred.
            wrapText = WrappedTextItem.wrapText(theme, messageText, boxWidth - 20);
            GraphicsFactory.lastText = messageText;
            GraphicsFactory.lastLines = wrapText;
        }

        final int textTop = theme.getHeight() / 2 + 5;
        // Only the first four wrapped lines are shown. They are anchored TOP|HCENTER (17), start
        // half a line plus 5 px from the top, and are one font height apart.
        for (int i = 0; i < 4 && i < wrapText.length; ++i) {
            if (wrapText[i] != null) {
                graphics.drawString(wrapText[i], boxWidth / 2, i * theme.getHeight() + textTop, 17);
            }
        }

        graphics.translate(-width / 2 + boxWidth / 2, -height / 2 + boxHeight / 2);
    }

    /**
     * The comparisons are strict, so a point exactly on the box edge does not count as inside.
     */
    public static boolean containsTouch(final int x, final int y) {
        return x > GraphicsFactory.touchBounds[0] && y > GraphicsFactory.touchBounds[1] && x < GraphicsFactory.touchBounds[2] && y < GraphicsFactory.touchBounds[3];
    }

    /**
     * Draws only when zoomLevel is below 8. The square side starts at 200 and halves zoomLevel - 1 times: zoomLevel = 1
     * gives 200, 3 gives 50, 7 gives 3. Tiles are stacked down a square centred on (x, y), and
     * the caller's clip is restored afterwards.
     */
    public static void drawTiledPattern(final Graphics graphics, final int x, final int y, final int tileWidth, final int zoomLevel) {
        float size = 200.0f;
        if (zoomLevel < 8) {
            for (int i = 1; i < zoomLevel; ++i) {
                size /= 2.0f;
            }
            final int side = (int)size;
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            // clipRect intersects the caller's clip, which was saved above and is put back once
            // the tiles are drawn.
            graphics.clipRect(x - side / 2, y - side / 2, side, side);
            // getBlankTile uses tileWidth only on its first call; later calls get the same cached
            // tile.
            final Image blankTile = getBlankTile(tileWidth);
            // The loop draws side / tileHeight + 1 rows, and the clip trims the last one. For
            // example, side 50 with the 10 px tile draws 6 rows covering 60 px.
            for (int row = 0; row <= side / blankTile.getHeight(); ++row) {
                graphics.drawImage(blankTile, x, y - side / 2 + row * blankTile.getHeight(), 17);
            }

            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Draws an arrowhead size px long centred on (x, y), turned by angle degrees. At 0 the tip points
     * up, and because screen y grows downward, positive angles turn it clockwise. The caller's
     * colour is restored.
     */
    public static void drawCompassArrow(final Graphics graphics, final int x, final int y, int size, final double angle) {
        // The caller's colour is saved here so it can be restored after the red fill.
        final int color = graphics.getColor();
        graphics.setColor(255, 0, 0);
        final int baseWidth = (int)(size * 0.9);
        final int[] xs = new int[4];
        final int[] ys = new int[4];
        // Two base corners at y = size/2, about 0.9 * size apart, the tip at -size/2 and a notch at
        // size/6. The two triangles share the tip and the notch.
        xs[0] = -baseWidth / 2;
        xs[1] = baseWidth / 2;
        xs[2] = 0;
        xs[3] = 0;
        ys[0] = size / 2;
        ys[1] = size / 2;
        ys[2] = -size / 2;
        ys[3] = size / 6;
        final double radians = Math.toRadians(angle);
        for (int i = 0; i < 4; ++i) {
            final int px = xs[i];
            final int py = ys[i];
            // This is a standard 2D rotation of each point about the origin. For example, at 90
            // degrees the tip (0, -s/2) moves to (s/2, 0), which points right.
            xs[i] = (int)(px * Math.cos(radians) - py * Math.sin(radians));
            ys[i] = (int)(py * Math.cos(radians) + px * Math.sin(radians));
        }

        // The left base corner, tip and notch form one triangle, and the right base corner, tip
        // and notch form the other. For size 30 the points are (-13, 15), (13, 15), (0, -15) and
        // (0, 5).
        graphics.fillTriangle(x + xs[0], y + ys[0], x + xs[2], y + ys[2], x + xs[3], y + ys[3]);
        graphics.fillTriangle(x + xs[1], y + ys[1], x + xs[2], y + ys[2], x + xs[3], y + ys[3]);
        graphics.setColor(color);
    }

    public static void drawNotifications(final Graphics graphics, final int width, final int y) {
        // Anchor 33 centres the image horizontally with its bottom on y. getNotificationSize gives
        // its dimensions.
        graphics.drawImage(showNotifications, width / 2, y, 33);
    }

    private static void drawListViewLabel(final Graphics graphics, final int width, final int y, final String label) {
        // The panel image's bottom sits on y. The title is drawn 85 px above y with anchor
        // HCENTER|BASELINE.
        graphics.drawImage(GraphicsFactory.listView, width / 2, y, 33);
        graphics.setColor(255, 255, 255);
        graphics.drawString(label, width / 2, y - 85, 1 | 64);
    }

    private static void drawListItem(final Graphics graphics, final int width, final int y) {
        graphics.drawImage(GraphicsFactory.listItem, width / 2, y, 33);
    }

    private static void drawTickMark(final Graphics graphics, final int width, final int y) {
        // For example, on a 240 px screen the tick mark is centred at x 210.
        graphics.drawImage(GraphicsFactory.tickMark, width / 2 + width / 4 + 30, y, 33);
    }

    private static void drawItemLabel(final Graphics graphics, final int width, final int y, String label) {
        // A null label is logged and replaced with "Item" so the row still shows text.
        if (label == null) {
            System.out.println("ListItem String is null...");
            label = "Item";
        }

        graphics.drawString(label, width / 2, y, 33);
    }

    private static void drawCurrentListItem(final Graphics graphics, final int width, final int y) {
        graphics.drawImage(GraphicsFactory.currentListItem, width / 2, y, 33);
    }

    /**
     * Shows at most three rows, 20 px apart, starting at height - 60. The highlight compares the row
     * with selectedIndex - 1. The tick mark uses firstIndex + i, but the label is labels[i], so
     * labels holds only the visible rows.
     */
    public static void drawList(final Graphics graphics, final String[] labels, final int width, final int height) {
        // The header image is drawn at y = height. rowY starts 80 px above height and moves down
        // 20 px before each row, so the first row is at height - 60.
        final String title = AbstractDisplayList.title;
        drawListViewLabel(graphics, width, height, title);
        int rowY = height - 80;
        if (AbstractDisplayList.listItems.size() > 0) {
            for (int i = 0; i < 3 && i < AbstractDisplayList.listItems.size(); ++i) {
                rowY += 20;
                // Row i is highlighted when it equals MapForm.selectedIndex - 1. For example,
                // selectedIndex 1 highlights the first row.
                if (i == MapForm.selectedIndex - 1) {
                    drawCurrentListItem(graphics, width, rowY);
                } else {
                    drawListItem(graphics, width, rowY);
                }

                drawItemLabel(graphics, width, rowY, labels[i]);
                if (AbstractDisplayList.isItemSelected(AbstractDisplayList.firstIndex + i)) {
                    drawTickMark(graphics, width, rowY);
                }
            }
        }
    }

    public static int[] getNotificationSize() {
        // This requires showNotifications to be loaded; it returns the width first and then the
        // height.
        return new int[] { GraphicsFactory.showNotifications.getWidth(), GraphicsFactory.showNotifications.getHeight() };
    }

    public static int getTitleCenterY() {
        return GraphicsFactory.titleCenterY;
    }

    // Semi-transparent fill tile, created once and reused
    private static Image getBlankTile(final int width) {
        // The tile is built on the first call only, 10 px tall and as wide as that call's width.
        if (GraphicsFactory.tileImage == null) {
            GraphicsFactory.tileImage = Image.createImage(width, 10);
            // Every pixel gets the same ARGB value.
            final int[] pixels = new int[4000];
            for (int i = 0; i < pixels.length; ++i) {
                pixels[i] = -2130728193;
            }

            // Alpha processing is on, so the alpha byte of each pixel is kept when the tile is
            // drawn.
            GraphicsFactory.tileImage = Image.createRGBImage(pixels, width, 10, true);
        }

        return GraphicsFactory.tileImage;
    }

    /**
     * Maps type codes 0 to 9 to activity icons; codes 8 and 9 return the same image. Any other
     * code is logged and returns null, so callers must handle null.
     */
    public static Image getIconForType(final int type) {
        switch (type) {
        case 0: {
            return GraphicsFactory.actFriend;
        }
        case 1: {
            return GraphicsFactory.actFriendIsNear;
        }
        case 2: {
            return GraphicsFactory.actFriendRequest;
        }
        case 3: {
            return GraphicsFactory.actGroup;
        }
        case 4: {
            return GraphicsFactory.actGroupRequest;
        }
        case 5: {
            return GraphicsFactory.actGroupInvite;
        }
        case 6: {
            return GraphicsFactory.actMessage;
        }
        case 7: {
            return GraphicsFactory.actPlace;
        }
        case 8: {
            return GraphicsFactory.actPlaceIsNear;
        }
        case 9: {
            return GraphicsFactory.actPlaceIsNear;
        }
        default: {
            System.out.println("GraphicsFactory.getImage Invalid parameter");
            return null;
        }
        }
    }
}
