/*
 * Exercises the live map and the list map through the simulated phone: tests sign in, press keys
 * and soft keys or drag the pointer, and then paint one frame into a recording Graphics to see
 * which images land where. Map state is read from the screens' public fields and from shared
 * statics such as PersistentData.currentUser, StaticLocation and ItemSelection, so each screen
 * test signs in again to start from a known account. Tests that change shared settings (proxy,
 * internet switch, tile source, cache size, MapTileCache.capacity) put them back in finally
 * blocks. The tile cache, the tile loader thread, tile URL building and marker ids are also tested
 * directly, without a screen.
 */
package lorralor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/**
 * The two map screens (4, the live map; 14, the map with a list), their tiles and the tile cache,
 * against the stand-in server.
 */
public class MapTest {

    /**
     * Key code sent for the select key.
     */
    private static final int FIRE = -5;

    @Test
    public void liveMapShowsTheStandInTilesOfItsCentre() throws Exception {
        final LiveMapReport map = openLiveMap("alice@example.com", "alice123");
        GeoPoint centre = map.getCurrentPosition();
        int zoom = map.settings.zoomLevel;
        // Zoom levels count down towards detail: n tiles per axis is 2 to the power 17 minus zoom,
        // e.g. zoom 5 gives 4096.
        int n = 1 << (17 - zoom);
        // Column from longitude, e.g. 77.6 at n 4096: (257.6 / 360) * 4096 = 2930.9, so x 2930.
        int x = (int) Math.floor((centre.x + 180) / 360 * n);
        double lat = Math.toRadians(centre.y);
        // Row from latitude by the Mercator projection: ln(tan + sec) scaled to 0 at the top and n
        // at the bottom.
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        String url = PersistentData.getInstance().streetTileUrl + x + "&y=" + y + "&zoom=" + zoom;
        boolean centreTile = false;
        Frame frame = frame();
        for (int i = 0; i < map.tiles.size(); i++) {
            ScreenPoint p = (ScreenPoint) map.tiles.elementAt(i);
            centreTile |= p.tile.url.equals(url);
            // Every tile's 256-pixel image must be drawn exactly at its screen position; the tile
            // key names the failure.
            assertTrue(p.tile.key, frame.drew(256, p.screenX, p.screenY));
        }
        assertTrue(url, centreTile);
    }

    @Test
    public void liveMapDrawsOwnPositionFriendEventAndCommunityPlace() throws Exception {
        LiveMapReport map = openLiveMap("bob@example.com", "bob123");
        GeoPoint2 alice = friend("Alice").getLocation();
        ApplicationController.panMap(alice.longitude, alice.latitude);
        // Setting the location makes the current fix the map centre, which the next two assertions
        // check.
        map.handleCommand(map.setLocationItem);
        GeoPoint2 fix = StaticLocation.currentFix.getPosition();
        assertEquals(alice.latitude, fix.latitude, 0.001);
        assertEquals(alice.longitude, fix.longitude, 0.001);
        Frame frame = frame();
        // The own-position icon's anchor is 5 pixels below its vertical middle above the
        // crosshair; e.g. a 20-pixel icon gives dy -5.
        assertTrue(frame.drewAtCentre(GraphicsFactory.me, 5 - GraphicsFactory.me.getHeight() / 2));
        assertTrue(frame.drewAtCentre(GraphicsFactory.activeFriend, -GraphicsFactory.activeFriend.getHeight() / 2));

        // A negative id keeps this event apart from those the server gave.
        PersistentData.currentUser.addEvent(new ChannelPoi(-7, "Ride", "Sunday ride", 12.98, 77.60, 0, new Date(), new Date()));
        ApplicationController.panMap(77.60, 12.98);
        assertTrue(frame().drewAtCentre(GraphicsFactory.iconEvent, -GraphicsFactory.iconEvent.getHeight() / 2));

        // a channel's places are fetched once its stories are shown on the map (channel view)
        Vector groups = PersistentData.currentUser.groups;
        for (int i = 0; i < groups.size(); i++) {
            if (((PlaceGroup) groups.elementAt(i)).name.equals("Bangalore Cyclists")) {
                // The screen id passed here is used as it stands.
                ChannelEditScreen.open((PlaceGroup) groups.elementAt(i), 101010, false);
            }
        }
        Phone.waitFor("the channel view", () -> Phone.form() instanceof ChannelEditScreen);
        Phone.form().handleCommand(Phone.command("Show stories in map"));
        Phone.waitFor("the live map", () -> Phone.form() instanceof LiveMapReport);
        Phone.waitFor("the community places of bob's channels", () -> communityPlace("Cubbon Park gate") != null);
        MapMarker gate = communityPlace("Cubbon Park gate");
        // The place's latitude is compared to the server's value within 1e-9.
        assertEquals(12.9762, gate.getLatitude(), 1e-9);
        ApplicationController.panMap(gate.getLongitude(), gate.getLatitude());
        // the move fetches the places again, which replaces them while it lasts
        Phone.waitFor("the community place at the crosshair", () -> frame().drewAtCentre(GraphicsFactory.poiGreen, 0));
    }

