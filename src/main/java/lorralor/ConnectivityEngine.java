package lorralor;

import java.util.Vector;

/**
 * Keeps every provider it has started and starts the one chosen by settings.gpsMode. Providers
 * are only ever added, so each refreshProviders call visits all of them.
 */
public final class ConnectivityEngine {
	private LocationDataListener locationReceiver = null;
	private PersistentData settings;
	private Vector providers;

	private CellIdProvider cellIdProvider;
	private CbsMessageListener cbsListener;

	public ConnectivityEngine(LocationDataListener locationReceiver) {
		this.locationReceiver = locationReceiver;
		this.settings = PersistentData.getInstance();
		providers = new Vector();

		cellIdProvider = new CellIdProvider();
		// Both default providers are started before they are registered. Registering them lets
		// refreshProviders close them before another provider starts.
		cellIdProvider.connect(locationReceiver, "");

		cbsListener = new CbsMessageListener();
		cbsListener.connect(locationReceiver, "");
		addProvider(cellIdProvider);
		addProvider(cbsListener);

	}

	public final void addProvider(SessionListener provider) {
		providers.addElement(provider);
	}

	/**
	 * Starts the location provider selected by the configured connect option.
	 */
	public final boolean establishConnection() {
		if (locationReceiver == null)
			return false;
		// Closes the registered providers before a new one starts. This runs even when an address
		// branch below returns early.
		refreshProviders();

		int connectOption = settings.gpsMode;
		System.out.println("ConnectivityEngine.establishConnection() GPSconnectivityMode : "
			+ connectOption);

		/*
		 * The forced GPS address (gpsAddress) takes precedence over the connect option,
		 * unless the emulator mode (4) is selected.
		 */

		if (connectOption != 4
			&& !settings.gpsAddress.equals("")) {

			// Start a receiver on the forced GPS address
			ConnectionHandler ctp = new ConnectionHandler();
			ctp.connect(locationReceiver, settings.gpsAddress);
			addProvider(ctp);
			return true;
		} else if (settings.autoConnect
			&& !settings.bluetoothAddress.equals("")) {

			// Auto-connect: start a receiver on the last GPS receiver address
			ConnectionHandler ctp = new ConnectionHandler();
			ctp.connect(locationReceiver, settings.bluetoothAddress);
			addProvider(ctp);
			return true;
		}

		System.out
			.println("com.lorralor.sdk.connectivity.ConnectivityEngine:establishConnection():Connect Option "
				+ connectOption);
		switch (connectOption) {
		case 1:

			SessionListener gpsDataProvider = null;

			/*
			 * Initialize the GPS (BlueTooth) Data Receiver
			 */

			if (DeviceProfile.hasBluetooth()) {
				ApplicationController.startProgress(true, 57, 100, false,
					false, false);

				gpsDataProvider = new GpsConnectionController();
				ApplicationController
					.createDeviceList((GpsConnectionController) gpsDataProvider);

				gpsDataProvider.connect(locationReceiver, null);
				addProvider(gpsDataProvider);
				return true;

			} else {
				return false;
			}

		case 2:

			/**
			 * Initialize the Inbuilt GPS Data Receiver
			 */
			if (DeviceProfile.hasLocation()) {

				// InbuiltGpsProvider.connect sleeps 500 ms and then queries JSR179, so it runs on
				// its own thread. True is returned before that provider is registered. addProvider
				// then runs on this thread; Vector's methods are synchronized.
				Thread thread = new Thread() {
					public void run() {
						InbuiltGpsProvider inbuiltProvider = new InbuiltGpsProvider();
						inbuiltProvider.connect(getContext(ConnectivityEngine.this), null);
						addProvider(inbuiltProvider);
					}
				};
				thread.start();

				return true;
			}

			else {
				return false;
			}

		case 3:

			ApplicationController.startProgress(100, 100, false, false);
			ConnectionHandler connector = new ConnectionHandler();
			connector.connect(locationReceiver, settings.gpsAddress);
			addProvider(connector);
			// The handler starts nothing without an address.
			return connector.receiver != null;

		case 4:

			/*
			 * Replay the bundled emulator data
			 */

			ApplicationController.startProgress(100, 100, false, false);

			EmulatorProvider dataProvider = new EmulatorProvider();
			dataProvider.connect(locationReceiver, null);

			addProvider(dataProvider);

			return true;

		default:
			return false;
		}

	}

	/**
	 * Closes every registered provider whose state is below 5. The best priority seen goes back
	 * to 10, so the cell and broadcast fixes count again.
	 */
	public final boolean refreshProviders() {
		for (int i = 0; i < providers.size(); i++) {
			SessionListener dp = (SessionListener) providers.elementAt(i);
			// Null entries are skipped. EmulatorProvider reports 4 and InbuiltGpsProvider reports
			// 2, so both are disconnected.
			if (null != dp && dp.getPriority() < 5) {
				dp.disconnect();
			}
		}
		settings.bestPriority = 10;
		return true;
	}

	/**
	 * Closes every registered provider, the cell-id and broadcast ones too.
	 */
	public final void shutdown() {
		for (int i = 0; i < providers.size(); i++) {
			SessionListener dp = (SessionListener) providers.elementAt(i);
			if (null != dp) {
				dp.disconnect();
			}
		}
	}
	
		public static LocationDataListener getContext(
			ConnectivityEngine connectivityEngine) {
		return connectivityEngine.locationReceiver;
	}
}
