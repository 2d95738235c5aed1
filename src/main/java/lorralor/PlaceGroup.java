/*
 * A named group of MapMarker places with a flag word, a member list and a bounding box. addMembers
 * adds places not already present by id. Those inside the bounds also go into newPlaces and the
 * shared search index, until flushNewPlaces removes them again. addPending records members that
 * clearPending later takes back out.
 */
package lorralor;

import java.util.Date;
import java.util.Vector;

public final class PlaceGroup extends LocatedItem
{

    public int kind;
    public String category;
    public String description;
    public Vector members;
    private Vector pendingMembers;
    public int ownerId;
    public Vector newPlaces;
    public int flags;
    /**
     * bounds[0] holds the smaller latitude and longitude and bounds[1] the larger, as setBounds
     * arranges.
     */
    public GeoPoint2 bounds[];
    public static int lastGroupId = -1;

    public PlaceGroup()
    {
        members = new Vector();
        pendingMembers = new Vector();
        ownerId = -1;
        newPlaces = new Vector();
        bounds = new GeoPoint2[2];
        bounds[0] = new GeoPoint2();
        bounds[1] = new GeoPoint2();
        type = 16;
    }

    public PlaceGroup(int id, int kind, String name, String category, Date creationTime, String description, boolean isPublic, int privacyType)
    {
        members = new Vector();
        pendingMembers = new Vector();
        ownerId = -1;
        newPlaces = new Vector();
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.category = category;
        this.creationTime = creationTime;
        this.description = description;
        flags = isPublic ? 1 : 2;
        // privacyType 1 sets bits 4 and 8, 2 sets 4, and any other value sets 16. For example,
        // isPublic with privacyType 2 gives 1 | 4 | 32 | 16384 = 16421. Bit 16384 is set directly,
        // so bit 256 is left clear.
        flags |= privacyType != 1 ? privacyType != 2 ? 16 : 4 : 12;
        flags |= 16384;
        flags |= 32;
        bounds = new GeoPoint2[2];
        bounds[0] = new GeoPoint2();
        bounds[1] = new GeoPoint2();
        type = 16;
    }

    public final boolean hasFlag(int flag)
    {
        return (flags & flag) == flag;
    }

    /**
     * In each group only the first matching bit applies: 4 before 8 before 16, and 2 before 1.
     * Setting 4 or 8 clears 16, setting 16 clears both, and 1 and 2 exclude each other. 16384 and
     * 32768 exclude each other, with 256 following alternateFlag. 32 also sets 8 and 16384. 64 and
     * 128 need bit 8 already set; without it, false is returned after the earlier bits have been
     * applied.
     */
    public final boolean setFlags(int flag)
    {
        if((flag & 4) == 4)
        {
            flags |= 4;
            flags &= -17;
        } else
        if((flag & 8) == 8)
        {
            flags |= 8;
            flags &= -17;
        } else
        if((flag & 0x10) == 16)
        {
            flags |= 0x10;
            flags &= -5;
            flags &= -9;
        }
        if((flag & 2) == 2)
        {
            flags |= 2;
            flags &= -2;
        } else
        if((flag & 1) == 1)
        {
            flags |= 1;
            flags &= -3;
        }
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
        if((flag & 512) == 512)
        {
            flags |= 512;
            setFlags(16384);
        }
        if((flag & 32) == 32)
        {
            System.out.println(" changing the group property to create new..........");
            flags |= 32;
            setFlags(8);
            setFlags(16384);
        } else
        if((flag & 64) == 64)
        {
            if(!hasFlag(8))
                return false;
            flags |= 64;
            setFlags(16384);
        } else
        if((flag & 128) == 128)
        {
            if(!hasFlag(8))
                return false;
            flags |= 128;
            setFlags(16384);
        }
        return true;
    }

    public final void addMembers(Vector place)
    {
        for(int i = 0; i < place.size(); i++)
        {
            int found = 0;
            MapMarker p = (MapMarker)place.elementAt(i);
            // Membership is decided by getId, so a place whose id is already in members is skipped
            // even if it is a different object.
            for(int j = 0; j < members.size(); j++)
            {
                if(((MapMarker)members.elementAt(j)).getId() != p.getId())
                    continue;
                found = 1;
                break;
            }

            if(found == 0)
            {
                members.addElement(p);
                // The comparisons are strict, so a place lying exactly on an edge of the box is
                // not added as new.
                if(p.getLatitude() > bounds[0].latitude && p.getLongitude() > bounds[0].longitude && p.getLatitude() < bounds[1].latitude && p.getLongitude() < bounds[1].longitude)
                    addNewPlace(p);
            }
        }

    }

    public final void addPending(MapMarker place)
    {
        pendingMembers.addElement(place);
    }

    public final void clearPending()
    {
        // Each pending entry removes one matching member, and pendingMembers ends empty.
        while(0 < pendingMembers.size())
        {
            members.removeElement(pendingMembers.elementAt(0));
            pendingMembers.removeElementAt(0);
        }

    }

    public final void addNewPlace(MapMarker place)
    {
        newPlaces.addElement(place);
        ApplicationController.getSearchIndex().indexWord(new AccountKey(place.name, place));
    }

    public final void flushNewPlaces()
    {
        for(int i = 0; i < newPlaces.size(); i++)
        {
            LocatedItem p;
            // Each place is unindexed with a key built from its current name; the list is then
            // emptied.
            ApplicationController.getSearchIndex().unindexWord(new AccountKey((p = (MapMarker)newPlaces.elementAt(i)).name, p));
        }

        newPlaces.removeAllElements();
    }

    public final void setBounds(double startx, double starty, double endx, double endy)
    {
        // x values are longitudes and y values latitudes, and each pair is put in order:
        // setBounds(10, 50, 5, 40) gives longitudes 5 to 10 and latitudes 40 to 50.
        if(startx < endx)
        {
            bounds[0].setLongitude(startx);
            bounds[1].setLongitude(endx);
        } else
        {
            bounds[0].setLongitude(endx);
            bounds[1].setLongitude(startx);
        }
        if(starty < endy)
        {
            bounds[0].setLatitude(starty);
            bounds[1].setLatitude(endy);
        } else
        {
            bounds[0].setLatitude(endy);
            bounds[1].setLatitude(starty);
        }
    }
}
