/*
 * Runs the login call in the background and, on success, sets up the signed-in session. onResponse
 * reads the status code from the result array; on code 0 it stores the token, credentials and
 * Remember Me choice in PersistentData, creates a fresh currentUser and sets the next sequence
 * number. It then either loads stored user data or starts a second grandSync request, whose
 * response readUserData parses into currentUser, posting per-list counts to NotificationQueue.
 * Other codes, parse failures and empty or "Network Error" responses end the progress display with
 * a message, and some of these paths also clear the form's password field.
 */
package lorralor;

import java.util.Vector;

public final class LoginThread extends NetworkPostThread {
   /**
    * The trimmed, lowercased e-mail from LoginForm, stored as both login and username on success.
    */
   private final String username;
   private final String password;
   /**
    * The form whose password field is cleared on failure and whose Remember Me box decides
    * savedSession.
    */
   private final LoginForm loginForm;

   public LoginThread(LoginForm loginForm, String url, String method, String service, Vector params, Vector paramTypes, String username, String password) {
      super(url, method, service, params, paramTypes);
      this.loginForm = loginForm;
      this.username = username;
      this.password = password;
   }

   /**
    * Reads the grandSync result [0, friends, friend requests, channels, channel invites, channel
    * requests, messages] into currentUser and posts each kind's notification with its count.
    * Runs after initCore, which clears the notification queue.
    */
   private static void readUserData(String response) throws ReceiverException {
      // Parses the sync response on its own; a nonzero status leaves currentUser unchanged and
      // posts no notifications.
      JsonArray result = new JsonParser(response).get("result");
      if (((Integer)result.get(0)).intValue() != 0) {
         return;
      }
      // All lists are added to the ListCache that onResponse created, so they belong to the user
      // who has just signed in.
      ListCache user = PersistentData.currentUser;
      JsonArray list = result.getArray(1);
      for (int i = 0; i < list.size(); i++) {
         user.addFriend(readFriend(list.getArray(i)));
      }
      // A count is posted only when it is nonzero: three friends post type 2 with count 3, while
      // an empty list posts nothing.
      notifyCount(2, list.size());
      list = result.getArray(2);
      for (int i = 0; i < list.size(); i++) {
         Friend friend = readFriend(list.getArray(i));
         // flag 8 marks a friend request
         friend.flags = 8;
         user.addFriend(friend);
      }
      notifyCount(1, list.size());
      list = result.getArray(3);
      for (int i = 0; i < list.size(); i++) {
         user.addGroup(readChannel(list.getArray(i)));
      }
      notifyCount(5, list.size());
      list = result.getArray(4);
      for (int i = 0; i < list.size(); i++) {
         JsonArray record = list.getArray(i);
         FriendItem invite = new FriendItem();
         // Invite record: [id, created, channel record, sender [id, name, statusText, email]]. The
         // sender record is shorter than readFriend's, so it is built field by field.
         invite.id = Integer.parseInt(record.getString(0));
         invite.setCreationTime(Utils.parseDate(record.getString(1)));
         invite.group = readChannel(record.getArray(2));
         JsonArray from = record.getArray(3);
         Friend friend = new Friend();
         friend.id = Integer.parseInt(from.getString(0));
         friend.name = from.getString(1);
         friend.statusText = from.getString(2);
         friend.email = from.getString(3);
         invite.setFriend(friend);
         user.addChannelInvite(invite);
      }
      notifyCount(3, list.size());
      list = result.getArray(5);
      for (int i = 0; i < list.size(); i++) {
         JsonArray record = list.getArray(i);
         // Request record: [id, created, channel id, friend record]. Only the channel id is given,
         // and it is passed to loadChannel.
         FriendEntry request = new FriendEntry();
         request.id = Integer.parseInt(record.getString(0));
         request.setCreationTime(Utils.parseDate(record.getString(1)));
         request.loadChannel(Integer.parseInt(record.getString(2)));
         request.friend = readFriend(record.getArray(3));
         user.addChannelRequest(request);
      }
      notifyCount(4, list.size());
      list = result.getArray(6);
      for (int i = 0; i < list.size(); i++) {
         JsonArray record = list.getArray(i);
         // Message record: [id, level, name, label, created, then two coordinates]. Index 6 is
         // passed to GeoPoint2 before index 5, the same order readFriend uses with 8 and 7.
         TrackedItem message = new TrackedItem();
         message.id = Integer.parseInt(record.getString(0));
         message.level = Integer.parseInt(record.getString(1));
         message.name = record.getString(2);
         message.label = record.getString(3);
         message.setCreationTime(Utils.parseDate(record.getString(4)));
         message.setLocation(new GeoPoint2(Utils.toDouble(record.getString(6)), Utils.toDouble(record.getString(5)), 0.0F));
         user.addMessage(message);
      }
      notifyCount(6, list.size());
   }

