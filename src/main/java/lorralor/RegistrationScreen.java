/*
 * Registration form with name, email and password fields. On Register it checks the fields locally
 * and sends a createUserAccount call on a background NetworkPostThread. The JSON reply's first
 * result value picks the progress message and finishProgress code, and Cancel navigates back. The
 * same input items are reused across showForm calls, so typed text persists unless showForm gets
 * true.
 */
package lorralor;

import java.util.Vector;

public final class RegistrationScreen extends CustomizedForm {
	
	public MenuCommand registerCommand = new MenuCommand("Register");
	
	private TextInputItem emailField;
	
	private TextInputItem passwordField;
	
	private TextInputItem nameField = new TextInputItem();

	public RegistrationScreen() {
		super(ApplicationController.getScreens());
		nameField.setLabel("Display Name: ");
		nameField.setMaxLength(200);
		nameField.setTextMode();
		emailField = new TextInputItem();
		emailField.setLabel("EMail ID: ");
		emailField.setMaxLength(28);
		emailField.setTextMode();
		passwordField = new TextInputItem();
		passwordField.setLabel("Password:");
		passwordField.setMaxLength(30);
		passwordField.setTextMode();
		passwordField.setPassword(true);
	}
	
	public final void clearFields() {
		nameField.setText("");
		emailField.setText("");
		passwordField.setText("");
	}

	public final void showForm(boolean clear) {
		clearForm();
		host.setTitle("Registration");
		// Fields are cleared only when clear is true, so returning to the form keeps what was typed.
		if (clear) {
			clearFields();
		}
		
		host.addComponent(nameField);
		host.addComponent(emailField);
		host.addComponent(passwordField);
		setSoftKeyLabels("Cancel", "Register");
		
		host.currentList.addCommand(registerCommand, 11);
		host.currentList.addCommand(Commands.cancelCommand, 12);
		host.currentList.setCommandListener(this);
	}

	private static boolean isValidEmail(String email) {
		int firstAt = email.indexOf('@');
		if (firstAt == -1 || firstAt == 0 || firstAt == email.length() - 1
				|| email.charAt(firstAt + 1) == '.'
				|| email.charAt(firstAt - 1) == '.')
			return false;
		int lstAt = email.lastIndexOf('@', firstAt - 1);
		if (lstAt != -1)
			return false; /*
						 * more than one @
						 */

		int lastDot = email.lastIndexOf('.');
		if (lastDot == -1 /* lst dot */|| lastDot < firstAt
				|| lastDot == firstAt + 1 || lastDot == email.length() - 1)
			return false;
		int seclastDot = email.lastIndexOf('.', lastDot - 1);
		if (lastDot > firstAt && seclastDot < firstAt) {
			int thirdLastDot = email.lastIndexOf('.', seclastDot - 1);
			if (thirdLastDot != -1 && Math.abs(seclastDot - thirdLastDot) == 1) {
				return false;
			}
		}
		String user = email.substring(0, firstAt);
		char first = email.charAt(0);
		if (!(first >= 'a' && first <= 'z') && !(first >= 'A' && first <= 'Z')
				&& !(first >= '0' && first <= '9'))
			return false; /* first should be alphanumeric */

		char lst = user.charAt(user.length() - 1);
		if (lst == '.')
			return false;
		final char[] chars = user.toCharArray();
		for (int j = 1; j < chars.length - 1; j++) {
			if (!(chars[j] >= 'a' && chars[j] <= 'z')
					&& !(chars[j] >= 'A' && chars[j] <= 'Z')
					&& !(chars[j] >= '0' && chars[j] <= '9')
					&& chars[j] != '.' && chars[j] != '-'
					&& chars[j] != '_')
				return false;
		}
		return true;
	}
	
