/*
 * Holds one GPS reading: time, heading, speed in km/h, a position and two int quality fields. The
 * constructor starts with the current time, zero heading and speed and a fresh position, and it
 * leaves fixQuality and fixStatus at 0.
 */
package lorralor;

import java.util.Date;

public final class GpsFix {
    public Date timestamp;
    public float heading;
    public float speedKmh;
    public GeoPoint2 position;
    public int fixQuality ;
    public int fixStatus ;
    public GpsFix(){
    	timestamp = new Date();
    	heading = 0;
    	speedKmh = 0;
    	position = new GeoPoint2();
    }
    // copies this fix, giving the copy its own position object
    public final GpsFix copy() {
    	GpsFix that = new GpsFix();
        // The Date object is shared with the copy, not duplicated, so changing one fix's timestamp
        // object affects both.
        that.timestamp = this.timestamp;
        that.heading = this.heading;
        that.speedKmh = this.speedKmh;
        GeoPoint2 positionCopy = new GeoPoint2();
        positionCopy.setAltitude(this.getPosition().altitude);
        positionCopy.setLatitude(this.getPosition().latitude);
        positionCopy.setLongitude(this.getPosition().longitude);
        		
        that.position = positionCopy;
        that.fixQuality = this.fixQuality;
        that.fixStatus = this.fixStatus;
        return that;
    }

    /**
     * A null position gives back a new GeoPoint2 that is never stored in the fix, so writes to it
     * are lost.
     */
    public final GeoPoint2 getPosition() {
        if (position == null){
        	return new GeoPoint2();
        }
        return position;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = new Date(timestamp);
    }
    
    /**
     * Exactly 0 latitude with 0 longitude counts as no position, so a real fix at that point reads
     * as missing.
     */
    public final boolean hasPosition() {
        GeoPoint2 pos = getPosition();
        return !(pos.latitude == 0.0 && pos.longitude == 0.0);
    }
    
}
