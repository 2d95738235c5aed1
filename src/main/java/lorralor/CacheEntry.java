package lorralor;

/**
 * Directory entry of one tile in the MapTileCache ring buffer: the tile's x, y, zoom and suffix,
 * its bytes from start to end (exclusive, modulo capacity) and the access time used for eviction.
 */
public final class CacheEntry {
	public int tileX;
	public int tileY;
	public int zoomLevel;
	public int suffix;
	public int start;
	public int end;
	public float accessTime;

	public CacheEntry(int tileX, int tileY, int zoomLevel, int suffix, int start, int end, float accessTime) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.zoomLevel = zoomLevel;
		this.suffix = suffix;
		this.start = start;
		this.end = end;
		this.accessTime = accessTime;
	}

	/**
	 * The length as IntRange counts it: a range with end before start wraps around the end of the
	 * cache.
	 */
	public final int length() {
		return new IntRange(this).length();
	}
}
