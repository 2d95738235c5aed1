/*
 * Shows one channel either as a read-only detail view or, when no channel is set, as a form for
 * creating one, and carries out the menu commands chosen on it. The static open method stores the
 * channel, the screen id to return to and the return flag in static fields, then navigates to
 * screen 923. showForm reads those fields, so open must run before it. showForm rebuilds the
 * component list and registers this form as the listener of both soft-key sides, and handleCommand
 * then changes the channel's flags or ownerId, or builds a new PlaceGroup, before navigating back
 * to channelIndex. joinChannels posts a "joinGroup" request on a NetworkPostThread, and its
 * callback adds the joined channels to the current user's groups.
 */
package lorralor;

import java.util.Date;
import java.util.Vector;

/**
 * Channel editing and viewing screen. In view mode it shows the channel details and a menu with options to show
 * stories in map, join, unjoin or send an invite. Without a channel it shows a form to create one, with Cancel and
 * Create options.
 */
public final class ChannelEditScreen extends CustomizedForm {

    /**
     * A single static instance shared by every screen; view mode adds this same object after each
     * label.
     */
    private static LineBar separator = new LineBar();

    /**
     * Only one of these two is offered at a time, chosen by whether channel.ownerId is -1.
     */
    private MenuCommand showStoriesCommand = new MenuCommand("Show stories in map");
    private MenuCommand hideStoriesCommand = new MenuCommand("Hide stories in map");

    private MenuCommand joinCommand = new MenuCommand("Join Channel");
    private MenuCommand unjoinCommand = new MenuCommand("UnjoinChannel");
    private MenuCommand inviteCommand = new MenuCommand("Send Invite");
    private MenuCommand createCommand = new MenuCommand("Create");
    private MenuCommand updateCommand = new MenuCommand("Update");
    private MenuCommand deleteCommand = new MenuCommand("Delete");

    private TextInputItem nameField;
    private WrappedTextItem nameLabel;
    private TextInputItem descriptionField;
    private WrappedTextItem descriptionLabel;
    private WrappedTextItem creationTimeLabel;
    private TextInputItem categoryField;
    private WrappedTextItem categoryLabel;
    private WrappedTextItem roleLabel;
    private PopupChoiceGroup typeChoice;
    private WrappedTextItem typeLabel;

    /**
     * Set only by open; null selects the create form in showForm and fillFields.
     */
    private static PlaceGroup channel = null;
    public WrappedTextItem mapStatusLabel;

    /**
     * Screen id passed to ApplicationController.navigateTo after back, cancel and most commands,
     * and used as both the success and failure screen of a join.
     */
    private static int channelIndex = -1;
    /**
     * Passed as the second argument of navigateTo only on back and cancel; the other commands that
     * return pass true.
     */
    private static boolean returnToList = false;

    /**
     * Creates the input fields and labels of the screen.
     */
    public ChannelEditScreen() {
        super(ApplicationController.getScreens());

        separator.setRatio(1.0);

        mapStatusLabel = new WrappedTextItem(false, true);

        nameField = new TextInputItem();
        nameField.setLabel("Name: ");
        // Limits are 100 characters for the name, 200 for the description and 50 for the category.
        nameField.setMaxLength(100);
        nameField.setTextMode();
        nameLabel = new WrappedTextItem(false, true);

        descriptionField = new TextInputItem();
        descriptionField.setLabel("Description: ");
        descriptionField.setMaxLength(200);
        descriptionField.setTextMode();
        descriptionLabel = new WrappedTextItem(false, true);

        creationTimeLabel = new WrappedTextItem(false, true);

        categoryField = new TextInputItem();
        categoryField.setLabel("Category: ");
        categoryField.setMaxLength(50);
        categoryField.setTextMode();
        categoryLabel = new WrappedTextItem(false, true);

        typeChoice = new PopupChoiceGroup();
        typeChoice.setLabel("Type:");
        // Index 0 is Public and index 1 is Private; the create and update commands both read
        // selectedIndex 0 as public.
        typeChoice.appendChoice("Public");
        typeChoice.appendChoice("Private");
        typeLabel = new WrappedTextItem(false, true);
        roleLabel = new WrappedTextItem(false, true);

    }

    /**
     * Replaces any earlier stored channel, since the fields are static and shared by all
     * instances.
     */
    public static void open(PlaceGroup currentChannel, int iChannelIndex,
            boolean isGoBack) {
        channel = currentChannel;
        channelIndex = iChannelIndex;

        returnToList = isGoBack;

        ApplicationController.navigateTo(923, true);
    }

