/*
 * Holds one user's profile fields, a flag word, and lists of friends, groups, places, stories,
 * events, messages, channel invites and channel requests. The set methods adopt the caller's
 * vector and index each element. The add methods insert at the front so the latest addition comes
 * first, while messages are appended instead. The remove methods unindex with a key rebuilt from
 * the item's current name before removing by position. updateFlags keeps the mode bits of flags
 * consistent, and the count methods tally entries by their own flag filters, with the static ones
 * reading PersistentData.currentUser rather than this instance.
 */
package lorralor;

import java.util.Vector;

/**
 * Per-user lists. Adding, removing or setting friends, groups, places, stories and events also
 * updates the view-state index keyed by item name. Messages, channel invites and channel requests are not indexed.
 */
public final class ListCache extends LocatedItem {

  public static final String[] categoryNames =
      {
      "Restaurants", "Theatres", "Malls", "Hospitals", "Petrol Bunks", "ATM"
      };


  public String firstName = "";


  public String lastName = "";

  public String login = "";

  public String password = "";

  public String gender = "";

  public String dateOfBirth;

  public Vector friends;


  public Vector messages;

  public Vector groups;

  public Vector channelRequests;

  public Vector channelInvites;

  public Vector places;

  public Vector stories;

  public Vector events;

  public String country = "";


  public String mobile = "";

  /**
   * Bit word read by checkFlags and changed by updateFlags.
   */
  public int flags;


  public int tagMask = 1;

  /**
   * Every list starts empty rather than null, so the add and count methods work before any setter
   * runs.
   */
  public ListCache() {
    friends = new Vector();
    groups = new Vector();
    messages = new Vector();
    channelRequests = new Vector();
    channelInvites = new Vector();
    places = new Vector();
    stories = new Vector();
    events = new Vector();
  }


  /**
   * The passed vector becomes the list itself, so later changes by the caller show here; each
   * element must be a Friend or the cast throws.
   */
  public final void setFriends(Vector items) {
    friends = items;

    LocatedItem item = null;

    for (int i = 0; i < items.size(); i++) {
      item = (Friend) items.elementAt(i);

      ApplicationController.getSearchIndex()
          .indexWord(new AccountKey(item.name, item));
    }
  }


  public final void addFriend(Friend item) {
    // Inserting at 0 puts the latest friend first.
    friends.insertElementAt(item, 0);
    ApplicationController.getSearchIndex()
        .indexWord(new AccountKey(item.name, item));
  }


  public final void removeFriend(int index) {
    // The key is rebuilt from the item's current name, so it matches the indexed key only if the
    // name has not changed since indexing; an out-of-range index throws before anything is
    // unindexed.
    LocatedItem item = (Friend) friends.elementAt(index);
    ApplicationController.getSearchIndex()
        .unindexWord(new AccountKey(item.name, item));
    friends.removeElementAt(index);

  }


  public final void setGroups(Vector items) {
    groups = items;

    PlaceGroup group = null;

    for (int i = 0; i < items.size(); i++) {
      group = (PlaceGroup) items.elementAt(i);

      ApplicationController.getSearchIndex()
          .indexWord(new AccountKey(group.name, group));


      // A group's newPlaces are indexed as well, and a null newPlaces is skipped; this local
      // shadows the places field.
      Vector places = group.newPlaces;

      if (places != null) {
        LocatedItem item = null;

        for (int j = 0; j < places.size(); j++) {
          item = (MapMarker) places.elementAt(j);

          ApplicationController.getSearchIndex()
              .indexWord(new AccountKey(item.name, item));
        }
      }
    }

  }


  /**
   * Groups are unique by id: adding id 5 twice keeps one entry and indexes it once.
   */
  public final void addGroup(PlaceGroup item) {
    PlaceGroup group = null;
    for (int i = 0; i < groups.size(); i++) {
      group = (PlaceGroup) groups.elementAt(i);

      if (group.getId() == item.getId()) {
        return;
      }
    }
    groups.insertElementAt(item, 0);
    ApplicationController.getSearchIndex()
        .indexWord(new AccountKey(item.name, item));
  }


  public final void removeGroup(int index) {
    LocatedItem item = (PlaceGroup) groups.elementAt(index);
    ApplicationController.getSearchIndex()
        .unindexWord(new AccountKey(item.name, item));
    groups.removeElementAt(index);
  }


  public final void setPlaces(Vector items) {
    places = items;

    LocatedItem item = null;

    // Loops over the field, which at this point is the vector just passed in.
    for (int i = 0; i < places.size(); i++) {
      item = (MapMarker) places.elementAt(i);

      ApplicationController.getSearchIndex()
          .indexWord(new AccountKey(item.name, item));
    }
  }


  public final void setStories(Vector items) {
    stories = items;

    LocatedItem item = null;

    for (int i = 0; i < stories.size(); i++) {
      item = (MessageRecord) stories.elementAt(i);

      ApplicationController.getSearchIndex()
          .indexWord(new AccountKey(item.name, item));
    }
  }


  public final void setEvents(Vector items) {
    events = items;

    LocatedItem item = null;

    for (int i = 0; i < events.size(); i++) {
      item = (ChannelPoi) events.elementAt(i);

      ApplicationController.getSearchIndex()
          .indexWord(new AccountKey(item.name, item));
    }
  }


  public final void addStory(MessageRecord item) {
    stories.insertElementAt(item, 0);
    ApplicationController.getSearchIndex()
        .indexWord(new AccountKey(item.name, item));
  }


