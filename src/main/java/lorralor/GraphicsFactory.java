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
    private static int[] touchBounds;
    private static int menuBarInset;
    private static String lastText;
    private static String[] lastLines;
    private static int titleCenterY;
    public static int imageHalfHeight;

    static {
        Font.getFont(64, 1, 16);
        touchBounds = new int[4];
        menuBarInset = 10;
    }

    /**
     * Looks first for a bundled PNG under /gps/images, then for record 1 of the record store named
     * "img" plus the name. Returns null if both fail, so callers must allow for null.
     */
    public static Image loadImage(final String str) {
        Image loadFromRecordStore = null;
        RecordStore recordStore;
        byte[] record;
        InputStream resourceAsStream;

        try {
            // Looked up through a class of the program: the emulator finds no program resources
            // through a system class such as Object.
            if ((resourceAsStream = GraphicsFactory.class.getResourceAsStream("/gps/images/" + str + ".png")) != null) {
                loadFromRecordStore = Image.createImage(resourceAsStream);
            } else {
                loadFromRecordStore = Image.createImage(record = (recordStore = RecordStore.openRecordStore("img" + str, false)).getRecord(1), 0, record.length);
            }
        }
        catch (Exception ex) {
            System.out.println("Exception " + ex);
            System.out.println("GraphicsFactory.loadFromRecordStore() can't find image " + str);
        }

        return loadFromRecordStore;
    }

    public static void loadRequiredImages() {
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
     * Draws a 256 px tile with a 180 px rounded square inset 38 px on each side. Tiles in
     * STATE_LOADED get their own colours and "Loading File". Every other state shows
     * "Downloading".
     */
    public static void drawLoadingScreen(final Graphics graphics, final int n, final int n2, final int n3) {
        int n4 = 204;
        int n5 = 255;
        int n6 = 226;
        int n7 = 255;

        if (n3 == MapTile.STATE_LOADED) {
            n4 = 255;
            n5 = 159;
            n6 = 254;
            n7 = 193;
        }

        graphics.setColor(n4, n5, 17);
        graphics.fillRect(n, n2, 256, 256);
        graphics.setColor(n6, n7, 125);
        graphics.fillRoundRect(n + 38, n2 + 38, 180, 180, 30, 30);
        graphics.setColor(0, 40, 0);
        graphics.drawRoundRect(n + 38, n2 + 38, 180, 180, 30, 30);
        graphics.drawRect(n, n2, 256, 256);
        if (n3 == MapTile.STATE_LOADED) {
            graphics.drawString("Loading File", n + 128 - 30, n2 + 128 - 5, 20);
            return;
        }

        graphics.drawString("Downloading ", n + 128 - 30, n2 + 128 - 5, 20);
    }

    public static void drawErrorTile(final Graphics graphics, final int n, final int n2) {
        graphics.setColor(125, 184, 255);
        graphics.fillRect(n, n2, 256, 256);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(n, n2, 256, 256);
        graphics.drawLine(n, n2, n + 256, n2 + 256);
        graphics.drawLine(n, n2 + 256, n + 256, n2);
    }

    /**
     * n and n2 are the full width and height. Each arm is 3 px long and leaves a 3 px gap around
     * the centre.
     */
    public static void drawCrosshair(final Graphics graphics, final int n, final int n2) {
        graphics.setColor(255, 0, 0);
        graphics.drawLine(n / 2 - 6, n2 / 2, n / 2 - 3, n2 / 2);
        graphics.drawLine(n / 2 + 3, n2 / 2, n / 2 + 6, n2 / 2);
        graphics.drawLine(n / 2, n2 / 2 - 6, n / 2, n2 / 2 - 3);
        graphics.drawLine(n / 2, n2 / 2 + 3, n / 2, n2 / 2 + 6);
    }

    /**
     * Anchor 3 centres the image at n2 minus half its height, so its bottom sits at n2. This one
     * is 5 px lower. imageHalfHeight is overwritten by each marker draw.
     */
    public static void drawMe(final Graphics graphics, final int n, final int n2) {
        imageHalfHeight = me.getHeight() / 2;
        graphics.drawImage(me, n, n2 - imageHalfHeight + 5, 3);
    }

    public static void drawActiveFriend(final Graphics graphics, final int n, final int n2) {
        imageHalfHeight = activeFriend.getHeight() / 2;
        graphics.drawImage(activeFriend, n, n2 - imageHalfHeight, 3);
    }

    public static void drawPoiYellow(final Graphics graphics, final int n, final int n2) {
        imageHalfHeight = poiYellow.getHeight() / 2;
        graphics.drawImage(poiYellow, n, n2 - imageHalfHeight, 3);
    }

    public static void drawPoiYellowAlt(final Graphics graphics, final int n, final int n2) {
        imageHalfHeight = poiYellow.getHeight() / 2;
        graphics.drawImage(poiYellow, n, n2 - imageHalfHeight, 3);
    }

    /**
     * Draws at most four lines from text. The box is the widest line plus 4 px wide, centred on n
     * and kept from going past the left edge. Its height is the font height times the line count
     * plus 4.
     */
    public static void drawBubble(final Graphics graphics, final int n, final int n2, final String text, final int n3) {
        final int n4 = 25;
        int stringWidth = 0;
        final Font font = graphics.getFont();
        graphics.setFont(UiManager.getTheme().font);
        final String[] split = Utils.split(text, "\n");
        int n5 = n;
        int n6 = n2;
        final int n7 = (split.length > 4) ? 4 : split.length;
        int n8 = 0;
        final int n9 = graphics.getFont().getHeight() * n7 + 4;
        Label_0091:
        {
            // Types 4, 2 and 64 raise the bubble above a green marker, and type 32 raises it above
            // a friend marker. Any other type keeps n2. The top is then 25 px higher again. For
            // example, a 15 px font with 3 lines gives a height of 49; with a 20 px friend image
            // the top is at n2 - 86.
            if (n3 != 4 && n3 != 2 && n3 != 64) {
                break Label_0091;
            }
            n6 = n2 - poiGreen.getHeight() / 2 - 2 - n9;
            n8 = 0;
        }
        Label_0103:
        {
            if (n3 != 32) {
                break Label_0103;
            }
            n6 = n2 - activeFriend.getHeight() / 2 - 2 - n9;
            n8 = 0;
        }
        int stringWidth2 = graphics.getFont().stringWidth("" + split[0]);
        for (int i = 0; i < split.length && i < n7; ++i) {
            if (stringWidth2 < graphics.getFont().stringWidth("" + split[i])) {
                stringWidth2 = graphics.getFont().stringWidth("" + split[i]);
            }
        }
        stringWidth = stringWidth2;
        final int n10 = stringWidth2 = stringWidth + 4;
        stringWidth2 = n5 - n10 / 2;
        n5 = stringWidth2;
        if (stringWidth2 < 0) {
            n5 = 0;
        }
        final int n11 = n6 - n4;
        stringWidth2 = n5;
        n5 = n8;
        graphics.setColor(220, 220, 220);
        graphics.drawRoundRect(stringWidth2, n11, n10, n9, 10, 10);
        graphics.setColor(16119285);
        graphics.fillRoundRect(stringWidth2 + 1, n11 + 1, n10 - 1, n9 - 1, 10, 10);
        graphics.setColor(100, 100, 100);
        int n12 = 0;
        for (int j = n5; j < split.length && j < n7; ++j) {
            n5 = stringWidth2 + 2;
            n12 = n11 + j * graphics.getFont().getHeight() + 2;
            graphics.drawString(split[j], n5, n12, 20);
        }

        // The caller's font is restored. The colour is left at the text grey.
        graphics.setFont(font);
    }

    /**
     * The left cap is anchored VCENTER|LEFT at x 0 and the right cap VCENTER|RIGHT at x n. Centre
     * tiles fill the columns from 1 to n / tileWidth - 1. Nothing is drawn until the title images
     * are loaded.
     */
    public static void drawTitleBar(final Graphics graphics, final int n, final int n2) {
        if (titlebarCenter != null) {
            final int n3 = 0;
            final int n4 = titlebarCenter.getHeight() / 2;
            final int n5 = 6;
            graphics.drawImage(titlebarLeft, n3, n4, n5);
            for (int i = 1; i < n / titlebarCenter.getWidth(); ++i) {
                graphics.drawImage(titlebarCenter, i * titlebarCenter.getWidth(), titlebarCenter.getHeight() / 2, 6);
            }

            graphics.drawImage(titlebarRight, n, titlebarCenter.getHeight() / 2, 10);
            if (ApplicationController.getScreens().showSignalStatus) {
                drawGpsStatus(graphics);
            }
        }
    }

    public static int getTitleHeight() {
        if (titlebarCenter != null) {
            return titlebarCenter.getHeight();
        }

        System.out.println("GraphicsFactory.getTitleHeight titlebarCenterTile is null");
        return 20;
    }

    public static int getTitleTextStartX() {
        if (signalType != null) {
            // Leaves one and a half signal-icon widths for the icon. A 20 px icon gives 30.
            return (int)(signalType.getWidth() * 1.5);
        }

        System.out.println("GraphicsFactory.getTitleTextStartX signalTypeImage is null");
        return 20;
    }

    /**
     * The bar is pushed menuBarInset past the screen edge: b draws it bottom-left and b2
     * bottom-right, with n2 as the bottom. If it is missing, it is reloaded here on first use.
     */
    public static void drawMenuBar(final Graphics graphics, final int n, final int n2, final boolean b, final boolean b2) {
        if (menuBar == null) {
            menuBar = loadImage("menubar");
        }

        if (menuBar != null) {
            if (b) {
                graphics.drawImage(menuBar, -menuBarInset, n2, 36);
            }

            if (b2) {
                graphics.drawImage(menuBar, n + menuBarInset, n2, 40);
            }
        }
    }

    /**
     * If the image cannot be loaded, 10 px is used.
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

    public static int getMenuButtonWidth() {
        if (menuBar != null) {
            // The inset part lies off screen, so it is not counted in the button width.
            return menuBar.getWidth() - menuBarInset;
        }

        System.out.println("GraphicsFactory.getMenuButtonWidth menuBarImage is null");
        return 20;
    }

    /**
     * Refresh intervals 1 and 2 show "GPS", 5 shows "CT" and 6 shows "CBS". In passive mode the
     * not-available overlay is added. With no mode only the icon is drawn, and any other interval
     * shows the overlay. Device profile 10 moves everything 15 px right.
     */
    private static void drawGpsStatus(final Graphics graphics) {
        final PersistentData instance = PersistentData.getInstance();
        final Font font = graphics.getFont();
        graphics.setColor(16777215);
        final Font font2 = Font.getFont(64, 1, 8);
        graphics.setFont(font2);
        final int n = signalType.getWidth() / 2;
        final int titleCenterY = GraphicsFactory.titleCenterY;
        int n2 = 0;
        if (DeviceProfile.deviceProfileId == 10) {
            n2 = 15;
        }

        graphics.drawImage(signalType, n + n2, titleCenterY, 3);
        if (instance.bestPriority != 1 && instance.bestPriority != 2) {
            if (instance.bestPriority == 5) {
                if (instance.mode != PersistentData.MODE_NONE) {
                    if (instance.mode == PersistentData.MODE_ACTIVE) {
                        // Anchor 33 is BOTTOM|HCENTER. Putting the bottom half a font height below
                        // the bar centre centres the label vertically.
                        graphics.drawString("CT", n + n2, titleCenterY + font2.getHeight() / 2, 33);
                    } else if (instance.mode == PersistentData.MODE_PASSIVE) {
                        graphics.drawString("CT", n + n2, titleCenterY + font2.getHeight() / 2, 33);
                        graphics.drawImage(signalNotAvailable, n + n2, titleCenterY, 3);
                    }
                }
            } else if (instance.bestPriority == 6) {
                if (instance.mode != PersistentData.MODE_NONE) {
                    if (instance.mode == PersistentData.MODE_ACTIVE) {
                        graphics.drawString("CBS", n + n2, titleCenterY + font2.getHeight() / 2, 33);
                    } else if (instance.mode == PersistentData.MODE_PASSIVE) {
                        graphics.drawString("CBS", n + n2, titleCenterY + font2.getHeight() / 2, 33);
                        graphics.drawImage(signalNotAvailable, n + n2, titleCenterY, 3);
                    }
                }
            } else {
                graphics.drawImage(signalNotAvailable, n + n2, titleCenterY, 3);
            }
        } else {
            graphics.drawString("GPS", n + n2, titleCenterY + font2.getHeight() / 2, 33);
        }

        // The font is restored, but the colour stays white.
        graphics.setFont(font);
    }

    public static void drawPoiGreen(final Graphics graphics, final int n, final int n2, final int n3) {
        // -1 means there is nothing to draw.
        if (n3 == -1) {
            return;
        }

        graphics.drawImage(poiGreen, n, n2, 3);
    }

    public static void drawIconPoi(final Graphics graphics, final int n, final int n2) {
        graphics.drawImage(iconPoi, n, n2 - iconPoi.getHeight() / 2, 3);
    }

    public static void drawIconStory(final Graphics graphics, final int n, final int n2) {
        graphics.drawImage(iconStory, n, n2 - iconStory.getHeight() / 2, 3);
    }

    public static void drawIconEvent(final Graphics graphics, final int n, final int n2) {
        graphics.drawImage(iconEvent, n, n2 - iconEvent.getHeight() / 2, 3);
    }

    /**
     * Centres a box three quarters of the width and seven font lines tall. For example, 240x320
     * with a 16 px font gives a 180x112 box at (30, 104). Its screen bounds go into touchBounds
     * for containsTouch, and the translation is undone at the end.
     */
    public static void drawInfoMessage(final Graphics graphics, final int n, final int n2) {
        final String messageText = ApplicationController.getMessageText();
        final Font theme = UiManager.getTheme().font;
        graphics.setFont(theme);
        final int n3 = n * 3 / 4;
        final int n4 = theme.getHeight() * 7;
        graphics.translate(n / 2 - n3 / 2, n2 / 2 - n4 / 2);
        GraphicsFactory.touchBounds[0] = n / 2 - n3 / 2;
        GraphicsFactory.touchBounds[1] = n2 / 2 - n4 / 2;
        GraphicsFactory.touchBounds[2] = n / 2 + n3 / 2;
        GraphicsFactory.touchBounds[3] = n2 / 2 + n4 / 2;
        String[] wrapText = null;
        graphics.setClip(0, 0, n3, n4);
        graphics.setColor(255);
        graphics.setColor(128);
        graphics.drawImage(infoMsg, 0, 0, 20);
        graphics.setColor(16777215);
        // Wrapping is cached for the last message shown
        if (messageText.equals(GraphicsFactory.lastText)) {
            wrapText = GraphicsFactory.lastLines;
        } else {
            wrapText = WrappedTextItem.wrapText(theme, messageText, n3 - 20);
            GraphicsFactory.lastText = messageText;
            GraphicsFactory.lastLines = wrapText;
        }

        final int n5 = theme.getHeight() / 2 + 5;
        // Only the first four wrapped lines are drawn, even though the box holds seven.
        for (int i = 0; i < 4 && i < wrapText.length; ++i) {
            if (wrapText[i] != null) {
                graphics.drawString(wrapText[i], n3 / 2, i * theme.getHeight() + n5, 17);
            }
        }

        graphics.translate(-n / 2 + n3 / 2, -n2 / 2 + n4 / 2);
    }

    /**
     * The test is strict, so a touch exactly on the box edge does not count.
     */
    public static boolean containsTouch(final int n, final int n2) {
        return n > GraphicsFactory.touchBounds[0] && n2 > GraphicsFactory.touchBounds[1] && n < GraphicsFactory.touchBounds[2] && n2 < GraphicsFactory.touchBounds[3];
    }

    /**
     * Draws only when n4 is below 8. The square side starts at 200 and halves n4 - 1 times: n4 = 1
     * gives 200, 3 gives 50, 7 gives 3. Tiles are stacked down a square centred on (n, n2), and
     * the caller's clip is restored afterwards.
     */
    public static void drawTiledPattern(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        float n5 = 200.0f;
        int n6 = 0;
        int n7;
        if (n4 < 8) {
            for (int i = n6 = 1; i < n4; ++i) {
                n5 /= 2.0f;
            }
            n7 = (int)n5;
            n6 = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            graphics.clipRect(n - n7 / 2, n2 - n7 / 2, n7, n7);
            final Image blankTile = getBlankTile(n3);
            // One extra row covers the part left when the side is not a multiple of the tile
            // height. The clip trims the overflow.
            for (int n8 = 0; n8 <= n7 / blankTile.getHeight(); ++n8) {
                graphics.drawImage(blankTile, n, n2 - n7 / 2 + n8 * blankTile.getHeight(), 17);
            }

            graphics.setClip(n6, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Draws an arrowhead of size n3 centred on (n, n2), turned by n4 degrees. At 0 the tip points
     * up, and because screen y grows downward, positive angles turn it clockwise. The caller's
     * colour is restored.
     */
    public static void drawCompassArrow(final Graphics graphics, final int n, final int n2, int n3, final double n4) {
        final int color = graphics.getColor();
        graphics.setColor(255, 0, 0);
        int n5 = (int)(n3 * 0.9);
        final int[] array = new int[4];
        final int[] array2 = new int[4];
        // Two base corners at y = n3/2, about 0.9 * n3 apart, the tip at -n3/2 and a notch at
        // n3/6. The two triangles share the tip and the notch.
        array[0] = -n5 / 2;
        array[1] = n5 / 2;
        array[2] = 0;
        array[3] = 0;
        array2[0] = n3 / 2;
        array2[1] = n3 / 2;
        array2[2] = -n3 / 2;
        array2[3] = n3 / 6;
        final double radians = Math.toRadians(n4);
        for (int i = 0; i < 4; ++i) {
            n5 = array[i];
            n3 = array2[i];
            array[i] = (int)(n5 * Math.cos(radians) - n3 * Math.sin(radians));
            array2[i] = (int)(n3 * Math.cos(radians) + n5 * Math.sin(radians));
        }

        graphics.fillTriangle(n + array[0], n2 + array2[0], n + array[2], n2 + array2[2], n + array[3], n2 + array2[3]);
        graphics.fillTriangle(n + array[1], n2 + array2[1], n + array[2], n2 + array2[2], n + array[3], n2 + array2[3]);
        graphics.setColor(color);
    }

    public static void drawNotifications(final Graphics graphics, final int n, final int n2) {
        graphics.drawImage(showNotifications, n / 2, n2, 33);
    }

    private static void drawListViewLabel(final Graphics graphics, final int n, final int n2, final String s) {
        graphics.drawImage(GraphicsFactory.listView, n / 2, n2, 33);
        graphics.setColor(255, 255, 255);
        // Anchor 1|64 is HCENTER|BASELINE.
        graphics.drawString(s, n / 2, n2 - 85, 1 | 64);
    }

    private static void drawListItem(final Graphics graphics, final int n, final int n2) {
        graphics.drawImage(GraphicsFactory.listItem, n / 2, n2, 33);
    }

    private static void drawTickMark(final Graphics graphics, final int n, final int n2) {
        graphics.drawImage(GraphicsFactory.tickMark, n / 2 + n / 4 + 30, n2, 33);
    }

    private static void drawItemLabel(final Graphics graphics, final int n, final int n2, String s) {
        if (s == null) {
            System.out.println("ListItem String is null...");
            s = "Item";
        }

        graphics.drawString(s, n / 2, n2, 33);
    }

    private static void drawCurrentListItem(final Graphics graphics, final int n, final int n2) {
        graphics.drawImage(GraphicsFactory.currentListItem, n / 2, n2, 33);
    }

    /**
     * Shows at most three rows, 20 px apart, starting at n2 - 60. The highlight compares the row
     * with selectedIndex - 1. The tick mark uses firstIndex + i, but the label is array[i], so
     * array holds only the visible rows.
     */
    public static void drawList(final Graphics graphics, final String[] array, final int n, final int n2) {
        final int n3 = 0;
        final String title = AbstractDisplayList.title;
        drawListViewLabel(graphics, n, n2, title);
        int n4 = n2 - 80;
        if (AbstractDisplayList.listItems.size() > 0) {
            for (int i = n3; i < 3 && i < AbstractDisplayList.listItems.size(); ++i) {
                n4 += 20;
                if (i == MapForm.selectedIndex - 1) {
                    drawCurrentListItem(graphics, n, n4);
                } else {
                    drawListItem(graphics, n, n4);
                }

                final String s = array[i];
                drawItemLabel(graphics, n, n4, s);
                if (AbstractDisplayList.isItemSelected(AbstractDisplayList.firstIndex + i)) {
                    drawTickMark(graphics, n, n4);
                }
            }
        }
    }

    public static int[] getNotificationSize() {
        return new int[] { GraphicsFactory.showNotifications.getWidth(), GraphicsFactory.showNotifications.getHeight() };
    }

    public static int getTitleCenterY() {
        return GraphicsFactory.titleCenterY;
    }

    // Semi-transparent fill tile, created once and reused
    private static Image getBlankTile(final int n) {
        if (GraphicsFactory.tileImage == null) {
            GraphicsFactory.tileImage = Image.createImage(n, 10);
            final int[] array = new int[4000];
            for (int i = 0; i < array.length; ++i) {
                array[i] = -2130728193;
            }

            GraphicsFactory.tileImage = Image.createRGBImage(array, n, 10, true);
        }

        return GraphicsFactory.tileImage;
    }

    /**
     * Types 8 and 9 share the place-is-near icon. Any other type gives null.
     */
    public static Image getIconForType(final int n) {
        switch (n) {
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
