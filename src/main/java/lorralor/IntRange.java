/*
 * Start and end positions in MapTileCache that may wrap past its end.
 */
package lorralor;

public final class IntRange {
	public int start;
    
    public int end;
    
    public IntRange(final int start, final int end) {
    	this.start = start;
    	this.end = end;
    }
    
    public IntRange(final CacheEntry entry) {
    	start = entry.start;
    	end = entry.end;
    }
    
    public final int length() {
    	// For example, capacity 100 with start 90 and end 10 wraps: (100 - 90) + 10 = 20. Equal
    	// start and end give 0.
    	if (end >= start) {
    		return end - start;
    	}
    	
    	//range wraps around the end of the cache
    	int diff = MapTileCache.capacity - start;
    	return diff + end;
    }
    
    
}