    @Test
    public void keysDragAndZoomBarPanAndZoomTheLiveMap() throws Exception {
        LiveMapReport map = openLiveMap("alice@example.com", "alice123");
        // Zoom 5 first, so the pan step is measured on known tiles.
        setZoom(map, 5);
        Phone.waitFor("tiles of zoom 5", () -> tilesLoaded(map) && ((ScreenPoint) map.tiles.elementAt(0)).tile.zoomLevel == 5);
        GeoPoint start = map.getCurrentPosition();
        mapKey('6');
        mapKey('2');
        GeoPoint moved = map.getCurrentPosition();
        // Key 6 moves the centre by panStep pixels in longitude and key 2 by panStep pixels in
        // latitude, in the sign the assertions give.
        assertEquals(map.panStep * map.lonPerPixel, moved.x - start.x, 1e-9);
        assertEquals(-map.panStep * map.latPerPixel, moved.y - start.y, 1e-9);

        // Key 0 raises the zoom number by one, away from detail.
        mapKey('0');
        assertEquals(6, map.settings.zoomLevel);
        map.handleCommand(Phone.command("(5) Zoom In"));
        assertEquals(5, map.settings.zoomLevel);
        Phone.waitFor("tiles of zoom 5", () -> tilesLoaded(map) && ((ScreenPoint) map.tiles.elementAt(0)).tile.zoomLevel == 5);

        // the right fifth of the zoom bar, in the map's own title bar, at the right edge of the
        // (not square) screen
        ScreenCanvas canvas = (ScreenCanvas) Phone.current();
        int barY = GraphicsFactory.getTitleCenterY();
        // The notification bar would take the press if it showed.
        closeNotifications();
        // Two pixels from the right edge falls in the right fifth of the zoom bar, which sets zoom
        // 6 here.
        canvas.pointerPressed(map.getScreenWidth() - 2, barY);
        canvas.pointerReleased(map.getScreenWidth() - 2, barY);
        assertEquals(6, map.settings.zoomLevel);

        Phone.waitFor("tiles of zoom 6", () -> tilesLoaded(map) && ((ScreenPoint) map.tiles.elementAt(0)).tile.zoomLevel == 6);
        GeoPoint before = map.getCurrentPosition();
        drag(canvas, 100, 70, 150);
        // Dragging from 100 to 70 moves the content 30 pixels left, so the centre moves 30 pixels'
        // worth of longitude.
        assertEquals(30 * map.lonPerPixel, map.getCurrentPosition().x - before.x, 1e-9);
    }

