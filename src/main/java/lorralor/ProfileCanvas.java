/*
 * Paints a full-screen white splash with a centred logo and three centred text lines below it: the
 * profile name given to the constructor and two fixed footer strings.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProfileCanvas extends Canvas
{
    public Image logo = null;
    public String profileName;
    
    public ProfileCanvas(String name)
    {
        profileName = name;
    }
    
    public void paint(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        g.setColor(0, 0, 0);
        
        // The logo image is loaded again on every paint and kept in the public logo field.
        logo = GraphicsFactory.loadImage("trackutlogo");
        
        // Positions are integer percentages of the canvas height: on a 320-pixel-high screen the
        // logo is centred at y 128 and the three text lines start at y 234, 266 and 288.
        int logoYPos = getHeight()*40/100;
        
        g.drawImage(logo, getWidth()/2, logoYPos, g.HCENTER | g.VCENTER);

        Font for_Font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
       
        g.setFont(for_Font);
            
        String profileNameStr = "Profile : " + profileName;
        
        g.drawString(profileNameStr, getWidth()/2,
                     getHeight()-(getHeight()*27/100), g.TOP | g.HCENTER);
        
        g.drawString("© Acme Mobile Co.", getWidth()/2,
                     getHeight()-(getHeight()*17/100), g.TOP | g.HCENTER);
        
        g.drawString("www.acme-mobile.example", getWidth()/2,
                     getHeight()-(getHeight()*10/100), g.TOP | g.HCENTER);
    }
}
