package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Base map form: menu commands, touch and key handling for panning and zooming.
 */
public abstract class LocateOnMapForm extends CustomizedForm {

	public PersistentData settings;

	public MenuCommand zoomInItem;

	public MenuCommand zoomOutItem;
	
	public MenuCommand captureLocationItem;
	
	public MenuCommand showOnMapItem;
	
	public MenuCommand searchItem;
	
	public MenuCommand setLocationItem;
	
	public MenuCommand notificationItem;
	
	public MenuCommand mainMenuItem;

	private boolean scrollLocked;
	private int pointerX;
	private int pointerY;
	private int dragStartX;
	private int dragStartY;
	// controls the dragging functionality of slider.
	private boolean dragging;
	public boolean redraw;
    public int sliderWidth;
    public int newZoomLevel;
    public int zoomLevel;
    
	
	
	public int panOffsetX;

	public int panOffsetY;

	private int moveMultiplier;
	
	public int panStep;

	public boolean active;

	public Image zoomBarImage;
	

	public abstract GeoPoint getCurrentPosition();

	public abstract void prepare();

	private CommandScreen menu; 
 	public static Vector history;
	public static boolean historyLoaded = false;
	/**
	 * Calls the abstract getCurrentPosition before the subclass constructor has run, so
	 * implementations must not rely on subclass fields being initialized.
	 */
	public LocateOnMapForm(){
		super(ApplicationController.getScreens());
		zoomInItem = new MenuCommand ("(5) Zoom In");
		zoomOutItem = new MenuCommand ("(0) Zoom Out");
		captureLocationItem = new MenuCommand ("(1) Capture Current Location"); 
		showOnMapItem = new MenuCommand ("(3) Show Me on Map");
		new MenuCommand (" Manage Friends");
		searchItem = new MenuCommand ("Search");
		setLocationItem = new MenuCommand ("Set My Location");		
		notificationItem = new MenuCommand ("Show Notification");
		mainMenuItem = new MenuCommand ("MainMenu");

		 scrollLocked = false;
		 pointerX = 0;
		 pointerY = 0;
		  dragStartX = 0;
		  dragStartY = 0;
		 dragging = false;
		 redraw = true;
		 sliderWidth = 0;
		 newZoomLevel = 0;
		 zoomLevel = 0;
		 
		 moveMultiplier = 1;

		 active = true;
		String indent = "       ";
		String[] mapTitles =
		{
				indent + "Google Maps",
				indent + "Google Satellite Maps",
				indent + "Virtual Earth Maps",
				indent + "Yahoo Maps" };
		zoomBarImage = null ;
		settings = PersistentData.getInstance();
		 getCurrentPosition();

		settings.mapCenter.x = getCurrentPosition().x;
		settings.mapCenter.y = getCurrentPosition().y;
		
		 try {
			// showForm and handlePointerReleased dereference zoomBarImage, so both require this
			// load to succeed.
			zoomBarImage = GraphicsFactory.loadImage("zoombar");
		} catch (Exception e) {
			System.out.println("com.lorralor.gpsplus.ui.forms.LocateOnMapForm:LocateOnMapForm():Exception: "+e);
		}
	}
	public final void showForm(boolean forward) {
		clearForm();
		menu = host.currentList;
		host.setTitle("My Stream");
		setSoftKeyLabels("Back", "Options");
		
		menu.addCommand(zoomInItem, 11);
		menu.addCommand(zoomOutItem, 11);
		menu.addCommand(captureLocationItem, 11);
		menu.addCommand(showOnMapItem, 11);
		menu.addCommand(searchItem, 11);
		menu.addCommand(notificationItem, 11);
		menu.setLeftListener(this);
		menu.addCommand(mainMenuItem, 12);
		menu.setRightListener(this);
		host.setStatusVisible(true);
		// The map draws its own title bar, zoom bar and soft keys over the whole screen.
		host.setPaused(true);
 		if(history != null && history.size() > 0)
 		{
 			historyLoaded = true;
 		}
		// With a 100 px zoom bar the slider spans 60 px. With a screen height of 320, each pan key
		// moves 16 px.
		sliderWidth = zoomBarImage.getWidth() * 3 / 5;
		panStep = getScreenHeight() * 5 / 100;
		redraw = true;
	}

