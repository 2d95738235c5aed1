/*
 * Friend list screen whose menu and actions depend on the static mode field, which persists across
 * instances until setMode or startShareEvent changes it. handleSelection builds the menu for the
 * current mode, and handleCommand applies the chosen action to the items selected in
 * AbstractDisplayList's shared static list state. In event creation mode the selection becomes the
 * new event's members, and in share mode it replaces the members of the matching stored event. In
 * the default mode it opens profiles, invitations and requests, or flags the selected friends for
 * deletion, sharing or unsharing.
 */
package lorralor;

import java.util.Vector;

/**
 * List over PersistentData.currentUser.friends. Which menu commands it offers depends on the static
 * mode.
 */
public final class FriendListScreen extends AbstractDisplayList {
	public static int mode;

	private MenuCommand	showProfileItem = new MenuCommand(" Show Friend Profile ");
	private MenuCommand	inviteItem = new MenuCommand(" Invite Friend ");
	private MenuCommand	showRequestsItem = new MenuCommand(" Show Friends Request ");
	private MenuCommand	deleteItem = new MenuCommand(" Delete Selected Friend(s) ");
	private MenuCommand	shareLocationItem = new MenuCommand(" Share my location with selected Friend(s) ");
	private MenuCommand	unshareLocationItem = new MenuCommand("Unshare my location with selected Friend(s) ");
	private MenuCommand	createEventItem = new MenuCommand(" Create New Event ");
	private MenuCommand	shareEventItem = new MenuCommand("Share/Unshare my Event Friend(s) ");

	public static int MODE_CREATE_EVENT = 2;
	public static int MODE_SHARE_EVENT = 4;

