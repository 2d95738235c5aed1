package lorralor;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import standin.gps.PhoneLauncher;
import standin.server.StandInServer;

/**
 * One phone a test JVM: the stand-in server on a free port (the phone's HTTP proxy), the emulated
 * Bluetooth stack with the stand-in GPS device, and the MIDlet started in MicroEmulator, headless.
 * Tests then act as a user would: keys and soft keys on the current screen.
 */
public final class Phone {

    private static boolean started;

    /** Everything printed since the phone started, the stand-in server's "[stand-in] <method> ..." lines among it. */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Phone() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        int port = StandInServer.start(0, "stubs/data/seed.txt").getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("java.awt.headless", "true");
        System.setProperty(PhoneLauncher.TRACK_PROPERTY, "stubs/data/sample.track");
        PhoneLauncher.startBluetooth();
        Headless.main(new String[] {"--appclassloader", "system", PhoneLauncher.MIDLET});
        waitFor("the login form", () -> form() instanceof LoginForm);
    }

    /** The form shown on the host canvas, or null. */
    public static CustomizedForm form() {
        TrackutCanvas host = ApplicationController.getScreens();
        return host == null ? null : host.currentForm;
    }

    public static Displayable current() {
        return ApplicationController.getDisplay().getCurrent();
    }

    /** Waits until the display shows what was set and has painted it, as a user sees it before a key. */
    public static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        ApplicationController.getDisplay().callSerially(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (current() instanceof Canvas) {
            ((Canvas) current()).serviceRepaints();
        }
    }

    /** Presses and releases a key on the screen the display shows, as its canvas gets it. */
    public static void key(int keyCode) {
        settle();
        Displayable d = current();
        if (d instanceof ScreenCanvas) {
            ((ScreenCanvas) d).keyPressed(keyCode);
            ((ScreenCanvas) d).keyReleased(keyCode);
        } else {
            throw new AssertionError("no canvas is shown: " + d);
        }
    }

    public static void leftSoftKey() {
        key(-6);
    }

    public static void rightSoftKey() {
        key(-7);
    }

    /**
     * Signs out whoever is signed in (without asking the server) and signs in on the login form as a
     * user would: e-mail, password, the right soft key (Login). Ends on the main menu.
     */
    /** Signs out (as a reset does) and returns the login form, shown. */
    public static LoginForm loginForm() throws Exception {
        ApplicationController.resetApp();
        ApplicationController.navigateTo(8, true);
        return shown(LoginForm.class);
    }

    public static void signIn(String email, String password) throws Exception {
        start();
        LoginForm login = loginForm();
        login.emailField.setText(email);
        login.passwordField.setText(password);
        rightSoftKey();
        // a cell with several addresses puts its choice over the main menu at once; the menu takes keys
        // once its showForm, run on the sign-in's thread after the form is set, has set their listener
        waitFor("the main menu", () -> form() instanceof MainMenu && field(ApplicationController.getScreens().currentList, "rightListener") == form()
                || form() instanceof OptionDialog);
    }

    /** Whether the display shows screen c (and has painted it, so keys find it laid out). */
    public static boolean shows(Class<?> c) throws Exception {
        BaseScreen s = UiManager.getCurrentScreen();
        if (!(c.isInstance(s) || s == ApplicationController.getScreens() && c.isInstance(form()))
                || !(current() instanceof ScreenCanvas) || field(current(), "screen") != s) {
            return false;
        }
        ((ScreenCanvas) current()).serviceRepaints();
        return true;
    }

    /** Waits for screen c on the display, painted, and returns it. */
    public static <T> T shown(Class<T> c) throws Exception {
        Object[] screen = new Object[1];
        waitFor(c.getSimpleName(), () -> shows(c) && c.isInstance(screen[0] = c.isInstance(form()) ? form() : UiManager.getCurrentScreen()));
        return c.cast(screen[0]);
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs a user's action that sends a request, waits for its progress screen and then for screen c. */
    public static <T> T through(Action action, Class<T> c) throws Exception {
        int mark = printedText().length();
        action.run();
        // a quick reply can take the progress screen away between two looks; a request served since shows it was up
        waitFor("ProgressForm", () -> shows(ProgressForm.class) || printedText().substring(mark).contains("[stand-in] "));
        return shown(c);
    }

    /** Fills the text field held in fieldName of the shown form. */
    public static void type(String fieldName, String text) throws Exception {
        ((TextInputItem) field(form(), fieldName)).setText(text);
    }

    /** The text on the progress screen, as the user last saw it. */
    public static String progressText() throws Exception {
        Field f = ApplicationController.class.getDeclaredField("progressScreen");
        f.setAccessible(true);
        return ((WrappedTextItem) field(field(f.get(null), "progressGauge"), "label")).text;
    }

    /** Answers every request with [555, "Closed for repairs"] and keeps the last request's original host and path. */
    public static final String CLOSED_555 = "{\"id\":1,\"result\":[555,\"Closed for repairs\"]}";

    /** A server that answers every request with body; seen[0] gets the last request's host and path. */
    public static HttpServer serverSaying(final String body, final String[] seen) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
        server.createContext("/", x -> {
            seen[0] = x.getRequestHeaders().getFirst("X-Online-Host") + x.getRequestURI().getPath();
            byte[] bytes = body.getBytes("UTF-8");
            x.sendResponseHeaders(200, bytes.length);
            x.getResponseBody().write(bytes);
            x.close();
        });
        server.start();
        return server;
    }

    /** Runs action with the phone's requests going, as through its proxy, to a server that replies body. */
    public static void withServerSaying(String body, Action action) throws Exception {
        HttpServer server = serverSaying(body, new String[1]);
        PersistentData s = PersistentData.getInstance();
        s.proxyHost = "127.0.0.1";
        s.proxyPort = "" + server.getAddress().getPort();
        try {
            action.run();
        } finally {
            s.proxyHost = "";
            s.proxyPort = "";
            server.stop(0);
        }
    }

    /** The stand-in server's log lines for method, e.g. "[stand-in] joinGroup [..., 2, false] => [0]". */
    public static String served(String method) {
        StringBuffer lines = new StringBuffer();
        for (String line : printedText().split("\n")) {
            if (line.startsWith("[stand-in] " + method + " ")) {
                lines.append(line).append('\n');
            }
        }
        return lines.toString();
    }

    private static String printedText() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    /** A field of the object or of a class it extends, private ones too. */
    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) {
                    throw e;
                }
            }
        }
    }

    /** The command of that label among the soft-key commands of the shown screen. */
    public static MenuCommand command(String label) {
        CommandScreen commands = ApplicationController.getScreens().currentList;
        Vector all = new Vector(commands.rightCommands);
        all.addAll(commands.leftCommands);
        for (int i = 0; i < all.size(); i++) {
            if (((MenuCommand) all.elementAt(i)).label.trim().equals(label)) {
                return (MenuCommand) all.elementAt(i);
            }
        }
        throw new AssertionError("no command " + label);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Boolean ok = null;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = Boolean.FALSE;
            }
            if (ok.booleanValue()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