    @Test
    public void captureMakesAPlaceAtTheCentreThatTheMapSelectsAndOpens() throws Exception {
        LiveMapReport map = openLiveMap("alice@example.com", "alice123");
        // Setting the location first gives the map a known centre before the pan.
        map.handleCommand(map.setLocationItem);
        mapKey('4');
        GeoPoint centre = map.getCurrentPosition();
        // Key 1 opens the capture options; pressUntil repeats it if a notification took the press.
        pressUntil('1', "capture options", () -> Phone.form() instanceof CaptureLocationMenu);
        Phone.rightSoftKey();
        Phone.waitFor("a new place", () -> Phone.form() instanceof PoiEditor);
        ((TextInputItem) ApplicationController.getScreens().getComponent(0)).setText("Bench");
        Phone.rightSoftKey();
        // The new place is expected at index 0 of the user's places.
        MapMarker place = (MapMarker) PersistentData.currentUser.places.elementAt(0);
        assertEquals("Bench", place.name);
        assertEquals(centre.y, place.getLatitude(), 1e-9);
        assertEquals(centre.x, place.getLongitude(), 1e-9);

        Phone.waitFor("capture options", () -> Phone.form() instanceof CaptureLocationMenu);
        Phone.leftSoftKey();
        Phone.waitFor("the live map", () -> Phone.form() == map);
        // Paints once so the map knows what it shows before selection starts.
        frame();
        // Each select press moves the selection to the next item, so up to five presses reach the
        // new place.
        for (int i = 0; i < 5 && ItemSelection.current() != place; i++) {
            mapKey(FIRE);
        }
        assertSame(place, ItemSelection.current());
        // Key 9 opens the selected place, which must be in edit mode rather than new.
        pressUntil('9', "the place opened", () -> Phone.form() instanceof PoiEditor);
        assertSame(place, PoiEditor.editedPoi);
        assertEquals(PoiEditor.MODE_EDIT, PoiEditor.mode);
    }

    @Test
    public void friendListCursorPansTheMapToTheFocusedFriend() throws Exception {
        Phone.signIn("bob@example.com", "bob123");
        // From the main menu key 8 and the right soft key open the friends menu; select then opens
        // the list map in mode 1.
        Phone.key('8');
        Phone.rightSoftKey();
        Phone.waitFor("the friends menu", () -> Phone.form() instanceof FriendsMenuScreen);
        Phone.key(FIRE);
        final LocateOnMapReport map = listMap(1);
        LocatedItem first = AbstractDisplayList.getFocusedItem();
        assertCentredOn(map, first);
        assertTrue(frame().drewAtCentre(GraphicsFactory.activeFriend, -GraphicsFactory.activeFriend.getHeight() / 2));
        // Key 8 moves the list focus to the next friend, and the map follows it.
        mapKey('8');
        final LocatedItem second = AbstractDisplayList.getFocusedItem();
        assertNotSame(first, second);
        Phone.waitFor("the map on the next friend", () -> centredOn(map, second));

        GeoPoint before = map.getMapLocation();
        closeNotifications();
        drag((ScreenCanvas) Phone.current(), 100, 70, 150);
        // The list map pans by drag the same way as the live map: 30 pixels of longitude.
        assertEquals(30 * map.lonPerPixel, map.getMapLocation().x - before.x, 1e-9);
    }

    @Test
    public void bothMapsPaintPastAFriendWithNoLocationYet() throws Exception {
        LiveMapReport live = openLiveMap("alice@example.com", "alice123");
        Friend bob = friend("Bob");
        GeoPoint2 at = bob.getLocation();
        // With no location the friend must be skipped; the zoom bar is checked as a sign the paint
        // got through.
        bob.location = null;
        try {
            // The location is restored in finally so other tests see the friend again.
            assertTrue(frame().drew(live.zoomBarImage));
        } finally {
            bob.location = at;
        }

        Phone.signIn("bob@example.com", "bob123");
        Phone.key('8');
        Phone.rightSoftKey();
        Phone.waitFor("the friends menu", () -> Phone.form() instanceof FriendsMenuScreen);
        Phone.key(FIRE);
        listMap(1);
        LocatedItem focused = AbstractDisplayList.getFocusedItem();
        at = focused.location;
        focused.location = null;
        // The list map must also paint past the focused friend with no location.
        assertTrue(frame().drew(GraphicsFactory.listView));
        focused.location = at;
    }

    @Test
    public void aFailedFetchOfChannelPlacesIsMadeAgainOnTheNextMove() throws Exception {
        openLiveMap("alice@example.com", "alice123");
        PlaceGroup trail = group("Food Trail");
        // These bounds are what the check below expects to see again after the failed fetch.
        trail.setBounds(0, 0, 1, 1);
        PersistentData settings = PersistentData.getInstance();
        // Binding and closing a server socket gives a port with no listener, so the proxy set
        // below refuses every fetch.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        settings.proxyHost = "127.0.0.1";
        settings.proxyPort = "" + closed.getLocalPort();
        try {
            ChannelEditScreen.open(trail, 101010, false);
            Phone.waitFor("the channel view", () -> Phone.form() instanceof ChannelEditScreen);
            Phone.form().handleCommand(Phone.command("Show stories in map"));
            // The failed fetch hands back the bounds set above, with longitude 0 at bounds[1].
            Phone.waitFor("the bounds given back by the failed fetch", () -> trail.bounds[1].longitude == 0);
        } finally {
            settings.proxyHost = "";
            settings.proxyPort = "";
        }
        // With the proxy cleared the next pan must fetch the channel's places again.
        ApplicationController.panMap(77.58, 12.95);
        Phone.waitFor("the channel's place at the new centre", () -> communityPlace("Basavanagudi dosa corner") != null);
    }

