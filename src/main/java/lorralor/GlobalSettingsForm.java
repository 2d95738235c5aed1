/*
 * Settings screen that shows six exclusive choice groups on a form. The constructor builds the
 * groups from the shared PersistentData instance, preselects the internet, back light, GPS and map
 * provider groups from its fields, and shows the form at once through
 * ApplicationController.setDisplayable. OK copies the chosen values back into that same instance
 * before calling ApplicationController.navigateBack(returnId); Cancel navigates back without
 * writing anything.
 */
package lorralor;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class GlobalSettingsForm extends Form implements CommandListener {

    public ChoiceGroup internetUsage;
    public ChoiceGroup backLight;
    public ChoiceGroup gpsAutoconnect;
    public ChoiceGroup compassMode;
    public ChoiceGroup mapProvider;
    public ChoiceGroup mapTiles;
    
    /**
     * Each form owns its own Ok and Cancel commands, and commandAction tells them apart by
     * reference.
     */
    public Command okCommand = new Command("Ok", Command.OK, 1);
    public Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    /**
     * Passed unchanged to ApplicationController.navigateBack on both OK and Cancel.
     */
    public int returnId;
    public PersistentData settings;

    public GlobalSettingsForm(final int returnId) {
        super("Global Settings");
        this.returnId = returnId;
        buildForm();
    }

    private void buildForm() {
    	
    	// settings is the object returned by getInstance, and OK writes into it directly. Nothing
    	// is written before OK, so Cancel needs no undo.
    	settings = PersistentData.getInstance();
    	
        String [] arr;

        /* Internet Settings */

        arr = new String [] {"Enabled", "Disabled"};
        internetUsage = new ChoiceGroup("Internet Usage", ChoiceGroup.EXCLUSIVE, arr, null);
        // In each of these groups index 0 means true for the field it shows. Internet usage is
        // tied to internetEnabled, back light to backlightOn, and GPS autoconnect to autoConnect.
        // Reordering arr would invert the setting.
        internetUsage.setSelectedFlags(new boolean [] { settings.internetEnabled, !settings.internetEnabled });
     
        
     /* Backlight Settings */
        arr = new String [] {"Always On", "On when active"};
        backLight = new ChoiceGroup("Back Light", ChoiceGroup.EXCLUSIVE, arr, null);
        backLight.setSelectedFlags(new boolean [] { settings.backlightOn, !settings.backlightOn });

        
        /* GPS Autoconnect */
        arr = new String [] {"Enabled", "Disabled"};
        gpsAutoconnect = new ChoiceGroup("GPS Autoconnect", ChoiceGroup.EXCLUSIVE, arr, null);
        gpsAutoconnect.setSelectedFlags(new boolean [] { settings.autoConnect, !settings.autoConnect });


        /* Compass Mode */
        arr = new String [] {"Dampened", "Normal"};
        compassMode = new ChoiceGroup("Compass Mode", ChoiceGroup.EXCLUSIVE, arr, null);

     
        /* Map Provider */
        arr = new String [] {"Google Maps", "Google Satellite Maps", "Virtual Earth", "Yahoo Maps"};
        mapProvider = new ChoiceGroup("Map Provider", ChoiceGroup.EXCLUSIVE, arr, null);
        // tileSource is used as the position in arr, so it must lie between 0 and 3; otherwise
        // setSelectedIndex throws IndexOutOfBoundsException. OK stores getSelectedIndex back,
        // keeping the same numbering.
        mapProvider.setSelectedIndex(settings.tileSource, true);
        
        /* Map Tiles */
        arr = new String [] {"Show", "Hide"};
        mapTiles = new ChoiceGroup("Map Tiles", ChoiceGroup.EXCLUSIVE, arr, null);
        
        
        /* Define UI */
        final Form form = this;
        // deleteAll clears the form first, so each group appears once and in the order appended.
        form.deleteAll();
        form.append(internetUsage);
        form.append(backLight);
        form.append(gpsAutoconnect);
        form.append(compassMode);
        form.append(mapProvider);
        form.append(mapTiles);

       
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
		ApplicationController.setDisplayable(this);
        this.setCommandListener(this);
    }

    public final void commandAction(final Command c, final Displayable d) {
        // Only these two commands are handled; any other command added to the form is ignored.
        if (c == okCommand)
        {
            /* Save Settings */
            settings.internetEnabled = internetUsage.isSelected(0);            	
            settings.backlightOn = backLight.isSelected(0);            	                     
            settings.autoConnect = gpsAutoconnect.isSelected(0);            	                     
                
              settings.tileSource = mapProvider.getSelectedIndex();

    	            // Go back
    	            ApplicationController.navigateBack(returnId);
        }
        else if (c == cancelCommand)
        {
            ApplicationController.navigateBack(returnId);
        }

    }
}
