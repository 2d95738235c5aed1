package lorralor;

/**
 * A location source: connect starts it feeding the listener, disconnect stops it, and getPriority
 * gives the priority its data is reported at (a lower number is better).
 */
public interface SessionListener {
    void connect(LocationDataListener listener, String address);
    void disconnect();
    int getPriority();
}