	/**
	 * Handles a pointer press: the pagination buttons at the bottom and the
	 * notification area.
	 */
	public final boolean handlePointerPressed(int x, int y) {

    int usableHeight = getAvailableHeight() - Theme.getSoftKeyHeight();
    boolean locationClicked = false;

    // A press in the bottom softkey bar pages back or forward. Only the outer button width on each
    // side counts.
    if (y > usableHeight) {
        if (x < super.getScreenWidth()/2) {
            // click on left pagination button and dispatch previous
            if (x < Theme.getBarWidth()) {
                host.onLeftSoftKey();
                locationClicked = true;
            }
        } else {
            if (x > getScreenWidth() - Theme.getBarWidth()) {
                host.onRightSoftKey();
                locationClicked = true;
            }
        }
    }

    // check the notification click or not
    if (!locationClicked
            && ItemSelection.currentType() == -1
            && !NotificationQueue.isVisible()) {

        // The notification zone is 2 * notificationSize[0] wide around getScreenWidth()/2 and
        // lies below getScreenHeight() - notificationSize[1]. It is checked only when no paging
        // happened, no item is selected and no notification is shown.
        int[] notificationSize = GraphicsFactory.getNotificationSize();
        if(x > (getScreenWidth()/2) - notificationSize[0] &&
           x < (getScreenWidth()/2) + notificationSize[0] &&
           y > getScreenHeight() - notificationSize[1] ) {

            NotificationQueue.setVisible(true);

        }
    }


    // handlePointerReleased measures from this press point, not from a drag position.
    pointerX = x;
    pointerY = y;
    return true;
	}

	public final boolean handlePointerDragged(int x, int y) {
		if (menu.isScrollable()) {
			return true;
		}
		// A drag arms the release's pan or zoom only when the menu mode is -1. A scrollable menu
		// leaves the flag as it was.
		if (menu.getMode() == -1) {
			dragging = true;
		} else {
			dragging = false;
		}
		return true;
	}

	public final boolean handlePointerReleased(int x, int y) {
		System.out.println("pointer released " + pointerX + ":" + pointerY
				+ " , " + x + ":" + y);
		// A release after no drag is a tap: one in the left fifth of the zoom bar zooms out and
		// one in the right fifth zooms in. With a 100 px bar and screen width 240, these are x in
		// (140, 160) and x in (220, 240).
		if (!dragging) {
			if (pointerX > getScreenWidth() - zoomBarImage.getWidth()
					&& pointerX < getScreenWidth() - zoomBarImage.getWidth() * 4
							/ 5
					&& pointerY > GraphicsFactory.getTitleCenterY()
							- zoomBarImage.getHeight() / 2
					&& pointerY < GraphicsFactory.getTitleCenterY()
							+ zoomBarImage.getHeight() / 2) {

				zoomOut();
			}
			if (pointerX > getScreenWidth() - zoomBarImage.getWidth() / 5
					&& pointerX < getScreenWidth()
					&& pointerY > GraphicsFactory.getTitleCenterY()
							- zoomBarImage.getHeight() / 2
					&& pointerY < GraphicsFactory.getTitleCenterY()
							+ zoomBarImage.getHeight() / 2) {

				zoomIn();
			}
		}

		if (dragging) {
			dragStartX = x;
			dragStartY = y;
			// The slider in the zoombar
			if (pointerX > getScreenWidth() - zoomBarImage.getWidth()
					&& pointerX < getScreenWidth()
					&& pointerY > GraphicsFactory.getTitleCenterY()
							- zoomBarImage.getHeight() / 2
					&& pointerY < GraphicsFactory.getTitleCenterY()
							+ zoomBarImage.getHeight() / 2) {

				// The range for drag is the sliderWidth of the slider. Find the
				// splitting for delta pix
				// by it.
				zoomLevel = settings.zoomLevel;

				sliderWidth = zoomBarImage.getWidth() * 3 / 5;

				// 15 zoom levels span the slider: a 20 px move on a 60 px slider changes zoom by
				// 5, clamped to 1..15. Moving right from the press lowers settings.zoomLevel and moving
				// left raises it. Moves under sliderWidth / 15 px change nothing.
				if (pointerX < dragStartX && zoomLevel > 1) {
					int delta = dragStartX - pointerX;
					int diff = 15 * delta / sliderWidth;
 					if (zoomLevel > diff) {
						newZoomLevel = zoomLevel - diff;

					} else {
						newZoomLevel = 1;

					}

					redraw = true;
					settings.zoomLevel = newZoomLevel;
				}
				if (dragStartX < pointerX && zoomLevel < 15) {
                    int delta = pointerX - dragStartX;
					int diff = 15 * delta / sliderWidth;
					if (diff + zoomLevel < 15) {
						newZoomLevel = zoomLevel + diff;

					} else {
						newZoomLevel = 15;

					}
					redraw = true;
					settings.zoomLevel = newZoomLevel;

				}

			} else {
				// Adds the press position minus the current one, so a drag 30 px to the left adds
				// 30 to panOffsetX.
				panOffsetX += (pointerX - dragStartX);
				panOffsetY += (pointerY - dragStartY);
			}
		}
		// The next press starts without a drag.
		dragging = false;
		refresh();
		return true;
	}

