package lorralor;

import com.lorralor.gps.GPS;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A device profile, that is available phone's features, screen size and other device specific parameters.
 */
public final class DeviceProfile {

    public static int widthReduction = 0;

    public static int heightReduction = 0;

    /** Number of screen size: 0 = small, 1 = big. */
    private static int screenSize = 0;

    public static String licenceText = null;
    public static boolean licenceLoaded = false;

	/** Device manufacturer identifier. */
	public static int deviceProfileId = 0;

    /** Backlight timer. */
    private static Timer flashLightTimer = null;

	/**
	 * @return True if class exists
	 */
	public static boolean hasBluetooth(){ 
		//Check if the SDK has bluetooth feature
		try{  
            Class.forName("javax.bluetooth.BluetoothStateException");
            Class.forName("javax.bluetooth.DeviceClass");
            Class.forName("javax.bluetooth.DiscoveryAgent");
            Class.forName("javax.bluetooth.LocalDevice");
            Class.forName("javax.bluetooth.RemoteDevice");
            Class.forName("javax.bluetooth.ServiceRecord");
            Class.forName("javax.bluetooth.UUID");
            
            return true; 
        } 
        catch(ClassNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
	}
	

	
	/**
	 * @return True if class exists
	 */
	public static boolean hasPim(){
		
		//Check if the SDK has PIM
        try{
        		Class.forName("javax.microedition.pim.PIM");
            Class.forName("javax.microedition.pim.Contact");
            Class.forName("javax.microedition.pim.ContactList");
            return true;
        } 
        catch(ClassNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
	}

	/**
	 * @return True if class exists
	 */
	public static boolean hasLocation(){
		
		// Sony Ericsson profile
		if(deviceProfileId == 3)
			return false;
		
		//Check if the SDK has JSR179 API which is the Location API
        try{
           
        	Class.forName("javax.microedition.location.Location");
            Class.forName("javax.microedition.location.LocationListener");
            Class.forName("javax.microedition.location.LocationProvider");
            return true;
        } 
        catch(ClassNotFoundException ex) {

            return false;
        } 
        
        
	}

	/**
	 * @return True if class exists
	 */
	public static boolean hasFileConnection(){
		
		// Detection relies only on the presence of this property.
		if (System.getProperty("microedition.io.file.FileConnection.version") == null) {
            //javax.microedition.io.file.FileConnection not supported (JSR 75)
            return false;
        }
		return true;
	}

	/**
	 * Loads the device profile specific for device. 
	 * @param gps The object whose resources hold the licence file.
	 * @return The name of the detected profile.
	 */
	public static String loadDeviceProfile(GPS gps){
        // The licence is read before profile detection and on every call.
        loadLicence(gps);
       
		String value, platformName;
        
		// Check the platform
		value = getSystemProperty("microedition.platform");
		
		if (value != null) {
			// The name is lowercased so the tests below ignore case. A missing property gives a
			// blank name, so the string calls below cannot throw.
			platformName = value.toLowerCase();
		}
        else {
        	platformName = new String();
        }
        System.out.println("com.lorralor.sdk.utils.DeviceProfile:loadDeviceProfile():platform is " + platformName);

		// In this if/else chain only the first matching branch sets the id.
		if ((value != null) &&
			(platformName.toLowerCase().indexOf("sagem") != -1)) {
			deviceProfileId = 5;
		}
		else if ( platformName.startsWith( "vs" ) ) {
			deviceProfileId = 8;
		}
        else if ( platformName.startsWith("rim wireless") ){
            // rim devices
            deviceProfileId = 7;
        }
        else if( platformName.indexOf("nokia") != -1 ){
            deviceProfileId = 10;
            // Unique Identifier Checking
            System.getProperty("com.nokia.imei");   // try this first
            System.getProperty("phone.imei");   // try this second
            System.getProperty("com.nokia.IMEI");   // try this last
        }
        else if (platformName.equals("siemens_sx1")) {
            deviceProfileId = 2;
        }
        else if (platformName.indexOf("palm") != -1) {
            deviceProfileId = 6;
        }
        else if (isClassAvailable("com.siemens.mp.lcdui.Image")) {
            deviceProfileId = 2;
        }
		else if ((value != null)  && (
				platformName.indexOf("sonyericsson") != -1) || 
				(platformName.equals("symbianos")) || 
				isClassAvailable("com.sonyericsson.IMEI") || 
				isClassAvailable("com.sonyericsson.imei")) {
			deviceProfileId = 3;		
            System.getProperty("com.sonyericsson.imei");				
		}
		else if (isClassAvailable("com.motorola.phonebook.PhoneBookRecord") ||
				 isClassAvailable("com.motorola.Dialer") ||
				 isClassAvailable("com.motorola.phone.Dialer") ||
				 isClassAvailable("com.motorola.graphics.j3d.Light") ||
				 isClassAvailable("com.motorola.lwt.ComponentScreen") ||
				 isClassAvailable("com.motorola.game.GameScreen")||
				 isClassAvailable("com.motorola.funlight.FunLight") ||
				 isClassAvailable("com.motorola.multimedia.Lighting") ||
				 isClassAvailable("com.motorola.io.ConnectorEvent") ||
				 isClassAvailable("com.motorola.extensions.ScalableJPGImage") ||
				 isClassAvailable("batterylevel") ||
				 isClassAvailable("BatteryLevel")) {
				deviceProfileId = 1;
            }
		else if (isClassAvailable("com.samsung.util.AudioClip") ||
				 isClassAvailable("com.samsung.util.LCDLight") ||
				 isClassAvailable("com.samsung.util.SM") ||
				 isClassAvailable("com.samsung.util.SMS") ||
				 isClassAvailable("com.samsung.util.Vibration") ||
				 platformName.indexOf("samsung") != -1) {
			deviceProfileId = 4;
		}

        // Windows CE devices
        if (platformName.startsWith("windows ce")) {
	    	deviceProfileId = 9;
        }

        // Motorola iDEN profile
        if (isClassAvailable("com.motorola.iden.crypto") ||
            isClassAvailable("com.motorola.iden.lnf.ImageLoader") ||
            isClassAvailable("com.motorola.iden.lnf.LookAndFeelEngine") ||
            isClassAvailable("com.motorola.iden.lnf.FontUtility") ||
            isClassAvailable("com.motorola.iden.lnf.ColorPalette") ||
            isClassAvailable("com.motorola.iden.security.KeyPair") ||
            isClassAvailable("com.motorola.iden.security.KeyPairGenerator") ||
            isClassAvailable("com.motorola.iden.security.MessageDigest") ||
            isClassAvailable("com.motorola.iden.security.KeyPairGeneratorSpi") ||
            isClassAvailable("com.motorola.iden.security.MessageDigestSpi") ||
            isClassAvailable("com.motorola.iden.security.Security") ||
            isClassAvailable("com.motorola.iden.security.Signature") ||
            isClassAvailable("com.motorola.iden.security.GeneralSecurityException") ||
            isClassAvailable("com.motorola.iden.crypto.Cipher") ||
            isClassAvailable("com.motorola.iden.crypto.KeyAgreement") ||
            isClassAvailable("com.mot.iden.multimedia.Lighting") ||
            isClassAvailable("com.mot.iden.t9.T9") ||
            isClassAvailable("com.mot.iden.t9.T9Exception") ||
            isClassAvailable("com.mot.iden.voicenote.VoiceNote") ||
            isClassAvailable("com.mot.iden.voicenote.VoiceNoteException")) {
            deviceProfileId = 11;
        }

		// The profile is applied before screen detection. Commands.init runs inside applyProfile.
		applyProfile(deviceProfileId);
        
        detectScreenSize();

	    return getProfileName(deviceProfileId);
	}


    /**
     * Checks if class is available.
     * @param className     Class name to check
     * @return True if class exists
     */
    private static boolean isClassAvailable(String className) {
	// Any exception from the lookup counts as "not available" and is not printed.
	try {
	    Class.forName(className);
	    return true;
	}
	catch (Exception e) {
	    // Don't print exception
	    return false;
	}
    }

    /**
     * Loads the system licence.
     */
    private static void loadLicence(GPS gps) {
        // The path is resolved against the class of the given object.
        InputStream is = gps.getClass().getResourceAsStream("/gps/licence.txt");

        if(is == null){
           licenceText = null;
           System.out.println("Lic String null");
        } else {
            try
              {
                StringBuffer sb = new StringBuffer ();
                int ch;
                // Each byte becomes one char, so only single-byte text reads as written.
                while ((ch = is.read ()) != -1)
                  {
                    sb.append ((char) ch);
                  }

                licenceText = sb.toString();
                System.out.println("Lic String: " + licenceText);
              }
            catch (Exception e)
              {
                System.out.println("com.lorralor.sdk.utils.GPSWSecurity:" +
                                   "initialize()" +
                                   ":Exception: " +
                                   e);
                // A read failure leaves no partial licence text.
                licenceText = null;
              }
        }
    } 

    /**
     * Get value of sytem property or null if property not available.
     * @param key           Property's key.
     * @return Property's value or null.
     */
    private static String getSystemProperty(String key) {
    try {
        return System.getProperty(key);
        }
        catch (Exception e) {
        }
        return null;            
    }

    /**
     * Applies the given device profile.
     */
    private static void applyProfile(int profile) {
        
        System.out.println("com.lorralor.sdk.utils.DeviceProfile:loadDeviceProfile()" +
				           ":Setting profile for " + profile);
        
	    // Profiles not listed get the default quality, so the backlight period never divides by 0.
	    switch (profile) {
		    case 3:
			    DisplayMode.setQualityLow(); 
			    break;
		    case 1:
		        DisplayMode.setQualityMax();
	            break;			
            case 7:
                DisplayMode.setQualityDefault();
                break;
		    case 10:
		    	DisplayMode.setQualityHigh(); 
		    	break;
            case 11:
                DisplayMode.setQualityExtra();
                break;
		    default:
		        DisplayMode.setQualityDefault();
		        break;
	    }
	    Commands.init();
    }
    
    /**
     * Returns name of a given profile.
     * @param profile Profile's identifier.
     * @return Name, or "Generic" followed by the identifier.
     */
    private static String getProfileName(int profile) {
        // An unlisted id, for example 5, gives "Generic 5".
        switch (profile) {
            case 4:            return "Samsung";
            case 3:            return "Sony Ericsson";
		    case 11:           return "Motorola Iden";
		    case 1:            return "Motorola";
            case 10:    	   return "Nokia";
		   	case 2:    		   return "Siemens";
            case 6:            return "Palm";
            case 7:            return "RIM";
            case 9:            return "Windows";
        }
        return "Generic " + profile;
    }

    /**
     * Starts the backlight flashing timer.
     */
    public static void startBacklightTimer() {
        TimerTask flashLight = new TimerTask() {
            public final void run() {
                // Switch on. DisplayMode.level flashes per minute.
                ApplicationController.getDisplay().flashBacklight(DisplayMode.level);
            }
        };
        flashLightTimer = new Timer();
        // The first flash runs at once; after that the period is 60000 / DisplayMode.level ms. For
        // example, level 4 gives a flash every 15000 ms. applyProfile never leaves level at 0.
        flashLightTimer.scheduleAtFixedRate(flashLight, 0, 
                60000/DisplayMode.level);
    }

	/**
	 * @return Number of screen which can be:  0 = small, 1 = big.
	 */
	public static int getScreenSize() { 
		return screenSize;
	}

	/**
	 * Detects screen size: small = 0, big = 1.
	 */
    private static void detectScreenSize() { 
    		// A throwaway canvas used only to measure the display.
    		Canvas tempCanvas = new Canvas() {
		        public void paint(Graphics g) {
		        }
    	    };

    	    // Full-screen mode makes the width and height cover the whole display.
    	    tempCanvas.setFullScreenMode(true);
	    System.out.println("print canvas size " + tempCanvas.getWidth() + ":" + tempCanvas.getHeight());
    	    int width= tempCanvas.getWidth();
    		int height = tempCanvas.getHeight(); 
    		
    		// 200x240 or larger counts as big (1), and larger than 150x175 counts as small (0).
    		// For example, 176x208 gives 0. Anything smaller leaves screenSize unchanged, starting
    		// at 0.
    		if (height >= 240 & 
    			width >= 200) { 
    			screenSize = 1; 
    		} else {
    			if (height > 175 &
    		   		width > 150) {
    		   		screenSize = 0;
    		   	} 
    		}
    		System.out.println("Screen dimension " + width + "*" + height); 
    }
}
