/*
 * Collects the old and new password in two masked fields of at most 30 characters. On Change it
 * posts them with the stored session to the auth service on a background thread. showForm rebuilds
 * the host's components and registers this form as command listener, so handleCommand is reached
 * only after showForm. The first element of the response's result array is a code that picks the
 * progress text and finish mode, and only code 0 updates the kept passwords.
 */
package lorralor;

import java.util.Vector;

/**
 * Change Password form, opened from the own profile (screen 10). It posts changePassword to the
 * auth service and returns to the profile once the password is changed.
 */
public final class AlertForm extends CustomizedForm {

	/**
	 * Both fields are built once in the constructor and reused by every showForm call, which is
	 * why their text survives unless clear is set.
	 */
	private TextInputItem oldPasswordField;
	private TextInputItem newPasswordField;
	private MenuCommand changeCommand = new MenuCommand("Change");

	public AlertForm() {
		super(ApplicationController.getScreens());
		oldPasswordField = new TextInputItem();
		oldPasswordField.setLabel("Old Password: ");
		oldPasswordField.setMaxLength(30);
		oldPasswordField.setTextMode();
		oldPasswordField.setPassword(true);
		newPasswordField = new TextInputItem();
		newPasswordField.setLabel("New Password: ");
		newPasswordField.setMaxLength(30);
		newPasswordField.setTextMode();
		newPasswordField.setPassword(true);
	}

	public final void showForm(boolean clear) {
		clearForm();
		host.setTitle("Change Password");
		// Fields are cleared only when clear is true, so a failed change keeps what was typed.
		if (clear) {
			oldPasswordField.setText("");
			newPasswordField.setText("");
		}

		host.addComponent(oldPasswordField);
		host.addComponent(newPasswordField);
		setSoftKeyLabels("Cancel", "Change");

		// Change and Cancel are registered on each showForm because clearForm runs first and the
		// host's list is rebuilt.
		host.currentList.addCommand(changeCommand, 11);
		host.currentList.addCommand(Commands.cancelCommand, 12);
		host.currentList.setCommandListener(this);
	}

	public final void handleCommand(MenuCommand cmd) {
		if (cmd == Commands.cancelCommand) {
			ApplicationController.navigateBack(10);
			return;
		}
		if (cmd != changeCommand) {
			return;
		}
		// Either field empty stops here with a message, before any progress screen or network
		// thread starts.
		if (oldPasswordField.getText().equals("") || newPasswordField.getText().equals("")) {
			ApplicationController.informMessage("Required Field is missing!");
			return;
		}
		// Both passwords are sent as typed, after the session.
		final String newPassword = newPasswordField.getText();
		// The method name counts as the first parameter, so the four params (name, session, old,
		// new) pair with four "String" types.
		Vector params = new Vector();
		Vector types = new Vector();
		params.addElement("changePassword");
		params.addElement(PersistentData.getInstance().session);
		params.addElement(oldPasswordField.getText());
		params.addElement(newPassword);
		types.addElement("String");
		types.addElement("String");
		types.addElement("String");
		types.addElement("String");

		ApplicationController.startProgress(10, 78, false, false);
		ApplicationController.updateProgressText("Changing Password...");
		new NetworkPostThread(NetworkPostThread.baseUrl + "auth" + NetworkPostThread.rpcPath,
				"changePassword", "auth", params, types) {
			public final void onError(String error) {
				ApplicationController.updateProgressText("Unexpected Error! Try Again!");
				ApplicationController.finishProgress(2);
			}

			public final void onResponse(String data) {
				// A null, empty or "Network Error" reply is reported as busy and never reaches the
				// JSON parser.
				if (data == null || data.equals("") || data.equals("Network Error")) {
					ApplicationController.updateProgressText("Network Busy! Try Later!");
					ApplicationController.finishProgress(2);
					return;
				}
				try {
					// A first element that is not an Integer throws ClassCastException, which the
					// general catch below reports as a failed change.
					JsonArray results = new JsonParser(data).get("result");
					int resCode = ((Integer) results.get(0)).intValue();
					if (resCode == 0) {
						// The kept copies of the password follow the change.
						PersistentData.getInstance().password = newPassword;
						PersistentData.currentUser.password = newPassword;
						ApplicationController.updateProgressText("Password changed successfully!");
						ApplicationController.finishProgress(4);
					} else if (resCode == -1) {
						ApplicationController.updateProgressText("Old password is wrong!");
						ApplicationController.finishProgress(2);
					} else if (resCode == -2) {
						ApplicationController.updateProgressText("Invalid new password!");
						ApplicationController.finishProgress(2);
					} else if (resCode == -1000) {
						ApplicationController.updateProgressText("Invalid Session or Session Expired!");
						// Unlike the other failures, an invalid session finishes with code 8
						// rather than 2.
						ApplicationController.finishProgress(8);
					} else if (resCode == 555) {
						// For 555 the message shown comes from the server, as the second element
						// of the result array.
						ApplicationController.updateProgressText(results.getString(1));
						ApplicationController.finishProgress(2);
					} else {
						ApplicationController.updateProgressText("ERROR code " + resCode);
						ApplicationController.finishProgress(2);
					}
				} catch (ReceiverException e) {
					ApplicationController.updateProgressText("Unable to change the Password!!");
					ApplicationController.finishProgress(2);
					e.printStackTrace();
				} catch (Exception e) {
					ApplicationController.updateProgressText("Unable to change the Password!!");
					ApplicationController.finishProgress(2);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
