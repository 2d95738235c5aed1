/*
 * Holds a background polling thread and a static call that reports the device position to the
 * location service. The constructor builds the worker around a LocationPoller, start runs it, and
 * the poller checks the stopped flag through isStopped. sendLocation needs no instance: it joins
 * the given coordinates with the current cell details and any cached bounding box for that cell,
 * then posts an updateMyLocation RPC.
 */
package lorralor;

import java.util.Vector;

public final class LocationDaemon
{		
	/**
	 * The worker is created here but runs only after start.
	 */
	public Thread worker = null;
	/**
	 * Read by the poller before and after each sleep; setting it true ends the loop at the next
	 * check.
	 */
	public boolean stopped = false;
	
	public LocationDaemon()
	{     
		worker = new Thread( new LocationPoller( this ) );	
	}//end constructor
	
	
	public static void sendLocation(double lat, double lng)
	{
		NetworkPostThread locationUpdate;
    	String key = StaticLocation.cellInfo.toString() + "|" +StaticLocation.areaText;
    	// Fields 0–3 are the cell id, LAC, MNC and MCC. Field 4, when present, is the
    	// cell-broadcast area text.
    	String[] params = Utils.split(key, "|");
    	for(int i = 0; i < params.length; i++)
    	{
    		// A cell field stored as the text "null" becomes -1 so the parses below succeed; the
    		// area text at index 4 is left as it is.
    		if((i < 4) && params[i].equals("null"))
    			params[i] = "-1";
    	}	
    	int cellId = Integer.parseInt(params[0]);
		int lac = Integer.parseInt(params[1]);
		int mnc = Integer.parseInt(params[2]);
		int mcc = Integer.parseInt(params[3]);
		String areaText = null;
		if(params.length > 4 && params[4]!=null)
			areaText = params[4];
		else
			areaText = "";
    	
    	// The lookup uses the same key format as LocationCache, so the box is the one gathered for
    	// this cell and area; with none cached, all four corners are sent as -1.0.
    	BoundingBox bb = (BoundingBox)LocationCache.getInstance().locationLog.get(key);			
		Vector param = new Vector();
		Vector paramType = new Vector();
		param.addElement("");
		param.addElement(PersistentData.getInstance().session);
		param.addElement(String.valueOf(lat));
		param.addElement(String.valueOf(lng));
		param.addElement(String.valueOf(cellId));
		param.addElement(String.valueOf(lac));
		param.addElement(String.valueOf(mnc));
		param.addElement(String.valueOf(mcc));
		param.addElement(areaText);
		param.addElement(String.valueOf(bb == null ? -1.0 : bb.minX));
		param.addElement(String.valueOf(bb == null ? -1.0 : bb.minY));
		param.addElement(String.valueOf(bb == null ? -1.0 : bb.maxX));
		param.addElement(String.valueOf(bb == null ? -1.0 : bb.maxY));
		paramType.addElement("");
		paramType.addElement("String");
		paramType.addElement("Double");
		paramType.addElement("Double");
		paramType.addElement("Integer");
		paramType.addElement("Integer");
		paramType.addElement("Integer");
		paramType.addElement("Integer");
		paramType.addElement("String");
		paramType.addElement("Double");
		paramType.addElement("Double");
		paramType.addElement("Double");
		paramType.addElement("Double");
		locationUpdate = new NetworkPostThread(NetworkPostThread.baseUrl+"location"+NetworkPostThread.rpcPath,"updateMyLocation","location",param,paramType)
		{
			public final void onResponse(final String response)
			{
				if (response == null || response.equals(""))
					return;
				System.out.println(response);
				try
				{
					JsonParser p = new JsonParser(response);
					JsonArray responses = p.get("result");
					((Integer)responses.get(0)).intValue();
				}
				catch(ReceiverException e)
				{
					System.out.println(e.getMessage());
				}
			}
			public final void onError(final String error)
			{
				System.out.println(error);
			}
		};
		locationUpdate.start();		
	}
	
	public final void start()
	{		
		worker.start();
	}//end
	public static boolean isStopped(LocationDaemon daemon) {
		return daemon.stopped;
	}//end isStoppped

	
}//end LocationDaemon
