/*
 * Shows a profile in one of two modes chosen by the static editedProfile: a friend's details as
 * read-only text items, or the current user's own details as editable fields. openProfile must run
 * first, since it sets editedProfile and the returnId used by Back before opening screen 10.
 * showForm rebuilds the layout on every call and fills it through fillFields only on reset, and
 * handleCommand checks the mobile number before copying the fields into
 * PersistentData.currentUser. Because the profile and return id are static, every instance shares
 * them.
 */
package lorralor;

public final class ProfileEditForm extends CustomizedForm
{
    /**
     * A single separator bar shared by all instances and added after every read-only item.
     */
    private static LineBar formStyle = new LineBar();
    
    // Which screen to return to once we are done viewing the profile.
    private static int returnId;
    
    private MenuCommand saveCommand = null;
    private MenuCommand changePasswordCommand = null;
    
    /**
     * Null selects the current user's own editable profile; it is set only by openProfile.
     */
    private static Friend editedProfile;
    
    /**
     * Each detail has an editable input used for the own profile and a read-only wrapped text item
     * used for a friend's profile.
     */
    private lorralor.TextInputItem firstNameField;
    private lorralor.WrappedTextItem firstNameItem = new lorralor.WrappedTextItem(false, true);
    
    private lorralor.TextInputItem lastNameField;
    private lorralor.WrappedTextItem lastNameItem = new lorralor.WrappedTextItem(false, true);
    
    private lorralor.TextInputItem displayNameField;
    private lorralor.WrappedTextItem displayNameItem = new lorralor.WrappedTextItem(false, true);
    
    private lorralor.TextInputItem mobileField;
    private lorralor.WrappedTextItem mobileItem= new lorralor.WrappedTextItem(false, true);
    
    private lorralor.TextInputItem dobField;
    private lorralor.WrappedTextItem dobItem = new lorralor.WrappedTextItem(false, true);
    
    private lorralor.PopupChoiceGroup genderChoice;
    private lorralor.WrappedTextItem genderItem = new lorralor.WrappedTextItem(false, true);
    
    private lorralor.TextInputItem countryField = null;
    private lorralor.WrappedTextItem countryItem = new lorralor.WrappedTextItem(false, true);
    
    /**
     * Email has only a read-only item, shown in both modes and never edited.
     */
    private lorralor.WrappedTextItem emailItem = new lorralor.WrappedTextItem(false, true);

    public ProfileEditForm()
    {
        super(ApplicationController.getScreens());
        
        // The ratio is set on the shared static bar, so each construction applies it again to the
        // same object.
        formStyle.setRatio(1.0);
        //Edit fields added
        firstNameField= new TextInputItem();
        firstNameField.setLabel("First Name: ");
        firstNameField.setMaxLength(200);
        firstNameField.setTextMode();
        
        lastNameField= new TextInputItem();
        lastNameField.setLabel("Last Name: ");
        lastNameField.setMaxLength(200);
        lastNameField.setTextMode();
        
        displayNameField= new TextInputItem();
        displayNameField.setLabel("Display Name: ");
        displayNameField.setMaxLength(200);
        displayNameField.setTextMode();
        
        mobileField= new TextInputItem();
        mobileField.setLabel("Mobile Number: ");
        // Mobile input is capped at 10 characters, the exact length that save requires.
        mobileField.setMaxLength(10);
        mobileField.setTextMode();


        genderChoice= new PopupChoiceGroup();
        genderChoice.setLabel("Gender: ");
        // Choice order matters: fillFields selects index 1 for "F" and index 0 otherwise.
        genderChoice.appendChoice("M");
        genderChoice.appendChoice("F");


        countryField= new TextInputItem();
        countryField.setLabel("Country: ");
        countryField.setMaxLength(50);
        countryField.setTextMode();
        
        
        dobField= new TextInputItem();
        dobField.setLabel("DOB: ");
        dobField.setMaxLength(50);
        dobField.setTextMode();
        

        saveCommand = new MenuCommand("Save");
        changePasswordCommand = new MenuCommand("Change Password");
    }

