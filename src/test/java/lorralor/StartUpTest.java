/*
 * Checks what Phone.start leaves after start-up: the login form shown, the RPC base URL set on
 * NetworkPostThread, and a non-empty first record in the imgpoi-green record store.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartUpTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void startUpDownloadsIconsSettingsAndRpcAddressThenShowsLogin() throws Exception {
        assertTrue(Phone.form() instanceof LoginForm);
        assertEquals("http://waypoint.example/waypoint/", NetworkPostThread.baseUrl);
        RecordStore icon = RecordStore.openRecordStore("imgpoi-green", false);
        // The store is opened without creating it, so it must already exist.
        assertTrue(icon.getRecordSize(1) > 0);
        icon.closeRecordStore();
    }
}
