/*
 * Draws a menu of four icons in a two-by-two grid, tracks one selected cell and opens the matching
 * screen. Cells are numbered 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right. handleKey
 * moves through this numbering. paint and paintSelection place icons at the quarter points of the
 * screen width and available height, and handlePointerPressed maps a touch back to a cell using
 * the same quarter points. onSelect turns a cell index into navigation for soft-key, key and touch
 * selection alike.
 */
package lorralor;

import com.lorralor.gps.GPS;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** "My Maps" menu: a 2x2 grid of icons, chosen by keys or by touch. */
public final  class MainMenuForm extends CustomizedForm {
    
   private MenuCommand selectCommand = new MenuCommand("Select");
    private MenuCommand backCommand = new MenuCommand("Back");
    /**
     * Index of the highlighted cell, kept within 0..3 by the modulo steps in handleKey.
     */
    private int selectedIndex = 0;
   private Image streamIcon,poiIcon,storiesIcon,eventIcon;

    public MainMenuForm() {
        super(ApplicationController.getScreens());
        
	GPS.collectGarbage();        
	streamIcon = GraphicsFactory.loadImage("streamIcon");
        poiIcon = GraphicsFactory.loadImage("poiIcon");
        storiesIcon = GraphicsFactory.loadImage("storiesIcon");
        eventIcon = GraphicsFactory.loadImage("eventIcon");
	GPS.collectGarbage();
    }

    public final  void showForm(boolean reset) {

        clearForm();
        host.setTitle("My Maps");

        if (reset) {
            // Without reset, the previous selection is kept when the menu is shown again.
            selectedIndex = 0;
        }
        setSoftKeyLabels("Back", "Select");

        host.currentList.addCommand(backCommand, 12);
        host.currentList.addCommand(selectCommand, 11);
        host.currentList.setCommandListener(this);
    }

    public final  void handleCommand(MenuCommand cmd) {

        if (cmd == selectCommand) {
            onSelect();
        }else if (cmd == backCommand) {
            ApplicationController.navigateTo(987,true);
        }                
    }

    private void onSelect() {
	try {
	    // Cell 0 navigates directly; cells 1 to 3 first set the list display mode shared with the
	    // list screen.
	    switch (this.selectedIndex) {
            case 0: {                
                ApplicationController.navigateTo(4,true);                
                break;
            }
            case 1:
                {     
                    openPoiList();
                    break; 
                }
            case 2:
                {                    
                    openStoriesList();
                    break;
                }
            case 3:
                {                    
                    openEventsList();
                    break;                    
                }
            default:{
                System.out.println("Unexpected Error in MainMenuForm.handleKeyPressed");
            } 
	    }
	} catch(Exception e) {
	    System.out.println("MainmenuForm.handleSelection Excepion"+e);
            e.printStackTrace();
	}
    }

    public final  boolean handleKey(int keyCode) {
        if (keyCode == -5 || keyCode == '6' || keyCode == 'g' || keyCode == 39) {
            // Moves to the next cell in reading order and wraps: from 1 it moves to 2 on the next
            // row, and from 3 back to 0.
            this.selectedIndex = ((this.selectedIndex + 1) % 4);
            refresh();
            return true;
        } else if (keyCode == -2 || keyCode == '4' || keyCode == 'd' || keyCode == 37) {
            // Moves to the previous cell. Adding 4 before the modulo makes 0 wrap to 3 rather than
            // -1.
            this.selectedIndex = ((this.selectedIndex + 4 - 1) % 4);
            refresh();
            return true;
        } else if (keyCode == -1 || keyCode == '2' || keyCode == 'r' || keyCode == 38) {
            // Moves up one row. Stepping by 2 modulo 4 swaps rows, so 3 goes to 1 and 0 goes to 2.
            this.selectedIndex = ((this.selectedIndex + 4 - 2) % 4);
            refresh();
            return true;
        } else if (keyCode == -6 || keyCode == '8' || keyCode == 'c' || keyCode == 40) {
            this.selectedIndex = ((this.selectedIndex + 2) % 4);
            refresh();
            return true;
        } else if (keyCode == -8 || keyCode == '5' || keyCode == 'f' || keyCode == 10) {
            onSelect();
            return true;
        } else {
            return false;
        }
    }
    
