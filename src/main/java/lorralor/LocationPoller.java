/*
 * Polls friends' locations every 30 seconds until the owning daemon is stopped, posting a
 * getFriendsLocation RPC each round.
 */
package lorralor;

import java.util.Vector;

public final class LocationPoller implements Runnable
{
	private final LocationDaemon owner;

	public LocationPoller(LocationDaemon owner)
	{
		this.owner = owner;
	}//end

	public final void run()
	{	
		while (!LocationDaemon.isStopped(owner))
		{
			try
			{
				// An interrupted sleep is only logged, so the loop moves on to the stop check
				// without waiting the full interval.
				Thread.sleep(30000);/*30 sec*/
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// Checked again after sleeping, so a stop set during the wait sends no further
			// request.
			if (LocationDaemon.isStopped(owner))
			{
				return;
			}

			Vector param = new Vector();
			Vector paramType = new Vector();
			param.addElement("getFriendsLocation");
			param.addElement(PersistentData.getInstance().session);
			paramType.addElement("String");
			paramType.addElement("String");

			NetworkPostThread locationRequest;
			locationRequest = new NetworkPostThread(NetworkPostThread.baseUrl+"location"+NetworkPostThread.rpcPath,"getFriendsLocation","",param,paramType)
			{
				public final void onResponse(final String response) {					
					System.out.println("LocationDaemon.run() Location Update response. This is running for every time interval... ");
				}
				public final void onError(final String error)
				{
					System.out.println(error);
				}
			};
			locationRequest.start();
		}
	}//end run
}//end LocationPoller
