/*
 * Holds one shared, static list of map items under a cursor. Callers add items, step through them
 * with next, and read the current one as text, type code or object. clear empties the list and
 * puts the cursor back at 0.
 */
package lorralor;

import java.util.Vector;

public final class ItemSelection
{

    private static Vector items = new Vector();
    /**
     * Only clear resets this; add leaves it where it is.
     */
    private static int index = 0;

    public ItemSelection()
    {
    }

    public static void add(Object selection)
    {
        items.addElement(selection);
    }

    public static void clear()
    {
        items.removeAllElements();
        index = 0;
    }

    public static void next()
    {
        if(items.size() == 0)
            return;
        // Wraps to the start: with three items, index 2 becomes 0. An empty list returns first, so
        // the modulo never divides by zero.
        index = (index + 1) % items.size();
    }

    public static String describe()
    {
        // Returns null when the list is empty. Each type code must match the item's class: 32
        // Friend, 2, 4 and 64 MapMarker, 128 GpsLocationProvider.
        if(index >= items.size())
            return null;
        LocatedItem item = (LocatedItem)items.elementAt(index);
        int type = item.type;
        StringBuffer buf = new StringBuffer("");
        if(type == 32)
        {
            Friend friend = (Friend)item;
            buf.append(friend.statusText).append("\n");
            buf.append(friend.agoText);
        } else
        if(type == 4)
        {
            MapMarker poi = (MapMarker)item;
            buf.append(poi.tag).append("\n");
            if(!poi.name.trim().equals(""))
                buf.append(poi.name);
            else
                buf.append(poi.getDisplayTag());
        } else
        if(type == 2)
        {
            MapMarker place = (MapMarker)item;
            buf.append("My Places \n");
            if(!place.name.trim().equals(""))
                buf.append(place.name);
            else
                buf.append(place.getDisplayTag());
        } else
        if(type == 64)
        {
            MapMarker place = (MapMarker)item;
            buf.append("Nearby Place \n");
            if(!place.name.trim().equals(""))
                buf.append(place.name);
            else
                buf.append(place.getDisplayTag());
        } else
        if(type == 128)
        {
            GpsLocationProvider location = (GpsLocationProvider)item;
            buf.append(location.name);
        }
        // The counter appears only with two or more items, e.g. "2 of 3" when index is 1. Every
        // type but 128 gets the open hint, including codes that match no branch above.
        if(items.size() > 1)
            buf.append("\n").append(index + 1).append(" of ").append(items.size());
        if(type != 128)
            buf.append("\n(9) to open.");
        return buf.toString();
    }

    public static int currentType()
    {
        if(index >= items.size())
        {
            // -1 marks an empty list or a cursor past the end, in line with the null returned by
            // describe and current.
            return -1;
        } else
        {
            return ((LocatedItem)items.elementAt(index)).type;
        }
    }

    public static LocatedItem current()
    {
        if(index >= items.size())
            return null;
        else
            return (LocatedItem)items.elementAt(index);
    }
}