    @Test
    public void placeListCapturesAtTheMapCentreAndFocusesTheNewPlace() throws Exception {
        Phone.signIn("alice@example.com", "alice123");
        Phone.rightSoftKey();
        Phone.waitFor("My Maps", () -> Phone.form() instanceof MainMenuForm);
        // From My Maps key 6 and the right soft key open the place list, display mode 2.
        Phone.key('6');
        Phone.rightSoftKey();
        LocateOnMapReport map = listMap(2);
        // The pan moves the centre off any existing place, so the new one's position is the
        // centre's own.
        mapKey('6');
        GeoPoint centre = map.getMapLocation();
        map.handleCommand(Phone.command("Capture POI"));
        Phone.waitFor("a new place", () -> Phone.form() instanceof PoiEditor);
        ((TextInputItem) ApplicationController.getScreens().getComponent(0)).setText("Kiosk");
        Phone.rightSoftKey();
        // Saving returns to the list map, which focuses the new place.
        listMap(2);
        LocatedItem kiosk = AbstractDisplayList.getFocusedItem();
        assertEquals("Kiosk", kiosk.name);
        assertEquals(centre.y, kiosk.getLocation().latitude, 1e-9);
        assertEquals(centre.x, kiosk.getLocation().longitude, 1e-9);
        assertCentredOn(map, kiosk);
        assertTrue(frame().drewAtCentre(GraphicsFactory.iconPoi, -GraphicsFactory.iconPoi.getHeight() / 2));
    }

    @Test
    public void eventListShowsTheFocusedEventWithTheEventIcon() throws Exception {
        Phone.signIn("alice@example.com", "alice123");
        ChannelPoi ride = new ChannelPoi(-8, "Hill ride", "Early start", 13.10, 77.48, 0, new Date(), new Date());
        // A negative id keeps this event apart from the server's.
        PersistentData.currentUser.addEvent(ride);
        Phone.rightSoftKey();
        Phone.waitFor("My Maps", () -> Phone.form() instanceof MainMenuForm);
        Phone.key('8');
        // Keys 8 then 6 move to the event list, display mode 5.
        Phone.key('6');
        Phone.rightSoftKey();
        LocateOnMapReport map = listMap(5);
        assertSame(ride, AbstractDisplayList.getFocusedItem());
        assertCentredOn(map, ride);
        Frame frame = frame();
        assertTrue(frame.drewAtCentre(GraphicsFactory.iconEvent, -GraphicsFactory.iconEvent.getHeight() / 2));
        // Only the event icon may be drawn, not a friend's.
        assertTrue(!frame.drew(GraphicsFactory.activeFriend));
    }

    /**
     * The timeout fails the test if fitting to the points never ends.
     */
    @Test(timeout = 30000)
    public void storyZoomsToAllItsPlacesAndFittingEndsAtTheZoomLimits() throws Exception {
        LiveMapReport live = openLiveMap("alice@example.com", "alice123");
        MessageRecord story = new MessageRecord(-9, "Two benches", 12.97, 77.59, 0, new Date());
        story.items = new Vector();
        story.items.addElement(new MapMarker("a", 12.97, 77.59, 0, new Date(), 0));
        // The two places are 0.00001 degrees apart, so the map zooms in fully to level 1 on their
        // midpoint.
        story.items.addElement(new MapMarker("b", 12.97001, 77.59001, 0, new Date(), 0));
        PersistentData.currentUser.addStory(story);
        Phone.leftSoftKey();
        Phone.waitFor("My Maps", () -> Phone.form() instanceof MainMenuForm);
        Phone.key('8');
        Phone.rightSoftKey();
        LocateOnMapReport map = listMap(3);
        assertSame(story, AbstractDisplayList.getFocusedItem());
        assertEquals(1, map.app.zoomLevel);
        assertCentredOn(map, new MapMarker("mid", 12.970005, 77.590005, 0, new Date(), 0));

        // These points span 340 degrees of longitude, wider than any level fits, so fitting stops
        // at 15.
        GeoPoint2[] wide = {new GeoPoint2(10, -170, 0), new GeoPoint2(20, 170, 0)};
        ApplicationController.panToArtifacts(wide);
        assertEquals(15, map.app.zoomLevel);
        ApplicationController.setMapObjects(wide);
        assertEquals(15, live.settings.zoomLevel);
        // Points 0.00001 degrees apart stop fitting at the other end, level 1.
        ApplicationController.setMapObjects(new GeoPoint2[] {wide[0], new GeoPoint2(10.00001, -170, 0)});
        assertEquals(1, live.settings.zoomLevel);
    }

