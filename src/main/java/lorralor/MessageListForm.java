/*
 * Message list: showMessages stores the menu to return to and navigates to the screen id it shares
 * with the delete path, and showForm optionally reloads the current user's messages, skipping any
 * flagged 4, into multiple-choice rows. Back returns to the stored menu, Delete flags each
 * selected message with 4 and navigates to that same id again, and Open hands the selected message
 * to ReplyForm.
 */
package lorralor;

import java.util.Vector;

public final class MessageListForm extends BaseForm {

	private MenuCommand openCommand = new MenuCommand("Open");
	private MenuCommand deleteCommand = new MenuCommand("Delete");
        /**
         * Static, so every instance shares it; showMessages sets it and Back navigates to it.
         */
        private static int pendingMenuId;

	public MessageListForm() {
		super(BaseForm.MULTIPLE_CHOICE);
	}

	public final void showForm(boolean isDataLoaded) {
		clearForm();

		host.setTitle("My messages");

		// loadMessages, which clears the rows before refilling them, runs only when isDataLoaded
		// is true.
		if (isDataLoaded) {
			loadMessages();
		}
		show();

		// With no rows only Back is offered and a placeholder label is shown, so Open and Delete
		// cannot be chosen.
		if (this.getItemCount() == 0) {
			setSoftKeyLabels("Back","");
			addLabel("<No new messages found>");
		} else {
			setSoftKeyLabels("Back","More");
			host.currentList.addCommand(openCommand,11);
			host.currentList.addCommand(deleteCommand,11);
		}

		host.currentList.addCommand(Commands.backCommand,12);
		host.currentList.setCommandListener(this);
	}

	public final void handleCommand(MenuCommand cmd) {
		if (cmd == Commands.backCommand) {
			ApplicationController.navigateBack(pendingMenuId);
			return;
		}
		
		if (cmd == deleteCommand) {
                        java.util.Vector selectedList;
                        
                        // No selection returns without flagging or navigating.
                        if((selectedList = getSelectedItems()) == null)
                            return;
                        
                        for(int c=0; c<selectedList.size(); c++) {
                            TrackedItem item = (TrackedItem) selectedList.elementAt(c);
                            // flag 4 marks the message as deleted
                            item.setFlags(4);
                        }
                        
			ApplicationController.navigateTo(1034);
			return;

		}
		
		if (cmd == openCommand) {

			// Open with nothing selected does nothing; otherwise the message goes to ReplyForm and
			// no navigation happens here.
			if (getSelectedItem() == null) return;

                        TrackedItem tItem = (TrackedItem)getSelectedItem();
                        ReplyForm.setCurrentMessage(tItem);

		}
	}
	
	private static String formatMessage(TrackedItem waypoint) {
		return waypoint.name + " \n " + waypoint.label;
	}

        public static void showMessages(int prevMenuId,boolean isDataLoaded) {
            pendingMenuId = prevMenuId;
            ApplicationController.navigateTo(1034, isDataLoaded);
        }

	private void loadMessages() {
		clearItems();
		
		Vector messages = PersistentData.currentUser.messages;
		
		if (messages != null) {
			for (int i = 0; i < messages.size(); i++) {
                            
				TrackedItem waypoint = (TrackedItem) messages.elementAt(i);
				
				// Skip messages flagged as deleted.
				if (waypoint.hasFlag(4)) {
                                    continue;

                                } 
                                
                                addOption(formatMessage(waypoint), waypoint);
			}

		}
	}
}
