/*
 * Tracked item of type TRACKED_ITEM whose state field holds ITEM_ bits from Constants. setFlags
 * chooses the location mode, sets SYNC, and switches between broadcaster and secret status. It
 * re-enters itself with ITEM_UPDATE_LOCATION_ALT to refresh the location bits.
 */
package lorralor;

import java.util.Date;

public final class TrackedItem extends LocatedItem {

	public final GeoPoint2 getLocation() {
        return this.location;
    }
 
    /**
     * Stores the given object itself, so later changes to it show through getLocation.
     */
    public final void setLocation(GeoPoint2 location) {
        this.location = location;
    }
 
    public final Date getTimestamp() {
        return creationTime;
    }
    
    public int state;
    
    public int level;
	public String label;
    public TrackedItem() {
    	type = Constants.TRACKED_ITEM;
    }
    
    
    /**
     * True only when every bit of flag is set in state.
     */
    public final boolean hasFlag(final int flag) {
    	
    	if ((this.state & flag) == flag) {
    		return true;
    	}
    	
    	return false;
    }
    

    /**
     * When both are passed, ALT wins over MANUAL and BROADCASTER wins over SECRET_STATUS, because
     * of the else-if chains. Both are refused while SYNC is set, including SYNC set earlier in the
     * same call, which then returns false with SYNC kept. E.g. with state 0 and alternateFlag
     * false, setFlags(2) gives 2 | 16384 = 16386.
     */
    public final boolean setFlags(final int flags) {
    	if ((flags & Constants.ITEM_UPDATE_LOCATION_ALT) == Constants.ITEM_UPDATE_LOCATION_ALT) { 

	    	if (ApplicationController.alternateFlag) {
	    		state  = state | Constants.ITEM_MAP_DISPLAY_ALT;
	    		
	    	} else {
	    		state  = state & ~Constants.ITEM_MAP_DISPLAY_ALT;

	    	}
	    	
	    	state  = state | Constants.ITEM_UPDATE_LOCATION_ALT;
	    	state  = state & ~Constants.ITEM_UPDATE_LOCATION_MANUAL;
	    	
    	} else if ((flags & Constants.ITEM_UPDATE_LOCATION_MANUAL) == Constants.ITEM_UPDATE_LOCATION_MANUAL) {   		
    		state  = state | Constants.ITEM_UPDATE_LOCATION_MANUAL;
	    	state  = state & ~Constants.ITEM_UPDATE_LOCATION_ALT;
	    	state  = state & ~Constants.ITEM_MAP_DISPLAY_ALT;
	    	
    	}
    	if ((flags & Constants.ITEM_SYNC) == Constants.ITEM_SYNC) {
    			state  = state | Constants.ITEM_SYNC;	
    			setFlags(Constants.ITEM_UPDATE_LOCATION_ALT);
    	} 
    	if ((flags & Constants.ITEM_BROADCASTER) == Constants.ITEM_BROADCASTER) {
    		
    		if (hasFlag(Constants.ITEM_SYNC)) {
    			//no change to the flags, user is syncing, can not change to broadcaster
    			return false;
    		}
    		
    		state  = state | Constants.ITEM_BROADCASTER;
    		state  = state & ~Constants.ITEM_SECRET_STATUS;
    		setFlags(Constants.ITEM_UPDATE_LOCATION_ALT);

    	} else if ((flags & Constants.ITEM_SECRET_STATUS) == Constants.ITEM_SECRET_STATUS) { 

    		if (hasFlag(Constants.ITEM_SYNC)) {
    			//no change to the flags, user is syncing, can not change to secret
    			return false;
    		}
    		
	    	state  = state | Constants.ITEM_SECRET_STATUS;
	    	state  = state & ~Constants.ITEM_BROADCASTER;
	    	setFlags(Constants.ITEM_UPDATE_LOCATION_ALT);
    	}
	    			
    	return true;
    }
    
    
    
}