    @Test
    public void savedTileCacheIsUsedAfterARestart() throws Exception {
        final LiveMapReport map = openLiveMap("alice@example.com", "alice123");
        // Releasing resources should save the tile cache.
        ApplicationController.releaseResources();
        PersistentData settings = PersistentData.getInstance();
        // A null listener makes the next open build a new live map.
        LiveMapReport.tileListener = null;
        // With the internet off the restarted map can only load tiles from the saved cache.
        settings.internetEnabled = false;
        try {
            final LiveMapReport restarted = openLiveMap("alice@example.com", "alice123");
            assertNotSame(map, restarted);
            frame();
            assertTrue(tilesLoaded(restarted));
        } finally {
            settings.internetEnabled = true;
        }
    }

    @Test
    public void mapProviderAndCacheSizeSettingsTakeEffect() throws Exception {
        final LiveMapReport map = openLiveMap("alice@example.com", "alice123");
        PersistentData settings = PersistentData.getInstance();
        try {
            SettingsDialogs.showMapProviderSettings();
            // The option is picked by its label; the tiles must then be of source 3 and built from
            // the matching URL field.
            choose("Yahoo Maps");
            Phone.waitFor("tiles of source 3", () -> tilesLoaded(map) && ((ScreenPoint) map.tiles.elementAt(0)).tile.suffix == 3);
            assertTrue(((ScreenPoint) map.tiles.elementAt(0)).tile.url.startsWith(settings.yahooTileUrl));

            SettingsDialogs.showMapCacheSettings();
            choose("Low");
            // The lowest cache option stores 0.
            assertEquals(0, settings.mapCacheSize);
            LiveMapReport.tileListener = null;
            // Reopening with a new listener applies the capacity for that option.
            openLiveMap("alice@example.com", "alice123");
            assertEquals(DataSource.capacities[0], MapTileCache.capacity);
        } finally {
            // The defaults put back here are tile source 0 and cache size 1.
            settings.tileSource = 0;
            settings.mapCacheSize = 1;
            LiveMapReport.tileListener = null;
        }
    }

    @Test
    public void virtualEarthTileUrlsNameTheirOwnTile() {
        for (int y = 1500; y < 1700; y++) {
            // x steps through 1000 to 1006 as y grows, so tiles off the diagonal are tested too.
            int x = 1000 + y % 7;
            String key = "";
            for (int bit = 12; bit > 0; bit--) {
                // Each key digit joins one bit of x and one of y, x bit plus twice y bit, from the
                // top bit down; e.g. x 1002 and y 1500 start "021".
                key += ((x >> (bit - 1)) & 1) + 2 * ((y >> (bit - 1)) & 1);
            }
            String url = new TileUrlBuilder().tileForIndex(x, y, 5).url;
            assertTrue(url, url.contains("/tiles/r" + key + ".png"));
            // Both tile builders must give the same key for the same tile.
            url = new OrthoTileFactory().tileForIndex(x, y, 5).url;
            assertTrue(url, url.contains("/tiles/r" + key + ".png"));
        }
    }

