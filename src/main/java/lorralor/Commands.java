package lorralor;

import javax.microedition.lcdui.Command;

public final class Commands {

	public static MenuCommand okCommand;
	public static MenuCommand cancelCommand;
	public static MenuCommand backCommand;
	
	static {
		okCommand = new MenuCommand("Ok");
		cancelCommand = new MenuCommand("Cancel");
		backCommand = new MenuCommand("Back");
		new MenuCommand("Select");
		
		// The second argument is the MIDP command type (2 BACK, 3 CANCEL, 4 OK, 6 STOP, 7 EXIT, 8
		// ITEM); the third is priority, and lower values rank first.
		new Command("Hide", 2, 11);
		new Command("Disconnect", 6, 1);
		new Command("Menu/Back", 8, 11);
		new Command("Back", 2, 11);
		new Command("Cancel", 3, 11);
		new Command("Select", 8, 11);
		new Command("Exit", 7, 5);
		new Command("Delete", 4, 12);
		new Command("Ok", 4, 1);
		new Command("Load", 4, 10);
		new Command("Save", 4, 10);
		new Command("", 8, 11);
		
		
	}
	
	
	
	private static void initForNokia() {
		System.out.println("com.lorralor.sdk.utils.Commands:initializeForNokia():initialized for nokia...");
		
		new Command("Exit", 7, 5);
		new Command("Select", 4, 11);
		new Command("Menu/Back", 2, 100);
		new Command("", 2, 11);
		
	}
	
	
	private static void initForSonyEricsson() {
		System.out.println("com.lorralor.sdk.utils.Commands:initializeForSE():Inside Sony Ericsson");
		
		new Command("Select", 8, 111);
		new Command("Exit", 8, 11);
		new Command("Back", 8, 5);
		
		new Command("Back", 2, 11);
		
	}
	
	/**
	 * Any unmatched profile gets the same set as profile 10.
	 */
	private static void initFallback() {
		initForNokia();
	}
	
	public static void init() {
		// The profile id picks the device command set; only ids 3 and 10 have their own.
		switch (DeviceProfile.deviceProfileId) {
    	case 3:    
    		
    		initForSonyEricsson();	
    		
    		break;

    	case 10:    
    		
    		initForNokia();
    		
       		break;

    	default:
    		initFallback();
    		break;
    	
		}
	}
	
}
