/*
 * Base for loaders that fetch one line of text from a URL in the background. Each loadAsync call
 * starts a new thread. That thread opens the URL with the inherited open, reads one line with
 * StreamUtil.readLine and passes it to the subclass's onLineReceived on that same thread.
 */
package lorralor;

import java.io.InputStream;

public abstract class TextLoader extends PageFetcher {

    public abstract void onLineReceived(String response);

    /**
     * The no-argument form passes true for gzip.
     */
    public TextLoader() {
        super(60, true);
    }

    public TextLoader(final boolean gzip) {
        super(60, gzip);
    }
   
    public final void loadAsync(final String url) {
        // loadAsync returns at once. On any exception onLineReceived is never called and nothing is
        // reported.
        final Thread t = new Thread() {
        	private final String target;
            public void run() {
            	InputStream inputStream = null;
                try {
                	inputStream = open(target);
                    final String response = StreamUtil.readLine(inputStream);
                    onLineReceived(response);

                } catch (Exception ex) {
                	ex.getMessage();
                }
            }

            {
            	target = url;
            	
            }
        };
        t.start();
    }
}
