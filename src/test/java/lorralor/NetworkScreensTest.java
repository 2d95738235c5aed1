/*
 * End-to-end tests of the phone's network screens. Each test first makes its own users on the
 * server with JSON-RPC posts (rpc, newUser, idOf, befriend). It then signs in on the emulated
 * phone, walks the menus with key presses and runs each form's own MenuCommand fields, read by
 * reflection. Finally it checks list rows, titles, progress text, the stored
 * PersistentData.currentUser and the server's logged calls. All tests share one Phone started once
 * per JVM and the static counter behind user names. Phone.through waits for the progress screen
 * before it waits for the next form.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The network screens (channels, channel invites and requests, friends, friend
 * requests, people search, invites, messages, own profile), driven through their own commands
 * against the stand-in server. State-changing tests use users made for them.
 */
public class NetworkScreensTest {

    private static int made;

    /**
     * Phone.start returns at once after its first run, so the server, the Bluetooth stack and the
     * MIDlet come up only once, whichever test class calls it first.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    // ------------------------------------------------------------ fixtures made on the server

    /** A user of the stand-in server, made for one test. */
    private static final class User {
        /**
         * Every made user shares this password; session is filled from the loginUser reply and is
         * sent as the first parameter of later calls.
         */
        String email, password = "pw12345", name, session;
    }

    /**
     * Builds {"id":0,"method":m,"params":["p1","p2"]} with each parameter inserted as a JSON
     * string without escaping; rpc("network","joinGroup",s,"1","false") sends ["s","1","false"].
     * It returns the whole reply body.
     */
    private static String rpc(String service, String method, String... params) throws Exception {
        StringBuffer body = new StringBuffer("{\"id\":0,\"method\":\"" + method + "\",\"params\":[");
        for (int i = 0; i < params.length; i++) {
            // Only the first parameter opens with a bare quote; each later one gets a leading
            // comma.
            body.append(i == 0 ? "\"" : ",\"").append(params[i]).append('"');
        }
        // Phone.start sets http.proxyHost and http.proxyPort, so this plain URL connection also
        // reaches the local server the phone uses.
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkPostThread.baseUrl + service + "/rpc.go").openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body written next.
        c.setDoOutput(true);
        c.getOutputStream().write(body.append("]}").toString().getBytes("UTF-8"));
        // The \A delimiter makes the Scanner's single token the whole reply.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Returns group 1 of the first match; on no match, the assertion message carries the full text
     * so the failing reply shows in the report.
     */
    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    /**
     * Creates the account with empty optional fields and gender "M", then logs in; the account is
     * usable right away because the session comes from a real loginUser call.
     */
    private static User newUser(String name) throws Exception {
        User u = new User();
        u.name = name + (++made);
        u.email = u.name.toLowerCase() + "@example.com";
        rpc("auth", "createUserAccount", u.email, u.password, u.name, "", "", "", "M", "");
        // Expects a reply array opening with status 0 followed by a quoted hex session.
        u.session = find("\\[0,\"([0-9a-f]+)\"", rpc("auth", "loginUser", u.email, u.password));
        return u;
    }

    /** who's id, as from sees it in a people search. */
    private static String idOf(User from, User who) throws Exception {
        // Searches by e-mail, so exactly the wanted user is expected; the first number after
        // "[0,[" is taken as the id.
        return find("\\[0,\\[(\\d+),", rpc("network", "searchForFriends", from.session, who.email));
    }

    /**
     * Requests go both ways; the friend tests then find the other user at row 0 of the friends
     * list.
     */
    private static void befriend(User a, User b) throws Exception {
        rpc("network", "sendFriendRequest", a.session, idOf(a, b));
        rpc("network", "sendFriendRequest", b.session, idOf(b, a));
    }

    // ------------------------------------------------------------ the phone

    private static CustomizedForm form() {
        return Phone.form();
    }

    /** Runs the form's own menu command held in field name. */
    private static void command(String name) throws Exception {
        // Reads the MenuCommand object held in that field of the current form, walking
        // superclasses through Phone.field, and hands it to handleCommand directly; the soft-key
        // menu is skipped.
        form().handleCommand((MenuCommand) Phone.field(form(), name));
    }

    private static int rows() {
        return ((BaseForm) form()).getItemCount();
    }

