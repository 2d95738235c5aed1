package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocationTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /** Stops the last session's sources and signs alice in with the given cell and broadcast texts. */
    private static PersistentData signIn(int mode, String cell, String cbsTexts) throws Exception {
        if (ApplicationController.getNetwork() != null) {
            ApplicationController.getNetwork().shutdown();
        }
        ApplicationController.connected = false;
        String[] names = {"com.nokia.mid.cellid", "com.nokia.mid.lac", "com.nokia.mid.networkid", "com.nokia.mid.countrycode"};
        String[] values = cell == null ? new String[4] : cell.split("\\|");
        for (int i = 0; i < 4; i++) {
            if (values[i] == null) {
                System.clearProperty(names[i]);
            } else {
                System.setProperty(names[i], values[i]);
            }
        }
        System.setProperty("standin.cbs.texts", cbsTexts);
        PersistentData s = PersistentData.getInstance();
        s.mapProvider = mode;
        s.customTileUrl = "";
        s.fallbackTileUrl = "";
        s.useCustomTiles = false;
        s.refreshInterval = 10;
        StaticLocation.statePath = "";
        Phone.signIn("alice@example.com", "alice123");
        return s;
    }

    /** The shown position as {lat, lon}, or null. */
    private static double[] position() {
        GpsFix f = StaticLocation.primaryStore;
        return f == null || !f.hasPosition() ? null : new double[] {f.position.latitude, f.position.longitude};
    }

    /** Settings > Connect with GPS / Disconnect from GPS, the second item of the settings menu. */
    private static void gpsItem() throws Exception {
        Object before = Phone.current();
        ApplicationController.navigateTo(100, true);
        Phone.waitFor("the settings menu", () -> Phone.current() != before);
        Phone.key(-2);
        Phone.rightSoftKey();
    }

    private static boolean onTrack(double[] p, double lat, double lon) {
        return p != null && Math.abs(p[0] - lat) < 0.02 && Math.abs(p[1] - lon) < 0.02;
    }

    /** No fix moves the shown position for 2.5 s. */
    private static void assertStopped() throws Exception {
        Thread.sleep(1200);
        double[] before = position();
        Thread.sleep(2500);
        assertTrue(java.util.Arrays.equals(before, position()));
    }

    @Test
    public void bluetoothModeListsTheDevicePicksItFixesFollowUntilDisconnect() throws Exception {
        PersistentData s = signIn(1, null, "");
        gpsItem();
        Phone.waitFor("the device list", () -> Phone.form() instanceof DeviceListForm
                && ((DeviceListForm) Phone.form()).devices.size() == 1);
        Phone.rightSoftKey();
        Phone.waitFor("Bluetooth fixes", () -> s.refreshInterval == 1 && onTrack(position(), 48.1372, 11.5936));
        gpsItem();
        assertEquals(10, s.refreshInterval);
        assertStopped();
    }
}
