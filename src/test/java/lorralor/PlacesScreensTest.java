/*
 * Drives the emulated phone through the map list screens as a single user who is signed up on
 * first use. Places, stories and events are created, edited, shared and deleted through list
 * commands and soft keys. Each result is then checked on the user's data in
 * PersistentData.currentUser. Each test starts with signIn or openLiveMap, and both cancel any pan
 * still pending on the list map. The helpers place, event and friend add records straight to the
 * user's data, while openList and listMap reach a list by its mode number and wait until that mode
 * is displayed.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/**
 * Places, stories and events on the map lists, capture location, local search, and the screens
 * opened only by id, as a freshly signed-up user (no other test changes that user's data).
 */
public class PlacesScreensTest {

    /**
     * Key codes given to Phone.key for the fire and down keys of the emulated keypad.
     */
    private static final int FIRE = -5;
    private static final int DOWN = -2;
    private static final String EMAIL = "pat.places@example.com";
    /**
     * Static, so sign-up runs once for the whole class in the JVM; it is set only after the
     * registration got back to the login form, and later calls to signIn only log in with EMAIL.
     */
    private static boolean signedUp;

    @Test
    public void placeIsCapturedEditedAndDeletedOnThePlaceList() throws Exception {
        signIn();
        // Mode 2 is the place list; Capture POI opens the editor, and the right soft key takes the
        // phone back to this list.
        LocateOnMapReport map = openList(2);
        map.handleCommand(Phone.command("Capture POI"));
        PoiEditor editor = Phone.shown(PoiEditor.class);
        Phone.type("nameField", "Well");
        Phone.rightSoftKey();
        listMap(2);
        // The new place is expected to hold the focus, so it is read from the list without
        // searching.
        MapMarker well = (MapMarker) AbstractDisplayList.getFocusedItem();
        assertEquals("Well", well.name);

        map.handleCommand(Phone.command("Edit Selected POI"));
        editor = Phone.shown(PoiEditor.class);
        assertEquals("Well", ((TextInputItem) Phone.field(editor, "nameField")).getText());
        Phone.type("nameField", "Old well");
        Phone.rightSoftKey();
        listMap(2);
        assertEquals("Old well", well.name);
        // Editing is expected to set flag 4096 on the same MapMarker object rather than replace
        // it.
        assertTrue(well.hasFlag(4096));

        // Fire ticks the focused place, which Delete Selected POI(s) then works on.
        Phone.key(FIRE);
        map.handleCommand(Phone.command("Delete Selected POI(s)"));
        listMap(2);
        // The test keeps its own reference, so it can check flag 2048 on the object after the list
        // has dropped it.
        assertTrue(well.hasFlag(2048));
        assertFalse(AbstractDisplayList.listItems.contains(well));
    }

    @Test
    public void storiesAreCreatedWithPlacesAndEditedAndDeletedByTheirOwnId() throws Exception {
        signIn();
        // A place added straight to the user's data, so the story flow can tick it on the place
        // list.
        MapMarker bench = place("Bench", 12.9, 77.6);
        LocateOnMapReport map = openList(3);
        MessageRecord first = newStory(map, "Morning", bench);
        MessageRecord second = newStory(map, "Evening", bench);
        assertNotSame(first, second);
        assertTrue(first.getId() != second.getId());
        assertEquals(1, second.items.size());
        assertSame(bench, second.items.elementAt(0));
        // The place's category is expected to follow the number of stories holding it: 2 here, and
        // 1 once the second story is deleted below.
        assertEquals(2, bench.category);

        // Edit Story acts on the focused story, so the cursor moves down until the first story has
        // the focus.
        while (AbstractDisplayList.getFocusedItem() != first) {
            Phone.key(DOWN);
        }
        map.handleCommand(Phone.command("Edit Story"));
        StoryDetailsForm form = Phone.shown(StoryDetailsForm.class);
        Phone.type("titleField", "Late morning");
        // Save Story is run on the form itself rather than through a soft key.
        form.handleCommand(Phone.command("Save Story"));
        listMap(3);
        assertEquals("Late morning", first.name);
        assertEquals("Evening", second.name);

        while (AbstractDisplayList.getFocusedItem() != second) {
            Phone.key(DOWN);
        }
        map.handleCommand(Phone.command("Delete Story"));
        listMap(3);
        assertTrue(second.hasFlag(2048));
        assertEquals(1, bench.category);
    }

