package lorralor;

/**
 * One entry of the NotificationQueue bar. source is the friend, marker or place the entry opens.
 */
public final class NotificationEntry {

    public int id;
    public String text;
    public int type;
    public boolean active;
    public int count;
    public LocatedItem source;

    public NotificationEntry(int id, String text, int type, boolean active) {
        this.id = id;
        this.text = text;
        this.type = type;
        this.active = active;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
