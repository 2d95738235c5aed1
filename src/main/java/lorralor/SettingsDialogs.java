/*
 * Gathers static entry points that build and show the settings screens and run a few server calls.
 * Most dialogs are OptionDialog subclasses whose onOption writes the chosen value into the shared
 * PersistentData. The current value is turned into a list position first and applied with
 * setSelectedIndex or setSelectedFlags after showScreen. logout and syncPois post requests on a
 * NetworkPostThread and report through the progress screen. fetchAppSettings loads a tile URL
 * asynchronously into the field for the current map provider.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/**
 * Static entry points for the settings screens. Most dialogs here return to settings.lastScreenId.
 */
public final  class SettingsDialogs {

    /**
     * Captured once from PersistentData.getInstance() when the class loads; some methods use this
     * field, while others call getInstance() again.
     */
    public static PersistentData settings = PersistentData.getInstance();
    /**
     * Set true only when the forced-address option is picked in the GPS mode dialog, and reset to
     * false each time that dialog opens.
     */
    public static boolean forcedGpsSelected = false;

    public static void showMenuTypeSettings() {
        // Menu type is kept in the popupMenu flag: true means "Popup Menu" (index 0).
        int selectedIndex = settings.popupMenu ? 0 : 1;
        // Choosing an option writes popupMenu and returns to lastScreenId at once.
        CustomizedForm f = new OptionDialog("Menu Type", new String[]{"Popup Menu", "System menu"}, settings.lastScreenId, true) {
            public final  void onOption(String item, int index){
                settings.popupMenu = index == 0 ? true : false;
                ApplicationController.navigateBack(settings.lastScreenId);
            }
        };
        ApplicationController.showScreen(f);
        f.setSelectedIndex(selectedIndex);
    }

    public static void showKeypadSettings() {
        // Keypad type is kept in qwertyKeypad: true means Qwerty (index 0).
        final int selectedIndex = settings.qwertyKeypad ? 0 : 1;
        CustomizedForm f = new OptionDialog("Keypad Type", new String[]{"Qwerty keypad", "T9 keypad"}, settings.lastScreenId, true) {
            // Remembers the value shown on opening so onOption can tell whether the keypad type
            // actually changed.
            private final  int initialIndex = selectedIndex;
            public final  void onOption(String item, int index) {
                boolean keypadTypeChanged = index != initialIndex;
                // Only an actual change replaces the search index, with a CaseInsensitiveIndex for
                // Qwerty or a T9Index for T9, and then passes friends, groups and places back
                // through their setters. Picking the same type only navigates back.
                if (keypadTypeChanged) {
                    PersistentData.getInstance().qwertyKeypad = (index == 0);
                    if (PersistentData.getInstance().qwertyKeypad) {
                        ApplicationController.setSearchIndex(new CaseInsensitiveIndex());
                    } else {
                        ApplicationController.setSearchIndex(new T9Index());
                    }
                    
                    ListCache current = PersistentData.currentUser;
                    current.setFriends(current.friends);
                    current.setGroups(current.groups);
                    current.setPlaces(current.places);
                }
            ApplicationController.navigateBack(settings.lastScreenId);
            }
        };
        ApplicationController.showScreen(f);
        f.setSelectedIndex(selectedIndex);
    }

    public static void showAutoConnectSettings() {
        // Auto-connect is kept in autoConnect: true means "Yes" (index 0).
        final int selectedIndex = settings.autoConnect ? 0 : 1;
        CustomizedForm f = new OptionDialog("Do you need to auto connect?", new String[]{"Yes - Always connect automatically.", 
            "No - Connet for this time only."}, settings.lastScreenId,true) {
            private final  int initialIndex = selectedIndex;
            public final  void onOption(String item, int index) {
                // autoConnect is written only when the answer differs from the value at opening.
                boolean autoConnectChanged = index != initialIndex;
                if (autoConnectChanged) {
                   if(index==0){
                       PersistentData.getInstance().autoConnect = true;
                   }else{
                       PersistentData.getInstance().autoConnect = false;
                       
                   }
                }
            ApplicationController.navigateBack(settings.lastScreenId);
            }
        };
       // This runs while the dialog is being set up, before any answer. With neither provider flag
       // set and an empty gpsAddress, it only shows a message.
       if(PersistentData.bluetoothSupported==false && PersistentData.locationSupported==false
               && PersistentData.getInstance().gpsAddress.equals("")){
                   ApplicationController.informMessage("No GPS Mode to connect!");
       }else{
               System.out.println("SettingsMenu.handleCommandAction(connectCmd)");
                 // Connecting starts here, before the user answers, whenever either provider flag
                 // is set or gpsAddress is non-empty.
                 ApplicationController.connect();
       }
        ApplicationController.showScreen(f);
        f.setSelectedIndex(selectedIndex);
    }