   /**
    * [id, firstName, lastName, screenName, nickname, statusText, age, lon, lat, agoText]
    */
   private static Friend readFriend(JsonArray record) {
      // Every field arrives as a string. A non-numeric id or age throws NumberFormatException,
      // which the grandSync callback catches along with other exceptions.
      Friend friend = new Friend(Integer.parseInt(record.getString(0)), record.getString(1), record.getString(2), record.getString(3), record.getString(4), record.getString(5), Integer.parseInt(record.getString(6)));
      friend.setLocation(new GeoPoint2(Utils.toDouble(record.getString(8)), Utils.toDouble(record.getString(7)), 0.0F));
      friend.setAgoText(record.getString(9));
      return friend;
   }

   /**
    * [id, kind, name, category, created, description, "true"/"false" (public), privacy type, ownerId];
    * ownerId is not kept: PlaceGroup.ownerId is the on-map marker, -1 (not shown) for a new channel.
    */
   private static PlaceGroup readChannel(JsonArray record) {
      // The public flag is true only for the exact string "true", so "TRUE" reads as false. Index
      // 8 is never read here.
      return new PlaceGroup(Integer.parseInt(record.getString(0)), Integer.parseInt(record.getString(1)), record.getString(2), record.getString(3), Utils.parseDate(record.getString(4)), record.getString(5), record.getString(6).equals("true"), Integer.parseInt(record.getString(7)));
   }

   /**
    * The source passed is null. Because zero counts are skipped, empty lists leave the queue
    * unchanged.
    */
   private static void notifyCount(int type, int count) {
      if (count > 0) {
         NotificationQueue.addNotificationWithSource(type, count, null);
      }
   }

   /**
    * Handles a failure of the login request itself: it shows a retry message and ends progress,
    * leaving the password field as it is.
    */
   public final void onError(String text) {
      System.out.println("In Error Received");
      ApplicationController.updateProgressText("Unexpected Error! Try Again!");
      ApplicationController.finishProgress(2);
   }

