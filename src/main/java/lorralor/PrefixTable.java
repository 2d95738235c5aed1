package lorralor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Account keys grouped by name; the prefix indexes file each key under its prefixes.
 */

public final class PrefixTable {

	public Hashtable listeners = new Hashtable();

	/**
	 * A name's group is created on its first add.
	 */
	public final void addKey(String name, AccountKey cookie) {
		if (listeners.containsKey(name)) {
			ItemCollection e = (ItemCollection) listeners.get(name);
			e.addItem(cookie);
			return;
		}
		ItemCollection entry = new ItemCollection(name);
		entry.addItem(cookie);
		listeners.put(name, entry);
	}

	public final void removeKey(String name, AccountKey cookie) {
		if (listeners.containsKey(name)) {
			ItemCollection e = (ItemCollection) listeners.get(name);
			e.removeItem(cookie);
			// Empty groups are removed so that getKeys lists only names that still have keys.
			if (e.size() == 0) {
				listeners.remove(name);
			}
		}
	}

	public final Enumeration getKeys() {
		return listeners.keys();
	}

	public final ItemCollection getEntry(String k) {
		return (ItemCollection) listeners.get(k);
	}
}
