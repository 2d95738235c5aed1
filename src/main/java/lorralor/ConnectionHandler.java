/*
 * Starts a Bluetooth GPS receiver for a non-empty address and stops it on disconnect, keeping one
 * receiver across calls.
 */
package lorralor;

public final class ConnectionHandler implements SessionListener
{
	public BluetoothGpsReceiver receiver = null;
	
	public final void connect( final LocationDataListener listener, final String address )
	{
		if( address != null && !address.equals( "" ) )
		{
			ApplicationController.updateProgressText("Connecting to " + address);
			
			try
            {
				Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            
            // The receiver and its listener are created only on the first connect; later calls
            // restart that same receiver, and any new address or listener is ignored.
            if( receiver == null)
            {
    			receiver = new BluetoothGpsReceiver( address, 3);
    			receiver.addListener( listener );
            }

			receiver.start();
		}
	}
	
	public final void disconnect()
	{
		if( receiver != null )
			try
			{
				receiver.stop();
			}
			catch( Exception e) {}
	}
	
	public final int getPriority()
	{
		return 3;
	}
}