  public final void removeStory(int index) {
    LocatedItem item = (MessageRecord) stories.elementAt(index);
    ApplicationController.getSearchIndex()
        .unindexWord(new AccountKey(item.name, item));
    stories.removeElementAt(index);
  }


  public final void addEvent(ChannelPoi event) {
    events.insertElementAt(event, 0);
    ApplicationController.getSearchIndex()
        .indexWord(new AccountKey(event.name, event));
  }


  public final void removeEvent(int index) {
    LocatedItem item = (ChannelPoi) events.elementAt(index);
    ApplicationController.getSearchIndex()
        .unindexWord(new AccountKey(item.name, item));
    events.removeElementAt(index);
  }


  public final void addPlace(MapMarker item) {
    places.insertElementAt(item, 0);
    ApplicationController.getSearchIndex()
        .indexWord(new AccountKey(item.name, item));
  }


  public final void removePlace(int index) {
    LocatedItem item = (MapMarker) places.elementAt(index);
    ApplicationController.getSearchIndex()
        .unindexWord(new AccountKey(item.name, item));
    places.removeElementAt(index);
  }


  /**
   * Appended at the end, unlike the other add methods, which insert at 0.
   */
  public final void addMessage(TrackedItem item) {
    messages.addElement(item);
  }


  /**
   * True only when every bit of val is set: flags 0x4001 give true for 0x4001 and false for
   * 0x4002, and val 0 is always true.
   */
  public final boolean checkFlags(int val) {
    if ((flags & val) == val) {
      return true;
    }
    return false;
  }


  /**
   * Bits 0x4000 and 0x8000 are kept mutually exclusive. 0x100 survives only alongside 0x4000 and
   * follows alternateFlag. If bits holds both, the 0x8000 block runs last and wins. Bit 1 also
   * applies the 0x4000 rules, so bits 0x0001 leaves flags with 1 and 0x4000 set. The result is
   * always true.
   */
  public final boolean updateFlags(int bits) {
    // 16384 and 32768 are 0x4000 and 0x8000.
    if ((bits & 0x4000) == 16384) {
      if (ApplicationController.alternateFlag) {
        flags |= 0x100;
      } else {
        flags &= ~0x100;
      }
      flags |= 0x4000;
      flags &= ~0x8000;
    }


    if ((bits & 0x8000) == 32768) {
      flags |= 0x8000;
      flags &= ~0x4000;
      flags &= ~0x100;
    }


    if ((bits & 1) == 1) {
      flags |= 1;
      // The recursive call carries no bit 1, so it runs only the 0x4000 block, once. Because it
      // runs after the 0x8000 block, bits 0x8001 end with flags holding 1 and 0x4000, with 0x8000
      // cleared.
      updateFlags(16384);

    }
    return true;
  }


  public final void addChannelInvite(FriendItem item) {
    channelInvites.insertElementAt(item, 0);
  }


  public final void addChannelRequest(FriendEntry item) {
    channelRequests.insertElementAt(item, 0);
  }


  /**
   * Same test as loadFriends in the friends form, but on this instance's friends rather than
   * currentUser's.
   */
  public final int countFriends() {
    int count = 0;

    for (int i = 0; i < friends.size(); i++) {
      Friend friend = (Friend) friends.elementAt(i);
      if (!friend.hasFlag(1) &&
          !friend.hasFlag(8)) {
        count++;
      }
    }
    return count;
  }


  /**
   * Counts friends with flag 8 and neither 16 nor 32.
   */
  public static int countFriendRequests() {
    int count = 0;
    Vector friends = PersistentData.currentUser.friends;
    Friend friend = null;

    for (int i = 0; i < friends.size(); i++) {
      friend = (Friend) friends.elementAt(i);
      if (friend.hasFlag(8) &&
          !friend.hasFlag(16) &&
          !friend.hasFlag(32)) {
        count++;
      }
    }
    return count;
  }


  public static int countChannels() {
    int count = 0;
    Vector groups = PersistentData.currentUser.groups;
    PlaceGroup group = null;

    for (int i = 0; i < groups.size(); i++) {
      group = (PlaceGroup) groups.elementAt(i);
      // A group is skipped only when it has 16384 together with 512 or 64; a group with 512 alone
      // still counts.
      if (group.hasFlag(16384) &&
          (group.hasFlag(512) ||
          group.hasFlag(64))) {
        continue;
      }
      count++;
    }
    return count;
  }


  public static int countChannelInvites() {
    int count = 0;
    Vector channelInvites = PersistentData.currentUser.channelInvites;
    FriendItem item = null;

    for (int i = 0; i < channelInvites.size(); i++) {
      item = (FriendItem) channelInvites.elementAt(i);
      // Only invites without SELECTED_FLAG count.
      if (!item.hasFlag(FriendItem.SELECTED_FLAG)) {
        count++;
      }
    }
    return count;
  }


  /**
   * Only channel requests with neither flag 1 nor flag 2 count.
   */
  public static int countChannelRequests() {
    int count = 0;
    Vector channelRequests = PersistentData.currentUser.channelRequests;
    FriendEntry item = null;

    for (int i = 0; i < channelRequests.size(); i++) {
      item = (FriendEntry) channelRequests.elementAt(i);
      if (!item.hasFlag(1) && !item.hasFlag(2)) {
        count++;
      }
    }
    return count;
  }

}
