package lorralor;

import java.util.Vector;

public final class FriendEntry extends LocatedItem {

	public final PlaceGroup getChannel() {
    	// channel must already be set, e.g. via loadChannel, or this throws NullPointerException.
    	// A miss leaves loaded false, so each call searches again.
    	if (!loaded) {
    		findChannel(channel.getId());
    		
    	}
    	return channel;
    }
	private PlaceGroup channel;
    public Friend friend;
    private int flags;
    private boolean loaded = false;
   
    public final boolean hasFlag(final int flag) {
    	if ((this.flags & flag) == flag) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * ALT and MANUAL are exclusive, with ALT first. SECRET_STATUS is checked before BROADCASTER,
     * but unlike TrackedItem neither clears the other, and the result is always true.
     */
    public final boolean setFlags(final int flags) {
    	if ((flags & Constants.ITEM_UPDATE_LOCATION_ALT) == Constants.ITEM_UPDATE_LOCATION_ALT) { 

	    	if (ApplicationController.alternateFlag) {
	    		this.flags  = this.flags | Constants.ITEM_MAP_DISPLAY_ALT;
	    		
	    	} else {
	    		this.flags  = this.flags & ~Constants.ITEM_MAP_DISPLAY_ALT;

	    	}
	    	
	    	this.flags  = this.flags | Constants.ITEM_UPDATE_LOCATION_ALT;
	    	this.flags  = this.flags & ~Constants.ITEM_UPDATE_LOCATION_MANUAL;
	    	
    	} else if ((flags & Constants.ITEM_UPDATE_LOCATION_MANUAL) == Constants.ITEM_UPDATE_LOCATION_MANUAL) {   		
    		this.flags  = this.flags | Constants.ITEM_UPDATE_LOCATION_MANUAL;
	    	this.flags  = this.flags & ~Constants.ITEM_UPDATE_LOCATION_ALT;
	    	this.flags  = this.flags & ~Constants.ITEM_MAP_DISPLAY_ALT;

    	} if ((flags & Constants.ITEM_SECRET_STATUS) == Constants.ITEM_SECRET_STATUS) { 
    			this.flags  = this.flags | Constants.ITEM_SECRET_STATUS;
    			setFlags(Constants.ITEM_UPDATE_LOCATION_ALT);

    	} else if ((flags & Constants.ITEM_BROADCASTER) == Constants.ITEM_BROADCASTER) { 

    		this.flags  = this.flags | Constants.ITEM_BROADCASTER;
    		setFlags(Constants.ITEM_UPDATE_LOCATION_ALT);
    	}
    	
    	return true;
    }
 
    /**
     * sets flag if loaded
     * @param channelId
     */
    public final void loadChannel(final int channelId) {
    	findChannel(channelId);
    }
    
    /**
     * sets flag if found
     * @param channelId
     * @return true if the channel was found in the current user's groups
     */
    private boolean findChannel(final int channelId) {
    	    	final Vector list = PersistentData.currentUser.groups;
		
    	for (int j = 0; j < list.size(); j++) {
    		
    		final PlaceGroup group = (PlaceGroup) list.elementAt(j);
    		
    		if (group.getId() == channelId) {
    			
	   			//we already have the channel
	   			channel = group;
	   			loaded = true;
	   			return true;
	   		}
    	}
    	// A miss keeps a placeholder carrying the requested id, so the next lookup can retry with
    	// it.
    	loaded = false;
    	channel = new PlaceGroup();
    	channel.id = channelId;
    	return false;
    	

    }
    
}
