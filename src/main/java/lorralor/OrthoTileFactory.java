/*
 * Maps a longitude, latitude and zoom level, or a tile index, to a MapTile carrying its bounds,
 * index and zoom, plus the URL of an ortho tile named by its quadkey. Both public methods build
 * that URL with tile type 1.
 */
package lorralor;

public final class OrthoTileFactory extends TileProjection {

    private String quadKeyUrl(double longitude, double latitude, int zoom) {
        final Point tileXY = TileProjection.pixelToTile(longitude, latitude, zoom);
        final String quadkey = quadKey(tileXY.x, tileXY.y, zoom);
        return tileUrl(quadkey, 1);
    }

    /**
     * Emits 17 - zoomLevel base-4 digits, most significant first; each digit adds 1 for the tileX
     * bit and 2 for the tileY bit at that position. For tileX 3, tileY 1 and zoom 15, masks 2 and
     * then 1 give the digits 1 and 3, so the key is "13". Zoom 17 or higher gives an empty key.
     */
    private static String quadKey(int tileX, int tileY, int zoomLevel) {
        String quadKey = "";
        for (int i = 17 - zoomLevel; i > 0; i--) {
            int digit = 0;
            int mask = 1 << (i - 1);
            if ((tileX & mask) != 0) {
                digit++;
            }
            if ((tileY & mask) != 0) {
                digit += 2;
            }
            quadKey = quadKey + digit;
        }
        return quadKey;
    }

    private static String tileUrl(String tileID, int type) {
        String server = null;
        String suffix = null;

        if (type == 0) {
            server = "h";
            suffix = ".jpeg";
        } else if (type == 1) {
            server = "r";
            suffix = ".png";
        } else if (type == 2) {
            server = "a";
            suffix = ".jpeg";
        }

        // The host's first label is the server letter followed by the key's last digit, or '0' for
        // an empty key, so for "13" with type 1 the host begins with "r3".
        return "http://" + server + (tileID.length() > 0 ? tileID.charAt(tileID.length() - 1) : '0') + ".ortho.tiles.virtualearth.net" + "/tiles/"
                + server + tileID + suffix + "?g=1";
    }

    public final MapTile locate(double longitude, double latitude, int zoomLevel) {
        // The tile index is computed here and again inside quadKeyUrl.
        final Point tileXY = TileProjection.pixelToTile(longitude, latitude, zoomLevel);
        final MapTile tile = TileProjection.tileBounds(tileXY.x, tileXY.y, zoomLevel);
        tile.setTileX(tileXY.x);
        tile.setTileY(tileXY.y);

        tile.url = quadKeyUrl(longitude, latitude, zoomLevel);
        tile.setZoomLevel(zoomLevel);
        tile.setSuffix(4);
        return tile;
    }

    public final MapTile tileForIndex(int tileX, int tileY, int zoomLevel) {

        final MapTile tile = TileProjection.tileBounds(tileX, tileY, zoomLevel);
        tile.setTileX(tileX);
        tile.setTileY(tileY);
        tile.url = tileUrl(quadKey(tileX, tileY, zoomLevel), 1);
        tile.setZoomLevel(zoomLevel);
        tile.setSuffix(4);
        return tile;
    }
}
