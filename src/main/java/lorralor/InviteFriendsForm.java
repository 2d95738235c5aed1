/*
 * Shows a two-field form for inviting a friend by email and mobile number, and sends the invite to
 * the server in the background. showForm rebuilds the host screen, adding both fields and the
 * Invite and Cancel commands, and registers this form as the command listener. On Invite,
 * handleCommand first checks the input locally. A NetworkPostThread then posts the request, and
 * its callbacks turn the server's result code into progress text. inviteIndex is static; it is set
 * through setInviteIndex, which also navigates to screen 6, and Cancel returns to it.
 */
package lorralor;

import java.util.Vector;

public final  class InviteFriendsForm extends CustomizedForm {
    private TextInputItem emailField = null;
    private TextInputItem mobileField = null;
    private MenuCommand inviteCommand = new MenuCommand("Invite");
    
    // screen to go back to on cancel
    private static int inviteIndex=0;

    public InviteFriendsForm() {
        super(ApplicationController.getScreens());
        emailField = new TextInputItem();
        emailField.setLabel("Email ID: ");
        emailField.setMaxLength(500);
        emailField.setTextMode();
        mobileField = new TextInputItem();
        mobileField.setLabel("Mobile Number: ");
        // The mobile field accepts at most 10 characters, the exact length that handleCommand
        // demands.
        mobileField.setMaxLength(10);        
        mobileField.setPhoneMode();
    }

    private void clearFields() {
        emailField.setText("");
        mobileField.setText("");
    }
    /**
     * Stores the screen Cancel returns to and then navigates at once, so the index is in place
     * before any Cancel can arrive.
     */
    public static void setInviteIndex(int index){
        inviteIndex = index;        
        ApplicationController.navigateTo(6,true);
    }
    /**
     * With data true both fields are emptied; with false, text typed earlier stays in place.
     */
    public final  void showForm(boolean data) {

        clearForm();
        
        if (data) {
            clearFields();
        }

        host.setTitle("Invite Friends");

        host.addComponent(emailField);

        host.addComponent(mobileField);


        setSoftKeyLabels("Cancel", "Invite");

        host.currentList.addCommand(inviteCommand, 11);
        host.currentList.addCommand(Commands.cancelCommand, 12);

        host.currentList.setCommandListener(this);
    }

    public final  void handleCommand(MenuCommand cmd) {
        if (cmd == inviteCommand) {
            // The checks run in order. An empty or blank field first reports a missing field;
            // otherwise a trimmed mobile number of any length other than 10 is refused.
            if (emailField.getText().trim().equals("") || mobileField.getText().trim().equals("")) {
                ApplicationController.informMessage("Required Field is missing!");
            }else if(mobileField.getText().trim().length() != 10 ){
                ApplicationController.informMessage("Mobile Number should be 10 digits!");                
            }else {
                
                       Vector params = new Vector();
                        Vector paramTypes = new Vector();
                        // Order is fixed: method name, session value, email, mobile.
                        // paramTypes needs one "String" per entry, four in all.
                        params.addElement("sendInvite");
                        params.addElement(PersistentData.getInstance().session);
                        params.addElement(emailField.getText());
                        params.addElement(mobileField.getText());
                        paramTypes.addElement("String");
                        paramTypes.addElement("String");
                        paramTypes.addElement("String");
                        paramTypes.addElement("String");                        
                        // Progress is started before the thread, so the message is already showing
                        // while the request runs.
                        ApplicationController.startProgress(924, 6, true, false);
                        ApplicationController.updateProgressText("Inviting Friend...");
                        NetworkPostThread xmlRpcThread = new NetworkPostThread(NetworkPostThread.baseUrl + "network" + NetworkPostThread.rpcPath, "sendInvite", "network", params, paramTypes) {
                            public final void onResponse(String response) {                            
                                // An empty response or the literal "Network Error" is treated like
                                // no response at all and reports a busy network.
                                if (response != null && !response.equals("") && !response.equals("Network Error")) {
                                    try {
                                        JsonParser jsonParser = new JsonParser(response);
                                        JsonArray jsonArray = jsonParser.get("result");
                                        Integer result = (Integer) jsonArray.get(0);
                                        // On success both fields are cleared, so pressing Invite
                                        // again fails the required-field check instead of sending
                                        // the same details.
                                        if (result.intValue() == 0) {                                            
                                            mobileField.setText("");
                                            emailField.setText("");
                                            ApplicationController.updateProgressText("User Invited successfully!!");
                                            ApplicationController.finishProgress(4);
                                        } else if (result.intValue() == 1) {
                                            ApplicationController.updateProgressText("An invite is already sent to this user!");
                                            ApplicationController.finishProgress(2);
                                        } else if (result.intValue() == -1) {
                                            ApplicationController.updateProgressText("No Such User exists in Trackut!");
                                            ApplicationController.finishProgress(2);
                                        } else if (result.intValue() == -1000) {
                                            ApplicationController.updateProgressText("Invalid Session or Session Expired!");
                                            ApplicationController.finishProgress(8);
                                        } else if(result.intValue()== 555){       
                                                ApplicationController.updateProgressText(jsonArray.getString(1));
                                                ApplicationController.finishProgress(2);
                                        }else {
                                            ApplicationController.updateProgressText("Error while inviting Friend!");
                                            ApplicationController.finishProgress(2);
                                        }
                                    } catch (ReceiverException ex) {
                                        ex.printStackTrace();
                                        ApplicationController.updateProgressText("Error while inviting Friend!");
                                        ApplicationController.finishProgress(2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ApplicationController.updateProgressText("Network Busy! Try Later!");
                                    ApplicationController.finishProgress(2);
                                }
                            }

                            // A transport failure gives a generic retry message whatever the error
                            // text says.
                            public final void onError(String error) {
                                ApplicationController.updateProgressText("Unexpected Error! Try Again!");
                                ApplicationController.finishProgress(2);
                            }
                        };
                        xmlRpcThread.start();                
            }
        } else if (cmd == Commands.cancelCommand) {
            ApplicationController.navigateBack(inviteIndex);
        }
    }
}
