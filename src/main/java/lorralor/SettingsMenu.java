/*
 * Settings screen built from navigation items. rebuildItems fills the screen according to device
 * support and connection state. onCommand takes the selected item, matched by identity, and hands
 * it to a settings dialog, an ApplicationController action or another screen. The building flag
 * makes onCommand ignore selections that arrive while rebuildItems is clearing and re-adding
 * items. The items are created once, in field initialisers and the constructor, and reused on
 * every rebuild.
 */
package lorralor;

import javax.microedition.rms.RecordStore;

public final class SettingsMenu extends KeyScreen
{
    private NavigationItem gpsConnectItem = new NavigationItem("Connect with GPS", this);
    private NavigationItem gpsModeItem;
    private NavigationItem aboutItem = new NavigationItem("About", this);
    private NavigationItem subscribedTagsItem = new NavigationItem("Subscribed tags", this);
    private NavigationItem clearCacheItem = new NavigationItem("Clear Map Cache", this);
    private NavigationItem menuTypeItem = new NavigationItem("Menu type", this);
    private NavigationItem keypadTypeItem = new NavigationItem("Keypad type", this);
    private NavigationItem updateItem = new NavigationItem("Update App", this);
    private NavigationItem forcedGpsItem = new NavigationItem("Forced GPS Address", this);
    private NavigationItem globalSettingsItem = new NavigationItem("Global Settings", this);
    private NavigationItem logoutItem = new NavigationItem("Logout", this);
    private NavigationItem mapCacheSizeItem;
    private NavigationItem proxyItem = new NavigationItem("Proxy Settings", this);
    private NavigationItem mapProviderItem = new NavigationItem("Map Provider", this);
    private NavigationItem minimizeItem;
    private NavigationItem debugInfoItem;
    public NavigationItem profileItem;
    public NavigationItem syncItem;
    public NavigationItem notificationsItem;
    public NavigationItem keypadConfigItem;
    private boolean building = false;

    public SettingsMenu()
    {
        super();
        new NavigationItem("Map Display", this);
        new NavigationItem("Data", this);
        gpsModeItem = new NavigationItem("GPS Mode", this);
        mapCacheSizeItem = new NavigationItem("Map Cache size", this);
        minimizeItem = new NavigationItem("Minimize Application", this);
        debugInfoItem = new NavigationItem("DebugInfo", this);
        profileItem = new NavigationItem("My Profile", this);
        syncItem = new NavigationItem("Sync with server", this);
        notificationsItem = new NavigationItem("Notifications", this);
        keypadConfigItem = new NavigationItem("Configure keypad", this);
        // building is cleared here before rebuildItems, which sets it again for the length of the
        // rebuild.
        building = false;
        setTitle("Settings");
        rebuildItems();
    }

    public final void rebuildItems()
    {
        building = true;
        // Everything is removed and re-added, so calling rebuildItems again does not duplicate
        // rows.
        clearComponents();
        setSoftKeys("Back", "OK");
        addItem(profileItem);
        // The connect row needs either location or Bluetooth support; the mode row below needs
        // both.
        if (PersistentData.locationSupported || PersistentData.bluetoothSupported)
        {
            if (ApplicationController.connected)
            {
                // Only the switch to the disconnect label happens here; onCommand also rewrites
                // the label when the user toggles the connection.
                gpsConnectItem.text = "Disconnect from GPS";
            }
            addItem(gpsConnectItem);
        }
        if (PersistentData.locationSupported && PersistentData.bluetoothSupported)
        {
            addItem(gpsModeItem);
        }
        addItem(proxyItem);
        addItem(subscribedTagsItem);
        addItem(keypadTypeItem);
        addItem(mapProviderItem);
        addItem(mapCacheSizeItem);
        addItem(updateItem);
        addItem(syncItem);
        addItem(aboutItem);
        addItem(logoutItem);
        // The debug log row is offered only while ApplicationController reports an update in
        // progress.
        if (ApplicationController.isUpdateInProgress())
        {
            addItem(debugInfoItem);
        }
        building = false;
    }

