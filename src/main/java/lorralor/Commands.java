/*
 * Sets up the app's menu commands. Loading the class runs the static block, which fills okCommand,
 * cancelCommand and backCommand with MenuCommand objects and builds a fixed set of LCDUI commands.
 * init() then builds a further device-specific set, chosen by DeviceProfile.deviceProfileId.
 */
package lorralor;

import javax.microedition.lcdui.Command;

public final class Commands {

	/**
	 * Assigned once in the static block when the class loads, so they are set before any code can
	 * read them.
	 */
	public static MenuCommand okCommand;
	public static MenuCommand cancelCommand;
	public static MenuCommand backCommand;
	
	static {
		okCommand = new MenuCommand("Ok");
		cancelCommand = new MenuCommand("Cancel");
		backCommand = new MenuCommand("Back");
		new MenuCommand("Select");
		
		// The third argument is the priority, and lower values rank first.
		new Command("Hide", Command.BACK, 11);
		new Command("Disconnect", Command.STOP, 1);
		new Command("Menu/Back", Command.ITEM, 11);
		new Command("Back", Command.BACK, 11);
		new Command("Cancel", Command.CANCEL, 11);
		new Command("Select", Command.ITEM, 11);
		new Command("Exit", Command.EXIT, 5);
		new Command("Delete", Command.OK, 12);
		new Command("Ok", Command.OK, 1);
		new Command("Load", Command.OK, 10);
		new Command("Save", Command.OK, 10);
		new Command("", Command.ITEM, 11);
		
		
	}
	
	
	
	private static void initForNokia() {
		System.out.println("com.lorralor.sdk.utils.Commands:initializeForNokia():initialized for nokia...");
		
		new Command("Exit", Command.EXIT, 5);
		new Command("Select", Command.OK, 11);
		new Command("Menu/Back", Command.BACK, 100);
		new Command("", Command.BACK, 11);
		
	}
	
	
	private static void initForSonyEricsson() {
		System.out.println("com.lorralor.sdk.utils.Commands:initializeForSE():Inside Sony Ericsson");
		
		new Command("Select", Command.ITEM, 111);
		new Command("Exit", Command.ITEM, 11);
		new Command("Back", Command.ITEM, 5);
		
		new Command("Back", Command.BACK, 11);
		
	}
	
	private static void initFallback() {
		initForNokia();
	}
	
	/**
	 * Profile 3 gets the Sony Ericsson set and 10 gets the Nokia set. Every other id goes through
	 * initFallback, which runs the Nokia set as well.
	 */
	public static void init() {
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
