package lorralor;

public final class GpsConnectionController implements SessionListener {

	public LocationDataListener listener = null;
	public BluetoothGpsReceiver receiver = null;

        public void connect(LocationDataListener source, String event) {
		// The source is used only by a receiver created later in connectTo; an existing receiver
		// keeps its listener.
		this.listener = source;
		
                searchDevices();
		
	}
	
	private static void searchDevices() {
		ApplicationController.searchDevices();
	}

        /**
	 * Establishes a connection to the given URL.
	 */
	public final void connectTo(String sourceURL) {
            ApplicationController.updateProgressText("Connecting to " + sourceURL);
            // A null or empty URL sets progress 2 and stops, after the progress text has already
            // been shown.
            if(sourceURL == null || sourceURL.equals("")) {
                ApplicationController.finishProgress(2);
                return;
            }
            
            // Each pick gets a new receiver; the old one, live or failed for good, is stopped.
            disconnect();
            receiver = new BluetoothGpsReceiver(sourceURL,1);
            receiver.addListener(listener);

            ApplicationController.finishProgress(4);
            receiver.start();
	}
        
	public final void disconnect() {
		
		if (receiver != null) {
			// Exceptions from stop are ignored.
			try { receiver.stop(); } catch (Exception exc) {}
		}
		
	}
	
	public final int getPriority() {
		return 1;
	}

}