    @Test
    public void tileLoaderSurvivesTheQueueClearedUnderIt() throws Exception {
        MapLoader loader = new MapLoader() {
            public String getMapKey(MapTile item) {
                return item.key;
            }

            public void loadItem(MapTile item) {
            }

            public void loadAll(MapTile[] list) {
            }
        };
        MapTile tile = new MapTile();
        long end = System.currentTimeMillis() + 1500;
        // Clearing right after enqueuing races the loader thread as it takes the tile; the loop
        // stops early if the thread dies.
        while (System.currentTimeMillis() < end && loader.thread.isAlive()) {
            loader.enqueue(tile);
            loader.clearQueue();
        }
        // The thread must still be alive after 1.5 seconds of clearing under it.
        assertTrue(loader.thread.isAlive());
    }

    @Test
    public void tileLoaderTakesATileEnqueuedAsItGoesToWait() throws Exception {
        final AtomicInteger loaded = new AtomicInteger();
        MapLoader loader = new MapLoader() {
            public String getMapKey(MapTile item) {
                return item.key;
            }

            public void loadItem(MapTile item) {
                loaded.incrementAndGet();
            }

            public void loadAll(MapTile[] list) {
            }
        };
        // each tile is enqueued the moment the one before is loaded, as the loader turns to wait
        for (int i = 1; i <= 100000; i++) {
            loader.enqueue(new MapTile());
            long end = System.currentTimeMillis() + 2000;
            // Each tile gets up to 2 seconds, so a tile missed as the loader turns to wait fails
            // the count.
            while (loaded.get() < i && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            assertEquals(i, loaded.get());
        }
    }

    @Test
    public void tileCacheEvictsTheOldestUseKeepsTilesWholeAndSavesThemAcrossTheBufferEnd() throws Exception {
        Phone.start();
        int capacity = MapTileCache.capacity;
        try {
            // the tile read last outlives one added before that read, after many adds
            MapTileCache cache = emptyCache(30);
            // Every tile is read right after it is added, so the most recently read is also the
            // newest.
            for (int i = 0; i < 150; i++) {
                cache.addTile(tile(i, 10));
                cache.getTile(tile(i, 0));
            }
            cache.addTile(tile(200, 10));
            // Reading 148 after 200 was added makes 200 the older use, so it goes first when 201
            // and 202 need room.
            cache.getTile(tile(148, 0));
            cache.addTile(tile(201, 10));
            cache.addTile(tile(202, 10));
            assertTrue(cache.getTile(tile(148, 0)) != null);
            assertTrue(cache.getTile(tile(200, 0)) == null);

            // a tile that fills the buffer to its end leaves no free space behind it
            cache = emptyCache(30);
            cache.addTile(tile(0, 10));
            cache.addTile(tile(1, 10));
            cache.addTile(tile(2, 10));
            // Reading 1 and 2 leaves tile 0 as the oldest use, so the 15-byte tile replaces it.
            cache.getTile(tile(1, 0));
            cache.getTile(tile(2, 0));
            MapTile big = tile(3, 15);
            cache.addTile(big);
            // The 5-byte tile must not overwrite the end of the big one.
            cache.addTile(tile(4, 5));
            assertArrayEquals(big.data, cache.getTile(tile(3, 0)).data);

            // tiles that run past the buffer's end are saved and read back
            cache = emptyCache(50);
            cache.addTile(tile(0, 10));
            cache.addTile(tile(1, 30));
            // 10, 30 and 5 bytes fill 45 of the 50; reads leave tile 0 the oldest.
            cache.addTile(tile(2, 5));
            cache.getTile(tile(1, 0));
            cache.getTile(tile(2, 0));
            MapTile wrapped = tile(3, 12);
            // The 12-byte tile is the one that runs past the buffer end, per the comment above.
            cache.addTile(wrapped);
            cache.flushToRecordStore();
            // A new cache of the same size reads the saved store, so the wrapped tile must come
            // back whole.
            assertArrayEquals(wrapped.data, new MapTileCache(50).getTile(tile(3, 0)).data);
        } finally {
            // The capacity and the saved store are put back so other tests start from the earlier
            // state.
            MapTileCache.capacity = capacity;
            RecordStore.deleteRecordStore("MobileTrackut-MapData");
        }
    }

    @Test
    public void markerIdsAreNeverGivenTwice() {
        MapMarker marker = new MapMarker();
        // A fresh marker's id must differ from the next id handed out.
        assertTrue(marker.getId() != MapMarker.allocateId());
    }

    // ------------------------------------------------------------------------------------------

    /** A cache of that many bytes with nothing saved. */
    private static MapTileCache emptyCache(int bytes) throws Exception {
        try {
            // Deleting the store first means the new cache starts empty; a missing store is the
            // same as an empty one.
            RecordStore.deleteRecordStore("MobileTrackut-MapData");
        } catch (RecordStoreNotFoundException e) {
            // nothing saved
        }
        return new MapTileCache(bytes);
    }

    /** Tile x of an unused zoom level, with that many bytes of its own. */
    private static MapTile tile(int x, int size) {
        MapTile tile = new MapTile();
        tile.setTileX(x);
        // Zoom 99 keeps these tiles apart from any real map tile.
        tile.setZoomLevel(99);
        tile.data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The bytes depend on x, so different tiles differ and assertArrayEquals tells them
            // apart; e.g. tile 3 starts 93, 94, 95.
            tile.data[i] = (byte) (x * 31 + i);
        }
        return tile;
    }

