/*
 * Builds map tiles for a street tile service. locate turns a longitude, latitude and zoom into a
 * tile index through TileProjection, and tileForIndex starts from a known index. Both methods set
 * the tile's bounds, indices, zoom, suffix 0 and URL.
 */
package lorralor;

public final class MapTileSource extends TileProjection {
	public static PersistentData appState = PersistentData.getInstance();
	private static String buildTileUrl(int x, int y, int z) {
		StringBuffer	b = new StringBuffer(128);
		b.append(appState.streetTileUrl);
		// For x = 3, y = 5 and z = 12, this appends "3&y=5&zoom=12" to the configured prefix, so
		// the x value follows the prefix directly.
		b.append(x).append("&y=").append(y).append("&zoom=").append(z);
		return b.toString();
	}
	
	public final MapTile locate(double longitude, double latitude, int zoom) {
		Point t = TileProjection.pixelToTile(longitude, latitude, zoom);
		MapTile tile = TileProjection.tileBounds(t.x, t.y, zoom);
		tile.url = buildTileUrl(t.x, t.y, zoom);
		tile.setZoomLevel(zoom);
		tile.setTileX(t.x);
		tile.setTileY(t.y);
		tile.setSuffix(0);
		return tile;
	}

	public final MapTile tileForIndex(int tileIndexX, int tileIndexY, int zoom) {
		MapTile tile = TileProjection.tileBounds(tileIndexX, tileIndexY, zoom);
		tile.url = buildTileUrl(tileIndexX, tileIndexY, zoom);
		tile.setZoomLevel(zoom);
		tile.setTileX(tileIndexX);
		tile.setTileY(tileIndexY);
		tile.setSuffix(0);
		return tile;
	}
}