    public final void showForm(boolean viewMode) {
        // Removes the components of a previous call, so repeated calls do not stack duplicates.
        clearForm();

        if (viewMode) {
            // With viewMode false nothing is refilled, so the create fields keep the text typed
            // last time.
            fillFields();
        }

        if (channel == null) { // Create Channel Form

            host.setTitle("New Channel");

            host.addComponent(nameField);
            host.addComponent(descriptionField);
            host.addComponent(categoryField);
            host.addComponent(typeChoice);
            host.addComponent(creationTimeLabel);
            host.addComponent(roleLabel);
            setSoftKeyLabels("Cancel", "Create");

            // Side 12 commands go to the left command list and every other side goes to the right
            // list (see CommandScreen.addCommand).
            host.currentList.addCommand(Commands.cancelCommand, 12);
            host.currentList.addCommand(createCommand, 11);
        } else { // View Mode Form

            host.setTitle(channel.name);

            host.addComponent(nameLabel);
            host.addComponent(separator);

            // mapStatusLabel is public and can be replaced from outside, hence the null check.
            if (channel.ownerId != -1 && mapStatusLabel != null) {
                host.addComponent(mapStatusLabel);
                host.addComponent(separator);
            }
            host.addComponent(descriptionLabel);
            host.addComponent(separator);
            host.addComponent(categoryLabel);
            host.addComponent(separator);
            host.addComponent(typeLabel);
            host.addComponent(separator);
            host.addComponent(creationTimeLabel);
            host.addComponent(separator);
            host.addComponent(roleLabel);
            host.addComponent(separator);

            // flag 8: own channel, flag 4: joined channel
            if (!channel.hasFlag(8) && !channel.hasFlag(4)) {
                // Neither owner (flag 8) nor member (flag 4): Join is the only right-side command.
                setSoftKeyLabels("Back", "Join Channel");
                host.currentList.addCommand(joinCommand, 11);
            } else {

                setSoftKeyLabels("Back", "More");

                // ownerId -1 is read as not shown on the map; showStoriesCommand sets it to 1 and
                // hideStoriesCommand back to -1.
                if (channel.ownerId == -1) { //channel not currently on the map
                    host.currentList.addCommand(showStoriesCommand, 11);
                } else {
                    host.currentList.addCommand(hideStoriesCommand, 11);
                }

                // Only members (flag 4) get Unjoin, so an owner with only flag 8 sees map and
                // invite options alone.
                if (channel.hasFlag(4)) {
                    host.currentList.addCommand(unjoinCommand, 11);
                }
                host.currentList.addCommand(inviteCommand, 11);
            }
            host.currentList.addCommand(Commands.backCommand, 12);
        }
        // Both sides dispatch to this form's handleCommand.
        host.currentList.setRightListener(this);
        host.currentList.setLeftListener(this);

    }

    /**
     * Fills the labels with the channel details, or clears the input fields when no channel is set.
     */
    private void fillFields() {

        if (channel != null) {
            // Same ownerId test as showForm uses when deciding whether to add this label.
            if (channel.ownerId != -1) {
                mapStatusLabel.setText("Places : shown on map");
            } else {
                mapStatusLabel.setText("Places : not shown on map");
            }

            nameLabel.setText("Name: \n" + channel.name);
            descriptionLabel.setText("Description: \n" + channel.description);
            creationTimeLabel.setText("Creation Time: \n" + channel.getCreationTime());
            categoryLabel.setText("Category: \n" + channel.category);
            typeLabel.setText("Channel Type: \n" + ((channel.hasFlag(2)) ? "Private" : "Public"));
            // Owner wins over Member: a channel with flags 8 and 4 shows "Owner"; with neither it
            // shows "Non-Member".
            roleLabel.setText("My Role: \n" + ((channel.hasFlag(8)) ? "Owner" : ((channel.hasFlag(4)) ? "Member" : "Non-Member")));
        } else { // Update fields in edit/create mode
            // Resets the create form to empty text, "now" as creation time and Public as type.
            nameField.setText("");
            descriptionField.setText("");
            creationTimeLabel.setText("Creation Time :\n now ");
            categoryField.setText("");
            typeChoice.setSelectedIndex(0);
            roleLabel.setText("My Role:\n Owner");
        }
    }

