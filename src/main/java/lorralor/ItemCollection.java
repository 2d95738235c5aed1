package lorralor;

import java.util.Vector;

/**
 * A vector of items.
 */
public final class ItemCollection {

    /** The items in this collection. */
    private Vector items = new Vector();

    /**
     * Constructs a new item collection.
     * @param persistName Unused
     */
    public ItemCollection(String persistName) {}

    /**
     * Adds the specified AccountKey to this collection.
     * @param item The AccountKey to add
     */
    public final void addItem(AccountKey item) {
        items.addElement(item);
    }

    /**
     * Removes the specified AccountKey from this collection.
     * @param item The AccountKey to remove
     */
    public final void removeItem(AccountKey item) {
        // Removes every key that matches, not just the first.
        for (int i = 0; i < items.size(); i++) {
            AccountKey key = (AccountKey) items.elementAt(i);
            if (key.matches(item)) {
                // i-- makes the loop re-check the element that shifted into this slot.
                items.removeElementAt(i--);
            }
        }
    }

    public final String toString() {
        String returnVal = "";
        for (int i = 0; i < items.size(); i++) {
            // A separator follows every item, including the last.
            returnVal += items.elementAt(i) + ", ";
        }
        return returnVal;
    }

    /**
     * Gets the number of items in this collection.
     * @return The number of items
     */
    public final int size() {
        return items.size();
    }

    /**
     * Returns the items in this collection as an array.
     * @return The array of items
     */
    public final AccountKey[] toArray() {
        // Returns a new array on each call; changing it does not change the collection.
        AccountKey[] res = new AccountKey[items.size()];
        for (int i = 0; i < items.size(); ++i) {
            res[i] = (AccountKey) items.elementAt(i);
        }
        return res;
    }

}
