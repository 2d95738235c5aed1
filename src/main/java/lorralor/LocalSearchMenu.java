/*
 * Shows local search results in a single-choice list with a search field and, for a chosen friend
 * or POI, centres the map on it. showForm sets the soft keys from getMatchIndex, handleCommand
 * reads the selected LocatedItem and branches on its type, and getIcon and getLabel draw each
 * result by the same type codes. Showing an item on the map overwrites the shared LocateOnMapForm
 * history before panning.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Lists local search results and lets the user show the selected one on the
 * map.
 */
public final class LocalSearchMenu extends AbstractSearchForm
{
    /**
     * Added to the menu only when there are results.
     */
    private MenuCommand showOnMapCommand;
    
    public LocalSearchMenu()
    {
        super(BaseForm.SINGLE_CHOICE, true);
        showOnMapCommand = new MenuCommand("Show on map");
        // The shared search index is emptied whenever this menu is constructed.
        ApplicationController.getSearchIndex().clear();
    }
    
    public void showForm(boolean reset)
    {
        clearForm();

        host.setTitle("Local Search");
        showWithSearchField();
        
        if (reset)
        {
            // Only a reset clears the query state and the list; with reset false the rows already
            // in the list are left in place.
            reset();
            clearItems();
	}
        
        int numItems = getMatchIndex();
        // Both 0 and -1 count as no results, so Show and its menu command are offered only when
        // there is at least one match, while Back is added in either case.
        if (numItems == 0 || numItems == -1)
        {
                setSoftKeyLabels("Back", "");
        }
        else
        {
                setSoftKeyLabels("Back", "Show");
                host.currentList.addCommand(showOnMapCommand, 11);
        }
        host.currentList.addCommand(Commands.backCommand, 12);
        host.currentList.setCommandListener(this);
    }
    
    public void handleCommand(MenuCommand command)
    {
        if(command == Commands.backCommand)
        {
            ApplicationController.navigateTo(4, true);
        }
        else if(command == showOnMapCommand)
        {
            // With no selected row the command does nothing.
            LocatedItem item = (LocatedItem)getSelectedItem();
            if (item == null)
                return;
            
            // The map history is replaced by a new one-element vector holding just this item and
            // is flagged as loaded, even when the location check below then refuses the item.
            Vector history = LocateOnMapForm.history =  new Vector();
            history.addElement(item);
            LocateOnMapForm.historyLoaded = true;
            // Type 32 is a friend; types 2 and 4 are POIs
            if (item.type == 32)
            {
                Friend f = (Friend)item;
                // A friend is refused when its location is missing or either coordinate is exactly
                // 0, so longitude 0 with latitude 51.5 still shows the message.
                if(f.getLocation() == null ||f.getLocation().longitude == 0 || f.getLocation().latitude == 0)
                {    
                    ApplicationController.informMessage("Location not available for friend.");
                    return;
                }
                // panMap takes the longitude before the latitude.
                ApplicationController.panMap(f.getLocation().longitude,f.getLocation().latitude);
                ApplicationController.navigateTo(4, false);
            }
            else if (item.type == 2)
            {
                MapMarker wp = (MapMarker)item;
                
                // A POI is refused only when both coordinates are 0, so a point at latitude 0,
                // longitude 12.5 is still panned to; type 4 below applies the same test written
                // the other way round.
                if(wp.getLatitude() == 0 && wp.getLongitude() == 0)
                {
                    ApplicationController.informMessage("Location not available for POI.");
                    return;
                }
               
                ApplicationController.panMap(wp.getLongitude(),wp.getLatitude());
                ApplicationController.navigateTo(4, false);
            }
            else if(item.type == 4)
            {
                MapMarker wp = (MapMarker)item;
                if(wp.getLatitude() != 0 || wp.getLongitude() != 0)
                {
                    ApplicationController.panMap(wp.getLongitude(),wp.getLatitude());
                    ApplicationController.navigateTo(4, false);
                }
                else
                {
                    ApplicationController.informMessage("Location not available for POI.");
                    return;
                }
            }
        }
    }

    public Image getIcon(LocatedItem item)
    {
        Image icon = null;
        
        // Types 2 and 4 share icon 7, and any type not listed gets a null icon.
        if(item.type == 32)
            icon = GraphicsFactory.getIconForType(0);
        else if(item.type == 16)
            icon = GraphicsFactory.getIconForType(3);
        else if(item.type == 2)
            icon = GraphicsFactory.getIconForType(7);
        else if(item.type == 4)
            icon = GraphicsFactory.getIconForType(7);
        
        return icon;
    }    
    
    public String getLabel(LocatedItem item)
    {
        String label = "";
        
        // Type 16 and any unlisted type get an empty label; type 4 shows the name on one line and
        // " - " plus its display tag on the next.
        if(item.type == 32)
            label = FriendsForm.describeFriend((Friend)item);
        else if(item.type == 16)
            label = "";
        else if(item.type == 2)
        {
            label = WaypointListForm.describe((MapMarker)item);
        }
        else if(item.type == 4)
        {
            MapMarker poi = (MapMarker)item;
            label = poi.name+"\n"+" - "+poi.getDisplayTag();
        }
        
        return label;
    }
    
    public void onSearchDone()
    {
        ApplicationController.navigateTo(921, false);
    }
}
