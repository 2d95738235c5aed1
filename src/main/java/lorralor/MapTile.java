package lorralor;

import javax.microedition.lcdui.Image;

/**
 * One map tile: its index on the grid of its zoom level, the source suffix, the north-west corner
 * and spans in degrees, its URL and its image bytes. lastUsed holds the state the DataSource gave
 * it. key is rebuilt by each index setter in the format of MapFileDownloader.getMapKey.
 */
public final class MapTile {

	/**
	 * A tile served from the cache is ready to draw, so STATE_CACHED is the same state as
	 * STATE_EMPTY, the one the map screens draw.
	 */
	public static final int STATE_EMPTY = 0;
	public static final int STATE_CACHED = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_LOADED = 2;
	public static final int STATE_ERROR = 3;

	public int tileX;
	public int tileY;
	public int zoomLevel;
	public int suffix;

	public double startLatitude;
	public double startLongitude;
	public double latitudeSpan;
	public double longitudeSpan;

	public String url;
	public String key;
	public byte[] data;
	public int lastUsed;

	public final void setTileX(int x) {
		tileX = x;
		buildKey();
	}

	public final void setTileY(int y) {
		tileY = y;
		buildKey();
	}

	public final void setZoomLevel(int zoom) {
		zoomLevel = zoom;
		buildKey();
	}

	public final void setSuffix(int suffix) {
		this.suffix = suffix;
		buildKey();
	}

	private void buildKey() {
		key = tileX + "-" + tileY + "-" + zoomLevel + "-" + suffix;
	}

	/**
	 * Copies the first length bytes, because the downloader reuses its buffer for the next tile.
	 */
	public final void setData(byte[] buffer, int length) {
		data = new byte[length];
		System.arraycopy(buffer, 0, data, 0, length);
	}

	public final int getSize() {
		return data == null ? 0 : data.length;
	}

	public final Image getImage() {
		return Image.createImage(data, 0, data.length);
	}
}