    public final  boolean handlePointerPressed(int x, int y) {
        int iconWidth = poiIcon.getWidth(); 
        int iconHeight = poiIcon.getHeight(); 
        // centerx uses the screen width and centery the available height, the same pairing paint
        // uses to place icons. Keep both in step.
        int centerx = getScreenWidth()/2;
        int centery = getAvailableHeight()/2;
        int relativeX = x - centerx;
        int relativeY = y - centery;
        int quadrant = 0;
        // quadrant of the touch: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
        if (relativeY < 0)
            {
            if (relativeX < 0)
                quadrant = 0;
            else
                quadrant = 1;
            }
        else
            {
            if(relativeX < 0)
                quadrant = 2;
            else
                quadrant = 3;
            }
        // Folding with abs maps every quadrant onto the top-left one, so a single test is enough:
        // the touch must lie within half an icon of the quarter point on both axes. For example,
        // take width 240, available height 280 and a 48x48 icon. A touch at (50, 60) gives
        // relative (-70, -80), quadrant 0 and folded (70, 80). Since |70-60| = 10 and |80-70| = 10
        // are both under 24, cell 0 is selected.
        int foldedX = Math.abs(relativeX);
        int foldedY = Math.abs(relativeY);
        if ( Math.abs(foldedX - getScreenWidth() / 4) < iconWidth / 2 
             && Math.abs(foldedY - getAvailableHeight() / 4) < iconHeight / 2 )
            {
            // A hit both selects and opens the cell; a miss leaves selectedIndex unchanged.
            this.selectedIndex = quadrant;
            onSelect();
            } 
        
        // The superclass receives the folded distances, not the raw touch coordinates.
        return super.handlePointerPressed(foldedX, foldedY);        
    }

    public final  void paint(Graphics g) {
        super.paint(g);     
         g.setColor(0x2988A7);
         // The background starts at y = -10 and is 10 pixels taller, so it also covers the ten
         // pixels above the origin.
         g.fillRect(0, -10, getScreenWidth(), getAvailableHeight()+10);
        // The highlight is drawn before the icons so the icons sit on top of it.
        paintSelection(g);
        g.drawImage(streamIcon, getScreenWidth() / 4, getAvailableHeight() / 4, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(poiIcon, 3 * getScreenWidth() / 4, getAvailableHeight() / 4, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(storiesIcon, getScreenWidth() / 4, 3 * getAvailableHeight() / 4, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(eventIcon, 3 * getScreenWidth() / 4, 3 * getAvailableHeight() / 4, Graphics.HCENTER | Graphics.VCENTER);        
    }
    private void paintSelection(Graphics g )    {
        g.setColor(Theme.getHighlightColor());
        switch (selectedIndex) {
            case 0:
                this.paintHighlight(g,getScreenWidth() / 4, getAvailableHeight() / 4 );
                break;
            case 1:
                this.paintHighlight(g,3* getScreenWidth() / 4, getAvailableHeight() / 4);
                break;
            case 2:
                this.paintHighlight(g,getScreenWidth() / 4, 3* getAvailableHeight() / 4);
                break;
            case 3:
                this.paintHighlight(g,3* getScreenWidth() / 4, 3* getAvailableHeight() / 4);
                break;
        }                
    }
    /**
     * The highlight is the icon's size plus a 2-pixel margin on each side, centered on (left,
     * top); poiIcon's size is used for every cell.
     */
    private void paintHighlight(Graphics g,int left, int top)
    {
        int iconWidth = poiIcon.getWidth(); 
        int iconHeight = poiIcon.getHeight(); 
        g.fillRect(left - (iconWidth / 2) - 2, top - (iconHeight / 2) - 2, (iconWidth + 4), (iconHeight + 4));
        // The bar's height is 20% of the icon height, truncated, so a 48-pixel icon gives a
        // 9-pixel bar.
        g.setColor(0xDE5A00);       
        // bar along the bottom edge of the highlight
        g.fillRect(left - (iconWidth / 2) - 2, top + (iconHeight / 2) + 2 - (int) (iconHeight * 0.2), iconWidth + 4,
                (int) (iconHeight * 0.2));
       
    }

private static  void openPoiList() {
        
        // Sets the display mode shared through AbstractDisplayList before navigating, so the list
        // screen opens in the matching view: 2 here, 3 for stories and 5 for events.
        PoiMenuForm.setListMode(PoiMenuForm.modeDefault);                
        AbstractDisplayList.displayMode = 2;
        LocateOnMapReport.selectListView();
        
        ApplicationController.navigateTo(14,true);                
                
       }
       
    private static  void openStoriesList() {
        AbstractDisplayList.displayMode = 3;
        LocateOnMapReport.selectListView();
        ApplicationController.navigateTo(14,true);                
       }       
       
    private static  void openEventsList() {
        AbstractDisplayList.displayMode = 5;
        LocateOnMapReport.selectListView();
        ApplicationController.navigateTo(14,true);       
           
       }
}
