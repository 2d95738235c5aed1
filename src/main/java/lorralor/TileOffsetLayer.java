/*
 * Blank component that only reserves height: it paints nothing and prefers the full width by
 * offset pixels.
 */
package lorralor;

import javax.microedition.lcdui.Graphics;

public final class TileOffsetLayer extends Component{

	public int offset ;
	
	public TileOffsetLayer(int offset){
		setOffset(offset);
	}
	
	private void setOffset(int offset) {
		// A negative offset is clamped to 0, so the preferred height is never negative.
		if (offset < 0){
			offset = 0;
		}
        this.offset = offset;
        reset();
	}

	public final void paintContent(Graphics g, Theme t, int x, int y, boolean selected){
		
	}
    
    public final int[] computePreferredSize(Theme t, int width, int height,
            boolean selected) {
        return new int[]{ width, offset };
    }
}