	public FriendListScreen() {
		super("Friends.", PersistentData.currentUser.friends, 1);
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	/**
	 * Event modes return early with a single command, so the profile, invite, request, delete and
	 * share commands appear only in other modes. Those that need a focused or selected friend are
	 * added only when the list is non-empty.
	 */
	public final void handleSelection(CommandScreen parentScreen) {
		// Add commands to the menu.
		if (mode == MODE_CREATE_EVENT) {
			// Show create event item in list selection...
			System.out.println("List in create event mode... ");
			AbstractDisplayList.setSaveMode(true);
			AbstractDisplayList.setKeepSelection(true);
			parentScreen.addCommand(createEventItem, 11);
			return;
		}
		else if (mode == MODE_SHARE_EVENT) {
			parentScreen.addCommand(shareEventItem, 11);
			return;
		}
		AbstractDisplayList.setSaveMode(false);
		if (AbstractDisplayList.listItems.size() > 0) {
			parentScreen.addCommand(showProfileItem, 11);
		}
		parentScreen.addCommand(inviteItem, 11);
		parentScreen.addCommand(showRequestsItem, 11);
		if (AbstractDisplayList.listItems.size() > 0) {
			parentScreen.addCommand(deleteItem, 11);
			parentScreen.addCommand(shareLocationItem, 11);
			parentScreen.addCommand(unshareLocationItem, 11);
		}
	}

	public final void handleCommand(MenuCommand command) {
		if (command == createEventItem) {
			EventEditForm.event.members = AbstractDisplayList.getSelectedItems();
			EventEditForm.createEvent();
			EventSession.end();
			AbstractDisplayList.setSaveMode(false);
		}
		else if (command == shareEventItem) {
			System.out.println("setting the new friend list to the event...");
			captureSelectedFriends(); // send the friends selected here in the event...
			Vector markers = PersistentData.currentUser.events;
			for (int i = 0; i < markers.size(); i++) {
				ChannelPoi event = (ChannelPoi) markers.elementAt(i);
				// The stored event is found by id, not by reference; the loop stops at the first
				// match and changes nothing if no id matches.
				if (event.getId() == EventEditForm.event.getId()) {
					event.members = EventEditForm.event.members;
					event.applyFlags(4096);
					break;
				}
			}
			AbstractDisplayList.setSaveMode(false);
			EventSession.end();
		}
		else if (command == showProfileItem) {
			Friend fr = (Friend) AbstractDisplayList.getFocusedItem();
			ProfileEditForm.openProfile(fr, 14);
		}
		else if (command == inviteItem) {
			InviteFriendsForm.setInviteIndex(14);
		}
		else if (command == showRequestsItem) {
			FriendRequestMenu.openFor(14);
		}
		else if (command == deleteItem) {
			System.out.println("Delete friends menu item selected...");
			deleteSelectedFriends();
			ApplicationController.navigateBack(4);
		}
		else if (command == shareLocationItem) {
			shareLocationWithSelected();
		}
		else if (command == unshareLocationItem) {
			unshareLocationWithSelected();
		}
	}

	private static void shareLocationWithSelected() {
		Vector<Object> selectedFriends;
		// A null selection means nothing is flagged; otherwise each selected friend gets flag 2,
		// and unshareLocationWithSelected mirrors this with flag 4.
		if ((selectedFriends = AbstractDisplayList.getSelectedItems()) == null) {
			return;
		}
		Friend aFriend = null;
		for (int i = 0; i < selectedFriends.size(); i++) {
			aFriend = (Friend) selectedFriends.elementAt(i);
			aFriend.setFlags(2);
		}
	}

	public static void startShareEvent(ChannelPoi poi) {
		FriendListScreen.mode = FriendListScreen.MODE_SHARE_EVENT;
		EventSession.begin();
		AbstractDisplayList.title = " Share event with friends ";
		AbstractDisplayList.keepSelection = true;
		// Setup the selection state
		System.out.println("setup the selection state...");	
		Friend friend;
		// Pre-selects each list row whose id equals a member's id, so the share screen opens
		// showing the current members. A null member or row is skipped through the caught
		// NullPointerException. The work is members times rows comparisons.
		for (int j = 0; j < poi.members.size(); j++) {
			for (int i = 0; i < AbstractDisplayList.listItems.size(); i++) {
				try {
					friend = (Friend) poi.members.elementAt(j);
					if (friend.getId() == ((LocatedItem) AbstractDisplayList.listItems.elementAt(i)).getId()) {
						AbstractDisplayList.setItemSelected(i, true);
					}
				}
				catch (java.lang.NullPointerException e) {
				}
			}
		}
		System.out.println("setup the selection state... Over here...");
	}
	
	private static void captureSelectedFriends() {
		System.out.println("before associate new list of friends to event.");
		EventEditForm.event.members = AbstractDisplayList.getSelectedItems();
	}

	private static void unshareLocationWithSelected() {
		Vector<Object> selectedFriends;
		if ((selectedFriends = AbstractDisplayList.getSelectedItems()) == null) {
			return;
		}
		Friend aFriend = null;
		for (int i = 0; i < selectedFriends.size(); i++) {
			aFriend = (Friend) selectedFriends.elementAt(i);
			aFriend.setFlags(4);
		}
	}

	private static void removeSelectedEntries() {
		// Removing at i shifts later rows down, so i is decremented to recheck the same index.
		// selectionStates is removed in step to stay aligned with listItems. For rows A, B, C with
		// A and B selected, A is removed at 0, then B at 0, leaving C.
		for (int i = 0; i < AbstractDisplayList.listItems.size(); i++) {
			if (AbstractDisplayList.isItemSelected(i)) {
				AbstractDisplayList.listItems.removeElementAt(i);
				AbstractDisplayList.selectionStates.removeElementAt(i);
				i--;
			}
		}
	}

	private void deleteSelectedFriends() {
		Vector<Object> selectedFriends;
		// The selected friends are captured before removeSelectedEntries runs, because removing
		// rows also removes their selection states; the captured friends then get flag 1.
		if ((selectedFriends = AbstractDisplayList.getSelectedItems()) != null) {
			removeSelectedEntries();
			Friend aFriend = null;
			for (int i = 0; i < selectedFriends.size(); i++) {
				aFriend = (Friend) selectedFriends.elementAt(i);
				aFriend.setFlags(1);
			}
		}
		ApplicationController.navigateTo(14);
	}

	public final void handleAction(ListPanel aComp) {
		aComp.setTitle("Friends");
	}
}
