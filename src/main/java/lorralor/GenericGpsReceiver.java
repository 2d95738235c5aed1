/*
 * Reads NMEA lines from a GPS connection on a background thread and reports connection status to
 * registered listeners. Subclasses supply isConnected, openConnection and closeConnection.
 * addListener must be called before start, because start does nothing when there are no listeners
 * and hands only the first listener to the NmeaParser that receives each line. run opens the
 * connection, allowing up to five consecutive failed attempts, then reads lines with readLine and
 * parses them until the stream ends or stop is called. stop runs on another thread and shares the
 * stopRequested flag and the connection with the reader thread.
 */
package lorralor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

public abstract class GenericGpsReceiver implements Runnable
{
    private Vector listeners;
    private Thread readerThread;
    private NmeaParser parser;
    public InputStreamReader input;
    public OutputStreamWriter output;
    private int connectionId;
    public Object connectionObject;
    /**
     * It is volatile because stop writes it from another thread while run checks it at the top of
     * each loop pass.
     */
    private volatile boolean stopRequested;

    public GenericGpsReceiver(Object connectionObject, int connectionId)
    {
        this.listeners = new Vector();
        this.connectionId = connectionId;
        try
        {
            if (connectionObject == null)
            {
                throw new IllegalArgumentException("null connectionObject");
            }
            this.connectionObject = connectionObject;
        }
        catch (Exception e)
        {
            System.out.println("com.lorralor.sdk.connectivity.bluetooth.GenericGPSReceiver:GenericGPSReceiver():Exception:" + e.getMessage());
        }
    }

    public final void addListener(LocationDataListener listener)
    {
        listeners.addElement(listener);
    }

    public abstract boolean isConnected();

    public final void start()
    {
        if (listeners.size() > 0)
        {
            // The parser is rebuilt on every call, so calling start while the thread is running
            // only swaps the parser that the running loop uses.
            parser = new NmeaParser((LocationDataListener) (listeners.elementAt(0)), connectionId);
            // A null readerThread means no reader is running; stop resets it to null so a later
            // start can launch a fresh thread.
            if (readerThread == null)
            {
                stopRequested = false;
                readerThread = new Thread(this);
                readerThread.start();
            }
        }
    }

    /**
     * stop acts only while a reader thread exists, so a second call does nothing.
     */
    public final synchronized void stop()
    {
        if (readerThread != null)
        {
            System.out.println("com.lorralor.sdk.connectivity.bluetooth.GenericGPSReceiver:stop():Stopping readerThread...");
            stopRequested = true;
            // Closed first, so a reader blocked on a quiet stream wakes up; an interrupt does not.
            closeConnection();
            // device profiles 6 and 9 do not wait for the reader thread
            if (DeviceProfile.deviceProfileId != 6 && DeviceProfile.deviceProfileId != 9)
            {
                try
                {
                    readerThread.interrupt();
                    // join waits for run to leave its loop, which happens once run sees
                    // stopRequested.
                    readerThread.join();
                }
                catch (InterruptedException ex)
                {
                    System.out.println("com.lorralor.sdk.connectivity.bluetooth.GenericGPSReceiver:stop():Exception:" + ex.getMessage());
                }

            }
            readerThread = null;
            System.out.println("com.lorralor.sdk.connectivity.bluetooth.GenericGPSReceiver:stop():>>>> readerThread stopped");
            ApplicationController.setMapVisible();
            fireDisconnected();
        }
    }

    public abstract boolean openConnection() throws IOException;

    public abstract void closeConnection();

