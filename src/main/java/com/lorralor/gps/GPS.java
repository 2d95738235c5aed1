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

/**
 * MIDlet entry point. The constructor prepares the UI manager, device profile and display. The
 * actual loading runs on a separate thread started from startApp.
 */
public class GPS extends MIDlet
{

    private boolean started;
    public static Display display;
    public final String iconNames[] = {
        "poi-green", "poi-blue", "poi-yellow", "idle-friend", "me", "active-friend", "myMapIcon", "msgsIcon", "networkIcon", "settingsIcon", 
        "streamIcon", "poiIcon", "storiesIcon", "eventIcon", "friends", "groups"
    };

    public GPS()
    {
        started = false;
        collectGarbage();
        UiManager.init(this);
        // The pending text comes from the device profile load and is given to the controller
        // before it is initialized.
        ApplicationController.setPendingText(DeviceProfile.loadDeviceProfile2(this));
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
            // startApp runs again on every resume. runLoader sets started, so once loading has
            // begun a resume starts no second loader. Loading runs on its own thread so startApp
            // returns promptly.
            if (!started)
                (new Thread() {

                    private final GPS gps;

                    public final void run()
                    {
                        gps.runLoader();
                    }

                    {
                        gps = GPS.this;
                    }
                }).start();
            return;
        }
        catch (Exception e)
        {
            System.out.println((new StringBuffer()).append("com.lorralor.gps.GPS:startApp():Exception: ").append(e).toString());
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
            PersistentData data;
            (data = PersistentData.getInstance()).loadSettings();
            SettingsDialogs.fetchAppSettings(false);
            PersistentData.pimSupported = true;
            RpcAdaptor.lastUploaded = "";
            if (data.qwertyKeypad)
                ApplicationController.setViewState(new CaseInsensitiveIndex());
            else
                ApplicationController.setViewState(new T9Index());
            StaticLocation.initialize();
            loadSettings();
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
            // With custom tiles on, map provider 2 always connects if not yet connected. Other
            // providers connect only when a non-empty fallback tile URL is set.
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
        // Both downloads must succeed. downloadApis is not called when loadImages fails, and
        // either failure ends the app.
        if (loadImages() && RpcAdaptor.downloadApis())
        {
            initUI();
            ApplicationController.setProgress(4);
            try
            {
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
                PersistentData.currentUser = new ListCache();
                PersistentData.currentUser.login = data.username;
                PersistentData.currentUser.password = data.password;
                PersistentData.getInstance().loadUserData();
                data.session = data.savedSession;
                ApplicationController.restartProgress();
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

    /**
     * Shows two messages one second apart, then quits. An interrupt cuts a pause short, but the
     * app still quits.
     */
    private static void failAndQuit()
    {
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
        if (ApplicationController.getNetwork() != null)
            ApplicationController.getNetwork().shutdown();
        ApplicationController.releaseResources();
    }

    /**
     * Returns defaultValue when the attribute is missing or not a number in the given radix. For
     * example, "ebebeb" in radix 16 gives 0xebebeb.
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
            System.out.println((new StringBuffer()).append("com.lorralor.gps.GPS:getAppProperty():Exception while loading manifest attribute ").append(name).append(e).toString());
        }
        return value;
    }

    public final void loadSettings()
    {
        Theme.darkColor = readIntProperty("DarkRGB", 16, 20640);
        Theme.lightColor = readIntProperty("LightRGB", 16, 0xebebeb);
        // The reductions are decimal and 0 when absent.
        DeviceProfile.locationState = readIntProperty("WidthReduction", 10, 0);
        DeviceProfile.locationCount = readIntProperty("HeightReduction", 10, 0);
    }

    /**
     * Each icon is kept in its own record store named "img" plus the icon name. It is fetched only
     * while that store is empty. Returns true only when every icon is stored.
     */
    public final boolean loadImages()
    {
        int i = 0;
        // This buffer is shared by all icons. An image over 10000 bytes throws inside the read
        // loop and counts as a failed attempt.
        byte imgBytes[] = new byte[10000];
        int lastFail = -1;
        ApplicationController.updateProgressText("Downloading Images...");
        int failCount = 0;
        // i advances only on success, so a failure retries the same icon.
        do
        {
            if (i >= iconNames.length)
                break;
            try
            {
                RecordStore store;
                if ((store = RecordStore.openRecordStore((new StringBuffer()).append("img").append(iconNames[i]).toString(), true)).getNumRecords() == 0)
                {
                    PageFetcher fetcher = new PageFetcher(20, false);
                    int imgLen = 0;
                    String url = "http://waypoint.example/waypoint/";
                    int b;
                    // Screen size 0 uses the medium path and 1 the large path. Any other size uses
                    // the base URL alone.
                    if (DeviceProfile.getScreenSize() == 0)
                        url = (new StringBuffer()).append(url).append(NetworkPostThread.mediumImagePath).toString();
                    else
                    if (DeviceProfile.getScreenSize() == 1)
                        url = (new StringBuffer()).append(url).append(NetworkPostThread.largeImagePath).toString();
                    InputStream is = fetcher.open((new StringBuffer()).append(url).append(iconNames[i]).append(".png").toString());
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
                    // The first failure of an icon only records it, and counting then runs 1 to 6,
                    // so the seventh failure in a row returns false.
                    if (++failCount > 5)
                        return false;
                } else
                {
                    failCount = 0;
                }
                lastFail = i;
                e.printStackTrace();
                System.out.println((new StringBuffer()).append("com.lorralor.GPS.gps: Exception: ").append(e.getMessage()).toString());
            }
        } while (true);
        return i == iconNames.length;
    }

    private static void initUI()
    {
        System.out.println("GPS.initializeUI Initializing UI...");
        GraphicsFactory.loadRequiredImages();
        Theme theme = null;
        // Profile 7 is checked before screen size. The font arguments are face proportional (64),
        // style plain (0) or bold (1), and size small (8) or medium (0).
        if (DeviceProfile.deviceProfileId == 7)
            theme = new Theme(Font.getFont(64, 0, 8), Font.getFont(64, 1, 8), Font.getFont(64, 1, 8));
        else
        if (DeviceProfile.getScreenSize() == 0)
            theme = new Theme(Font.getFont(64, 0, 8), Font.getFont(64, 1, 8), Font.getFont(64, 1, 8));
        else
        if (DeviceProfile.getScreenSize() == 1)
            theme = new Theme(Font.getFont(64, 0, 8), Font.getFont(64, 1, 0), Font.getFont(64, 1, 0));
        theme.checkImage = GraphicsFactory.loadImage("check");
        UiManager.setTheme(theme);
        System.out.println("GPS.initializeUI Initializing UI completed...");
        ApplicationController.setMessageVisible(false);
    }

}
