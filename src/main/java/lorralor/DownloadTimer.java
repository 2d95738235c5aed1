/*
 * Timer task that aborts a download when it fires. Unless markCancelled was called first, run
 * closes the input stream, output stream and HTTP connection it was given, logs any failure and
 * drops its references. It sets cancelled itself, so a later run does nothing.
 */
package lorralor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

public final class DownloadTimer extends TimerTask {

	 	public boolean cancelled = false;
	 	public InputStream input = null;
	 	public OutputStream output = null;
	 	public HttpConnection connection = null;
	 	
	 	public DownloadTimer(final InputStream i, final OutputStream o, final HttpConnection c) {
	 		input = i;
	 		output = o;
	 		connection = c;
	 	}
	 	 
	 	
	 	public final void markCancelled() {
	 		cancelled = true;
	 	}
	 	
	 	public final void run() {
	 		// cancelled is checked and set before any resource is touched, so a second call of run
	 		// skips the closing sequence.
	 		if (!cancelled) {
	 			System.out.println("com.lorralor.sdk.utils.DownloadTimer:run():Download thread Timed out");
	 			
	 			cancelled = true;
	 			
	 			// Each step has its own try, so a failing close, or a field that is already null,
	 			// still lets the remaining resources be closed.
	 			try {
	 				input.close();
	 			} catch (Exception ex) {
	 				System.out.println("com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + ex);
	 			}
	 			try {
	 			input.notifyAll();
	 			} catch (Exception ex) {
		 				System.out.println("com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + ex);
		 		}
	 			input = null;
	 			try {
	 				output.close();
	 			} catch (Exception ex) {
	 				System.out.println("com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + ex);
	 			}
	 			try {
	 				output.notifyAll();
	 			} catch (Exception ex) {
	 				System.out.println("com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + ex);
	 			}
	 			output = null;
	 			
	 			try {
	 				connection.close();
	 			} catch (Exception ex) {
	 				System.out.println("com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + ex);
	 			}
	 			
	 			try {
	 				connection.notifyAll();
	 			} catch (Exception ex) {
	 				System.out.println("com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + ex);
	 			}
	 			connection = null;
	 		}		
	 			
	 	}
}