    /** Moves the focus down to row i of the list. */
    private static void focusRow(int i) {
        // Presses the key at most 20 times; a row that the focus cannot reach fails the assertion
        // below instead of looping forever.
        for (int k = 0; k < 20 && ((BaseForm) form()).getSelectedIndex() != i; k++) {
            Phone.key(-2);
        }
        assertEquals(i, ((BaseForm) form()).getSelectedIndex());
    }

    /** Main menu > Network (the bottom-left icon), then the menu's item held in field item. */
    private static void network(String item) throws Exception {
        // Returns to the main menu before the keys, so each test can navigate from whatever screen
        // it is on.
        ApplicationController.navigateTo(987, true);
        Phone.shown(MainMenu.class);
        Phone.key('8');
        Phone.key('5');
        // The menu entry is the Component held in the named field of the menu form, passed to
        // onItemSelected as a selection would.
        Phone.shown(FriendsMenuScreen.class).onItemSelected((Component) Phone.field(form(), item));
    }

    private static void signIn(User u) throws Exception {
        Phone.signIn(u.email, u.password);
    }

    // ------------------------------------------------------------ channels

    /** Network > channel Search: the box (on the main canvas, through showScreen), then the results. */
    private static SearchChannelsForm searchChannels(String text) throws Exception {
        network("channelSearchItem");
        Phone.shown(AbstractInputForm.class);
        Phone.type("inputField", text);
        // Right soft key submits the box; through returns only after the progress screen has been
        // up or a request has been served.
        Phone.through(Phone::rightSoftKey, SearchChannelsForm.class);
        // the reply shows the list at once and again when the progress screen's half second is over
        Thread.sleep(1000);
        return Phone.shown(SearchChannelsForm.class);
    }

    @Test
    public void searchChannelsOpenOneAndJoinItAddsItToMyChannels() throws Exception {
        User u = newUser("Sam");
        signIn(u);
        SearchChannelsForm found = searchChannels("food");
        assertEquals(1, rows());
        assertEquals("Food Trail", ((PlaceGroup) found.getSelectedItem()).name);
        command("openChannelCommand");
        ChannelEditScreen view = Phone.shown(ChannelEditScreen.class);
        assertEquals("My Role: \nNon-Member", ((WrappedTextItem) Phone.field(view, "roleLabel")).text);
        Phone.through(() -> command("joinCommand"), SearchChannelsForm.class);
        // served collects the server log lines for joinGroup; the suffix checks the last two
        // parameters and a status 0 reply.
        assertTrue(Phone.served("joinGroup").contains(", 2, false] => [0]"));
        network("channelItem");
        Phone.shown(ChannelList.class);
        assertEquals(1, rows());
        // The joined channel carries flag 4, the flag the 555 test expects to stay unset when a
        // join fails.
        assertTrue(((PlaceGroup) ((BaseForm) form()).getSelectedItem()).hasFlag(4));
    }

    @Test
    public void aJoinedChannelShowsAndHidesItsStoriesAndUnjoinDropsIt() throws Exception {
        User u = newUser("Tia");
        // Joins channel 1 on the server before sign-in, so the list fetched at sign-in already
        // holds it.
        rpc("network", "joinGroup", u.session, "1", "false");
        signIn(u);
        network("channelItem");
        Phone.shown(ChannelList.class);
        command("openCommand");
        ChannelEditScreen view = Phone.shown(ChannelEditScreen.class);
        assertEquals("Bangalore Cyclists", ApplicationController.getScreens().title);
        assertEquals("My Role: \nMember", ((WrappedTextItem) Phone.field(view, "roleLabel")).text);
        // Keeps the stored group object so its ownerId can be checked after hiding (-1) and
        // showing (1) stories.
        PlaceGroup channel = (PlaceGroup) PersistentData.currentUser.groups.elementAt(0);
        command("hideStoriesCommand");
        Phone.shown(ChannelEditScreen.class);
        assertEquals(-1, channel.ownerId);
        command("showStoriesCommand");
        Phone.shown(LiveMapReport.class);
        assertEquals(1, channel.ownerId);
        network("channelItem");
        Phone.shown(ChannelList.class);
        command("openCommand");
        Phone.shown(ChannelEditScreen.class);
        command("unjoinCommand");
        Phone.shown(ChannelList.class);
        assertEquals(0, rows());
        // Unjoining must empty both the screen and the cached channel count.
        assertEquals(0, ListCache.countChannels());
    }