    @Test
    public void eventIsCreatedWithADateAndFriendsAndTheEventModeEnds() throws Exception {
        signIn();
        Friend quinn = friend();
        LocateOnMapReport map = openList(5);
        // Event count before the command, so the test can check that exactly one is added.
        int events = PersistentData.currentUser.events.size();
        // Map centre read before the command; the new event is expected to sit at its latitude,
        // which is y.
        GeoPoint centre = map.getMapLocation();
        map.handleCommand(Phone.command("Create New Event"));
        Phone.shown(EventEditForm.class);
        Phone.type("titleField", "Picnic");
        Phone.type("descriptionField", "Bring food");
        // Saving the form leads to the date picker, then to the friend list (mode 1) to pick
        // members; the right soft key there returns to the events (mode 5).
        Phone.rightSoftKey();
        pickDate();
        listMap(1);
        selectFocused(quinn);
        Phone.rightSoftKey();
        listMap(5);
        assertEquals(events + 1, PersistentData.currentUser.events.size());
        // The newest event is expected at index 0 of the user's events.
        ChannelPoi picnic = (ChannelPoi) PersistentData.currentUser.events.elementAt(0);
        assertEquals("Picnic", picnic.name);
        // pickDate keeps the picker's defaults, and these must still give a date after now.
        assertTrue(picnic.eventDate.getTime() > System.currentTimeMillis());
        assertEquals(centre.y, picnic.getLatitude(), 1e-9);
        assertSame(quinn, picnic.members.elementAt(0));
        // FriendListScreen.mode is static and must be back at 0 once the event flow ends.
        assertEquals(0, FriendListScreen.mode);
    }

    @Test
    public void editedEventKeepsItsPlaceInTheListAndTheDatePickerReturnsToTheEvents() throws Exception {
        signIn();
        // A saved event a week ahead, added straight to the data; Edit Event then runs with no key
        // pressed, on the event the list focuses first.
        ChannelPoi ride = event("Ride");
        int events = PersistentData.currentUser.events.size();
        LocateOnMapReport map = openList(5);
        map.handleCommand(Phone.command("Edit Event"));
        Phone.shown(EventEditForm.class);
        Phone.type("titleField", "Night ride");
        Phone.rightSoftKey();
        pickDate();
        listMap(5);
        assertEquals("Night ride", ride.name);
        assertTrue(ride.eventDate.getTime() > System.currentTimeMillis());
        // Editing must not add an event, so the count stays the same.
        assertEquals(events, PersistentData.currentUser.events.size());
    }

    @Test
    public void eventIsSharedWithTheFriendsPickedThenDeletedFromTheList() throws Exception {
        signIn();
        Friend quinn = friend();
        ChannelPoi fair = event("Fair");
        LocateOnMapReport map = openList(5);
        // Share/Unshare Event opens the friend list (mode 1), and the friends ticked there are
        // expected to become the event's members.
        map.handleCommand(Phone.command("Share/Unshare Event"));
        listMap(1);
        selectFocused(quinn);
        Phone.rightSoftKey();
        // map is fetched again from the screen now shown, so that Delete Event goes to the events
        // list displayed after the friend list.
        map = listMap(5);
        assertSame(quinn, fair.members.elementAt(0));
        assertTrue(fair.hasFlag(4096));
        assertEquals(0, FriendListScreen.mode);

        map.handleCommand(Phone.command("Delete Event"));
        listMap(5);
        assertTrue(fair.hasFlag(2048));
        assertFalse(AbstractDisplayList.listItems.contains(fair));
    }

