package lorralor;

import java.util.Vector;

/******************************************  
 *
 * This class is responsible for displaying list of friends,region, poi
 * on the canvas.
 *  
 * 
 *****************************************/
public abstract class AbstractDisplayList {

    /**
     * Shared by every list; all state in this class is static, so a new list replaces the previous
     * one's title, items and window.
     */
    public static String title;

    /**
     * The list of friends.
     */
    public static Vector listItems = null;
    /**
     * The selected friedns.
     */

    public static Vector selectionStates = null;

    public static int firstIndex;

    public static int lastIndex;
    /**
     * The array of friend names.
     */

    public static String[] itemNames = null;

    public static boolean saveMode = false;

    /**
     * <p>
     * If true, this prevents previously selected friends from being
     * deselected, which by default occurs when a friend is selected.
     * </p>
     * <p>
     * This effectively enables multiple selection.
     */
    public static boolean keepSelection = true;
    /**
     * The style of the list.
     */

    public static int displayMode;
   
 
    public static void setTitle(String title){
    	
    	AbstractDisplayList.title = title;
    	
    	
    }
   
    /**
     * Rebuilds listItems from the given vector using the displayMode already set. The caller's
     * vector is not modified.
     */
    public static void setListValues(Vector items ) {
   
    	listItems = new Vector();
    	
    	
        // Modes 2, 3 and 5 hold MapMarker items; every other mode holds Friend items. An element
        // of the wrong type is logged and left out rather than stopping the copy.
        if(displayMode != 2  
        		&&displayMode != 3
        		&&displayMode != 5){
        	
        
        	System.out.println("AbstractDisplay list :: selecting elts for listItems" );
        	
    	for (int i = 0; i < items.size(); i++) {
    		try {
    			// A friend with any of flags 2048, 1 or 8 set is left out of the list.
    			if ( !((Friend) items.elementAt(i)).hasFlag( 2048 )
    	        		&& !((Friend) items.elementAt(i)).hasFlag( 1 )
    	        		&& !((Friend) items.elementAt(i)).hasFlag( 8 )
					) {
						listItems.addElement(items.elementAt(i));
    	        	}
    			}
            catch (ClassCastException cE) {
                System.out.println("Classcast Exception in AbstractDisplayList:: setListValues()");
	          
            }
	        	
    	}
    	System.out.println("listItem count is " + listItems.size());
        }else {
        	for (int i = 0; i < items.size(); i++) {
	    		try {
	    			// Markers are left out only for flag 2048.
	    			if ( !((MapMarker) items.elementAt(i)).hasFlag( 2048 )
						) {
						listItems.addElement(items.elementAt(i));
	    	        	}
	    			}
	            catch (ClassCastException cE) {
	                System.out.println("Classcast Exception in AbstractDisplayList:: setListValues()");
		          
	            }
		        	
        	}
        	
        }
    }
   
    /**
     * Class ctor specifying list title, list items and style.
     * @param theTitle the title
     * @param theListItems the friends.
     * @param theDisplayMode The style of list
     */
    public AbstractDisplayList(String theTitle,Vector theListItems,
    						int theDisplayMode ) {
    		title = theTitle;
        displayMode = theDisplayMode;
       setListValues(theListItems);
        itemNames = new String[4];
        // Must follow setListValues, because it sizes selectionStates from listItems.
        initSelection();

        firstIndex = 0;
        // lastIndex is inclusive, so at most three rows (0, 1, 2) are visible at once. An empty
        // list gives -1, which shows no rows.
        if (listItems.size() > 2) {
        	lastIndex = 2;
        	
        }
        else {
        	lastIndex = listItems.size() - 1;
        	
        }
    }
	    /**
     * Sets the operation mode of the list.
     * @param isSaveMode mode of operation: <code>true</code> or  <code>false</code>
     */
    public static void setSaveMode(boolean isSaveMode) {
        System.out.println("save mode is set to "+isSaveMode);
    		saveMode = isSaveMode;
    }
    
    /**
    * Sets whether selections stay visible after changing focus.
    * @param canKeepSelection <code>true</code> or  <code>false</code>
    */
   public static void setKeepSelection(boolean canKeepSelection) {
       keepSelection = canKeepSelection;
   }
    
    abstract public void handleAction(ListPanel list);
    abstract public void handleSelection(CommandScreen cs);
    abstract public void handleCommand(MenuCommand cmd);

    /**
     * set the selection array and set all elements to false as default
     *
     */
    public static void initSelection() {
        selectionStates = new Vector();
        // One false entry per item, so indexes line up with listItems. listItems must already be
        // set.
        for (int i = 0; i < listItems.size(); i++) {
            selectionStates.addElement(new Boolean(false));
        }
    }

    /**
     * verifies whether the specifed item index is selected.
     * @param index The item index.
     * @return <code>true</code> if this index is selected;
     *         <code>false</code> otherwise.
     */
    public static boolean isItemSelected(int index) {
        // An index past the end reads as unselected rather than throwing.
        if (index < selectionStates.size()) {
           return ((Boolean) selectionStates.elementAt(index)).booleanValue();
        } else {
        	
           return false;
        }
    }

