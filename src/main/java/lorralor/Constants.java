/*
 * Holds int bit masks for item types and per-item flag fields. The ITEM_ values are tested against
 * TrackedItem.state and FriendEntry flags, and the FRIEND_ values against Friend.flags.
 */
package lorralor;

public final class Constants {
	//item type identifiers
    public static final int FRIEND_ITEM = 32;
    public static final int TRACKED_ITEM = 8;


	/**
	 * Within each group every value is a distinct power of two, so several can be ORed into one
	 * field and tested with &.
	 */
	public static final int ITEM_SYNC = 4;
	public static final int ITEM_BROADCASTER = 1;
	public static final int ITEM_SECRET_STATUS = 2;
	public static final int ITEM_UPDATE_LOCATION_MANUAL = 32768;
	public static final int ITEM_UPDATE_LOCATION_ALT = 16384;
	public static final int ITEM_MAP_DISPLAY_ALT = 256;
	
	public static final int FRIEND_REQUEST_SHARE = 2;
	public static final int FRIEND_ACCEPT = 4;
	public static final int FRIEND_REJECT = 8;
	public static final int FRIEND_UNREJECT = 16;
	public static final int FRIEND_UPDATE_LOCATION_MANUAL = 32768;
    public static final int FRIEND_MAP_DISPLAY_ALT = 256;
    public static final int FRIEND_UPDATE_LOCATION_ALT = 16384;
    public static final int FRIEND_MANAGE_DELETE = 1;
    public static final int FRIEND_FORWARD = 32;
    
}
