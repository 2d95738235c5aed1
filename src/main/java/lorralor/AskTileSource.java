package lorralor;

public final class AskTileSource extends TileProjection {
	
	private static String buildTileUrl(int tileX, int tileY, int zoom) {
		// Shift binds after subtraction: 1 << (17 - zoom). Example: zoom 15 gives 4, so tile 10
		// becomes 10-2=8, and the URL zoom is 17.
		int tiles = 1 << 17 - zoom;
		return new StringBuffer().append(
				"http://tiles.ask.com/map/").append(zoom + 2).append("/").append(
				tileX - (tiles >> 1)).append("/").append(tileY - (tiles >> 1))
						.toString();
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
