package lorralor;

import java.util.Hashtable;

/*Location-cache*/
public final class LocationCache
{
    /**
     * Maps "cellInfo|areaText" to a bounding box of every position cached under that key.
     */
    public Hashtable locationLog = new Hashtable();
    
    private LocationCache()
    {
    }//end constructor
    
    /**
     * The instance is created on the first call.
     */
    public static LocationCache getInstance()
    {
    	if (instance == null)
    	{
    		instance = new LocationCache();
        }//end if
    	
        return instance;
    }//end getInstance
    
    public final void cacheLocation(GpsFix fix)
    {
    	// A fix is skipped when it has no position, or when there is neither a preference id nor a
    	// state path.
    	if( fix.position != null && ( StaticLocation.cellInfo.getCellId() != -1 || !StaticLocation.areaText.equals("") ) )
    	{
    		String key = StaticLocation.cellInfo.toString() +"|"+ StaticLocation.areaText;
        	BoundingBox bb = (BoundingBox)locationLog.get( key);
			if (bb == null) { bb = new BoundingBox();}

			bb.include(fix.position.longitude, fix.position.latitude);
			locationLog.put(key, bb);
    	}
		
    }//end cacheLocation
    
    private static LocationCache instance;
}
