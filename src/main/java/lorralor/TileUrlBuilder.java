/*
 * Turns a geographic point or a tile index at a given level into a MapTile with bounds, index and
 * image URL. locate projects the point to an index first, while tileForIndex starts from the
 * index. Both take bounds from TileProjection.tileBounds and get the URL from buildTileUrl, which
 * projects a point to an index, encodes it as a quadkey and formats the URL. Points inside a fixed
 * latitude and longitude box at levels below 12 use a regional server with folder paths; all
 * others use a host chosen by the key's last digit.
 */
package lorralor;

public final class TileUrlBuilder extends TileProjection {
	private String buildTileUrl(double longitude, double latitude, int level) {
		Point tileIndex = TileProjection.pixelToTile(longitude, latitude, level);
		String quadKey = buildQuadKey(tileIndex.x, tileIndex.y, level);
		// Mode 1 selects category "r" with a PNG extension.
		String tileUrl = buildUrlForLayer(quadKey, 1, longitude, latitude, level);
		return tileUrl;
	}

	// Interleaves the bits of the tile coordinates into one base-4 digit per level
	private static String buildQuadKey(int tileX, int tileY, int zoomLevel) {
		// The key has 17 - zoomLevel digits, so lower levels give longer, finer keys; e.g.
		// zoomLevel 15, tileX 3, tileY 1 gives digits 1 then 3, key "13", and level 17 or more
		// gives an empty key.
		int zoom = 17 - zoomLevel;
		String quadKey = "";
		int counter = zoom;
		for (; counter > 0; --counter) {
			int digit = 1 << (counter - 1);
			int value = 0;
			if ((tileX & digit) != 0)
				value += 1;
			if ((tileY & digit) != 0)
				value += 2;
			quadKey = quadKey + value;
		}

		return quadKey;
	}

	private static String buildUrlForLayer(String quadKey, int selectedMode, double longitude,
			double latitude, int zoomLevel) {
		String category = null;
		String extension = null;
		if (selectedMode == 0) {
			category = "h";
			extension = ".jpeg";
		} else if (selectedMode == 1) {
			category = "r";
			extension = ".png";
		} else if (selectedMode == 2) {
			category = "a";
			extension = ".jpeg";
		}
		char lastDigit;
		// The last digit picks one of the numbered hosts; an empty key falls back to '0'.
		if (quadKey.length() > 0)
			lastDigit = quadKey.charAt(quadKey.length() - 1);
		else
			lastDigit = '0';
		String url = "";
		String path = "";
		// Within this region and below zoom 12 the India tile server is used
		if (((latitude > 6D && latitude < 36D) && (longitude < 98D && longitude > 66D))
				&& (zoomLevel < 12)) {
			// Because this branch needs zoomLevel below 12, keys here have at least 6 digits; the
			// path uses folders named by the first 4 or 9 digits, or 9 plus the next 4 for long
			// keys.
			if (quadKey.length() > 4 && quadKey.length() < 10) {
				path = quadKey.substring(0, 4);
				url = "http://tiles01.virtualindia.msresearch.in/newtiles/4-8/r" + path + "/r" + quadKey + ".png";
			} else if ((quadKey.length() >= 10) && (quadKey.length() < 14)) {
				path = quadKey.substring(0, 9);
				url = "http://tiles01.virtualindia.msresearch.in/newtiles/r" + path + "/r" + quadKey + ".png";
			} else if ((quadKey.length() >= 14) && (quadKey.length() < 18)) {
				path = quadKey.substring(0, 9) + "/"
						+ quadKey.substring(9, 13);
				url = "http://tiles01.virtualindia.msresearch.in/newtiles/r" + path + "/r" + quadKey + ".png";
			}
		} else {
			url = "http://" + category + lastDigit
					+ ".ortho.tiles.virtualearth.net/tiles/" + category
					+ quadKey + extension + "?g=" + 1;
		}
		return url;
	}

	public final MapTile locate(double longitude, double latitude, int zoomLevel) {
		Point tileIndex = TileProjection.pixelToTile(longitude, latitude, zoomLevel);
		MapTile tile = TileProjection.tileBounds(tileIndex.x, tileIndex.y, zoomLevel);
		tile.setTileX(tileIndex.x);
		tile.setTileY(tileIndex.y);
		tile.url = buildTileUrl(longitude, latitude, zoomLevel);
		tile.setZoomLevel(zoomLevel);
		tile.setSuffix(2);
		return tile;
	}

	public final MapTile tileForIndex(int tileX, int tileY, int zoomLevel) {
		MapTile tile = TileProjection.tileBounds(tileX, tileY, zoomLevel);
		tile.setTileX(tileX);
		tile.setTileY(tileY);
		// The URL comes from the tile's centre, which the projection maps back to tileX and tileY;
		// its corner can give the tile above.
		tile.url = buildTileUrl(tile.startLongitude + tile.longitudeSpan / 2, tile.startLatitude + tile.latitudeSpan / 2, zoomLevel);
		tile.setZoomLevel(zoomLevel);
		tile.setSuffix(2);
		return tile;
	}

}
