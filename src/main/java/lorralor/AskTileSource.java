/*
 * Turns a longitude/latitude, or a tile index, at a zoom level into a MapTile whose url names a
 * tile on a remote server. Both entry points take the tile bounds from TileProjection and set the
 * same fields on the tile. They differ only in whether the tile coordinates come from projecting a
 * point or are passed in directly.
 */
package lorralor;

public final class AskTileSource extends TileProjection {
	
	private static String buildTileUrl(int tileX, int tileY, int zoom) {
		// Subtraction binds tighter than the shift, so tiles is 1 << (17 - zoom). Both indices are
		// shifted by half of it and the level is zoom + 2. For example, zoom 15 gives tiles 4, so
		// index 3 becomes 1 at level 17.
		int tiles = 1 << 17 - zoom;
		return "http://tiles.ask.com/map/" + (zoom + 2) + "/"
				+ (tileX - (tiles >> 1)) + "/" + (tileY - (tiles >> 1));
	}

	public final MapTile locate(double longitude, double latitude, int zoom) {
		Point pointOnMap = TileProjection.pixelToTile(longitude, latitude, zoom);
		MapTile tile = TileProjection.tileBounds(pointOnMap.x, pointOnMap.y,
				zoom);
		tile.setTileX(pointOnMap.x);
		tile.setTileY(pointOnMap.y);
		tile.url = buildTileUrl(pointOnMap.x, pointOnMap.y, zoom);
		tile.setZoomLevel(zoom);
		tile.setSuffix(5);
		return tile;
	}

	public final MapTile tileForIndex(int tileX, int tileY, int zoom) {
		MapTile tile = TileProjection.tileBounds(tileX, tileY, zoom);
		tile.setTileX(tileX);
		tile.setTileY(tileY);
		tile.url = buildTileUrl(tileX, tileY, zoom);
		tile.setZoomLevel(zoom);
		tile.setSuffix(5);
		return tile;
	}

}
