/*
 * Keeps a static queue of notifications, shown one at a time in a bar at the bottom of the screen,
 * with the newest at index 0. addNotificationWithSource inserts or refreshes entries and resets
 * the cursor to the front. openCurrent acts on the entry under the cursor, while advanceToNext and
 * goToPrevious move the cursor across active entries and pan the map to located sources unless
 * paused. draw paints the bar and records the text area's bounds, which hitTest later reads; clear
 * must run before any type 0 to 6 entry is added, because it allocates typeActive.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NotificationQueue {
	private static int										index = 0;
	private static boolean								suspended = false;
	private static boolean								visible = false;
	private static boolean								paused = false;
	/**
	 * Indexed by notification type; true while a queued entry of that type exists for reuse, and
	 * reset when that entry is opened.
	 */
	private static boolean[] typeActive;

	private static String lastText;
	private static String[] wrappedLines;
	private static Image									barLeft;
	private static Image									barMiddle;
	private static Image									barRight;
	private static Image									closeButton;
	private static Image									closeButtonActive;
	/**
	 * Left, top, right and bottom of the icon and text area from the last draw, read by hitTest.
	 */
	private static int[] hitRect = new int[4];
	/**
	 * Queue size recorded by pause, which resume compares against.
	 */
	private static int pausedSize = 0;

	public static int HIT_LEFT = 0;
	public static int HIT_CLOSE = 1;
	public static int HIT_RIGHT = 2;
	public static int HIT_BODY = 3;

	public static Vector queue = new Vector();

	public static void clear() {
		queue.removeAllElements();
		index = 0;
		suspended = false;
		visible = false;
		// one flag per notification type 0..6
		typeActive = new boolean[] {false, false, false, false, false, false, false};
	}

	public static void addNotification(int type) {
		addNotificationWithSource(type, 1, null);
	}

	/**
	 * Types 0..6 keep at most one queued entry each. A repeat moves that entry to the front with
	 * the new count. Types 7 and 8 always add a new entry; type 9 is skipped while an entry for
	 * the same place is queued.
	 */
	public static void addNotificationWithSource(int type, int count, LocatedItem infos) {
		NotificationEntry entry = null;
		// A place alert is dropped while any queued entry already carries the same " You are near"
		// text, so repeated calls for one place don't stack.
		if (type == 9) {
			for (int i = 0; i < queue.size(); i++) {
				entry = (NotificationEntry) queue.elementAt(i);
				if (entry.text.equalsIgnoreCase(" You are near " + (infos != null ? infos.name : "place"))) {
					return;
				}
			}
		}

		// Every type other than 7, 8 and 9 is looked up in typeActive; those three always get a
		// fresh entry.
		if (type != 7 && type != 8 && type != 9) {
			if (typeActive[type]) {
				int i = 0;
				for (; i < queue.size(); i++) {
					entry = (NotificationEntry) queue.elementAt(i);
					if (entry.type == type) {
						queue.removeElement(entry);
						break;
					}
				}
			}
			else {
				typeActive[type] = true;
				entry = new NotificationEntry(0, "", type, true);
			}
		}
		else {
			entry = new NotificationEntry(0, "", type, true);
		}
		// New and reused entries both go to the front, and the text below is rebuilt from
		// entry.count; a type with no case here keeps its existing text.
		queue.insertElementAt(entry, 0);
		entry.setCount(count);
		entry.source = infos;
		entry.active = true;
		if (type == 5) {
			entry.text = "Added to " + entry.count + " new Channels.";
		}
		else if (type == 2) {
			entry.text =  "" + entry.count + " new Friend(s).";
		}
		else if (type == 1) {
			entry.text =  "" + entry.count + " new Friend request(s).";
		}
		else if (type == 3) {
			entry.text = "" + entry.count + " new Channels Invite(s).";
		}
		else if (type == 4) {
			entry.text = "" + entry.count + " new Channels Request(s).";
		}
		else if (type == 6) {
			entry.text = "" + entry.count + " new message(s).";
		}
		else if (type == 7) {
			entry.text = "Your friend is near you.";
		}
		else if (type == 8) {
			String locName = "unknown";
			if (infos != null) {
				locName = ((MapMarker)infos).name;
			}
			// A blank marker name falls back to its display tag.
			if (locName.trim().equals("")) {
				locName = ((MapMarker)infos).getDisplayTag();
			}
			entry.text = " You are near " + locName;
		}
		else if (type == 9) {
			String locName = "place";
			if (infos != null) {
				locName = ((GpsLocationProvider)infos).name;
			}
			entry.text = " You are near " + locName;
		}
		index = 0;
		setVisible(true); // make sure its visible
		ApplicationController.refreshScreens();
	}

	public static void openCurrent() {
		// Tell the navigator to go show the object that this notification is pointing to...
		int ix = index;
		// A cursor past the end means nothing is left to show, so the bar is hidden.
		if (ix >= queue.size()) {
			setVisible(false);
			ApplicationController.repaintMap();
			return;
		}
		NotificationEntry entry = (NotificationEntry) queue.elementAt(ix);
		int type = entry.type;
		// Located types 7 to 9 open their source but leave the cursor in place. Other types also
		// clear their typeActive flag and move to the next active entry, hiding the bar when none
		// remains.
		if (type == 9) {
			GpsLocationProvider place = (GpsLocationProvider) entry.source;
			ApplicationController.panMap(place.getLongitude(), place.getLatitude());
		}
		else if (type == 8) {
			MapMarker marker = (MapMarker) entry.source;
			PoiEditor.viewPoi(marker, 4);
		}
		else if (type == 7) {
			Friend aFriend = (Friend) entry.source;
			ProfileEditForm.openProfile(aFriend, 4);
		}
		else {
			if (type == 5) {
				ChannelList.showChannels(4, true);
			}
			else if (type == 2) {
				FriendsForm.showFriendsList(4, true);
			}
			else if (type == 1) {
				FriendRequestMenu.openFor(4);
			}
			else if (type == 3) {
				InviteList.showInvites(4);
			}
			else if (type == 4) {
				ChannelRequestsForm.openScreen(4);
			}
			else if (type == 6) {
				MessageListForm.showMessages(4, true);
			}
			typeActive[type] = false;
			boolean more = advanceToNext();
			setVisible(more);
		}
		// The opened entry stays queued, but advanceToNext and goToPrevious skip it from now on.
		entry.active = false;
	}

	public static NotificationEntry getCurrent() {
		int ix = index;
		NotificationEntry entry = null;
		if (ix < queue.size()) {
			entry = (NotificationEntry) queue.elementAt(ix);
		}
		return entry;
	}

	public static boolean advanceToNext() {
		for (int i = index+1; i < queue.size(); i++) {
			NotificationEntry entry = (NotificationEntry) queue.elementAt(i);
			if (entry.active) {
				setIndex(i);
				return true;
			}
		}
		return false;
	}

	public static void goToPrevious() {
		int ix = index;
		for (int i = ix-1; i >= 0; i--) {
			NotificationEntry entry = (NotificationEntry) queue.elementAt(i);
			if (entry.active) {
				setIndex(i);
				return;
			}
		}
	}

	public static boolean isSuspended() {
		return suspended;
	}

	public static void setSuspended(boolean suspendedFlag) {
		suspended = suspendedFlag;
	}

	public static boolean isVisible() {
		return visible;
	}

	public static void setVisible(boolean visibleFlag) {
		visible = visibleFlag;
	}

	public static void loadImages() {
		barLeft = GraphicsFactory.loadImage("notifications-L");
		barMiddle = GraphicsFactory.loadImage("notifications-C");
		barRight = GraphicsFactory.loadImage("notifications-R");
		closeButton = GraphicsFactory.loadImage("close_notifications");
		closeButtonActive = GraphicsFactory.loadImage("close_notifications_2");
	}

	public static void draw(Graphics g, int barWidth, int h) {
		// h is bottom vertical position
		NotificationEntry entry = getCurrent();
		if (entry == null) {
			return;
		}
		Image icon = null;
		switch (entry.type) {
			case 2 :
				icon = GraphicsFactory.getIconForType(0);
				break;
			case 8 :
				icon = GraphicsFactory.getIconForType(8);
				break;
			case 5 :
				icon = GraphicsFactory.getIconForType(3);
				break;
			case 1 :
				icon = GraphicsFactory.getIconForType(2);
				break;
			case 3 :
				icon = GraphicsFactory.getIconForType(5);
				break;
			case 4 :
				icon = GraphicsFactory.getIconForType(4);
				break;
			case 6 :
				icon = GraphicsFactory.getIconForType(6);
				break;
			case 7 :
				icon = GraphicsFactory.getIconForType(1);
				break;
			case 9 :
				icon = GraphicsFactory.getIconForType(8);
				break;
			default :
				System.out.println("GraphicsFactory.drawNotification Error unexpected notification type...");
				break;
		}

		// The inner area is four sixths of the bar image height, starting five sixths above h. For
		// a 60 px bar, internalH is 40 and the area spans h-50 to h-10.
		int internalH = barMiddle.getHeight()/6*4;
		int yt = h - 5*barMiddle.getHeight()/6;
		int x = barLeft.getWidth() + icon.getWidth(); // text start x
		int innerWidth = barWidth - (barLeft.getWidth() + icon.getWidth() + barRight.getWidth());
		hitRect[0] = x - icon.getWidth();
		hitRect[1] = yt;
		hitRect[2] = hitRect[0] + innerWidth + icon.getWidth();
		hitRect[3] = yt + internalH;
		g.drawImage(barLeft, 0, h, Graphics.LEFT|Graphics.BOTTOM);
		// Tiles start after the left cap and number barWidth divided by the tile width, minus one.
		// For a 240 px bar with 20 px tiles that gives 11 tiles, and the right cap is then drawn
		// right-aligned at barWidth.
		for(int i=1; i<barWidth/barMiddle.getWidth(); i++) {
			g.drawImage(barMiddle, barLeft.getWidth() + (i-1)*barMiddle.getWidth(), h, Graphics.LEFT|Graphics.BOTTOM);
		}
		g.drawImage(barRight, barWidth, h, Graphics.RIGHT|Graphics.BOTTOM);
		if (isSuspended()) {
			g.drawImage(closeButtonActive, barWidth/2, h - 2, Graphics.HCENTER|Graphics.BOTTOM);
		}
		else {
			g.drawImage(closeButton, barWidth/2, h - 2, Graphics.HCENTER|Graphics.BOTTOM);
		}
		g.drawImage(icon, barLeft.getWidth(), yt + internalH/2, Graphics.LEFT|Graphics.VCENTER);

		Font font = UiManager.getTheme().font;
		g.setFont(font);
		g.setColor(Theme.getTextColor());
		String text = entry.text;
		String[] wrapped;
		// Wrapped lines are cached by text, so wrapText runs only when the shown text changes.
		if (text.equals(lastText)) {
			wrapped = wrappedLines;
		}
		else {
			wrapped = WrappedTextItem.wrapText(font, text, innerWidth);
			lastText = text;
			wrappedLines = wrapped;
		}
		// A single line is centered vertically in the inner area. Otherwise the first two lines
		// sit just above and below its middle, and any further lines are not drawn.
		if (wrapped.length == 1) {
			g.drawString(wrapped[0], x, yt + internalH/2 - font.getHeight()/2, Graphics.LEFT|Graphics.TOP);
		}
		else {
			g.drawString(wrapped[0], x, yt + internalH/2, Graphics.LEFT|Graphics.BOTTOM);
			g.drawString(wrapped[1], x, yt + internalH/2 + 1, Graphics.LEFT|Graphics.TOP);
		}
	}

	private static void setIndex(int value) {
		if (value < queue.size()) {
			index = value;
			// While paused, only the cursor moves and the map is not panned.
			if (paused) {
				return;
			}
			openCurrentTarget();
		}
	}

	private static void openCurrentTarget() {
		NotificationEntry entry = (NotificationEntry) queue.elementAt(index);
		if (entry.type == 8 && entry.source != null) {
			MapMarker poi = (MapMarker) entry.source;
			ApplicationController.panMap(poi.getLongitude(), poi.getLatitude());
			return;
		}
		else if (entry.type == 9 && entry.source != null) {
			GpsLocationProvider place = (GpsLocationProvider) entry.source;
			ApplicationController.panMap(place.getLongitude(), place.getLatitude());
			return;
		}
		else if (entry.type == 7 && entry.source != null) {
			Friend aFriend = (Friend) entry.source;
			if (aFriend.getLocation() != null) {
				ApplicationController.panMap(aFriend.getLocation().longitude, aFriend.getLocation().latitude);
			}
		}
	}

	public static void pause() {
		paused = true;
		pausedSize = queue.size();
	}

	public static void resume() {
		paused = false;
		// A queue of the same size counts as unchanged, even if its entries differ.
		if (pausedSize != queue.size()) {
			// the queue changed while paused
			openCurrentTarget();
		}
	}

	public static int hitTest(int x, int y, int screenWidth, int screenHeight) {
		// The body test uses bounds from the last draw, so it is meaningful only after draw has
		// run. All comparisons are strict, so edge pixels miss.
		if (x > hitRect[0] && y > hitRect[1] && x < hitRect[2] && y < hitRect[3]) {
			return HIT_BODY;
		}
		else if (y > screenHeight - 4*barRight.getHeight()/6 && y < screenHeight - 3*barRight.getHeight()/6) {
			if (x > 10 && x < 20) {
				return HIT_LEFT;
			}
			else if (x > screenWidth - 20 && x < screenWidth - 10) {
				return HIT_RIGHT;
			}
			else {
				System.out.println("Corrext height");
			}
		}
		else if (x > screenWidth/2 - closeButton.getWidth()/2 && y > screenHeight - 2*closeButton.getHeight()/3 - 4 && 
			x < screenWidth/2 + closeButton.getWidth()/2 && y < screenHeight) {
			return HIT_CLOSE;
		}
		return -1;
	}
}