    @Test
    public void capturedLocationBecomesAStoryWithPlacesOrANewEventThere() throws Exception {
        LiveMapReport live = openLiveMap();
        MapMarker gate = place("Gate", 12.97, 77.59);
        // The story and the event must carry the live map's position, not the place's coordinates;
        // x is longitude and y is latitude.
        GeoPoint centre = live.getCurrentPosition();
        live.handleCommand(live.captureLocationItem);
        CaptureLocationMenu menu = Phone.shown(CaptureLocationMenu.class);
        // One row down in the capture menu, then Ok, opens the story form.
        Phone.key(DOWN);
        Phone.rightSoftKey();
        Phone.shown(StoryDetailsForm.class);
        Phone.type("titleField", "Gate story");
        Phone.type("descField", "Where we meet");
        Phone.rightSoftKey();
        // Saving the story form opens the place list (mode 2) to tick places; its right soft key
        // must return to the same capture menu object.
        listMap(2);
        selectFocused(gate);
        Phone.rightSoftKey();
        assertSame(menu, Phone.shown(CaptureLocationMenu.class));
        MessageRecord story = (MessageRecord) PersistentData.currentUser.stories.elementAt(0);
        assertEquals("Gate story", story.name);
        assertSame(gate, story.items.elementAt(0));
        assertEquals(centre.y, story.getLatitude(), 1e-9);
        assertEquals(centre.x, story.getLongitude(), 1e-9);
        // the pan the tick scheduled on the list map (1.5 s) must not take the screen back
        Thread.sleep(1700);
        assertSame(menu, Phone.shown(CaptureLocationMenu.class));

        // Rows are told apart by their item; the row whose item is Integer 3 opens the event
        // editor, filled in with the live position.
        while (!new Integer(3).equals(menu.getSelectedItem())) {
            Phone.key(DOWN);
        }
        Phone.rightSoftKey();
        Phone.shown(EventEditForm.class);
        assertEquals(centre.y, EventEditForm.event.getLatitude(), 1e-9);
        assertEquals(centre.x, EventEditForm.event.getLongitude(), 1e-9);
        // The left soft key leaves the event editor and must return to the capture menu.
        Phone.leftSoftKey();
        assertSame(menu, Phone.shown(CaptureLocationMenu.class));
    }

    @Test
    public void localSearchShowsAPlaceOnTheEquatorOnTheMap() throws Exception {
        LiveMapReport live = openLiveMap();
        // Latitude 0 and longitude 9.5: the map must end with x at 9.5 and y at 0.
        place("Zanzibar ferry", 0, 9.5);
        live.handleCommand(live.searchItem);
        LocalSearchMenu search = Phone.shown(LocalSearchMenu.class);
        // The two keys spell the prefix za: on T9, z is on key 9 and a is on key 2; on a QWERTY
        // index, the letters are typed themselves.
        boolean t9 = ApplicationController.getSearchIndex() instanceof T9Index;
        Phone.key(t9 ? '9' : 'z');
        Phone.key(t9 ? '2' : 'a');
        assertEquals(1, search.getItemCount());
        Phone.shown(LocalSearchMenu.class);
        // Down, then the right soft key, picks the match and shows it on the same live map.
        Phone.key(DOWN);
        Phone.rightSoftKey();
        assertSame(live, Phone.shown(LiveMapReport.class));
        assertEquals(9.5, live.getCurrentPosition().x, 0.01);
        assertEquals(0, live.getCurrentPosition().y, 0.01);
    }

    @Test
    public void placeListByIdShowsEditsAndDeletesPlaces() throws Exception {
        signIn();
        MapMarker kiosk = place("Kiosk", 12.95, 77.55);
        // Screen 85 is the place list that is opened by id.
        ApplicationController.navigateTo(85, true);
        WaypointListForm list = Phone.shown(WaypointListForm.class);
        // One press down puts the cursor on the new place.
        Phone.key(DOWN);
        assertSame(kiosk, list.getSelectedItem());
        list.handleCommand(Phone.command("Edit"));
        assertSame(kiosk, Phone.shown(PoiEditor.class).editedPoi);
        Phone.leftSoftKey();
        Phone.shown(WaypointListForm.class);
        Phone.key(DOWN);
        list.handleCommand(Phone.command("Export to Channel"));
        Phone.shown(ChannelList.class);
        Phone.leftSoftKey();
        Phone.shown(WaypointListForm.class);
        Phone.key(DOWN);
        // on the event thread, as the phone runs a command, so the map's first paint comes after it
        MenuCommand show = Phone.command("Show");
        ApplicationController.getDisplay().callSerially(() -> list.handleCommand(show));
        LiveMapReport live = Phone.shown(LiveMapReport.class);
        Phone.settle();
        assertEquals(77.55, live.getCurrentPosition().x, 0.01);

        ApplicationController.navigateTo(85, true);
        // Item count before Delete, so the test can check it drops by one.
        int places = Phone.shown(WaypointListForm.class).getItemCount();
        Phone.key(DOWN);
        list.handleCommand(Phone.command("Delete"));
        assertTrue(kiosk.hasFlag(2048));
        assertEquals(places - 1, Phone.shown(WaypointListForm.class).getItemCount());
    }