    @Test
    public void createChannelAddsAnOwnChannelThatPlacesAreExportedTo() throws Exception {
        signIn(newUser("Uma"));
        network("channelItem");
        Phone.shown(ChannelList.class);
        command("createCommand");
        Phone.shown(ChannelEditScreen.class);
        Phone.type("nameField", "Bird Watch");
        Phone.type("categoryField", "Nature");
        command("createCommand");
        Phone.shown(ChannelList.class);
        assertEquals(1, rows());
        PlaceGroup made = (PlaceGroup) ((BaseForm) form()).getSelectedItem();
        assertEquals("Bird Watch", made.name);
        // A channel created on the phone must carry flag 8 and have a negative id.
        assertTrue(made.hasFlag(8) && made.getId() < 0);
        Vector<MapMarker> places = new Vector<MapMarker>();
        places.addElement(new MapMarker("Lake", 12.97, 77.6, 0f, new Date(), 0));
        ApplicationController.exportPlacesToChannel(places); // as Places (85) > Export to Channel does
        Phone.shown(ChannelList.class);
        command("exportCommand");
        Phone.shown(WaypointListForm.class);
        // Checks for the very MapMarker object exported, by equals on the channel's member list.
        assertTrue(made.members.contains(places.elementAt(0)));
    }

    /** a, a member of Bangalore Cyclists and b's friend, opens the channel's invites with b focused. */
    private static void pickFriendToInvite(User a, User b) throws Exception {
        // Befriending first puts b in the invite list; joining channel 1 makes it the first row of
        // the channel list that openCommand opens.
        befriend(a, b);
        rpc("network", "joinGroup", a.session, "1", "false");
        signIn(a);
        network("channelItem");
        Phone.shown(ChannelList.class);
        command("openCommand");
        Phone.shown(ChannelEditScreen.class);
        assertEquals("Bangalore Cyclists", ApplicationController.getScreens().title);
        command("inviteCommand");
        Phone.shown(FriendsForm.class);
        assertEquals("Send invites", ApplicationController.getScreens().title);
        // b is a's only friend, so row 0 is b.
        focusRow(0);
    }

    @Test
    public void aChannelInviteReachesTheFriendWhoRejectsOneAndAcceptsTheOther() throws Exception {
        User a = newUser("Val"), b = newUser("Wes");
        pickFriendToInvite(a, b);
        // The invite for the focused friend is sent from the phone; the screen returns to the
        // channel view with the success text.
        Phone.through(() -> command("sendInviteCmd"), ChannelEditScreen.class);
        assertEquals("Sending invites successfull.", Phone.progressText());
        // invite mode ends with the invite sent
        network("viewAllItem");
        Phone.shown(FriendsForm.class);
        assertEquals("Friends", ApplicationController.getScreens().title);
        // a joins channel 2 and invites b through rpc, so b receives two invites, one from the
        // phone and one direct.
        rpc("network", "joinGroup", a.session, "2", "false");
        rpc("network", "sendGroupInvite", a.session, idOf(a, b), "2");

        signIn(b);
        network("channelInvitesItem");
        Phone.shown(InviteList.class);
        assertEquals(2, rows());
        FriendItem rejected = (FriendItem) ((BaseForm) form()).getSelectedItem();
        command("rejectCommand");
        Phone.shown(InviteList.class);
        assertEquals(1, rows());
        Phone.through(() -> command("acceptCommand"), InviteList.class);
        assertEquals(0, rows());
        assertEquals(1, PersistentData.currentUser.groups.size());
        // After one reject and one accept, the single stored group must not be the rejected
        // invite's channel.
        assertFalse(rejected.group.name.equals(((PlaceGroup) PersistentData.currentUser.groups.elementAt(0)).name));
    }

