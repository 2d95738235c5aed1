/*
 * Exercises toolkit behaviour on one emulated phone shared by every test: soft keys, lists,
 * dialogs, the text editor, search indexes, notifications and drawing. Tests that need a user call
 * signedIn, which logs in only when another user, or none, is current. The helpers press, left and
 * right settle the phone before each key. choose and openSetting walk lists by row labels read
 * through reflection. Tests that change static state, such as the display mode, notifications or
 * the MIDlet bridge, put it back in finally blocks.
 */
package lorralor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

/** The toolkit's jobs: host, keys, soft-key lists, settings dialogs, search index, About, Exit. */
public class UiTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        // Started once for the class, so every test works on the same phone and screens.
        Phone.start();
    }

    /**
     * The canvas that the tests read labels, focus and components from.
     */
    private static TrackutCanvas host() {
        return ApplicationController.getScreens();
    }

    /**
     * Key codes differ between devices, so the game action is turned into a code through the
     * current canvas before Phone.key sends it.
     */
    private static void press(int gameAction) throws Exception {
        Phone.settle();
        Phone.key(((Canvas) Phone.current()).getKeyCode(gameAction));
    }

    private static void left() throws Exception {
        Phone.settle();
        Phone.leftSoftKey();
    }

    private static void right() throws Exception {
        Phone.settle();
        Phone.rightSoftKey();
    }

    /**
     * Resets the app and shows screen 8, the login form, so the test starts from the login screen.
     */
    private static void showLogin() throws Exception {
        ApplicationController.resetApp();
        ApplicationController.navigateTo(8, true);
        Phone.settle();
    }

    private static void signedIn() throws Exception {
        // Logs in only when no user or another user is current, so repeated calls skip the login.
        if (PersistentData.currentUser == null || !"alice@example.com".equals(PersistentData.currentUser.login)) {
            // Phone.signIn presses Login at once: the host must already be shown to get the key.
            ApplicationController.navigateTo(8, true);
            Phone.settle();
            Phone.signIn("alice@example.com", "alice123");
        }
    }

    /** The label of the focused row of a soft-key list or the settings menu. */
    private static String focusedRow(ListPanel list) throws Exception {
        // label is read by reflection from the ChoiceItem at the list's focus index.
        Field label = ChoiceItem.class.getDeclaredField("label");
        label.setAccessible(true);
        return (String) label.get(list.getComponent(list.getFocusIndex()));
    }

    /** Moves down the shown list to the row, then Ok (the right soft key). */
    private static void choose(String row) throws Exception {
        Phone.settle();
        ListPanel list = (ListPanel) UiManager.getCurrentScreen();
        // At most 20 presses down; if the row was never reached, the assertion that follows fails.
        for (int i = 0; i < 20 && !row.equals(focusedRow(list)); i++) {
            press(Canvas.DOWN);
        }
        assertEquals(row, focusedRow(list));
        right();
    }

    /** Main menu > Settings, then the row. */
    private static void openSetting(String row) throws Exception {
        signedIn();
        // Screen 100 is the settings menu.
        ApplicationController.navigateTo(100, true);
        Phone.waitFor("the settings menu", () -> UiManager.getCurrentScreen() instanceof SettingsMenu);
        choose(row);
    }

    private static void backInSettings() throws Exception {
        // Waits until a dialog has handed control back to the settings menu.
        Phone.waitFor("the settings menu", () -> UiManager.getCurrentScreen() instanceof SettingsMenu);
    }

    /** The rows of the search form shown, after its search field and line. */
    private static String rows() {
        StringBuffer rows = new StringBuffer();
        // Components 0 and 1 are skipped, and each row's text is followed by a bar, so a row Bob
        // gives Bob\n|.
        for (int i = 2; i < host().getComponentCount(); i++) {
            rows.append(((WrappedTextItem) host().getComponent(i)).text).append('|');
        }
        return rows.toString();
    }

    /** Chooses the TextBox command of the given type, as its soft key would. */
    private static void textBoxCommand(TextBox box, int type) throws Exception {
        // getCommands is called by reflection with setAccessible, and the box itself is cast to
        // serve as its listener.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        // Only the first command of the type runs; if none matches, an AssertionError is raised.
        for (Object c : (Vector<?>) commands.invoke(box)) {
            if (((Command) c).getCommandType() == type) {
                ((CommandListener) box).commandAction((Command) c, box);
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    @Test
    public void loginFormKeysMoveTheFocusAndTheEditorFillsTheField() throws Exception {
        showLogin();
        LoginForm login = (LoginForm) Phone.form();
        assertEquals("More", host().leftLabel);
        assertEquals("Login", host().rightLabel);
        // Two presses down move from the e-mail field at 0 to the remember-me box at 2, which Fire
        // then ticks.
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        assertEquals(2, host().getFocusIndex());
        press(Canvas.FIRE);
        assertTrue(login.rememberMeBox.checked);
        press(Canvas.UP);
        press(Canvas.UP);
        assertEquals(0, host().getFocusIndex());
        // Fire on the e-mail field opens a TextBox; its OK command must write the string back into
        // the field and return to the same login form.
        press(Canvas.FIRE);
        Phone.waitFor("the text editor", () -> Phone.current() instanceof TextBox);
        TextBox box = (TextBox) Phone.current();
        assertEquals("E-Mail Id : ", box.getTitle());
        box.setString("bob@example.com");
        textBoxCommand(box, Command.OK);
        Phone.waitFor("the login form", () -> Phone.current() instanceof ScreenCanvas);
        assertEquals("bob@example.com", login.emailField.getText());
        assertTrue(Phone.form() == login);
    }

    @Test
    public void softKeysOpenTheListOfTheirSideAndTheChosenRowRuns() throws Exception {
        showLogin();
        left();
        Phone.waitFor("the left list", () -> UiManager.getCurrentScreen() instanceof KeyScreen);
        KeyScreen list = (KeyScreen) UiManager.getCurrentScreen();
        assertEquals("More", list.title);
        assertEquals(3, list.getComponentCount());
        // Choosing a row runs its action; Forgot Password must replace the form on the same host
        // canvas.
        choose("Forgot Password");
        Phone.waitFor("the forgot-password form", () -> Phone.form() instanceof ForgotPasswordForm
                && UiManager.getCurrentScreen() == host());
    }

    @Test
    public void keypadTypeSwitchesTheIndexAndSearchStillFindsByOneLetter() throws Exception {
        PersistentData s = PersistentData.getInstance();
        // Two rounds flip the keypad type and then flip it back, so the setting ends as it began.
        for (int round = 0; round < 2; round++) {
            boolean wasQwerty = s.qwertyKeypad;
            openSetting("Keypad type");
            Phone.waitFor("the keypad dialog", () -> Phone.form() instanceof OptionDialog);
            assertEquals("Keypad Type", host().title);
            // One step down from QWERTY or up from T9 moves to the other option before Ok.
            press(wasQwerty ? Canvas.DOWN : Canvas.UP);
            right();
            backInSettings();
            assertEquals(!wasQwerty, s.qwertyKeypad);
            // The search index must follow the new type: T9Index after leaving QWERTY,
            // CaseInsensitiveIndex after choosing it.
            PrefixIndex index = ApplicationController.getSearchIndex();
            assertTrue(index.toString(), wasQwerty ? index instanceof T9Index : index instanceof CaseInsensitiveIndex);

            FriendsForm.showFriendsList(987, true);
            Phone.waitFor("the friends list", () -> Phone.form() instanceof FriendsForm);
            Phone.settle();
            // Types b on QWERTY or 2 on T9, both aimed at Bob.
            Phone.key(s.qwertyKeypad ? 'b' : '2');
            // The field takes the first match's letter; T9's 2 (abc) also finds Carol.
            String text = ((SearchInputField) host().getComponent(0)).text;
            assertTrue(text, text.equals("B") || !s.qwertyKeypad && text.equals("C"));
            assertTrue(rows(), rows().indexOf("Bob\n") != -1);
        }
    }

    @Test
    public void subscribedTagsTicksBecomePageSizeBits() throws Exception {
        signedIn();
        // Mask 2 sets only bit 1, so only the second of the first three boxes starts ticked.
        PersistentData.currentUser.tagMask = 2;
        openSetting("Subscribed tags");
        Phone.waitFor("the tags dialog", () -> Phone.form() instanceof UserTagsDialog);
        UserTagsDialog tags = (UserTagsDialog) Phone.form();
        assertTrue(tags.getItemCount() >= 3);
        assertArrayEquals(new boolean[] {false, true, false}, Arrays.copyOf(tags.getSelectedFlags(), 3));
        // Fire toggles rows 0, 1 and 2 in turn: row 0 on, row 1 off, row 2 on, which leaves bits 0
        // and 2, so the mask is 1 + 4 = 5.
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        right();
        backInSettings();
        assertEquals(5, PersistentData.currentUser.tagMask);
    }

    @Test
    public void aboutOpensFromSettingsAndOkGoesBack() throws Exception {
        openSetting("About");
        Phone.waitFor("the about screen", () -> Phone.form() instanceof AboutScreen && UiManager.getCurrentScreen() == host());
        assertTrue(((AboutScreen) Phone.form()).networkText.text.startsWith("GPRS usage"));
        right();
        backInSettings();
    }

    @Test
    public void exitAsksForConfirmationNoStaysYesQuits() throws Exception {
        signedIn();
        ApplicationController.navigateTo(987, true);
        Phone.waitFor("the main menu", () -> Phone.form() instanceof MainMenu);
        left();
        Phone.waitFor("the exit question", () -> Phone.form() instanceof OptionDialog);
        assertEquals("Confirm exit", host().title);
        // Two answers; one press down and Ok picks the second, which keeps the main menu shown.
        assertEquals(2, ((OptionDialog) Phone.form()).getItemCount());
        press(Canvas.DOWN);
        right();
        Phone.waitFor("the main menu", () -> Phone.form() instanceof MainMenu);

        left();
        Phone.waitFor("the exit question", () -> Phone.form() instanceof OptionDialog);
        Phone.settle();
        // "yes" runs on this thread: its notifyDestroyed goes to a recorder, not to the shared phone.
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        final Vector<String> calls = new Vector<String>();
        // Calls whose names end in Destroyed, and destroyMIDletContext, are recorded and return
        // null; every other call goes on to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, m, args) -> {
                    if (m.getName().endsWith("Destroyed") || m.getName().equals("destroyMIDletContext")) {
                        calls.addElement(m.getName());
                        return null;
                    }
                    return m.invoke(emulator, args);
                }));
        // A fresh MIDletContext for this thread while the Yes key runs; the finally block resets
        // it to null and restores the emulator.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            right();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
            MIDletBridge.setMicroEmulator(emulator);
        }
        assertTrue(calls.toString(), calls.contains("notifyDestroyed"));
    }

    @Test
    public void aFormShownAfterTheIndentedNetworkScreenHasTheDefaultMargins() throws Exception {
        signedIn();
        ApplicationController.navigateTo(987, true);
        // Width on screen 987 before visiting the network screen 924; it must be the same after
        // coming back.
        int width = host().getContentWidth();
        ApplicationController.navigateTo(924, true);
        Phone.waitFor("the network screen", () -> Phone.form() instanceof FriendsMenuScreen);
        ApplicationController.navigateTo(987, true);
        assertEquals(width, host().getContentWidth());
    }

    @Test
    public void indexesFileNamesFromTheFirstLetterAndTakeThemOutAgain() {
        Friend bob = new Friend();
        // Both index kinds must find Bob by one or two letters in either case, and must no longer
        // find him after unindexWord.
        for (PrefixIndex index : new PrefixIndex[] {new CaseInsensitiveIndex(), new T9Index()}) {
            index.indexWord(new AccountKey("Bob", bob));
            assertEquals(1, index.search("b").length);
            assertEquals(1, index.search("BO").length);
            index.unindexWord(new AccountKey("Bob", bob));
            assertEquals(0, index.search("b").length);
        }
        T9Index t9 = new T9Index();
        t9.indexWord(new AccountKey("Bob", bob));
        // On a phone keypad, b and c share key 2 and o is on 6, so coc gives the same keys as bob
        // and must match.
        assertEquals(1, t9.search("coc").length);
    }

    @Test
    public void leftArrowTapShowsThePreviousNotification() throws Exception {
        signedIn();
        ApplicationController.navigateTo(4, true);
        Phone.waitFor("the map", () -> Phone.form() instanceof LiveMapReport);
        try {
            NotificationQueue.clear();
            // Two notifications; advancing moves off the newest, so the tap below must bring it
            // back.
            NotificationQueue.addNotification(2);
            NotificationQueue.addNotification(6);
            NotificationEntry newest = NotificationQueue.getCurrent();
            assertTrue(NotificationQueue.advanceToNext());
            Phone.settle();
            int y = 0;
            int h = host().getContentHeight();
            // Scans down the column at x 15 for the first y that hitTest reports as the left
            // arrow.
            while (y < h && NotificationQueue.hitTest(15, y, host().getFrameWidth(), h) != NotificationQueue.HIT_LEFT) {
                y++;
            }
            assertTrue("no point of the bar hits the left arrow", y < h);
            host().pointerPressed(15, y);
            assertTrue(NotificationQueue.getCurrent() == newest);
        } finally {
            // Runs even on failure, so later tests find no notifications and screen 987 shown.
            NotificationQueue.clear();
            ApplicationController.navigateTo(987, true);
        }
    }

    @Test
    public void choiceGroupResetStartsAShorterListAtItsFirstChoice() {
        PopupChoiceGroup group = new PopupChoiceGroup();
        group.appendChoice("a");
        group.appendChoice("b");
        group.setSelectedIndex(1);
        // The selection was 1; after reset, the first choice appended (index 0) must be the one
        // selected.
        group.reset();
        group.appendChoice("c");
        assertEquals("c", group.getSelectedChoice());
    }

    @Test
    public void theEmulatorsGenericProfileGivesTheBacklightTimerANonZeroRate() {
        assertTrue(DisplayMode.level > 0);
    }

    @Test
    public void upAfterATapOutsideEveryRowGoesToTheFirstRow() {
        ListPanel list = new ListPanel() {};
        for (int i = 0; i < 40; i++) {
            list.addComponent(new WrappedTextItem("row " + i));
        }
        list.setFocusIndex(20);
        // The tap at y 10 is expected to hit no row; -1 is then sent as the up key code.
        list.pointerPressed(0, 10);
        list.keyPressed(-1);
        assertEquals(0, list.getFocusIndex());
    }

    @Test
    public void addingASubmenuLeavesTheShownScreen() {
        Phone.settle();
        BaseScreen shown = UiManager.getCurrentScreen();
        new ItemList().addSubmenu(new ItemList("Sub", null));
        assertTrue(UiManager.getCurrentScreen() == shown);
    }

    @Test
    public void choiceGroupLabelSetAfterItsChoicesKeepsThem() {
        PopupChoiceGroup group = new PopupChoiceGroup();
        group.appendChoice("M");
        group.setLabel("Gender: ");
        assertEquals("M", group.getSelectedChoice());
    }

    @Test
    public void aMapListFiltersByItsOwnModeAndShowsOnlyTheRowsLeft() {
        Vector<Friend> friends = new Vector<Friend>();
        for (int flags : new int[] {0, 1, 8, 0}) {
            Friend f = new Friend();
            f.name = "f" + flags;
            f.flags = flags;
            friends.addElement(f);
        }
        int mode = AbstractDisplayList.displayMode;
        // displayMode is static; it is set to 2 while the list is built and restored in the
        // finally block.
        AbstractDisplayList.displayMode = 2;
        try {
            new AbstractDisplayList("Friends", friends, 1) {
                public void handleAction(ListPanel list) {}
                public void handleSelection(CommandScreen cs) {}
                public void handleCommand(MenuCommand cmd) {}
            };
            // Of four friends with flags 0, 1, 8 and 0, two rows are expected to remain, with
            // lastIndex 1.
            assertEquals(2, AbstractDisplayList.listItems.size());
            assertEquals(1, AbstractDisplayList.lastIndex);
        } finally {
            AbstractDisplayList.displayMode = mode;
        }
    }

    @Test
    public void aBubbleNearTheRightEdgeKeepsItsTextInsideTheBox() {
        String text = "Whitefield";
        Font font = UiManager.getTheme().font;
        // Right edge of a box (text width + 4) centred on x 260: with a text width of 60 the box
        // is 64 wide and spans 228 to 292.
        int right = 260 - (font.stringWidth(text) + 4) / 2 + font.stringWidth(text) + 4;
        Image image = Image.createImage(320, 120);
        GraphicsFactory.drawBubble(image.getGraphics(), 260, 100, text, 0);
        int[] rgb = new int[320 * 120];
        image.getRGB(rgb, 0, 320, 0, 0, 320, 120);
        for (int i = 0; i < rgb.length; i++) {
            // i % 320 is the pixel's x; every pixel to the right of the box must keep a blue
            // channel above 200, so no dark text spills out of it.
            assertTrue("text at x " + i % 320, i % 320 <= right || (rgb[i] & 0xff) > 200);
        }
    }
}