    @Test
    public void deletingFriendsFromTheFriendListFlagsThemAndLeavesTheList() throws Exception {
        signIn();
        Friend quinn = friend();
        LocateOnMapForm.showFriendList();
        LocateOnMapReport map = listMap(1);
        selectFocused(quinn);
        // Deleting is expected to set flag 1 on the ticked friend, drop it from the list and
        // return to the live map.
        map.handleCommand(Phone.command("Delete Selected Friend(s)"));
        Phone.shown(LiveMapReport.class);
        assertTrue(quinn.hasFlag(1));
        assertFalse(AbstractDisplayList.listItems.contains(quinn));
    }

    @Test
    public void keypadConfigStaysOpenAfterStoringTheBackKey() throws Exception {
        signIn();
        PersistentData settings = PersistentData.getInstance();
        try {
            // Screen 1232 is the keypad configuration.
            ApplicationController.navigateTo(1232, true);
            KeypadConfigScreen screen = Phone.shown(KeypadConfigScreen.class);
            screen.handleCommand(Phone.command("Change Back Key"));
            // The next key pressed is stored, and the screen must stay shown rather than close.
            Phone.key('*');
            assertEquals('*', settings.lastEventId);
            assertSame(screen, Phone.shown(KeypadConfigScreen.class));
        } finally {
            // Runs even when an assertion fails, since settings is the PersistentData instance
            // that later tests share.
            settings.resetSyncIds();
        }
    }

    @Test
    public void generalSettingsStoreTheMapProviderAndReturn() throws Exception {
        signIn();
        PersistentData settings = PersistentData.getInstance();
        // Three settings are saved first because the instance is shared with later tests; the
        // finally block puts them back.
        boolean cache = settings.internetEnabled, backlight = settings.backlightOn, auto = settings.autoConnect;
        try {
            SettingsDialogs.showGeneralSettings();
            Phone.waitFor("the general settings", () -> Phone.current() instanceof GlobalSettingsForm);
            GlobalSettingsForm form = (GlobalSettingsForm) Phone.current();
            // Index 2 of the map provider choice is expected to become tileSource 2.
            form.mapProvider.setSelectedIndex(2, true);
            // Ok is sent straight to the form's commandAction, as its soft key would send it.
            form.commandAction(form.okCommand, form);
            assertEquals(2, settings.tileSource);
            Phone.shown(MainMenu.class);
        } finally {
            // tileSource goes back to 0, and the other three settings go back to their saved
            // values.
            settings.tileSource = 0;
            settings.internetEnabled = cache;
            settings.backlightOn = backlight;
            settings.autoConnect = auto;
        }
    }

    // ------------------------------------------------------------------------------------------

    /** Signs up the test's own user once, then signs in as that user; ends on the main menu. */
    private static void signIn() throws Exception {
        Phone.start();
        // a pan of the list map still pending from an earlier key would open 14 over what follows
        Field map = ApplicationController.class.getDeclaredField("artifactForm");
        // The field is static, so it is read with a null target; cancelTask runs only when a map
        // form is held.
        map.setAccessible(true);
        if (map.get(null) != null) {
            Method cancel = MapForm.class.getDeclaredMethod("cancelTask");
            cancel.setAccessible(true);
            cancel.invoke(map.get(null));
        }
        // First call only: resets the app, registers EMAIL through the registration screen and
        // waits for the login form to come back.
        if (!signedUp) {
            ApplicationController.resetApp();
            ApplicationController.navigateTo(8, true);
            LoginForm login = Phone.shown(LoginForm.class);
            login.handleCommand(login.signUpCommand);
            Phone.shown(RegistrationScreen.class);
            Phone.type("nameField", "Pat");
            Phone.type("emailField", EMAIL);
            Phone.type("passwordField", "pat123");
            Phone.rightSoftKey();
            // Waiting for the progress screen first means the next check sees the login form shown
            // after registration, not the one shown before it.
            Phone.waitFor("the progress screen", () -> Phone.form() instanceof ProgressForm);
            Phone.shown(LoginForm.class);
            signedUp = true;
        }
        // the login form's canvas first, so that Login reaches it
        ApplicationController.navigateTo(8, true);
        Phone.shown(LoginForm.class);
        Phone.signIn(EMAIL, "pat123");
    }

