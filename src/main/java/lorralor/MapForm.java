/*
 * Base for map screens: subclasses supply getMapLocation and showLocations, while this class
 * handles soft keys, touch, keys and commands and keeps pan, zoom and the visible list window in
 * step. A press records its point and checks the soft-key and notification areas, and a drag arms
 * the release. The release then taps the zoom-bar ends, slides the zoom level or adds to panX and
 * panY. List steps move selectedIndex inside a window of at most three rows over
 * AbstractDisplayList, and a timer task fires 1.5 seconds later to pan to the focused item unless
 * the next key cancels it. navigator must be set and showForm must run before input arrives, as
 * both are dereferenced.
 */
package lorralor;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public abstract class MapForm extends CustomizedForm {

  /**
   * Shared PersistentData instance holding zoomLevel and mapCenter.
   */
  public PersistentData app;

  /**
   * Static and shared by every map form; showForm calls it without a null check, and commands this
   * class does not handle go to it.
   */
  public static AbstractDisplayList navigator = null;

  // cmds
  public MenuCommand zoomInCmd = new MenuCommand("(5) Zoom In");

  public MenuCommand zoomOutCmd = new MenuCommand("(0) Zoom Out");

  private MenuCommand captureEventCmd =
      new MenuCommand(" Capture Event with selected Friend(s)");

  public MenuCommand showOnMapCmd = new MenuCommand("(3) Show Me on Map");

  public MenuCommand showNotificationCmd =
      new MenuCommand("Show Notification");

  public MenuCommand backCmd = new MenuCommand("Back");

  private boolean tracking = false;

  /**
   * Press point from handlePointerPressed, compared against the zoom bar on release.
   */
  private int pointerX = 0;

  private int pointerY = 0;

  /**
   * These hold the release point, whatever the names suggest; the drag distance is press minus
   * release.
   */
  private int dragStartX = 0;

  private int dragStartY = 0;

  /**
   * Armed by handlePointerDragged and cleared at the end of every release.
   */
  private boolean dragging = false;

  // flags

  public boolean redraw = true;

  /**
   * Three fifths of the zoom bar image width, used as the scale for drag zooming.
   */
  public int zoomBarWidth = 0;

  public int newZoom = 0;

  public int zoom = 0;

  /**
   * Pixel offsets added by drags and side keys; recenter resets them to 0.
   */
  public int panX = 0;

  public int panY = 0;

  // steps
  public int panStep;
  private int moveMultiplier = 1;
  /**
   * One-based cursor within the visible rows, from 1 to 3; static, and read by runTask on the
   * timer thread.
   */
  public static int selectedIndex = 1;

  // data

  public static double centerLat = 0;

  public static double centerLng = 0;

  public boolean visible = true;

  public Image zoomBar = null;


  /**
   * One timer per form; scheduleTask adds each delayed pan to it.
   */
  public Timer timer;

  public TimerTask timerTask;
  /**
   * Captured in showForm; the pointer-drag and key handlers dereference it.
   */
  private CommandScreen currentForm;

  public abstract GeoPoint getMapLocation();

  public MapForm() {
    super(ApplicationController.getScreens());

    // initialize application data
    app = PersistentData.getInstance();

    getMapLocation();
    app.mapCenter.x = getMapLocation().x;
    app.mapCenter.y = getMapLocation().y;


    timer = new Timer();

    // setup graphics
    try {
      // A failed load is only logged, and construction continues.
      zoomBar = GraphicsFactory.loadImage("zoombar");

    } catch (Exception e) {
      System.out.println(
          "com.lorralor.gpsplus.ui.forms.LocateOnMapForm:LocateOnMapForm():Exception: " +
          e);
    }
  }

  public final void showForm(boolean allowCache) {
    clearForm();

    currentForm = host.currentList;

    host.setTitle("Trackut");
    // navigator is bound to the host first and then to the list captured above.
    navigator.handleAction(host);

    navigator.handleSelection(currentForm);

    // Save mode offers Cancel and Save and omits the zoom and show-me commands; Back is added in
    // both cases.
    if (AbstractDisplayList.saveMode) {
      setSoftKeyLabels("Cancel", "Save");

    } else {
      setSoftKeyLabels("Back", "Options");
      currentForm.addCommand(zoomInCmd, 11);

      currentForm.addCommand(zoomOutCmd, 11);
      currentForm.addCommand(showOnMapCmd, 11);
    }

    NotificationQueue.setVisible(false);
    currentForm.setLeftListener(this);
    currentForm.addCommand(backCmd, 12);

    currentForm.setRightListener(this);

    host.setStatusVisible(true);
    // The map draws its own title bar, zoom bar and soft keys over the whole screen.
    host.setPaused(true);


    // Recomputed on each show, as the release handler also does; a 100-pixel bar gives 60.
    zoomBarWidth = zoomBar.getWidth() * 3 / 5;

    panStep = getScreenHeight() * 5 / 100;

    redraw = true;
  }


  public final boolean handlePointerPressed(int pointerX, int pointerY) {

    boolean handled = false;

    // The soft-key band is the strip below the available height minus the soft-key height.
    int combinedHeight =
        getAvailableHeight() - Theme.getSoftKeyHeight();

    // check if pressed on commandbar
    if (pointerY > combinedHeight) {

      // on left
      if (pointerX < (super.getScreenWidth() / 2)) {
        // The left soft key reacts only within the bar width from the left edge, and the right one
        // only within the bar width from the right edge; taps in the middle of the band do nothing
        // here.
        if (pointerX < Theme.getBarWidth()) {
          host.onLeftSoftKey();

          handled = true;
        }
      }
      // on right
      else if (pointerX > (getScreenWidth() -
          Theme.getBarWidth())) {
        host.onRightSoftKey();
        handled = true;
      }
    }

    // check if pressed on notification icon

    if (handled == false && ItemSelection.currentType() == -1 &&
        !NotificationQueue.isVisible()) {
      // check if anything is selected and
      // notifications viewer is not open
      int[] notificationSize = GraphicsFactory.getNotificationSize();

      // The notification hit box spans the notification width on either side of the screen centre
      // within the bottom notification-height strip; it is tried only when no soft key fired,
      // nothing is selected and the queue is hidden.
      if ((pointerX > (
          (getScreenWidth() / 2) - notificationSize[0])) &&
          (pointerX < (
              (getScreenWidth() / 2) +
              notificationSize[0])) &&
          (pointerY > (getScreenHeight() -
              notificationSize[1]))) {
        NotificationQueue.setVisible(true);
      }
    }


    // Stored even when a soft key was handled, for the release to read; the method returns true in
    // every case.
    this.pointerX = pointerX;
    this.pointerY = pointerY;

    return true;
  }


  /**
   * A drag arms the release's pan or zoom only when the form is not scrollable and its mode is -1.
   */
  public final boolean handlePointerDragged(int pointerX, int pointerY) {

    if (currentForm.isScrollable()) {
      return true;
    }

    if (currentForm.getMode() == -1) {
      this.dragging = true;
    } else {
      this.dragging = false;
    }

    return true;
  }


  /**
   * A release after no drag is a tap: one on the leftmost fifth of the zoom bar zooms out and one
   * on the rightmost fifth zooms in. After a drag, the move from the press point slides the zoom
   * bar or pans the map.
   */
  public final boolean handlePointerReleased(int x, int y) {

    System.out.println("pointer released " + pointerX + ":" + pointerY +
        " , " + x + ":" + y);

    // With a 240-pixel screen and a 100-pixel bar, a tap at x from 141 to 159 zooms out and one
    // from 221 to 239 zooms in, provided it lies within half the bar height of the title centre.
    if (!dragging) {

      // left end of the zoom bar
      if ((pointerX > (getScreenWidth() -
          zoomBar.getWidth())) &&
          (pointerX < (getScreenWidth() -
              (zoomBar.getWidth() * 4 / 5))) &&
          (pointerY > (
              GraphicsFactory.getTitleCenterY() - (zoomBar.getHeight() / 2))) &&
          (pointerY < (
              GraphicsFactory.getTitleCenterY() + (zoomBar.getHeight() / 2)))) {

        zoomOut();
      }

      // right end of the zoom bar
      if ((pointerX > (getScreenWidth() -
          zoomBar.getWidth() / 5)) &&
          (pointerX < ((getScreenWidth()))) &&
          (pointerY > (
              (GraphicsFactory.getTitleCenterY() - (zoomBar.getHeight() / 2)))) &&
          (pointerY < ((GraphicsFactory.getTitleCenterY() +
          (zoomBar.getHeight() / 2))))) {

        zoomIn();
      }

    }

    if (dragging) {

      // The release point becomes dragStartX and dragStartY, so both branches measure press minus
      // release.
      dragStartX = x;
      dragStartY = y;

      if ((pointerX > (getScreenWidth() -
          zoomBar.getWidth())) &&
          (pointerX < ((getScreenWidth()))) &&
          (pointerY > (
              (GraphicsFactory.getTitleCenterY() - (zoomBar.getHeight() / 2)))) &&
          (pointerY < ((GraphicsFactory.getTitleCenterY() +
          (zoomBar.getHeight() / 2))))) {

        // dragging along the zoom bar changes the zoom level
        zoom = app.zoomLevel;
        zoomBarWidth = zoomBar.getWidth() * 3 / 5;

        if (pointerX < dragStartX && zoom > 1) {
          int zoomFactor = dragStartX - pointerX;

          // Each full zoomBarWidth of travel is 15 levels: with a 100-pixel bar, so a width of 60,
          // a 30-pixel drag gives 30 * 15 / 60 = 7, and zoom 10 drops to 3. Moving the finger
          // right lowers the level, and the result never goes below 1.
          int newZoomFactor = zoomFactor * 15 / zoomBarWidth;

          if (zoom > newZoomFactor) {
            newZoom = zoom - newZoomFactor;
          } else {
            newZoom = 1;
          }

          redraw = true;
          app.zoomLevel = newZoom;
        }

        // Moving the finger left raises the level on the same scale, capped at 15.
        if (dragStartX < pointerX && zoom < 15) {
          int zoomFactor = pointerX - dragStartX;
          int newZoomFactor = zoomFactor * 15 / zoomBarWidth;

          if ((zoom + newZoomFactor) < 15) {
            newZoom = zoom + newZoomFactor;
          } else {
            newZoom = 15;
          }
          redraw = true;
          app.zoomLevel = newZoom;
        }


      } else {
        // A press at x 100 released at x 60 adds 40 to panX.
        panX = panX + (pointerX - dragStartX);
        panY = panY + (pointerY - dragStartY);
      }

    } // end of map dragging

    // The next press starts without a drag.
    dragging = false;
    // refresh runs after every release, whether tap or drag.
    refresh();

    return true;
  }


  public final void handleCommand(MenuCommand cmd) {

    if (cmd == zoomInCmd) {
      zoomOut();

      // Each zoom command redisplays code 14 with allowCache true.
      ApplicationController
          .navigateTo(14, true);
    }

    else if (cmd == zoomOutCmd) {
      zoomIn();

      ApplicationController
          .navigateTo(14, true);

    }

    else if (cmd == showOnMapCmd) {

      showMeOnMap();

    }

    else if (cmd == showNotificationCmd) {

      showNotifications();

    } else if (cmd == this.backCmd) {
      // Back cancels any pending pan, leaves save mode and navigates to 988 before returning.
      cancelTask();

      AbstractDisplayList.setSaveMode(false);

      ApplicationController
          .navigateTo(988, true);

      return;
    }

    else {

      // Commands not handled here go to navigator, with the pending pan cancelled and the current
      // center saved first.
      System.out.println("going via else case...");

      cancelTask();

      centerLat = getMapLocation().y;
      centerLng = getMapLocation().x;

      navigator.handleCommand(cmd);

    }
  }


  public final boolean handleKey(int key) {

    // Cancelling first keeps a delayed pan from an earlier step from firing after this key.
    cancelTask();

    if (super.handleKey(key)) {
      return true;
    }

    // Keys that get past this check and match nothing below still reach the mapCenter copy and
    // refresh, and return true.
    if (currentForm.isTitled()) {
      return true;
    }

    // moveMultiplier multiplies the pan distance and is reset to 1 unless tracking.
    if (!tracking) {
      moveMultiplier = 1;
    }

    // right
    if (key == -5 || key == Canvas.KEY_NUM6) {
      panX += panStep * moveMultiplier;
    }

    // left
    if (key == -2 || key == Canvas.KEY_NUM4) {
      panX -= panStep * moveMultiplier;

    }

    // up
    if (key == -1 || key == Canvas.KEY_NUM2) {

      // An empty list returns false at once, skipping the mapCenter copy and refresh below.
      if (AbstractDisplayList.listItems.size() == 0) {
        return false;
      }

      prevItem();

      scheduleTask();
    }

    // Down is the mirror of up and steps forward through the list.
    if (key == -6 || key == Canvas.KEY_NUM8) {

      if (AbstractDisplayList.listItems.size() == 0) {
        return false;
      }

      nextItem();

      scheduleTask();

    }

    if (key == Canvas.KEY_NUM5) {

      zoomOut();
    }

    else if (key == Canvas.KEY_NUM0) {

      zoomIn();

    }

    else if (key == Canvas.KEY_NUM9) {

      openDetails();
    }

    else if (key == -8) {
      // Soft key -8 schedules a pan, toggles the focused item and opens the notifications.
      scheduleTask();

      AbstractDisplayList.toggleFocusedItem();

      showNotifications();

    }
    // Every key that gets this far copies the location into app.mapCenter before refresh.
    app.mapCenter.x = getMapLocation().x;
    app.mapCenter.y = getMapLocation().y;


    refresh();

    return true;
  }


  /**
   * Cancelling a TimerTask that is already cancelled or has run has no further effect, so repeated
   * calls do nothing more.
   */
  private void cancelTask() {

    if (timerTask != null) {
      timerTask.cancel();
    }
  }


  /**
   * Replaces timerTask without cancelling the earlier one; handleKey cancels at entry, before it
   * can schedule again.
   */
  public final void scheduleTask() {
    timerTask = createTask();
    // Since every key cancels the pending task, a run of steps less than 1.5 seconds apart pans
    // only once, after the last step.
    timer.schedule(timerTask, 1500);
  }


  private TimerTask createTask() {
    return new TimerTask() {

      public final void run() {

        runTask();
      }
    };
  }


  // pans to the focused list entry, or zooms to its items in mode 3
  public static void runTask() {
    // Runs on the timer thread; an index past the end of the list throws
    // ArrayIndexOutOfBoundsException, which is caught and ignored.
    try {
      MessageRecord focus = null;

      // Row 2 of a window starting at 4 gives index 5.
      int focusIndex = selectedIndex + AbstractDisplayList.firstIndex - 1;

      if (focusIndex < 0) {
        return;
      }

      if (AbstractDisplayList.displayMode != 3) {
        AbstractDisplayList.panToFriend(
            (LocatedItem) AbstractDisplayList.listItems.elementAt(focusIndex));
      } else {
        // In mode 3 the focused item must be a MessageRecord, and the map zooms to its items.
        focus = (MessageRecord) AbstractDisplayList.getFocusedItem();

        AbstractDisplayList.zoomToPois(focus.items);
      }

    } catch (ArrayIndexOutOfBoundsException e) {

    }
  }


  /**
   * With 5 items, selectedIndex 3 and a window of 0 to 2, a step shifts the window to 1 to 3; once
   * lastIndex reaches 4, nothing moves.
   */
  private static void nextItem() {

    if (selectedIndex < 3 &&
        selectedIndex < AbstractDisplayList.listItems.size()) {

      selectedIndex++;

    } else {

      if (AbstractDisplayList.lastIndex <
          AbstractDisplayList.listItems.size() - 1) {
        AbstractDisplayList.firstIndex++;
        AbstractDisplayList.lastIndex++;
      }

    }
  }


  /**
   * Moves the cursor up to row 1, then shifts the window back while firstIndex is above 0.
   */
  private static void prevItem() {

    if (selectedIndex > 1) {

      selectedIndex--;

    } else {

      if (AbstractDisplayList.firstIndex > 0) {

        AbstractDisplayList.firstIndex--;
        AbstractDisplayList.lastIndex--;
      }

    }
  }


  public final void zoomIn() {
    // Capped at 15, the same limit as drag zooming; mapCenter is copied whether or not the level
    // changed.
    if (app.zoomLevel < 15) {
      this.redraw = true;
      app.zoomIn();
    }
    app.mapCenter.x = getMapLocation().x;
    app.mapCenter.y = getMapLocation().y;
  }


  public final void zoomOut() {

    // The level never goes below 1, the same floor as drag zooming.
    if (app.zoomLevel > 1) {
      this.redraw = true;
      app.zoomOut();

    }

    app.mapCenter.x = getMapLocation().x;
    app.mapCenter.y = getMapLocation().y;
  }


  /**
   * Drops the pan offsets and re-reads the location into mapCenter.
   */
  public final void recenter() {

    panX = 0;
    panY = 0;

    app.mapCenter.x = getMapLocation().x;
    app.mapCenter.y = getMapLocation().y;

    System.out.println(
        "Current location is " + getMapLocation().x + ":" +
        getMapLocation().y);
  }


  public abstract void showLocations(GeoPoint2[] gpsPoints);


  private static void openDetails() {
    LocatedItem item = null;

    if ((item = (LocatedItem) ItemSelection.current()) != null) {
      // Types 2, 4 and 64 open the POI editor and type 32 opens the profile, each with return code
      // 14; other types and a null selection do nothing.
      switch (item.type) {

        case 2:
          PoiEditor
              .editPoi((MapMarker) item, 14);
          break;

        case 4:
          PoiEditor
              .editPoi((MapMarker) item, 14);
          break;

        case 32:
          ProfileEditForm.openProfile(
              (Friend) item, 14);
          break;

        case 64:
          PoiEditor
              .editPoi((MapMarker) item, 14);
          break;

        default:
          break;
      }
    }


  }


  private static void showNotifications() {
    NotificationQueue.setVisible(true);
    ApplicationController.navigateTo(14, false);
  }


  private void showMeOnMap() {
    // Recenters, then redisplays code 14 with allowCache true.
    recenter();
    ApplicationController
        .navigateTo(14, true);
  }

}