    public static void showForcedGpsAddressSettings() {   
        System.out.println("inside forced settings... ");
        // The form is pre-filled with the current gpsAddress.
        AbstractInputForm form = new AbstractInputForm(settings.lastScreenId,settings.lastScreenId, "GPS Device","Address",settings.gpsAddress,32) {
            public final  void onSubmit(String address) {
                System.out.println("in update");
                // Null or empty input leaves the stored gpsAddress unchanged.
                if (address == null || address.equals("")) {
                    return;
                }
                settings.gpsAddress = address;
            }
        };
        System.out.println("before setAct");
        ApplicationController.showScreen(form);
        System.out.println("after setAct");
    }

    public static void showGpsModeSettings() {
        String[] items = new String[4];
        int index = 0, selectedIndex = 0;
        forcedGpsSelected=false;
        // Options are appended only for features the device reports. With both present, Bluetooth
        // is 0, Inbuilt 1 and the forced address 2; if gpsMode matches neither, the selection
        // stays at 0.
        if (DeviceProfile.hasBluetooth()) {
            // gpsMode 1 is Bluetooth and 2 is Inbuilt. selectedIndex is a position in the list
            // as built, so without Bluetooth, Inbuilt is at 0.
            if (settings.gpsMode == 1) {
                selectedIndex = index;
            }
            items[index++] = "Bluetooth";
        }
        if (DeviceProfile.hasLocation()) {
            if (settings.gpsMode == 2) {
                selectedIndex = index;
            }
            items[index++] = "Inbuilt";
        }
        items[index++] = "Forced GPS Address";
        if (index == 0) {
            return;
        }
        CustomizedForm f = new OptionDialog("GPS Mode", items, settings.lastScreenId, false) {
            public final  void onOption(String item, int index) {
                // The forced address opens its own form and leaves gpsMode unchanged.
                if (item.equals("Forced GPS Address")) { 
                    System.out.println("inside forced GPS Option... ");
                    forcedGpsSelected=true;    
                    showForcedGpsAddressSettings();
                    
                }
                if (item.equals("Bluetooth")) {
                    settings.gpsMode = 1;
                } else {
                    if (item.equals("Inbuilt")) {
                        settings.gpsMode = 2;
                    }
                }
            }
        };
        ApplicationController.showScreen(f);
        f.setSelectedIndex(selectedIndex);
    }

    public static void showProxySettings() {
        ProxySettingsScreen proxysettingsForm = new ProxySettingsScreen(settings.lastScreenId) {
        };
        ApplicationController.showScreen(proxysettingsForm);
    }

    public static void showAboutSettings() {
        AboutScreen aboutForm = new AboutScreen(settings.lastScreenId);
        ApplicationController.showScreen(aboutForm);
    }

    public static void showGeneralSettings() {
        GlobalSettingsForm generalForm = new GlobalSettingsForm(settings.lastScreenId);
        // General settings goes through setDisplayable, while the other screens here use
        // showScreen.
        ApplicationController.setDisplayable(generalForm);
    }


    /**
     * Requests the tile URL for the current tileSource. Each line received is stored in the field
     * for that source: 0 street, 1 satellite, 3 Yahoo. Any other value, such as 2, stores nothing.
     * With showMessage true, a success message is shown for each line.
     */
    public static void fetchAppSettings(final boolean showMessage) {
        // tileSource is fixed into the query string now, but the callback reads tileSource again
        // when a line arrives.
        String type = String.valueOf(settings.tileSource);
         String urlForAppSettings = "http://maps-service.example/urls.php?type=" + type;

        TextLoader l = new TextLoader(false) {
            public final  void onLineReceived(String url) {
                System.out.println(url);
                // store the received tile URL for the current map provider
                switch (settings.tileSource) {
                    case 3: {
                        settings.yahooTileUrl = url;
                        break;
                    }
                    case 1: {
                        settings.satelliteTileUrl = url;
                        break;
                    }
                    case 0: {
                        settings.streetTileUrl = url;
                        break;
                    }
                    default: {
                    }
                }
                if (showMessage) {
                    ApplicationController.informMessage(" Received application settings successfully.");
                }
            }
        };
        l.loadAsync(urlForAppSettings);
    }

