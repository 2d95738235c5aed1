/*
 * Turns a longitude and latitude, or a tile index, into a MapTile whose url is the shared
 * satellite tile prefix plus a quadtree key. quadKey scales both coordinates to about -1..1. It
 * then walks down 18 - zoom levels, halving the cell at each level and choosing one letter per
 * level. locate and tileForIndex fill the bounds through TileProjection, then set index, zoom,
 * suffix 1 and url.
 */
package lorralor;

public final class QuadTreeTileSource extends TileProjection{
	
	public static PersistentData persistentData= PersistentData.getInstance();
    private static String quadKey(double longitude, double latitude, int zoom){
    	
    	// Zoom 16 gives 2 levels. A zoom of 18 or more skips the loop, and the key comes out
    	// empty.
    	int levels = 18 - zoom;

        // The cell starts at -1 with width 2, so it covers the whole -1..1 range on each axis.
        int zoomValue = 1;
        double pixelNumX = -1;
        double pixelNumY = -1;
        double pixelWidthX = 2;
        double pixelWidthY = 2;

        // Longitudes above 180 wrap into the negative range, so 190 becomes -170 before scaling.
        if (longitude > 180)
        {
            longitude -= 360;
        }
        double longitudeValue = longitude / 180;

        // Mercator projection of the latitude, scaled to the range -1..1
        double halfLatitudeRadians = 1.5707963267948966 * latitude / 180;
        double gudermannian = 0.7853981633974483 + halfLatitudeRadians;
        double latitudeValue = Trig.log(Math.tan(gudermannian))/ Math.PI;
                
        StringBuffer sb = new StringBuffer("t");
        for (; zoomValue <= levels; zoomValue++)
        {
            pixelWidthX /= 2;
            pixelWidthY /= 2;

            // The lower half of the cell gives 't' (left) or 's' (right). The upper half moves
            // pixelNumY up and gives 'q' or 'r'. For latitudeValue 0 and longitudeValue 0.5 at 2
            // levels, level one appends 'r' and level two appends 's', giving "trs".
            if ((pixelNumY + pixelWidthY) > latitudeValue)
            {
                if ((pixelNumX + pixelWidthX) > longitudeValue)
                {
                    sb.append('t');
                }
                else
                {
                    pixelNumX += pixelWidthX;
                    sb.append('s');
                }
            }
            else
            {
                pixelNumY += pixelWidthY;
                if ((pixelNumX + pixelWidthX) > longitudeValue)
                {
                    sb.append('q');
                }
                else
                {
                    pixelNumX += pixelWidthX;
                    sb.append('r');
                }
            }
        }
        // Drops the last letter, so the key is "t" plus levels - 1 letters; the example's "trs"
        // becomes "tr".
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }
   
    private static String prefixKey(String key){
    	return (persistentData.satelliteTileUrl + key);
    }
    
   
	public final MapTile locate(double longitudeX, double latitudeY, int zoomLevel){
		String key= quadKey(longitudeX,latitudeY,zoomLevel);
		Point index = TileProjection.pixelToTile(longitudeX,latitudeY,zoomLevel);
		MapTile coordinates=TileProjection.tileBounds(index.x, index.y, zoomLevel);
	
		
		coordinates.setTileX(index.x);
		coordinates.setTileY(index.y);
		coordinates.setSuffix(1);
		coordinates.url=prefixKey(key);
		coordinates.setZoomLevel(zoomLevel);
		return coordinates;
	}
	public final MapTile tileForIndex(int x, int y, int zoomLevel){
		String key = null;
		MapTile tileCoordinates=TileProjection.tileBounds(x, y, zoomLevel);
		// The key comes from the tile's centre rather than its corner, so the point sits inside
		// the tile at every level.
		double longitudeX= tileCoordinates.startLongitude + (tileCoordinates.longitudeSpan)/2.0;
		double latitudeY = tileCoordinates.startLatitude + (tileCoordinates.latitudeSpan)/2.0;
		key=prefixKey(quadKey(longitudeX, latitudeY, zoomLevel));
		tileCoordinates.url= key;
		tileCoordinates.setZoomLevel(zoomLevel);
		tileCoordinates.setTileX(x);
		tileCoordinates.setTileY(y);
		tileCoordinates.setSuffix(1);
		return tileCoordinates;
	}
}