    /**
     * Sets the state of selection for the specifed item to
     * the specified value.
     * @param index the selected item index
     * @param state the state of the item, <code>true</code> for selected.
     */
    public static void setItemSelected(int index, boolean state) {
        if(index < selectionStates.size()){
            selectionStates.setElementAt(new Boolean(state), index);
        }else{
            System.out.println("AbstractDisplayList::setItemSelectionState()"
                               + " index is out of range...");
        }
    }
 
    public static void fillItemNames() {
    	 	
    	if (listItems != null) {
    	
    		// Copies the visible window into itemNames starting at slot 0. For example, firstIndex
    		// 3 and lastIndex 5 fill slots 0 to 2 from items 3 to 5. The loop stops at the end of
    		// the list, and slots it does not reach keep their old names.
    		for (int i = firstIndex, j = 0; 
    				 (i < listItems.size()) && (i > -1) 
    				 && (i <= lastIndex); i++, j++) {
    			itemNames[j] = ((LocatedItem) listItems.elementAt(i)).name;
    		}
    	}	
}
    /**
     * creates vector of current selected friends list
     * @return selected friends vector
     */
    public static Vector getSelectedItems() {
       // Keeps the items in list order.
       Vector selectedItems = new Vector();

       for (int i = 0; i < listItems.size(); i++) {
           if (isItemSelected(i) == true) {
              selectedItems.addElement(listItems.elementAt(i));
          }
       }
       return selectedItems;
    }
    
    public static LocatedItem getFocusedItem() {
	 LocatedItem focusedItem = null;

	 // MapForm.selectedIndex counts from 1 within the visible window. For example, selectedIndex 2
	 // with firstIndex 3 gives item 4.
	 int index =  (MapForm.selectedIndex + firstIndex - 1); 
	 try {
		 focusedItem =
           (LocatedItem) listItems.elementAt(index);
		 }
	 catch (ArrayIndexOutOfBoundsException exp) {
		 
		 return null;
	 }

	 return focusedItem;
}
    public static void panToFriend(LocatedItem loItem){
    	
    	GeoPoint2 locObject;
    	// A latitude or longitude of exactly 0.0 is treated as no location, as is a null location.
    	if (  (locObject = loItem.getLocation()) != null
    		  	&&locObject.latitude != 0.0
    		  	&& locObject.longitude !=0.0  ) {	
       	 
            System.out.println("Friend "+ loItem.name+" s location is "+ locObject.longitude+":"+locObject.latitude);
            System.out.println("Panning locations of friends");
 		   // panToArtifacts takes an array, so the single point is wrapped in a one-element array.
 		   GeoPoint2[] locArray = new GeoPoint2[1];  
 		  	locArray[0] =  locObject;
 		   ApplicationController.panToArtifacts(locArray);
 		  ApplicationController.navigateTo(14, false);
 	 	  } else {
 	 	   ApplicationController.informMessage("Location Not Available.");
 	   	  }
    } 
    public static void zoomToPois(Vector poiList){
      
    	GeoPoint2[] locArray = new GeoPoint2[poiList.size()];  
    	for (int i=0;i<poiList.size();i++) {
    		
            // Every marker must have a location; the log line below dereferences it.
            locArray[i] =  ((MapMarker)poiList.elementAt(i)).getLocation();
            System.out.println("POI : "+ ((MapMarker)poiList.elementAt(i)).name+" s location is "+ locArray[i].longitude+":"+locArray[i].latitude);
    		
    	} // end for
   
    	  System.out.println("No of poi to zoom is "+ locArray.length);
   	   ApplicationController.panToArtifacts(locArray);
		  ApplicationController.navigateTo(14, false);
    } 
    /**
     * Toggles the specifed item's selection if it is unselected; otherwise
     * it deselects it.
     *
     * @param index The index of the item to toggle
     */
    public static void toggleItemSelection(int index) {
    
        if (index >= 0 && index < selectionStates.size()) {
            if (((Boolean) selectionStates.elementAt(index)).booleanValue() == true) {
                selectionStates.setElementAt(new Boolean(false), index);
                setItemSelected(index, false);
            }
            else {
                selectionStates.setElementAt(new Boolean(true), index);
                setItemSelected(index, true);
            }
            // In mode 2 while the POI menu is in edit mode, each toggle saves the associations
            // immediately.
            if(displayMode == 2
               && (PoiMenuForm.listMode ==PoiMenuForm.modeEdit)){
               	       	
               	PoiMenuForm.saveAssociations();
            }
            
            
        }
        else {
            System.out.println("AbstractDisplayList:: handleItemSelected()"
                               + " invalid index value send...");
        }
    }
    public static void toggleFocusedItem(){
    	 // Without keepSelection, every state is cleared first, so the focused item always ends up
    	 // selected. This gives single selection.
    	 if(!keepSelection){

             for (int i=0;i<selectionStates.size();i++ ){
                 selectionStates.setElementAt(new Boolean(false), i);
             }
    	 }
    	 
    	 
    	 // Uses the same window-relative index as getFocusedItem.
    	 toggleItemSelection(
                MapForm.selectedIndex + firstIndex - 1);
        		    	
    }
}
