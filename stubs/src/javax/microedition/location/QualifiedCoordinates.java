/*
 * Stand-in for the JSR-179 class javax.microedition.location.QualifiedCoordinates; kept as the return
 * type of Location.getQualifiedCoordinates so calls compiled against it match a real JSR-179.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
    public QualifiedCoordinates(double latitude, double longitude, float altitude) {
        super(latitude, longitude, altitude);
    }
}