    public static void showMapProviderSettings() {
        Form aboutForm = new Form("Map Provider");
        String[] providers = new String[]{"Google Maps", "Google Satellite Maps", "Virtual Earth", "Yahoo Maps"};
        // List positions equal tileSource values, so the chosen index is stored directly and the
        // current tileSource preselects its entry.
        CustomizedForm f = new OptionDialog("Map provider", providers, settings.lastScreenId, true) {
            public final  void onOption(String item, int index) {
                settings.tileSource = index;
            }
        };
        ApplicationController.showScreen(f);
        f.setSelectedIndex(settings.tileSource);
    }

    /**
     * Stops the location daemon before signing out. It is restarted only when the response is
     * null, empty or "Network Error", or when onError fires; a failure code from the server leaves
     * it stopped.
     */
    public static void logout() {
        ApplicationController.stopLocationDaemon();
        Vector params = new Vector();
        Vector paramTypes = new Vector();
        params.addElement("logoutUser");
        params.addElement(settings.session);
        paramTypes.addElement("String");
        // One type string per parameter: the method name and the session.
        paramTypes.addElement("String");
        ApplicationController.startProgress(8, settings.lastScreenId, true, false);
        ApplicationController.updateProgressText("Signing out...");
        NetworkPostThread xmlRpcThread = new NetworkPostThread(NetworkPostThread.baseUrl + "auth" + NetworkPostThread.rpcPath, "logoutUser", "auth", params, paramTypes) {
            public final void onResponse(String response) {
                if (response != null && !response.equals("") && !response.equals("Network Error")) {
                    try {
                        JsonParser jsonParser = new JsonParser(response);
                        JsonArray jsonArray = jsonParser.get("result");
                        Integer result = (Integer) jsonArray.get(0);
                        // Results 0 and -1000 both reset the application; 555 shows the server's
                        // own message from element 1.
                        if (result.intValue() == 0) {
                            ApplicationController.resetApp();
                            ApplicationController.updateProgressText("User logged out successfully!!");
                            ApplicationController.finishProgress(4);
                        } else if (result.intValue() == -1000) {
                            ApplicationController.resetApp();
                            ApplicationController.updateProgressText("Logged out. Session already expired! " + result.intValue());
                            ApplicationController.finishProgress(4);
                        } else if(result.intValue()== 555){          
                                ApplicationController.updateProgressText(jsonArray.getString(1));
                                ApplicationController.finishProgress(2);
                        }else {
                            ApplicationController.updateProgressText("Log out failed!!" + result.intValue());
                            ApplicationController.finishProgress(2);
                        }
                    } catch (ReceiverException ex) {
                        System.out.println("Exception: " + ex.getMessage());
                        ApplicationController.updateProgressText("Log out failed!!");
                        ApplicationController.finishProgress(2);
                    } catch (Exception e) {
                        ApplicationController.updateProgressText("Log out failed!!");
                        ApplicationController.finishProgress(2);
                        e.printStackTrace();
                    }
                } else {
                    ApplicationController.startLocationDaemon();
                    ApplicationController.updateProgressText("Network Busy! Try Later!");
                    ApplicationController.finishProgress(2);
                }
            }

            public final void onError(String error) {
                ApplicationController.startLocationDaemon();
                ApplicationController.updateProgressText("Unexpected Error! Try Again!");
                ApplicationController.finishProgress(2);
            }
       };
        xmlRpcThread.start();
    }

