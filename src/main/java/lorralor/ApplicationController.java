package lorralor;

import com.lorralor.gps.GPS;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Static hub for the app. It holds each screen, builds it on first visit, and chooses it by
 * numeric id in navigateTo.
 */
public final class ApplicationController {

    private static GPS gps;

    private static TrackutCanvas screens;
    private static ProfileCanvas mapCanvas = null;
    private static SettingsMenu popupForm = null;
    private static LocationDaemon progressForm = null;
    private static LocateOnMapForm mapDisplay = null;
    private static LoginForm startupForm = null;
    private static MainMenu favoritesForm = null;
    private static DeviceListForm routeTracker = null;
    private static WaypointListForm searchResultsForm = null;
    private static ChannelList listingForm = null;
    private static PoiEditor zoomForm = null;
    private static StoryDetailsForm profileForm = null;
    private static EventEditForm eventForm = null;
    private static ChannelEditScreen contactsForm = null;
    private static LocalSearchMenu trackingForm = null;
    private static SearchChannelsForm routeForm = null;
    private static ChannelRequestsForm preferencesForm = null;
    private static InviteList historyForm = null;
    private static AlertForm alertForm = null;
    private static KeypadConfigScreen mapOptionsForm = null;
    private static RegistrationScreen accountForm = null;
    private static ForgotPasswordForm reportForm = null;
    private static InviteFriendsForm updateForm = null;
    private static FriendSearchForm locationForm = null;
    private static ProfileEditForm galleryForm = null;
    private static FriendsForm directionsForm = null;
    private static MessageListForm geocodeForm = null;
    private static CaptureLocationMenu closestForm = null;
    private static ReplyForm compassForm = null;
    private static FriendsMenuScreen timerForm = null;
    private static FriendRequestMenu listMenuForm = null;
    private static MainMenuForm photoForm = null;
    private static MapForm artifactForm = null;
    private static ProgressForm progressScreen;

    /**
     * Null until initCore runs.
     */
    public static ConnectivityEngine network;
    public static boolean connected;
    private static LocationDataListener locationListener;
    private static String pendingText = "";

    public static boolean alternateFlag = false;

    public static boolean messageVisible = false;
    public static String messageText = "";
    public static String logText = "";

    public static boolean updateInProgress = false;

    static {
        screens = new TrackutCanvas();
        startupForm = new LoginForm();
    }

    public static void initialize(GPS gps) {
        ApplicationController.gps = gps;
        progressScreen = new ProgressForm(screens);
        connected = false;
    }

    /**
     * The listener is built first because the engine's constructor takes it.
     */
    public static void initCore() {
        // Initialize the location listener
        locationListener = new LocationDataListener();
        // The new session's first fix is sent even where the last session's fix was
        RpcAdaptor.lastUploaded = "";
        // Create the network engine; the previous sign-in's sources are closed first
        if (network != null) {
            network.shutdown();
            connected = false;
        }
        network = new ConnectivityEngine(locationListener);
        NotificationQueue.clear();
        GPS.autoConnect();
    }

