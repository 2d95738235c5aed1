package lorralor;

import com.lorralor.gps.GPS;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a 3x3 grid of 256-pixel tiles around the map center, then the focused list item, the item
 * list, the title frame and the zoom scale on top.
 */
public final class LocateOnMapReport extends MapForm {
	public TileProjection tileProvider;

	public DataSource cacheManager;

	public int mapType = -1;

	private int zoomBarOffset;

	public double latPerPixel = 0;

	public double lonPerPixel = 0;

	public Vector tiles;

	/**
	 * Maps grid index 0..2 to a tile offset of -1..1 from the central tile, for columns and rows
	 * alike.
	 */
	public int[] drawOffset = {
		-1,
		0,
		1
	};

	private String tmpTileKey;

	public GeoPoint lastCenter = null;

	public LocateOnMapReport() {
		tiles = new Vector();
		tiles.ensureCapacity(9);
		GPS.collectGarbage();
		// Reuses the shared listener so only one DataSource exists; its onLoaded refreshes the
		// report that first created it.
		if (LiveMapReport.tileListener != null) {
			System.out.println("cache mgr is not null...");
			this.cacheManager = LiveMapReport.tileListener;
		} else {
			this.cacheManager = new DataSource() {
				public final void onLoaded() {
					LocateOnMapReport.this.refresh();
				}
			};
			LiveMapReport.tileListener = this.cacheManager;
		}
		// Must come after cacheManager is set, because setMapType resets it.
		setMapType(app.tileSource);
	}

	/**
	 * Picks the list screen for displayMode 1, 2, 3 or 5; any other mode keeps the current
	 * navigator. The task runs only when the list has items, with index 1 selected.
	 */
	public static void selectListView() {
		System.out.println("selecting List View ... type = " + AbstractDisplayList.displayMode);
		if (AbstractDisplayList.displayMode == 1) {
			MapForm.navigator = new FriendListScreen();
		} else if (AbstractDisplayList.displayMode == 2) {
			MapForm.navigator = new PoiMenuForm();
			System.out.println("POIListViewForm has been associated with listForm...");
		} else if (AbstractDisplayList.displayMode == 3) {
			MapForm.navigator = new StoriesMenu();
		} else if (AbstractDisplayList.displayMode == 5) {
			MapForm.navigator = new EventsForm();
		}
		if (AbstractDisplayList.listItems.size() != 0) {
			MapForm.selectedIndex = 1;
			MapForm.runTask();
		}
	}

	/**
	 * Keeps the pan at the same geographic offset across a scale change: pixels become degrees at
	 * the old scale and go back to pixels at the new one. Example: panX 100 at 0.001 per pixel is
	 * 0.1 degrees, which becomes panX 50 at 0.002.
	 */
	private void recenter(double longitude, double latitude) {
		this.cacheManager.reset();
		double deltaLat = this.latPerPixel * this.panY;
		double deltaLon = this.lonPerPixel * this.panX;
		GeoPoint mapScale = this.tileProvider.getTileScale(longitude, latitude, app.zoomLevel);
		this.lonPerPixel = mapScale.x;
		this.latPerPixel = mapScale.y;
		// A zero scale would divide by zero below, so the pan is left as it was.
		if (this.lonPerPixel == 0 || this.latPerPixel == 0) {
			return;
		}
		// Drawing 9 tiles which are centered on lat, lon we need to maintain that
		// focus isn't different in any place.. as shown on the screen
		this.panX = (int) (deltaLon / this.lonPerPixel);
		this.panY = (int) (deltaLat / this.latPerPixel);
	}

	/**
	 * mapType remembers the source, so paint rebuilds the projection only when app.tileSource
	 * changes.
	 */
	private void setMapType(int type) {
		this.cacheManager.reset();
		this.tileProvider = TileProjection.create(type);
		mapType = type;
	}