    public static void showMapCacheSettings() {
        String[] items = new String[]{"Low", "Medium", "High", "Very High"};
        // This dialog returns to screen 100 rather than to lastScreenId.
        CustomizedForm f = new OptionDialog("Map cache size", items, 100 , false) {
            public final  void onOption(String item, int index) {
                try {
                    // Opening with createIfNecessary false throws if the store does not exist, and
                    // the catch then leaves mapCacheSize unchanged.
                    RecordStore rs = RecordStore.openRecordStore("MobileTrackut-MapData", false);
                    int capacity = DataSource.capacities[index];
                    // Room is counted as the available space plus the store's current size. If
                    // that total is below the capacity for the chosen index, mapCacheSize is not
                    // changed.
                    if (rs.getSizeAvailable() + rs.getSize() < capacity){
                        ApplicationController.informMessage("Not enough resources in mobile to set this cache Size." +
                                " Select a lower cache Size option.");
                        return ;
                    }
                    PersistentData.getInstance().mapCacheSize = index;
                } catch (Exception e) {
                    return ;
                }
            }
        };
        ApplicationController.showScreen(f);
    }

    public static void showUserTagSettings() {
        // The options are ListCache.categoryNames, so option i corresponds to bit i of tagMask.
        BaseForm f = new UserTagsDialog("UserTags", BaseForm.MULTIPLE_CHOICE,ListCache.categoryNames,100 , false);
        // tagMask holds the tag mask, where bit i set means tag i is selected. For example, 5
        // (binary 101) selects tags 0 and 2. An int gives at most 32 flags.
        int mask = PersistentData.currentUser.tagMask;
        int flag = 1;
        boolean [] selectedValues = new boolean[32]; 
        // Decodes all 32 bits, however many categories there are.
        for (int i=0; i<32;i++){
            if ((mask & flag) != 0){
                selectedValues[i] = true;
            }
            flag = flag << 1;
        }
        ApplicationController.showScreen(f);
        // The flags are applied after the dialog is shown; UserTagsDialog.onOption turns them back
        // into a mask.
        f.setSelectedFlags(selectedValues);
        
    }


    public static void showNotifyNearbySettings () {
        BaseForm f = new OptionDialog("Notify nearby", BaseForm.MULTIPLE_CHOICE, 
                new String[] {"Friends", "My places", "Community places"}, 100 , false) {
            public final  void onOption(String item, int index) {
                // Flags arrive in the order of the options list: position 0 goes to
                // notifyMessages, 1 to notifyFriends and 2 to notifyEvents. The same order
                // preloads them below.
                boolean[] values = getSelectedFlags();
                PersistentData.getInstance().notifyMessages = values[0];
                PersistentData.getInstance().notifyFriends = values[1];                
                PersistentData.getInstance().notifyEvents= values[2];                
            }
        };
        boolean[] selectedValues = new boolean[3];
        selectedValues[0] = PersistentData.getInstance().notifyMessages; 
        selectedValues[1] = PersistentData.getInstance().notifyFriends;
        selectedValues[2] = PersistentData.getInstance().notifyEvents;
        ApplicationController.showScreen(f);
        f.setSelectedFlags(selectedValues);
    }

    /**
     * Starts a POI sync whose first parameter and type are empty and whose second parameter is the
     * session.
     */
    public static void syncPois() {
        String title = "Synchronizing ...";

        ApplicationController.startProgress(100, 100, false, false);
        ApplicationController.updateProgressText(title);
        Vector params = new Vector();
        params.addElement("");
        params.addElement(PersistentData.getInstance().session);
        Vector paramTypes = new Vector();
        paramTypes.addElement("");
        paramTypes.addElement("String");
        // This is the same call UserTagsDialog makes when a tag is switched on, but here with
        // progress feedback.
        NetworkPostThread xmlRpcThread = new NetworkPostThread(NetworkPostThread.baseUrl + "location/rpc.go", "SyncPOIS", "", params, paramTypes) {
            public final void onResponse(String response) {
                // Unlike logout, an empty response counts as success here; only null or "Network
                // Error" report a busy network.
                if (response != null && !response.equals("Network Error")) {
                    ApplicationController.updateProgressText( "Synchronization done successfully");
                    ApplicationController.finishProgress(4);
                } else {
                    ApplicationController.updateProgressText("Network Busy! Try Later!");
                    ApplicationController.finishProgress(2);
                }
            }

            public final void onError(String error) {
                ApplicationController.updateProgressText("Unexpected Error! Try Again!");
                ApplicationController.finishProgress(2);
            }
        };
        xmlRpcThread.start();

    }


}