    /**
     * Handles the menu commands of the view and create forms.
     */
    public final void handleCommand(MenuCommand command) {

        if ((command == Commands.backCommand) || (command == Commands.cancelCommand)) {
            // Leaves the screen without touching the channel.
            ApplicationController.navigateTo(channelIndex, returnToList);
            return;
        }

        if (command == showStoriesCommand) {
            // Marks the channel as shown on the map, then switches to the map panel and screen 4
            // instead of returning to channelIndex.
            channel.ownerId = 1;

            ApplicationController.showMapPanel();
            ApplicationController.navigateTo(4, false);

            return;
        }

        if (command == hideStoriesCommand) {
            channel.ownerId = -1;
            // Navigates to 923, the same screen id open uses.
            ApplicationController.navigateTo(923);
            return;
        }

        if (command == joinCommand) {

            // joinChannels takes a Vector, so the single channel is wrapped in one.
            Vector channelsCurrentlyChosen = new Vector();
            channelsCurrentlyChosen.addElement(channel);
            joinChannels(channelsCurrentlyChosen, channelIndex, false, channelIndex, false);
            return;
        }

        if (command == unjoinCommand) {
            // Sets flag 512 and then falls through to the navigateTo at the end of the method.
            channel.setFlags(512);
        } else if (command == inviteCommand) {
            ApplicationController.inviteFriendsToChannel(channel);
            // Returns without the final navigation; the invite flow decides where to go.
            return;
        } else if (command == createCommand) {

            // The id comes from PlaceGroup.lastGroupId, the owner is the current user, the
            // creation time is now, and the type choice gives the boolean argument.
            PlaceGroup newChannel = new PlaceGroup(PlaceGroup.lastGroupId,
                    PersistentData.currentUser.getId(), nameField.getText(),
                    categoryField.getText(), new Date(), descriptionField.getText(),
                    typeChoice.selectedIndex == 0,
                    1);

            newChannel.setFlags(32);

            PersistentData.currentUser.addGroup(newChannel);
            // Decremented after use so the next created channel gets a different id: if
            // lastGroupId is 5, this channel takes 5 and the next one takes 4.
            PlaceGroup.lastGroupId--;

        } else if (command == updateCommand) {

            channel.description = descriptionField.getText();
            channel.category = categoryField.getText();
            // Index 0 sets flag 1, otherwise flag 2.
            channel.setFlags(typeChoice.selectedIndex == 0 ? 1 : 2);

            // Flag 128 is added when flag 256 is set or flag 32 is missing.
            if (channel.hasFlag(256) || !channel.hasFlag(32)) {
                channel.setFlags(128);
            }
            ApplicationController.navigateTo(channelIndex, true);
            return;

        } else if (command == deleteCommand) {
            // Only a channel with both flags 32 and 16384 is removed from the user's groups at
            // once; any other channel is only marked with flag 64.
            if (channel.hasFlag(32) && channel.hasFlag(16384)) {
                PersistentData.currentUser.groups.removeElement(channel);
            } else {
                channel.setFlags(64);
            }
        } else {
            // Unknown commands return without navigating.
            return;
        }
        // Common exit for unjoin, create and delete.
        ApplicationController.navigateTo(channelIndex, true);
    }

    /**
     * Returns the instance of the given channel that is already stored among the user's channels (matched by id), or
     * the given channel if none matches.
     * 
     * @param channel
     *            channel to look up in the app state.
     */
    public static PlaceGroup findJoined(PlaceGroup channel) {
        // Linear scan by getId; the first match wins if ids repeat, and without a match the
        // argument itself is returned.
        Vector channelsCurrentlyJoined = PersistentData.currentUser.groups;
        for (int i = 0; i < channelsCurrentlyJoined.size(); i++) {
            PlaceGroup joinedChannel = (PlaceGroup) (channelsCurrentlyJoined.elementAt(i));
            if (joinedChannel.getId() == channel.getId()) {
                channel = joinedChannel;
                return channel;
            }
        }
        return channel;
    }

