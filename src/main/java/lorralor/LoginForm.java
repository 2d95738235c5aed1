/*
 * Builds a login screen with e-mail, password and Remember Me inputs, and turns the Login command
 * into a background loginUser call. showForm resets the form, puts four menu commands on the
 * host's current list and registers this form as its left and right listener, so handleCommand
 * receives the chosen command. On Login, both fields must be non-empty; a progress display starts,
 * and then a LoginThread posts the call and reports the outcome. The other commands navigate by
 * screen number or quit the application.
 */
package lorralor;

import java.util.Vector;

public final class LoginForm extends CustomizedForm {
   public TextInputItem emailField;
   public TextInputItem passwordField;
   public CheckItem rememberMeBox;
   public MenuCommand loginCommand = new MenuCommand("Login");
   public MenuCommand forgotPasswordCommand = new MenuCommand("Forgot Password");
   public MenuCommand exitCommand = new MenuCommand("Exit");
   public MenuCommand signUpCommand = new MenuCommand("Sign Up");

   /**
    * Creates the three input items once; showForm adds these same instances on every display, so a
    * typed e-mail and the checkbox state carry over unless clearAll is set.
    */
   public LoginForm() {
      super(ApplicationController.getScreens());
      this.emailField = new TextInputItem();
      this.emailField.setLabel("E-Mail Id : ");
      this.emailField.setTextMode();
      this.emailField.setMaxLength(50);
      this.passwordField = new TextInputItem();
      this.passwordField.setLabel("Password : ");
      this.passwordField.setTextMode();
      this.passwordField.setPassword(true);
      this.passwordField.setMaxLength(50);
      this.rememberMeBox = new CheckItem();
      this.rememberMeBox.setText("Remember Me");
   }

   /**
    * clearAll also resets the e-mail and the Remember Me box, but the password is emptied on every
    * call, so a previous password is never shown again.
    */
   public final void showForm(boolean clearAll) {
      this.clearForm();
      this.host.setTitle("Login form");
      setSoftKeyLabels("More", "Login");
      CommandScreen screen;
      (screen = this.host.currentList).addCommand(this.loginCommand, 11);
      screen.addCommand(this.signUpCommand, 12);
      screen.addCommand(this.forgotPasswordCommand, 12);
      screen.addCommand(this.exitCommand, 12);
      screen.setLeftListener(this);
      screen.setRightListener(this);
      if (clearAll) {
         this.emailField.setText("");
         this.rememberMeBox.checked = false;
      }

      this.passwordField.setText("");
      this.host.addComponent(this.emailField);
      this.host.addComponent(this.passwordField);
      this.host.addComponent(this.rememberMeBox);
   }

   public final void handleCommand(MenuCommand command) {
      if (command == this.loginCommand) {
         String email = this.emailField.getText().trim().toLowerCase();
         String password = this.passwordField.getText();
         if (!email.equals("") && !password.equals("")) {
            // params starts with the method name and then its arguments, and paramTypes holds one
            // type entry for each params entry, three in all.
            Vector params;
            (params = new Vector()).addElement("loginUser");
            params.addElement(email);
            params.addElement(password);
            Vector paramTypes;
            (paramTypes = new Vector()).addElement("String");
            paramTypes.addElement("String");
            paramTypes.addElement("String");
            ApplicationController.startProgress(987, 8, true, false);
            ApplicationController.updateProgressText("Signing in...");
            (new LoginThread(this, NetworkPostThread.baseUrl + "auth" + NetworkPostThread.rpcPath, "loginUser", "auth", params, paramTypes, email, password)).start();
         } else {
            // If either field is empty, only a message is shown and nothing is sent.
            ApplicationController.informMessage("Invalid Email-id/password!");
         }
      } else if (command == this.signUpCommand) {
         ApplicationController.navigateTo(16, true);
      } else if (command == this.forgotPasswordCommand) {
         ApplicationController.navigateTo(122, true);
      } else if (command == this.exitCommand) {
         ApplicationController.quitApp();
      }

   }
}