	public final void paint(Graphics g) {
		try {
			g.setColor(255,255,255);
			g.fillRect(0,0,getScreenWidth(), getScreenHeight());
			g.setColor(255,0,0);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			{
				if (this.app.tileSource != this.mapType) {
					setMapType(this.app.tileSource);
				}
				host.relayout();
				// visible marks a frame that rebuilds the marker selection. It is true only when
				// the center moved since the last paint or a redraw was asked for; on the first
				// paint lastCenter is null.
				this.visible = false;
				GeoPoint mapPoint = getMapLocation();
				double longitude = mapPoint.x;
				double latitude = mapPoint.y;

				if (lastCenter != null) {
					if (longitude != lastCenter.x || latitude != lastCenter.y) {
						this.visible = true;
					}
				}

				if (this.redraw) {
					this.recenter(mapPoint.x, mapPoint.y);
					this.redraw = false;
					this.visible = true;
				}

				// Map first, then list, then frame, so each layer covers the one before.
				this.paintMapAt(g, mapPoint.x, mapPoint.y);
				paintStrings(g, AbstractDisplayList.itemNames);
				g.setColor(255, 0, 0);
				// Must run before lastCenter is updated, since it compares the center with lastCenter.
				checkIfOutOfGroupBoundary(false);
				drawScreenTemplate(g);
				lastCenter = mapPoint;
			}
		} catch (Exception e) {
			System.out.println("LocateOnMapReport.paintData() Exception e " + e);
			e.printStackTrace();
		}
	}

