/*
 * Stand-in for the JSR-179 class javax.microedition.location.Criteria (the members the MIDlet uses).
 */
package javax.microedition.location;

public class Criteria {
    private boolean altitudeRequired;

    public Criteria() {
    }

    public void setAltitudeRequired(boolean altitudeRequired) {
        this.altitudeRequired = altitudeRequired;
    }
}
