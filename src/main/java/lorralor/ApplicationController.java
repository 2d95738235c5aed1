/*
 * Acts as the application's static hub. It owns one lazily built instance of each screen, plus the
 * connectivity engine, the location daemon and the progress screen, and routes screen changes
 * through navigateTo by numeric id. Most screens are drawn through the shared TrackutCanvas, while
 * the profile canvas and the settings menu reach the display by other means. initialize must run
 * before anything touches the display or the progress screen, and initCore must run before connect
 * or disconnect, since both use network. Cached screens outlive navigation, and resetApp drops the
 * session-bound ones so the next visit rebuilds them.
 */
package lorralor;

import com.lorralor.gps.GPS;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ApplicationController {

    /**
     * Set by initialize; getDisplay, quitApp and upgradeApp all go through it, so it must be
     * non-null before any of them runs.
     */
    private static GPS gps;

    /**
     * Created once at class load and never replaced; getScreens and getScreenManager both return
     * this same instance, and most screens are shown through it.
     */
    private static TrackutCanvas screens;
    /**
     * This and the screen fields below start null, are filled the first time their screen is
     * opened, and are then reused; clearCaches sets a subset of them back to null.
     */
    private static ProfileCanvas profileCanvas = null;
    private static SettingsMenu settingsMenu = null;
    private static LocationDaemon locationDaemon = null;
    private static LocateOnMapForm mapDisplay = null;
    private static LoginForm loginForm = null;
    private static MainMenu mainMenu = null;
    private static DeviceListForm deviceListForm = null;
    private static WaypointListForm waypointListForm = null;
    private static ChannelList channelList = null;
    private static PoiEditor poiEditor = null;
    private static StoryDetailsForm storyDetailsForm = null;
    private static EventEditForm eventForm = null;
    private static ChannelEditScreen channelEditScreen = null;
    private static LocalSearchMenu localSearchMenu = null;
    private static SearchChannelsForm searchChannelsForm = null;
    private static ChannelRequestsForm channelRequestsForm = null;
    private static InviteList inviteList = null;
    private static AlertForm alertForm = null;
    private static KeypadConfigScreen keypadConfigScreen = null;
    private static RegistrationScreen registrationScreen = null;
    private static ForgotPasswordForm forgotPasswordForm = null;
    private static InviteFriendsForm inviteFriendsForm = null;
    private static FriendSearchForm friendSearchForm = null;
    private static ProfileEditForm profileEditForm = null;
    private static FriendsForm friendsForm = null;
    private static MessageListForm messageListForm = null;
    private static CaptureLocationMenu captureLocationMenu = null;
    private static ReplyForm replyForm = null;
    private static FriendsMenuScreen friendsMenuScreen = null;
    private static FriendRequestMenu friendRequestMenu = null;
    private static MainMenuForm mainMenuForm = null;
    /**
     * Holds the locate-on-map report built by navigateTo id 14 and by panToArtifacts, while
     * mapDisplay holds the live map report.
     */
    private static MapForm artifactForm = null;
    /**
     * Built in initialize with the shared canvas; startProgress configures it and screen id 21
     * shows it.
     */
    private static ProgressForm progressScreen;

    /**
     * Replaced on every initCore, which first shuts the previous engine down.
     */
    public static ConnectivityEngine network;
    /**
     * True only after establishConnection has reported success; initCore and disconnect clear it.
     */
    public static boolean connected;
    private static LocationDataListener locationListener;
    /**
     * Handed to ProfileCanvas only when that canvas is first built, so a later setPendingText does
     * not reach a canvas that already exists.
     */
    private static String pendingText = "";

    public static boolean alternateFlag = false;

    /**
     * informMessage sets this flag and messageText, and a background timer clears the flag two
     * seconds later; screens read both when they refresh.
     */
    public static boolean messageVisible = false;
    public static String messageText = "";
    public static String logText = "";

    public static boolean updateInProgress = false;

    static {
        // Built at class load, so screens is usable before initialize and the login form is ready
        // for the first visit to id 8.
        screens = new TrackutCanvas();
        loginForm = new LoginForm();
    }

    public static void initialize(GPS gps) {
        ApplicationController.gps = gps;
        // Needs screens, which the static block has already built.
        progressScreen = new ProgressForm(screens);
        connected = false;
    }

    public static void initCore() {
        // Initialize the location listener
        locationListener = new LocationDataListener();
        // The new session's first fix is sent even where the last session's fix was
        RpcAdaptor.lastUploaded = "";
        // Create the network engine; the previous sign-in's sources are closed first
        if (network != null) {
            // connected is cleared together with the shutdown so that a later connect opens a
            // fresh connection instead of reporting that one already exists.
            network.shutdown();
            connected = false;
        }
        // The engine receives the listener created just above, so each engine gets its own new
        // listener.
        network = new ConnectivityEngine(locationListener);
        NotificationQueue.clear();
        GPS.autoConnect();
    }

    public static void informMessage(String message) {
        System.out.println("com.lorralor.gpsplus.utils.ApplicationController:informMessage():GPS::informMessage :" + message);
        messageVisible = true;
        messageText = message;
        // Screen id 100 is the settings menu, which is not drawn through the canvas, so it is
        // refreshed directly; any other screen is refreshed through the canvas and its current
        // list.
        if (PersistentData.getInstance().lastScreenId != 100) {
            screens.refresh();
            screens.currentList.onRefresh();
        } else {
            settingsMenu.refreshItems();
        }

        // Each call starts its own two-second timer, so the first timer to run out clears
        // messageVisible for whatever message is then showing. For example, with messages at 0 s
        // and 1.5 s, the second one stays visible for about 0.5 s.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2 * 1000);
                    messageVisible = false;
                    System.out.println("hidding inform msg...");
                    // Refreshes through the canvas even when the settings menu is current.
                    getScreenManager().refresh();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    public static void setDisplayable(Displayable displayable) {
        // Puts the displayable straight on the MIDP display without going through the canvas.
        getDisplay().setCurrent(displayable);
    }


    public static void showScreen(CustomizedForm form) {
        // Shows a form that has no screen id, so lastScreenId keeps its previous value.
        screens.showForm(form, true, true, false);
    }

    public static void navigateTo(int screenId) {
        // Forward navigation; for the settings menu this also rebuilds its items.
        navigateTo(screenId, true);
    }

    public static void navigateBack(int screenId) {
        // Same screen cache as navigateTo; only the direction flag differs.
        navigateTo(screenId, false);
    }

    /**
     * Records screenId as lastScreenId (except 21) even when the id is unknown. An unknown id, or
     * 57 before createDeviceList, shows nothing. Screens are built once and reused until clearCaches
     * drops them.
     */
    public static void navigateTo(int screenId, boolean forward) {
        final PersistentData state = PersistentData.getInstance();

        // the progress screen is not remembered as the last screen
        if (screenId != 21) {
            state.lastScreenId = screenId;
        }

        switch (screenId) {
            // The live map is built between garbage collections and collected once more before
            // each showing, and it is always shown with the forward flag set, whatever forward
            // says.
            case 4:
                if (mapDisplay == null) {
                    GPS.collectGarbage();
                    mapDisplay = new LiveMapReport();
                    GPS.collectGarbage();
                }
                GPS.collectGarbage();
                screens.showForm(mapDisplay, true, true, true);
                return;
            case 5:
                if (friendRequestMenu == null) {
                    friendRequestMenu = new FriendRequestMenu();
                }
                screens.showForm(friendRequestMenu, forward, true, false);
                return;
            case 6:
                if (inviteFriendsForm == null) {
                    inviteFriendsForm = new InviteFriendsForm();
                }
                screens.showForm(inviteFriendsForm, forward, true, false);
                return;
            case 8:
                if (loginForm == null) {
                    loginForm = new LoginForm();
                }
                screens.showForm(loginForm, forward, false, false);
                return;
            case 10:
                if (profileEditForm == null) {
                    profileEditForm = new ProfileEditForm();
                }
                screens.showForm(profileEditForm, forward, true, false);
                return;
            case 14:
                if (artifactForm == null) {
                    GPS.collectGarbage();
                    artifactForm = new LocateOnMapReport();
                    GPS.collectGarbage();
                }
                screens.showForm(artifactForm, true, true, true);
                // Ends with break instead of return; nothing follows the switch, so the effect is
                // the same.
                break;
            case 16:
                if (registrationScreen == null) {
                    registrationScreen = new RegistrationScreen();
                }
                screens.showForm(registrationScreen, forward, false, false);
                return;
            case 20:
                if (friendsForm == null) {
                    friendsForm = new FriendsForm();
                }
                screens.showForm(friendsForm, forward, true, false);
                return;
            case 21:
                // Always shown with the forward flag false, and never stored as lastScreenId.
                screens.showForm(progressScreen, false, true, false);
                return;
            case 27:
                if (profileCanvas == null) {
                    profileCanvas = new ProfileCanvas(pendingText);
                }
                profileCanvas.setFullScreenMode(true);
                // Shown directly on the display in full-screen mode rather than through the
                // canvas.
                setDisplayable(profileCanvas);
                return;
            case 57:
                // Only createDeviceList builds this form; before that call the id is still
                // recorded but nothing is shown.
                if (deviceListForm != null) {
                    screens.showForm(deviceListForm, forward, true, false);
                    return;
                }
                break;
            case 60:
                if (friendSearchForm == null) {
                    friendSearchForm = new FriendSearchForm();
                }
                screens.showForm(friendSearchForm, forward, true, false);
                return;
            case 78:
                if (alertForm == null) {
                    alertForm = new AlertForm();
                }
                screens.showForm(alertForm, forward, true, false);
                return;
            case 85:
                if (waypointListForm == null) {
                    waypointListForm = new WaypointListForm();
                }
                screens.showForm(waypointListForm, forward, true, false);
                return;
            case 86:
                if (storyDetailsForm == null) {
                    storyDetailsForm = new StoryDetailsForm();
                }
                screens.showForm(storyDetailsForm, forward, true, false);
                return;
            case 100:
                if (settingsMenu == null) {
                    settingsMenu = new SettingsMenu();
                }
                // Items are rebuilt only on forward navigation, so returning to the menu keeps it
                // as it was.
                if (forward) {
                    settingsMenu.rebuildItems();
                }
                settingsMenu.show();
                return;
            case 122:
                if (forgotPasswordForm == null) {
                    forgotPasswordForm = new ForgotPasswordForm();
                }
                screens.showForm(forgotPasswordForm, forward, false, false);
                return;
            case 125:
                if (poiEditor == null) {
                    poiEditor = new PoiEditor();
                }
                screens.showForm(poiEditor, forward, true, false);
                return;
            case 195:
                if (eventForm == null) {
                    eventForm = new EventEditForm();
                }
                screens.showForm(eventForm, forward, true, false);
                return;
            case 921:
                if (localSearchMenu == null) {
                    localSearchMenu = new LocalSearchMenu();
                }
                screens.showForm(localSearchMenu, forward, true, false);
                return;
            case 923:
                if (channelEditScreen == null) {
                    channelEditScreen = new ChannelEditScreen();
                }
                screens.showForm(channelEditScreen, forward, true, false);
                return;
            case 924:
                if (friendsMenuScreen == null) {
                    friendsMenuScreen = new FriendsMenuScreen();
                }
                screens.showForm(friendsMenuScreen, forward, true, false);
                return;
            case 987:
                if (mainMenu == null) {
                    mainMenu = new MainMenu();
                }
                screens.showForm(mainMenu, forward, true, false);
                return;
            case 988:
                if (mainMenuForm == null) {
                    mainMenuForm = new MainMenuForm();
                }
                screens.showForm(mainMenuForm, forward, true, false);
                return;
            case 1034:
                if (messageListForm == null) {
                    messageListForm = new MessageListForm();
                }
                screens.showForm(messageListForm, forward, true, false);
                return;
            case 1037:
                if (captureLocationMenu == null) {
                    captureLocationMenu = new CaptureLocationMenu();
                }
                screens.showForm(captureLocationMenu, forward, true, false);
                return;
            case 1232:
                if (keypadConfigScreen == null) {
                    keypadConfigScreen = new KeypadConfigScreen();
                }
                screens.showForm(keypadConfigScreen, forward, true, false);
                return;
            case 1986:
                if (channelRequestsForm == null) {
                    channelRequestsForm = new ChannelRequestsForm();
                }
                screens.showForm(channelRequestsForm, forward, true, false);
                return;
            case 1987:
                if (searchChannelsForm == null) {
                    searchChannelsForm = new SearchChannelsForm();
                }
                screens.showForm(searchChannelsForm, forward, true, false);
                return;
            case 1990:
                if (inviteList == null) {
                    inviteList = new InviteList();
                }
                screens.showForm(inviteList, forward, true, false);
                return;
            case 5023:
                if (replyForm == null) {
                    replyForm = new ReplyForm();
                }
                screens.showForm(replyForm, forward, true, false);
                return;
            case 101010:
                if (channelList == null) {
                    channelList = new ChannelList();
                }
                screens.showForm(channelList, forward, true, false);
                return;
            default:
                break;
        }


    }


    /**
     * deviceListForm must have been set by createDeviceList first.
     */
    public static void cancelDeviceSearch() {
        deviceListForm.cancel();
    }

    public static void inviteFriendsToChannel(PlaceGroup channel) {
        // Built here if needed so that beginInvite prepares the same instance that navigateTo
        // later reuses for id 20.
        if (friendsForm == null) {
            friendsForm = new FriendsForm();
        }
        friendsForm.beginInvite(channel);
        // 923 is the channel edit screen's id in navigateTo.
        FriendsForm.showFriendsList(923, true);
    }

    public static void exportPlacesToChannel(Vector places) {
        // Built here if needed so that startExport prepares the instance navigateTo reuses for id
        // 101010.
        if (channelList == null) {
            channelList = new ChannelList();
        }
        channelList.startExport(places);
        // 85 is the waypoint list's id in navigateTo.
        ChannelList.showChannels(85, true);
    }

    public static void startProgress(int operation, int nextScreen, boolean cancellable, boolean retryable) {
        // Defaults useNetwork to false.
        startProgress(operation, nextScreen, cancellable, retryable, false);
    }

    public static void startProgress(int operation, int nextScreen, boolean cancellable, boolean retryable, boolean useNetwork) {
        // Defaults showCancel to false.
        startProgress(false, operation, nextScreen, cancellable, retryable, useNetwork);
    }

    /**
     * Copies the settings onto the progress screen, resets it to 0 and opens screen 21.
     */
    public static void startProgress(boolean showCancel, int operation, int nextScreen, boolean cancellable, boolean retryable, boolean useNetwork) {
        progressScreen.showCancel = showCancel;
        progressScreen.connecting = useNetwork;
        progressScreen.operation = operation;
        progressScreen.nextScreen = nextScreen;
        progressScreen.cancellable = cancellable;
        progressScreen.retryable = retryable;
        progressScreen.setProgress(0);
        // Navigates backward to id 21, which is never recorded as lastScreenId, so the id of the
        // screen that started the operation survives.
        navigateTo(21, false);
    }

    public static void advanceProgress(int progress) {
        // Clamps at 100: at 90, a step of 25 sets the bar to 100, not 115. Negative steps are
        // passed through without a lower bound.
        if ((progressScreen.getProgress() + progress) > 100) {
            progressScreen.setProgress(100);
            return;
        }
        progressScreen.setProgress(progressScreen.getProgress() + progress);
    }

    public static void refreshScreens() {
        screens.refresh();
    }

    public static void repaintMap() {
        // Does nothing until the live map has been built.
        if (mapDisplay != null) {
            mapDisplay.refresh();
        }
    }

    public static void updateProgressText(String message) {
        progressScreen.setStatus(message);
    }

    public static void releaseResources() {
        if (mapDisplay != null) {
            mapDisplay.prepare();
        }

        final PersistentData state = PersistentData.getInstance();
        // User data is saved only while a user is signed in, but settings are saved on every call.
        if (PersistentData.currentUser != null) {
            PersistentData.getInstance().saveUserData();
        }
        state.saveSettings();
    }

    public static ConnectivityEngine getNetwork() {
        return network;
    }

    public static void quitApp() {
        // Runs the app's own cleanup before telling the MIDP runtime that the MIDlet is destroyed.
        GPS.cleanup();
        gps.notifyDestroyed();
    }

    public static void refreshMap() {
        // Unlike repaintMap, this needs mapDisplay to be built already.
        mapDisplay.refreshMap();
    }

    public static Display getDisplay() {
        // Display of the MIDlet that was passed to initialize.
        return Display.getDisplay(gps);
    }

    /**
     * connected becomes true once establishConnection reports that it started a source. Repeat
     * calls only show a message.
     */
    public static void connect() {
        if (connected) {
            informMessage("  Already Connected !!!");
            return;
        }
        connected = network.establishConnection();
    }

    public static void disconnect() {
        // Providers are refreshed and the flag cleared, but the engine itself is kept, so connect
        // can be called on it again.
        network.refreshProviders();
        connected = false;
    }

    public static void stopLocationDaemon() {
        if (locationDaemon != null) {
            // Only raises the stop flag and does not wait for the daemon thread, so that thread
            // may still be running when this returns.
            locationDaemon.stopped = true;
        }
    }

    private static void clearCaches() {
        // Drops the profile, map, login, alert, registration, friend-related and artifact screens;
        // menus, channel, event and other screens stay cached across a reset.
        profileCanvas = null;
        mapDisplay = null;
        loginForm = null;
        alertForm = null;
        registrationScreen = null;
        inviteFriendsForm = null;
        friendSearchForm = null;
        profileEditForm = null;
        friendsForm = null;
        friendRequestMenu = null;
        artifactForm = null;
    }

    public static void startLocationDaemon() {
        // The previous daemon is told to stop first, so only the newest one stays referenced,
        // although the old thread may still be finishing.
        stopLocationDaemon();
        locationDaemon = new LocationDaemon();
        locationDaemon.start();
    }

    /**
     * Returns once the progress screen has moved on, so that a screen opened from the background
     * is not covered by that move.
     */
    public static void waitForProgress() throws InterruptedException {
        // Polls every 100 ms for as long as the progress screen stays current.
        while (screens.currentForm == progressScreen) {
            Thread.sleep(100);
        }
    }

    public static void finishProgress(int result) {
        progressScreen.onConnectResult(result);
    }

    public static void resetApp() {
        // Order matters: the daemon is stopped and user data saved while currentUser is still set,
        // then session, user and login are cleared and the cleared settings saved, and finally the
        // session-bound screens are dropped.
        stopLocationDaemon();
        PersistentData.getInstance().saveUserData();
        PersistentData.getInstance().session = "";
        PersistentData.currentUser = null;
        PersistentData.getInstance().clearLogin();
        PersistentData.getInstance().saveSettings();

        clearCaches();
    }

    public static void panMap(double longitude, double latitude) {
        if (mapDisplay != null) {
            mapDisplay.setCenter(longitude, latitude);
        }
    }

    public static void setMapObjects(GeoPoint2[] points) {
        if (mapDisplay != null) {
            mapDisplay.drawPoints(points);
        }
    }

    public static void panToArtifacts(GeoPoint2[] points) {
        if (artifactForm != null) {
            System.out.println("inside PanToArtifactArtifactAndZoom");
            artifactForm.showLocations(points);
        } else {
            System.out.println("Custom display form is null now...");
            // When no report exists, one is built between garbage collections and the method
            // recurses once; the second call finds artifactForm set and shows the points.
            GPS.collectGarbage();
            artifactForm = new LocateOnMapReport();
            GPS.collectGarbage();
            panToArtifacts(points);
        }
    }


    public static void createDeviceList(GpsConnectionController gpsListener) {
        // Replaces any earlier list; navigateTo id 57, cancelDeviceSearch and searchDevices all
        // depend on it.
        deviceListForm = new DeviceListForm(gpsListener);
    }

    public static void setPendingText(String pendingText) {
        ApplicationController.pendingText = pendingText;
    }

    public static void searchDevices() {
        if (deviceListForm != null) {
            deviceListForm.searchDevices();
        }  
    }

    public static void setMapVisible() {
        if( mapDisplay != null) {
            mapDisplay.showForm(false);
        }
    }

    public static void restartLocationDaemon() {
        // Same as startLocationDaemon, which already stops the running daemon.
        startLocationDaemon();
    }


    public static void clearDisplay() {
        getDisplay().setCurrent(null);
    }

    /**
     * The cast holds because mapDisplay is only ever assigned a LiveMapReport.
     */
    public static void showMapPanel() {
        if (mapDisplay == null) {
            // Built here without the garbage collections that navigateTo performs around the same
            // construction.
            mapDisplay = new LiveMapReport();
        }
        ((LiveMapReport)mapDisplay).checkIfOutOfGroupBoundary(true);
    }

    public static TrackutCanvas getScreens() {
        return screens;
    }

    /**
     * Null until setSearchIndex is called.
     */
    private static PrefixIndex searchIndex;

    public static PrefixIndex getSearchIndex() {
        return searchIndex;
    }

    public static void setSearchIndex(PrefixIndex state) {
        searchIndex = state;
    }

    public static boolean isMessageVisible() {
        return messageVisible;
    }

    public static void setMessageVisible(boolean messageVisible) {
        ApplicationController.messageVisible = messageVisible;
    }

    public static String getMessageText() {
        return messageText;
    }

    public static String getLogText() {
        return logText;
    }


    public static void setLogText(String logText) {
        ApplicationController.logText = logText;
    }

    public static void appendLog(String logMesage) {
        // Each entry is prefixed with a newline, so the first append to an empty log yields text
        // that starts with a newline.
        ApplicationController.logText = logText + "\n" +  logMesage;
    }

    public static boolean isUpdateInProgress() {
        return updateInProgress;
    }

    public static void upgradeApp() {
        try {

            // Under MIDP, platformRequest returns true when the MIDlet must exit before the
            // request can be served, so the app quits in that case; false leaves it running while
            // the request proceeds.
            if (gps.platformRequest("http://downloads.example/download/unsigned/app.jad")) {
                quitApp();
            }
        } catch (ConnectionNotFoundException e) {
            // Raised when the platform cannot handle the request.
            informMessage("Failed to update application. Try again later!");
            e.printStackTrace();
        } catch (Exception e) {
            informMessage("Error while updating application. Try Again later!");
        }
    }

    public static TrackutCanvas getScreenManager() {
        // Same instance as getScreens.
        return screens;
    }
}