	private void paintMapAt(Graphics g, double longitude, double latitude) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int zoom = this.app.zoomLevel;
		this.loadTiles(longitude, latitude, zoom, true);
		// Clearing here lets paintPoi rebuild the selection from scratch, only on frames where
		// the map moved.
		if (visible) {
			ItemSelection.clear();
		}
		paintTiles(g);
		MapMarker marker = null;
		switch (AbstractDisplayList.displayMode) {
			case 1:
				paintFriend(g, (Friend) AbstractDisplayList.getFocusedItem());
			break;
			case 2:
				marker = (MapMarker) AbstractDisplayList.getFocusedItem();
				if (marker != null) {
					paintPoi(g, marker);
					// Reads the selection built by paintPoi, which comes from an earlier frame
					// when the map has not moved.
					String description = ItemSelection.describe();
					if (description != null) {
						GraphicsFactory.drawBubble(
						g,
						getScreenWidth() / 2,
						getScreenHeight() / 2,
						description,
						ItemSelection.currentType());
					}
				}
				break;
			case 3:
				MessageRecord msg = (MessageRecord) AbstractDisplayList.getFocusedItem();


				if (msg != null) {
					paintStory(g, msg);
				}

				break;
			case 5:
				paintEvent(g, (ChannelPoi) AbstractDisplayList.getFocusedItem());
				break;
		}
		// Reset so the selection is not rebuilt until the map moves again.
		visible = false;
		GraphicsFactory.drawCrosshair(g, getScreenWidth(), getScreenHeight());

	}

	private void paintStrings(Graphics g, String[] names) {
		AbstractDisplayList.fillItemNames();
		GraphicsFactory.drawList(g, names, getScreenWidth(), getScreenHeight());
	}

	private void drawScreenTemplate(Graphics g) {
		try {
			Theme theme = UiManager.getTheme();
			theme.paintTitleBar(g, host.title, getScreenWidth(), Theme.getTitleBarHeight());
			drawScale(g);
			theme.drawSoftKeys(
			g,
			host.leftLabel,
			false/*leftFrameFocus*/,
			host.rightLabel,
			false/*rightFrameFocus*/,
			getScreenWidth(),
			getScreenHeight());
		} catch (Exception e) {
			System.out.println("LocateOnMapReport.drawScreenTemplate() Exception:" + e);
		}
	}

	/**
	 * STATE_EMPTY tiles are drawn only when getSize() exceeds 10; smaller ones leave the white
	 * background. STATE_ERROR shows the error tile, any other state a loading tile for that state.
	 * A failed draw is logged and the remaining tiles still draw.
	 */
	private void paintTiles(Graphics g) {
		for (int b = 0; b < this.tiles.size(); b++) {
			ScreenPoint point = (ScreenPoint) this.tiles.elementAt(b);
			MapTile tile = point.tile;
			if (tile.lastUsed == MapTile.STATE_EMPTY) {
				if ((tile.getSize() > 10))
				{
					try {
						g.drawImage(tile.getImage(), point.screenX, point.screenY, (Graphics.TOP | Graphics.LEFT));
					} catch (Exception e) {
						System.out.println("com.lorralor.gpsplus.ui.reports.LocateOnMapReport:Exception while drawing tile " + tile.tileX + " " + tile.tileY + " " + tile.zoomLevel + e);
					}
				}
			} else if (tile.lastUsed == MapTile.STATE_ERROR) {
				GraphicsFactory.drawErrorTile(g, point.screenX, point.screenY);
			} else {
				GraphicsFactory.drawLoadingScreen(g, point.screenX, point.screenY, tile.lastUsed);
			}
		}
	}

	/**
	 * Screen position is the center plus the degree difference over the per-pixel scale. Example:
	 * width 240, 0.01 degrees east at 0.0001 per pixel gives x = 120 + 100 = 220. Only the right
	 * and bottom edges are tested.
	 */
	private void paintPoi(Graphics g, MapMarker marker) {
		GeoPoint map = getMapLocation();
		int x = (int) ((getScreenWidth() / 2) + ((marker.getLongitude() - map.x) / this.lonPerPixel));
		int y = (int) ((getScreenHeight() / 2) + ((marker.getLatitude() - map.y) / this.latPerPixel));
		if (x < (getScreenWidth()) && y < (getScreenHeight())) {
			if (marker.category < 1) {
				GraphicsFactory.drawIconPoi(g, x, y);
			} else {
				GraphicsFactory.drawIconStory(g, x, y);
			}
			// On moved frames, a marker within panStep / 2 + 1 pixels of the center on both axes,
			// measured one icon height lower, joins the selection. Example: panStep 20 gives 11
			// pixels.
			if (visible && withinBounds(x, y + GraphicsFactory.activeFriend.getHeight(), getScreenWidth() / 2,
			getScreenHeight() / 2, (this.panStep) / 2 + 1)) {
				ItemSelection.add(marker);
			}
		}
	}

	private void paintStory(Graphics g, MessageRecord message) {

		try {
			Vector stories = message.items;

			if (stories == null) {
				return;
			}

			// Items with flag 2048 are not drawn. A NullPointerException ends the loop and skips
			// the remaining items.
			for (int s = 0; s < stories.size(); s++) {
				MapMarker story = (MapMarker) stories.elementAt(s);

				if (story.hasFlag(2048)) {
					continue;
				}

				GeoPoint map = getMapLocation();
				int x = (int) ((getScreenWidth() / 2) + ((story.getLongitude() - map.x) / this.lonPerPixel));
				int y = (int) ((getScreenHeight() / 2) + ((story.getLatitude() - map.y) / this.latPerPixel));

				if (x < (getScreenWidth()) && y < (getScreenHeight())) {
					GraphicsFactory.drawIconStory(g, x, y);
				}
			}
		} catch (NullPointerException e) {
			return;
		}
	}

	private void paintEvent(Graphics g, ChannelPoi event) {

		if (event == null) {
			return;
		}

		GeoPoint2 point = event.getLocation();

		// Skipped when flag 2048 is set, there is no location, or either coordinate is exactly 0.
		if (event.hasFlag(2048) || point == null || point.latitude == 0.0 || point.longitude == 0.0) {
			return;
		} else {
			GeoPoint map = getMapLocation();
			int x = (int) ((getScreenWidth() / 2) + ((event.getLongitude() - map.x) / this.lonPerPixel));
			int y = (int) ((getScreenHeight() / 2) + ((event.getLatitude() - map.y) / this.latPerPixel));

			if (x < (getScreenWidth()) && y < (getScreenHeight())) {

				GraphicsFactory.drawIconEvent(g, x, y);
			}
		}
	}

	private void paintFriend(Graphics g, Friend friend) {
		if (friend == null) {
			return;
		}
		GeoPoint map = getMapLocation();
		GeoPoint2 point = friend.getLocation();
		// Skipped when flag 8, 32 or 1 is set or the location is exactly 0,0; unlike
		// paintEvent, a single zero coordinate is still drawn.
		if (friend.hasFlag(8) || friend.hasFlag(32) || friend.hasFlag(1)
				|| point == null || (point.latitude == 0 && point.longitude == 0)) {
			return;
		}
		int x = (int) ((getScreenWidth() / 2) + ((friend.getLocation().longitude - map.x) / this.lonPerPixel));
		int y = (int) ((getScreenHeight() / 2) + ((friend.getLocation().latitude - map.y) / this.latPerPixel));

		if (x < (getScreenWidth()) && y < (getScreenHeight())) {
			GraphicsFactory.drawActiveFriend(g, x, y);
		}
	}

	/**
	 * True when both axis distances are at most bounds, a square with edges included. Example:
	 * (105, 98) against (100, 100) with bounds 5 gives 5 and 2, so true.
	 */
	private static boolean withinBounds(int x, int y, int ox, int oy, int bounds) {
		int dx = x - ox;
		int dy = y - oy;
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		if (dx <= bounds && dy <= bounds) {
			return true;
		}
		return false;
	}

	/**
	 * Returns map center latitude and longitude in degrees, respecting user added pan
	 *
	 * @return map center as a GeoPoint (x = longitude, y = latitude)
	 */
	public final GeoPoint getMapLocation() {
		double deltaLat = this.latPerPixel * this.panY;
		double deltaLon = this.lonPerPixel * this.panX;
		double latitude = 0;
		double longitude = 0;
		GeoPoint2 pos = StaticLocation.currentFix.getPosition();

		// A 0,0 fix counts as no fix. A real fix is copied into app, so later calls without one
		// fall back to it.
		if (pos != null && (pos.latitude != 0.0 || pos.longitude != 0.0)) {
			latitude = pos.latitude + deltaLat;
			longitude = pos.longitude + deltaLon;
			this.app.latitude = pos.latitude;
			this.app.longitude = pos.longitude;
		} else {
			latitude = this.app.latitude + deltaLat;
			longitude = this.app.longitude + deltaLon;
		}

		return new GeoPoint(longitude, latitude);
	}

	/**
	 * Mark and sweep: cells still visible clear the mark on their tile or add a new one, and
	 * marked leftovers are removed.
	 */
	private void loadTiles(double longitude, double latitude, int zoom, boolean loadFromNetwork) {
		MapTile centralTile = this.tileProvider.locate(longitude, latitude, zoom);
		Point centralOffset = TileProjection.tileOffset(centralTile, longitude, latitude);

		// dx, dy is where the central tile's top-left corner lands. Example: a 240x320 screen with
		// the center 100, 60 pixels into its tile gives dx 20, dy 100; the left column then starts
		// at 20 - 256 = -236.
		int dx = (getScreenWidth() / 2) - centralOffset.x;
		int dy = (getScreenHeight() / 2) - centralOffset.y;

		// Mark all tiles; the ones still marked at the end are removed
		Enumeration enumeration = this.tiles.elements();

		while (enumeration.hasMoreElements()) {
			ScreenPoint point = (ScreenPoint) enumeration.nextElement();
			point.selected = true;
		}

		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 3; y++) {
				if (isTileVisible(x, y, dx, dy)) {
					boolean tileFound = false;
					// Must match the key format of tiles from tileForIndex, or every tile is
					// requested again on each frame.
					this.tmpTileKey = (centralTile.tileX + this.drawOffset[x]) + "-" + (centralTile.tileY + this.drawOffset[y])
					+ "-" + centralTile.zoomLevel + "-" + centralTile.suffix;
					enumeration = this.tiles.elements();

					while (enumeration.hasMoreElements()) {
						ScreenPoint point = (ScreenPoint) enumeration.nextElement();

						if (point.tile.key.equals(this.tmpTileKey)) {
							// Check tile state
							if (point.tile.lastUsed != MapTile.STATE_EMPTY) // reload tile
							{
								this.tiles.removeElement(point);
							} else {
								// Kept tiles only get new positions, since the center can move
								// within the same tile.
								point.selected = false;
								tileFound = true;
								point.screenX = dx + 256 * this.drawOffset[x];
								point.screenY = dy + 256 * this.drawOffset[y];
							}
						}
					}

					if (tileFound == false) {
						// just not on the list
						MapTile tile = this.tileProvider.tileForIndex(centralTile.tileX + this.drawOffset[x], centralTile.tileY + this.drawOffset[y], centralTile.zoomLevel);

						// With loadFromNetwork false the tile joins the grid without a request.
						if (loadFromNetwork) {
							this.cacheManager.request(tile);
						}

						ScreenPoint point = new ScreenPoint(tile, dx + 256 * this.drawOffset[x], dy + 256 * this.drawOffset[y]);
						this.tiles.addElement(point);
					}
				}
			}
		}

		// Remove the tiles still marked
		for (int i = this.tiles.size() - 1; i >= 0; i--) {
			ScreenPoint point = (ScreenPoint) this.tiles.elementAt(i);

			if (point.selected) {
				this.tiles.removeElementAt(i);
			}
		}
	}

	// Whether the cell (x, y) of the 3x3 tile grid around the central tile reaches into the screen
	private boolean isTileVisible(int x, int y, int dx, int dy) {
		// Left column needs dx > 0, right column its start dx + 256 inside the width; rows follow
		// the same rule with dy. The center cell is always visible. Example: width 240, dx 20
		// shows the left column but not the right, as 276 is past 240.
		if (x == 0 && y == 0 && dx > 0 && dy > 0) {
			return true;
		} else if (x == 0 && y == 1 && dx > 0) {
			return true;
		} else if (x == 0 && y == 2 && dx > 0 && dy + 256 < getScreenHeight()) {
			return true;
		} else if (x == 1 && y == 0 && dy > 0) {
			return true;
		} else if (x == 1 && y == 1) {
			return true;
		} else if (x == 1 && y == 2 && dy + 256 < getScreenHeight()) {
			return true;
		} else if (x == 2 && y == 0 && dx + 256 < getScreenWidth() && dy > 0) {
			return true;
		} else if (x == 2 && y == 1 && dx + 255 < getScreenWidth()) {
			return true;
		} else if (x == 2 && y == 2 && dx + 255 < getScreenWidth() && dy + 255 < getScreenHeight()) {
			return true;
		} else {
			return false;
		}
	}

	private void drawScale(Graphics g) {
		this.zoom = this.app.zoomLevel;

		g.drawImage(zoomBar, getScreenWidth(), GraphicsFactory.getTitleCenterY(), Graphics.RIGHT | Graphics.VCENTER);
		// Integer pixels measured leftwards from a fifth of the bar's width inside the right edge.
		// Example: zoomBarWidth 90 at zoom 10 gives 60.
		this.zoomBarOffset = (zoomBarWidth * this.zoom) / 15;

		// Draw the indicator
		g.setColor(0, 0, 0);
		int x = getScreenWidth() - zoomBar.getWidth() / 5;
		int y = zoomBar.getHeight() / 4;
		g.fillRect(x - this.zoomBarOffset, GraphicsFactory.getTitleCenterY() - y, 2, y * 2);
	}

	/**
	 * Moves the center onto the given point by adding the pixel difference to the pan; the cast
	 * drops any remainder under one pixel.
	 */
	private void panBy(double longitude, double latitude) {
		GeoPoint map = getMapLocation();
		System.out.println("adjusted lat: " + map.y + " adjusted lon: " + map.x);
		this.panX += (int) ((longitude - map.x) / this.lonPerPixel);
		this.panY += (int) ((latitude - map.y) / this.latPerPixel);
		refresh();
	}

	/**
	 * Centers the map on the given locations and picks a zoom level that shows all of them.
	 */
	public final void showLocations(GeoPoint2[] locations) {
		GeoPoint2 smallest = new GeoPoint2(Double.MAX_VALUE, Double.MAX_VALUE, 0F);
		GeoPoint2 largest = new GeoPoint2(-Double.MAX_VALUE, -Double.MAX_VALUE, 0F);
		for (int i = 0; i < locations.length; i++) {
			System.out.println("long : " + locations[i].longitude + "Lati : " + locations[i].latitude);
			// Coordinates equal to 0 are ignored, each axis on its own.
			if (locations[i].latitude < smallest.latitude && locations[i].latitude != 0) {
				smallest.setLatitude(locations[i].latitude);
			}
			if (locations[i].longitude < smallest.longitude && locations[i].longitude != 0) {
				smallest.setLongitude(locations[i].longitude);
			}
			if (locations[i].latitude > largest.latitude && locations[i].latitude != 0) {
				largest.setLatitude(locations[i].latitude);
			}
			if (locations[i].longitude > largest.longitude && locations[i].longitude != 0) {
				largest.setLongitude(locations[i].longitude);
			}
		}
		double latDiff = Math.abs(largest.latitude - smallest.latitude);
		double longDiff = Math.abs(largest.longitude - smallest.longitude);

		boolean reachedAtLimit = false;
		int previousFit = -1;

		this.recenter((largest.longitude + smallest.longitude) / 2, (largest.latitude + smallest.latitude) / 2);

		// fit is 2 when the box exceeds the screen on either axis, 1 when it fits; previousFit holds
		// the previous result. The loop ends when the result flips, calling zoomIn once more on a
		// flip from 1 to 2, or when the zoom level is at its limit and stays unchanged.
		while (!reachedAtLimit) {
			// All points on one spot fix zoom level 10.
			if (latDiff == 0 && longDiff == 0) {
				this.app.zoomLevel = 10;
				break;
			}

			int fit = -1;
			int level = this.app.zoomLevel;

			if ((Math.abs(latDiff / this.latPerPixel) > getScreenHeight()) || (Math.abs(longDiff / this.lonPerPixel) > getScreenWidth())) {
				fit = 2;
			} else {
				fit = 1;
			}

			if (fit == 2 && previousFit == 1) {
				zoomIn();
				reachedAtLimit = true;
			} else if (fit == 2 && previousFit == 2) {
				zoomIn();
			} else if (fit == 1 && previousFit == 2) {
				reachedAtLimit = true;
			} else if (fit == 1 && previousFit == 1) {
				zoomOut();
			} else if (fit == 1 && previousFit == -1) {
				zoomOut();
			} else if (fit == 2 && previousFit == -1) {
				zoomIn();
			}
			if (this.app.zoomLevel == level) {
				reachedAtLimit = true;
			}
			previousFit = fit;
			// Re-derives the scale for the new zoom before the next comparison.
			this.recenter((largest.longitude + smallest.longitude) / 2, (largest.latitude + smallest.latitude) / 2);
			System.out.println("11 ");
		}
		panBy((largest.longitude + smallest.longitude) / 2, (largest.latitude + smallest.latitude) / 2);
		refresh();
	}

	/**
	 *  Checks whether the visible map has left the bounds of a group.
	 *  If it has, fetches the community POIs of the groups around the screen.
	 *
	 *  @return true if a group boundary was crossed
	 */
	private boolean checkIfOutOfGroupBoundary(boolean newGroup) {

		try {

			boolean isChanged = false;
			GeoPoint center = getMapLocation();
			// Runs on the first call, when asked, on redraw, or when the center moved since lastCenter;
			// paint clears redraw before calling.
			if (lastCenter == null || newGroup || this.redraw || center.x != lastCenter.x || center.y != lastCenter.y) {
				//check current screen against group boundaries
				double currentWest = center.x - ((getScreenWidth() / 2) * this.lonPerPixel);
				double currentNorth = center.y - ((getScreenHeight() / 2) * Math.abs(this.latPerPixel));
				double currentEast = center.x + ((getScreenWidth() / 2) * this.lonPerPixel);
				double currentSouth = center.y + ((getScreenHeight() / 2) * Math.abs(this.latPerPixel));

				//check if current screen is inside all group boundaries
				Vector groups = PersistentData.currentUser.groups;
				// bounds[0] holds the west and north edges, bounds[1] the east and south. Groups
				// with ownerId -1 are skipped; one group not covering the screen is enough.
				for (int g = 0; g < groups.size(); g++) {
					PlaceGroup group = (PlaceGroup) groups.elementAt(g);

					if (group.ownerId == -1) {
						continue;
					}
					//check if current screen inside the group boundary
					if ((group.bounds[0].longitude > currentWest) || //west
					(group.bounds[0].latitude > currentNorth) || //north
					(group.bounds[1].longitude < currentEast) || //east
					(group.bounds[1].latitude < currentSouth)) { //south
						//moved out of group boundary
						isChanged = true;
						break;
					}
				}

				// this border around screen becomes a trigger to load group POIs as soon as map reaches this border i.e. 1/2 screen away from group boundary
				float percentScreenDistance = 0.5f;
				if (isChanged) {
					Hashtable poiGroups = new Hashtable();
					StringBuffer fetchspec = new StringBuffer("");

					// Covered margin is half the larger screen side past each edge, fetched margin
					// a full side. Example: 240x320 at 0.0001 degrees per pixel gives 0.016 and
					// 0.032 degrees.
					int maxPix = (getScreenWidth() > getScreenHeight() ?
					getScreenWidth() : getScreenHeight());
					//make a screen around the current screen that has to be covered
					double covered_west = currentWest - (maxPix * percentScreenDistance * this.lonPerPixel);
					double covered_north = currentNorth - (maxPix * percentScreenDistance * Math.abs(this.latPerPixel));
					double covered_east = currentEast + (maxPix * percentScreenDistance * this.lonPerPixel);
					double covered_south = currentSouth + (maxPix * percentScreenDistance * Math.abs(this.latPerPixel));

					double fetched_west = currentWest - (maxPix * this.lonPerPixel * 1);
					double fetched_north = currentNorth - (maxPix * Math.abs(this.latPerPixel) * 1);
					double fetched_east = currentEast + (maxPix * this.lonPerPixel * 1);
					double fetched_south = currentSouth + (maxPix * Math.abs(this.latPerPixel) * 1);

					for (int g = 0; g < groups.size(); g++) {
						PlaceGroup group = (PlaceGroup) groups.elementAt(g);

						if (group.ownerId == -1) {
							continue;
						}

						//if the covered area reaches outside of the group bounds, fetch the group again
						if ((group.bounds[0].longitude > covered_west) || //west
						(group.bounds[0].latitude > covered_north) || //north
						(group.bounds[1].longitude < covered_east) || //east
						(group.bounds[1].latitude < covered_south)) { //south
							if (fetchspec.length() > 0) {
								fetchspec.append(",");
							}
							// Widened before the reply, so later checks do not request the group
							// again; a failed fetch sets the bounds back to 0.
							group.setBounds(fetched_west, fetched_north, fetched_east, fetched_south);
							fetchspec.append(group.getId());
							poiGroups.put(new Integer(group.getId()), group);
						}

					}
					// Method name, session, comma-separated group ids, then the box as
					// west,north,east,south; one "String" type per argument.
					Vector args = new Vector();
					Vector types = new Vector();
					{
						String method = "fetchCommunityPois";
						args.addElement(method);
						args.addElement(PersistentData.getInstance().session);
						args.addElement(fetchspec.toString());
						args.addElement(("" + fetched_west + "," + fetched_north + "," + fetched_east + "," + fetched_south));
						types.addElement("String");
						types.addElement("String");
						types.addElement("String");
						types.addElement("String");

						NetworkPostThread thread = new NetworkPostThread(NetworkPostThread.baseUrl + "network" + NetworkPostThread.rpcPath, method, "network", args, types) {

							public final void onError(String error) {
								System.out.println("Groups POIs fetch response: " + error);
								onResponse(null);
							}

							public final void onResponse(String data) {
								System.out.println("fetchGroupPOIs response " + data);
								if (data == null || data.equals("") || data.equals("Network Error")) {
									// a failed fetch gives the groups their bounds back, so the box
									// is asked for again
									for (Enumeration enumeration = poiGroups.elements(); enumeration.hasMoreElements();) {
										((PlaceGroup) enumeration.nextElement()).setBounds(0, 0, 0, 0);
									}
									return;
								}
								try {
									JsonParser jp = new JsonParser(data);
									JsonArray results = jp.get("result");
									// result[0] is the code, result[1] the POI rows, result[2]
									// four bounds strings applied to every fetched group.
									int resCode = (Integer) results.get(0);
									if (resCode == 0) {
										JsonArray groups = results.getArray(2);

										// reset bounds of the fetched groups
										for (Enumeration enumeration = poiGroups.elements(); enumeration.hasMoreElements();) {
											PlaceGroup poiGroup = (PlaceGroup) enumeration.nextElement();
											poiGroup.setBounds(
											Double.parseDouble(groups.getString(0)),
											Double.parseDouble(groups.getString(1)),
											Double.parseDouble(groups.getString(2)),
											Double.parseDouble(groups.getString(3)));

											//apply any new places user added
											poiGroup.flushNewPlaces();
										}

										JsonArray pois = results.getArray(1);
										for (int p = 0; p < pois.size(); p++) {
											JsonArray fields = pois.getArray(p);

											System.out.println(" Story " + fields);

											MapMarker poi = new MapMarker();
											// Field 3 must still parse as an integer or the row
											// fails; field 9 equal to "0" marks the POI selected.
											poi.id = Integer.parseInt(fields.getString(0));
											poi.setLongitude(Double.parseDouble(fields.getString(1)));
											poi.setLatitude(Double.parseDouble(fields.getString(2)));
											long altitude = Integer.parseInt(fields.getString(3));
											poi.setCreationTime(Utils.parseDate(fields.getString(4)));
											int groupId = Integer.parseInt(fields.getString(5));
											poi.name = fields.getString(6);
											poi.tag = fields.getString(8);
											poi.selected = fields.getString(9).equals("0");

											// A group id outside this request gives null and ends
											// in the generic catch, which zeroes the bounds of
											// every fetched group.
											PlaceGroup group = (PlaceGroup) poiGroups.get(new Integer(groupId));
											poi.type = 4;
											group.addNewPlace(poi);
										}
										LocateOnMapReport.this.refresh();
									} else if (resCode == -1000) {
										ApplicationController.finishProgress(8);
									} else if (resCode == 555) {
										ApplicationController.updateProgressText(results.getString(1));
										ApplicationController.finishProgress(2);
									}
								} catch (ReceiverException e) {
									System.out.println("LocateOnMapReport checkIfOutOfGroupBoundary Exception: " + e.getMessage());

									// reset bounds of the fetched groups
									for (Enumeration enumeration = poiGroups.elements(); enumeration.hasMoreElements();) {
										PlaceGroup poiGroup = (PlaceGroup) enumeration.nextElement();
										poiGroup.setBounds(
										0,
										0,
										0,
										0);
									}
								} catch (Exception e) {
									System.out.println("LocateOnMapReport checkIfOutOfGroupBoundary Exception: " + e.getMessage());
									e.printStackTrace();

									// reset bounds of the fetched groups
									for (Enumeration enumeration = poiGroups.elements(); enumeration.hasMoreElements();) {
										PlaceGroup poiGroup = (PlaceGroup) enumeration.nextElement();
										poiGroup.setBounds(
										0,
										0,
										0,
										0);
									}
								}
							}

						};

						thread.start();
					}
				}
			}
			return isChanged;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("checkIfOutOfGroupBoundary: Exception " + e);
			return false;
		}
	}
}