    /**
     * @param ed The friend whose profile to show, or null for the current
     *           user's own profile.
     * @param ret Which screen to return to once back is pressed.
     */
    public static void openProfile(Friend ed, int ret)
    {
        // Both values are static and stay set after this call; FriendRequestMenu passes 5 so that
        // Back returns to its screen.
        editedProfile=ed;
        returnId = ret;
        ApplicationController.navigateTo(10, true);
    }

    /**
     * Shows a friend's profile read-only, or the current user's own profile
     * for editing.
     */
    public void showForm(boolean reset)
    {
        // The layout is rebuilt on every call, but the same widgets are reused and their text is
        // refilled only when reset is true.
        clearForm();
        
        System.out.println("Inside Customize");
        
        if (reset)
        {
            System.out.println("Inside Initialize");
            fillFields();
        }
        
        // A friend's profile gets each read-only item followed by the separator and only Back; the
        // own profile gets the edit fields without separators, plus Save and Change Password under
        // More.
        if(editedProfile!=null)
        {
            host.setTitle(editedProfile.name);
            
            host.addComponent(firstNameItem);
            host.addComponent(formStyle);
            
            host.addComponent(lastNameItem);
            host.addComponent(formStyle);
            
            host.addComponent(displayNameItem);
            host.addComponent(formStyle);
            
            host.addComponent(emailItem);
            host.addComponent(formStyle);
            
            host.addComponent(mobileItem);
            host.addComponent(formStyle);
            
            host.addComponent(countryItem);
            host.addComponent(formStyle);
            
            host.addComponent(dobItem);
            host.addComponent(formStyle);
            
            host.addComponent(genderItem);
            host.addComponent(formStyle);
            
            setSoftKeyLabels("Back", "");
            host.currentList.addCommand(Commands.backCommand, 12);
        }
        else
        {

        host.setTitle("My profile");
            host.addComponent(displayNameField);
            host.addComponent(firstNameField);
            host.addComponent(lastNameField);
            host.addComponent(genderChoice);
            
            host.addComponent(dobField);
            host.addComponent(countryField);
            host.addComponent(mobileField);
            host.addComponent(emailItem);

            setSoftKeyLabels("Back", "More");
            host.currentList.addCommand(saveCommand, 11);
            host.currentList.addCommand(changePasswordCommand, 11);
            host.currentList.addCommand(Commands.backCommand, 12);
        }
        host.currentList.setCommandListener(this);
    }

