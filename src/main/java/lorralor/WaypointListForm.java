/*
 * Lists the current user's places as a multiple-choice search list, leaving out those carrying
 * flag 2048. The commands act on the checked markers. Delete sets that flag instead of removing
 * anything, then shows screen 85. Show passes the markers that have a location to map screen 4.
 * Export and Edit hand the selection on to other code.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class WaypointListForm extends AbstractSearchForm
{
    private MenuCommand editCommand = new MenuCommand("Edit");
    private MenuCommand deleteCommand = new MenuCommand("Delete");
    private MenuCommand exportCommand = new MenuCommand("Export to Channel");
    private MenuCommand showCommand = new MenuCommand("Show");
    
    public WaypointListForm() {
        super(BaseForm.MULTIPLE_CHOICE, false);
    }

    /**
     * Fills the list with the current user's waypoints, leaving out
     * those marked as deleted.
     */
    private void loadWaypoints()
    {
        // Clearing first keeps a reload from listing the same waypoints twice.
        clearItems();
        
        Vector unsortedWaypoints = PersistentData.currentUser.places;
        
        System.out.println("waypoints total " + unsortedWaypoints.size());
        
        MapMarker wp = null;
        for (int i = 0; i < unsortedWaypoints.size(); i++) {
        	
        	wp = (MapMarker) unsortedWaypoints.elementAt(i);
            // Flag 2048 is the one deleteCommand sets, so deleted waypoints stay in places but are
            // no longer listed.
            if (!wp.hasFlag(2048)) {
                addOption(describe(wp), wp);
            }
        }
    }
    
	/**
	 * Displays the waypoint list.
	 * 
	 * @param isNewSearch <code>true</code> to reload the list,
	 * 		<code>false</code> to show the previous list if there is one.
	 */
	public final void showForm(boolean isNewSearch) {
		clearForm();
		showWithSearchField();
        host.setTitle("Manage stories");

		int size;
		if (isNewSearch) {
			reset();
			loadWaypoints();
			size = getItemCount();
		}
		else {
			// show returns -1 when there is no earlier list, in which case the list is
			// reloaded.
			size = show();
			if (size == -1) {
				loadWaypoints();
				size = getItemCount();
			}
		}
        
		// An empty list gets only the back command, since every item command needs a selection.
		if (size == 0) {
			// Empty list: back remains, more is empty
	        host.setSoftKeys("Back", "");
		}
		else {
	        host.setSoftKeys("Back", "More");
	        
	        host.currentList.addCommand(showCommand, 11);
	        host.currentList.addCommand(exportCommand, 11);
	        host.currentList.addCommand(editCommand, 11);
	        host.currentList.addCommand(deleteCommand, 11);
		}

        host.currentList.addCommand(Commands.backCommand, 12);
        host.currentList.setCommandListener(this);
	}
    
	public final void handleCommand(MenuCommand command) {
		if (command == deleteCommand) {
			Vector pois = getSelectedItems();
			if (pois == null) {
				return;
			}
			MapMarker p = null;
			for (int i = 0; i < pois.size(); i++) {
				p = (MapMarker)pois.elementAt(i);
		        // Marks only; the waypoint stays in the user's places vector and is hidden at the
		        // next load.
		        p.applyFlags(2048);
			}
			// Screen 85 is also the target after a search and the one passed to PoiEditor.viewPoi,
			// so the list is shown again.
			ApplicationController.navigateTo(85);
			return;
		}
		if (command == editCommand) {
			if (getSelectedItem() == null) {
				return;
			}
			
			MapMarker marker = (MapMarker) getSelectedItem();
			
			PoiEditor.viewPoi(marker, 85);
			return;
		}
		
		if (command == exportCommand) {
			Vector pois = getSelectedItems();
			if (pois == null) {
				return;
			}
			ApplicationController.exportPlacesToChannel(pois);
			return;
		}
		
		if (command == showCommand) {
			Vector pois = getSelectedItems();
			if (pois == null) {
				return;
			}
			// The array is sized for every selection but only the first count slots are filled,
			// and those are copied into found. With 3 selected and one at latitude 0, found has
			// length 2.
			GeoPoint2[] locations = new GeoPoint2[pois.size()];
			int count = 0;
			for (int i = 0; i < pois.size(); i++) {
				MapMarker poi = (MapMarker) pois.elementAt(i);
				GeoPoint2 p = poi.getLocation();
				// Check if location is null or at point 0,0
				if (p == null || p.latitude == 0 || p.longitude == 0) {
					continue;
				}
				locations[count++] = p;
			}
			
			GeoPoint2[] found = new GeoPoint2[count];
			for (int i = 0; i < count; i++) {
				found[i] = locations[i];
			}
			// The message appears only when no selected marker has a location; when some do, the
			// rest are dropped without notice.
			if(count == 0) {
    			ApplicationController.informMessage("Locations not available for all of the selected POIs.");
			} else {
				// The map screen is opened first, and the markers are handed to it afterwards.
				ApplicationController.navigateTo(4, false);
				if(count > 0) {
					ApplicationController.setMapObjects(found);
				}
			}
			return;
		}
		
		if (command == Commands.backCommand) {
			ApplicationController.navigateBack(4);
			return;
		}
	}
	
    /**
     * Describes a waypoint for the menu.
     */
	public static String describe(MapMarker wp)
	{
		// A blank or all-whitespace name shows the display tag on both lines.
		if (wp.name.trim().equals("")) {
			return wp.getDisplayTag() + "\n" + wp.getDisplayTag();
		}
        return wp.name + "\n" + wp.getDisplayTag();
    }
	
	public final Image getIcon(LocatedItem item) {
		return null;
	}

	public final String getLabel(LocatedItem item) {
		// Only items of type 2 are treated as MapMarker; other types get a null label.
		if (item.type == 2) {
			return describe((MapMarker)item);
		}
		else {
			return null;
		}
	}

	public final void onSearchDone() {
		ApplicationController.navigateTo(85, false);
	}
}
