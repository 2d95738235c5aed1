/*
 * A map marker carrying a message: the full constructor stores the text as name, a point with
 * accuracy as location and a creation time, while label holds extra text.
 */
package lorralor;

import java.util.Date;
import java.util.Vector;

public final class MessageRecord extends MapMarker {
	public Vector items;
	// not persisted
	public boolean isPublic;

	public MessageRecord() {
		flags = 25604;
	}

	public MessageRecord(int id, String message, double latitude, double longitude,
			float accuracy, Date timestamp) {
		this();
		name = message;
		location = new GeoPoint2(latitude, longitude, accuracy);
		creationTime = timestamp;
	}

	public final String setLabel(String lbl) {
		this.label = lbl;
		return lbl;
	}

	public final String getLabel() {
		return label;
	}

}
