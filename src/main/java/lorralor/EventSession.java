package lorralor;

/**
 * The event friend-picking mode of the friend list (FriendListScreen on screen 14).
 */
public final class EventSession {

	/**
	 * Shows the friend list in the event mode already set in FriendListScreen.mode, so the
	 * caller can mark the event's members on it.
	 */
	public static void begin() {
		LocateOnMapForm.showFriendList();
	}

	/**
	 * Leaves the event mode and goes back to the event list.
	 */
	public static void end() {
		FriendListScreen.setMode(0);
		LocateOnMapForm.showEventList();
	}
}
