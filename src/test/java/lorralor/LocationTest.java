/*
 * Drives the midlet through a simulated phone to check each way it gets a position: a Bluetooth
 * device, the built-in location API, a replayed track, a forced socket address, the cell lookup
 * and cell-broadcast text. Each test starts with signIn, which stops the previous session's
 * network, resets the cell properties, the saved GPS settings and the shared StaticLocation state,
 * so one test's fixes cannot satisfy another's waits. Tests then toggle GPS with gpsItem and poll
 * the shared fix and PersistentData.bestPriority until the expected source wins. NmeaSource feeds
 * NMEA sentences over loopback sockets, and Recorder relays the RPC calls so tests can read the
 * params the server got and its replies.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.gps.Nmea;

/** The six location sources, Connect/Disconnect with GPS, the cell lookup and what reaches the server. */
public class LocationTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        // The phone must be running before any test signs in.
        Phone.start();
        // The replay source reads its points from this track file; the test without a provider
        // clears this property and sets it back afterwards.
        System.setProperty("standin.location.track", "stubs/data/sample.track");
    }

    /** Stops the last session's sources, sets the cell ("cid|lac|mnc|mcc" or null) and broadcast texts, signs alice in. */
    private static PersistentData signIn(int mode, String cell, String cbsTexts) throws Exception {
        // Stopping the old network first keeps the last session's threads from posting fixes into
        // this one.
        if (ApplicationController.getNetwork() != null) {
            ApplicationController.getNetwork().shutdown();
        }
        ApplicationController.connected = false;
        String[] names = {"com.nokia.mid.cellid", "com.nokia.mid.lac", "com.nokia.mid.networkid", "com.nokia.mid.countrycode"};
        // A cell string needs exactly four parts; null gives four nulls, which clears every
        // property so no cell id is seen. Because the separator is a regex, "\\|" escapes the
        // pipe, and a part such as "45 (Net)" is kept whole, spaces included.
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
        s.gpsMode = mode;
        s.gpsAddress = "";
        s.bluetoothAddress = "";
        s.autoConnect = false;
        // 10 is the priority the tests treat as no GPS source, as disconnectStopsFixes and the
        // dropped-link test expect.
        s.bestPriority = 10;
        // Clearing the area text, cell and fix means any position seen later comes from this
        // session.
        StaticLocation.areaText = "";
        StaticLocation.cellInfo = new CellInfo();
        StaticLocation.currentFix = new GpsFix();
        Phone.signIn("alice@example.com", "alice123");
        return s;
    }

    /** The shown position as {lat, lon}, or null. */
    private static double[] position() {
        GpsFix f = StaticLocation.currentFix;
        // A fix with no position counts as none, so waits on near() keep polling until a real fix
        // arrives.
        return f == null || !f.hasPosition() ? null : new double[] {f.position.latitude, f.position.longitude};
    }

    private static boolean near(double[] p, double lat, double lon) {
        // The tolerance is 0.02 degrees on each axis separately; a null position is never near.
        return p != null && Math.abs(p[0] - lat) < 0.02 && Math.abs(p[1] - lon) < 0.02;
    }

    /** Settings > Connect with GPS / Disconnect from GPS (the second item), OK. */
    private static void gpsItem() throws Exception {
        boolean was = ApplicationController.connected;
        // The screen id passed here is used as it stands; the key then moves to the GPS item and
        // the right soft key confirms it.
        ApplicationController.navigateTo(100, true);
        Phone.key(-2);
        Phone.rightSoftKey();
        // Any press must flip the connected flag, so the same helper both connects and
        // disconnects.
        assertTrue(ApplicationController.connected != was);
    }

    /** Disconnects; then no fix moves the shown position for 2.5 s and the cell and broadcast fixes count again. */
    private static void disconnectStopsFixes(PersistentData s) throws Exception {
        // The second of waiting lets the source deliver before the toggle, so the stop is checked
        // on a live stream.
        Thread.sleep(1000);
        gpsItem();
        assertFalse(ApplicationController.connected);
        assertEquals(10, s.bestPriority);
        // This pause lets fixes already on their way land before the snapshot; Arrays.equals also
        // passes when both snapshots are null.
        Thread.sleep(1000);
        double[] before = position();
        Thread.sleep(2500);
        assertTrue(Arrays.equals(before, position()));
    }

    @Test
    public void bluetoothModeListsTheDevicePicksItFixesFollowUntilDisconnect() throws Exception {
        PersistentData s = signIn(1, null, "");
        gpsItem();
        // The test Bluetooth stack is expected to find exactly one device; the right soft key then
        // picks it.
        Phone.waitFor("the device list", () -> Phone.form() instanceof DeviceListForm
                && ((DeviceListForm) Phone.form()).devices.size() == 1);
        Phone.rightSoftKey();
        Phone.waitFor("Bluetooth fixes", () -> s.bestPriority == 1 && near(position(), 48.1372, 11.5936));
        disconnectStopsFixes(s);
    }

    @Test
    public void inbuiltModeTakesJsr179FixesUntilDisconnect() throws Exception {
        PersistentData s = signIn(2, null, "");
        gpsItem();
        Phone.waitFor("built-in fixes", () -> s.bestPriority == 2 && near(position(), 48.1372, 11.5936));
        disconnectStopsFixes(s);
    }

    @Test
    public void replayModeFollowsTheBundledTrackUntilDisconnect() throws Exception {
        PersistentData s = signIn(4, null, "");
        gpsItem();
        // The replayed track lies far from the other sources' points, so near() cannot pass on a
        // stale fix.
        Phone.waitFor("replayed fixes", () -> s.bestPriority == 4 && near(position(), 51.5007, -0.1246));
        disconnectStopsFixes(s);
    }

    @Test
    public void forcedAddressReadsOneSocketStreamAndDisconnectClosesIt() throws Exception {
        try (NmeaSource gps = new NmeaSource()) {
            PersistentData s = signIn(1, null, "");
            // A forced address makes mode 1 read the given socket instead of searching; the test
            // expects priority 3 for it, not 1.
            s.gpsAddress = gps.url();
            gpsItem();
            Phone.waitFor("forced-address fixes", () -> s.bestPriority == 3 && near(position(), 12.97, 77.60));
            disconnectStopsFixes(s);
            // open() only drops once the writer thread's write fails and closes its end, so this
            // proves the phone closed the link.
            Phone.waitFor("the link closed", () -> gps.open() == 0);
            gpsItem();
            Phone.waitFor("fixes again", () -> s.bestPriority == 3);
            Thread.sleep(1000);
            // After reconnecting exactly one link may be open: the earlier one is closed and no
            // second stream is opened.
            assertEquals(1, gps.open());
            // Disconnects again so the next test does not start with the stream still read.
            gpsItem();
        }
    }

    @Test
    public void repickingAfterAFailedDeviceConnectsToTheNewOne() throws Exception {
        try (NmeaSource gps = new NmeaSource()) {
            PersistentData s = signIn(1, null, "");
            GpsConnectionController controller = new GpsConnectionController();
            controller.listener = new LocationDataListener();
            // Opening and closing a server socket yields a loopback port nobody listens on, so the
            // first connect is refused.
            ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            dead.close();
            controller.connectTo("socket://127.0.0.1:" + dead.getLocalPort());
            // The pause lets the first attempt fail before the second pick is made.
            Thread.sleep(300);
            controller.connectTo(gps.url());
            // Here the controller is used directly rather than through the forced-address setting,
            // and priority 1 is expected.
            Phone.waitFor("fixes from the second pick", () -> s.bestPriority == 1 && near(position(), 12.97, 77.60));
            controller.disconnect();
        }
    }

    @Test
    public void cellIdAsksTheServerAndEachCellKeepsItsOwnAnswer() throws Exception {
        // The cell parts are id, area code, network and country, in the order of the property
        // names in signIn.
        signIn(1, "1001|10|45|404", "");
        Phone.waitFor("MG Road from the cell", () -> near(position(), 12.9756, 77.6070));
        // Same country and area-free network text as before but another cell: the position must
        // move, so the first cell's answer is not reused.
        signIn(1, "2001|20|45 (Net)|404", "");
        Phone.waitFor("Mysore from a cell of the same country", () -> near(position(), 12.3087, 76.6526));
    }

    @Test
    public void severalAddressesAreOfferedAndThePickedOneReachesTheServer() throws Exception {
        try (Recorder server = new Recorder()) {
            PersistentData s = signIn(1, "1002|10|45|404", "");
            // the stand-in answers at once, while the sign-in's progress screen is still up
            Phone.waitFor("the address choice after the progress", () -> Phone.form() instanceof OptionDialog && s.lastScreenId == 987);
            // Moves to another address than the first before confirming, so the sent coordinates
            // show the picked one was used.
            Phone.key(-2);
            Phone.rightSoftKey();
            Phone.waitFor("back to the sign-in's main menu", () -> Phone.form() instanceof MainMenu);
            String[] sent = server.waitFor("updateMyLocation");
            // Param 2 is the longitude and param 3 the latitude.
            assertEquals("77.6387", sent[2]);
            assertEquals("12.9121", sent[3]);
            // A reply whose result array starts with 0 is taken as accepted.
            assertTrue(server.reply("updateMyLocation").startsWith("0"));
        }
    }

    @Test
    public void theNextSignInAtTheSameCellSendsItsOwnPosition() throws Exception {
        try (Recorder server = new Recorder()) {
            signIn(1, "1001|10|45|404", "");
            // Param 1 holds the session, so this is the first user's session string.
            String alice = server.waitFor("updateMyLocation")[1];
            Phone.signIn("bob@example.com", "bob123");
            // Waits for a call whose session differs from the first user's, then checks it is the
            // current session.
            String[] sent = server.waitFor("updateMyLocation", 1, alice);
            assertEquals(PersistentData.getInstance().session, sent[1]);
            // near() takes latitude first, so params 3 and 2 are swapped.
            assertTrue(near(new double[] {Double.parseDouble(sent[3]), Double.parseDouble(sent[2])}, 12.9756, 77.6070));
        }
    }

    @Test
    public void broadcastTextGoesWithTheCellLookup() throws Exception {
        try (Recorder server = new Recorder()) {
            signIn(1, null, "Whitefield");
            String[] sent = server.waitFor("getMyLocationWithCID");
            // Param 6 carries the broadcast text along with the cell lookup.
            assertEquals("Whitefield", sent[6]);
            Phone.waitFor("the broadcast area", () -> near(position(), 12.9698, 77.75));
        }
    }

    @Test
    public void gpsFixesReachTheServerWithTheCellAndItsBoxNotStatusTexts() throws Exception {
        try (NmeaSource gps = new NmeaSource(); Recorder server = new Recorder()) {
            PersistentData s = signIn(1, "2001|20|45|404", "");
            Phone.waitFor("Mysore from the cell", () -> near(position(), 12.3087, 76.6526));
            s.gpsAddress = gps.url();
            gpsItem();
            // Waits past calls whose param 9 is "-1.0", so the call checked carries a real value
            // there.
            String[] sent = server.waitFor("updateMyLocation", 9, "-1.0");
            // Params 4 to 8 are the cell's id, area code, network and country, then an empty
            // string; no status text is sent in them.
            assertEquals(Arrays.asList("2001", "20", "45", "404", ""), Arrays.asList(sent).subList(4, 9));
            assertTrue(near(new double[] {Double.parseDouble(sent[3]), Double.parseDouble(sent[2])}, 12.97, 77.60));
            // Params 9 and 11 must lie around the fix's latitude of about 12.97.
            assertTrue(Double.parseDouble(sent[9]) > 12.9 && Double.parseDouble(sent[11]) < 13.1);
            assertTrue(server.reply("updateMyLocation").startsWith("0"));
            gpsItem();
        }
    }

    @Test
    public void aStandardVtgWithoutTheModeFieldIsDecoded() throws Exception {
        NmeaParser parser = new NmeaParser(new LocationDataListener(), 3);
        // A VTG sentence with the four course and speed pairs only: true track 054.7, magnetic
        // 034.4, knots 005.5 and km/h 010.2.
        assertTrue(parser.parseSentence(Nmea.sentence("GPVTG,054.7,T,034.4,M,005.5,N,010.2,K")));
        GpsFix fix = (GpsFix) Phone.field(parser, "gpsFix");
        // The heading comes from the true-track field and the speed from the km/h field, not from
        // the knots.
        assertEquals(54.7f, fix.heading, 0.01f);
        assertEquals(10.2f, fix.speedKmh, 0.01f);
    }

    @Test
    public void aDeviceWhoseNameCannotBeReadKeepsItsPlaceInTheList() throws Exception {
        final Vector<?>[] named = new Vector<?>[1];
        DeviceSearcher searcher = new DeviceSearcher() {
            public void onDevicesNamed(Vector names) {
                named[0] = names;
            }
        };
        // The first device's name lookup throws, so it is discovered but unnamed.
        searcher.deviceDiscovered(new RemoteDevice("0B10000000AA") {
            public String getFriendlyName(boolean ask) throws IOException {
                throw new IOException("no answer");
            }
        }, null);
        searcher.deviceDiscovered(new RemoteDevice("0B10000000BB") {
            public String getFriendlyName(boolean ask) {
                return "GPS";
            }
        }, null);
        searcher.inquiryCompleted(DiscoveryListener.INQUIRY_COMPLETED);
        // "GPS" stays at index 1 only if the unnamed device still holds index 0.
        assertEquals("GPS", named[0].elementAt(1));
    }

    @Test
    public void disconnectEndsAQuietStream() throws Exception {
        try (ServerSocket quiet = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PersistentData s = signIn(1, null, "");
            s.gpsAddress = "socket://127.0.0.1:" + quiet.getLocalPort();
            gpsItem();
            quiet.setSoTimeout(10000);
            // The link is accepted but nothing is ever written, so the phone's reader blocks.
            try (Socket link = quiet.accept()) {
                Thread.sleep(1000);
                // Disconnect runs on its own thread so a hang fails the assertion after 5 seconds
                // instead of stalling the test.
                Thread off = new Thread(ApplicationController::disconnect);
                off.start();
                off.join(5000);
                assertFalse(off.isAlive());
            }
        }
    }

    @Test
    public void aLinkThatDropsIsReportedAsDisconnected() throws Exception {
        try (ServerSocket gps = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PersistentData s = signIn(1, null, "");
            s.gpsAddress = "socket://127.0.0.1:" + gps.getLocalPort();
            gpsItem();
            gps.setSoTimeout(10000);
            Socket link = gps.accept();
            long now = System.currentTimeMillis();
            link.getOutputStream().write((Nmea.gga(now, 12.9756, 77.6070, 900) + "\r\n").getBytes(StandardCharsets.US_ASCII));
            Phone.waitFor("the fix", () -> s.bestPriority == 3);
            // A zero linger time makes close reset the connection instead of ending it gracefully,
            // so the phone's read fails at once.
            link.setSoLinger(true, 0);
            link.close();
            Phone.waitFor("the drop", () -> !ApplicationController.connected && s.bestPriority == 10);
        }
    }

    @Test
    public void inbuiltModeWithNoProviderMeetingTheCriteriaStillDisconnects() throws Exception {
        signIn(2, null, "");
        // With no track property no provider meets the criteria; a crash on any thread is caught
        // by the default handler below.
        System.clearProperty("standin.location.track");
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            gpsItem();
            // The pause gives a failing provider lookup time to throw before disconnecting.
            Thread.sleep(1500);
            gpsItem();
            assertEquals(null, crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
            System.setProperty("standin.location.track", "stubs/data/sample.track");
        }
    }

    @Test
    public void forcedModeWithoutAnAddressIsNotShownAsConnected() throws Exception {
        signIn(3, null, "");
        // gpsItem is not used here because it asserts that the flag changes.
        ApplicationController.navigateTo(100, true);
        Phone.key(-2);
        Phone.rightSoftKey();
        assertFalse(ApplicationController.connected);
    }

    /** A loopback NMEA source for socket:// addresses: a bad-checksum line, then a fix every 300 ms near MG Road. */
    private static final class NmeaSource implements AutoCloseable, Runnable {
        /**
         * Backlog 5 lets several connects queue while the accept loop hands links to writer
         * threads.
         */
        private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        private final List<Socket> links = new ArrayList<Socket>();

        NmeaSource() throws Exception {
            // run() accepts links until close() closes the server socket.
            new Thread(this).start();
        }

        String url() {
            return "socket://127.0.0.1:" + server.getLocalPort();
        }

        /** Links still open. */
        synchronized int open() {
            // isClosed only reflects this side's close, which the writer does when a write fails
            // after the phone goes away.
            int n = 0;
            for (Socket l : links) {
                n += l.isClosed() ? 0 : 1;
            }
            return n;
        }

        public void run() {
            try {
                while (true) {
                    // Each link gets its own writer thread, so a slow or closed reader never stops
                    // accepting.
                    final Socket link = server.accept();
                    synchronized (this) {
                        links.add(link);
                    }
                    new Thread(() -> {
                        try {
                            OutputStream out = link.getOutputStream();
                            // The line with a bad checksum must be skipped by the parser before
                            // the valid ones follow.
                            out.write("$GPGGA,bad*00\r\n".getBytes(StandardCharsets.US_ASCII));
                            for (int i = 0; ; i++) {
                                long now = System.currentTimeMillis();
                                // The latitude grows by 0.0001 per fix, so every fix differs and
                                // the shown position keeps moving, e.g. 12.9756, 12.9757, 12.9758.
                                double lat = 12.9756 + i * 0.0001;
                                out.write((Nmea.gga(now, lat, 77.6070, 900) + "\r\n" + Nmea.rmc(now, lat, 77.6070, 5, 0)
                                        + "\r\n").getBytes(StandardCharsets.US_ASCII));
                                out.flush();
                                Thread.sleep(300);
                            }
                        } catch (Exception e) {
                            // Closing here marks the link as closed for open().
                            try {
                                link.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }).start();
                }
            } catch (Exception closed) {
            }
        }

        /**
         * Synchronized with open() and the accept loop so the list is not changed while it is
         * walked.
         */
        public synchronized void close() throws Exception {
            server.close();
            for (Socket l : links) {
                l.close();
            }
        }
    }

    /** Stands between the phone and the stand-in server as its RPC base: keeps each call's params and reply. */
    private static final class Recorder implements AutoCloseable {
        /**
         * The original RPC base is kept to forward calls to and to put back in close().
         */
        private final String base = NetworkPostThread.baseUrl;
        private final HttpServer http;
        private final List<String[]> calls = new ArrayList<String[]>();

        Recorder() throws Exception {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
            http.createContext("/", x -> {
                byte[] body = read(x.getRequestBody());
                HttpURLConnection c = (HttpURLConnection) new URL(base.substring(0, base.indexOf('/', 7))
                        + x.getRequestURI().getPath()).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.getOutputStream().write(body);
                byte[] reply = read(c.getInputStream());
                String call = new String(body, StandardCharsets.UTF_8);
                String result = new String(reply, StandardCharsets.UTF_8);
                synchronized (calls) {
                    // 10 is the length of "\"result\":[", so the stored reply starts just after
                    // the bracket; without that text indexOf gives -1 and the reply is kept from
                    // index 9.
                    calls.add(new String[] {call, result.substring(result.indexOf("\"result\":[") + 10)});
                }
                // The reply goes back unchanged, so the phone sees exactly what the server
                // answered.
                x.sendResponseHeaders(200, reply.length);
                x.getResponseBody().write(reply);
                x.close();
            });
            http.start();
            // Every later RPC from the phone goes to this server until close() restores the base.
            NetworkPostThread.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/waypoint/";
        }

        private static byte[] read(InputStream in) throws java.io.IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0;) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }

        /** ["", session, param2, ...] of the first call of the method; with index and value, the first whose param differs. */
        String[] waitFor(String method, Object... differing) throws Exception {
            String[][] found = new String[1][];
            Phone.waitFor(method, () -> {
                synchronized (calls) {
                    for (String[] c : calls) {
                        if (c[0].contains("\"method\":\"" + method + "\"")) {
                            // 11 is the length of "\"params\":[\"", and the params end at the
                            // first "\"]".
                            String params = c[0].substring(c[0].indexOf("\"params\":[\"") + 11, c[0].indexOf("\"]"));
                            // Prefixing a separator makes index 0 empty, so index 1 is the first
                            // param; e.g. params "s1","77.6","12.9" become ["", "s1", "77.6",
                            // "12.9"]. The -1 limit keeps trailing empty params.
                            List<String> p = new ArrayList<String>(Arrays.asList(("\",\"" + params).split("\",\"", -1)));
                            p.set(0, "");
                            // With no index and value the first call of the method matches;
                            // otherwise the first whose param at that index differs.
                            if (differing.length == 0 || !p.get((Integer) differing[0]).equals(differing[1])) {
                                found[0] = p.toArray(new String[0]);
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            // Phone.waitFor only returns once the condition held, so found[0] is set.
            return found[0];
        }

        /** The result array (without "[") of the last call of the method. */
        String reply(String method) {
            String r = null;
            synchronized (calls) {
                // Later calls overwrite earlier ones, so the last matching reply wins; null if the
                // method was never called.
                for (String[] c : calls) {
                    if (c[0].contains("\"method\":\"" + method + "\"")) {
                        r = c[1];
                    }
                }
            }
            return r;
        }

        public void close() {
            NetworkPostThread.baseUrl = base;
            http.stop(0);
        }
    }
}
