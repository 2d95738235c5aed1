/*
 * Stand-in for the JSR-179 class javax.microedition.location.Location (the getters the MIDlet uses).
 */
package javax.microedition.location;

import java.util.Hashtable;

public class Location {
    private final QualifiedCoordinates coordinates;
    private final long timestamp;
    private final Hashtable extraInfo = new Hashtable();

    /**
     * Takes the coordinates and time, unlike the protected JSR-179 constructor, which takes no
     * arguments.
     */
    protected Location(QualifiedCoordinates coordinates, long timestamp) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
    }

    void putExtraInfo(String mimeType, String info) {
        extraInfo.put(mimeType, info);
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExtraInfo(String mimeType) {
        return (String) extraInfo.get(mimeType);
    }
}
