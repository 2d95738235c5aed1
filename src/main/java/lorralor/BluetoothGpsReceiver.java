package lorralor;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * GPS stream receiver opened through Connector with the address held in connectionObject.
 */
public final class BluetoothGpsReceiver extends GenericGpsReceiver {

        private static final String LOG_TAG = "com.lorralor.sdk.connectivity.bluetooth.BlueToothGPSReceiver";
	private StreamConnection connection;
	private InputStream stream;

	public BluetoothGpsReceiver(String address, int connectionId) {
		super(address, connectionId);


                // Every construction overwrites PersistentData's bluetoothAddress with this
                // address.
                PersistentData.getInstance().bluetoothAddress = address;
	}

	public synchronized boolean openConnection() {
		try {
			System.out.println(LOG_TAG + ":connect():Connecting...");

                        // Only this exact address, ignoring case, opens read-write and sends the
                        // start command. Any other address opens read-only with no output, so
                        // start and stop are never sent.
                        if(((String)connectionObject).equalsIgnoreCase("comm:AT5;baudrate=9600")) {
                            try {
                                connection = (StreamConnection)Connector.open((String)connectionObject,Connector.READ_WRITE);
                                output = new java.io.OutputStreamWriter(connection.openOutputStream());
				setStreaming(true);
                            } catch (Exception exc) {
                                return false;
                            }
			} else {
                            connection = (StreamConnection)Connector.open((String)connectionObject,Connector.READ);
                        }

			// Opened on both paths. isConnected needs both the connection and this input.
			input = new java.io.InputStreamReader(stream = connection.openInputStream());

			System.out.println(LOG_TAG + ":connect():>>>> connected");

			return true;
		} catch (Exception exc) {
			System.out.println(LOG_TAG + ":connect():Exception:" + exc.getMessage());
			return false;
		}
	}

	/**
	 * Each close has its own try, so one failure does not skip the rest. Fields are nulled, so a
	 * second call only logs. The input goes last: a read blocked on a quiet stream holds the
	 * reader's lock until the connection and its stream are closed.
	 */
	public synchronized void closeConnection() {
		System.out.println(LOG_TAG + ":disconnect():Disconnecting...");

                try {
                        if (output != null) {
				// Stop must be sent before the output is closed, because setStreaming needs the
				// output.
				setStreaming(false);
				output.close(); output = null;
			}
		} catch (java.io.IOException exc) {
			System.out.println(LOG_TAG + ":disconnect():Exception:" + exc.getMessage());
		}

		try {
			if (connection != null) {	connection.close(); connection = null;}
		} catch (java.io.IOException exc) {
			System.out.println(LOG_TAG + ":disconnect():Exception:" + exc.getMessage());
		}

		try {
			if (input != null) {	stream.close(); input.close(); input = null; }
		} catch (java.io.IOException exc) {
			System.out.println(LOG_TAG + ":disconnect():Exception:" + exc.getMessage());
		}

		System.out.println(LOG_TAG + ":disconnect():>>>> disconnected");
	}

	public synchronized boolean isConnected() {
		if (this.connection == null || this.input == null) return false;
		return true;
	}

        /**
	 * Sends the start (on) or stop (off) command to the receiver.
	 */
	private boolean setStreaming(final boolean status) {
		// Returns false without output or when the write or flush fails. Each command ends with CR
		// LF.
		if (output == null) return false;
		try {
			output.write(status?"$STA\r\n":"$STO\r\n");
			output.flush();
		} catch (IOException exc) { return false; }
		return true;
	}
}
