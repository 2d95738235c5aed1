package lorralor;

public final class ConnectionHandler implements SessionListener
{
	public BluetoothGpsReceiver connection = null;
	
	/**
	 * A null or empty URL is ignored. The receiver and its listener are created only once, so
	 * later calls restart the first receiver.
	 */
	public final void connect( final LocationDataListener listener, final String serverUrl )
	{
		if( serverUrl != null && !serverUrl.equals( "" ) )
		{
			ApplicationController.updateProgressText("Connecting to " + serverUrl);
			
			try
            {
				// Blocks the calling thread for 500 ms after the progress text is shown.
				Thread.sleep(500);
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
            
            if( connection == null)
            {
    			connection = new BluetoothGpsReceiver( serverUrl, 3);
    			connection.addListener( listener );
            }

			connection.start();
		}
	}
	
	public final void disconnect()
	{
		// Errors raised while stopping are swallowed.
		if( connection != null )
			try
			{
				connection.stop2();
			}
			catch( Exception e) {}
	}
	
	public final int getPriority()
	{
		return 3;
	}
}
