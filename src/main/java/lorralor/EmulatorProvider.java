/*
 * Replays text lines from a bundled resource through an NmeaParser tagged with source 4, on a
 * thread that connect starts after a half-second pause. Each reported line is followed by a
 * one-second sleep, and disconnect only sets a flag that the loop reads before the next line.
 */
package lorralor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Replays location data from a bundled resource file, one line per second.
 */
public final class EmulatorProvider implements SessionListener, Runnable
{

    public Thread thread;

    public NmeaParser dataParser;

    private boolean closed;

    /*
     * Starts the replay thread
     */
	public final void connect(LocationDataListener dataListener, String unused)
	{

		ApplicationController.updateProgressText("Connecting to Emulator...");
		try
		{

			Thread.sleep(500);

		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
        dataParser = new NmeaParser(dataListener, 4);

        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        InputStream is = getClass().getResourceAsStream("/gps/gpsdata1.png");

        boolean done = false;
        try {
        	ApplicationController.updateProgressText("Connected to Emulator successfully!!");
        	// Progress is finished with 4 once the replay starts, while both failure paths below
        	// finish it with 2 instead.
        	ApplicationController.finishProgress(4);
            while(!done && !closed) {
                int ch = -1;
                StringBuffer sb = new StringBuffer();

                // Bytes are cast to char one at a time, so each byte becomes one character, and
                // the newline itself is not kept.
                while((ch = is.read()) != '\n' && ch != -1) {
                    sb.append((char)ch);
                }
                // End of stream stops the loop, but this last unterminated line is still reported
                // below.
                if(ch == -1) {
                    done = true;
                }
                // The line's final character is dropped before parsing, so "AB\r" is reported as
                // "AB". Lines of one character or none are skipped without a sleep.
                if(sb.length() > 1) {
                    sb.deleteCharAt(sb.length() - 1);
                    dataParser.reportPosition(sb.toString());

             try {
                Thread.sleep(1000);
             } catch (InterruptedException ie) {
                System.out.println("com.lorralor.sdk.connectivity.providers.EmulatorDataProvider:run():Exception:"+ie);
             }
                }
            }
        } catch (IOException ioe) {
            System.out.println("com.lorralor.sdk.connectivity.providers.EmulatorDataProvider:run():Exception:"+ioe);
            ApplicationController.updateProgressText("Could not connect to emulator!");
            ApplicationController.finishProgress(2);
        } catch (Exception e) {
        	ApplicationController.updateProgressText("Could not connect to emulator!");
            ApplicationController.finishProgress(2);
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException ioe) {
            }
        }
    }

    /*
     * Ends the replay after the line in hand
     */
    public final void disconnect() {
        closed = true;
    }

    /*
     * Get the provider state
     */
    public final int getPriority() {
        // This is below 5, so refreshProviders calls disconnect, which ends the replay.
        return 4;
    }
}
