/*
 * Builds the multiple-choice screen (screen id 1990) that lists the current user's pending channel
 * invites, one row per FriendItem in PersistentData.currentUser.channelInvites that is not yet
 * flagged. showInvites records where Back should return and opens the screen. showForm rebuilds
 * the rows and installs the commands. handleCommand then acts on the rows the user marked or
 * highlighted. The static returnScreen is the only state shared between calls.
 */
package lorralor;

import java.util.Vector;

/**
 * Lists the channel invites not yet handled. Accept joins the marked channels, Reject drops the
 * marked invites; both set FriendItem.SELECTED_FLAG, which hides the invite here and in
 * ListCache.countChannelInvites.
 */
public final class InviteList extends BaseForm {

	private MenuCommand acceptCommand = new MenuCommand("Accept");
	private MenuCommand rejectCommand = new MenuCommand("Reject");
	private MenuCommand viewChannelCommand = new MenuCommand("View Channel");
	private MenuCommand viewProfileCommand = new MenuCommand("View Profile");
	/**
	 * Static, so the latest showInvites call decides where Back leads for every instance.
	 */
	private static int returnScreen = 0;

	public InviteList() {
		super(BaseForm.MULTIPLE_CHOICE);
	}

	public static void showInvites(int screenId) {
		InviteList.returnScreen = screenId;
		ApplicationController.navigateTo(1990, true);
	}

	public final void showForm(boolean refresh) {
		clearForm();

		host.setTitle("Channel Invites");
		// With refresh false, loadInvites is skipped and no rows are read from channelInvites
		// here.
		if (refresh) loadInvites();
		show();
		// With no invites, only Back is offered.
		if (getItemCount() == 0) {
			addLabel("<No pending invites>");
			setSoftKeyLabels("Back", "");
		} else {
			setSoftKeyLabels("Back", "More");
			// The four row commands are offered only when at least one row exists. Back, added
			// below, is offered in both cases.
			host.currentList.addCommand(acceptCommand, 11);
			host.currentList.addCommand(rejectCommand, 11);
			host.currentList.addCommand(viewChannelCommand, 11);
			host.currentList.addCommand(viewProfileCommand, 11);
		}
		host.currentList.addCommand(Commands.backCommand, 12);
		host.currentList.setCommandListener(this);
	}

	private void loadInvites() {
		clearItems();
		Vector invites = PersistentData.currentUser.channelInvites;
		for (int i = 0; i < invites.size(); ++i) {
			FriendItem invite = (FriendItem) invites.elementAt(i);
			// Handled invites stay in the vector and are only hidden from the list.
			if (invite.hasFlag(FriendItem.SELECTED_FLAG)) {
				continue;
			}
			addOption(describeInvite(invite), invite);
		}
	}

	public final void handleCommand(MenuCommand command) {
		if (command == acceptCommand) {
			Vector invites = processInvites();
			// Nothing is marked, so no channel is joined.
			if (invites == null) {
				return;
			}
			Vector channels = new Vector();
			for (int i = 0; i < invites.size(); ++i) {
				channels.addElement(((FriendItem) invites.elementAt(i)).group);
			}
			// The invites are flagged before the join starts, so a reload of this list no longer
			// shows them.
			ChannelEditScreen.joinChannels(channels, 1990, true, 1990, true);
		} else if (command == rejectCommand) {
			if (processInvites() != null) {
				ApplicationController.navigateTo(1990);
			}
		} else if (command == viewChannelCommand) {
			// View Channel and View Profile act on the one highlighted row and do nothing when no
			// row is highlighted.
			if (getSelectedItem() == null) {
				return;
			}
			PlaceGroup channel = ((FriendItem) getSelectedItem()).group;
			ChannelEditScreen.open(ChannelEditScreen.findJoined(channel), 1990, false);
		} else if (command == viewProfileCommand) {
			if (getSelectedItem() == null) {
				return;
			}
			ProfileEditForm.openProfile(((FriendItem) getSelectedItem()).getFriend(), 1990);
		} else if (command == Commands.backCommand) {
			ApplicationController.navigateBack(InviteList.returnScreen);
		}
	}

	/**
	 * Marks the marked invites as handled and returns them; null when there are none.
	 */
	private Vector processInvites() {
		Vector invites = getSelectedItems();
		if (invites == null) {
			return null;
		}
		// The flag is set on the FriendItem objects handed back as row data, so the next
		// loadInvites skips them.
		for (int i = 0; i < invites.size(); ++i) {
			((FriendItem) invites.elementAt(i)).setFlags(FriendItem.SELECTED_FLAG);
		}
		return invites;
	}

	/** Describes an invite as a list row. */
	private static String describeInvite(FriendItem invite) {
		// Builds a two-line row: the friend's name, then "invited you to" and the channel name.
		return "" + invite.getFriend().name + "\n invited you to " + invite.group.name;
	}
}
