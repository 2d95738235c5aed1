package lorralor;

/**
 * An item that has a human-readable label.
 */
public interface NamedItem {

    /**
     * Gets a human-readable label for the item.
     * @return The item's label
     */
    public abstract String getLabel();

}
