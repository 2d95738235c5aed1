/*
 * Converts between longitude/latitude and map tile indices, tile bounds and pixel offsets on a
 * grid that has a single tile at zoom 17 and doubles the tiles per side at each lower zoom.
 * tileBounds turns tile indices into a MapTile's start corner and spans by inverting the Mercator
 * projection, and tileOffset then finds a point's pixel within such a tile. Subclasses supply
 * locate and tileForIndex, and create picks one by index.
 */
package lorralor;

public abstract class TileProjection
{
    public abstract MapTile locate(double longitude, double latitude, int zoom);
    
    public static MapTile tileBounds(int tileX, int tileY, int zoom)
    {
        // The grid has 2^(17 - zoom) tiles per side, so zoom 17 gives 1 tile and zoom 16 gives 2.
        int tiles = 1 << (17 - zoom);
        double longitudeSpan = 360.0 / tiles;
        double startLongitude = -180.0 + tileX * longitudeSpan;
        double yStep = -2.0 / tiles;
        double y = 1.0 + tileY * yStep;
        double startRadian = 2 * Trig.atan( Trig.exp((Math.PI * (y + yStep)) ) )- (Math.PI /2);
        double endRadian = 2 * Trig.atan( Trig.exp(Math.PI * y)) - (Math.PI / 2);
        
        // Radians to degrees
        double startLatitude = endRadian * 57.29577951308232;
        // The two edge results are crossed: startLatitude comes from edge y and endLatitude from
        // edge y + yStep.
        double endLatitude = startRadian * 57.29577951308232;
        // This is negative because the start is the upper edge. At zoom 16, tileY 0 has
        // startLatitude about 85.05, endLatitude 0 and a span of about -85.05.
        double latitudeSpan = endLatitude - startLatitude;
        
        MapTile tile = new MapTile();
        tile.setTileX(tileX);
        tile.setTileY(tileY);
        tile.setZoomLevel(zoom);
        tile.startLatitude = startLatitude;
        tile.startLongitude = startLongitude;
        tile.latitudeSpan = latitudeSpan;
        tile.longitudeSpan = longitudeSpan;
        
        return tile;
        
    }
    /**
     * Fetches the tile with the given indices on the given zoom level.
     */
    public abstract MapTile tileForIndex(int tileX, int tileY, int zoom);
    
    public static Point pixelToTile(double longitude, double latitude, int zoom) {
    	int PROJECTION_MAX_ZOOM = 17;
		// This is the world x in pixels, 256 per tile. It is divided by 256 on return, so
		// longitude 0 at zoom 17 gives pixel 128 and tile 0.
		int xtile = (int) Math.floor((longitude + 180d) / 360d * 256.0 * Trig.pow(2.0, PROJECTION_MAX_ZOOM - zoom));
		// Half the world's pixel width, 2^(24 - zoom), scales the Mercator y so that the equator
		// lands mid-world.
		double tilesOnOneSide = Trig.pow(2.0, 25 - zoom - 1);

		double diffRad = latitude * Math.PI / 360;
		int ytile = (int) Math.floor(tilesOnOneSide - (Trig.log(Math.tan(diffRad + (Math.PI / 4))) * tilesOnOneSide / Math.PI));
		return new Point(xtile/256, ytile/256);
    }
    
    public static Point tileOffset(MapTile tile, double longitude, double latitude) {
    	
    	double longSpan = tile.longitudeSpan;
    	double latSpan = tile.latitudeSpan;
    	double offsetXMercated = longSpan / 256.0;
    	double offsetYMercated = latSpan / 256.0;
    	double y = latitude - tile.startLatitude;
    	double x = longitude - tile.startLongitude;
	
    	// A negative latSpan makes points below startLatitude give positive pixels. With start
    	// 85.05, span -85.05 and latitude 42.5, yPixel is 128.
    	int yPixel = (int) Math.floor(y / offsetYMercated);
	
    	int xPixel = (int) Math.floor(x / offsetXMercated);
    	
    	return new Point(xPixel, yPixel);
    }

    public final GeoPoint getTileScale(double longitude, double latitude, int zoom)
    {
    	MapTile tile = locate(longitude, latitude, zoom);
        // Degrees per pixel along each axis, for the tile that holds the point.
        return new GeoPoint(tile.longitudeSpan / 256.0, tile.latitudeSpan / 256.0);
    }
    
    public static TileProjection create(int index) {
        switch (index)
        {
        case 0:
            return new MapTileSource();
            
        case 1:
            return new QuadTreeTileSource();
            
        case 2:
            return new TileUrlBuilder();
            
        case 3:
            return new AlternateTileSource();
            
        case 4:
            return new OrthoTileFactory();
            
        case 5:
        	return new AskTileSource();
        // Any index outside 0 to 5 falls back to the same source as index 0.
        default:
            return new MapTileSource();
        }
    }
    
    public static double getResolution(int zoom)
    {
    	// Each zoom step up doubles the result, and zoom 15 gives 78.271517.
    	return 78271.517 / Trig.pow(2D, (16 - zoom) - 1) / 1000.0;
    }
}