    private static PlaceGroup group(String name) {
        Vector groups = PersistentData.currentUser.groups;
        for (int i = 0; i < groups.size(); i++) {
            if (((PlaceGroup) groups.elementAt(i)).name.equals(name)) {
                return (PlaceGroup) groups.elementAt(i);
            }
        }
        // A missing channel fails the test at once rather than returning null.
        throw new AssertionError("no channel " + name);
    }

    /** Signs in and opens My Maps, then My Stream (the first icon of each), as a user would. */
    private static LiveMapReport openLiveMap(String email, String password) throws Exception {
        Phone.signIn(email, password);
        // The right soft key twice opens My Maps, then the live map.
        Phone.rightSoftKey();
        Phone.waitFor("My Maps", () -> Phone.form() instanceof MainMenuForm);
        Phone.rightSoftKey();
        Phone.waitFor("the live map", () -> Phone.form() instanceof LiveMapReport);
        final LiveMapReport map = (LiveMapReport) Phone.form();
        Phone.waitFor("the tiles", () -> tilesLoaded(map));
        return map;
    }

    private static LocateOnMapReport listMap(int mode) throws Exception {
        Phone.waitFor("the list map", () -> Phone.form() instanceof LocateOnMapReport);
        // The display mode tells which list the map shows.
        assertEquals(mode, AbstractDisplayList.displayMode);
        return (LocateOnMapReport) Phone.form();
    }

    private static boolean tilesLoaded(LiveMapReport map) {
        for (int i = 0; i < map.tiles.size(); i++) {
            MapTile tile = ((ScreenPoint) map.tiles.elementAt(i)).tile;
            // A tile counts only if lastUsed equals MapTile.STATE_EMPTY and it holds more than 10
            // bytes.
            if (tile.lastUsed != MapTile.STATE_EMPTY || tile.getSize() <= 10) {
                return false;
            }
        }
        // An empty tile list does not count as loaded.
        return map.tiles.size() > 0;
    }

    /** A key on the map, after closing the notification bar that takes the keys while it shows. */
    private static void mapKey(int code) {
        closeNotifications();
        Phone.key(code);
    }

    /** Presses the key again if a notification that came up just then took it. */
    private static void pressUntil(final int code, String what, final Callable<Boolean> done) throws Exception {
        Phone.waitFor(what, () -> {
            // The key is only pressed while the target is not yet reached, so no extra press
            // follows once it is.
            if (!done.call()) {
                mapKey(code);
            }
            return done.call();
        });
    }

    /** Presses at x, drags in two moves to toX and releases there, at height y. */
    private static void drag(ScreenCanvas canvas, int x, int toX, int y) {
        canvas.pointerPressed(x, y);
        // The drag goes through the midpoint, e.g. 100 to 70 passes 85.
        canvas.pointerDragged((x + toX) / 2, y);
        canvas.pointerDragged(toX, y);
        canvas.pointerReleased(toX, y);
    }

    /** 8 suspends the notification bar, then 5 hides it. */
    private static void closeNotifications() {
        if (NotificationQueue.isVisible()) {
            Phone.key('8');
            Phone.key('5');
        }
    }

    private static void setZoom(LiveMapReport map, int zoom) {
        // Key 0 raises the zoom number and key 5 lowers it, so both loops end on the asked level.
        while (map.settings.zoomLevel < zoom) {
            mapKey('0');
        }
        while (map.settings.zoomLevel > zoom) {
            mapKey('5');
        }
    }


