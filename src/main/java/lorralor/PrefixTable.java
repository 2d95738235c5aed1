package lorralor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Account keys grouped by name; the prefix indexes file each key under its prefixes.
 */

public final class PrefixTable {

	public Hashtable entries = new Hashtable();

	/**
	 * A name's group is created on its first add.
	 */
	public final void addKey(String name, AccountKey key) {
		if (entries.containsKey(name)) {
			ItemCollection entry = (ItemCollection) entries.get(name);
			entry.addItem(key);
			return;
		}
		ItemCollection entry = new ItemCollection(name);
		entry.addItem(key);
		entries.put(name, entry);
	}

	public final void removeKey(String name, AccountKey key) {
		if (entries.containsKey(name)) {
			ItemCollection entry = (ItemCollection) entries.get(name);
			entry.removeItem(key);
			// Empty groups are removed so that getKeys lists only names that still have keys.
			if (entry.size() == 0) {
				entries.remove(name);
			}
		}
	}

	public final Enumeration getKeys() {
		return entries.keys();
	}

	public final ItemCollection getEntry(String name) {
		return (ItemCollection) entries.get(name);
	}
}
