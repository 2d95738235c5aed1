/*
 * Draws the home screen as a 2 by 2 grid of icons and moves a highlight between them with keys or
 * touch. selection is shared by paint, the key handler and runSelection, which opens the screen
 * for the chosen cell. The Exit command asks for confirmation, shows the traffic counts and quits.
 */
package lorralor;

import com.lorralor.gps.GPS;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends CustomizedForm
{

    private MenuCommand selectButton;
    private MenuCommand exitButton;
    /**
     * Cell index: 0 top-left map, 1 top-right messages, 2 bottom-left network, 3 bottom-right
     * settings, matching the positions drawn in paint.
     */
    private int selection;
    private Image mapIcon;
    private Image msgsIcon;
    private Image networkIcon;
    private Image settingsIcon;

    public MainMenu()
    {
        super(ApplicationController.getScreens());
        selectButton = new MenuCommand("Select");
        exitButton = new MenuCommand("Exit");
        selection = 0;
        GPS.collectGarbage();
        mapIcon = GraphicsFactory.loadImage("myMapIcon");
        msgsIcon = GraphicsFactory.loadImage("msgsIcon");
        networkIcon = GraphicsFactory.loadImage("networkIcon");
        settingsIcon = GraphicsFactory.loadImage("settingsIcon");
        GPS.collectGarbage();
    }

    public final void showForm(boolean refresh)
    {
        clearForm();
        host.setTitle("Waypoint");
        // A refresh puts the highlight back on cell 0; otherwise the last selection is kept.
        if(refresh)
            selection = 0;
        setSoftKeyLabels("Exit", "Select");
        host.currentList.addCommand(exitButton, 12);
        host.currentList.addCommand(selectButton, 11);
        host.currentList.setCommandListener(this);
    }

    public final void handleCommand(MenuCommand command)
    {
        if(command == selectButton)
        {
            runSelection();
            return;
        }
        if(command == exitButton)
            try
            {
                // Choosing "yes" (index 0) reports the traffic and quits. Either way, the dialog
                // then navigates to screen 987 with closeOnSelect false.
                ApplicationController.showScreen(new OptionDialog("Confirm exit", new String[] {
                    "yes", "no"
                }, 987, false) {

                    public final void onOption(String option, int result)
                    {
                        if(result == 0)
                        {
                            // Counts up to 1024 show in bytes and larger ones in whole kilobytes
                            // by integer division, so 5000 bytes shows as 4KB.
                            String message = "Bytes sent: " + (NetworkPostThread.bytesSent <= 1024 ? "" + NetworkPostThread.bytesSent + " bytes" : "" + NetworkPostThread.bytesSent / 1024 + "KB") + " " + "Bytes Received: " + (NetworkPostThread.bytesReceived <= 1024 ? "" + NetworkPostThread.bytesReceived + " bytes" : "" + NetworkPostThread.bytesReceived / 1024 + "KB");
                            ApplicationController.informMessage(message);
                            ApplicationController.quitApp();
                        }
                    }

                });
                return;
            }
            catch(Exception e)
            {
                System.out.println("MainMenuForm.handleCommandAction() Exception " + e);
                e.printStackTrace();
                return;
            }
    }

    private void runSelection()
    {
        try
        {
            // Cell 0 opens screen 988, 1 the message list with 987, 2 screen 924 and 3 screen 100.
            switch(selection)
            {
            case 2:
                ApplicationController.navigateTo(924, true);
                break;

            case 3:
                ApplicationController.navigateTo(100, true);
                break;

            case 0:
                ApplicationController.navigateTo(988, true);
                break;

            case 1:
                MessageListForm.showMessages(987, true);
                break;

            default:
                System.out.println("Unexpected Error in MainMenuForm.handleKeyPressed");
                break;
            }
            return;
        }
        catch(Exception e)
        {
            System.out.println("MainmenuForm.handleSelection Excepion" + e);
            e.printStackTrace();
        }
    }

    public final boolean handleKey(int keyCode)
    {
        // Right steps one cell forward and left one back, both wrapping through all four; adding 3
        // mod 4 is a step back, so 0 goes to 3. Up and down both add 2, which swaps the row in the
        // 2 by 2 grid: 1 becomes 3 and 3 becomes 1.
        if(keyCode == -5 || keyCode == Canvas.KEY_NUM6 || keyCode == 103 || keyCode == 39)
        {
            selection = (selection + 1) % 4;
            refresh();
            return true;
        }
        if(keyCode == -2 || keyCode == Canvas.KEY_NUM4 || keyCode == 100 || keyCode == 37)
        {
            selection = (selection + 3) % 4;
            refresh();
            return true;
        }
        if(keyCode == -1 || keyCode == Canvas.KEY_NUM2 || keyCode == 114 || keyCode == 38)
        {
            selection = (selection + 2) % 4;
            refresh();
            return true;
        }
        if(keyCode == -6 || keyCode == Canvas.KEY_NUM8 || keyCode == 99 || keyCode == 40)
        {
            selection = (selection + 2) % 4;
            refresh();
            return true;
        }
        if(keyCode == -8 || keyCode == Canvas.KEY_NUM5 || keyCode == 102 || keyCode == 10)
        {
            runSelection();
            return true;
        } else
        {
            // Other keys return false so the caller can handle them.
            return false;
        }
    }

    /**
     * All four icons are assumed to be the size of msgsIcon. A touch selects only when it lands
     * within half an icon of its quadrant's icon centre. For example, with getScreenWidth() 240
     * the left icons sit at x 60, so a touch at x 70 is 50 from the centre and hits when the icon
     * is wider than 20.
     */
    public final boolean handlePointerPressed(int presentx, int presenty)
    {
        int x = 0;
        int w = msgsIcon.getWidth();
        int h = msgsIcon.getHeight();
        // Horizontal positions use getScreenWidth() and vertical ones getAvailableHeight(), as in
        // paint, so both must change together.
        int cursorRelx = presentx - (getScreenWidth() / 2);
        int cursorRely = presenty - (getAvailableHeight() / 2);
        // Quadrant of the touch relative to the screen centre
        if(cursorRely < 0)
        {
            if(cursorRelx < 0)
                x = 0;
            else
                x = 1;
        } else
        if(cursorRelx < 0)
            x = 2;
        else
            x = 3;
        int wStart = Math.abs(cursorRelx);
        int hStart = Math.abs(cursorRely);
        if(Math.abs(wStart - getScreenWidth() / 4) < w / 2 && Math.abs(hStart - getAvailableHeight() / 4) < h / 2)
        {
            selection = x;
            runSelection();
        }
        // The superclass gets the distances from the screen centre, not the raw touch position.
        return super.handlePointerPressed(wStart, hStart);
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        g.setColor(0x2988a7);
        g.fillRect(0, -10, getScreenWidth(), getAvailableHeight() + 10);
        int boundWidth = getScreenWidth();
        int iconWidth = msgsIcon.getWidth();
        int boundHeight = getAvailableHeight();
        int iconHeight = msgsIcon.getHeight();
        // The highlight is painted before the icons, so each icon sits on top of its box.
        paintSelection(g);
        // Anchor 3 is HCENTER | VCENTER, so each icon is centred on a quarter point of the screen,
        // where paintSelection and handlePointerPressed expect it.
        g.drawImage(mapIcon, getScreenWidth() / 4, getAvailableHeight() / 4, 3);
        g.drawImage(msgsIcon, 3 * getScreenWidth() / 4, getAvailableHeight() / 4, 3);
        g.drawImage(networkIcon, getScreenWidth() / 4, 3 * getAvailableHeight() / 4, 3);
        g.drawImage(settingsIcon, 3 * getScreenWidth() / 4, 3 * getAvailableHeight() / 4, 3);
    }

    private void paintSelection(Graphics graphics)
    {
        graphics.setColor(Theme.getHighlightColor());
        switch(selection)
        {
        case 2:
            paintHighlight(graphics, getScreenWidth() / 4, 3 * getAvailableHeight() / 4);
            return;

        case 3:
            paintHighlight(graphics, 3 * getScreenWidth() / 4, 3 * getAvailableHeight() / 4);
            return;

        case 0:
            paintHighlight(graphics, getScreenWidth() / 4, getAvailableHeight() / 4);
            return;

        case 1:
            paintHighlight(graphics, 3 * getScreenWidth() / 4, getAvailableHeight() / 4);
            break;
        }
    }

    private void paintHighlight(Graphics g, int x, int y)
    {
        int w = msgsIcon.getWidth();
        int h = msgsIcon.getHeight();
        // The box is the icon size plus 2 pixels on each side. The orange bar is a fifth of the
        // icon height: with h 40 it is 8 high and spans y+14 to y+22, ending at the box's bottom
        // edge.
        g.fillRect(x - w / 2 - 2, y - h / 2 - 2, w + 4, h + 4);
        g.setColor(0xde5a00);
        g.fillRect(x - w / 2 - 2, y + h / 2 + 2 - (int)((double)h * 0.20000000000000001D), w + 4, (int)((double)h * 0.20000000000000001D));
    }
}