    @Test
    public void acceptingAChannelRequestTakesItOffTheList() throws Exception {
        // Deletes every local record store kept for the seeded account (prefix plus the account's
        // derived name), so the sign-in reads channel requests fresh; a store that does not exist
        // yet throws and is ignored.
        for (String store : new String[] {"UN-", "MN-", "FN-", "GN-", "GIN-", "GRN-", "WN-", "EN-", "STN-"}) {
            try {
                RecordStore.deleteRecordStore(store + "carolAtexampleDotcom");
            } catch (Exception e) {
                // not stored yet
            }
        }
        Phone.signIn("carol@example.com", "carol123");
        network("channelRequestsItem");
        Phone.shown(ChannelRequestsForm.class);
        assertEquals(1, rows());
        FriendEntry request = (FriendEntry) ((BaseForm) form()).getSelectedItem();
        command("acceptCommand");
        Phone.shown(ChannelRequestsForm.class);
        assertEquals(0, rows());
        // The accepted request object, kept from before the command, now carries flag 1.
        assertTrue(request.hasFlag(1));
    }

    // ------------------------------------------------------------ friends

    @Test
    public void friendsAreShownOnTheMapAndSentAMessage() throws Exception {
        User a = newUser("Xan"), b = newUser("Yui");
        befriend(a, b);
        // Gives b a location on the server so a's map has a friend position to load.
        rpc("location", "updateMyLocation", b.session, "77.6", "12.95");
        signIn(a);
        network("viewAllItem");
        Phone.shown(FriendsForm.class);
        focusRow(0);
        command("showOnMapCmd");
        Phone.shown(LiveMapReport.class);
        assertTrue(LocateOnMapForm.historyLoaded);

        network("viewAllItem");
        Phone.shown(FriendsForm.class);
        focusRow(0);
        command("sendMessageCmd");
        Phone.shown(AbstractInputForm.class);
        Phone.type("inputField", "Lunch at one?");
        Phone.through(Phone::rightSoftKey, FriendsForm.class);
        assertEquals("Message Sent Successfully", Phone.progressText());
        // The logged sendMessage line must carry b's id as a sees it, the text, and a status 0
        // reply.
        assertTrue(Phone.served("sendMessage").contains(", " + idOf(a, b) + ", Lunch at one?] => [0]"));
    }

    @Test
    public void aFriendsProfileIsShownAndSharingAndDeletingAreKept() throws Exception {
        User a = newUser("Zoe"), b = newUser("Abe");
        befriend(a, b);
        signIn(a);
        network("viewAllItem");
        Phone.shown(FriendsForm.class);
        focusRow(0);
        Friend friend = (Friend) ((BaseForm) form()).getSelectedItem();
        command("viewProfileCmd");
        Phone.shown(ProfileEditForm.class);
        assertEquals(b.name, ApplicationController.getScreens().title);
        // Left soft key leaves the profile and returns to the friends list.
        Phone.leftSoftKey();
        Phone.shown(FriendsForm.class);
        focusRow(0);
        command("shareLocationCmd");
        // Sharing sets flag 2 on the focused Friend; deleting later sets flag 1 and empties the
        // list.
        assertTrue(friend.hasFlag(2));
        Phone.shown(FriendsForm.class);
        focusRow(0);
        command("deleteFriendCmd");
        Phone.shown(FriendsForm.class);
        assertEquals(0, rows());
        assertTrue(friend.hasFlag(1));
    }

    @Test
    public void friendRequestsAreAcceptedAndRejectedAndTheListRebuilt() throws Exception {
        User a = newUser("Bea"), b = newUser("Cy"), c = newUser("Di");
        // Two users each request a's friendship, so a's request list opens with two rows.
        rpc("network", "sendFriendRequest", b.session, idOf(b, a));
        rpc("network", "sendFriendRequest", c.session, idOf(c, a));
        signIn(a);
        network("friendRequestsItem");
        Phone.shown(FriendRequestMenu.class);
        assertEquals(2, rows());
        Friend first = (Friend) ((BaseForm) form()).getSelectedItem();
        command("acceptCommand");
        // The list is rebuilt within the command itself, so rows are checked with no wait.
        assertEquals(1, rows());
        assertTrue(first.hasFlag(16));
        command("rejectCommand");
        assertEquals(0, rows());
        assertEquals(0, ListCache.countFriendRequests());
    }

