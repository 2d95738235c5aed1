package lorralor;

import java.util.Date;
import java.util.Vector;

//This class represents a map marker
public class MapMarker extends LocatedItem
{
    /**
     * Unsaved markers get negative ids counting down. getId and allocateId both pre-decrement this
     * shared counter, so starting from -1 the first id is -2 and no id is given twice.
     */
    public static int nextId = -1;
    public String label;
    public String tag = "";
    
    public int category;
    public boolean selected;
    
    public int flags;
  
    public MapMarker()
    {
        super();
        name = "";
        // Same defaults as the other constructor (0x1, 0x400, 0x4000), plus 0x2000.
        flags = 0x6401;
        creationTime = new Date();
        location = new GeoPoint2();
        type = 2;
    }
    
    public MapMarker(String name, double latitude, double longitude, float altitude, Date creationTime, int flags)
    {
        this.name = name;
        location = new GeoPoint2(latitude, longitude, altitude);
        this.creationTime = creationTime;
        // every empty flag group gets its default flag
        if((flags & 0x7) == 0)
            flags |= 0x1;
        if((flags & 0xC000) == 0)
            flags |= 0x4000;
        if((flags & 0x600) == 0)
            flags |= 0x400;
        this.flags = flags;
        type = 2;
    }
    
    /**
     * A NaN altitude reads as 0, as with latitude and longitude
     * below.
     */
    public final float getAltitude()
    {
        if(Float.isNaN(location.altitude))
            return 0;
        return location.altitude;
    }
    
    public final double getLatitude()
    {
        if(Double.isNaN(location.latitude))
            return 0;
        return location.latitude;
    }
    
    public final double getLongitude()
    {
        if(Double.isNaN(location.longitude))
            return 0;
        return location.longitude;
    }
    
    public final void setAltitude(float altitude)
    {
        location.setAltitude(altitude);
    }
    
    public final void setLatitude(double latitude)
    {
        location.setLatitude(latitude);
    }
    
    public final void setLongitude(double longitude)
    {
        location.setLongitude(longitude);
    }
    
    /**
     * Returns false and changes nothing while 0x200 is set, so applyFlags can never clear 0x200.
     * In each group only the first matching bit, in the order checked, is applied.
     */
    public final boolean applyFlags(int flags)
    {
        // while flag 0x200 is set, nothing is changed
        if((this.flags & 0x200) == 0x200)
            return false;
        //Apply the state flags. When one state is set, the other is set to off
        if((flags & 0x200) == 0x200)
        {
            this.flags |= 0x200;
            this.flags &= ~0x400;
        }
        else if((flags & 0x400) == 0x400)
        {
            this.flags |= 0x400;
            this.flags &= ~0x200;
        }
        //Apply the category flags. When one category is set, all others are set to off
        if((flags & 0x1) == 0x1)
        {
            this.flags |= 0x1;
            this.flags &= ~0x6;
        }
        else if((flags & 0x2) == 0x2)
        {
            this.flags |= 0x2;
            this.flags &= ~0x5;
        }
        else if((flags & 0x4) == 0x4)
        {
            this.flags |= 0x4;
            this.flags &= ~0x3;
        }
        //Apply the visibility flags. When one is set, the other is set to off
        if((flags & 0x4000) == 0x4000)
        {
            // 0x100 follows alternateFlag only on this path; the 0x2000 and 0x1000 paths set
            // 0x4000 without touching 0x100.
            if(ApplicationController.alternateFlag)
                this.flags |= 0x100;
            else
                this.flags &= ~0x100;
            this.flags |= 0x4000;
            this.flags &= ~0x8000;
        }
        else if((flags & 0x8000) == 0x8000)
        {
            this.flags |= 0x8000;
            this.flags &= ~0x4000;
            this.flags &= ~0x100;
        }
        //Apply the radius flags. When one is set, the others are set to off
        if((flags & 0x2000) == 0x2000)
        {
            this.flags |= 0x2000;
            this.flags &= ~0x1800;
            this.flags |= 0x4000;
            this.flags &= ~0x8000;
        }
        else if((flags & 0x1000) == 0x1000)
        {
            this.flags |= 0x1000;
            this.flags &= ~0x2800;
            this.flags |= 0x4000;
            this.flags &= ~0x8000;
        }
        else if((flags & 0x800) == 0x800)
        {
            this.flags |= 0x800;
            this.flags &= ~0x3000;
            // If this same call just set 0x200, this recursive call returns false and visibility
            // is left unchanged.
            applyFlags(0x4000);
        }
        return true;
    }
    
    /**
     * True only when every bit of the mask is set; a mask of 0 is always true.
     */
    public final boolean hasFlag(int flag)
    {
        if((flags & flag) == flag)
            return true;
        return false;
    }
    
    /**
     * An id of 0 means none is assigned yet; the first call assigns one permanently.
     */
    public final int getId()
    {
        if(id == 0)
            id = --nextId;
        return id;
    }
    
    public static int allocateId()
    {
        return --nextId;
    }
    
    /**
     * Reads label, not the inherited name the constructors set, so it is null until setName is
     * called.
     */
    public String getName()
    {
        return label;
    }
    
    public void setName(String name)
    {
        this.label = name;
    }
    
    public final String getTag()
    {
        return tag;
    }
    
    /**
     * A tag of " , " counts as empty.
     */
    public final String getDisplayTag()
    {
        if(tag.equals(" , "))
            return "< no tag >";
        return tag;
    }
    
    /**
     * Linear search of the current user's markers. getId assigns ids to unnumbered markers as a
     * side effect.
     */
    public static MapMarker findById(int id)
    {
        Vector v = PersistentData.currentUser.places;
        for(int i = 0; i < v.size(); i++)
        {
            if(((MapMarker) v.elementAt(i)).getId() == id)
                return (MapMarker) v.elementAt(i);
        }
        return null;
    }
}
