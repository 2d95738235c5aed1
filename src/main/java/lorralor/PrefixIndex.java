package lorralor;

/**
 * Prefix index of names for the search forms. Subclasses decide which prefixes a name is filed
 * under; the words live in a PrefixTable from prefix to the matching keys.
 */
public abstract class PrefixIndex {

    public PrefixTable index = new PrefixTable();

    /** The last pattern searched and what it found; clear() forgets them. */
    public String pattern = "";
    public AccountKey[] matches = new AccountKey[0];

    /** Files the key under the prefixes of its name. */
    public abstract void indexWord(AccountKey accountKey);

    /** Takes the key out from under the prefixes of its name. */
    public abstract void unindexWord(AccountKey accountKey);

    /**
     * Returns the keys filed under the prefix, in any case, or an empty array.
     */
    public AccountKey[] search(String prefix) {
        pattern = prefix;
        ItemCollection entry = index.getEntry(prefix.toLowerCase());
        matches = entry == null ? new AccountKey[0] : entry.toArray();
        return matches;
    }

    /**
     * Clears the search state. The indexed words stay.
     */
    public void clear() {
        pattern = "";
        matches = new AccountKey[0];
    }
}