    @Test
    public void findPeopleAndRequestFriendship() throws Exception {
        // b's generated name is the search text, and exactly one row must match it.
        User a = newUser("Eli"), b = newUser("Quokka");
        signIn(a);
        network("searchItem");
        Phone.shown(AbstractInputForm.class);
        Phone.type("inputField", b.name);
        Phone.through(Phone::rightSoftKey, FriendSearchForm.class);
        assertEquals(1, rows());
        Phone.through(() -> command("requestFriendshipButton"), FriendSearchForm.class);
        assertEquals("Friend Request Sent!", Phone.progressText());
        assertTrue(Phone.served("sendFriendRequest").contains(", " + idOf(a, b) + "] => [0]"));
    }

    @Test
    public void inviteAFriendNeedsATenDigitMobileAndSendsTheInvite() throws Exception {
        User a = newUser("Fay"), b = newUser("Gus");
        signIn(a);
        network("inviteItem");
        Phone.shown(InviteFriendsForm.class);
        Phone.type("emailField", b.email);
        Phone.type("mobileField", "98765");
        // Log length before the first try; an unchanged length proves the five-digit mobile sent
        // no request.
        int sent = Phone.served("sendInvite").length();
        command("inviteCommand");
        assertEquals(sent, Phone.served("sendInvite").length());
        Phone.type("mobileField", "9876543210");
        // A ten-digit number passes, and the flow ends back on the network menu.
        Phone.through(() -> command("inviteCommand"), FriendsMenuScreen.class);
        assertEquals("User Invited successfully!!", Phone.progressText());
    }

    // ------------------------------------------------------------ messages

    @Test
    public void aMessageIsOpenedRepliedToAndDeleted() throws Exception {
        User a = newUser("Hal"), b = newUser("Ivy");
        befriend(a, b);
        // a messages b on the server, so b's message list holds one row at sign-in.
        rpc("network", "sendMessage", a.session, idOf(a, b), "Coffee?");
        signIn(b);
        // From the main menu left by signIn, these keys open the message list.
        Phone.key('6');
        Phone.key('5');
        Phone.shown(MessageListForm.class);
        assertEquals(1, rows());
        command("openCommand");
        Phone.shown(ReplyForm.class);
        assertEquals("Coffee?", ((WrappedTextItem) Phone.field(form(), "messageItem")).text);
        command("replyCommand");
        Phone.shown(AbstractInputForm.class); // the reply box goes through showScreen
        Phone.type("inputField", "Yes, at ten");
        Phone.through(Phone::rightSoftKey, ReplyForm.class);
        // The reply goes to a, so the log must carry a's id as b sees it.
        assertTrue(Phone.served("sendMessage").contains(", " + idOf(b, a) + ", Yes, at ten] => [0]"));
        Phone.leftSoftKey();
        Phone.shown(MessageListForm.class);
        command("deleteCommand");
        Phone.shown(MessageListForm.class);
        assertEquals(0, rows());
    }

    // ------------------------------------------------------------ own profile

    /** Main menu > Settings (bottom-right icon) > My Profile. */
    private static ProfileEditForm myProfile() throws Exception {
        // Same route as network() to the main menu, then three keys and the right soft key to the
        // profile form.
        ApplicationController.navigateTo(987, true);
        Phone.shown(MainMenu.class);
        Phone.key('8');
        Phone.key('6');
        Phone.key('5');
        Phone.shown(SettingsMenu.class);
        Phone.rightSoftKey();
        return Phone.shown(ProfileEditForm.class);
    }

    @Test
    public void theOwnProfileShowsTheMobileFieldAndSaves() throws Exception {
        signIn(newUser("Jo"));
        ProfileEditForm profile = myProfile();
        TrackutCanvas host = ApplicationController.getScreens();
        boolean shown = false;
        // Checks that the form's mobileField object is actually one of the host canvas's
        // components, not just a field of the form.
        for (int i = 0; i < host.getComponentCount(); i++) {
            shown |= host.getComponent(i) == Phone.field(profile, "mobileField");
        }
        assertTrue(shown);
        Phone.type("displayNameField", "Jojo");
        Phone.type("mobileField", "9000000001");
        command("saveCommand");
        Phone.shown(LiveMapReport.class);
        assertEquals("Jojo", PersistentData.currentUser.name);
        assertEquals("9000000001", PersistentData.currentUser.mobile);
    }

