package lorralor;

/**
 * A tile placed on the screen: its top-left corner in pixels. selected marks it for removal while
 * the map screens lay out the tile grid.
 */
public final class ScreenPoint {
	public MapTile tile;
	public int screenX;
	public int screenY;
	public boolean selected;

	public ScreenPoint(MapTile tile, int screenX, int screenY) {
		this.tile = tile;
		this.screenX = screenX;
		this.screenY = screenY;
	}
}
