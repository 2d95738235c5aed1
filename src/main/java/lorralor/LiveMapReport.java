/*
 * Draws a tile map centred on the latest GPS fix plus a pan offset, then overlays the user's
 * position, places, group points, friends, history, events and notified items, and finally the
 * title bar, scale bar and soft keys. Each frame runs through paint: it reloads the tile layer if
 * the source setting changed, rescales when redraw is set, lays out a 3x3 tile neighbourhood with
 * loadTiles, draws the overlays, and checks whether group point bounds cover the visible area,
 * starting a network fetch when they do not. Every overlay turns coordinates into pixels the same
 * way: screen centre plus the coordinate's distance from the map centre divided by lonPerPixel or
 * latPerPixel. The active flag, set when the centre moved or a rescale ran, lets overlays add
 * items near the crosshair to ItemSelection during that same paint.
 */
package lorralor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LiveMapReport extends LocateOnMapForm {
	/**
	 * Tile source currently loaded, or -1 before any layer; loadLayer records it and paint
	 * compares settings.tileSource against it so the projection is rebuilt only when the source
	 * setting changes.
	 */
	public int mapType = -1;	
	/**
	 * Pixel distance of the zoom slider from its reference point, recomputed by paintScaleBar on
	 * every frame.
	 */
	private int scaleOffset;
	
	/**
	 * Degrees per screen pixel, taken from tileSet.getTileScale in setZoom; both stay 0 until a
	 * rescale runs, and every pixel conversion in this class divides by them.
	 */
	public double latPerPixel = 0;
	public double lonPerPixel = 0;
	public TileProjection tileSet;
	/**
	 * Static, so reset, request, saveCache and clearCache calls made from any instance all act on
	 * the one loader object.
	 */
	public static DataSource tileListener;
	/**
	 * ScreenPoint entries, each a MapTile with its top-left screen position; loadTiles rebuilds
	 * the set on every paint and it holds at most the nine cells of the grid.
	 */
	public Vector tiles;
	/**
	 * Turns a grid index 0..2 into a tile index offset of -1..1, and, multiplied by 256, into the
	 * pixel offset of that neighbour from the centre tile.
	 */
	public int[] neighbourOffsets = { -1, 0, 1 };

	/**
	 * Map centre drawn by the previous paint; null until the first paint finishes, and compared
	 * with the new centre to set active and to skip the group bounds check while the map is
	 * stationary.
	 */
	public GeoPoint lastCenter = null;
	/**
	 * Key of the neighbour being matched in loadTiles, built as tileX-tileY-zoom-suffix; for a
	 * centre tile 100,200 at zoom 12 the cell x=0, y=2 gives "99-201-12-" followed by the suffix.
	 */
	private String lastTileKey;
	
	
	public LiveMapReport() {
//		Start with a empty report
		tiles = new Vector();
		tiles.ensureCapacity(9); // 9 should be enough for most cases
		if (tileListener == null) {
			// The listener is static and shared with LocateOnMapReport; the first map screen built
			// creates it, and its onLoaded repaints the host through that screen.
			tileListener = new DataSource() {
				public void onLoaded() {
					LiveMapReport.this.refresh();
				}
			};
		}

		// Must come after the listener is created, because loadLayer calls reset on it.
		loadLayer(settings.tileSource);
		TileProjection.getResolution(settings.zoomLevel);
	}

	/**
	 * Keeps the panned centre on the same geographic spot across a scale change: the pan offset is
	 * turned into degrees with the old scale, the scale is replaced, and the degrees are turned
	 * back into pixels. With panOffsetX 100 at 0.0001 degrees per pixel the offset is 0.01
	 * degrees; if the new scale is 0.00005, panOffsetX becomes 200. If the new scale has a zero
	 * axis, the method returns with the zero scale stored and the pixel offsets untouched.
	 */
	private void setZoom(double lon, double lat, int level) {
		tileListener.reset();
		double deltaLat = panOffsetY * latPerPixel;
		double deltaLon = panOffsetX * lonPerPixel;
		// The scale is taken for settings.zoomLevel, not for level.
		final GeoPoint scale = tileSet.getTileScale(lon, lat, settings.zoomLevel);
		lonPerPixel = scale.x;
		latPerPixel = scale.y;
		if (lonPerPixel == 0 || latPerPixel == 0)
			return;
		panOffsetX = (int) (deltaLon / lonPerPixel);
		panOffsetY = (int) (deltaLat / latPerPixel);
		TileProjection.getResolution(level);
	}

	

		/**
		 * Resets the shared loader, builds the projection for the source id and records the id so
		 * paint does not rebuild it on the next frame.
		 */
		private void loadLayer(int source) {
			tileListener.reset();
			this.tileSet = TileProjection.create(source);
			this.mapType = source;
		}
		/**
		 * This statement is used to paint the map and draw other related artifacts
		 * on it.
		 */
		public  void paint(Graphics g) {
			// The whole frame sits in one try block, so an exception is logged and the rest of
			// that frame is not drawn. The order matters: setZoom must run before paintMap so the
			// scale is set, and lastCenter is written only after checkIfOutOfGroupBoundary so that
			// check still sees the previous centre.
			try {
				g.setColor(255,255,255);
				g.fillRect(0,0,getScreenWidth(),getScreenHeight());
				g.setColor(0xff0000);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				
				// Change Map Source
				if (settings.tileSource != mapType) {
					loadLayer(settings.tileSource);
				}
				
				host.relayout();
				GeoPoint gpt = getCurrentPosition();
				double longitude = gpt.x;
				double latitude = gpt.y;
				// The comparison is exact on doubles; on the first paint lastCenter is null, so
				// active is false unless redraw is set.
				if (lastCenter != null && (longitude != lastCenter.x || latitude != lastCenter.y )){
					active = true;
				}else {
					active = false;
				}
				// A pending redraw rescales for the current zoom and forces active so the
				// selection is rebuilt with the new pixel positions.
				if (redraw) {
					setZoom(gpt.x, gpt.y, settings.zoomLevel);	
					redraw = false;
					active = true;
				}
				
				paintMap(g, gpt.x, gpt.y);
				checkIfOutOfGroupBoundary(false);
				paintTemplate(g);
				lastCenter = gpt;
			} catch (Exception e) {
				System.out.println("LocateOnMapReport.paintData() Exception e " +e);
				e.printStackTrace();
			}
			return;
		}
		
		
		/**
		 * Drawing order is the z-order: tiles first, then the own position, places, group points,
		 * friends, history, events and notified items, with the bubble and crosshair on top.
		 * Missing tiles are requested because loadNeighbours is passed as true. Selection is
		 * cleared only when active is true, and every overlay adds to it only when active is true,
		 * so on a stationary frame the previous selection and its bubble stay unchanged.
		 */
		private void paintMap(Graphics g, double longitude, double latitude) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			int zoom = settings.zoomLevel;
			loadTiles(longitude, latitude, zoom, true);
			if (active)
				ItemSelection.clear();
			paintTiles(g);
			paintCurrentPosition(g);

			paintPlaces(g);
			paintGroupPois(g);
			paintFriends(g);	
			
			if(historyLoaded) {
				paintHistory(g);
			}
			paintEvents(g);
			paintNotifiedMarker(g);
			paintNotifiedProvider(g);		
			
			// describe returns null when nothing is selected; otherwise the bubble is drawn at the
			// screen centre, where the crosshair marks the hit area.
			String description = ItemSelection.describe();
			if (description != null) {
				int x = getScreenWidth() / 2;
				int y = getScreenHeight() / 2;
				GraphicsFactory.drawBubble(g, x, y, description, ItemSelection.currentType());
			}
			active = false;
			GraphicsFactory.drawCrosshair(g, getScreenWidth(), getScreenHeight());
		}

		/**
		 * Drawn after the map so the bars cover the tiles; an exception here is logged and not
		 * rethrown, so the map already painted stays on screen.
		 */
		private void paintTemplate(Graphics g) {
//			 Draw Top Bar
	        try{
	            Theme theme = UiManager.getTheme();
	            theme.paintTitleBar(g, host.title, getScreenWidth(), Theme.getTitleBarHeight());
	            paintScaleBar(g);
	            theme.drawSoftKeys(g, host.leftLabel,false , host.rightLabel,false, getScreenWidth(), getScreenHeight());
	
	            // Notifications are drawn only when no item is selected (currentType -1) and
	            // NotificationQueue.isVisible() returns false.
	            if (ItemSelection.currentType() == -1 && !NotificationQueue.isVisible()) {
	            	GraphicsFactory.drawNotifications(g, getScreenWidth(),getScreenHeight());
				}
			}catch(Exception e){
				System.out.println("LocateOnMapReport.drawScreenTemplate() Exception:"+e);
			}
        }
		// Paints the loaded map tiles, or a placeholder for tiles that are not ready
		private void paintTiles(Graphics g) {				
			// Any state other than STATE_EMPTY gets a placeholder: the error tile for STATE_ERROR
			// and the loading screen, given the state, for the rest. Only STATE_EMPTY tiles reach
			// the image draw.
			for (int i = 0; i < tiles.size(); i++) {
				ScreenPoint sp = (ScreenPoint) tiles.elementAt(i);
				MapTile tile = sp.tile;
				if (tile.lastUsed != MapTile.STATE_EMPTY) {
					if (tile.lastUsed == MapTile.STATE_ERROR) {
						GraphicsFactory.drawErrorTile(g, sp.screenX, sp.screenY);
					} else {
						GraphicsFactory.drawLoadingScreen(g, sp.screenX, sp.screenY, tile.lastUsed);
					}
					continue;
				}
				// Tiles whose getSize() is 10 or less draw nothing, leaving the white background
				// from paint.
				if (tile.getSize() > 10) {
					try {
						// Draw Tiles
						g.drawImage(tile.getImage(), sp.screenX, sp.screenY, Graphics.LEFT | Graphics.TOP);
					} catch (Exception e) {
						System.out.println("com.lorralor.gpsplus.ui.reports.LocateOnMapReport:Exception while drawing tile " + tile.tileX + " " + tile.tileY + " "+ tile.zoomLevel+e);
					}
				}
			}
	}

	/**
	 * Acts only when the current notification is type 8 with a non-null source, which is cast to
	 * MapMarker. Unlike the list overlays, no off-screen test is made before drawing.
	 */
	private void paintNotifiedMarker(Graphics g) { // add object to selection
		NotificationEntry notification = NotificationQueue.getCurrent();
		if (notification == null)
			return;
		if (notification.type != 8)
			return;
		if (notification.source == null)
			return;
			MapMarker marker = (MapMarker)notification.source;	
			GeoPoint center = getCurrentPosition();  
			// With a 240-pixel screen, centre longitude 10.0, marker longitude 10.002 and 0.0001
			// degrees per pixel, pixelX is 120 + 20 = 140.
			int pixelX = (int)((getScreenWidth() / 2) + ((marker.getLongitude() - center.x) / lonPerPixel));
			int pixelY = (int)((getScreenHeight() / 2) + ((marker.getLatitude() - center.y) / latPerPixel));					
		
			GraphicsFactory.drawPoiYellow(g, pixelX, pixelY);
			if (active && isWithin(pixelX, pixelY, getScreenWidth() / 2, getScreenHeight() / 2, panStep / 2 + 1)) {
				ItemSelection.add(marker);
			}
	}

	/**
	 * Same steps as paintNotifiedMarker, but for type 9 notifications whose source is cast to
	 * GpsLocationProvider and drawn with the alternate yellow icon.
	 */
	private void paintNotifiedProvider(Graphics g) {				
		NotificationEntry notification = NotificationQueue.getCurrent();
		if (notification == null)
			return;
		if (notification.type != 9)
			return;
		if (notification.source == null)
			return;			
			GpsLocationProvider provider = (GpsLocationProvider)notification.source;	
			GeoPoint center =  getCurrentPosition();	
			int pixelX = (int)((getScreenWidth() / 2) + ((provider.getLongitude() - center.x) / lonPerPixel));
			int pixelY = (int)((getScreenHeight() / 2) + ((provider.getLatitude() - center.y) / latPerPixel));
					
			GraphicsFactory.drawPoiYellowAlt(g, pixelX, pixelY);
			if (active && isWithin(pixelX, pixelY, getScreenWidth() / 2, getScreenHeight() / 2, panStep / 2 +1)) {					
				ItemSelection.add(provider);
			}
	}

	/**
	 * Places the marker from the raw current fix, not the panned centre, so panning moves the
	 * marker away from the crosshair. Only the right and bottom edges are tested, so negative
	 * pixel positions still reach the draw calls.
	 */
	private void paintCurrentPosition(Graphics g) {
		double currentLon = StaticLocation.currentFix.getPosition().longitude;
		double currentLat = StaticLocation.currentFix.getPosition().latitude;
		float heading = 0;
		GeoPoint gpt = getCurrentPosition();
		
		int pixelX = (int) ((getScreenWidth() / 2) + ((currentLon - gpt.x) / lonPerPixel));
		int pixelY = (int) ((getScreenHeight() / 2) + ((currentLat - gpt.y) / latPerPixel));
		
		// In this branch heading stays 0, yet the compass arrow below can still be drawn at the
		// off-screen position.
		if (pixelX >= getScreenWidth() || pixelY >= getScreenHeight()) {
			// Do Nothing
		} else {
			// A zero in either coordinate is treated as no fix, and the marker is not drawn.
			if (!(currentLon == 0.0 || currentLat == 0.0)) {
				GraphicsFactory.drawMe(g, pixelX, pixelY);
			}
			heading = StaticLocation.currentFix.heading;
			// With bestPriority 1 or 2 the arrow follows the GPS heading. Otherwise it points
			// along the bearing from the previous fix to the current one.
			if (this.settings.bestPriority == 1 || this.settings.bestPriority == 2) {
			} else {
				int width = getScreenWidth();
				GraphicsFactory.drawTiledPattern(g, pixelX, pixelY, width, zoomLevel);
				heading = (float) StaticLocation.previousFix.position.bearingTo(StaticLocation.currentFix.position);
			}
		}			   		   
		GeoPoint2 pos = StaticLocation.previousFix.position;
		// The 20-pixel arrow needs non-zero coordinates in both the current and the previous fix,
		// since the bearing fallback uses both.
		if (!(currentLon == 0.0 || currentLat == 0.0) && !(pos.latitude == 0.0 || pos.longitude == 0.0)) {
			int sz = 20;
			GraphicsFactory.drawCompassArrow(g, pixelX, pixelY, sz, heading);
		}
	}

	/**
	 * Draws the newPlaces list of each group, which the fetch started in checkIfOutOfGroupBoundary
	 * refills through addNewPlace. The flag test uses the non-short-circuit |, so all three
	 * conditions are evaluated for every group.
	 */
	private void paintGroupPois(Graphics g) {
		Vector groups = PersistentData.currentUser.groups;
		for (int i = 0; i < groups.size(); i++) {
			PlaceGroup group = (PlaceGroup)groups.elementAt(i);
			// Skip groups flagged 64 or 512 and groups without an owner id
			if (group.hasFlag(64) | group.hasFlag(512) | group.ownerId == -1) continue;			
			Vector points = group.newPlaces; // Array of community pois
			for (int j = 0; j < points.size(); j++) {
				MapMarker marker = (MapMarker) points.elementAt(j);
				// Because nearness is measured from the GPS fix, panning far from the fix hides
				// these markers even when their pixels fall on screen.
				if (marker != null && !isNearCentre(marker))
					  continue;
				// Called once per marker; each call also copies a present fix into
				// settings.latitude and settings.longitude.
				GeoPoint gpt = getCurrentPosition();
				int pixelX = (int) ((getScreenWidth() / 2) + ((marker.getLongitude() - gpt.x) / lonPerPixel));
				int pixelY = (int) ((getScreenHeight() / 2) + ((marker.getLatitude() - gpt.y) / latPerPixel));
				if (pixelX >= getScreenWidth() || pixelY >= getScreenHeight()) {
					// off screen
				} else {						 				
							GraphicsFactory.drawPoiGreen(g, pixelX, pixelY, group.ownerId);
							// The hit point is moved up by half the green icon's height before the
							// box test.
							if (active && isWithin(pixelX, pixelY - GraphicsFactory.poiGreen.getHeight() / 2, getScreenWidth() / 2, getScreenHeight() / 2,
									panStep / 2 + 1)) {
								ItemSelection.add(marker);
							}
				}
			}
		}
	}

		
	/**
	 * This compares against the latest GPS position, not the panned map centre. Items more than
	 * 0.05 degrees of longitude or 0.03 degrees of latitude away, or with no location, are skipped.
	 */
	private static boolean isNearCentre(LocatedItem item) {
		if (item.getLocation() == null) {
			return false;
		}
		GeoPoint2 gpt = StaticLocation.currentFix.getPosition();
		GeoPoint2 gptm = gpt.copy();
		double lonOffset = Math.abs(item.getLocation().longitude - gptm.longitude);
		double latOffset = Math.abs(item.getLocation().latitude - gptm.latitude);
		// An item 0.04 degrees of longitude and 0.02 of latitude away counts as near; at exactly
		// 0.03 of latitude it does not, because the test is strict.
		if (lonOffset < 0.05 && latOffset < 0.03) {
			return true;
		}
		return false;
	}

	//	 Paints the points stored in the persistent data container
		private void paintPlaces(Graphics g) {
			// Draws the user's own places, skipping those far from the fix and those with flag
			// 2048. Category below 1 gets the POI icon, anything else the story icon, and the hit
			// point is moved up by half the POI icon's height.
			Vector points = PersistentData.currentUser.places;
			for (int j = 0; j < points.size(); j++) {
				// Map POIs
				MapMarker marker = (MapMarker) points.elementAt(j);
			    if (!isNearCentre(marker)) 
			    	  continue;
			    if (marker.hasFlag(2048)) {
				    continue;
			    }
				GeoPoint gpt = getCurrentPosition();
				int pixelX = (int) ((getScreenWidth() / 2) + ((marker.getLongitude() - gpt.x) / lonPerPixel));
				int pixelY = (int) ((getScreenHeight() / 2) + ((marker.getLatitude() - gpt.y) / latPerPixel));
				if (pixelX >= getScreenWidth() || pixelY >= getScreenHeight()) {
					// off screen
				} else {
					// draw map markers differently as per their category
					if (marker.category < 1) {
						GraphicsFactory.drawIconPoi(g, pixelX, pixelY);
					} else {
						GraphicsFactory.drawIconStory(g, pixelX, pixelY);
					}
					// use the following statement to highlight the poi
					if (active && isWithin(pixelX, pixelY - GraphicsFactory.iconPoi.getHeight() / 2, getScreenWidth() / 2, getScreenHeight() / 2,
							panStep / 2 + 1)) {
						ItemSelection.add(marker);
					}
	            }
			}
		} 
	
		// draw channel icons
			private void paintEvents(Graphics g) {
			
				// Events are drawn without a nearness filter and never join the selection; only
				// the right and bottom screen edges are tested.
				Vector points = PersistentData.currentUser.events;
				for (int j = 0; j < points.size(); j++) {
					ChannelPoi event = (ChannelPoi)points.elementAt(j);
					GeoPoint gpt =  getCurrentPosition();  
					int pixelX = (int) ((getScreenWidth() / 2) + ((event.getLongitude() - gpt.x) / lonPerPixel));
					int pixelY = (int) ((getScreenHeight() / 2) + ((event.getLatitude() - gpt.y) / latPerPixel));								
					if (pixelX >= getScreenWidth() || pixelY >= getScreenHeight()) {
						//nothing for now
					} else {  					
						GraphicsFactory.drawIconEvent(g, pixelX, pixelY);
					}  
				}
			}

	// Paints the nodes stored in the persistent data container
	private void paintFriends(Graphics g) {
		// The centre is computed once before the loop here. Friends are skipped when far from the
		// fix, flagged 8, 32 or 1, without a location or at exactly 0,0; the hit point is moved up
		// by half the friend icon's height.
		Vector points = PersistentData.currentUser.friends;
		GeoPoint gpt = getCurrentPosition();
		for (int j = 0; j < points.size(); j++) {
			Friend friend = (Friend) points.elementAt(j);
			if (!isNearCentre(friend))
			continue;
			GeoPoint2 point = friend.getLocation();
			if (friend.hasFlag(8) || friend.hasFlag(32) || friend.hasFlag(1) || point == null
			|| (point.latitude == 0 && point.longitude == 0)) continue;
			int pixelX = (int) ((getScreenWidth() / 2) + ((friend.getLocation().longitude - gpt.x) / lonPerPixel));
			int pixelY = (int) ((getScreenHeight() / 2) + ((friend.getLocation().latitude - gpt.y) / latPerPixel));
			if (pixelX >= getScreenWidth() || pixelY >= getScreenHeight()) {
				// off screen
			} else {
				GraphicsFactory.drawActiveFriend(g, pixelX, pixelY);
				if (active &&  isWithin(pixelX, pixelY - GraphicsFactory.activeFriend.getHeight() / 2, getScreenWidth() / 2, getScreenHeight() / 2, panStep / 2 + 1)) {
					ItemSelection.add(friend);
				}
			}
		}
	}
	
		
		/**
		 * Runs only when historyLoaded is set. Entries of type 32 are cast to Friend, types 2 and
		 * 4 to MapMarker, and any other type is ignored; the cast relies on the type field
		 * matching the class.
		 */
		private void paintHistory(Graphics g) {	
			for(int i = 0; i < LocateOnMapForm.history.size(); i++){								
				if (((LocatedItem)LocateOnMapForm.history.elementAt(i)).type == 32)
					paintFriend(g, (Friend)LocateOnMapForm.history.elementAt(i));
				else if (((LocatedItem)LocateOnMapForm.history.elementAt(i)).type == 2 || ((LocatedItem)LocateOnMapForm.history.elementAt(i)).type == 4)
					paintPoi(g, (MapMarker)LocateOnMapForm.history.elementAt(i));					
			}
		}
				
			//	 Paints a single selected point
			private void paintPoi(Graphics g, MapMarker marker) {
		
					// Unlike paintPlaces, there is no nearness or flag filter, and the hit point
					// is moved down by the full height of the friend icon.
					GeoPoint gpt = getCurrentPosition();
					int pixelX = (int) ((getScreenWidth() / 2) + ((marker.getLongitude() - gpt.x) / lonPerPixel));
					int pixelY = (int) ((getScreenHeight() / 2) + ((marker.getLatitude() - gpt.y) / latPerPixel));
					
					if (pixelX >= getScreenWidth() || pixelY >= getScreenHeight()) {
						// off screen
					} else {
						// draw map markers differently as per their category
						if (marker.category < 1) {
							GraphicsFactory.drawIconPoi(g, pixelX, pixelY);
						} else {
							GraphicsFactory.drawIconStory(g, pixelX, pixelY);
						}
						// use the following statement to highlight the poi
						if (active && isWithin(pixelX, pixelY + GraphicsFactory.activeFriend.getHeight(), getScreenWidth() / 2, getScreenHeight() / 2,
								panStep / 2 + 1)) {
							ItemSelection.add(marker);
						}
					}
				}

			// Paints a single selected node
			private void paintFriend(Graphics g, Friend friend) {
		
					// Applies the same flag and location filter as paintFriends but no nearness
					// test, and hit-tests the draw point without any vertical shift.
					GeoPoint gpt = getCurrentPosition();
					{
						GeoPoint2 point = friend.getLocation();
						if (friend.hasFlag(8) || friend.hasFlag(32) || friend.hasFlag(1) || point == null
						|| (point.latitude == 0 && point.longitude == 0)) return;
						int pixelX = (int) ((getScreenWidth() / 2) + ((friend.getLocation().longitude - gpt.x) / lonPerPixel));
						int pixelY = (int) ((getScreenHeight() / 2) + ((friend.getLocation().latitude - gpt.y) / latPerPixel));
						if (pixelX >= getScreenWidth() || pixelY >= getScreenHeight()) {
							// off screen
						} else {
							GraphicsFactory.drawActiveFriend(g, pixelX, pixelY);
							if (active &&  isWithin(pixelX, pixelY, getScreenWidth() / 2, getScreenHeight() / 2, panStep / 2 + 1)) {
								ItemSelection.add(friend);
							}
						}
					}
				}

			/**
			 * Box test around the centre (centerX, centerY). It allows range pixels horizontally and
			 * range + 6 vertically. With panStep 20, range is 11 and the vertical limit is 17.
			 */
			private static boolean isWithin(int pixelX, int pixelY, int centerX, int centerY, int range) {
				int deltaX = pixelX - centerX;
				int deltaY = pixelY - centerY;
				if (deltaX < 0) deltaX = -deltaX;
				if (deltaY < 0) deltaY = -deltaY;
				// Both limits are inclusive: with range 11, a horizontal distance of 11 passes and
				// 12 fails.
				if (deltaX <= range && deltaY <= range+6) {
					return true;
				}
				return false;
			}
		
