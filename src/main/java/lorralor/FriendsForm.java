/*
 * Lists the current user's friends in a multiple-choice, searchable form and runs bulk actions on
 * the selected rows. showForm rebuilds the rows through loadFriends and attaches one of two
 * command sets, chosen by inviteMode. One is the normal set (map, message, profile, share,
 * unshare, delete); the other is the invite set, which beginInvite turns on. handleCommand
 * dispatches each menu command, and the invite command builds a comma-separated id list that
 * sendInvites posts on a background thread, reporting the outcome only through the progress
 * display. The static returnCode, set by showFriendsList, is where Back returns.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FriendsForm extends AbstractSearchForm {

  /**
   * Title passed to host.setTitle by showForm; beginInvite and endInvite switch it, so a change
   * shows only on the next showForm.
   */
  private String title;


  private MenuCommand viewProfileCmd = new MenuCommand("View Profile");

  private MenuCommand deleteFriendCmd = new MenuCommand("Delete Friend(s)");

  private MenuCommand shareLocationCmd = new MenuCommand("Share My Location");

  private MenuCommand sendMessageCmd = new MenuCommand("Send Message");

  private MenuCommand unshareLocationCmd = new MenuCommand("Unshare My Location");

  private MenuCommand showOnMapCmd = new MenuCommand("Show on Map");

  private MenuCommand sendInviteCmd = new MenuCommand("Send Invite");

  /**
   * Chooses the command set in showForm; cleared by endInvite on Back and at the start of
   * sendInvites.
   */
  private boolean inviteMode;

  /**
   * Group whose id and name go into the invite request; only beginInvite assigns it, and endInvite
   * leaves it unchanged.
   */
  private PlaceGroup selectedGroup;

  /**
   * Static, so it outlives rebuilds of this form; showFriendsList sets it and Back hands it to
   * navigateBack.
   */
  private static int returnCode = 0;


  public FriendsForm() {
    // Multiple choice lets several rows be selected at once, which the share, delete, map, message
    // and invite actions iterate over.
    super(BaseForm.MULTIPLE_CHOICE, false);
    title = "Friends";
  }


  /**
   * Invite mode stays on until Back or sendInvites calls endInvite. sendInvites dereferences
   * selectedGroup, so a group must be set before sendInviteCmd can be used.
   */
  public final void beginInvite(PlaceGroup group) {
    title = "Send invites";
    selectedGroup = group;
    inviteMode = true;
  }


  private void endInvite() {
    title = "Friends";
    inviteMode = false;
  }


  /**
   * Stores the code to return to before navigating to 20, the same code this form's own commands
   * pass to navigateTo to redisplay it.
   */
  public static void showFriendsList(int previousCode, boolean allowCache) {
    returnCode = previousCode;
    ApplicationController.navigateTo(20, allowCache);
  }


  public final void showForm(boolean allowCache) {
    clearForm();
    showWithSearchField();
    host.setTitle(title);

    int focusIndex = 0;

    // With allowCache true the list is reset and reloaded, and focusIndex ends as the row count.
    // Otherwise getMatchIndex is tried first, and a result of -1 falls back to loading every
    // friend.
    if (allowCache) {
      reset();
      loadFriends();
      focusIndex = getItemCount();

    } else {
      focusIndex = getMatchIndex();

      if (focusIndex == -1) {
        loadFriends();
        focusIndex = getItemCount();
      }
    }

    // A focusIndex of 0, from an empty list or a match index of 0, leaves only Back with no menu
    // commands.
    if (focusIndex == 0) {
      setSoftKeyLabels("Back", "");
    } else if (inviteMode) {
      setSoftKeyLabels("Back", "More");
      host.currentList.addCommand(sendInviteCmd, 11);
      host.currentList.addCommand(viewProfileCmd, 11);
    } else {
      setSoftKeyLabels("Back", "More");
      host.currentList.addCommand(showOnMapCmd, 11);
      host.currentList.addCommand(sendMessageCmd, 11);
      host.currentList.addCommand(viewProfileCmd, 11);
      host.currentList.addCommand(shareLocationCmd, 11);
      host.currentList.addCommand(unshareLocationCmd, 11);
      host.currentList.addCommand(deleteFriendCmd, 11);
    }


    // Back is added in every branch, with 12 where the menu commands use 11.
    host.currentList.addCommand(Commands.backCommand, 12);

    host.currentList.setRightListener(this);
    host.currentList.setLeftListener(this);

    System.out.println(
        "customized the form and total items is " + this.getItemCount());

  }


  /**
   * This uses the same flag filter as ListCache.countFriends, so that count equals the number of
   * rows built here.
   */
  private void loadFriends() {
    // Clearing first keeps a reload from appending a second copy of every row.
    clearItems();
    Vector friends = PersistentData.currentUser.friends;
    Friend friend = null;
    for (int i = 0; i < friends.size(); i++) {
      friend = (Friend) friends.elementAt(i);

      // skip friends flagged 1 or 8
      if (!friend.hasFlag(1) && !friend.hasFlag(8)) {
        // The Friend itself is stored as the row's value, which the command handlers cast back
        // from the selection.
        addOption(describeFriend(friend), friend);
      }
    }

  }


  public final void handleCommand(MenuCommand command) {

    if (command == viewProfileCmd) {
      System.out.println("view profile ");

      // Null means no row is selected, so nothing opens.
      Object friend = getSelectedItem();
      if (friend == null) {
        return;
      }
      // Passes 20 so the profile screen can come back to this list.
      ProfileEditForm
          .openProfile((Friend) friend, 20);

      System.out.println("view profile finished");

      return;
    } else if (command == Commands.backCommand) {
      // Leaving invite mode here makes the next showForm use the normal title and commands.
      if (inviteMode) {
        endInvite();
      }
      ApplicationController.navigateBack(returnCode);
      return;
    } else if (command == shareLocationCmd) {
      // Only the selected friends' flags change; navigateTo with allowCache false then redisplays
      // the list through the getMatchIndex path of showForm.
      setLocationSharing(1);
      ApplicationController
          .navigateTo(20, false);
      return;
    } else if (command == unshareLocationCmd) {
      setLocationSharing(2);
      ApplicationController
          .navigateTo(20, false);
      return;
    } else if (command == deleteFriendCmd) {
      // Delete passes 3, which setLocationSharing turns into setFlags(1); loadFriends skips any
      // friend for which hasFlag(1) holds.
      setLocationSharing(3);
      ApplicationController.navigateTo(20);
      return;
    } else if (command == showOnMapCmd) {
      // The whole selection becomes LocateOnMapForm.history, while only friends with usable
      // coordinates become map points.
      Vector trackedItems = getSelectedItems();

      if (trackedItems == null) {
        return;
      }
      LocateOnMapForm.history = trackedItems;
      GeoPoint2[] points = new GeoPoint2[trackedItems.size()];
      Friend friend = null;
      GeoPoint2 pt = null;
      int count = 0;
      for (int i = 0; i < trackedItems.size(); i++) {
        friend = (Friend) trackedItems.elementAt(i);

        pt = friend.getLocation();

        // A null location, or a latitude or longitude of exactly 0, drops the friend. For example,
        // three selected friends, one with no location and one at latitude 0, give count 1.
        if (pt != null && pt.latitude != 0 && pt.longitude != 0) {
          points[count++] = pt;
        }
        if (pt != null) {
          System.out.println("Friend " + friend.name + " s location is " +
              pt.longitude + ":" + pt.latitude);
        }
      }

      // Copies the first count points into an exact-size array so no null slots reach
      // setMapObjects.
      GeoPoint2[] gpsPoints = new GeoPoint2[count];

      for (int i = 0; i < count; i++) {
        gpsPoints[i] = points[i];
      }

      // With no usable point the map is not opened and a message is shown instead.
      if (count == 0) {
        ApplicationController.informMessage(
            "Locations not available for all of the selected Friends.");
      } else {
        System.out.println("Panning locations of friends");
        ApplicationController.navigateTo(4, false);

        if (count > 0) {
          ApplicationController.setMapObjects(gpsPoints);
        }
      }


      // Set in both branches, after the history vector was stored above.
      LocateOnMapForm.historyLoaded = true;

      return;
    } else if (command == sendMessageCmd) {

      // Names are joined by newlines and ids by commas, so friends with ids 7 and 9 give "7,9".
      final Vector trackedItems = getSelectedItems();

      if (trackedItems == null) {
        return;
      }

      Friend selectedFriend = (Friend) trackedItems.elementAt(0);


      final StringBuffer names = new StringBuffer(selectedFriend.name);

      final StringBuffer ids =
          new StringBuffer("" + selectedFriend.getId());

      for (int i = 1; i < trackedItems.size(); i++) {
        selectedFriend = (Friend) trackedItems.elementAt(i);

        names.append("\n" + selectedFriend.name);
        ids.append("," + selectedFriend.getId());

      }


      // The anonymous form's onSubmit reads the final ids buffer and sends the typed text to every
      // selected id, passing 20 for both return codes.
      AbstractInputForm messageForm = new AbstractInputForm(-1,
          20, "Send Message", "", "", 300) {

        public final void onSubmit(String text) {

          ReplyForm
              .sendMessage(text, "" + ids, 20,
                  20, false, false);
          System.out.println(" sending message " + text + " to " + ids +
              "names " + names.toString());

        }


      };
      ApplicationController.showScreen(messageForm);

      return;
    } else if (command == sendInviteCmd) {
      // The ids are joined as in the message case and handed to sendInvites, which reads
      // selectedGroup and so needs beginInvite to have run.
      Vector selectedFriends = getSelectedItems();

      if (selectedFriends == null) {
        return;
      }

      Friend selectedFrd = (Friend) selectedFriends.elementAt(0);

      StringBuffer cFids = new StringBuffer("" + selectedFrd.getId());

      System.out.println("Friend name is " + selectedFrd.name);

      for (int i = 1; i < selectedFriends.size(); i++) {
        selectedFrd = (Friend) selectedFriends.elementAt(i);
        cFids.append("," + selectedFrd.getId());
        System.out.println("Friend name is " + selectedFrd.name);
      }

      System.out.println("sending invites to " + cFids);
      sendInvites(cFids.toString());
      return;
    }
  }


  /**
   * Each selected friend's flags are set through setFlags; for example, visibility 3 reaches the
   * last branch and passes 1. A null selection changes nothing.
   */
  private void setLocationSharing(int visibility) {
    Vector trackedItems = getSelectedItems();

    if (trackedItems == null) {
      return;
    }
    Friend friend = null;

    for (int i = 0; i < trackedItems.size(); i++) {
      friend = (Friend) trackedItems.elementAt(i);

      // 1 = share, 2 = unshare, otherwise delete
      friend.setFlags(visibility == 1 ? 2
          : visibility == 2 ? 4
              : 1);
    }
  }


  /**
   * The post runs on its own thread, and its outcome is reported only through the progress text
   * and finishProgress.
   */
  private void sendInvites(String cFids) {

    // endInvite runs before the request, so the title and commands revert whatever the outcome;
    // selectedGroup stays set and is read below.
    endInvite();
    ApplicationController
        .startProgress(923,
            923, false, false);
    ApplicationController.updateProgressText("Sending invites.");

    // params and types run in step, one "String" type per parameter: method name, session, ids,
    // group id and invite text, five each. A new parameter needs a matching type entry.
    Vector params = new Vector();
    Vector types = new Vector();
    String SEND_GROUP_INVITE = "sendGroupInvite";
    params.addElement(SEND_GROUP_INVITE);

    params.addElement(PersistentData.getInstance().session);
    // A trailing ", " is appended, so ids 7 and 9 are sent as "7,9, ".
    params.addElement(cFids + ", ");
    params.addElement(selectedGroup.getId() + "");

    params.addElement(PersistentData.currentUser.name + " has invited you to join the Channel " +
        selectedGroup.name.toUpperCase() +
        " <a href=\'/trackut/view/groupsHome.go?queryGroupId=" +
        selectedGroup.getId() + "\' >Click here <\\/a> to go to the home page");
    types.addElement("String");
    types.addElement("String");
    types.addElement("String");
    types.addElement("String");
    types.addElement("String");


    // The URL joins baseUrl, "network" and rpcPath; the method name is passed separately as well
    // as being the first parameter.
    NetworkPostThread post = new NetworkPostThread(
        NetworkPostThread.baseUrl + "network" +
        NetworkPostThread.rpcPath, SEND_GROUP_INVITE,
        "network", params, types) {

      // Every failure path here and in onResponse passes 2 to finishProgress; success passes 4 and
      // an expired session 8.
      public final void onError(String message) {
        ApplicationController
            .updateProgressText("Unexpected Error! Try Again!");
        ApplicationController
            .finishProgress(2);


      }


      public final void onResponse(String result) {

        System.out.println("Sending invites response is: " + result);

        // This exact string is treated as a transport failure before any JSON parsing.
        if (result.equals("Network Error")) {
          ApplicationController.updateProgressText("Network Busy! Try Later!");
          ApplicationController
              .finishProgress(2);
          return;
        }

        // A missing "result" array, a non-numeric code or any other exception lands in the catch
        // blocks below, which also end the progress with 2.
        try {
          JsonParser parser = new JsonParser(result);
          JsonArray array = parser.get("result");

          // Element 0 of "result" is a numeric code: non-negative other than 555 means success,
          // -1000 means session expired, and 555 carries the message in element 1. Any other
          // value is a generic error.
          int index = Integer.parseInt(array.getString(0));

          // For example, a code of "3" reports success, while "555" shows the server's own text
          // from element 1.
          if (index >= 0 && index != 555) {

            ApplicationController.updateProgressText(
                "Sending invites successfull.");
            ApplicationController
                .finishProgress(4);
            return;
          } else if (index == -1000) {
            ApplicationController
                .updateProgressText("Invalid Session or Session Expired!");
            ApplicationController
                .finishProgress(8);
            return;
          } else if (index == 555) {
            ApplicationController.updateProgressText(array.getString(1));
            ApplicationController
                .finishProgress(2);
          } else {
            ApplicationController
                .updateProgressText("Error in sending invites...");
            ApplicationController
                .finishProgress(2);
            System.out.println((String) array.get(1));
          }

        } catch (ReceiverException ex) {
          ApplicationController.updateProgressText("Error sending invites!");
          ApplicationController
              .finishProgress(2);
          System.out.println(ex.getMessage());

        } catch (Exception e) {
          ApplicationController.updateProgressText("Error sending invites!!");
          ApplicationController
              .finishProgress(2);
          e.printStackTrace();
        }


      }
    };
    // start returns at once; the handlers above run later on the post thread.
    post.start();

  }


  /**
   * Two-line row label: the name, then the status text, " : ", and the first and last names
   * separated by a space.
   */
  public static String describeFriend(Friend friend) {

    return friend.name + "\n" + friend.statusText + " : " + friend.firstName +
        " " + friend.lastName;
  }


  /**
   * Rows carry no icons.
   */
  public final Image getIcon(LocatedItem item) {
    return null;
  }


  public final String getLabel(LocatedItem item) {

    // Only type 32 items are cast to Friend; any other type gets an empty label.
    if (item.type == 32) {
      return describeFriend((Friend) item);
    }
    return "";

  }


  /**
   * Redisplays with allowCache false, so showForm looks up the search match before reloading rows.
   */
  public final void onSearchDone() {
    ApplicationController
        .navigateTo(20, false);
  }

}