    /**
     * Shows message for about two seconds. When the last screen id is 100, the settings menu is
     * refreshed instead of the current list.
     */
    public static void informMessage2(String message) {
        System.out.println("com.lorralor.gpsplus.utils.ApplicationController:informMessage():GPS::informMessage :" + message);
        messageVisible = true;
        messageText = message;
        if (PersistentData.getInstance().lastScreenId != 100) {
            screens.onExit();
            screens.currentList.onRefresh();
        } else {
            popupForm.refreshItems();
        }

        // Each call starts its own timer, so a timer from an earlier message also clears the flag
        // set by a later one.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2 * 1000);
                    messageVisible = false;
                    System.out.println("hidding inform msg...");
                    getScreenManager().onExit();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    public static void setDisplayable(Displayable displayable) {
        getDisplay().setCurrent(displayable);
    }


    public static void showScreen(CustomizedForm form) {
        screens.showForm(form, true, true, false);
    }

    public static void navigateTo(int screenId) {
        navigateTo(screenId, true);
    }

    public static void navigateBack(int screenId) {
        navigateTo(screenId, false);
    }

    /**
     * Records screenId as lastScreenId (except 21) even when the id is unknown. An unknown id, or
     * 57 before startRoute, shows nothing. Screens are built once and reused until clearCaches
     * drops them.
     */
    public static void navigateTo(int screenId, boolean forward) {
        final PersistentData state = PersistentData.getInstance();

        // the progress screen is not remembered as the last screen
        if (screenId != 21) {
            state.lastScreenId = screenId;
        }

        switch (screenId) {
            case 4:
                // Screens 4 and 14 ignore forward and always pass true.
                if (mapDisplay == null) {
                    GPS.collectGarbage();
                    mapDisplay = new LocateOnMapReport2();
                    GPS.collectGarbage();
                }
                GPS.collectGarbage();
                screens.showForm(mapDisplay, true, true, true);
                return;
            case 5:
                if (listMenuForm == null) {
                    listMenuForm = new FriendRequestMenu();
                }
                screens.showForm(listMenuForm, forward, true, false);
                return;
            case 6:
                if (updateForm == null) {
                    updateForm = new InviteFriendsForm();
                }
                screens.showForm(updateForm, forward, true, false);
                return;
            case 8:
                if (startupForm == null) {
                    startupForm = new LoginForm();
                }
                screens.showForm(startupForm, forward, false, false);
                return;
            case 10:
                if (galleryForm == null) {
                    galleryForm = new ProfileEditForm();
                }
                screens.showForm(galleryForm, forward, true, false);
                return;
            case 14:
                if (artifactForm == null) {
                    GPS.collectGarbage();
                    artifactForm = new LocateOnMapReport();
                    GPS.collectGarbage();
                }
                screens.showForm(artifactForm, true, true, true);
                // break has the same effect as return, because nothing follows the switch.
                break;
            case 16:
                if (accountForm == null) {
                    accountForm = new RegistrationScreen();
                }
                screens.showForm(accountForm, forward, false, false);
                return;
            case 20:
                if (directionsForm == null) {
                    directionsForm = new FriendsForm();
                }
                screens.showForm(directionsForm, forward, true, false);
                return;
            case 21:
                // Always shown with forward false.
                screens.showForm(progressScreen, false, true, false);
                return;
            case 27:
                // The canvas captures pendingText only when first built; later setPendingText
                // calls do not reach an existing canvas. It is shown on the display directly,
                // outside the screens manager.
                if (mapCanvas == null) {
                    mapCanvas = new ProfileCanvas(pendingText);
                }
                mapCanvas.setFullScreenMode(true);
                setDisplayable(mapCanvas);
                return;
            case 57:
                if (routeTracker != null) {
                    screens.showForm(routeTracker, forward, true, false);
                    return;
                }
                break;
            case 60:
                if (locationForm == null) {
                    locationForm = new FriendSearchForm();
                }
                screens.showForm(locationForm, forward, true, false);
                return;
            case 78:
                if (alertForm == null) {
                    alertForm = new AlertForm();
                }
                screens.showForm(alertForm, forward, true, false);
                return;
            case 85:
                if (searchResultsForm == null) {
                    searchResultsForm = new WaypointListForm();
                }
                screens.showForm(searchResultsForm, forward, true, false);
                return;
            case 86:
                if (profileForm == null) {
                    profileForm = new StoryDetailsForm();
                }
                screens.showForm(profileForm, forward, true, false);
                return;
            case 100:
                if (popupForm == null) {
                    popupForm = new SettingsMenu();
                }
                // The menu rebuilds its items only when moving forward and is shown through its
                // own show().
                if (forward) {
                    popupForm.rebuildItems();
                }
                popupForm.show();
                return;
            case 122:
                if (reportForm == null) {
                    reportForm = new ForgotPasswordForm();
                }
                screens.showForm(reportForm, forward, false, false);
                return;
            case 125:
                if (zoomForm == null) {
                    zoomForm = new PoiEditor();
                }
                screens.showForm(zoomForm, forward, true, false);
                return;
            case 195:
                if (eventForm == null) {
                    eventForm = new EventEditForm();
                }
                screens.showForm(eventForm, forward, true, false);
                return;
            case 921:
                if (trackingForm == null) {
                    trackingForm = new LocalSearchMenu();
                }
                screens.showForm(trackingForm, forward, true, false);
                return;
            case 923:
                if (contactsForm == null) {
                    contactsForm = new ChannelEditScreen();
                }
                screens.showForm(contactsForm, forward, true, false);
                return;
            case 924:
                if (timerForm == null) {
                    timerForm = new FriendsMenuScreen();
                }
                screens.showForm(timerForm, forward, true, false);
                return;
            case 987:
                if (favoritesForm == null) {
                    favoritesForm = new MainMenu();
                }
                screens.showForm(favoritesForm, forward, true, false);
                return;
            case 988:
                if (photoForm == null) {
                    photoForm = new MainMenuForm();
                }
                screens.showForm(photoForm, forward, true, false);
                return;
            case 1034:
                if (geocodeForm == null) {
                    geocodeForm = new MessageListForm();
                }
                screens.showForm(geocodeForm, forward, true, false);
                return;
            case 1037:
                if (closestForm == null) {
                    closestForm = new CaptureLocationMenu();
                }
                screens.showForm(closestForm, forward, true, false);
                return;
            case 1232:
                if (mapOptionsForm == null) {
                    mapOptionsForm = new KeypadConfigScreen();
                }
                screens.showForm(mapOptionsForm, forward, true, false);
                return;
            case 1986:
                if (preferencesForm == null) {
                    preferencesForm = new ChannelRequestsForm();
                }
                screens.showForm(preferencesForm, forward, true, false);
                return;
            case 1987:
                if (routeForm == null) {
                    routeForm = new SearchChannelsForm();
                }
                screens.showForm(routeForm, forward, true, false);
                return;
            case 1990:
                if (historyForm == null) {
                    historyForm = new InviteList();
                }
                screens.showForm(historyForm, forward, true, false);
                return;
            case 5023:
                if (compassForm == null) {
                    compassForm = new ReplyForm();
                }
                screens.showForm(compassForm, forward, true, false);
                return;
            case 101010:
                if (listingForm == null) {
                    listingForm = new ChannelList();
                }
                screens.showForm(listingForm, forward, true, false);
                return;
            default:
                break;
        }


    }


    /**
     * routeTracker must have been set by startRoute first.
     */
    public static void refreshCurrent() {
        routeTracker.cancel();
    }

    public static void showArtifact(PlaceGroup event) {
        if (directionsForm == null) {
            directionsForm = new FriendsForm();
        }
        directionsForm.beginInvite(event);
        FriendsForm.showFriendsList(923, true);
    }

    public static void showListing(Vector list) {
        if (listingForm == null) {
            listingForm = new ChannelList();
        }
        listingForm.startExport(list);
        ChannelList.showChannels(85, true);
    }

    public static void startProgress(int operation, int nextScreen, boolean canCancel, boolean isBackground) {
        startProgress(operation, nextScreen, canCancel, isBackground, false);
    }

    public static void startProgress(int operation, int nextScreen, boolean canCancel, boolean isBackground, boolean useNetwork) {
        startProgress(false, operation, nextScreen, canCancel, isBackground, useNetwork);
    }

    /**
     * Copies the settings onto the progress screen, resets it to 0 and opens screen 21.
     * isBackground is stored as retryable and showAnimation as showCancel.
     */
    public static void startProgress(boolean showAnimation, int operation, int nextScreen, boolean canCancel, boolean isBackground, boolean useNetwork) {
        progressScreen.showCancel = showAnimation;
        progressScreen.connecting = useNetwork;
        progressScreen.operation = operation;
        progressScreen.nextScreen = nextScreen;
        progressScreen.cancellable = canCancel;
        progressScreen.retryable = isBackground;
        progressScreen.setProgress(0);
        navigateTo(21, false);
    }

    /**
     * Clamps the result at 100, so 90 + 25 gives 100. Negative steps are not clamped.
     */
    public static void advanceProgress(int progress) {
        if ((progressScreen.getProgress() + progress) > 100) {
            progressScreen.setProgress(100);
            return;
        }
        progressScreen.setProgress(progressScreen.getProgress() + progress);
    }

    public static void clearScreens() {
        screens.onExit();
    }

    public static void pauseMap() {
        if (mapDisplay != null) {
            mapDisplay.refresh();
        }
    }

    public static void updateProgressText(String message) {
        progressScreen.setStatus(message);
    }

    /**
     * User data is saved only while a user is logged in; settings are always saved.
     */
    public static void releaseResources() {
        if (mapDisplay != null) {
            mapDisplay.prepare();
        }

        final PersistentData state = PersistentData.getInstance();
        if (PersistentData.currentUser != null) {
            PersistentData.getInstance().saveUserData();
        }
        state.saveSettings();
    }

    public static ConnectivityEngine getNetwork() {
        return network;
    }

    /**
     * Cleanup runs before notifyDestroyed. gps must be the MIDlet passed to initialize.
     */
    public static void quitApp() {
        GPS.cleanup();
        ((MIDlet) gps).notifyDestroyed();
    }

    public static void refreshMap() {
        mapDisplay.refreshMap();
    }

    public static Display getDisplay() {
        return Display.getDisplay(gps);
    }

    /**
     * connected becomes true once establishConnection2 reports that it started a source. Repeat
     * calls only show a message.
     */
    public static void connect() {
        if (connected) {
            informMessage2("  Already Connected !!!");
            return;
        }
        connected = network.establishConnection2();
    }

    public static void disconnect() {
        network.refreshProviders();
        connected = false;
    }

    public static void cancelProgress() {
        if (progressForm != null) {
            progressForm.stopped = true;
        }
    }

    /**
     * Only these screens are dropped. The settings menu, event form and the rest survive a reset
     * and are reused.
     */
    private static void clearCaches() {
        mapCanvas = null;
        mapDisplay = null;
        startupForm = null;
        alertForm = null;
        accountForm = null;
        updateForm = null;
        locationForm = null;
        galleryForm = null;
        directionsForm = null;
        listMenuForm = null;
        artifactForm = null;
    }

    /**
     * The previous daemon is stopped through its flag before a new one starts.
     */
    public static void showProgress() {
        cancelProgress();
        progressForm = new LocationDaemon();
        progressForm.start2();
    }

    /**
     * Returns once the progress screen has moved on, so that a screen opened from the background
     * is not covered by that move.
     */
    public static void waitForProgress() throws InterruptedException {
        while (screens.currentForm == progressScreen) {
            Thread.sleep(100);
        }
    }

    public static void setProgress(int i) {
        progressScreen.onConnectResult(i);
    }

    /**
     * User data is saved before currentUser is cleared. Unlike releaseResources, this does not
     * check for a logged-in user.
     */
    public static void resetApp() {
        cancelProgress();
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

    /**
     * After the form is created the recursive call finds it non-null, so recursion goes only one
     * level deep.
     */
    public static void panToArtifacts(GeoPoint2[] points) {
        if (artifactForm != null) {
            System.out.println("inside PanToArtifactArtifactAndZoom");
            artifactForm.showLocations(points);
        } else {
            System.out.println("Custom display form is null now...");
            GPS.collectGarbage();
            artifactForm = new LocateOnMapReport();
            GPS.collectGarbage();
            panToArtifacts(points);
        }
    }


    /**
     * Replaces any previous tracker.
     */
    public static void startRoute(GpsConnectionController gpsListener) {
        routeTracker = new DeviceListForm(gpsListener);
    }

    public static void setPendingText(String pendingText) {
        ApplicationController.pendingText = pendingText;
    }

    public static void updateRoute() {
        if (routeTracker != null) {
            routeTracker.searchDevices();
        }  
    }

    public static void setMapVisible() {
        if( mapDisplay != null) {
            mapDisplay.showForm(false);
        }
    }

    public static void restartProgress() {
        showProgress();
    }


    /**
     * In MIDP, setting a null displayable asks for the app to go to the background.
     */
    public static void clearDisplay() {
        getDisplay().setCurrent(null);
    }

    /**
     * The cast holds because mapDisplay is only ever assigned a LocateOnMapReport2.
     */
    public static void showMapPanel() {
        if (mapDisplay == null) {
            mapDisplay = new LocateOnMapReport2();
        }
        ((LocateOnMapReport2)mapDisplay).checkIfOutOfGroupBoundary(true);
    }

    public static TrackutCanvas getScreens() {
        return screens;
    }

    private static DisplayState viewState;

    public static DisplayState getViewState() {
        return viewState;
    }

    public static void setViewState(DisplayState state) {
        viewState = state;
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

    /**
     * Always prefixes a newline, so a log built from "" starts with "\n".
     */
    public static void appendLog(String logMesage) {
        ApplicationController.logText = logText + "\n" +  logMesage;
    }

    public static boolean isUpdateInProgress() {
        return updateInProgress;
    }

    /**
     * The app quits only when platformRequest returns true, meaning the platform needs the MIDlet
     * to exit before it can go ahead with the request.
     */
    public static void upgradeApp() {
        try {

            if (((MIDlet) gps).platformRequest("http://downloads.example/download/unsigned/app.jad")) {
                quitApp();
            }
        } catch (ConnectionNotFoundException e) {
            informMessage2("Failed to update application. Try again later!");
            e.printStackTrace();
        } catch (Exception e) {
            informMessage2("Error while updating application. Try Again later!");
        }
    }

    /**
     * Returns the same manager as getScreens.
     */
    public static TrackutCanvas getScreenManager() {
        return screens;
    }
}
