/*
 * Shows a received message and lets the user reply to it. setCurrentMessage stores the message in
 * a static field and navigates to this form's screen, so showForm and fillMessageFields read the
 * message from there. The Reply command opens an input screen whose submit calls sendMessage with
 * the original message's level as the recipient. sendMessage posts an RPC on a background thread
 * and turns the server's result code into progress text.
 */
package lorralor;

import java.util.Vector;

public final class ReplyForm extends CustomizedForm {
	private MenuCommand replyCommand;
	/**
	 * Static, so the message chosen by setCurrentMessage is shared by every instance and must be
	 * set before showForm reads it.
	 */
	private static TrackedItem currentMessage = null;
	private WrappedTextItem senderItem;
	private WrappedTextItem messageItem;
	private WrappedTextItem timeItem;

	public ReplyForm() {
		super(ApplicationController.getScreens());
		replyCommand = new MenuCommand("Reply");
		senderItem = new WrappedTextItem(false, true);
		messageItem = new WrappedTextItem(false, true);
		timeItem = new WrappedTextItem(false, true);
	}

	public static void setCurrentMessage(TrackedItem message) {
		currentMessage = message;
		ApplicationController.navigateTo(5023, true);
	}

	private void fillMessageFields() {
		senderItem.setText((new StringBuffer("Sender :\n")).append(currentMessage.name).toString());
		timeItem.setText((new StringBuffer("Time :\n")).append(currentMessage.getTimestamp())
				.toString());
		messageItem.setText(currentMessage.label);
	}

	public final void showForm(boolean isNew) {
		clearForm();
		host.setTitle(currentMessage.name);
		// Fields are refilled only for a new showing; returning to the form keeps the text set
		// earlier.
		if (isNew) {
			fillMessageFields();
		}
		host.addComponent(senderItem);
		host.addComponent(timeItem);
		host.addComponent(messageItem);
		setSoftKeyLabels("Back", "Reply");
		host.currentList.addCommand(replyCommand, 11);
		host.currentList.addCommand(Commands.backCommand, 12);
		host.currentList.setCommandListener(this);
		return;
	}

	public final void handleCommand(MenuCommand cmd) {
		if (cmd == Commands.backCommand) {
			ApplicationController.navigateBack(1034);
			return;
		}
		if (cmd == replyCommand) {
			AbstractInputForm abstractform = new AbstractInputForm(-1, 5023, "Send message",
					"Message", "", 300) {
				public final void onSubmit(String usermsg) {
					// Concatenating with an empty string turns the message's level into the String
					// passed as the recipient.
					ReplyForm.sendMessage(usermsg, ""
							+ ReplyForm.getCurrentMessage().level, 5023, 5023,
							false, false);
					return;
				}
			};
			ApplicationController.showScreen(abstractform);
			return;
		} else {
			return;
		}
	}

	public static void sendMessage(String message, String level, int backCommand, int cancelCommand,
			boolean altUrl, boolean showProgress) {
		System.out.println("MessageForm.sendMessage() message "
				+ message + " toIds " + level);
		// names and values run in parallel: names holds the method name, session, recipient and
		// text, and values holds a "String" type tag for each of those four entries.
		Vector names = new Vector();
		Vector values = new Vector();
		names.addElement("sendMessage");
		names.addElement(PersistentData.getInstance().session);
		names.addElement(level);
		names.addElement(message);
		values.addElement("String");
		values.addElement("String");
		values.addElement("String");
		values.addElement("String");
		// Progress starts before the request thread, whose callbacks then update and close it.
		ApplicationController.startProgress(backCommand, cancelCommand, altUrl, showProgress);
		ApplicationController.updateProgressText("Sending message...");
		(new NetworkPostThread(NetworkPostThread.baseUrl + "network" + NetworkPostThread.rpcPath, "sendMessage", "network",
				names, values) {
			public final void onResponse(String data) {
				// An empty reply and the "Network Error" text are handled the same as no reply.
				if ((data == null) || data.equals("") || data.equals("Network Error")) {
					ApplicationController.updateProgressText("Network Busy! Try Later!");
					ApplicationController.finishProgress(2);
					return;
				}
				try {
					System.out.println("message send RESPONSE  "
							+ data);
					JsonParser jsonparser = new JsonParser(data);
					JsonArray jsonarray = jsonparser.get("result");
					// The first element of the result array is the status code; a non-numeric one
					// makes parseInt throw into the catch below.
					int resultCode = Integer.parseInt(jsonarray.get(0).toString());
					// Zero and positive codes other than 555 mean success. Unknown negative codes
					// fall through and show the code, e.g. "Sending Failed...-3".
					if (resultCode >= 0 && resultCode != 555) {
						ApplicationController.updateProgressText("Message Sent Successfully");
						ApplicationController.finishProgress(4);
						return;
					}
					if (resultCode == -1000) {
						ApplicationController.updateProgressText("Invalid Session or Session Expired!");
						ApplicationController.finishProgress(8);
						return;
					}
					// the server supplies its own error text for this code
					if (resultCode == 555) {
						String errMsg = jsonarray.getString(1);
						ApplicationController.updateProgressText(errMsg);
						ApplicationController.finishProgress(2);
						return;
					}
					ApplicationController.updateProgressText("Sending Failed..." + resultCode);
					ApplicationController.finishProgress(2);
					return;
				} catch (Exception ex) {
					ApplicationController.updateProgressText("Sending Failed...");
					ApplicationController.finishProgress(2);
					System.out.println("Exception: "
							+ ex.getMessage());
					ex.printStackTrace();
					return;
				}
			}

			// Transport failures end with the same generic text as a parse exception.
			public final void onError(String msg) {
				ApplicationController.updateProgressText("Sending Failed...");
				ApplicationController.finishProgress(2);
			}
		}).start();
	}

	public static TrackedItem getCurrentMessage() {
		return currentMessage;
	}

}
