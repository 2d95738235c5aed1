package lorralor;

/**
 * Gets provider session events and the close notice; getState reports this listener's state.
 */
public interface SessionListener {
    void onEvent(LocationDataListener provider, String eventName);
    void onClosed();
    int getState();
}