    /**
     * Takes a vector of channels and joins them
     * 
     * @param channels
     *            list of channels to join.
     */
    public static void joinChannels(Vector channels, final int screenAfterJoin, boolean failMessageChange, final int screenAfterFail, final boolean hasDirections) {

        StringBuffer channelIds = new StringBuffer("");

        // An empty vector returns before any progress screen is started or request sent.
        if (channels.size() == 0) {
            return;
        }

        PlaceGroup tmpChannel = (PlaceGroup) channels.elementAt(0); // This is for the first channel
        // Builds a comma-separated id list: ids 7, 12 and 30 give "7,12,30".
        channelIds.append(tmpChannel.getId());
        for (int i = 1; i < channels.size(); i++) {
            tmpChannel = (PlaceGroup) channels.elementAt(i);
            channelIds.append("," + tmpChannel.getId());
        }

        Vector params = new Vector();
        Vector paramTypes = new Vector();
        String methodName = "joinGroup";
        // The progress screen is started before the request, and every callback path below closes
        // it with finishProgress.
        ApplicationController.startProgress(screenAfterJoin, screenAfterFail, failMessageChange, hasDirections);
        ApplicationController.updateProgressText("Joining Channel(s).");
        // The parameter order is method name, the value of session, the id list and "false".
        // paramTypes needs one entry per parameter, here four Strings.
        params.addElement(methodName);
        params.addElement(PersistentData.getInstance().session);
        params.addElement(channelIds.toString());
        params.addElement("false");
        paramTypes.addElement("String");
        paramTypes.addElement("String");
        paramTypes.addElement("String");
        paramTypes.addElement("String");

        // The URL is baseUrl followed by "network" and rpcPath.
        NetworkPostThread netThread = new NetworkPostThread(NetworkPostThread.baseUrl + "network" + NetworkPostThread.rpcPath, methodName, "network", params, paramTypes) {
            public final void onError(String err) {
                ApplicationController.updateProgressText("Unexpected Error! Try Again!");
                // Code 2 is the failure code used by every error path here; success uses 4 and an
                // expired session 8.
                ApplicationController.finishProgress(2);
            }

            public final void onResponse(String message) {
                System.out.println("Joining channels response is: " + message);

                // The literal "Network Error" is checked before parsing, since it is not JSON.
                if (message.equals("Network Error")) {
                    ApplicationController.updateProgressText("Network Busy! Try Later!");
                    ApplicationController.finishProgress(2);
                    return;
                }

                try {

                    JsonParser p = new JsonParser(message);
                    JsonArray map = p.get("result");
                    // The first result element must be a numeric string; anything else throws and
                    // ends in the generic catch below.
                    int resCode = Integer.parseInt(map.getString(0));

                    // Any result code of zero or more, except 555, counts as success.
                    if (resCode >= 0 && resCode != 555) { //Then the join was successful
                        //Add all these channels to the app state
                        for (int i = 0; i < channels.size(); i++) {
                            PlaceGroup joinedchannel = (PlaceGroup) channels.elementAt(i);
                            // Channels with flag 2 are not added or flagged, yet the whole join is
                            // still reported as successful.
                            if (!joinedchannel.hasFlag(2)) {
                                PersistentData.currentUser.addGroup(joinedchannel);
                                // Flag 4 is the joined flag tested in showForm.
                                joinedchannel.setFlags(4);
                                joinedchannel.setFlags(32768);
                            }
                        }
                        ApplicationController.updateProgressText("Joining successfull.");
                        ApplicationController.finishProgress(4);
                    } else if (resCode == -1000) { //invalid session or session expired
                        ApplicationController.updateProgressText("Invalid Session or Session Expired!");
                        ApplicationController.finishProgress(8);
                    } else if (resCode == 555) {
                        // For code 555 the second element carries the message shown to the user.
                        String errorMessage = map.getString(1);
                        ApplicationController.updateProgressText(errorMessage);
                        ApplicationController.finishProgress(2);
                    } else {
                        ApplicationController.updateProgressText("Error joining Channel(s)!");
                        ApplicationController.finishProgress(2);
                        System.out.println((String) map.get(1));
                    }

                } catch (ReceiverException e) { // No JSON Parsable message.
                    // Parser failures show the same text as an unknown result code.
                    ApplicationController.updateProgressText("Error joining Channel(s)!");
                    ApplicationController.finishProgress(2);
                    System.out.println(e.getMessage());
                } catch (Exception e) {
                    ApplicationController.updateProgressText("Error joining Channel(s)!");
                    ApplicationController.finishProgress(2);
                    e.printStackTrace();
                }
            }
        };
        // Returns at once; the outcome arrives only through the callbacks above.
        netThread.start();
    }

}