    private static LiveMapReport openLiveMap() throws Exception {
        signIn();
        // Two right soft keys from where signIn ends: the first goes to the main menu form, the
        // second into the live map.
        Phone.rightSoftKey();
        Phone.shown(MainMenuForm.class);
        Phone.rightSoftKey();
        return Phone.shown(LiveMapReport.class);
    }

    /** My Maps, then the icon of that list: 2 places, 3 stories, 5 events. */
    private static LocateOnMapReport openList(int mode) throws Exception {
        // From the main menu, the keys pick the icon: mode 2 presses only 6, mode 3 presses only
        // 8, and mode 5 (or any other mode) presses 8 and then 6.
        Phone.rightSoftKey();
        Phone.shown(MainMenuForm.class);
        if (mode != 2) {
            Phone.key('8');
        }
        if (mode != 3) {
            Phone.key('6');
        }
        Phone.rightSoftKey();
        return listMap(mode);
    }

    private static LocateOnMapReport listMap(int mode) throws Exception {
        // Waits for both the screen class and the static displayMode, since the lists are told
        // apart only by displayMode.
        Phone.waitFor("the list of mode " + mode,
                () -> Phone.shows(LocateOnMapReport.class) && AbstractDisplayList.displayMode == mode);
        return (LocateOnMapReport) Phone.form();
    }

    /** Creates a story on the story list: the form, Save, then the place ticked and Save. */
    private static MessageRecord newStory(LocateOnMapReport map, String title, MapMarker with) throws Exception {
        // Story count before the command, so the test can check one is added and read the new one
        // at index 0.
        int stories = PersistentData.currentUser.stories.size();
        map.handleCommand(Phone.command("Create New Story"));
        Phone.shown(StoryDetailsForm.class);
        Phone.type("titleField", title);
        Phone.type("descField", "A story");
        Phone.rightSoftKey();
        // After the form, the place list (mode 2) opens to tick the story's place; its right soft
        // key returns to the stories (mode 3).
        listMap(2);
        selectFocused(with);
        Phone.rightSoftKey();
        listMap(3);
        assertEquals(stories + 1, PersistentData.currentUser.stories.size());
        MessageRecord story = (MessageRecord) PersistentData.currentUser.stories.elementAt(0);
        assertEquals(title, story.name);
        return story;
    }

    /** Ok on the date picker with its defaults (now, which adds up to a later instant). */
    private static void pickDate() throws Exception {
        Phone.waitFor("the date picker", () -> Phone.current() instanceof DatePickerForm);
        DatePickerForm picker = (DatePickerForm) Phone.current();
        // okCommand is read by reflection with setAccessible, then handed to commandAction as the
        // picker's own command.
        Field ok = DatePickerForm.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        picker.commandAction((Command) ok.get(picker), picker);
    }

    /** Moves the list cursor onto the item and ticks it. */
    private static void selectFocused(LocatedItem item) throws Exception {
        // Waits until the item is listed, since the loop below ends only once the cursor reaches
        // it.
        Phone.waitFor(item.name + " listed", () -> AbstractDisplayList.listItems.contains(item));
        while (AbstractDisplayList.getFocusedItem() != item) {
            Phone.key(DOWN);
        }
        Phone.key(FIRE);
    }

    private static MapMarker place(String name, double lat, double lon) {
        // Built with the given name and coordinates and an allocated id, then added to the current
        // user without going through any screen.
        MapMarker place = new MapMarker(name, lat, lon, 0, new Date(), 0);
        place.id = MapMarker.allocateId();
        PersistentData.currentUser.addPlace(place);
        return place;
    }

    private static ChannelPoi event(String name) {
        // 604,800,000 ms, so the event's date lies one week after now.
        long week = 7L * 24 * 3600 * 1000;
        ChannelPoi event = new ChannelPoi(0, name, "All day", 12.9, 77.6, 0, new Date(), new Date(System.currentTimeMillis() + week));
        event.id = MapMarker.allocateId();
        // An empty members vector, so that sharing can add friends to it.
        event.members = new Vector();
        PersistentData.currentUser.addEvent(event);
        return event;
    }

    /** A friend of the user with a known place. */
    private static Friend friend() {
        // Fixed id 9001 and a known location, added straight to the current user's friends.
        Friend quinn = new Friend(9001, "Quinn", "Quade", "Quinn", "Q", "", 30);
        quinn.location = new GeoPoint2(12.93, 77.61, 0);
        PersistentData.currentUser.addFriend(quinn);
        return quinn;
    }
}
