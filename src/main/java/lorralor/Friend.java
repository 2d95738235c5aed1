/*
 * Person entry of type FRIEND_ITEM whose flags field holds FRIEND_ bits from Constants. setFlags
 * applies the requested bits in a fixed order, refuses some of them while the person is rejected,
 * and re-enters itself with FRIEND_UPDATE_LOCATION_ALT to set the location mode. findById looks a
 * friend up by id in PersistentData.currentUser.friends.
 */
package lorralor;

import java.util.Vector;

public final class Friend extends LocatedItem {
	public String firstName;
    public String lastName;
    public String nickname;
    public String statusText;
    public String agoText;
    public String email;
    public String address;
    public String phone;
    public int age;
    public int flags;

    /**
     * screenName goes into the inherited name field; flags start at 0.
     */
    public Friend(final int id, final String firstName, final String lastName, final String screenName, 
    		final String nickname, final String statusText, final int age) {
    	this.id = id;
    	this.firstName = firstName;
    	this.lastName = lastName;
    	this.name = screenName;
    	this.nickname = nickname;
    	this.statusText = statusText;
    	this.age = age;
    	this.type = Constants.FRIEND_ITEM;
    }
    
    public Friend() {
    	type = Constants.FRIEND_ITEM;
    }

    /**
     * True only when every bit of flag is set, so hasFlag(0) is always true.
     */
    public final boolean hasFlag(final int flag) {
    	if ((this.flags & flag) == flag) {
    		return true;
    	}
    	
    	return false;
    }


    /**
     * Bits are handled in the order shown, so a later bit overrides an earlier one, e.g. MANUAL
     * after ALT, or ACCEPT after REQUEST_SHARE. A refusal returns false at once, but bits already
     * applied in the same call stay set. Rejection is tested on the flags stored before this call,
     * since REJECT is applied last. Example: with flags 2 (REQUEST_SHARE) and alternateFlag true,
     * setFlags(4) gives 4|256|16384 = 16644.
     */
    public final boolean setFlags(final int flags) {
    	if ((flags & Constants.FRIEND_MANAGE_DELETE) == Constants.FRIEND_MANAGE_DELETE) {    	  
    		System.out.println("inside FRIEND_MANAGE_DELETE ");
    		
    		if (hasFlag(Constants.FRIEND_REJECT)) {
    			//no change to the flags, user has rejected this person
    			return false;
    		}
    		
    		this.flags  = this.flags | Constants.FRIEND_MANAGE_DELETE;
    		setFlags(Constants.FRIEND_UPDATE_LOCATION_ALT);
    		
	    	System.out.println("inside FRIEND_MANAGE_DELETE setup not_sync ");

	    	
    	}
     	if ((flags & Constants.FRIEND_UPDATE_LOCATION_ALT) == Constants.FRIEND_UPDATE_LOCATION_ALT) { 

	    	// MAP_DISPLAY_ALT follows the global alternateFlag as it stands at the moment this
	    	// runs.
	    	if (ApplicationController.alternateFlag) {
	    		this.flags  = this.flags | Constants.FRIEND_MAP_DISPLAY_ALT;
	    		
	    	} else {
	    		this.flags  = this.flags & ~Constants.FRIEND_MAP_DISPLAY_ALT;

	    	}
	    	
	    	this.flags  = this.flags | Constants.FRIEND_UPDATE_LOCATION_ALT;
	    	this.flags  = this.flags & ~Constants.FRIEND_UPDATE_LOCATION_MANUAL;

    	}
    	if ((flags & Constants.FRIEND_UPDATE_LOCATION_MANUAL) == Constants.FRIEND_UPDATE_LOCATION_MANUAL) {   		

    		this.flags  = this.flags | Constants.FRIEND_UPDATE_LOCATION_MANUAL;
	    	this.flags  = this.flags & ~Constants.FRIEND_UPDATE_LOCATION_ALT;
	    	this.flags  = this.flags & ~Constants.FRIEND_MAP_DISPLAY_ALT;
	    			
	    	} 
    	if ((flags & Constants.FRIEND_REQUEST_SHARE) == Constants.FRIEND_REQUEST_SHARE) { 

    		if (hasFlag(Constants.FRIEND_REJECT)) {
    			//no change to the flags, user has rejected this person
    			return false;
    		}
    		this.flags  = this.flags | Constants.FRIEND_REQUEST_SHARE;
    		this.flags  = this.flags & ~Constants.FRIEND_ACCEPT;
    		setFlags(Constants.FRIEND_UPDATE_LOCATION_ALT);

    	}
    	if ((flags & Constants.FRIEND_ACCEPT) == Constants.FRIEND_ACCEPT) { 

    		if (hasFlag(Constants.FRIEND_REJECT)) {
    			//no change to the flags, user has rejected this person
    			return false;
    		}
    		
    		this.flags  = this.flags | Constants.FRIEND_ACCEPT;
    		this.flags  = this.flags & ~Constants.FRIEND_REQUEST_SHARE;
    		setFlags(Constants.FRIEND_UPDATE_LOCATION_ALT);
    	}  
    	if ((flags & Constants.FRIEND_UNREJECT) == Constants.FRIEND_UNREJECT) { 

    		// UNREJECT and FORWARD are accepted only for a person already marked REJECT; REJECT
    		// itself is never cleared here.
    		if (!hasFlag(Constants.FRIEND_REJECT)) {
    			//only allowed once this person has been rejected
    			return false;
    		}
    		
    		this.flags  = this.flags | Constants.FRIEND_UNREJECT;
    		setFlags(Constants.FRIEND_UPDATE_LOCATION_ALT);

    	}
    	if ((flags & Constants.FRIEND_FORWARD) == Constants.FRIEND_FORWARD) { 
    		
    		if (!hasFlag(Constants.FRIEND_REJECT)) {
    			//only allowed once this person has been rejected
    			return false;
    		}
    		
    		this.flags  = this.flags | Constants.FRIEND_FORWARD;

    		setFlags(Constants.FRIEND_UPDATE_LOCATION_ALT);
    	}
    	if ((flags & Constants.FRIEND_REJECT) == Constants.FRIEND_REJECT) { 
    		
    		this.flags  = this.flags | Constants.FRIEND_REJECT;

    	}
    	
    	return true;
    }

    public final void setAgoText(String text) {
    	// text must not be null. Only a lowercase first letter is capitalised, e.g. "a day"
    	// becomes "A day ago", and "" becomes " ago".
    	if (!text.equals("")&&
    			Character.isLowerCase(text.charAt(0)))
    	{
    		text = Character.toUpperCase(text.charAt(0)) + text.substring(1);
    	}
    	agoText = text + " ago";
    }
    
    //looks the friend up in the current user's friend list
    public static Friend findById(final int personId) {
    	// Casts each element to Friend, so the list must hold only Friend objects. Returns the
    	// first one with a matching id, or null if none matches.
    	final Vector list = PersistentData.currentUser.friends;
    	for (int i = 0; i < list.size(); i++) {
    		if (((Friend)list.elementAt(i)).getId() == personId) {
    			return (Friend)list.elementAt(i);
    		}
    	}
    	return null;
    }
    
}
