/*
 * End-to-end tests that drive the app in a phone emulator the way a user would. They sign in, step
 * through menus with key presses, and then check three things: the calls the test server answered
 * (counted from Phone.served), the data held in PersistentData and its record stores, and the
 * entries in NotificationQueue. All tests share static state: the PersistentData singleton and
 * currentUser, the notification queue, the proxy settings and the platformRequests log. Tests that
 * change this state restore it in finally blocks so later tests are unaffected. The emulator is
 * started once before any test, and some tests call Phone.start again before touching that state.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorralor.gps.GPS;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Requests, JSON replies and the stored user data, driven as a user would. */
public class NetTest {

    /**
     * Collects the text of every emulator Message. The update test reads it to see which address
     * was handed to the platform. Vector's synchronized methods let the listener append while the
     * test thread reads toString.
     */
    private static final Vector<String> platformRequests = new Vector<String>();

    @BeforeClass
    public static void startPhone() throws Exception {
        // The listener is registered before Phone.start, so messages raised during start-up are
        // captured too.
        Message.addListener((level, title, text, t) -> platformRequests.add(text));
        Phone.start();
    }

    /** How often the stand-in server has answered method. */
    private static int calls(String method) {
        // Phone.served gives one line per answered call of method.
        String lines = Phone.served(method);
        // The empty check is needed because "".split("\n") returns one element, which would count
        // an unanswered method as called once.
        return lines.isEmpty() ? 0 : lines.split("\n").length;
    }

    /** Settings > the item at offset from "Proxy Settings" (0 Proxy, 1 tags, 5 Update, 6 Sync, 7 About, 8 Logout). */
    private static void settingsItem(int offset) throws Exception {
        ApplicationController.navigateTo(100, true);
        Phone.waitFor("the settings menu", () -> Phone.shows(SettingsMenu.class));
        boolean a = PersistentData.locationSupported, b = PersistentData.bluetoothSupported;
        // The settings list gains one extra item above Proxy Settings when location or Bluetooth
        // is supported, and another when both are. With location only and offset 6, down is 1 + 1
        // + 0 + 6 = 8 presses; with neither, it is 7.
        int down = 1 + (a || b ? 1 : 0) + (a && b ? 1 : 0) + offset;
        for (int i = 0; i < down; i++) {
            Phone.key(-2);
        }
        // The right soft key opens whichever item the presses landed on.
        Phone.rightSoftKey();
    }

    private static void signIn(String email, String password) throws Exception {
        LoginForm login = Phone.loginForm();
        login.emailField.setText(email);
        login.passwordField.setText(password);
        // Waits until the main menu is showing, so callers can rely on a signed-in user.
        Phone.through(Phone::rightSoftKey, MainMenu.class);
    }

    private static void setProxy(String host, String port) {
        PersistentData s = PersistentData.getInstance();
        s.proxyHost = host;
        s.proxyPort = port;
        s.saveSettings();
    }

    @Test
    public void signUpThenAWrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        LoginForm login = Phone.loginForm();
        login.handleCommand(login.signUpCommand);
        Phone.waitFor("the sign-up form", () -> Phone.shows(RegistrationScreen.class));
        Phone.type("nameField", "Nora");
        Phone.type("emailField", "Nora.New@Example.com");
        Phone.type("passwordField", "Secret9X");
        Phone.through(Phone::rightSoftKey, LoginForm.class);
        assertEquals("Activation Mail Sent!!", Phone.progressText());

        login = (LoginForm) Phone.form();
        // The e-mail is typed in a different case from the sign-up and is still matched, but the
        // lower-case password is refused. So addresses compare without case and passwords with it.
        login.emailField.setText("NORA.NEW@example.com");
        login.passwordField.setText("secret9x");
        Phone.through(Phone::rightSoftKey, LoginForm.class);
        assertEquals("Invalid Username/Password!!", Phone.progressText());
        assertNull(PersistentData.currentUser);