//		 Returns the map centre: the current position (or the one stored in the settings) plus the pan offset
		public GeoPoint getCurrentPosition() {
			// The pan offsets in pixels are turned into degrees and added to the base point. A fix
			// counts as present when either coordinate is non-zero; it is then written into
			// settings, so once the fix is lost the last known point is used. With fix latitude
			// 50.0, panOffsetY 10 and latPerPixel -0.0001, the returned y is 49.999. The result
			// holds longitude in x and latitude in y.
			double offY = panOffsetY * latPerPixel;
			double offX = panOffsetX * lonPerPixel;
			double lat = 0, lon = 0;
			// most recent location
			GeoPoint2 fix = StaticLocation.currentFix.getPosition();
			if (fix != null && (fix.latitude != 0 || fix.longitude != 0)) {
				lat = fix.latitude + offY;
				lon = fix.longitude + offX;
				settings.latitude = fix.latitude;
				settings.longitude = fix.longitude;
			} else  {
				lat = settings.latitude + offY; 
				lon = settings.longitude + offX;
			}	
			return new GeoPoint(lon,lat);
		}  
		
		public void prepare() {
			// Asks the shared tile loader to save its cache.
			tileListener.saveCache();
		}
		
	
		// Lays out the tiles around the given position so that the map is centred on it
		private void loadTiles(double longitude, double latitude, int zoom, boolean loadNeighbours) {
			// Finds the tile under the centre and the pixel position of the point inside it;
			// subtracting that from the screen centre gives the screen position of that tile's
			// top-left corner. With a 240x320 screen and an offset of (100,50), baseX is 20 and
			// baseY is 110, so the left column starts at x = -236.
			MapTile tile = tileSet.locate(longitude, latitude, zoom);
			Point centerOffset = TileProjection.tileOffset(tile, longitude, latitude);
			// Draw tiles
			int baseX = getScreenWidth() / 2 - centerOffset.x;
			int baseY = getScreenHeight() / 2 - centerOffset.y;
			// Here selected marks an entry as stale; entries matched in the grid below are
			// unmarked and the rest are removed at the end.
			for (Enumeration e = tiles.elements(); e.hasMoreElements();) {
				ScreenPoint pt = (ScreenPoint) e.nextElement();
				pt.selected = true;
			}
			for (int x = 0; x < 3; x++) { // Like a 3x3 Matrix
				for (int y = 0; y < 3; y++) {
					if (isTileInView(x, y, baseX, baseY)) {
						lastTileKey = (tile.tileX + neighbourOffsets[x]) + "-" + (tile.tileY + neighbourOffsets[y]) + "-" + tile.zoomLevel + "-" + tile.suffix;
						boolean found = false;
						for (Enumeration e = tiles.elements(); e.hasMoreElements();) {
							ScreenPoint pt = (ScreenPoint) e.nextElement();
							if (pt.tile.key.equals(lastTileKey)) {
								// An entry whose tile is not in STATE_EMPTY is removed, and
								// because found stays false a new tile is made from tileForIndex
								// and requested again.
								if (pt.tile.lastUsed == MapTile.STATE_EMPTY) {
									pt.selected = false;
									found = true;
									// Tiles are laid out 256 pixels apart from the centre tile's
									// corner.
									pt.screenX = baseX + 256 * neighbourOffsets[x];
									pt.screenY = baseY + 256 * neighbourOffsets[y];
								} else {
									tiles.removeElement(pt);
								}
							}
						}
						if (!found) {
							// Create a tile
							MapTile maptile = tileSet.tileForIndex(tile.tileX + neighbourOffsets[x], tile.tileY + neighbourOffsets[y], tile.zoomLevel);
							if (loadNeighbours) {
								tileListener.request(maptile);
							}
							ScreenPoint pt = new ScreenPoint(maptile, baseX + 256 * neighbourOffsets[x], baseY + 256 * neighbourOffsets[y]);
							tiles.addElement(pt);
						}
					}
				}
			}
			// Walking backwards lets removeElementAt run without shifting entries that have not
			// been visited yet.
			for (int i = tiles.size() - 1; i >= 0; i--) {
				ScreenPoint pt = (ScreenPoint) tiles.elementAt(i);
				if (pt.selected) {
					tiles.removeElementAt(i);
				}
			}
		}

	/**
	 * The centre cell is always in view. A left-column cell needs baseX > 0, a top-row cell baseY
	 * > 0, a right-column cell the right edge of the centre tile inside the screen width, and a
	 * bottom-row cell its bottom edge inside the height; corner cells need both of their tests.
	 * With baseX 20 and baseY 110 on a 240x320 screen, the right edge at 276 and the bottom edge
	 * at 366 fall outside, so only cells (0,0), (0,1), (1,0) and (1,1) are loaded. All tests are
	 * strict, so a baseX of exactly 0 skips the left column.
	 */
	private boolean isTileInView(int x, int y, int baseX, int baseY) {
		if (x == 0 && y == 0 && baseX > 0 && baseY > 0)
			return true;
		else if (x == 0 && y == 1 && baseX > 0)
			return true;
		else if (x == 0 && y == 2 && baseX > 0 && baseY + 256 < getScreenHeight())
			return true;
		else if (x == 1 && y == 0 && baseY > 0)
			return true;
		else if (x == 1 && y == 1)
			return true;
		else if (x == 1 && y == 2 && baseY + 256 < getScreenHeight())
			return true;
		else if (x == 2 && y == 0 && baseX + 256 < getScreenWidth() && baseY > 0)
			return true;
		else if (x == 2 && y == 1 && baseX + 255 < getScreenWidth())
			return true;
		else if (x == 2 && y == 2 && baseX + 255 < getScreenWidth() && baseY + 255 < getScreenHeight())
			return true;
		return false;
	}

	public void refreshMap() {
		// Clears the cache of the shared tile loader.
		tileListener.clearCache();
	}

	/**
	 * Also copies settings.zoomLevel into the inherited zoomLevel field. The slider moves left in
	 * proportion to zoom over 15: with sliderWidth 60 and zoom 5 it sits 20 pixels left of a point
	 * one fifth of the bar image width in from the right edge.
	 */
	private void paintScaleBar(Graphics g) {
		//Paint Point Slider bar according the zoom scale
			zoomLevel=settings.zoomLevel;
			g.drawImage(zoomBarImage,getScreenWidth(), GraphicsFactory.getTitleCenterY(), Graphics.RIGHT|Graphics.VCENTER);
			scaleOffset = (int)(sliderWidth * zoomLevel / 15);
	   		g.setColor(0, 0, 0);
	   		//Draw the point slider according to the above calculated variable scaleOffset
	   		g.fillRect(getScreenWidth()-zoomBarImage.getWidth()/5-scaleOffset,GraphicsFactory.getTitleCenterY()-zoomBarImage.getHeight()/4, 2, zoomBarImage.getHeight()/4*2);
	}

	/**
	 * Adds the pixel distance from the current centre to the target to the pan offsets; the int
	 * cast truncates toward zero, so the result can be up to one pixel short. With centre
	 * longitude 10.0, target 10.005 and 0.0001 degrees per pixel, panOffsetX grows by 50. Both
	 * scale fields must be non-zero.
	 */
	public void setCenter(double longitude, double latitude) {
		GeoPoint center = this.getCurrentPosition();
		System.out.println("adjusted lat: " + center.y + " adjusted lon: " + center.x);
		double adjLon = longitude - center.x;
		double adjLat = latitude - center.y; 
		panOffsetX = panOffsetX + (int)(adjLon / lonPerPixel);
		panOffsetY = panOffsetY + (int)(adjLat / latPerPixel);
		refresh(); 
	}
	
	
	// Zooms and centres the map so that the given points are visible
	public void drawPoints(GeoPoint2[] geoPoints) {
		// Bounding box of the points, skipping zero coordinates: northWest ends with the smallest
		// latitude and longitude, southEast with the largest. If no point has a non-zero
		// coordinate, the extremes stay at plus and minus Double.MAX_VALUE, so the spans overflow
		// to infinity, the loop keeps zooming in until the level stops changing, and the midpoint
		// is 0.
		GeoPoint2 northWest = new GeoPoint2(Double.MAX_VALUE,Double.MAX_VALUE,0);
		GeoPoint2 southEast = new GeoPoint2(-Double.MAX_VALUE,-Double.MAX_VALUE,0);
		// find the North West and South East Points
		for(int i=0; i < geoPoints.length; i++) {
			if (geoPoints[i].latitude < northWest.latitude &&  geoPoints[i].latitude != 0) {
				northWest.setLatitude(geoPoints[i].latitude);
			}
			if (geoPoints[i].longitude < northWest.longitude && geoPoints[i].longitude != 0) {
				northWest.setLongitude(geoPoints[i].longitude);
			}
			if (geoPoints[i].latitude > southEast.latitude && geoPoints[i].latitude != 0) {
				southEast.setLatitude(geoPoints[i].latitude);
			}
			if (geoPoints[i].longitude > southEast.longitude && geoPoints[i].longitude != 0) {
				southEast.setLongitude(geoPoints[i].longitude);
			}
		}
		double latDiff = Math.abs(southEast.latitude - northWest.latitude);
		double lonDiff = Math.abs(southEast.longitude - northWest.longitude);
		// iteratively calculate the appropriate zoom level 
		boolean fixed = false;
		// The loop keeps adjusting the zoom until the fit state changes or the zoom level is at its
		// limit. If the points first fit and later do not, it zooms in once more and stops. If they
		// first do not fit and later do, it stops at the current level.
		setZoom(((northWest.longitude+ southEast.longitude)/2),((northWest.latitude + southEast.latitude)/2),settings.zoomLevel); 
		int prevDir = -1;  // -1 : first pass
		while (!fixed) {
			// A single point, or points that share one latitude and one longitude, gives zero
			// spans; the loop ends without any zoom change and only the centring below runs.
			if (latDiff == 0.0 && lonDiff == 0.0)
				break;
			int currentDir = -1; // 1: the points fit on the screen;  2: they don't
			int level = settings.zoomLevel;
			// Compares the spans in pixels with the screen size; Math.abs allows for a negative
			// scale. A latitude span of 0.02 at 0.0001 degrees per pixel is 200 pixels, which fits
			// a 320-pixel-high screen.
			if(Math.abs(latDiff /latPerPixel) > getScreenHeight() || Math.abs(lonDiff /lonPerPixel) > getScreenWidth()) {
				currentDir = 2;
			} else  {
				currentDir = 1;
			}
				
			if ((currentDir == 2) && (prevDir == 1)) {
				zoomIn(); 
				fixed = true;
			} else if ((currentDir == 2) && (prevDir == 2)) {
				zoomIn();
			} else if ((currentDir == 1) && (prevDir == 2)) {  
				fixed = true;
			} else if ((currentDir == 1) && (prevDir == 1)) {  
				zoomOut();
			} else if ((currentDir == 1) && (prevDir == -1)) {  
				zoomOut();
			} else if ((currentDir == 2) && (prevDir == -1)) {
				zoomIn();
			}					
			// zoomIn and zoomOut do nothing at the limits, so an unchanged level ends the loop.
			if (settings.zoomLevel == level) {
				fixed = true;
			}
			prevDir = currentDir; 
			// Rescales after each step so the next fit test uses the scale of the new level.
			setZoom(((northWest.longitude + southEast.longitude)/2),((northWest.latitude + southEast.latitude)/2),settings.zoomLevel);
		}
		// Centring runs after the last rescale, so the pixel offsets it computes match the final
		// scale.
		setCenter(((northWest.longitude + southEast.longitude)/2),((northWest.latitude + southEast.latitude)/2));
		refresh();
	}

	/**
	 * Returns false without work when the centre has not moved since the last paint, unless forced
	 * or redraw is set. Otherwise it builds the visible box from the centre plus or minus half the
	 * screen, and if any group with an owner has bounds that do not cover that box, it starts a
	 * fetch and returns true; a request is sent even if no group passes the wider test below and
	 * ids stays empty. bounds[0] is compared with the west and north edges and bounds[1] with the
	 * east and south edges.
	 */
	public boolean checkIfOutOfGroupBoundary(boolean forced) {
		try {
			GeoPoint gpt = getCurrentPosition();
			boolean outOfBounds = false;
			if (lastCenter == null || forced || redraw) {
				// do nothing continue executing the code
			} else if (gpt.x != lastCenter.x || gpt.y != lastCenter.y) {
				// do nothing continue
			} else {
				// map is stationary
				return false;
			}
			double westLon = gpt.x - ((getScreenWidth() / 2) * lonPerPixel);
			double northLat = gpt.y - ((getScreenHeight() / 2) * Math.abs(latPerPixel));
			double eastLon = gpt.x + ((getScreenWidth() / 2) * lonPerPixel);
			double southLat = gpt.y + ((getScreenHeight() / 2) * Math.abs(latPerPixel));
	
			Vector groups = PersistentData.currentUser.groups;
			for (int i = 0; i < groups.size(); i++) {
				PlaceGroup group = (PlaceGroup)groups.elementAt(i);
				if (group.ownerId == -1) {
					continue ;
				}
				GeoPoint2 groupBounds[] = group.bounds;
				if (groupBounds[0].longitude > westLon || groupBounds[0].latitude > northLat || groupBounds[1].longitude < eastLon || groupBounds[1].latitude < southLat) {
					outOfBounds = true;
					break;
				}
			}
			// The request test widens the visible box by half the larger screen dimension on each
			// side, and the requested box by the full dimension. On a 240x320 screen, size is 320,
			// so the margins are 160 and 320 pixels.
			float extrapolationFactor = 0.5f; // buffer for the bounds
			// Fetch Groups
			if (outOfBounds) { 
				final Hashtable placesById = new Hashtable();
				StringBuffer ids = new StringBuffer("");
				final int size;
				if (getScreenWidth() > getScreenHeight()) {
					size = getScreenWidth();
				} else {
					size = getScreenHeight();
				}
				double fetchWest = westLon - (size * extrapolationFactor * lonPerPixel);
				double fetchNorth = northLat - (size * extrapolationFactor * Math.abs(latPerPixel));
				double fetchEast = eastLon + (size * extrapolationFactor * lonPerPixel);
				double fetchSouth = southLat + (size * extrapolationFactor * Math.abs(latPerPixel));

				double westLonT = westLon - (size * 1 * lonPerPixel);
				double northLatT = northLat - (size * 1 * Math.abs(latPerPixel));
				double eastLonT = eastLon + (size * 1 * lonPerPixel);
				double southLatT = southLat + (size * 1 * Math.abs(latPerPixel));
				
				for (int i = 0; i < groups.size(); i++) {
					PlaceGroup group = (PlaceGroup)groups.elementAt(i);
					if (group.ownerId == -1) {
						continue ;
					}
					GeoPoint2[] groupBounds = group.bounds;
					if (groupBounds[0].longitude > fetchWest || groupBounds[0].latitude > fetchNorth || groupBounds[1].longitude < fetchEast || groupBounds[1].latitude < fetchSouth) {
						if (ids.length() > 0) {
							ids.append(",");
						}
						// Bounds are set to the requested box before the request is sent, so later
						// paints inside that box do not start another fetch; a failed fetch sets them
						// back to 0.
						group.setBounds(westLonT, northLatT, eastLonT, southLatT); // latest bounds
						ids.append(group.getId());
						// Keyed by group id, so the response can find each marker's group and, on
						// failure, reset the bounds of every requested group.
						placesById.put(new Integer(group.getId()), group);
					}
				}
				
				Vector params = new Vector();
				Vector paramTypes = new Vector();
				String method = "fetchCommunityPois";
				// Four string parameters, in this order: method name, session, comma-separated
				// group ids, and the box as west,north,east,south.
				params.addElement(method);
				params.addElement(PersistentData.getInstance().session);
				params.addElement(ids.toString());
				params.addElement(westLonT + "," + northLatT + "," + eastLonT + "," + southLatT);
	
				paramTypes.addElement("String");
				paramTypes.addElement("String");
				paramTypes.addElement("String");
				paramTypes.addElement("String");
	
				// onError routes into onResponse with null, so network errors and empty replies
				// share the same rollback path.
				NetworkPostThread networkPostThread = new NetworkPostThread(NetworkPostThread.baseUrl + "network" + NetworkPostThread.rpcPath, method, "network", params, paramTypes) {
					public void onError(String message) {
						System.out.println("Groups POIs fetch response: " + message);
						onResponse(null);
					}
	
					public void onResponse(String message) {
						System.out.println("fetchGroupPOIs response " + message);
						// Null, empty or "Network Error" replies count as failure.
						if (message == null || message.equals("") || message.equals("Network Error")) {
							// A failed fetch zeroes the bounds of every requested group, so the box
							// is asked for again.
							for (Enumeration requested = placesById.elements(); requested.hasMoreElements();) {
								((PlaceGroup)requested.nextElement()).setBounds(0, 0, 0, 0);
							}
						} else {
							try {
								JsonParser parser = new JsonParser(message);
								JsonArray jResult = parser.get("result");
								Integer result = (Integer) jResult.get(0);
								// Result 0 applies the data; -1000 and 555 only call the progress
								// functions on ApplicationController; any other value changes
								// nothing, so the groups keep the requested box as their bounds.
								if (result.intValue() == 0) {
									
									// Element 2 holds one box from the server, applied to every
									// requested group in place of the requested box; old new
									// places are flushed before the stories are added.
									JsonArray bounds = jResult.getArray(2);
									for (Enumeration e = placesById.elements(); e.hasMoreElements();) {
										PlaceGroup placeGroup = (PlaceGroup)e.nextElement();
										placeGroup.setBounds(Double.parseDouble(bounds.getString(0)),Double.parseDouble(bounds.getString(1)),Double.parseDouble(bounds.getString(2)),Double.parseDouble(bounds.getString(3)));
										placeGroup.flushNewPlaces();
									}
									
									// Each story array holds the id at 0, longitude at 1, latitude
									// at 2, an integer at 3 that is parsed but not stored,
									// creation time at 4, group id at 5, name at 6 and tag at 8;
									// index 9 equal to "0" sets selected. Type 4 is one of the
									// types paintHistory treats as a marker.
									JsonArray stories = jResult.getArray(1);
									for (int i = 0; i < stories.size(); i++) {
										JsonArray story = stories.getArray(i);
										System.out.println(" Story " + story);
										MapMarker marker = new MapMarker();
										marker.id = Integer.parseInt(story.getString(0));
										marker.setLongitude(Double.parseDouble(story.getString(1)));
										marker.setLatitude(Double.parseDouble(story.getString(2)));
										Integer.parseInt(story.getString(3));
										marker.setCreationTime(Utils.parseDate(story.getString(4)));
										int groupId = Integer.parseInt(story.getString(5));
										marker.name = story.getString(6);	
										marker.tag = story.getString(8);
										marker.selected = story.getString(9).equals("0");
										// Looked up among the groups sent in this request; a group
										// id outside that set gives null.
										PlaceGroup placeGroup = (PlaceGroup)(placesById.get(new Integer(groupId)));
										marker.type = 4;
										placeGroup.addNewPlace(marker);
									}
	
									// Repaints through the screen that started the request so the
									// new group points are drawn.
									LiveMapReport.this.refresh();
								} else if (result.intValue() == -1000) {
									ApplicationController.finishProgress(8);
								} else if (result.intValue() == 555) {
									ApplicationController.updateProgressText(jResult.getString(1));
									ApplicationController.finishProgress(2);
								}
							} catch (ReceiverException e) {
								System.out.println("LocateOnMapReport checkIfOutOfGroupBoundary Exception: " + e.getMessage());
								for (Enumeration requested = placesById.elements(); requested.hasMoreElements();) {
									PlaceGroup placeGroup = (PlaceGroup)requested.nextElement();
									placeGroup.setBounds(0, 0, 0, 0);
								}
							} catch (Exception e) {
								System.out.println("LocateOnMapReport checkIfOutOfGroupBoundary Exception: " + e.getMessage());
								e.printStackTrace();
								for (Enumeration requested = placesById.elements(); requested.hasMoreElements();) {
									PlaceGroup placeGroup = (PlaceGroup)requested.nextElement();
									placeGroup.setBounds(0, 0, 0, 0);
								}
							}
						}
					}
				};
				networkPostThread.start();
			}
			return outOfBounds;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("checkIfOutOfGroupBoundary: Exception " + e);
		}
		return false;
	}
}
