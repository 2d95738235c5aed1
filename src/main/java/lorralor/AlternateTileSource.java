package lorralor;

/**
 * Tile source 3. The URL is yahooTileUrl followed directly by the x value. Its y counts rows from
 * the equator northwards and its zoom is one more than the application's, so for x = 3, y = 5,
 * zoom 14 the base is followed by "3&y=-2&z=15".
 */
public final class AlternateTileSource extends TileProjection {
	public static PersistentData appState = PersistentData.getInstance();

	private static String buildTileUrl(int x, int y, int z) {
		StringBuffer	b = new StringBuffer(128);
		b.append(appState.yahooTileUrl);
		b.append(x).append("&y=").append((1 << (16 - z)) - 1 - y).append("&z=").append(z + 1);
		return b.toString();
	}

	public final MapTile locate(double longitude, double latitude, int zoom) {
		Point t = TileProjection.pixelToTile(longitude, latitude, zoom);
		return tileForIndex(t.x, t.y, zoom);
	}

	public final MapTile tileForIndex(int tileIndexX, int tileIndexY, int zoom) {
		MapTile tile = TileProjection.tileBounds(tileIndexX, tileIndexY, zoom);
		tile.url = buildTileUrl(tileIndexX, tileIndexY, zoom);
		tile.setZoomLevel(zoom);
		tile.setTileX(tileIndexX);
		tile.setTileY(tileIndexY);
		tile.setSuffix(3);
		return tile;
	}
}
