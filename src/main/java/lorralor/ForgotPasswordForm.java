/*
 * Collects an email address and, on the Get Password command, posts a "forgotPassword" call to the
 * auth service on a background thread, reporting the outcome through the ApplicationController
 * progress display. The constructor builds the email field once, and it is reused each time the
 * form is shown. showForm lays out the screen and registers this form as the command listener, so
 * handleCommand receives Get Password or Back.
 */
package lorralor;

import java.util.Vector;

public final class ForgotPasswordForm extends CustomizedForm {

	private TextInputItem emailField = null;
	/**
	 * handleCommand matches by identity, so this exact instance must be the one added to the
	 * command list in showForm.
	 */
	private MenuCommand getPasswordCommand = new MenuCommand("Get Password");

	public ForgotPasswordForm() {
		super(ApplicationController.getScreens());
		this.emailField = new TextInputItem();
		this.emailField.setLabel("Email id: ");
		this.emailField.setMaxLength(200);
		emailField.setTextMode();
	}

	public final void showForm(boolean repeat) {
		this.clearForm();
		host.setTitle("Get Password.");

		// Without repeat, the field keeps whatever was typed on the previous showing.
		if (repeat) {
			clearEmail();
		}

		host.addComponent(this.emailField);
		setSoftKeyLabels("Back", "Ok");
		host.currentList.addCommand(getPasswordCommand, 11);
		host.currentList.addCommand(Commands.backCommand, 12);
		host.currentList.setCommandListener(this);
	}

	private void clearEmail() {
		this.emailField.setText("");
	}

	public final void handleCommand(MenuCommand cmd) {
		if (cmd == getPasswordCommand) {

			String emailId = this.emailField.getText();
			System.out.println("selected cmd emailId : " + emailId);

			// args and types run in parallel, one entry each: the method name and then the email,
			// both typed "String".
			Vector args = new Vector();
			Vector types = new Vector();
			{
				String method = "forgotPassword";
				args.addElement(method);
				args.addElement(emailId);
				types.addElement("String");
				types.addElement("String");

				ApplicationController.startProgress(8, 122, true, false);
				ApplicationController.updateProgressText("Changing Password...");
				NetworkPostThread thread = new NetworkPostThread(NetworkPostThread.baseUrl + "auth" + NetworkPostThread.rpcPath, method, "auth", args, types) {
					public final void onError(String error) {
						ApplicationController.updateProgressText("Unexpected Error! Try Again!");
						ApplicationController.finishProgress(2);
					}

					public final void onResponse(String data) {
						// A null reply, an empty one, or the literal "Network Error" counts as no
						// reply and ends the progress without parsing.
						if (data == null || data.equals("") || data.equals("Network Error")) {
							ApplicationController.updateProgressText("Network Busy! Try Later!");
							ApplicationController.finishProgress(2);
							return;
						}

						try {
							JsonParser jp = new JsonParser(data);
							JsonArray results = jp.get("result");
							// The reply's "result" array starts with an integer code. For example,
							// 0 finishes with 4, while every other outcome finishes with 2. Code
							// 555 shows the server's text at index 1, and an unlisted code such as
							// 7 shows "ERROR code 7".
							int resCode = (Integer) results.get(0);

							if (resCode == 0) {
								ApplicationController.updateProgressText("Password sent to your emailId Successfully!!");
								ApplicationController.finishProgress(4);
							}
							else if (resCode == -1) {
								ApplicationController.updateProgressText("Server error");
								ApplicationController.finishProgress(2);
							}
							else if (resCode == -2) {
								ApplicationController.updateProgressText("Invalid Email id");
								ApplicationController.finishProgress(2);
							}
							else if (resCode == 1400) {
								ApplicationController.updateProgressText("You need to activate your account via e-mail!");
								ApplicationController.finishProgress(2);
							}
							else if (resCode == 555) {
								ApplicationController.updateProgressText(results.getString(1));
								ApplicationController.finishProgress(2);
							} else {
								ApplicationController.updateProgressText("ERROR code " + resCode);
								ApplicationController.finishProgress(2);
							}
							System.out.println("Success returned " + resCode);
						} catch (ReceiverException cj) {
							ApplicationController.updateProgressText("Unable to send the Password!!");
							ApplicationController.finishProgress(2);
							cj.printStackTrace();
						} catch (Exception e) {
							ApplicationController.updateProgressText("Unable to send the Password!!");
							ApplicationController.finishProgress(2);
							e.printStackTrace();
						}

					}

				};
				thread.start();
			}
		} else if (cmd == Commands.backCommand) {
			ApplicationController.navigateTo(8, false);
		}
	}
}