    /**
     * Fills the read-only items from the viewed friend, or the edit fields from
     * the current user.
     */
    private void fillFields()
    {
        // Picks its data source by the same editedProfile test as showForm, so the filled widgets
        // match the ones shown.
        if(editedProfile!=null)
        {      

        // Each line falls back to "<Not specified>". Every line calls equalsIgnoreCase on email,
        // which a friend read from the sync does not have yet. Display pairs as coded: statusText
        // under Email, nickname under Mobile, email under Country, address under D.O.B.
        if (editedProfile.email == null) editedProfile.email = "";
        firstNameItem.setText("First Name :" +"\n"+(editedProfile.firstName != null && !editedProfile.email.equalsIgnoreCase("null") ?
            editedProfile.firstName : "<Not specified>"));
        
        lastNameItem.setText("Last Name :" +"\n"+(editedProfile.lastName != null && !editedProfile.email.equalsIgnoreCase("null") ?
            editedProfile.lastName : "<Not specified>"));

        displayNameItem.setText("Display Name :" +"\n"+(editedProfile.name != null && !editedProfile.email.equalsIgnoreCase("null") ?
            editedProfile.name : "<Not specified>"));
        
        emailItem.setText("Email ID :" +"\n"+(editedProfile.statusText != null && !editedProfile.email.equalsIgnoreCase("null") ?
            editedProfile.statusText : "<Not specified>"));
        
        mobileItem.setText("Mobile Number :" +"\n"+(editedProfile.nickname != null && !editedProfile.email.equalsIgnoreCase("null") ?
            editedProfile.nickname : "<Not specified>"));

        countryItem.setText("Country :" +"\n"+(editedProfile.email!= null && !editedProfile.email.equalsIgnoreCase("null") ?
            editedProfile.email : "<Not specified>")); 
        
        dobItem.setText("D.O.B "+"\n"+(editedProfile.address!= null && !editedProfile.email.equalsIgnoreCase("null") ?
           editedProfile.address.toString() : "<Not specified>"));
          
        // Gender is read from the phone field: only an exact, case-sensitive "F" gives Female, any
        // other value gives Male, and null gives the lowercase text male.
        if(editedProfile.phone!=null)
        genderItem.setText("Gender: \n"+(editedProfile.phone.equals("F")==true ? "Female" : "Male"));
        else
            genderItem.setText("Gender: \n"+"male");
         }

        else
        {
            // Every field except country calls equalsIgnoreCase on country without a null
            // check, so country must be non-null here.
            ListCache u = PersistentData.currentUser;

            // Fill out the text fields with the user's info...
            firstNameField.setText((u.firstName != null && !u.country.equalsIgnoreCase("null")) ? u.firstName :
                            "");
            lastNameField.setText((u.lastName != null && !u.country.equalsIgnoreCase("null")) ? u.lastName :
                            "");
            displayNameField.setText((u.name != null && !u.country.equalsIgnoreCase("null")) ? u.name :
                            "");
            
            // Email is shown read-only from login, empty when login is null, and save never writes
            // it back.
            emailItem.setText("Email ID:  \n \t"+ (u.login == null ? "" : u.login));
            
            mobileField.setText((u.mobile != null && !u.country.equalsIgnoreCase("null")) ? u.mobile :
                            "");
            
            countryField.setText((u.country != null && !u.country.equalsIgnoreCase("null")) ? u.country :
                            "");
            dobField.setText((u.dateOfBirth != null && !u.country.equalsIgnoreCase("null")) ? u.dateOfBirth.toString() :
                            "");
            // The "F".equals form is null-safe, so a missing gender selects M.
            genderChoice.setSelectedIndex("F".equals(u.gender) ? 1 : 0);
            }

    }

    /**
     * Handles back, save (mobile number must have 10 digits) and change
     * password.
     */
    public void handleCommand(MenuCommand cmd)
    {
        // The label is used only for the log line below.
        String menuSelection = cmd.label;
        System.out.println("Command Menu: "+ menuSelection);
        
        if (cmd == Commands.backCommand)
        {
            ApplicationController.navigateTo(returnId, false);
        }
        else if(cmd == saveCommand)
        {
            // Only the trimmed length is tested, so nine typed characters show the message and
            // nothing is saved; with input capped at 10, a space followed by nine digits also
            // fails after trimming.
            if((mobileField.getText().trim().length())!=10)
            {
                ApplicationController.informMessage("Mobile Number should be 10 digits!!");
            }
            else
            {
            // The names are saved trimmed, while mobile, country and DOB are stored exactly as typed.
            PersistentData.currentUser.firstName = firstNameField.getText().trim();
            PersistentData.currentUser.lastName = lastNameField.getText().trim();
            PersistentData.currentUser.name = displayNameField.getText().trim();
            // Gender is stored as the selected choice text, "M" or "F", which fillFields later
            // compares with "F".
            PersistentData.currentUser.gender = genderChoice.getSelectedChoice();
            PersistentData.currentUser.mobile = mobileField.getText();
            PersistentData.currentUser.country = countryField.getText();
            PersistentData.currentUser.dateOfBirth = dobField.getText();
                // updateFlags(1) runs only after every field is written, and Save then goes back
                // to screen 4 rather than to returnId.
                PersistentData.currentUser.updateFlags(1);
                ApplicationController.navigateBack(4);
            }
        }
        else if(cmd == changePasswordCommand)
        {
             // Change Password goes back to screen 78 without saving any field.
             ApplicationController.navigateBack(78);
        }
        else
        {
            // Any other command is only logged.
            System.out.println("Inside Else");
        }
    }
}
