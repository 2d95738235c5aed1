/*
 * Shows progress with an optional wrapped text label above either a bar or, when max is 0, a
 * rotating ring of twelve dots. setMax and setProgress keep progress within 0 to max. On the first
 * spinner paint, paintContent starts a Timer that advances spinnerFrame every 166 ms and repaints.
 * The timer is stopped when setMax gets a non-negative value or when focus is lost, and the next
 * spinner paint starts it again.
 */
package lorralor;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class ProgressIndicator extends Component
{
    public int progress;
    private WrappedTextItem label;
    private int max;
    /**
     * The bar, and the preferred width, take 90% of the offered width.
     */
    private double barRatio = 0.9;
    private int spinnerFrame;
    private Timer spinnerTimer;
    private double scale = 0.0;
    
    public ProgressIndicator()
    {
        super();
        setHorizontalAlignment(Graphics.HCENTER);
    }
    
    public final void setLabel(String labelText)
    {
        if(labelText == null)
            label = null;
        else
        {
            if(label == null)
                label = new WrappedTextItem();
            label.setText(labelText);
        }
        reset();
    }
    
    public final void setProgress(int value)
    {
        if(value < 0)
            progress = 0;
        else if(value > max)
            progress = max;
        else
            progress = value;
    }
    
    public final void setMax(int value)
    {
        //0 value means infinite progress
        if(value < 0)
            max = 0;
        else
        {
            // The spinner is stopped for any non-negative value, including 0; a later paint with
            // max 0 restarts it.
            stopSpinner();
            max = value;
        }
        // Lowering max pulls progress down with it; for example, progress 80 followed by
        // setMax(50) leaves progress at 50.
        if(max < progress)
            progress = max;
    }
    
    private double getScale()
    {
        if(scale == 0.0)
        {
            // While scale is unset, the spinner height is 2.0 font heights and the bar height 1.2;
            // a 16 px font gives 32 and 19.
            if(max == 0)
                return 2.0;
            return 1.2;
        }
        return scale;
    }
    
    public final void paintContent(Graphics graphics, Theme theme, int width, int height, boolean isFocused)
    {
        int y = 0;
        if(label != null)
        {
            label.setHorizontalAlignment(horizontalAlignment);
            label.paintAt(graphics, theme, parent, 0, 0, width, height, isFocused);
            y = label.getHeight();
            // The bar or spinner gets only the space below the label.
            height -= y;
        }
        if(max == 0)
        {
            // Calling startSpinner here on every paint is harmless because it does nothing while a
            // timer already exists.
            startSpinner();
            drawSpinner(graphics, theme, 0, y, width, height);
        }
        else
            drawBar(graphics, theme, 0, y, width, height);
    }
    
    private void drawBar(Graphics graphics, Theme theme, int x, int y, int width, int height)
    {
        int actualWidth = (int) (width * barRatio);
        // HCENTER centers the bar, RIGHT moves it to the right edge
        switch(horizontalAlignment)
        {
        case Graphics.HCENTER:
            x += (width - actualWidth) / 2;
            break;
        case Graphics.RIGHT:
            x += width - actualWidth;
            break;
        default:
            break;
        }
        // drawBar is reached only with max above 0, so the ratio is defined. For example,
        // actualWidth 90, progress 30 and max 60 give a filled width of 45, and the remaining 45
        // px get the fill colour.
        int fillWidth = (int) MathUtil.round(actualWidth * ((double) progress / max));
        theme.fillGradient(graphics, x, y, fillWidth, height, true, 128, 255, 0.5);
        graphics.setColor(theme.getFillColor());
        graphics.fillRect(x + fillWidth, y, actualWidth - fillWidth, height);
        graphics.setColor(theme.getBorderColor());
        graphics.drawRect(x, y, actualWidth - 1, height - 1);
    }
    
    private void drawSpinner(Graphics graphics, Theme theme, int x, int y, int width, int height)
    {
        int side = Math.min(width, height);
        // Dots are a sixth of the square's side and sit on a ring whose radius is a third of it.
        // leftTopX and leftTopY place a dot's top-left corner so its centre falls on the square's
        // centre, and dx and dy then move it round the ring.
        int dotSize = side / 6;
        int radius = dotSize / 2;
        int ringRadius = side / 3;
        int leftTopX = x + side / 2 - radius;
        int leftTopY = y + side / 2 - radius;
        switch(horizontalAlignment)
        {
        case Graphics.HCENTER:
            leftTopX += (width - side) / 2;
            break;
        case Graphics.RIGHT:
            leftTopX += width - side;
            break;
        default:
            break;
        }
        int r, g, b;
        int color = theme.getFillColor();
        int r0 = (color & 0xFF0000) >> 16;
        int g0 = (color & 0x00FF00) >> 8;
        int b0 = (color & 0x0000FF);
        color = theme.getBorderColor();
        int r1 = (color & 0xFF0000) >> 16;
        int g1 = (color & 0x00FF00) >> 8;
        int b1 = (color & 0x0000FF);
        // Colour step per dot from fill colour toward border colour. It is truncated, so distance 11
        // reaches r0 + 11*dr rather than the exact border colour; e.g. 0 to 255 gives a step of
        // 21.
        int dr = (r1 - r0) / 12;
        int dg = (g1 - g0) / 12;
        int db = (b1 - b0) / 12;
        for(int i = 1; i <= 12; i++)
        {
            // Dot i sits at clock position i: i = 3 gives 0 degrees (right) and i = 12 gives 90
            // degrees, and the negated sine puts 90 degrees at the top because screen y grows
            // downwards.
            int angle = (360 + ((i - 3) * -30)) % 360;
            double radian = Math.toRadians(angle);
            int dx = (int) MathUtil.round(Math.cos(radian) * ringRadius);
            int dy = (int) MathUtil.round(Math.sin(radian) * ringRadius) * -1;
            // Distance of dot i behind the current frame: the dot at i == spinnerFrame gets distance 0
            // and the pure fill colour.
            int distance = (12 + (i - spinnerFrame)) % 12;
            r = r0 + distance * dr;
            g = g0 + distance * dg;
            b = b0 + distance * db;
            graphics.setColor(r, g, b);
            graphics.fillRoundRect(leftTopX + dx, leftTopY + dy, dotSize, dotSize, dotSize, dotSize);
        }
    }
    
    public final int[] computePreferredSize(Theme theme, int width, int height, boolean isFocused)
    {
        int w = (int) (width * barRatio);
        int fontHeight = theme.font.getHeight();
        int h = (int) (fontHeight * getScale());
        // In spinner mode the height grows by its remainder mod 6, so 32 becomes 34.
        if(max == 0)
            h += h % 6;
        if(label != null)
            h += label.computePreferredSize(theme, width, height, isFocused)[1];
        return new int[] { w, h};
    }
    
    private void startSpinner()
    {
        if(spinnerTimer == null)
        {
            spinnerTimer = new Timer();
            spinnerTimer.schedule(
                new TimerTask()
                {
                    public final void run()
                    {
                        // This runs on the Timer thread; one full turn takes 12 × 166 ms, about 2
                        // s.
                        spinnerFrame = (spinnerFrame + 1) % 12;
                        repaint();
                    }
                }
            , 0, 166);
        }
    }
    
    private void stopSpinner()
    {
        if(spinnerTimer != null)
        {
            spinnerTimer.cancel();
            spinnerTimer = null;
        }
    }
    
    public final void onFocusGained()
    {
        if(label != null)
            label.setFocused(true);
        super.onFocusGained();
    }
    
    public final void onFocusLost()
    {
        if(label != null)
            label.setFocused(false);
        // Losing focus stops the timer, so the spinner stops turning until it is next painted.
        stopSpinner();
        super.onFocusLost();
    }
}
