package lorralor;

import java.util.Date;
import java.util.Vector;

/**
 * An event: a place with a date, a description, a public flag and the friends taking part
 * (members, of Friend). Events are kept in currentUser.events.
 */
public final class ChannelPoi extends MapMarker {
	/** When the event takes place. */
	public Date eventDate;
	public String description;
	public Vector members;
	public boolean publicEvent;

	public ChannelPoi() {
		super();
	}

	/**
	 * Chains to the no-argument constructor first so the default flags are set before these
	 * fields. The description is also what getName returns.
	 */
	public ChannelPoi(int id, String name, String description, double latitude, double longitude,
			float altitude, Date timestamp, Date eventDate) {
		this();
		this.name = name;
		setName(description);
		this.description = description;
		setLatitude(latitude);
		setLongitude(longitude);
		setAltitude(altitude);
		creationTime = timestamp;
		this.eventDate = eventDate;
	}

	public final String getDescription() {
		return description;
	}

}