    /**
     * Each branch compares against one specific item instance, so only items held in these fields
     * can trigger an action.
     */
    public final void onCommand(Selectable s)
    {
        if (building)
        {
            return;
        }
        if (s == gpsConnectItem)
        {
            // The label is changed as soon as the action starts, without checking the outcome of
            // the dialog or the disconnect.
            if (ApplicationController.connected)
            {
                ApplicationController.disconnect();
                gpsConnectItem.text = "Connect with GPS.";
            }
            else
            {
                SettingsDialogs.showAutoConnectSettings();
                gpsConnectItem.text = "Disconnect from GPS.";
            }
            System.out.println("end of gps option...");
        }
        else if (s == clearCacheItem)
        {
            try
            {
                // The whole map-data record store is deleted and the map is refreshed; any failure
                // is only logged.
                RecordStore.deleteRecordStore("MobileTrackut-MapData");
                ApplicationController.refreshMap();
            }
            catch (Exception e)
            {
                System.out.println("com.lorralor.gpsplus.ui.utils.ManageDataEventHandler:clearMapCache():Exception:" + e);
            }
            // Navigation to screen 4 happens whether or not the deletion succeeded.
            ApplicationController.navigateTo(4, true);
        }
        else if (s == gpsModeItem)
        {
            SettingsDialogs.showGpsModeSettings();
        }
        else if (s == forcedGpsItem)
        {
            SettingsDialogs.showForcedGpsAddressSettings();
        }
        else if (s == aboutItem)
        {
            SettingsDialogs.showAboutSettings();
        }
        else if (s == menuTypeItem)
        {
            SettingsDialogs.showMenuTypeSettings();
        }
        else if (s == keypadTypeItem)
        {
            SettingsDialogs.showKeypadSettings();
        }
        else if (s == proxyItem)
        {
            SettingsDialogs.showProxySettings();
        }
        else if (s == subscribedTagsItem)
        {
            SettingsDialogs.showUserTagSettings();
        }
        else if (s == logoutItem)
        {
            SettingsDialogs.logout();
        }
        else if (s == mapProviderItem)
        {
            SettingsDialogs.showMapProviderSettings();
        }
        else if (s == globalSettingsItem)
        {
            SettingsDialogs.showGeneralSettings();
        }
        else if (s == updateItem)
        {
            ApplicationController.upgradeApp();
        }
        else if (s == mapCacheSizeItem)
        {
            SettingsDialogs.showMapCacheSettings();
        }
        else if (s == minimizeItem)
        {
            ApplicationController.clearDisplay();
        }
        else if (s == debugInfoItem)
        {
            // Opens an input form filled with the current log text, and whatever the user submits
            // replaces the log through setLogText.
            ApplicationController.showScreen(new AbstractInputForm(100, 100, "Debug info", "Debug info", ApplicationController.getLogText(), Integer.MAX_VALUE)
            {
                public final void onSubmit(String text)
                {
                    ApplicationController.setLogText(text);
                }
            });
        }
        else if (s == syncItem)
        {
            SettingsDialogs.syncPois();
        }
        else if (s == profileItem)
        {
            ProfileEditForm.openProfile(null, 100);
        }
        else if (s == notificationsItem)
        {
            SettingsDialogs.showNotifyNearbySettings();
        }
        else if (s == keypadConfigItem)
        {
            ApplicationController.navigateTo(1232, true);
        }

    }

    public final void onLeftSoftKey()
    {
        // Leaving settings goes to screen 987 with false as the push argument, the parameter that
        // CaptureLocationMenu.open calls setpush.
        ApplicationController.navigateTo(987, false);
    }

    public final void refreshItems()
    {
        // This only lays out the existing items again; which rows appear changes only when
        // rebuildItems runs.
        relayout();
    }
}
