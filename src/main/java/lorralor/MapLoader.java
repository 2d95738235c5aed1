package lorralor;

import java.util.Vector;

public abstract class MapLoader implements Runnable
{
	public MapTile current;

	public Vector queue = new Vector();
	
	/**
	 * The thread starts in the constructor, so run may call loadItem before a subclass constructor
	 * has finished.
	 */
	public Thread thread = new Thread(this);
	
	public MapLoader()
	{
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public final synchronized void clearQueue()
	{
		queue.removeAllElements();
	}//end clearQueue

	public final void run()
	{
		System.out.println("com.lorralor.sdk.maps.handlers.AbstractMapLoader:run():Map download thread started...");
		
		while(true)
		{
			int queueSize = queue.size();
			// With an empty queue the worker waits on this object until enqueue calls notifyAll. The
			// queue is looked at again under the lock, so a tile enqueued since is not slept on.
			if(queueSize == 0)
			{
				synchronized (this)
				{
					try
					{
						if (queue.size() == 0) wait();
					}
					catch (Exception e)
					{
						System.out.println("com.lorralor.sdk.maps.handlers.AbstractMapLoader:run():Exception: "+e);
					}
				}
				continue;
			}

			// current keeps the tile most recently taken from the queue, even after loading ends.
			// It is read under the same lock as clearQueue, which may have emptied the queue.
			synchronized(this)
			{
				if (queue.size() == 0) continue;
				current = (MapTile)queue.elementAt(0);
				queue.removeElementAt(0);
			}

			try
			{
				// An exception while loading is logged and the loop moves on to the next tile.
				loadItem(current);
			}
			catch(Exception e) { System.out.println("com.lorralor.sdk.maps.handlers.AbstractMapLoader:run():Exception: "+e);}
		}
	}

	public final int enqueue(MapTile tile)
	{
		queue.addElement(tile);

		synchronized (this)
		{
			try
			{
				notifyAll();
			}
			catch (Exception e)
			{
				System.out.println("com.lorralor.sdk.maps.handlers.AbstractMapLoader:Exception: "+e);
			}
		}

		// Always returns 0.
		return 0;
	}//end enqueue

	public abstract String getMapKey(MapTile item);
	public abstract void loadItem(MapTile item);
	public abstract void loadAll(MapTile[] list);
}//end class MapLoader
