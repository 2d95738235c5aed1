package lorralor;

import java.util.Vector;

public final class LoginThread extends NetworkPostThread {
   private final String username;
   private final String password;
   private final LoginForm loginForm;

   public LoginThread(LoginForm loginForm, String url, String method, String service, Vector params, Vector paramTypes, String username, String password) {
      super(url, method, service, params, paramTypes);
      this.loginForm = loginForm;
      this.username = username;
      this.password = password;
   }

   public final void onError(String text) {
      System.out.println("In Error Received");
      ApplicationController.updateProgressText("Unexpected Error! Try Again!");
      ApplicationController.setProgress(2);
   }

   public final void onResponse(String response) {
      System.out.println("In Response Received");
      if (response != null && !response.equals("") && !response.equals("Network Error")) {
         try {
            JsonParser parser;
            JsonArray result = (parser = new JsonParser(response)).getJsonArray("result");
            Integer code;
            if ((code = (Integer)result.get(0)).intValue() == 0) {
               String token = (String)result.get(1);
               String sequenceText = result.getString(2);
               PersistentData.getInstance().lastMessage = token;
               this.loginForm.passwordField.setText("");
               PersistentData.currentUser = new ListCache();
               PersistentData.currentUser.phone = this.username;
               PersistentData.currentUser.email = this.password;
               PersistentData.getInstance().username = this.username;
               PersistentData.getInstance().password = this.password;
               if (this.loginForm.rememberMeBox.checked) {
                  PersistentData.getInstance().token = token;
               } else {
                  PersistentData.getInstance().token = "";
               }

               PersistentData.getInstance().searchPending = this.loginForm.rememberMeBox.checked;
               if (PersistentData.getInstance().loadUserData()) {
                  // following requests continue from the server's sequence number
                  NetworkPostThread.sequenceNumber = Integer.parseInt(sequenceText) + 1;
                  ApplicationController.initCore();
                  ApplicationController.showProgress();
                  ApplicationController.updateProgressText("User signed in successfully!!");
                  ApplicationController.setProgress(4);
               } else {
                  NetworkPostThread.sequenceNumber = Integer.parseInt(sequenceText) + 1;
                  ApplicationController.updateProgressText("User signed in successfully!!");
                  Thread.sleep(700L);
                  ApplicationController.updateProgressText("Downloading User info...");
                  Vector params;
                  (params = new Vector()).addElement("");
                  params.addElement(PersistentData.getInstance().lastMessage);
                  Vector paramTypes;
                  (paramTypes = new Vector()).addElement("");
                  paramTypes.addElement("String");
                  NetworkPostThread syncThread;
                  (syncThread = new NetworkPostThread(NetworkPostThread.baseUrl + "network" + NetworkPostThread.rpcPath, "grandSync", "", params, paramTypes) {
                     public final void onError(String text) {
                        System.out.println("Inside Error Received");
                        ApplicationController.updateProgressText("Unexpected Error! Try Again!");
                        ApplicationController.setProgress(2);
                        System.out.println("this in login form");
                     }

                     public final void onResponse(String syncResponse) {
                        if (syncResponse != null && !syncResponse.equals("Network Error")) {
                           ApplicationController.initCore();
                           System.out.println("going  to restart location daemon()");
                           ApplicationController.showProgress();
                           ApplicationController.updateProgressText("User data downloaded successfully!");
                           ApplicationController.setProgress(4);
                        } else {
                           LoginThread.this.loginForm.passwordField.setText("");
                           ApplicationController.updateProgressText("Network Busy! Try Later!");
                           ApplicationController.setProgress(2);
                           System.out.println("this in login form : response received...");
                        }

                     }
                  }).start();
               }

               return;
            }

            if (code.intValue() == -1) {
               this.loginForm.passwordField.setText("");
               ApplicationController.updateProgressText("Invalid Username/Password!!");
               ApplicationController.setProgress(2);
            } else if (code.intValue() == -1000) {
               ApplicationController.updateProgressText("Invalid Session or Session Expired!");
               ApplicationController.setProgress(8);
            } else if (code.intValue() == 555) {
               ApplicationController.updateProgressText(result.getString(1));
               ApplicationController.setProgress(2);
            }
         } catch (ReceiverException e) {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
            this.loginForm.passwordField.setText("");
            ApplicationController.updateProgressText("Login failed!!");
            ApplicationController.setProgress(2);
            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }

      } else {
         this.loginForm.passwordField.setText("");
         ApplicationController.updateProgressText("Network Busy! Try Later!");
         ApplicationController.setProgress(2);
      }
   }
}
