package lorralor;

import java.util.Date;

/**
 * An item with a name, an id, a creation time and a location.
 */
public class LocatedItem {

    // GPS coordinates.
    public GeoPoint2 location;
    // Creation date.
    public Date creationTime;
    // Name / Title of the item.
    public String name;

    public int type;
    public int id;

    //used for nearby items notification mechanism
    public boolean nearby;

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public GeoPoint2 getLocation() {
        return location;
    }

    /**
     * The reference is stored as given, so later changes to that point show through getLocation.
     */
    public void setLocation(GeoPoint2 loc) {
        this.location = loc;
    }

    public int getId() {
        return id;
    }
}
