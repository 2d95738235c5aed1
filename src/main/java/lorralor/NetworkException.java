/*
 * An IOException that keeps its own message field and returns it unchanged from toString, or null
 * when built without one.
 */
package lorralor;

import java.io.IOException;

public final class NetworkException extends IOException {

	public String message;

	public NetworkException() {
	}

	public NetworkException(String message) {
		this.message = message;
	}

	public final String toString() {
		return message;
	}
}