	public final void handleCommand(MenuCommand command)  {

		// "Zoom In" and key 5 both call zoomOut, and "Zoom Out" and key 0 both call zoomIn. Keep
		// the menu and the keys in step when changing either.
		if (command == zoomInItem) {
		    zoomOut();
		    ApplicationController.navigateTo(4, true);
		    return;
		}
		if (command == zoomOutItem) {
		    zoomIn();
                ApplicationController.navigateTo(4, true);
                return;
		}
		if (command == showOnMapItem) {
			showCurrentLocation();
			return;
		}
		if (command == captureLocationItem) {
			
			CaptureLocationMenu.open(getCurrentPosition().y, getCurrentPosition().x, 4, true);
			
			return;
		}
		
		if (command == searchItem) {
 	
			ApplicationController.navigateTo(921, true);
			return;
		}
		
		if (command == setLocationItem) {
			// The previous location is kept in previousFix before the current one is overwritten. y
			// is the latitude and x the longitude.
			StaticLocation.previousFix = StaticLocation.currentFix.copy();
			double lat = getCurrentPosition().y;
			double lon = getCurrentPosition().x;
			StaticLocation.currentFix.position.setLatitude(lat);
			StaticLocation.currentFix.position.setLongitude(lon);
			LocationDaemon.sendLocation(lon, lat);
			ApplicationController.panMap(lon, lat);
			
			ApplicationController.navigateTo(4, true);
			return;
		}
		
		if (command == notificationItem) {

		    showNotification();

		    return ;
		}
		
		if (command == mainMenuItem) {
			if (history != null) {
				// history is static, so this clears it for every form.
				history.removeAllElements();
 			}
 			 
			
		     ApplicationController.navigateTo(988,true);

		     return;
		}

	}

	public final boolean handleKey(int keyCode) {

        if (super.handleKey(keyCode)) {
                return true;
        }

		// While the menu is titled, keys the base class did not take are swallowed.
		if(menu.isTitled()) return true;
		
		if (!scrollLocked) {
			moveMultiplier = 1;
		}
		// '6' and '4' change panOffsetX by plus or minus panStep * moveMultiplier, and '2' and '8'
		// change panOffsetY by minus or plus, each alongside a negative key code.
		if (keyCode == -5 || keyCode == Canvas.KEY_NUM6) {
			panOffsetX += panStep * moveMultiplier;
		} else if (keyCode == -2 || keyCode == Canvas.KEY_NUM4) {
			panOffsetX -= panStep * moveMultiplier;
		} else if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
			panOffsetY -= panStep * moveMultiplier;
		} else if (keyCode == -6 || keyCode == Canvas.KEY_NUM8) {
			panOffsetY += panStep * moveMultiplier;
		} else if (keyCode == Canvas.KEY_NUM5) {
			zoomOut();
		}

