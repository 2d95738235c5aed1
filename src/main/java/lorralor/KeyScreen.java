package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An {@link ItemList} that can overlay an info message and reacts to the
 * configured back key.
 */

public class KeyScreen extends ItemList {
	
	public final synchronized void paint(Graphics g) {
	    super.paint(g);
		if (ApplicationController.isMessageVisible()) {
            GraphicsFactory.drawInfoMessage(g, getContentWidth(), getContentHeight());
        }
	}

	public final void keyPressed(int keyCode) {
		// While the info message is visible, only key -6 and the 8 key are handled, and they close it;
		// every other key is ignored.
		if (ApplicationController.isMessageVisible()) {
            if (keyCode == -6 
            		|| keyCode == Canvas.KEY_NUM8) {
                ApplicationController.setMessageVisible(false);
                setFullScreen();
                return;
            }
		} else if (keyCode == PersistentData.getInstance().lastEventId) {
			this.onLeftSoftKey();
		} else {
			super.keyPressed(keyCode);
		}
	}
	

    public final void relayout() {
        setFullScreen();
	}
}