    @Test
    public void theOwnProfileStartsFromWhatIsStoredAndSavesTheDateOfBirth() throws Exception {
        signIn(newUser("Lu"));
        // Gender is set on the stored user before the form opens; after the save it must still be
        // "F", and the name must be an empty string.
        PersistentData.currentUser.gender = "F";
        myProfile();
        Phone.type("mobileField", "9000000002");
        Phone.type("dobField", "1990-01-01");
        command("saveCommand");
        Phone.shown(LiveMapReport.class);
        assertEquals("1990-01-01", PersistentData.currentUser.dateOfBirth);
        assertEquals("F", PersistentData.currentUser.gender);
        assertEquals("", PersistentData.currentUser.name);
    }

    @Test
    public void changePasswordRefusesAWrongOldOneThenSignInTakesTheNewOne() throws Exception {
        User u = newUser("Kai");
        signIn(u);
        myProfile();
        command("changePasswordCommand");
        Phone.shown(AlertForm.class);
        Phone.type("oldPasswordField", "nope");
        Phone.type("newPasswordField", "NewPw77");
        // A wrong old password shows its error and stays on the password form; the right one below
        // returns to the profile.
        Phone.through(() -> command("changeCommand"), AlertForm.class);
        assertEquals("Old password is wrong!", Phone.progressText());
        Phone.type("oldPasswordField", u.password);
        Phone.type("newPasswordField", "NewPw77");
        Phone.through(() -> command("changeCommand"), ProfileEditForm.class);
        assertEquals("Password changed successfully!", Phone.progressText());
        // Signing in with the new password proves the change reached the server.
        Phone.signIn(u.email, "NewPw77");
        assertEquals(u.email, PersistentData.currentUser.login);
    }

    // ------------------------------------------------------------ slips

    @Test
    public void aServerMessage555OnJoinIsShownAndNothingIsJoined() throws Exception {
        // The search runs against the usual server; only the join inside the block goes to the
        // one-reply server.
        signIn(newUser("Mo"));
        SearchChannelsForm found = searchChannels("food");
        PlaceGroup channel = (PlaceGroup) found.getSelectedItem();
        // withServerSaying points the phone's proxy settings at a server that answers every
        // request with CLOSED_555, and clears them in a finally block.
        Phone.withServerSaying(Phone.CLOSED_555, () -> {
            Phone.through(() -> command("joinChannelsCommand"), SearchChannelsForm.class);
            assertEquals("Closed for repairs", Phone.progressText());
            assertEquals(0, PersistentData.currentUser.groups.size());
            // A failed join must leave no stored group and no flag 4 on the found channel.
            assertFalse(channel.hasFlag(4));
        });
    }

    @Test
    public void aServerMessage555OnSendingChannelInvitesIsShown() throws Exception {
        // The setup's requests use the usual server; only the send inside the block gets the 555
        // reply.
        pickFriendToInvite(newUser("Oz"), newUser("Pia"));
        Phone.withServerSaying(Phone.CLOSED_555, () -> {
            Phone.through(() -> command("sendInviteCmd"), ChannelEditScreen.class);
            assertEquals("Closed for repairs", Phone.progressText());
        });
    }

    @Test
    public void aSearchReplyWithAnUnreadableFieldEndsInAnErrorAndTheSearchBox() throws Exception {
        // Each canned reply answers every request made in its block; each search must end back on
        // the input box with its error text.
        signIn(newUser("Ned"));
        // a user with no sign-up time, a channel with no relation
        Phone.withServerSaying("{\"id\":1,\"result\":[0,[7,\"null\",\"Ann\",\"Ann\",\"Lee\",\"null\",\"Female\",\"null\",\"null\",\"null\",\"null\",\"null\"]]}", () -> {
            network("searchItem");
            Phone.shown(AbstractInputForm.class);
            Phone.type("inputField", "Ann");
            Phone.through(Phone::rightSoftKey, AbstractInputForm.class);
            assertEquals("Error retrieving Friends!", Phone.progressText());
        });
        Phone.withServerSaying("{\"id\":1,\"result\":[0,\"1\",[9,\"1\",\"Hikers\",\"Outdoors\",\"2026-01-05\",\"Walks\",\"true\",\"3\",\"null\"]]}", () -> {
            network("channelSearchItem");
            Phone.shown(AbstractInputForm.class);
            Phone.type("inputField", "hik");
            Phone.through(Phone::rightSoftKey, AbstractInputForm.class);
            assertEquals("Error searching Channels!", Phone.progressText());
        });
    }
}
