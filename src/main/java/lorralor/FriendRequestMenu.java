package lorralor;

import java.util.Vector;

/**
 * Present a list of pending friend requests. Allow the user to accept or reject
 * any number of them. No "remind me later" or anything fancy with friend
 * requests.
 */
public final class FriendRequestMenu extends BaseForm
{
    private MenuCommand                acceptCommand   = null;
    private MenuCommand               rejectCommand     = null;
    private MenuCommand                profileCommand   = null;
    
    /**
     * Static, so it outlives any one form instance; set only by openFor and used only by Back, and
     * it stays 0 if openFor was never called.
     */
    private static int returnScreen = 0;

    public FriendRequestMenu()
    {
        super(BaseForm.MULTIPLE_CHOICE);
        acceptCommand = new MenuCommand("Accept Requests");
        rejectCommand = new MenuCommand("Reject Requests");
        profileCommand = new MenuCommand("View Profile");
    }

    /**
     * Opens this screen; "Back" returns to the given screen.
     */
    public static void openFor(int id)
    {
        returnScreen = id;
        ApplicationController.navigateTo(5, true);
    }

    public void showForm(boolean reset)
    {
        clearForm();
        
        String title = "Accept friend request";
        
        host.setTitle(title);
        
        if (reset)
        {
            // The list is rebuilt only on reset; otherwise the items from the previous showing
            // remain.
            listPendingRequests();
        }
        show();
        
        int numItems = getItemCount();
        if (numItems == 0)
        {
            addLabel("<No pending request>");
            setSoftKeyLabels("Back", "");
            host.currentList.addCommand(Commands.backCommand, 12);
        }
        else
        {
            setSoftKeyLabels("Back", "More");
            host.currentList.addCommand(acceptCommand, 11);
            host.currentList.addCommand(rejectCommand, 11);
            host.currentList.addCommand(profileCommand, 11);
            host.currentList.addCommand(Commands.backCommand, 12);
        }
        host.currentList.setCommandListener(this);
    }

    private void listPendingRequests()
    {
        clearItems();
        
        Vector users = PersistentData.currentUser.friends;
        Friend u = null;
        
        // Flag 8 marks a request, while 16 and 32 are the accepted and rejected flags set by
        // setAccepted, so a handled request drops out on the next rebuild.
        for (int i = 0; i < users.size(); i++)
        {
            u = (Friend) users.elementAt(i);
            // Only requests that are neither accepted nor rejected yet.
            if (!u.hasFlag(8)
                    || u.hasFlag(16)
                    || u.hasFlag(32))
                continue;
            
            addOption(describeRequest(u), u);
            
            System.out.println(" found .. "+ describeRequest(u));
        }
    }

    public void handleCommand(MenuCommand cmd)
    {        
        if (cmd == profileCommand)
        {
            viewProfile();
        }
        else if (cmd == acceptCommand)
        {
            setAccepted(true);
            // Shows this screen again by the same id openFor uses, after setAccepted has already
            // rebuilt it through navigateTo.
            ApplicationController.navigateTo(5, false);
        }
        else if (cmd == rejectCommand)
        {
            setAccepted(false);
            ApplicationController.navigateTo(5, false);
        }
        else if (cmd ==  Commands.backCommand)
        {
            ApplicationController.navigateBack(returnScreen);
        }
    }
    
    /**
     * Opens the profile of the selected requester, looked up by id in the
     * current user's list.
     */
    private void viewProfile()
    {
        if(getSelectedItem() == null)
            return;
        
        // If no entry matches the id, u is left as the last element scanned, or null when the list
        // is empty.
        int id = ((Friend)getSelectedItem()).getId();
        Vector friends = PersistentData.currentUser.friends;
        Friend u = null;
        
        for (int i = 0; i < friends.size(); i++)
        {
            u = (Friend) friends.elementAt(i);
            if (u.getId() == id)
            {
                break;
            }
        }
        
        // Display the user info...
        ProfileEditForm.openProfile(u, 5);
    }

    /**
     * Sets 16 (accepted) or 32 (rejected) on every selected request; does nothing when
     * getSelectedItems returns null.
     */
    private void setAccepted(boolean accepted)
    {
        Vector selections = getSelectedItems();
        if (selections == null)
            return;
        for (int i = 0; i < selections.size(); i++)
        {
            Friend u = (Friend) selections.elementAt(i);
            u.setFlags(accepted ? 16
                            : 32);
        }
        
        ApplicationController.navigateTo(5);
    }

    /**
     * Two lines: status text above the name.
     */
    private static String describeRequest(Friend u)
    {
        return (u.statusText + "\n" + u.name);
    }
}
