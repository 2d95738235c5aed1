/*
 * Wraps a Friend as a map item with its own flag word. getFriend swaps in the Friend with the same
 * id from the current user's friend list, and setFlags keeps bits 16384 and 32768 exclusive.
 */
package lorralor;

import java.util.Vector;

public final class FriendItem extends LocatedItem
{
    
    private Friend friend;
    private boolean dirty;
    public PlaceGroup group;
    private int flags;
    public static int SELECTED_FLAG = 1;
    
    public final boolean hasFlag(int flag)
    {
        return (flags & flag) == flag;
    }
    /**
     * Setting 16384 clears 32768 and makes bit 256 follow ApplicationController.alternateFlag;
     * setting 32768 clears 16384 and 256. SELECTED_FLAG also takes the 16384 path, so it wins when
     * passed together with 32768.
     */
    public final boolean setFlags(int flag)
    {
        if((flag & 16384) == 16384)
        {
            if(ApplicationController.alternateFlag)
                flags |= 256;
            else
                flags &= -257;
            flags |= 16384;
            flags &= -32769;
        } else
        if((flag & 32768) == 32768)
        {
            flags |= 32768;
            flags &= -16385;
            flags &= -257;
        }
        if((flag & SELECTED_FLAG) == SELECTED_FLAG) {
        	 flags |= SELECTED_FLAG;
             setFlags(16384);
        }
        return true;
    }

    public FriendItem()
    {
        dirty = false;
        flags = 0;
    }
    public final Friend getFriend()
    {
        if(!dirty)
            resolveFriend();
        return friend;
    }

    public final void setFriend(Friend f)
    {
        friend = f;
        resolveFriend();
    }

    private void resolveFriend()
    {
        // When no friend has the same id, the Friend already held is kept as it is.
        Vector _friends = PersistentData.currentUser.friends;
        for(int i = 0; i < _friends.size(); i++)
        {
            Friend f;
            if((f = (Friend)_friends.elementAt(i)).getId() != friend.getId())
                continue;
            friend = f;
            dirty = true;
            break;
        }

        dirty = false;
    }
}
