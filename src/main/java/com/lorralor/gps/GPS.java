/*
 * Boots the application as a MIDlet: the constructor sets up UiManager, the device profile,
 * ApplicationController and the static Display, and startApp hands the rest to a background loader
 * thread. runLoader reads saved settings, picks the search index for the keypad type and reads
 * manifest colours and size reductions, then calls startMain. startMain caches the icon images in
 * record stores, downloads the APIs, builds the theme and opens either the saved session's screen
 * or screen 8. If images or APIs fail, it shows an error and quits.
 */
package com.lorralor.gps;

import lorralor.ApplicationController;
import lorralor.CaseInsensitiveIndex;
import lorralor.DeviceProfile;
import lorralor.GraphicsFactory;
import lorralor.ListCache;
import lorralor.NetworkPostThread;
import lorralor.PageFetcher;
import lorralor.PersistentData;
import lorralor.RpcAdaptor;
import lorralor.SettingsDialogs;
import lorralor.StaticLocation;
import lorralor.T9Index;
import lorralor.Theme;
import lorralor.UiManager;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class GPS extends MIDlet
{

    /**
     * Set by the loader thread itself, so startApp launches runLoader only while this is still
     * false; a later startApp, such as one after a pause, starts nothing.
     */
    private boolean started;
    public static Display display;
    /**
     * Sixteen icon names in download order. Each gives its record store name ("img" plus the name)
     * and its server file (the name plus ".png").
     */
    public final String iconNames[] = {
        "poi-green", "poi-blue", "poi-yellow", "idle-friend", "me", "active-friend", "myMapIcon", "msgsIcon", "networkIcon", "settingsIcon", 
        "streamIcon", "poiIcon", "storiesIcon", "eventIcon", "friends", "groups"
    };

    public GPS()
    {
        started = false;
        collectGarbage();
        UiManager.init(this);
        ApplicationController.setPendingText(DeviceProfile.loadDeviceProfile(this));
        ApplicationController.initialize(this);
        display = Display.getDisplay(this);
    }

    public static void collectGarbage()
    {
        Runtime.getRuntime().gc();
    }

    public void startApp()
    {
        try
        {
            // The loader runs on its own thread, so startApp returns at once while images and APIs
            // download.
            if (!started)
                (new Thread() {

                    public final void run()
                    {
                        runLoader();
                    }
                }).start();
            return;
        }
        catch (Exception e)
        {
            System.out.println("com.lorralor.gps.GPS:startApp():Exception: " + e);
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
        throws MIDletStateChangeException
    {
        System.out.println("Inside destroy");
        collectGarbage();
    }

    /**
     * Settings load first because everything after reads PersistentData fields. startMain blocks
     * until the first screen opens or the app quits. The auto-connect runs later, from
     * ApplicationController.initCore, once the network engine exists.
     */
    public final void runLoader()
    {
        try
        {
            started = true;
            PersistentData data = PersistentData.getInstance();
            data.loadSettings();
            SettingsDialogs.fetchAppSettings(false);
            PersistentData.pimSupported = true;
            RpcAdaptor.lastUploaded = "";
            // The index chosen here is the one PlaceGroup reads through
            // ApplicationController.getSearchIndex, so it must exist before any places are
            // indexed.
            if (data.qwertyKeypad)
                ApplicationController.setSearchIndex(new CaseInsensitiveIndex());
            else
                ApplicationController.setSearchIndex(new T9Index());
            StaticLocation.initialize();
            loadManifestAttributes();
            if (data.backlightOn)
                DeviceProfile.startBacklightTimer();
            startMain();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called by ApplicationController.initCore after the network engine is made: at start-up with a
     * saved session, and after each sign-in.
     */
    public static void autoConnect()
    {
        try
        {
            PersistentData data = PersistentData.getInstance();
            if (!data.autoConnect)
                return;
            // With auto-connect on, GPS mode 2 always connects if not yet connected. Other
            // modes connect only when a saved Bluetooth address is set.
            if (data.gpsMode != 2)
            {
                if (data.bluetoothAddress != null && !data.bluetoothAddress.equals("") && !ApplicationController.connected)
                    ApplicationController.connect();
                return;
            }
            if (ApplicationController.connected)
                return;
            ApplicationController.connect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void startMain()
    {
        PersistentData data = PersistentData.getInstance();
        ApplicationController.startProgress(27, 27, true, true, true);
        // The && short-circuits, so the APIs are fetched only after every icon is cached; a
        // failure in either step leads to failAndQuit.
        if (loadImages() && RpcAdaptor.downloadApis())
        {
            initUI();
            ApplicationController.finishProgress(4);
            try
            {
                // Leaves the finished progress display up for two seconds before the first screen
                // replaces it; an interrupt only cuts the wait short.
                Thread.sleep(2000L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // With remember-me set and a saved session, the current user is rebuilt from the saved
            // login fields and screen 987 opens with that session in use. Otherwise
            // screen 8 opens.
            if (data.rememberMe && !data.savedSession.equals(""))
            {
                // The fresh ListCache holds only the saved login and password when loadUserData
                // runs, and the saved session is copied into session before the location daemon
                // and core start.
                PersistentData.currentUser = new ListCache();
                PersistentData.currentUser.login = data.username;
                PersistentData.currentUser.password = data.password;
                PersistentData.getInstance().loadUserData();
                data.session = data.savedSession;
                ApplicationController.restartLocationDaemon();
                ApplicationController.initCore();
                ApplicationController.navigateTo(987, true);
                return;
            } else
            {
                ApplicationController.navigateTo(8, true);
                return;
            }
        } else
        {
            failAndQuit();
            return;
        }
    }

    private static void failAndQuit()
    {
        // Shows two messages one second apart before quitApp. An interrupt skips the rest of the
        // wait, but quitApp still runs.
        ApplicationController.updateProgressText("Failed to Load Resources!");
        try
        {
            Thread.sleep(1000L);
            ApplicationController.updateProgressText("Application will quit!");
            Thread.sleep(1000L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        ApplicationController.quitApp();
    }

    public static void cleanup()
    {
        // The network is shut down only when one exists; resources are released in either case.
        if (ApplicationController.getNetwork() != null)
            ApplicationController.getNetwork().shutdown();
        ApplicationController.releaseResources();
    }

    /**
     * Parses an application attribute in the given radix. A missing attribute makes getAppProperty
     * return null and parseInt throw, as it also does for text that is not a number in that radix;
     * either way the default is returned. For example, DarkRGB set to "ff0000" with radix 16 gives
     * 0xff0000.
     */
    private int readIntProperty(String name, int radix, int defaultValue)
    {
        int value = defaultValue;
        try
        {
            value = Integer.parseInt(getAppProperty(name), radix);
        }
        catch (Exception e)
        {
            System.out.println("com.lorralor.gps.GPS:getAppProperty():Exception while loading manifest attribute " + name + e);
        }
        return value;
    }

    /**
     * Colours are read as hex and the reductions as decimal. Each one falls back to its own
     * default, so one bad attribute does not affect the others.
     */
    public final void loadManifestAttributes()
    {
        Theme.darkColor = readIntProperty("DarkRGB", 16, 20640);
        Theme.lightColor = readIntProperty("LightRGB", 16, 0xebebeb);
        DeviceProfile.widthReduction = readIntProperty("WidthReduction", 10, 0);
        DeviceProfile.heightReduction = readIntProperty("HeightReduction", 10, 0);
    }

    public final boolean loadImages()
    {
        int i = 0;
        // One buffer is shared by every download; an icon longer than 10000 bytes overflows it
        // inside the read loop and counts as a failed attempt.
        byte imgBytes[] = new byte[10000];
        int lastFail = -1;
        ApplicationController.updateProgressText("Downloading Images...");
        int failCount = 0;
        do
        {
            if (i >= iconNames.length)
                break;
            try
            {
                RecordStore store;
                // Opening with create set makes an empty store on the first run. A store that
                // already holds a record is left alone, so each icon downloads only once across
                // runs.
                if ((store = RecordStore.openRecordStore("img" + iconNames[i], true)).getNumRecords() == 0)
                {
                    PageFetcher fetcher = new PageFetcher(20, false);
                    int imgLen = 0;
                    String url = "http://waypoint.example/waypoint/";
                    int b;
                    // Screen size 0 selects the medium image path and 1 the large one; any other
                    // value requests the icon directly under the base URL.
                    if (DeviceProfile.getScreenSize() == 0)
                        url = url + NetworkPostThread.mediumImagePath;
                    else
                    if (DeviceProfile.getScreenSize() == 1)
                        url = url + NetworkPostThread.largeImagePath;
                    InputStream is = fetcher.open(url + iconNames[i] + ".png");
                    // Reads byte by byte to end of stream. The total is added to bytesReceived,
                    // which the exit dialog in MainMenu reports.
                    while ((b = is.read()) != -1) 
                    {
                        imgBytes[imgLen] = (byte)b;
                        imgLen++;
                    }
                    NetworkPostThread.bytesReceived += imgLen;
                    store.addRecord(imgBytes, 0, imgLen);
                }
                i++;
                ApplicationController.advanceProgress(7);
                continue;
            }
            catch (Exception e)
            {
                // Give up once the same icon has failed more than five times in a row
                if (i == lastFail)
                {
                    // i is not advanced on failure, so the loop retries the same icon. The first
                    // failure sets lastFail with failCount at 0, and each further failure of that
                    // icon adds one, so the seventh failure in a row returns false. A failure on a
                    // different icon starts the count again.
                    if (++failCount > 5)
                        return false;
                } else
                {
                    failCount = 0;
                }
                lastFail = i;
                e.printStackTrace();
                System.out.println("com.lorralor.GPS.gps: Exception: " + e.getMessage());
            }
        } while (true);
        return i == iconNames.length;
    }

    private static void initUI()
    {
        System.out.println("GPS.initializeUI Initializing UI...");
        GraphicsFactory.loadRequiredImages();
        // Profile 7 and screen size 0 use small fonts in all three slots; screen size 1 keeps the
        // first small and makes the two bold fonts medium.
        Theme theme = null;
        // Profile 7 is checked before screen size.
        if (DeviceProfile.deviceProfileId == 7)
            theme = new Theme(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        else
        if (DeviceProfile.getScreenSize() == 0)
            theme = new Theme(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        else
        if (DeviceProfile.getScreenSize() == 1)
            theme = new Theme(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        theme.checkImage = GraphicsFactory.loadImage("check");
        UiManager.setTheme(theme);
        System.out.println("GPS.initializeUI Initializing UI completed...");
        ApplicationController.setMessageVisible(false);
    }

}