    /** Picks an option of the shown option dialog and presses Ok. */
    private static void choose(String option) throws Exception {
        Phone.waitFor("the option dialog", () -> Phone.form() instanceof OptionDialog);
        OptionDialog dialog = (OptionDialog) Phone.form();
        for (int i = 0; !option.equals(dialog.getSelectedItem()); i++) {
            // More than ten options means the label is not in the dialog.
            assertTrue(i < 10);
            dialog.setSelectedIndex(i);
        }
        Phone.rightSoftKey();
    }

    private static Friend friend(String screenName) {
        Vector friends = PersistentData.currentUser.friends;
        for (int i = 0; i < friends.size(); i++) {
            // Friend names are matched by their start.
            if (((Friend) friends.elementAt(i)).name.startsWith(screenName)) {
                return (Friend) friends.elementAt(i);
            }
        }
        throw new AssertionError("no friend " + screenName);
    }

    private static MapMarker communityPlace(String name) {
        Vector groups = PersistentData.currentUser.groups;
        for (int i = 0; i < groups.size(); i++) {
            // Only each channel's newPlaces list is searched; null if no channel has the name.
            Vector places = ((PlaceGroup) groups.elementAt(i)).newPlaces;
            for (int j = 0; j < places.size(); j++) {
                if (((MapMarker) places.elementAt(j)).name.equals(name)) {
                    return (MapMarker) places.elementAt(j);
                }
            }
        }
        return null;
    }

    private static boolean centredOn(LocateOnMapReport map, LocatedItem item) {
        GeoPoint centre = map.getMapLocation();
        // Within two pixels on each axis; abs keeps the tolerance positive whatever the sign of
        // the per-pixel sizes.
        return Math.abs(centre.x - item.getLocation().longitude) <= 2 * Math.abs(map.lonPerPixel)
                && Math.abs(centre.y - item.getLocation().latitude) <= 2 * Math.abs(map.latPerPixel);
    }

    private static void assertCentredOn(LocateOnMapReport map, LocatedItem item) {
        assertTrue(item.name + " at " + map.getMapLocation().x + "," + map.getMapLocation().y, centredOn(map, item));
    }

    /** Paints one frame of the shown form, in the display's event thread, and records the images drawn. */
    private static Frame frame() throws Exception {
        final Frame frame = new Frame();
        final CustomizedForm form = Phone.form();
        final CountDownLatch done = new CountDownLatch(1);
        // Painting runs on the display's event thread, like a real repaint, and the latch waits
        // for it.
        ApplicationController.getDisplay().callSerially(() -> {
            try {
                form.paint(frame);
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The size is set after painting, so drewAtCentre uses the form's screen size.
        frame.width = form.getScreenWidth();
        frame.height = form.getScreenHeight();
        return frame;
    }

    private static final class Frame extends Graphics {
        final List<Object[]> images = new ArrayList<Object[]>();
        int width;
        int height;

        public void drawImage(Image image, int x, int y, int anchor) {
            // Only the image and its x and y are kept; the anchor is not.
            images.add(new Object[] {image, x, y});
        }

        // nothing else is recorded
        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public Font getFont() {
            return Font.getDefaultFont();
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawString(String s, int x, int y, int anchor) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        }

        public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        }

        boolean drew(Image image) {
            for (Object[] i : images) {
                if (i[0] == image) {
                    return true;
                }
            }
            return false;
        }

        boolean drew(int size, int x, int y) {
            for (Object[] i : images) {
                // The width picks out map tiles of that size at their screen position.
                if (((Image) i[0]).getWidth() == size && (Integer) i[1] == x && (Integer) i[2] == y) {
                    return true;
                }
            }
            return false;
        }

        /** The image drawn at the crosshair, its anchor point dy pixels below it, give or take 2. */
        boolean drewAtCentre(Image image, int dy) {
            for (Object[] i : images) {
                // The x must be within 2 pixels of half the width and y within 2 pixels of half
                // the height plus dy.
                if (i[0] == image && Math.abs((Integer) i[1] - width / 2) <= 2
                        && Math.abs((Integer) i[2] - height / 2 - dy) <= 2) {
                    return true;
                }
            }
            return false;
        }
    }
}
