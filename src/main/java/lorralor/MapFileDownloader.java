package lorralor;

import java.io.InputStream;

/**
 * MapFileDownloader is a MapLoader that loads files from provided URLs on the tile.
 */
public abstract class MapFileDownloader extends MapLoader {

    public InputStream is;
    /**
     * One buffer is reused for every load, and only the first bytesAdded bytes belong to the
     * current tile. A tile longer than 100000 bytes runs past the array; the general catch then
     * stores the one-byte placeholder.
     */
    public byte[] buffer = new byte[100000];

    /**
     * Opens the tile URLs.
     */
    private static PageFetcher fetcher = new PageFetcher(150, false);

    /**
     * Loads the data of a tile through the fetcher and passes the tile on with the bytes read.
     * 
     * @param tile
     *            the MapTile item.
     */
    public final void loadItem(MapTile tile) {
        try {
            is = fetcher.open(tile.url);

            int val;
            int bytesAdded = 0;
            // Reads one byte at a time until the stream returns -1.
            while ((val = is.read()) != -1) {
                buffer[bytesAdded++] = (byte) val;
            }
            NetworkPostThread.bytesReceived += bytesAdded;

            tile.setData(buffer, bytesAdded);
            loadAll(new MapTile[]{tile});
        } catch (NetworkException e) {
            // A network failure queues current again for another attempt instead of storing
            // placeholder data.
            queue.addElement(current);
        } catch (Exception e) {
            // Any other failure stores the single byte 1, so the tile is still passed on through
            // loadAll.
            tile.setData(new byte[]{(byte) 1}, 1);
            loadAll(new MapTile[]{tile});
        } finally { // Close such resources here! We do not display any message
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    System.out.println("com.lorralor.sdk.maps.handlers.MapFileDownloader:processRequestsInQueue():Exception: " + e);
                }
            }
        }
    }

    /**
     * Generates a unique ID from the map tile's feature values to be used for indexing in the Lookup object.
     * 
     * @return unique ID string composed of the tile's feature values.
     * @param mapTile
     *            the tile for which the map key is being built.
     */
    public final String getMapKey(MapTile mapTile) {
        // Example: tile 3, 5 at zoom 10 with suffix 0 gives "3-5-10-0".
        return mapTile.tileX + "-" + mapTile.tileY + "-" + mapTile.zoomLevel + "-" + mapTile.suffix;
    }
}
