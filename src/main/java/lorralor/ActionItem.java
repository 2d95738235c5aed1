/*
 * A focusable, left-aligned text row that calls its FriendsMenuScreen's onItemSelected when one of
 * the keys tested in onKeyPressed is pressed or the pointer is dragged over it, and paints a full
 * background in the theme's selected or fill colour beneath its wrapped text.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ActionItem extends WrappedTextItem
{
    private FriendsMenuScreen handler;
    
    public ActionItem(String text, FriendsMenuScreen handler)
    {
        super();
        this.handler = handler;
        super.setText(text);
        super.setHorizontalAlignment(Graphics.LEFT);
    }
    
    public final void onKeyPressed(int keyCode)
    {
        if(keyCode == -8 || keyCode == Canvas.KEY_NUM5 || keyCode == 102 || keyCode == 10)
            handler.onItemSelected(this);
    }
    
    public final void onPointerDragged(int x, int y)
    {
        super.onPointerPressed(x, y);
        handler.onItemSelected(this);
    }
    
    public final boolean isFocusable()
    {
        return true;
    }
    
    public final synchronized void paintContent(Graphics graphics, Theme theme, int width, int height, boolean focused)
    {
        if(focused)
        {
            graphics.setColor(theme.getSelectedColor());
        }
        else
        {
            graphics.setColor(theme.getFillColor());
        }
        // The background is filled first so the text the superclass draws lands on top of it.
        graphics.fillRect(0, 0, width, height);
        super.paintContent(graphics, theme, width, height, focused);
    }
}