	public final void handleCommand(MenuCommand c) {
		if (c == registerCommand) {
			// Name and email count as missing when blank after trimming; the password only when
			// empty, so a password of spaces is accepted and sent untrimmed.
			if (nameField.getText().trim().equals("")
					|| emailField.getText().trim().equals("")
					|| passwordField.getText().equals("")) {
				ApplicationController.informMessage("Required Field is missing!");
				return;
			}
			if (!isValidEmail(emailField.getText().trim())) {
				ApplicationController.informMessage("Invalid Email ID!");
				return;
			}

			// Parameters are positional: method name, lowercased trimmed email, password, trimmed
			// name, then fixed values. cTypes has one "String" per parameter, nine in all, so both
			// vectors must keep the same length and order.
			final Vector cParams = new Vector();
			final Vector cTypes = new Vector();
			cParams.addElement("createUserAccount");
			cParams.addElement(emailField.getText().trim().toLowerCase());

			cParams.addElement(passwordField.getText());
			cParams.addElement(nameField.getText().trim());
			cParams.addElement("");
			cParams.addElement("");
			cParams.addElement("");
			cParams.addElement("M");
			cParams.addElement("");

			cTypes.addElement("String");
			cTypes.addElement("String");
			cTypes.addElement("String");
			cTypes.addElement("String");
			cTypes.addElement("String");
			cTypes.addElement("String");
			cTypes.addElement("String");
			cTypes.addElement("String");
			cTypes.addElement("String");
			// Progress starts before the thread runs. The reply paths below end it with
			// finishProgress 2 on failure, 4 on success and 8 on an invalid session.
			ApplicationController.startProgress(8, 16, true, false);
			ApplicationController.updateProgressText("Registering User...");

			final NetworkPostThread rpc = new NetworkPostThread(NetworkPostThread.baseUrl + "auth" +
					NetworkPostThread.rpcPath, "createUserAccount", "auth",
					cParams, cTypes) {

				public final void onError(final String err) {
					ApplicationController
							.updateProgressText("Unexpected Error! Try Again!");
					ApplicationController
							.finishProgress(2);
				}

				public final void onResponse(String resp) {
					// A null or empty reply, or the literal "Network Error", is reported as the
					// network being busy.
					if (resp != null && !resp.equals("")
							&& !resp.equals("Network Error")) {
						try {
							JsonParser parser = new JsonParser(resp);
							JsonArray ret = parser.get("result");
							// The first result is read as an Integer. 0 clears the form as
							// success, -1000 is a session error, and 555 shows the server text at
							// index 1. Any other value is reported as an existing email and clears
							// the password field.
							Integer result = (Integer) ret.get(0);
							if (result.intValue() == 0) {
								clearFields();
								ApplicationController
										.updateProgressText("Activation Mail Sent!!");
								ApplicationController
										.finishProgress(4);
								return;
							}
							if (result.intValue() == -1000) {
								ApplicationController
										.updateProgressText("Invalid Session or Session Expired!");
								ApplicationController
										.finishProgress(8);
								return;
							}
							if (result.intValue() == 555) {
								ApplicationController
										.updateProgressText(ret.getString(1));
								ApplicationController
										.finishProgress(2);
								return;
							}
							getPasswordField(RegistrationScreen.this).setText("");
							ApplicationController
									.updateProgressText("EMail ID already exists!!");
							ApplicationController
									.finishProgress(2);

						} catch (final ReceiverException e) {
							ApplicationController
									.updateProgressText("Registration Failed! Try Again!");
							ApplicationController
									.finishProgress(2);
							e.printStackTrace();
							return;
						} catch (final Exception exp) {
							exp.printStackTrace();
						}
					} else {
						ApplicationController
								.updateProgressText("Network Busy! Try Later!");
						ApplicationController
								.finishProgress(2);
					}
				}
			};
			rpc.start();
		} else if (c == Commands.cancelCommand) {
			ApplicationController.navigateBack(8);
		}
	}

	public static TextInputItem getPasswordField(RegistrationScreen screen) {
		return screen.passwordField;
	}
}