		else if (keyCode == Canvas.KEY_NUM0) {
			zoomIn();
		}

		else if (keyCode == Canvas.KEY_NUM1) {
		    CaptureLocationMenu.open(getCurrentPosition().y, getCurrentPosition().x, 4, true);
		} else if (keyCode == Canvas.KEY_NUM3) {
			showCurrentLocation();
		}

		else if (keyCode == Canvas.KEY_NUM7) {
			showPoiList();
		}

		else if (keyCode == Canvas.KEY_NUM9) {
            openSelectedItem();
		}
		else if (keyCode == -8) {
                if (ItemSelection.currentType() != -1) {

                    ItemSelection.next();

                } else {

                    showNotification();

                }

		} 

		// Runs for every key that reaches here, handled or not, so any key recentres the saved centre and
		// refreshes.
		settings.mapCenter.x = getCurrentPosition().x;
		settings.mapCenter.y = getCurrentPosition().y;
		refresh();
		return true;

	}



	public final void zoomIn() {
		// Zoom stays within 1..15, the same bounds the slider drag uses.
		if (settings.zoomLevel < 15) {
			redraw = true;
			settings.zoomIn();
		}
		settings.mapCenter.x = getCurrentPosition().x;
		settings.mapCenter.y = getCurrentPosition().y;
	}

	public final void zoomOut() {
		if (settings.zoomLevel > 1) {
			redraw = true;
			settings.zoomOut();
		}
		settings.mapCenter.x = getCurrentPosition().x;
		settings.mapCenter.y = getCurrentPosition().y;
	}

	public final void centerOnCurrentLocation() {

		panOffsetX = 0;
		panOffsetY = 0;

		settings.mapCenter.x = getCurrentPosition().x;
		settings.mapCenter.y = getCurrentPosition().y;
  
		System.out.println("Current location is " + getCurrentPosition().x + ":"+ getCurrentPosition().y);
	}	
	
	public abstract void setCenter(double longitude, double latitude) ;
	public abstract void drawPoints(GeoPoint2[] geoPointBuffer);
	public abstract void refreshMap();


 	private static void openSelectedItem() {
		LocatedItem selected = ItemSelection.current();

		if (selected != null) {
			// Types 2, 4 and 64 are cast to MapMarker and type 32 to Friend, so an item whose
			// class does not match its type throws ClassCastException. Other types are ignored.
			switch (selected.type) {

			case 2:
				PoiEditor.editPoi((MapMarker) selected, 4);
				return;

			case 4:
				PoiEditor.editPoi((MapMarker) selected, 4);
				break;

			case 32:
				ProfileEditForm.openProfile((Friend) selected,
						4);
				return;

			case 64:
				PoiEditor.editPoi((MapMarker) selected, 4);
				return;

			default:
				break;
					}
		}

	}

        private static void showNotification() {

            NotificationQueue.setVisible(true);

            ApplicationController.navigateTo(4, false);
    
        }

	private void showCurrentLocation() {
		centerOnCurrentLocation();
		ApplicationController.navigateTo(4, true);
	}

	public static void showPoiList() {
		// Each switch selects the list view before navigating to screen 14. Only this
		// one also resets the POI list mode.
		PoiMenuForm
				.setListMode(PoiMenuForm.modeDefault);
		AbstractDisplayList.displayMode = 2;
		LocateOnMapReport.selectListView();
		ApplicationController.navigateTo(14, true);
	}
	
	public static void showFriendList() {
        AbstractDisplayList.displayMode = 1;
        LocateOnMapReport.selectListView();
        ApplicationController.navigateTo(14, true);
    }

	public static void showEventList() {
	        AbstractDisplayList.displayMode = 5;
	        LocateOnMapReport.selectListView();
	         ApplicationController.navigateTo(14, true);
	    }

}
