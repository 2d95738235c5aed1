/*
 * Lists the current user's channel requests that are neither accepted nor rejected as a
 * multiple-choice form, and lets the user accept or reject the checked ones or open a requester's
 * profile. openScreen stores the screen to return to in a static field, then navigates to screen
 * 1986; handleCommand reads that field when Back is chosen. Accept and Reject write a flag into
 * each selected FriendEntry and navigate to 1986 again, so processed entries drop out when the
 * list reloads.
 */
package lorralor;

import java.util.Vector;

public final class ChannelRequestsForm extends BaseForm {

	private MenuCommand viewProfileCommand = new MenuCommand("View Requester profile");
	/**
	 * Static so the value set by openScreen is still there when the form handles Back; it stays 0
	 * until openScreen runs.
	 */
	private static int  returnScreenId = 0;
	private MenuCommand acceptCommand = new MenuCommand("Accept");
	private MenuCommand rejectCommand = new MenuCommand("Reject");
	
	public ChannelRequestsForm() {
		super(BaseForm.MULTIPLE_CHOICE);
	}

	public final void showForm(boolean refresh) {
		clearForm();

		host.setTitle("Accept Channel Requests");
		if (refresh) loadRequests();
		show();
		// With no rows, the Accept, Reject and profile commands are left out and only Back
		// remains.
		if (getItemCount() == 0) {
			setSoftKeyLabels("Back","");
			host.currentList.addCommand(Commands.backCommand, 12);
		} else {
			setSoftKeyLabels("Back", "More");
			host.currentList.addCommand(acceptCommand, 11);
			host.currentList.addCommand(rejectCommand, 11);
			host.currentList.addCommand(this.viewProfileCommand, 11);
			host.currentList.addCommand(Commands.backCommand, 12);
		}
		host.currentList.setCommandListener(this);
	}

	public static void openScreen(int screenId) {
		
		ChannelRequestsForm.returnScreenId = screenId;
		ApplicationController.navigateTo(1986, true);
	}
	
	private void loadRequests() {
		clearItems();
		Vector reqs = PersistentData.currentUser.channelRequests;
		for (int i = 0; i < reqs.size(); ++i) {
			FriendEntry req = (FriendEntry) reqs.elementAt(i);
			// Don't show requests that have been rejected or accepted.
			if (req.hasFlag(1) 
					||	req.hasFlag(2)) {
				continue;
			}
			addOption(describeRequest(req), req);
		}
	}

	public final void handleCommand(MenuCommand command) {
	  	if (command == viewProfileCommand) {
	  		viewRequester();
	  	} else if (command == acceptCommand ) {
	  		processRequests(true);			
			ApplicationController.navigateTo(1986, false);
		} else if (command == rejectCommand) {
	  		processRequests(false);
			ApplicationController.navigateTo(1986, false);
	  	} else if (command == Commands.backCommand) {
	  		ApplicationController.navigateTo(ChannelRequestsForm.returnScreenId, true);
	  	}
	}
	

	/**
	 * The flag values are the ones loadRequests skips: 1 for accept and 2 for reject, so a
	 * processed request is hidden on the next load. A null selection returns without any message.
	 */
	private void processRequests(boolean accept) {
		Vector requests = getSelectedItems();
		if (requests == null) {
			return;
		}
		Friend friend = null;
		for (int i = 0; i < requests.size(); ++i) {
			FriendEntry request = (FriendEntry) requests.elementAt(i);
			// Set the accept/reject flag in the request.
			int flags = (accept ? 1 : 2);
			request.setFlags(flags);				
		}
		// An empty selection shows a message and does not navigate.
		if (requests.size() == 0) {
			ApplicationController.informMessage("No channel requests marked to process.");
			return;
		}
		ApplicationController.navigateTo(1986);
	}
	
	private void viewRequester() {
		
		if (this.getSelectedItem() == null) {
			return;
		}
		Friend record;
		record =  ((FriendEntry) this.getSelectedItem()).friend;
		ProfileEditForm.openProfile(record, 1986);
	}
	
	/** Describes a channel request as a list row. */
	private static String describeRequest(FriendEntry req) {
		Friend friend = req.friend;
		LocatedItem channel = req.getChannel();
		
		// The row reads as two lines: the requester's first name, then "requested to join" and the
		// channel name.
		return "" + friend.firstName + "\n requested to join " + channel.name;
	}
	
}
