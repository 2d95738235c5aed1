/*
 * Receives cell broadcast text messages on channel 50 and passes them to a LocationDataListener as
 * provider data with priority 6. connect stores the listener, closes any open connection and opens
 * a new one on a background thread. After that, the platform calls notifyIncomingMessage for each
 * arrival. handleMessage drops any payload that contains a digit or repeats the previous one.
 */
package lorralor;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class CbsMessageListener implements SessionListener, MessageListener {
	private MessageConnection connection = null;
	private LocationDataListener notifier;
	private String lastMessage = "";

	private void openConnection() {
		try {
			connection = (MessageConnection) Connector.open("cbs://:50");
			connection.setMessageListener(this);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void notifyIncomingMessage(MessageConnection conn) {
		Message msg = null;
		try {
			if ((msg = conn.receive()) instanceof TextMessage) {
				handleMessage(((TextMessage) msg).getPayloadText());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void handleMessage(String msg) {
		try {
			// Messages containing digits are ignored
			for(int i = 0; i < msg.length(); i++) {
				if (Character.isDigit(msg.charAt(i))) {
					return;
				}
			}
			// Only a payload that differs from the last forwarded one is sent, so a broadcast
			// repeated on the channel reaches the listener once.
			if (!msg.equals(lastMessage)) {
				notifier.onProviderData(msg, 1, getPriority());
				lastMessage = msg;
			}
		} catch (Exception ex) {
		}
	}

	public final void connect(final LocationDataListener listener, final String unused) {
		notifier = listener;
		Thread thread = new Thread() {
			// Because start itself is overridden, thread.start() runs this body on the calling
			// thread; only the inner thread's run opens the connection in the background.
			public final void start() {
				// Close any previous connection, then reopen it on a new thread
				// if it was reset to null.
				disconnect();
				if (connection == null) {
					Thread thread = new Thread() {
						public final void run() {
							openConnection();
						}
					};
					thread.start();
				}
			}
		};
		thread.start();
	}

	public final void disconnect() {
		// Clean up the connection, if there is one
		if (connection != null) {
			try {
				connection.setMessageListener(null);
				connection.close();
				connection = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public final int getPriority() {
		return 6;
	}
}