    public void run()
    {
        String sNMEA = null; // msg from GPS device
        // tries counts consecutive failed opens. A successful open resets it to 0, and the loop
        // gives up when it reaches 5.
        byte tries = 0; // no. of retries
        boolean stalledConnectionDetected = false;
        // main thread loop - ends after 5 failed tries
        // or if stop() is called
        while (!stopRequested && tries < 5)
        {
            try
            {
                if (!isConnected())
                {
                    // open or reopen the connection
                    // reopen if the connection stalls
                    try
                    {
                        // The first attempt runs at once. Each retry is announced and delayed by
                        // 500 ms, on top of the 500 ms sleep after a failed open, so five failed
                        // opens sleep about 4.5 s in total.
                        if (tries != 0)
                        {
                            ApplicationController.updateProgressText("Retrying...");
                            Thread.sleep(500);
                        }
                        if (openConnection())
                        {
                            ApplicationController.setMapVisible();
                            fireConnected();
                            tries = 0;
                            ApplicationController.connected = true;
                            ApplicationController.updateProgressText("Connection established successfully!");
                            ApplicationController.finishProgress(4);
                        }
                        else
                        {
                            ApplicationController.updateProgressText("Connection failed!");
                            Thread.sleep(500);
                            tries++;
                        }
                    }
                    catch (IOException ioe)
                    {
                        System.out.println("com.lorralor.sdk.connectivity.bluetooth.GenericGPSReceiver:run():Exception: " + ioe.getMessage());
                        tries++;
                        // An IOException marks the link as stalled, so the block below closes it,
                        // fires a disconnect and pauses 2.5 s before the next open attempt.
                        stalledConnectionDetected = true;
                    }
                    catch (Throwable t)
                    {
                        // The failure is counted and reported to listeners, then rethrown. An
                        // Exception is caught by the outer handler and the loop retries after a
                        // pause, while any other Throwable ends the loop.
                        tries++;
                        fireConnectionFailed();
                        throw t;
                    }
                }
                else
                {
                    // connection is open so get & parse the data; a link that fails ends the
                    // stream as its close does
                    try
                    {
                        sNMEA = readLine();
                    }
                    catch (IOException lost)
                    {
                        sNMEA = "-1";
                    }
                    // readLine reports end of stream as the string "-1". Once stop has closed the
                    // stream, stop does the rest while it waits for this thread.
                    if (sNMEA.equals("-1") && !stopRequested)
                    {
                        ApplicationController.informMessage("GPS Disconnected!!");
                        // Setting the flag here ends the loop after this pass.
                        stopRequested = true;
                        ApplicationController.setMapVisible();
                        closeConnection();
                        fireDisconnected();
                        ApplicationController.connected = false;
                        PersistentData.getInstance().bestPriority = 10;
                    }
                    else
                    {
                        parser.parseSentence(sNMEA);
                    }
                }
                // deal with any stalled connections
                if (stalledConnectionDetected)
                {
                    stalledConnectionDetected = false;
                    ApplicationController.setMapVisible();
                    closeConnection();
                    fireDisconnected();
                    pause(); // pause before reconnect attempt
                }
            }
            catch (Exception e)
            {
                // Any other Exception leaves tries unchanged and retries after a 2.5 s pause.
                pause();
                System.out.println("com.lorralor.sdk.connectivity.bluetooth.GenericGPSReceiver:run():Exception:" + e.getMessage());
            }
            catch (Throwable th)
            {
                stopRequested = true;//Make the loop end
            }
        }
        // tell the user if the connection failed
        if (tries == 5)
        {
            ApplicationController.updateProgressText("Connection failed permanently!");
            ApplicationController.finishProgress(2);
        }
    }

    /**
     * Each listener is called inside its own try, so one that throws does not stop the rest from
     * hearing the event. The three fire methods pass status code 0 for connected, 1 for failed and
     * 2 for disconnected.
     */
    private void fireConnected()
    {
        LocationDataListener listener;
        Enumeration e = listeners.elements();
        while (e.hasMoreElements())
        {
            try
            {
                listener = (LocationDataListener) (e.nextElement());
                listener.onProviderData("Connection Established", 0, connectionId);
            }
            catch (Throwable t)
            {
                System.out.println("com.lorralor.sdk.connectivity.bluetooth.GenericGPSReceiver:fireConnected():Exception:" + t.getMessage());
            }
        }
    }

    private void fireConnectionFailed()
    {
        LocationDataListener listener;
        Enumeration e = listeners.elements();
        while (e.hasMoreElements())
        {
            try
            {
                listener = (LocationDataListener) (e.nextElement());
                listener.onProviderData("Connection Failed", 1, connectionId);
            }
            catch (Throwable t)
            {
                System.out.println("com.lorralor.sdk.connectivity.bluetooth.GenericGPSReceiver:foreConnectionFailed():Exception:" + t.getMessage());
            }
        }
    }

    private void fireDisconnected()
    {
        LocationDataListener listener;
        Enumeration e = listeners.elements();
        while (e.hasMoreElements())
        {
            try
            {
                listener = (LocationDataListener) (e.nextElement());
                listener.onProviderData("Connection Disconnected", 2, connectionId);
            }
            catch (Throwable t)
            {
                System.out.println("com.lorralor.sdk.connectivity.bluetooth.GenericGPSReceiver:fireDisconnected():Exception:" + t.getMessage());
            }
        }
    }

    /**
     * Collects characters up to a carriage return and drops line feeds. For input
     * "$GPRMC,...\r\n$GPGGA,...\r\n" the first call returns "$GPRMC,..." and the next call skips
     * the leftover line feed before collecting "$GPGGA,...". If the stream ends before a carriage
     * return, the partial line is discarded and "-1" is returned.
     */
    private String readLine() throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int c = input.read();
        while (true)
        {
            if (c == '\r')
            {
                break;
            }
            else if (c == -1)
            {
                return "-1";
            }
            else if (c != '\n')
            {
                sb.append((char) c);
            }
            c = input.read();
        }
        return sb.toString();
    }

    /**
     * A fixed 2.5 s back-off before reconnecting; an interrupt from stop cuts it short and is only
     * logged.
     */
    private static void pause()
    {
        try
        {
            Thread.sleep(2500);
        }
        catch (InterruptedException ie)
        {
            System.out.println("com.lorralor.sdk.connectivity.bluetooth.GenericGPSReceiver:pause():Exception:" + ie.getMessage());
        }
    }
}