        login = (LoginForm) Phone.form();
        login.emailField.setText("NORA.NEW@example.com");
        login.passwordField.setText("Secret9X");
        Phone.through(Phone::rightSoftKey, MainMenu.class);
        // The login is stored in lower case whatever case was typed.
        assertEquals("nora.new@example.com", PersistentData.currentUser.login);
    }

    /** Signs in with no stored data for the user, so the sign-in downloads it with grandSync. */
    private static ListCache signInAfresh(String name) throws Exception {
        // Deletes every per-user record store for the name. With no stored data, sign-in must
        // fetch everything with grandSync. A store that does not exist yet throws, and that is
        // ignored.
        for (String store : new String[] {"UN-", "MN-", "FN-", "GN-", "GIN-", "GRN-", "WN-", "EN-", "STN-"}) {
            try {
                RecordStore.deleteRecordStore(store + name + "AtexampleDotcom");
            } catch (Exception e) {
                // not stored yet
            }
        }
        int syncs = calls("grandSync");
        signIn(name + "@example.com", name + "123");
        // Exactly one grandSync per fresh sign-in.
        assertEquals(syncs + 1, calls("grandSync"));
        return PersistentData.currentUser;
    }

    private static String types() {
        // Builds "type:text|" for each queued entry, e.g. "3:1 new Channels Invite(s).|", so a
        // whole run of entries can be checked in one assertion.
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < NotificationQueue.queue.size(); i++) {
            NotificationEntry n = (NotificationEntry) NotificationQueue.queue.elementAt(i);
            s.append(n.type).append(':').append(n.text).append('|');
        }
        return s.toString();
    }

    @Test
    public void theSyncFillsTheUserDataAndItsNotificationsWhichTheMapBarStepsThroughAndOpens() throws Exception {
        // seed: Bob is invited to Carol's Book Club, Dave asks to join it
        ListCache bob = signInAfresh("bob");
        FriendItem invite = (FriendItem) bob.channelInvites.elementAt(0);
        assertEquals("Book Club", invite.group.name);
        assertEquals("Carol", invite.getFriend().name);
        // contains is used because the queue may still hold entries from earlier sign-ins.
        assertTrue(types().contains("3:1 new Channels Invite(s).|5:Added to 2 new Channels.|2:2 new Friend(s).|"));
        ListCache carol = signInAfresh("carol");
        assertEquals("Dave", ((FriendEntry) carol.channelRequests.elementAt(0)).friend.firstName);
        assertTrue(types().contains("4:1 new Channels Request(s).|"));

        // Alice: friend Bob, a request from Carol, two channels, a message from Bob
        ListCache alice = signInAfresh("alice");
        assertEquals(2, alice.friends.size());
        assertEquals(2, alice.groups.size());
        TrackedItem message = (TrackedItem) alice.messages.elementAt(0);
        assertEquals("Ride on Sunday at 6?", message.label);
        // startsWith also checks that Alice's four entries sit, in this order, at the head of the
        // queue.
        assertTrue(types().startsWith("6:1 new message(s).|5:Added to 2 new Channels.|1:1 new Friend request(s).|2:1 new Friend(s).|"));

        ApplicationController.navigateTo(4, true);
        Phone.waitFor("the map", () -> Phone.shows(LiveMapReport.class));
        assertTrue(NotificationQueue.isVisible());
        // Key '6' moves from the message entry (type 6) to type 5, key '4' moves back, and key '5'
        // opens the current entry.
        Phone.key('6');
        assertEquals(5, NotificationQueue.getCurrent().type);
        Phone.key('4');
        assertEquals(6, NotificationQueue.getCurrent().type);
        Phone.key('5');
        Phone.waitFor("the messages", () -> Phone.shows(MessageListForm.class));

        ApplicationController.navigateTo(4, true);
        Phone.waitFor("the map", () -> Phone.shows(LiveMapReport.class));
        // After the message entry was opened, the bar starts at the type 5 entry.
        assertEquals(5, NotificationQueue.getCurrent().type);
        Phone.key('6');
        assertEquals(1, NotificationQueue.getCurrent().type);
        // a tap at the right end of the bar's text opens the entry
        TrackutCanvas host = ApplicationController.getScreens();
        // Paints once into an offscreen image so the bar is laid out before the tap.
        host.paint(Image.createImage(host.getFrameWidth(), host.getContentHeight() + 40).getGraphics());
        int bar = GraphicsFactory.loadImage("notifications-C").getHeight();
        // x is just left of the right end cap. y is contentHeight - 5*bar/6 + (bar/6)*2; for bar =
        // 24 that is 20 up and 8 down, i.e. contentHeight - 12, inside the bar. Integer division
        // makes (bar/6)*2 differ from 2*bar/6 for some heights, e.g. 25 gives 8 rather than 8.33.
        host.pointerPressed(host.getFrameWidth() - GraphicsFactory.loadImage("notifications-R").getWidth() - 2,
                host.getContentHeight() - 5 * bar / 6 + bar / 6 * 2);
        Phone.waitFor("the friend requests", () -> Phone.shows(FriendRequestMenu.class));
        // Hides the bar so later tests start without it.
        NotificationQueue.setVisible(false);
    }

    @Test
    public void rememberMeSignsInAtTheNextStart() throws Exception {
        LoginForm login = Phone.loginForm();
        login.emailField.setText("alice@example.com");
        login.passwordField.setText("alice123");
        login.rememberMeBox.checked = true;
        Phone.through(Phone::rightSoftKey, MainMenu.class);
        String session = PersistentData.getInstance().session;
        // Stops the running app before the restart is simulated.
        GPS.cleanup();
        PersistentData s = PersistentData.getInstance();
        // Only the in-memory settings and session are cleared. The loader can restore the session
        // only by reading what remember-me saved.
        s.rememberMe = false;
        s.savedSession = "";
        s.session = "";
        PersistentData.currentUser = null;
        ApplicationController.navigateTo(8, true);
        // The loader runs on its own thread so the test thread can poll for the main menu
        // meanwhile.
        new Thread(() -> ((GPS) MIDletBridge.getCurrentMIDlet()).runLoader()).start();
        Phone.waitFor("the main menu", () -> Phone.shows(MainMenu.class) && PersistentData.currentUser != null);
        assertEquals("alice@example.com", PersistentData.currentUser.login);
        // The restored session must equal the one the earlier sign-in got.
        assertEquals(session, s.session);
        assertTrue(PersistentData.currentUser.friends.size() > 0);
        for (Object friend : PersistentData.currentUser.friends) {
            // Checks that the "ago" suffix of friends loaded at start-up is not added twice.
            assertFalse(((Friend) friend).agoText, ((Friend) friend).agoText.endsWith("ago ago"));
        }
        ApplicationController.resetApp();
    }

    @Test
    public void proxySettingsAreSavedAndCarryTheRequests() throws Exception {
        // A one-element array lets the server's handler thread report the request path back to the
        // test.
        String[] seen = new String[1];
        HttpServer proxy = Phone.serverSaying(Phone.CLOSED_555, seen);
        try {
            signIn("alice@example.com", "alice123");
            settingsItem(0);
            Phone.waitFor("the proxy settings", () -> Phone.shows(ProxySettingsScreen.class));
            Phone.type("inputField", "127.0.0.1:" + proxy.getAddress().getPort());
            Phone.rightSoftKey();
            PersistentData s = PersistentData.getInstance();
            // Blanking proxyHost and reloading proves the values were written to storage, not just
            // kept in memory.
            s.proxyHost = "";
            s.loadSettings();
            assertEquals("127.0.0.1", s.proxyHost);
            assertEquals("" + proxy.getAddress().getPort(), s.proxyPort);
            settingsItem(6);
            Phone.waitFor("the request at the proxy", () -> seen[0] != null);
            // The sync request reaches the proxy carrying the RPC host and path.
            assertEquals("waypoint.example/waypoint/location/rpc.go", seen[0]);
        } finally {
            setProxy("", "");
            proxy.stop(0);
        }
    }

    @Test
    public void theRpcAddressIsRefusedWhenTheServerCannotBeReached() throws Exception {
        // Opening a socket on port 0 and closing it again leaves a port with nothing listening, so
        // every request through the proxy fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String before = NetworkPostThread.baseUrl;
        setProxy("127.0.0.1", "" + closed.getLocalPort());
        try {
            assertFalse(RpcAdaptor.downloadApis());
            // A failed download must leave the RPC base address as it was.
            assertEquals(before, NetworkPostThread.baseUrl);
        } finally {
            setProxy("", "");
        }
    }

    @Test
    public void syncWithServerAndANewlyTickedTagSendSyncPois() throws Exception {
        signIn("alice@example.com", "alice123");
        int syncs = calls("SyncPOIS");
        // Waits for the settings menu to return after Sync, then expects exactly one more
        // SyncPOIS.
        Phone.through(() -> settingsItem(6), SettingsMenu.class);
        assertEquals(syncs + 1, calls("SyncPOIS"));

        // Starts from a known mask of 1. After the dialog ticks the next tag the mask is 3, so the
        // new tag adds bit value 2.
        PersistentData.currentUser.tagMask = 1;
        settingsItem(1);
        Phone.waitFor("the tags", () -> Phone.shows(UserTagsDialog.class));
        Phone.key(-2);
        Phone.key(-5);
        Phone.rightSoftKey();
        assertEquals(3, PersistentData.currentUser.tagMask);
        // Polls instead of asserting at once, and expects a second SyncPOIS caused by the tag
        // change.
        Phone.waitFor("SyncPOIS", () -> calls("SyncPOIS") == syncs + 2);
    }

    @Test
    public void updateAppHandsItsAddressToThePlatform() throws Exception {
        signIn("alice@example.com", "alice123");
        settingsItem(5);
        Phone.waitFor("the platform request", () -> platformRequests.toString().contains("http://downloads.example/download/unsigned/app.jad"));
    }

    @Test
    public void signOutReturnsToLogin() throws Exception {
        signIn("alice@example.com", "alice123");
        int logouts = calls("logoutUser");
        Phone.through(() -> {
            try {
                // Wrapped so the checked exception can be thrown from inside the action.
                settingsItem(8);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, LoginForm.class);
        assertEquals(logouts + 1, calls("logoutUser"));
        // Sign-out clears the user and leaves the session empty.
        assertNull(PersistentData.currentUser);
        assertEquals("", PersistentData.getInstance().session);
    }

    @Test
    public void forgotPasswordForAKnownAndAnUnknownAddress() throws Exception {
        LoginForm login = Phone.loginForm();
        login.handleCommand(login.forgotPasswordCommand);
        Phone.waitFor("the form", () -> Phone.shows(ForgotPasswordForm.class));
        Phone.type("emailField", "bob@example.com");
        Phone.through(Phone::rightSoftKey, LoginForm.class);
        assertEquals("Password sent to your emailId Successfully!!", Phone.progressText());

        login = (LoginForm) Phone.form();
        login.handleCommand(login.forgotPasswordCommand);
        Phone.waitFor("the form", () -> Phone.shows(ForgotPasswordForm.class));
        Phone.type("emailField", "nobody@example.com");
        Phone.through(Phone::rightSoftKey, ForgotPasswordForm.class);
        // An unknown address keeps the form open and shows the server's refusal text.
        assertEquals("Invalid Email id", Phone.progressText());
    }

    private static String kb(int n) {
        // Mirrors the format the About screen is expected to show. Above 1024 it is whole
        // kilobytes by integer division, e.g. 2500 gives "2KB"; exactly 1024 still gives "1024
        // bytes".
        return n > 1024 ? n / 1024 + "KB" : n + " bytes";
    }

    @Test
    public void aboutShowsTheBytesSentAndReceived() throws Exception {
        int sent = NetworkPostThread.bytesSent, received = NetworkPostThread.bytesReceived;
        signIn("alice@example.com", "alice123");
        // A sign-in must raise both byte counters.
        assertTrue(NetworkPostThread.bytesSent > sent && NetworkPostThread.bytesReceived > received);
        settingsItem(7);
        Phone.waitFor("about", () -> Phone.shows(AboutScreen.class));
        String text = ((AboutScreen) Phone.form()).networkText.text;
        // Compares against the counters read after the screen opened. This holds only while no
        // traffic happens between opening and reading.
        assertTrue(text, text.contains("Bytes sent: " + kb(NetworkPostThread.bytesSent))
                && text.contains("Bytes Received: " + kb(NetworkPostThread.bytesReceived)));
    }

    @Test
    public void aServerMessage555IsShownAndNotTakenForSuccess() throws Exception {
        signIn("alice@example.com", "alice123");
        Phone.withServerSaying(Phone.CLOSED_555, () -> {
            Phone.through(() -> ReplyForm.sendMessage("Hello", "2", 987, 100, true, false), SettingsMenu.class);
            // The server's 555 message is shown as the progress text while the app stays on the
            // settings menu.
            assertEquals("Closed for repairs", Phone.progressText());
        });
    }

    @Test
    public void eventsWithMissingMembersAreStoredAndReadBack() throws Exception {
        // Restarts the emulator so the user data set up here starts from a clean state.
        Phone.start();
        ListCache saved = PersistentData.currentUser;
        try {
            ListCache user = new ListCache();
            user.login = "eve@example.com";
            PersistentData.currentUser = user;
            Vector<Friend> gap = new Vector<Friend>();
            gap.addElement(null);
            String[] names = {"Ride", "Picnic", "Walk"};
            for (int i = 0; i < 3; i++) {
                ChannelPoi event = new ChannelPoi(i + 1, names[i], "", 12.9, 77.5, 0f, new Date(), new Date());
                // The three events cover the member cases: a list holding one null, a null list,
                // and an empty list. Saving and loading must survive each.
                event.members = i == 0 ? gap : i == 1 ? null : new Vector();
                user.addEvent(event);
            }
            saveAndReload("eve@example.com");
            Vector events = PersistentData.currentUser.events;
            assertEquals(3, events.size());
            for (int i = 0; i < 3; i++) {
                // The events come back in the order they were added.
                assertEquals(((ChannelPoi) user.events.elementAt(i)).getName(), ((ChannelPoi) events.elementAt(i)).getName());
            }
        } finally {
            PersistentData.currentUser = saved;
        }
    }

    @Test
    public void aStoryWhosePlaceIsGoneIsKeptOverTwoSaves() throws Exception {
        Phone.start();
        ListCache saved = PersistentData.currentUser;
        try {
            ListCache user = new ListCache();
            user.login = "finn@example.com";
            PersistentData.currentUser = user;
            MessageRecord story = new MessageRecord(1, "Walk", 12.9, 77.5, 0f, new Date());
            story.items = new Vector();
            story.items.addElement(new MapMarker("Gone", 12.9, 77.5, 0f, new Date(), 0));
            user.addStory(story);
            saveAndReload("finn@example.com");
            // Saving twice checks that the first reload keeps the story, so the second save still
            // writes it, even though its place named "Gone" is not known elsewhere.
            saveAndReload("finn@example.com");
            assertEquals(1, PersistentData.currentUser.stories.size());
        } finally {
            PersistentData.currentUser = saved;
        }
    }

    /** Saves the signed-in user's data and reads it back as a fresh sign-in of that e-mail. */
    private static void saveAndReload(String email) {
        PersistentData.getInstance().saveUserData();
        // A blank user holding only the login forces loadUserData to fill every field from the
        // record stores.
        PersistentData.currentUser = new ListCache();
        PersistentData.currentUser.login = email;
        assertTrue(PersistentData.getInstance().loadUserData());
    }

    @Test
    public void aPlaceNearbyIsNotifiedOnceAndOneWithoutItsPlaceToo() throws Exception {
        Phone.start();
        GpsLocationProvider place = new GpsLocationProvider();
        place.name = "Lalbagh";
        int size = NotificationQueue.queue.size();
        boolean visible = NotificationQueue.isVisible();
        // The same place is added twice and then once with no place. Only two entries are
        // expected, so a repeat for the same place is dropped while the entry without a place is
        // kept.
        NotificationQueue.addNotificationWithSource(9, 1, place);
        NotificationQueue.addNotificationWithSource(9, 1, place);
        NotificationQueue.addNotificationWithSource(9, 1, null);
        int added = NotificationQueue.queue.size() - size;
        // Removes as many entries as were added from the head of the queue and restores the bar's
        // visibility, leaving the queue as other tests expect.
        for (int i = 0; i < added; i++) {
            NotificationQueue.queue.removeElementAt(0);
        }
        NotificationQueue.setVisible(visible);
        assertEquals(2, added);
    }

    @Test
    public void autoConnectRunsAfterTheSignInMadeTheNetworkEngine() throws Exception {
        Phone.start();
        PersistentData s = PersistentData.getInstance();
        // Shuts down any existing network engine so this sign-in has to create it, and the
        // auto-connect is checked against that new engine.
        if (ApplicationController.getNetwork() != null) {
            ApplicationController.getNetwork().shutdown();
        }
        ApplicationController.connected = false;
        s.autoConnect = true;
        s.gpsMode = 2;
        try {
            signIn("alice@example.com", "alice123");
            // connected was reset above, so it can only be true if auto-connect ran during
            // sign-in.
            assertTrue(ApplicationController.connected);
        } finally {
            // Turns auto-connect off and shuts the engine down again, so later sign-ins do not
            // connect on their own.
            s.autoConnect = false;
            ApplicationController.getNetwork().shutdown();
            ApplicationController.connected = false;
        }
    }
}