   public final void onResponse(String response) {
      System.out.println("In Response Received");
      // A null or empty response, or the literal text "Network Error", counts as a busy network
      // and is not parsed.
      if (response != null && !response.equals("") && !response.equals("Network Error")) {
         try {
            JsonParser parser;
            // result[0] is the status code. On success result[1] is the session token and
            // result[2] is the server's sequence number as text.
            JsonArray result = (parser = new JsonParser(response)).get("result");
            Integer code;
            if ((code = (Integer)result.get(0)).intValue() == 0) {
               String token = (String)result.get(1);
               String sequenceText = result.getString(2);
               // The session is stored before any follow-up call, because the grandSync request
               // reads it back from PersistentData.
               PersistentData.getInstance().session = token;
               this.loginForm.passwordField.setText("");
               // A new ListCache replaces any previous user, so lists from an earlier sign-in are
               // not carried over.
               PersistentData.currentUser = new ListCache();
               PersistentData.currentUser.login = this.username;
               PersistentData.currentUser.password = this.password;
               PersistentData.getInstance().username = this.username;
               PersistentData.getInstance().password = this.password;
               // savedSession keeps the token only when Remember Me is checked and is otherwise
               // set to the empty string; session holds the token in both cases.
               if (this.loginForm.rememberMeBox.checked) {
                  PersistentData.getInstance().savedSession = token;
               } else {
                  PersistentData.getInstance().savedSession = "";
               }

               PersistentData.getInstance().rememberMe = this.loginForm.rememberMeBox.checked;
               // If stored user data loads, nothing needs to be downloaded and sign-in finishes
               // here.
               if (PersistentData.getInstance().loadUserData()) {
                  // following requests continue from the server's sequence number
                  NetworkPostThread.sequenceNumber = Integer.parseInt(sequenceText) + 1;
                  ApplicationController.initCore();
                  ApplicationController.startLocationDaemon();
                  ApplicationController.updateProgressText("User signed in successfully!!");
                  ApplicationController.finishProgress(4);
               } else {
                  // This follows the same rule as the branch above: a server value of "41" makes
                  // the next number 42.
                  NetworkPostThread.sequenceNumber = Integer.parseInt(sequenceText) + 1;
                  ApplicationController.updateProgressText("User signed in successfully!!");
                  // Sleeps 700 ms on this background thread between the two progress texts.
                  Thread.sleep(700L);
                  ApplicationController.updateProgressText("Downloading User info...");
                  Vector params;
                  (params = new Vector()).addElement("");
                  params.addElement(PersistentData.getInstance().session);
                  Vector paramTypes;
                  (paramTypes = new Vector()).addElement("");
                  paramTypes.addElement("String");
                  NetworkPostThread syncThread;
                  (syncThread = new NetworkPostThread(NetworkPostThread.baseUrl + "network" + NetworkPostThread.rpcPath, "grandSync", "", params, paramTypes) {
                     public final void onError(String text) {
                        System.out.println("Inside Error Received");
                        ApplicationController.updateProgressText("Unexpected Error! Try Again!");
                        ApplicationController.finishProgress(2);
                        System.out.println("this in login form");
                     }

                     public final void onResponse(String syncResponse) {
                        if (syncResponse != null && !syncResponse.equals("Network Error")) {
                           // The order is initCore, then readUserData, then the location daemon,
                           // so parsed notifications go into the queue that initCore prepared.
                           ApplicationController.initCore();
                           try {
                              LoginThread.readUserData(syncResponse);
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                           System.out.println("going  to restart location daemon()");
                           ApplicationController.startLocationDaemon();
                           ApplicationController.updateProgressText("User data downloaded successfully!");
                           ApplicationController.finishProgress(4);
                        } else {
                           LoginThread.this.loginForm.passwordField.setText("");
                           ApplicationController.updateProgressText("Network Busy! Try Later!");
                           ApplicationController.finishProgress(2);
                           System.out.println("this in login form : response received...");
                        }

                     }
                  }).start();
               }

               return;
            }

            // -1 clears the password and reports bad credentials, -1000 reports an expired session
            // with its own finish code, and 555 shows the server's text from result[1].
            if (code.intValue() == -1) {
               this.loginForm.passwordField.setText("");
               ApplicationController.updateProgressText("Invalid Username/Password!!");
               ApplicationController.finishProgress(2);
            } else if (code.intValue() == -1000) {
               ApplicationController.updateProgressText("Invalid Session or Session Expired!");
               ApplicationController.finishProgress(8);
            } else if (code.intValue() == 555) {
               ApplicationController.updateProgressText(result.getString(1));
               ApplicationController.finishProgress(2);
            }
         } catch (ReceiverException e) {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
            this.loginForm.passwordField.setText("");
            ApplicationController.updateProgressText("Login failed!!");
            ApplicationController.finishProgress(2);
            return;
         } catch (Exception e) {
            e.printStackTrace();
            this.loginForm.passwordField.setText("");
            ApplicationController.updateProgressText("Login failed!!");
            ApplicationController.finishProgress(2);
            return;
         }

      } else {
         this.loginForm.passwordField.setText("");
         ApplicationController.updateProgressText("Network Busy! Try Later!");
         ApplicationController.finishProgress(2);
      }
   }
}
