package lorralor;

import java.util.Vector;

/**
 * Tile source. pending holds keys already queued, so each tile is enqueued once. failedKeys holds keys
 * whose download came back under 5 bytes, and request reports those as errors.
 */
public abstract class DataSource
{

    /**
     * Indexed by mapCacheSize, so mapCacheSize must be 0..3.
     */
    public static final int capacities[] = {
        40000, 150000, 300000, 500000
    };
    private int capacity;
    private MapTileCache cache;
    private MapLoader loader;
    private Vector pending;
    public Vector failedKeys;

    public abstract void onLoaded();

    public DataSource()
    {
        capacity = capacities[PersistentData.getInstance().mapCacheSize];
        cache = new MapTileCache(capacity);
        pending = new Vector();
        failedKeys = new Vector();
        loader = new MapFileDownloader() {

            private final DataSource dataSource;

            public final void loadAll(MapTile response[])
            {
                // A key recorded here is never requested again.
                if(response[0].getSize() < 5)
                    dataSource.failedKeys.addElement(response[0].key);
                else
                    DataSource.getCache(dataSource).addTile(response[0]);
                DataSource.getPending(dataSource).removeElement(DataSource.getLoader(dataSource).getMapKey(response[0]));
                dataSource.onLoaded();
            }

            {
                dataSource = DataSource.this;
            }
        };
    }

    public final void reset()
    {
        // The queue and pending keys are cleared together so dropped tiles can be requested again.
        // Keys in failedKeys stay.
        loader.clearQueue();
        pending.removeAllElements();
    }

    /**
     * Returns the state and also writes it to tile.lastUsed. An uncached tile is queued only when
     * internetEnabled is set; otherwise it is an error.
     */
    public final int request(MapTile tile)
    {
        int state = MapTile.STATE_CACHED;
        if(failedKeys.contains(tile.key))
        {
            state = MapTile.STATE_ERROR;
            tile.lastUsed = state;
            return state;
        }
        MapTile response;
        if((response = cache.getTile(tile)) == null && PersistentData.getInstance().internetEnabled)
        {
            if(!pending.contains(loader.getMapKey(tile)))
            {
                loader.enqueue(tile);
                pending.addElement(loader.getMapKey(tile));
            }
            response = tile;
            state = MapTile.STATE_LOADING;
        }
        if(response == null)
        {
            response = tile;
            state = MapTile.STATE_ERROR;
        }
        tile.data = response.data;
        tile.lastUsed = state;
        return state;
    }

    public final void saveCache()
    {
        cache.flushToRecordStore();
    }

    public final void clearCache()
    {
        cache.clear();
    }

    public static MapTileCache getCache(DataSource source)
    {
        return source.cache;
    }

    public static MapLoader getLoader(DataSource source)
    {
        return source.loader;
    }

    public static Vector getPending(DataSource source)
    {
        return source.pending;
    }

}
