/*
 * Keeps the application's settings in one shared instance and stores them, along with the
 * signed-in user's data, in MIDP record stores. Settings go in a single store with a fixed name.
 * User data is split across stores named by a prefix such as "FN-" followed by buildStoreKey,
 * which is derived from currentUser.login. Each save deletes its store, recreates it and writes
 * one record through a DataOutputStream, and the matching load reads record 1 back in the same
 * field order. loadUserData and saveUserData drive the per-user stores, and storage failures are
 * caught and logged rather than thrown. Separately, a five-slot in-memory cache maps ids and names
 * to GeoPoint values.
 */
package lorralor;

import java.util.Date;
import java.util.Vector;

public final class PersistentData
{
	/**
	 * Part of the settings record. loadDefaults picks its value from the device capability flags
	 * below, and loadSettings reads it back as a plain int.
	 */
	public int gpsMode;
    /**
     * The settings record holds this pair and zoomLevel. loadDefaults supplies starting values
     * when no record can be read.
     */
    public double longitude;
    public double latitude;
    /**
     * Changed in memory by zoomIn and zoomOut, and kept across runs only through saveSettings.
     */
    public int zoomLevel;
    /**
     * Static and shared: every per-user store name is derived from its login through
     * buildStoreKey. It must be set, with a login, before loadUserData or saveUserData.
     */
    public static ListCache currentUser;
        
    /**
     * Written and read with the settings. loadDefaults resets it to 0, and nothing else in this
     * class changes it.
     */
    private int version;
    /**
     * Saved in the settings record, and loadDefaults sets it back to false.
     */
    public boolean tracking = false;
    /**
     * Persisted as an int. loadDefaults sets it to 1.
     */
    public int mapCacheSize;
    /**
     * Not part of the settings record; savedSession is the field that persists. It keeps its
     * initializer value until other code assigns it.
     */
    public String session = "";
    /**
     * Holds the single instance. It is created lazily by getInstance, and the constructor is
     * private, so no other instance can be made.
     */
    private static PersistentData instance = null;
    public String gpsAddress = "";
    /**
     * All three tile URL strings are saved and loaded with the settings. loadDefaults gives each
     * one a fixed template.
     */
    public String streetTileUrl = "";
    public String satelliteTileUrl = "";
    public String yahooTileUrl = "";
    /**
     * Persisted with the settings. loadDefaults clears it to "".
     */
    public String bluetoothAddress = "";
    public boolean autoConnect;
    public int tileSource;
    public boolean internetEnabled;
    public boolean backlightOn;
    public String username = "";
    public String password = "";
    public boolean rememberMe = false;
    /**
     * Saved with username, password and rememberMe. clearLogin empties it in memory only.
     */
    public String savedSession = "";
        
    /**
     * Set to 10 by the constructor. It is not in the settings record, so each run starts it from
     * 10.
     */
    public int bestPriority;
    /**
     * Not saved or loaded here, so each run starts it from false.
     */
    public boolean syncEnabled = false;
    /**
     * All three are computed once, when the class initialises, from DeviceProfile. loadDefaults
     * reads the first two to choose gpsMode.
     */
    public static boolean locationSupported = DeviceProfile.hasLocation();
    public static boolean bluetoothSupported = DeviceProfile.hasBluetooth();
    public static boolean pimSupported = DeviceProfile.hasPim();

     
    /**
     * proxyHost and proxyPort are saved after fieldD and fieldC, and loadDefaults clears all four.
     */
    public String proxyHost = "";
    public String proxyPort = "";
    /**
     * Persisted, but written after fieldD; the order is D, then C.
     */
    public String fieldC = "";
    public String fieldD = "";
    
    /**
     * The three notify flags are saved and loaded together, and loadDefaults turns all of them on.
     */
    public boolean notifyMessages;
    public boolean notifyFriends;
    public boolean notifyEvents;

    /**
     * Saved with the settings. It is not reset by loadDefaults, so after a failed load it keeps
     * any value already read or assigned.
     */
    public int lastScreenId;
    /**
     * lastMessageId, lastGroupInviteId and lastEventId sit at the end of the settings record.
     * resetSyncIds sets them to Integer.MIN_VALUE.
     */
    public int lastMessageId;
    public int lastGroupInviteId;
    public int lastEventId;
    
    /**
     * Created by the constructor and not persisted by this class.
     */
    public GeoPoint mapCenter;
    
   
    /**
     * popupMenu and qwertyKeypad are persisted booleans. loadDefaults sets popupMenu true and
     * derives qwertyKeypad from the device profile id.
     */
    public boolean popupMenu;
    public boolean qwertyKeypad; 
    /**
     * The three mode values are plain static ints, filled in by the static block. They are not
     * final, so other code can reassign them.
     */
    public static int MODE_NONE;
    public static int MODE_ACTIVE;
    public static int MODE_PASSIVE;
    /**
     * Not in the settings record. After a successful loadSettings on a fresh instance it stays 0,
     * equal to MODE_NONE. Only loadDefaults sets it to MODE_ACTIVE.
     */
    public int mode;

    /**
     * Three parallel vectors: index i in each one describes the same cached entry. cacheEntry adds
     * to and removes from all three together so the indexes stay aligned.
     */
    private Vector cacheIds = new Vector();
    private Vector cacheNames = new Vector();
    private Vector cacheEntries = new Vector();

    static {
        // Values 0, 1 and 2 are assigned once, when the class loads, before any instance exists.
        MODE_NONE = 0;
        MODE_ACTIVE = 1;
        MODE_PASSIVE = 2;
    }
    
    /**
     * Only mapCenter and bestPriority get values here. Everything else waits for loadSettings or
     * loadDefaults.
     */
    private PersistentData() {
        mapCenter = new GeoPoint();
        bestPriority = 10;
    }
    
    /**
     * Runs only from the catch in loadSettings, so every field it sets replaces whatever a partial
     * read left behind. It does not touch session, syncEnabled, bestPriority, mapCenter or
     * lastScreenId.
     */
    private void loadDefaults()
    {
        System.out.println("com.lorralor.sdk.datahandlers.PersistentData:loadDefaults():Loading default...");
        longitude = 77.04;
        latitude = 28.45;
        zoomLevel = 2;
        version = 0;
        tracking = false;
        
        gpsAddress = "";
        streetTileUrl = "http://mt3.google.com/mt?n=404&v=w2.89&x=";
        satelliteTileUrl = "http://kh3.google.com/kh?n=404&v=23&t=";
        yahooTileUrl = "http://tile.in.maps.yahoo.com/tile?imgtype=png&v=0.96&x=";
        bluetoothAddress = "";
        autoConnect = false;
        internetEnabled = true;
        backlightOn = false;
        tileSource = 0;
        rememberMe = false;
        username = "";
        password = "";
        savedSession = "";
        
        // The first capability found decides the value. A device with both a location API and
        // Bluetooth gets 2, one with only Bluetooth gets 1, and one with neither gets 3.
        if(locationSupported) {
            gpsMode = 2;
        } else if(bluetoothSupported) {
            gpsMode = 1;
        } else {
            gpsMode = 3;
        }
        
        proxyHost = "";
        proxyPort = "";
        fieldC = "";
        fieldD = "";
      
        popupMenu = true;
        mode = MODE_ACTIVE;
        mapCacheSize = 1;
        // Only profile id 7 gets a QWERTY keypad; every other profile gets false.
        if(DeviceProfile.deviceProfileId == 7) {
            qwertyKeypad = true;
        } else {
            qwertyKeypad = false;
        }
        
        notifyMessages = true;
        notifyFriends = true;
        notifyEvents = true;
        
        // resetSyncIds is static and reaches this object through getInstance. That works because
        // the private constructor only runs from getInstance.
        resetSyncIds();
        
    }

    /**
     * The first call builds the instance, and the constructor reads nothing from storage. Until
     * loadSettings runs, fields hold only their initializers and the constructor's values.
     */
    public static PersistentData getInstance()
    {
        if (instance == null)
        {
            instance = new PersistentData();
        }      
        return instance;
    }

    /**
     * Settings layout, in order: longitude, latitude, zoomLevel, version, tracking, gpsAddress,
     * the three tile URLs, bluetoothAddress, autoConnect, internetEnabled, backlightOn, tileSource,
     * gpsMode and lastScreenId. Then come fieldD, fieldC, proxyHost, proxyPort, the login state,
     * popupMenu, mapCacheSize, qwertyKeypad, the three notify flags and the three sync ids. loadSettings reads the same order, and changing one
     * side without the other misreads every later field. Errors are only logged, so the caller
     * cannot tell whether the save succeeded.
     */
    public void saveSettings()
    {
        try
        {
            // Deleting first leaves the recreated store empty, so the single addRecord below gets
            // record id 1, the id loadSettings asks for. On the first save no store exists, and
            // the exception is only logged.
            javax.microedition.rms.RecordStore.deleteRecordStore("MobileTrackut-PersistentDatanew");
        }
        catch (Exception recordstoreexception)
        {
            System.out.println("exception while deleting... ");
        }
        javax.microedition.rms.RecordStore recordstore = null;
        try
        {
            // If this open throws, recordstore stays null. The close in finally then throws
            // NullPointerException, which its own catch logs.
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("MobileTrackut-PersistentDatanew", true);
                        
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);
            // Values are written in big-endian form; writeUTF adds a two-byte length before each
            // string, so loadSettings must use the matching readX call for every field.
            dataoutputstream.writeDouble(longitude);
            dataoutputstream.writeDouble(latitude);
            dataoutputstream.writeInt(zoomLevel);
            dataoutputstream.writeInt(version);
            dataoutputstream.writeBoolean(tracking);
            dataoutputstream.writeUTF(gpsAddress);
            dataoutputstream.writeUTF(streetTileUrl);
            dataoutputstream.writeUTF(satelliteTileUrl);
            dataoutputstream.writeUTF(yahooTileUrl);
            dataoutputstream.writeUTF(bluetoothAddress);
            dataoutputstream.writeBoolean(autoConnect);
            dataoutputstream.writeBoolean(internetEnabled);
            dataoutputstream.writeBoolean(backlightOn);
            dataoutputstream.writeInt(tileSource);
            dataoutputstream.writeInt(gpsMode);
            dataoutputstream.writeInt(lastScreenId);
            // The strings go fieldD, fieldC, proxyHost, proxyPort, and loadSettings reads them in this same order.
            dataoutputstream.writeUTF(fieldD); 
            dataoutputstream.writeUTF(fieldC); 
            dataoutputstream.writeUTF(proxyHost); 
            dataoutputstream.writeUTF(proxyPort);
            dataoutputstream.writeBoolean(rememberMe);
            dataoutputstream.writeUTF(username);
            dataoutputstream.writeUTF(password);
            dataoutputstream.writeUTF(savedSession);
            dataoutputstream.writeBoolean(popupMenu);
            dataoutputstream.writeInt(mapCacheSize);
            dataoutputstream.writeBoolean(qwertyKeypad);
            dataoutputstream.writeBoolean(notifyMessages);
            dataoutputstream.writeBoolean(notifyFriends);
            dataoutputstream.writeBoolean(notifyEvents);
            dataoutputstream.writeInt(lastMessageId);
            dataoutputstream.writeInt(lastGroupInviteId);
            dataoutputstream.writeInt(lastEventId);
            
            // DataOutputStream does not buffer, so the byte array already holds every written
            // value even though the stream is closed only afterwards.
            byte data[] = bytearrayoutputstream.toByteArray();
            // The whole settings block becomes one record. Since the store was just recreated, the
            // logged id is expected to be 1.
            int i = recordstore.addRecord(data, 0, data.length);
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StorePersistentData():Persistent data written @ " + i + " size " + data.length);
            dataoutputstream.close();
            bytearrayoutputstream.close();
            System.out.println("No error on exit...");
        }
        catch (Exception exception)
        {
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StorePersistentData():Exception: " + exception);
        }
        finally
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)
            {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:storePersistentData():Exception:" + exception);
            }
        }
        return;
    }

    /**
     * Reads record 1 of the settings store. Any failure falls back to loadDefaults, which
     * overwrites the fields it sets. That covers a missing store on first run, since it is opened
     * without create, and a record shorter than expected. A record written before a field was
     * appended ends early and hits EOFException, so all settings reset to defaults. Fields that
     * loadDefaults does not set, such as lastScreenId, keep whatever was read before the failure.
     */
    public void loadSettings()
    {
        javax.microedition.rms.RecordStore recordstore = null;
        System.out.println("inside loadPersistentData()... ");
        try
        {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("MobileTrackut-PersistentDatanew", false);
            // Reads record 1 only, matching the single record that saveSettings writes into a
            // freshly created store.
            byte data[] = recordstore.getRecord(1);
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(data);
            java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);
            // Each read must match the type and position of the corresponding write in
            // saveSettings. For example, swapping readInt and readBoolean would shift every later
            // field by three bytes.
            longitude = datainputstream.readDouble();
            latitude = datainputstream.readDouble();
            zoomLevel = datainputstream.readInt();
            version = datainputstream.readInt();
            tracking = datainputstream.readBoolean();
            gpsAddress = datainputstream.readUTF();
            streetTileUrl = datainputstream.readUTF();
            satelliteTileUrl = datainputstream.readUTF();
            yahooTileUrl = datainputstream.readUTF();
            bluetoothAddress = datainputstream.readUTF();
            autoConnect = datainputstream.readBoolean();
            internetEnabled = datainputstream.readBoolean();
            backlightOn = datainputstream.readBoolean();
            tileSource = datainputstream.readInt();
            gpsMode = datainputstream.readInt();
            lastScreenId = datainputstream.readInt();
            fieldD = datainputstream.readUTF();
            fieldC = datainputstream.readUTF();
            proxyHost = datainputstream.readUTF();
            proxyPort = datainputstream.readUTF();
            rememberMe = datainputstream.readBoolean();
            username = datainputstream.readUTF();
            password = datainputstream.readUTF();
            savedSession = datainputstream.readUTF();
            popupMenu = datainputstream.readBoolean();
            mapCacheSize = datainputstream.readInt();
            qwertyKeypad = datainputstream.readBoolean();
            notifyMessages = datainputstream.readBoolean();
            notifyFriends = datainputstream.readBoolean();
            notifyEvents = datainputstream.readBoolean();
            lastMessageId = datainputstream.readInt();
            lastGroupInviteId = datainputstream.readInt();
            lastEventId = datainputstream.readInt();
            datainputstream.close();
            bytearrayinputstream.close();
            System.out.println("successfully write data while loading app...");
        }
        catch (Exception exception)
        {
            System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadPersistentData():Exception:" + exception);
            // Called after a partial read as well, so fields that loadDefaults sets never keep
            // half-loaded values.
            loadDefaults();
        }
        finally
        {
            try
            {
                // recordstore is still null when the open threw, as on a first run, so the close
                // is skipped.
                if (recordstore != null) {
                    recordstore.closeRecordStore();
                }
            }
            catch (Exception exception)
            {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadPersistentData():Exception:" + exception);
            }
        }
        return;
    }

    /**
     * No upper bound is applied here, so each call adds 1. The new level is kept across runs only
     * after saveSettings.
     */
    public void zoomIn()
    {
        zoomLevel++;
    }

    /**
     * No lower bound is applied, so repeated calls can take the level below zero.
     */
    public void zoomOut()
    {
        zoomLevel--;
    }
    
    /**
     * Looks up by id first, then by name. Example: with id "12" cached, getCachedEntry("12", "x")
     * returns that entry. getCachedEntry("0", "Home") ignores the id and searches names, and an id
     * above zero that is not cached also falls through to the name search.
     */
    public GeoPoint getCachedEntry(String id, String name)
    {
        // Vector.indexOf compares with equals and returns the first match, which is the oldest
        // surviving entry when an id was cached twice.
        int i = cacheIds.indexOf(id);
        // Integer.parseInt runs whenever an id is given, so id must be a numeric string; a null or
        // non-numeric id throws NumberFormatException out of this method.
        if(Integer.parseInt(id) > 0 && i != -1) {
            return (GeoPoint)cacheEntries.elementAt(i);
        } else {
            // name must not be null, because equals is called on it. An empty name skips the name
            // search, and the method returns null.
            if(!name.equals("")) {
                int j = cacheNames.indexOf(name);
                if(j != -1) {
                    return (GeoPoint)cacheEntries.elementAt(j);
                }
            }
            return null;
        }
    }

    /**
     * A fixed five-slot FIFO cache. With five entries present, adding a sixth removes index 0, the
     * oldest, from all three vectors and appends the new one, so the size stays 5. Duplicates are
     * not checked.
     */
    public void cacheEntry(String id, String name, GeoPoint geopoint)
    {
        if(cacheIds.size() < 5) {
            cacheIds.addElement(id);
            cacheNames.addElement(name);
            cacheEntries.addElement(geopoint);
        } else {
            cacheIds.removeElementAt(0);
            cacheNames.removeElementAt(0);
            cacheEntries.removeElementAt(0);
            cacheIds.addElement(id);
            cacheNames.addElement(name);
            cacheEntries.addElement(geopoint);
        }
    }

    /**
     * Clears only the in-memory values. The login fields are part of the settings record and stay
     * cleared after a restart only once saveSettings has run.
     */
    public void clearLogin()
    {
        username = "";
        password = "";
        savedSession = "";
        rememberMe = false;
    }
    
    // Record store suffix from the user's login: the '@' becomes "At" and the last '.' becomes "Dot"
    private static String buildStoreKey()
    {
        int j;
        // currentUser and its login must be set, or this throws NullPointerException.
        StringBuffer stringbuffer = new StringBuffer(currentUser.login);
        j = stringbuffer.toString().indexOf("@");
        // If the login has no '@', indexOf returns -1 and deleteCharAt throws
        // StringIndexOutOfBoundsException. A login with no '.' fails the same way at the second
        // step.
        stringbuffer.deleteCharAt(j);
        stringbuffer.insert(j, "At");
        // The last '.' is searched after "At" is inserted, which adds no dot. A dot before the '@'
        // is used when it is the only one; for example, "a.b@c" becomes "aDotbAtc".
        j = stringbuffer.toString().lastIndexOf('.');
        stringbuffer.deleteCharAt(j);
        stringbuffer.insert(j, "Dot");
        return stringbuffer.toString();
    }
    
    /**
     * Returns false only when the UN- record cannot be fully read. The sub-store loads log their
     * own errors and never change the result.
     */
    public boolean loadUserData()
    {
        lorralor.ListCache listcache = null;
        // Places and stories load before the UN- store is opened, so they are filled in even when
        // this method later returns false. Places load first, so the ids resolved by loadStories
        // are read after the place list is set.
        loadWayPoints();
        loadStories();
       
        javax.microedition.rms.RecordStore recordstore = null;
        try
        {
            // When no UN- store exists, the open throws, false is returned and the finally block's
            // close on a null store throws an exception that is logged.
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("UN-" + buildStoreKey(), false);
            byte data[] = recordstore.getRecord(1);
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(data);
            java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);
            // listcache refers to currentUser itself, so each assignment below changes the live
            // user at once. A failure partway returns false with the earlier fields already
            // replaced.
            listcache = currentUser;
            // The read order must match the write order in saveUserData. It is id, login, firstName,
            // lastName, name and dateOfBirth, then country, flags, gender, mobile, password,
            // latitude, longitude, tagMask and sequence number. The sub-store loads in between
            // use their own streams and consume no bytes from this one.
            listcache.id = datainputstream.readInt();
            listcache.login = datainputstream.readUTF();
            listcache.firstName = datainputstream.readUTF();
            listcache.lastName = datainputstream.readUTF();
            listcache.name = datainputstream.readUTF();
            listcache.dateOfBirth = datainputstream.readUTF();
            // Friends are set before loadEvents runs, which satisfies loadEvents' need to resolve
            // member ids through Friend.findById.
            listcache.setFriends(loadFriends());
            loadEvents();
         
            // The sub-loads return an empty Vector when their store is missing, so these fields
            // become empty rather than null. That keeps the unguarded size() calls in the save
            // methods from failing on them.
            listcache.messages = loadMessages();
            listcache.setGroups(loadGroups());
            
            listcache.channelInvites = loadGroupInvites();
            listcache.channelRequests = loadGroupRequests();
            // These reads resume the UN- stream right after dateOfBirth, in the order saveUserData
            // writes them.
            listcache.country = datainputstream.readUTF();
            listcache.flags = datainputstream.readInt();
            listcache.gender = datainputstream.readUTF();
            listcache.mobile = datainputstream.readUTF();
            listcache.password = datainputstream.readUTF();
            // A user saved with no location was written as 0.0 and 0.0, so it comes back as a
            // point at those coordinates, not as null.
            lorralor.GeoPoint2 location = new GeoPoint2();
            location.setLatitude(datainputstream.readDouble());
            location.setLongitude(datainputstream.readDouble());
            listcache.setLocation(location);
            listcache.tagMask = datainputstream.readInt();
            // saveUserData stores sequenceNumber + 1. For example, 41 at save time is written as
            // 42, and this load sets the counter to 42.
            NetworkPostThread.sequenceNumber = datainputstream.readInt();
            currentUser = listcache;
            datainputstream.close();
            bytearrayinputstream.close();
        }
        catch (Exception exception)
        {
            System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllUserData():Exception1:" + exception);
            return false;
        }
        finally
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)
            {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllUserData():Exception2:" + exception);
            }
        }
        return true;
    }

    /**
     * Reads the MN- store into TrackedItem objects for messages. Layout: count, then for
     * each item id, level, label, creation time in epoch milliseconds, latitude, longitude, name
     * and state. On any error the items read so far are returned, so a damaged record gives a
     * shorter list rather than a failure.
     */
    private Vector loadMessages() {
        // recordstore stays null when the MN- store is missing, and the close in finally then
        // fails with an exception that is logged. The empty vector is still returned.
        javax.microedition.rms.RecordStore recordstore = null;
        Vector tempMessages = new Vector();
        TrackedItem event = null;
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("MN-" + buildStoreKey(), false);
            byte data[] = recordstore.getRecord(1);
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(data);
            java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);

            // The count header drives the loop. A count of zero reads nothing more and returns an
            // empty vector.
            int size = datainputstream.readInt();
            for(int i = 0; i < size; i++) {
                event = new TrackedItem();
                event.id = datainputstream.readInt();
                event.level = datainputstream.readInt();
                event.label = datainputstream.readUTF();
                // The long is the epoch-millisecond value that saveMessages wrote with getTime.
                event.setCreationTime(new Date(datainputstream.readLong()));
                GeoPoint2 location = new GeoPoint2();
                location.setLatitude(datainputstream.readDouble());
                location.setLongitude(datainputstream.readDouble());
                event.setLocation(location);
                event.name = datainputstream.readUTF();
                event.state = datainputstream.readInt();
                tempMessages.addElement(event);
            }
            datainputstream.close();
            bytearrayinputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllMessages():Exception:" + exception);
            exception.printStackTrace();
        } finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)  {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadMessages():Exception:" + exception);
            }
        }
        
        return tempMessages;

    }
    
    /**
     * Reads the FN- store into Friend objects. Each item is id, first name, last name, name,
     * nickname and status text, then latitude and longitude, age, flags, address and the ago text.
     * On any error the friends read so far are returned.
     */
    private Vector loadFriends() {
        javax.microedition.rms.RecordStore recordstore = null;
        Vector tempFriends = new Vector();
        Friend friend = null;
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("FN-" + buildStoreKey(), false);
            byte data[] = recordstore.getRecord(1);
            
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(data);
            java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);

            // A count of zero, or a missing store, gives an empty vector.
            int size = datainputstream.readInt();
            for(int i = 0; i < size; i++) {
                friend = new Friend();
                friend.id = datainputstream.readInt();
                friend.firstName = datainputstream.readUTF();
                friend.lastName = datainputstream.readUTF();
                friend.name = datainputstream.readUTF();
                friend.nickname = datainputstream.readUTF();
                friend.statusText = datainputstream.readUTF();
                GeoPoint2 location = new GeoPoint2();
                // A friend saved with no location was written as 0.0 and 0.0, so every loaded
                // friend gets a non-null GeoPoint2.
                location.setLatitude(datainputstream.readDouble());
                location.setLongitude(datainputstream.readDouble());
                friend.setLocation(location);
                friend.age = datainputstream.readInt();
                friend.flags = datainputstream.readInt();
                friend.address = datainputstream.readUTF();
                // stored with its " ago" already
                friend.agoText = datainputstream.readUTF();
                
                tempFriends.addElement(friend);
            }
            datainputstream.close();
            bytearrayinputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllFriends():Exception:" + exception);
            exception.printStackTrace();
        } finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)  {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllFriends():Exception:" + exception);
            }
        }

        return tempFriends;
    }
    
    /**
     * The GN- header holds the count and then PlaceGroup.lastGroupId. That static counter is
     * separate from this class's own lastScreenId field, which lives in the settings record.
     */
    private Vector loadGroups() {
        javax.microedition.rms.RecordStore recordstore = null;
        Vector tempGroups = new Vector();
        PlaceGroup group = null;
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("GN-" + buildStoreKey(), false);
            byte data[] = recordstore.getRecord(1);
            
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(data);
            java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);

            int size = datainputstream.readInt();
            PlaceGroup.lastGroupId = datainputstream.readInt();
            // Each group is id, kind, name, category, creation time in epoch milliseconds,
            // description, flags and owner id, in the order saveGroups writes them.
            for(int i = 0; i < size; i++) {
                group = new PlaceGroup();
                group.id = datainputstream.readInt();
                group.kind = datainputstream.readInt();
                group.name = datainputstream.readUTF();
                group.category = datainputstream.readUTF();
                group.setCreationTime(new Date(datainputstream.readLong()));
                group.description = datainputstream.readUTF();
                group.flags = datainputstream.readInt();
                group.ownerId = datainputstream.readInt();
                tempGroups.addElement(group);
            }
            datainputstream.close();
            bytearrayinputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllGroups():Exception:" + exception);
            exception.printStackTrace();
        } finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)  {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllGroups():Exception:" + exception);
            }
        }

        return tempGroups;
    }
    
    /**
     * Reads the GIN- store into FriendItem objects. Each item is its id and creation time, then an
     * embedded group (id, kind, name, category, creation time, description and flags, with no
     * owner id), then a friend's id, name, status text and email. On error the items read so far
     * are returned.
     */
    private Vector loadGroupInvites() {
        javax.microedition.rms.RecordStore recordstore = null;
        Vector tempInvites = new Vector();
        FriendItem item = null;
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("GIN-" + buildStoreKey(), false);
            byte data[] = recordstore.getRecord(1);
            
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(data);
            java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);

            int size = datainputstream.readInt();
            for(int i = 0; i < size; i++) {
                item = new FriendItem();
                item.id = datainputstream.readInt();
                item.setCreationTime(new Date(datainputstream.readLong()));
                // The owner id is not stored for an invite's group, so this PlaceGroup keeps the
                // value a new PlaceGroup starts with.
                PlaceGroup group = new PlaceGroup();
                group.id = datainputstream.readInt();
                group.kind = datainputstream.readInt();
                group.name = datainputstream.readUTF();
                group.category = datainputstream.readUTF();
                group.setCreationTime(new Date(datainputstream.readLong()));
                group.description = datainputstream.readUTF();
                group.flags = datainputstream.readInt();

                Friend friend = new Friend();
                friend.id = datainputstream.readInt();
                friend.name = datainputstream.readUTF();
                friend.statusText = datainputstream.readUTF();
                // saveGroupInvites writes "M" for a null email, so such an invite reads back with
                // email "M", not null.
                friend.email = datainputstream.readUTF();

                item.setFriend(friend);
                item.group = group;
                tempInvites.addElement(item);
            }
            datainputstream.close();
            bytearrayinputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllGroups():Exception:" + exception);
            exception.printStackTrace();
        } finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)  {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllGroups():Exception:" + exception);
            }
        }

        return tempInvites;
    }
    
    /**
     * Reads the GRN- store into FriendEntry objects. Each entry is id, creation time, channel id
     * and id again, then a friend's id, first name, last name, name, nickname, status text, flags,
     * address, phone and email. On error the entries read so far are returned.
     */
    private Vector loadGroupRequests() {
        javax.microedition.rms.RecordStore recordstore = null;
        Vector tempRequests = new Vector();
        FriendEntry entry = null;
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("GRN-" + buildStoreKey(), false);
            byte data[] = recordstore.getRecord(1);
            
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(data);
            java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);

            int size = datainputstream.readInt();
            for(int i = 0; i < size; i++) {
                entry = new FriendEntry();
                entry.id = datainputstream.readInt();
                entry.setCreationTime(new Date(datainputstream.readLong()));
                // The stored channel id, written by saveGroupRequests from getChannel().getId(),
                // is passed to loadChannel.
                entry.loadChannel(datainputstream.readInt());
                // saveGroupRequests writes getId() both before and after the channel id, so this
                // second read assigns the same value again and keeps the stream aligned.
                entry.id = datainputstream.readInt();
                Friend friend = new Friend();
                friend.id = datainputstream.readInt();
                friend.firstName = datainputstream.readUTF();
                friend.lastName = datainputstream.readUTF();
                friend.name = datainputstream.readUTF();
                friend.nickname = datainputstream.readUTF();
                friend.statusText = datainputstream.readUTF();
                friend.flags = datainputstream.readInt();
                friend.address = datainputstream.readUTF();
                friend.phone = datainputstream.readUTF();
                // As with invites, a null email was saved as "M" and comes back as that string.
                friend.email = datainputstream.readUTF();

                entry.friend = friend;
                tempRequests.addElement(entry);
            }
            datainputstream.close();
            bytearrayinputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllGroupsRequests():Exception:" + exception);
            exception.printStackTrace();
        } finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)  {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllGrouspsRequests():Exception:" + exception);
            }
        }

        return tempRequests;
    }

    /**
     * Saves places and stories first, then the UN- record along with the messages, friends,
     * events, groups, invites and requests stores. Every failure is logged rather than reported,
     * so callers cannot tell whether anything was written.
     */
    public void saveUserData() {
        // These two stores are written before the UN- store is touched, so they are saved even if
        // the UN- open fails.
        saveWayPoints();
        saveStories();
        
        javax.microedition.rms.RecordStore recordstore = null;
        try {
            // Removing the old store means the new record gets id 1, the id loadUserData reads. A
            // missing store throws here and is ignored.
            javax.microedition.rms.RecordStore.deleteRecordStore("UN-" + buildStoreKey());
        }
        catch (Exception exception) {}
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("UN-" + buildStoreKey(), true);
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);
            // These six saves run inside the same try after the UN- open. If that open throws,
            // none of them run and those stores keep their previous contents.
            saveMessages();
            saveFriends();
            saveEvents();
            saveGroups();
            saveGroupInvites();
            saveGroupRequests();
            lorralor.ListCache listcache = currentUser;
            // Field order here must match the reads in loadUserData. The sub-store saves above
            // write to their own stores and add nothing to this stream.
            dataoutputstream.writeInt(listcache.getId());
            // writeUTF throws NullPointerException on null, so nullable strings are written as ""
            // and read back as empty, not null. login is written unguarded and must be non-null.
            // Each string's modified UTF-8 form must fit in 65535 bytes, or writeUTF throws
            // UTFDataFormatException.
            dataoutputstream.writeUTF(listcache.login);
            dataoutputstream.writeUTF(listcache.firstName == null ? "" : listcache.firstName);
            dataoutputstream.writeUTF(listcache.lastName == null ? "" : listcache.lastName);
            dataoutputstream.writeUTF(listcache.name == null ? "" : listcache.name);
            // A null dateOfBirth is stored as the current date text from Utils.formatDate, so it
            // reads back non-null.
            String dateOfBirth = listcache.dateOfBirth != null ? listcache.dateOfBirth : Utils.formatDate(new Date());
            dataoutputstream.writeUTF(dateOfBirth);
            dataoutputstream.writeUTF(listcache.country == null ? "" : listcache.country);
            dataoutputstream.writeInt(listcache.flags);
            dataoutputstream.writeUTF(listcache.gender == null ? "" : listcache.gender);
            dataoutputstream.writeUTF(listcache.mobile == null ? "" : listcache.mobile);
            dataoutputstream.writeUTF(listcache.password == null ? "" : listcache.password);
            // getLocation() is called twice per coordinate. A null location stores 0.0 for both
            // latitude and longitude.
            dataoutputstream.writeDouble(listcache.getLocation() != null ? listcache.getLocation().latitude : 0.0D);
            dataoutputstream.writeDouble(listcache.getLocation() != null ? listcache.getLocation().longitude : 0.0D);
            dataoutputstream.writeInt(listcache.tagMask);
            // Stores the counter plus one. With sequenceNumber at 41 the record holds 42, and
            // loadUserData sets the counter to that value.
            dataoutputstream.writeInt(NetworkPostThread.sequenceNumber + 1);

            byte data[] = bytearrayoutputstream.toByteArray();
            int i = recordstore.addRecord(data, 0, data.length);
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllUserdata():Waypoint data written @ " + i + " size " + data.length);
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllUserdata():Exception: " + exception);
            exception.printStackTrace();
        }
        finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception) {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:storeAllUserdata():Exception:" + exception);
            }
        }
        return;
    }

     /**
      * Writes currentUser.messages to the MN- store as a count followed by one entry per
      * TrackedItem, in the layout loadMessages reads. A null label or name is stored as "", and a
      * null location as 0.0 and 0.0.
      */
     private void saveMessages() {
        javax.microedition.rms.RecordStore recordstore = null;
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("MN-" + buildStoreKey());
        }
        catch (Exception exception) {
            
        }
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("MN-" + buildStoreKey(), true);
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);

            // messages must be non-null, and so must every item's creation time, because
            // getTime is called on it unguarded.
            Vector tempMessages = currentUser.messages;
            dataoutputstream.writeInt(tempMessages.size());
            for(int i = 0; i < tempMessages.size(); i++) {
                TrackedItem messageEvent = (TrackedItem)tempMessages.elementAt(i);
                dataoutputstream.writeInt(messageEvent.getId());
                dataoutputstream.writeInt(messageEvent.level);
                dataoutputstream.writeUTF(messageEvent.label == null ? "" : messageEvent.label);
                dataoutputstream.writeLong(messageEvent.getCreationTime().getTime());
                dataoutputstream.writeDouble(messageEvent.getLocation() != null ? messageEvent.getLocation().latitude : 0.0D);
                dataoutputstream.writeDouble(messageEvent.getLocation() != null ? messageEvent.getLocation().longitude : 0.0D);
                dataoutputstream.writeUTF(messageEvent.name == null ? "" : messageEvent.name);
                dataoutputstream.writeInt(messageEvent.state);
            }
            
            byte data[] = bytearrayoutputstream.toByteArray();
            int j = recordstore.addRecord(data, 0, data.length);
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllMessages():Waypoint data written @ " + j + " size " + data.length);
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllMessages():Exception: " + exception);
            exception.printStackTrace();
        }
        finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception) {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:storeAllWayPoints():Exception:" + exception);
            }
        }
    }
    
    /**
     * Writes currentUser.friends to the FN- store in loadFriends' layout. The vector and each
     * element must be non-null; null string fields are stored as "".
     */
    private void saveFriends() {
        javax.microedition.rms.RecordStore recordstore = null;
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("FN-" + buildStoreKey());
        }
        catch (Exception exception) {
            
        }
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("FN-" + buildStoreKey(), true);
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);

            Vector tempFriends = currentUser.friends;
            // A zero count writes a four-byte record holding just the 0, which loadFriends turns
            // into an empty list.
            dataoutputstream.writeInt(tempFriends.size());
            for(int i = 0; i < tempFriends.size(); i++) {
                Friend friend = (Friend)tempFriends.elementAt(i);
                dataoutputstream.writeInt(friend.getId());
                dataoutputstream.writeUTF(friend.firstName == null ? "" : friend.firstName);
                dataoutputstream.writeUTF(friend.lastName == null ? "" : friend.lastName);
                dataoutputstream.writeUTF(friend.name == null ? "" : friend.name);
                dataoutputstream.writeUTF(friend.nickname == null ? "" : friend.nickname);
                dataoutputstream.writeUTF(friend.statusText == null ? "" : friend.statusText);
                dataoutputstream.writeDouble(friend.getLocation() != null ? friend.getLocation().latitude : 0.0D);
                dataoutputstream.writeDouble(friend.getLocation() != null ? friend.getLocation().longitude : 0.0D);
                dataoutputstream.writeInt(friend.age);
                dataoutputstream.writeInt(friend.flags);
                dataoutputstream.writeUTF(friend.address == null ? "" : friend.address);
                dataoutputstream.writeUTF(friend.agoText == null ? "" : friend.agoText);
            }
            
            byte data[] = bytearrayoutputstream.toByteArray();
            int j = recordstore.addRecord(data, 0, data.length);
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllFriends():Waypoint data written @ " + j + " size " + data.length);
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllFriends():Exception: " + exception);
            exception.printStackTrace();
        }
        finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception) {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:storeAllFriends():Exception:" + exception);
            }
        }
    }
    
    /**
     * Writes currentUser.groups to the GN- store. After the count comes PlaceGroup.lastGroupId,
     * and loadGroups restores it in the same position.
     */
    private void saveGroups() {
        javax.microedition.rms.RecordStore recordstore = null;
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("GN-" + buildStoreKey());
        }
        catch (Exception exception) {
            
        }
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("GN-" + buildStoreKey(), true);
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);

            Vector tempGroups = currentUser.groups;
            dataoutputstream.writeInt(tempGroups.size());
            dataoutputstream.writeInt(PlaceGroup.lastGroupId);
            for(int i = 0; i < tempGroups.size(); i++) {
                PlaceGroup group = (PlaceGroup)tempGroups.elementAt(i);
                dataoutputstream.writeInt(group.getId());
                dataoutputstream.writeInt(group.kind);
                dataoutputstream.writeUTF(group.name == null ? "" : group.name);
                dataoutputstream.writeUTF(group.category == null ? "" : group.category);
                // getCreationTime() must return non-null, because getTime is called on it without
                // a check.
                dataoutputstream.writeLong(group.getCreationTime().getTime());
                dataoutputstream.writeUTF(group.description == null ? "" : group.description);
                dataoutputstream.writeInt(group.flags);
                dataoutputstream.writeInt(group.ownerId);
            }
            
            byte data[] = bytearrayoutputstream.toByteArray();
            int j = recordstore.addRecord(data, 0, data.length);
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllGroups():Waypoint data written @ " + j + " size " + data.length);
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllGroups():Exception: " + exception);
            exception.printStackTrace();
        }
        finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception) {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:storeAllGroups():Exception:" + exception);
            }
        }
    }
    
    /**
     * Writes currentUser.channelInvites to the GIN- store. Each item's group and getFriend() must
     * be non-null, and so must both creation times. The group's owner id is not written.
     */
    private void saveGroupInvites() {
        javax.microedition.rms.RecordStore recordstore = null;
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("GIN-" + buildStoreKey());
        }
        catch (Exception exception) {
            
        }
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("GIN-" + buildStoreKey(), true);
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);

            Vector tempInvites = currentUser.channelInvites;
            dataoutputstream.writeInt(tempInvites.size());
            for(int i = 0; i < tempInvites.size(); i++) {
                FriendItem item = (FriendItem)tempInvites.elementAt(i);
                dataoutputstream.writeInt(item.getId());
                dataoutputstream.writeLong(item.getCreationTime().getTime());

                PlaceGroup group = item.group;
                dataoutputstream.writeInt(group.getId());
                dataoutputstream.writeInt(group.kind);
                dataoutputstream.writeUTF(group.name == null ? "" : group.name);
                dataoutputstream.writeUTF(group.category == null ? "" : group.category);
                dataoutputstream.writeLong(group.getCreationTime().getTime());
                dataoutputstream.writeUTF(group.description == null ? "" : group.description);
                dataoutputstream.writeInt(group.flags);

                dataoutputstream.writeInt(item.getFriend().getId());
                dataoutputstream.writeUTF(item.getFriend().name == null ? "" : item.getFriend().name);
                dataoutputstream.writeUTF(item.getFriend().statusText == null ? "" : item.getFriend().statusText);
                // A null email is written as "M", and loadGroupInvites reads that back as the
                // email text.
                dataoutputstream.writeUTF(item.getFriend().email == null ? "M" : item.getFriend().email);
            }
            
            byte data[] = bytearrayoutputstream.toByteArray();
            int j = recordstore.addRecord(data, 0, data.length);
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllGroupsInvites():Waypoint data written @ " + j + " size " + data.length);
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllGroupsInvites():Exception: " + exception);
            exception.printStackTrace();
        }
        finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception) {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:storeAllGroupsInvites():Exception:" + exception);
            }
        }
    }
    
    /**
     * Writes currentUser.channelRequests to the GRN- store. The friend section here carries phone
     * and email but not location, age or ago text, unlike the FN- layout.
     */
    private void saveGroupRequests() {
        javax.microedition.rms.RecordStore recordstore = null;
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("GRN-" + buildStoreKey());
        }
        catch (Exception exception) {
            
        }
        try {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("GRN-" + buildStoreKey(), true);
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);

            Vector tempRequests = currentUser.channelRequests;
            dataoutputstream.writeInt(tempRequests.size());
            for(int i = 0; i < tempRequests.size(); i++) {
                FriendEntry entry = (FriendEntry)tempRequests.elementAt(i);
                dataoutputstream.writeInt(entry.getId());
                dataoutputstream.writeLong(entry.getCreationTime().getTime());
                // Only the channel's id is kept, and loadGroupRequests passes it to loadChannel.
                // getChannel() must return non-null here.
                dataoutputstream.writeInt(entry.getChannel().getId());
                dataoutputstream.writeInt(entry.getId());

                Friend friend = entry.friend;
                dataoutputstream.writeInt(friend.getId());
                dataoutputstream.writeUTF(friend.firstName == null ? "" : friend.firstName);
                dataoutputstream.writeUTF(friend.lastName == null ? "" : friend.lastName);
                dataoutputstream.writeUTF(friend.name == null ? "" : friend.name);
                dataoutputstream.writeUTF(friend.nickname == null ? "" : friend.nickname);
                dataoutputstream.writeUTF(friend.statusText == null ? "" : friend.statusText);
                dataoutputstream.writeInt(friend.flags);
                dataoutputstream.writeUTF(friend.address == null ? "" : friend.address);
                dataoutputstream.writeUTF(friend.phone == null ? "" : friend.phone);
                // A null email becomes "M" here too, matching the invite store.
                dataoutputstream.writeUTF(friend.email == null ? "M" : friend.email);
            }
            
            byte data[] = bytearrayoutputstream.toByteArray();
            int j = recordstore.addRecord(data, 0, data.length);
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllGroupsRequests():Waypoint data written @ " + j + " size " + data.length);
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch (Exception exception) {
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllGroupsRequests():Exception: " + exception);
            exception.printStackTrace();
        }
        finally {
            try {
                recordstore.closeRecordStore();
            }
            catch (Exception exception) {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:storeAllGroupsRequests():Exception:" + exception);
            }
        }
    }
    
    /**
     * Reads the WN- store into MapMarker objects and hands them to currentUser through setPlaces.
     * A missing store or a read error leaves the previous places list in place.
     */
    private void loadWayPoints()
    {
        javax.microedition.rms.RecordStore recordstore = null;
        try
        {
            java.util.Vector vector = new java.util.Vector();
        
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("WN-" + buildStoreKey(), false);
            
            int i = 0;
            
            byte data[] = recordstore.getRecord(1);
           
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(data);
          
            java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);

            // The loop body runs once; the labelled break leaves after the first pass.
            loadPlaces :
            while(true) 
            {
               i = datainputstream.readInt();
                // The header stores MapMarker.nextId after the count. The STN- and EN- headers
                // also carry it, so within loadUserData the value left behind comes from whichever
                // of the three loads assigns it last.
                lorralor.MapMarker.nextId = datainputstream.readInt();
          
                for(int j = 0; j < i; j++) {
                    lorralor.MapMarker mapmarker = new MapMarker();
                    mapmarker.id = datainputstream.readInt();
                    // Two strings are stored per marker: the name field, then the value from
                    // getName. The first goes straight into the field and the second through
                    // setName, in the order saveWayPoints wrote them.
                    mapmarker.name = datainputstream.readUTF();
                    mapmarker.setName(datainputstream.readUTF());
                    mapmarker.flags = datainputstream.readInt();
                    mapmarker.setLatitude(datainputstream.readDouble());
                    mapmarker.setLongitude(datainputstream.readDouble());
                    // Altitude is a four-byte float, not a double, matching writeFloat in
                    // saveWayPoints.
                    mapmarker.setAltitude(datainputstream.readFloat());
                    mapmarker.setCreationTime(new Date(datainputstream.readLong()));
                    mapmarker.category = datainputstream.readInt();
                    vector.addElement(mapmarker);
                }

                lorralor.ListCache ulistcache = currentUser;
                // setPlaces runs only after every marker has been read, so a truncated record does
                // not replace the existing list.
                ulistcache.setPlaces(vector);
                currentUser = ulistcache;
                datainputstream.close();
                bytearrayinputstream.close();
                break loadPlaces ;
            }
        }
        catch (Exception exception)
        {
            System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllWayPoints():Exception3:" + exception);
        }
        finally
        {
            try
            {
                if(recordstore != null)
                {
                    recordstore.closeRecordStore();
                }
            }
            catch (Exception exception)
            {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllWayPoints():Exception4:" + exception);
            }
        }
        return;
    }
    
    
    
    /**
     * Writes currentUser.places to the WN- store: the count, MapMarker.nextId, then each marker's
     * id, the name field, getName, flags, latitude, longitude, altitude, creation time and
     * category.
     */
    private void saveWayPoints()
    {
        try
        {
            javax.microedition.rms.RecordStore.deleteRecordStore("WN-" + buildStoreKey());
        }
        catch (Exception exception) { }
      
        javax.microedition.rms.RecordStore recordstore = null;
        try
        {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("WN-" + buildStoreKey(), true);
           
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
     
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);
         
            lorralor.ListCache listcache = currentUser;    
            java.util.Vector vector = listcache.places;
    
           
            dataoutputstream.writeInt(vector.size());
            // saveWayPoints, saveStories and saveEvents all write the same static
            // MapMarker.nextId. After one saveUserData, the three headers hold the same value
            // unless it changes between those calls.
            dataoutputstream.writeInt(lorralor.MapMarker.nextId);
            
            for(java.util.Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();)
            {
               lorralor.MapMarker mapmarker = (lorralor.MapMarker)enumeration.nextElement();
              
                dataoutputstream.writeInt(mapmarker.getId());
                dataoutputstream.writeUTF(mapmarker.name == null ? "" : mapmarker.name);
                dataoutputstream.writeUTF(mapmarker.getName() == null ? "" : mapmarker.getName());
                dataoutputstream.writeInt(mapmarker.flags);
                dataoutputstream.writeDouble(mapmarker.getLatitude());
                dataoutputstream.writeDouble(mapmarker.getLongitude());
                dataoutputstream.writeFloat(mapmarker.getAltitude());
                // getCreationTime() must be non-null for every place, or getTime throws and the
                // store is left without a record.
                dataoutputstream.writeLong(mapmarker.getCreationTime().getTime());
                dataoutputstream.writeInt(mapmarker.category);
            }
           
            
            byte data[] = bytearrayoutputstream.toByteArray();
           
            int i = recordstore.addRecord(data, 0, data.length);
       
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllWayPoints():Waypoint data written @ " + i + " size " + data.length);
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch (Exception exception)
        {
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllWayPoints():Exception: " + exception);
        }
        finally
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)
            {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:storeAllWayPoints():Exception:" + exception);
            }
        }
        return;
    }
   
    /**
     * Events are ChannelPoi objects kept in currentUser.events and read from the EN- store. Members
     * are stored as friend ids and resolved with Friend.findById, so friends must already be
     * loaded. Ids with no match are dropped with a log line, so a reload can shorten a member
     * list.
     */
    private void loadEvents() {
        System.out.println("inside LoadAllEvents()");
        javax.microedition.rms.RecordStore recordstore = null;
        try
        {
            java.util.Vector vector = new java.util.Vector();
        
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("EN-" + buildStoreKey(), false);
            
            int i = 0;
            
            byte data[] = recordstore.getRecord(1);
           
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(data);
          
            java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);

               // The EN- header is the event count followed by MapMarker.nextId, which is assigned
               // here too.
               i = datainputstream.readInt();
               lorralor.MapMarker.nextId = datainputstream.readInt();
                
                for(int j = 0; j < i; j++) {
                    lorralor.ChannelPoi poi = new ChannelPoi();
                    poi.id = datainputstream.readInt();
                    poi.name = datainputstream.readUTF();
                    poi.setName(datainputstream.readUTF());
                    // The description is read straight into the field, matching the getDescription
                    // value saveEvents stores, with null saved as "".
                    poi.description = datainputstream.readUTF();
                    poi.flags = datainputstream.readInt();
                    poi.setLatitude(datainputstream.readDouble());
                    poi.setLongitude(datainputstream.readDouble());
                    poi.setAltitude(datainputstream.readFloat());
                    poi.setCreationTime(new Date(datainputstream.readLong()));
                    // eventDate is stored as epoch milliseconds, like the creation time. saveEvents
                    // calls getTime on it unguarded, so it must be non-null when saved.
                    poi.eventDate = new Date(datainputstream.readLong());
                    // members are stored as friend ids
                    java.util.Vector members = new java.util.Vector();
                    int countItems = datainputstream.readInt();
                    for(int t = 0; t < countItems; t++) {
                        int friendId = datainputstream.readInt();
                        // Each stored id is looked up among the already-loaded friends. For
                        // example, stored ids 3, 8 and 5 with no friend 8 give a two-member list.
                        lorralor.Friend friend = lorralor.Friend.findById(friendId);
                        if(friend != null){
                            members.addElement(friend);
                        }else
                            System.out.println("one friend id associate is null... ");
                    }
                  
                    poi.members = members;
                    vector.addElement(poi);
                }

                lorralor.ListCache ulistcache = currentUser;
                // setEvents runs only after the whole record has been read. On a read error the
                // catch skips it, and the previous events list stays.
                ulistcache.setEvents(vector);
                currentUser = ulistcache;
                datainputstream.close();
                bytearrayinputstream.close();
         
        }
        catch (Exception exception)
        {
            System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllEvents():Exception3:" + exception);
        }
        finally
        {
            try
            {
                 // If the EN- store does not exist, recordstore is null and this close throws; the
                 // catch below logs it.
                 recordstore.closeRecordStore();
            }
            catch (Exception exception)
            {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllEvents():Exception4:" + exception);
            }
        }
        return;
    }
    
    
    
    /**
     * Writes currentUser.events to the EN- store. Each event must have a non-null creation time
     * and eventDate, and a null members vector is written as a zero count.
     */
    private void saveEvents()
    {
        try
        {
            javax.microedition.rms.RecordStore.deleteRecordStore("EN-" + buildStoreKey());
        }
        catch (Exception exception) { }
      
        javax.microedition.rms.RecordStore recordstore = null;
        try
        {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("EN-" + buildStoreKey(), true);
           
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
     
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);
         
            lorralor.ListCache listcache = currentUser;    
            java.util.Vector vector = listcache.events;
    
          
            dataoutputstream.writeInt(vector.size());
            dataoutputstream.writeInt(lorralor.MapMarker.nextId);
              
            for(java.util.Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();)
            {
                lorralor.ChannelPoi poi = (lorralor.ChannelPoi)enumeration.nextElement();
               
                    dataoutputstream.writeInt(poi.getId());
                    dataoutputstream.writeUTF(poi.name == null ? "" : poi.name);
                    dataoutputstream.writeUTF(poi.getName() == null ? "" : poi.getName());
                    dataoutputstream.writeUTF(poi.getDescription() == null ? "" : poi.getDescription());
                    dataoutputstream.writeInt(poi.flags);
                    dataoutputstream.writeDouble(poi.getLatitude());
                    dataoutputstream.writeDouble(poi.getLongitude());
                    dataoutputstream.writeFloat(poi.getAltitude());
                    dataoutputstream.writeLong(poi.getCreationTime().getTime());
                    dataoutputstream.writeLong(poi.eventDate.getTime());
                    // members are stored as friend ids
                    // The count is always written and counts only the non-null members, whose ids
                    // follow, so loadEvents reads exactly what is here.
                    Vector vector1 = poi.members != null ? poi.members : new Vector();
                    int count = 0;
                    for(int i = 0; i < vector1.size(); i++){
                        if(vector1.elementAt(i) != null)
                            count++;
                    }
                    dataoutputstream.writeInt(count);
                    for(int i = 0; i < vector1.size(); i++){
                        if(vector1.elementAt(i) != null)
                            dataoutputstream.writeInt(((Friend)vector1.elementAt(i)).getId());
                    }
            }
           
            
            byte data[] = bytearrayoutputstream.toByteArray();
           
            int i = recordstore.addRecord(data, 0, data.length);
       
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllEvent():Event data written @ " + i + " size " + data.length);
            dataoutputstream.close();
            bytearrayoutputstream.close();
            System.out.println("success on store all event data()...");
        }
        catch (Exception exception)
        {
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllEvent():Exception: " + exception);
        }
        finally
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)
            {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:storeAllEvents():Exception:" + exception);
            }
        }
        return;
    }
   
    /**
     * Stories are MessageRecord objects kept in currentUser.stories through setStories, read from
     * the STN- store. Items are stored as place ids and resolved with MapMarker.findById. An id
     * whose place is no longer kept is dropped.
     */
    private void loadStories()
    {
        javax.microedition.rms.RecordStore recordstore = null;
        try
        {
            java.util.Vector vector = new java.util.Vector();
        
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("STN-" + buildStoreKey(), false);
            
            int i = 0;
            
            byte data[] = recordstore.getRecord(1);
           
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(data);
          
            java.io.DataInputStream datainputstream = new java.io.DataInputStream(bytearrayinputstream);

                // The STN- header also starts with the count and MapMarker.nextId, and this load
                // assigns nextId again.
                i = datainputstream.readInt();
                lorralor.MapMarker.nextId = datainputstream.readInt();
                for(int j = 0; j < i; j++) {
                    lorralor.MessageRecord messagerecord = new MessageRecord();
                    messagerecord.id = datainputstream.readInt();
                    messagerecord.name = datainputstream.readUTF();
                    // The second string is the label, set through setLabel, in the position where
                    // saveStories writes getLabel.
                    messagerecord.setLabel(datainputstream.readUTF());
                    messagerecord.flags = datainputstream.readInt();
                    messagerecord.setLatitude(datainputstream.readDouble());
                    messagerecord.setLongitude(datainputstream.readDouble());
                    messagerecord.setAltitude(datainputstream.readFloat());
                    messagerecord.setCreationTime(new Date(datainputstream.readLong()));
                    // items are stored as place ids
                    java.util.Vector items = new java.util.Vector();
                    int countItems = datainputstream.readInt();
                    for(int t = 0; t < countItems; t++){
                        // Each stored id is resolved through MapMarker.findById, and a null result
                        // is skipped, so a reload can leave a story with fewer items than were
                        // saved.
                        lorralor.MapMarker place = lorralor.MapMarker.findById(datainputstream.readInt());
                        if(place != null)
                            items.addElement(place);
                    }
                    messagerecord.items = items;
                    
                    vector.addElement(messagerecord);
                }
            
                lorralor.ListCache ulistcache = currentUser;
                // stories is replaced only after the whole record reads. On any error the previous
                // list stays.
                ulistcache.setStories(vector);
                currentUser = ulistcache;
                datainputstream.close();
                bytearrayinputstream.close();
           
        }
        catch (Exception exception)
        {
            System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllStories():Exception3:" + exception);
        }
        finally
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)
            {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:loadAllStories():Exception4:" + exception);
            }
        }
        return;
    }
    
    
    
    /**
     * Writes currentUser.stories to the STN- store: the count, MapMarker.nextId, then for each
     * story its id, name, label, flags, latitude, longitude, altitude, creation time and item ids.
     */
    private void saveStories()
    {
        try
        {
            javax.microedition.rms.RecordStore.deleteRecordStore("STN-" + buildStoreKey());
        }
        catch (Exception exception) { }
      
        javax.microedition.rms.RecordStore recordstore = null;
        try
        {
            recordstore = javax.microedition.rms.RecordStore.openRecordStore("STN-" + buildStoreKey(), true);
           
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
     
            java.io.DataOutputStream dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);
         
            lorralor.ListCache listcache = currentUser;    
            java.util.Vector vector = listcache.stories;
    
           
            dataoutputstream.writeInt(vector.size());
            dataoutputstream.writeInt(lorralor.MapMarker.nextId);
              
            for(java.util.Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();)
            {
                lorralor.MessageRecord messagerecord = (lorralor.MessageRecord)enumeration.nextElement();
                dataoutputstream.writeInt(messagerecord.getId());
                dataoutputstream.writeUTF(messagerecord.name == null ? "" : messagerecord.name);
                
                dataoutputstream.writeUTF(messagerecord.getLabel() == null ? "" : messagerecord.getLabel());
                dataoutputstream.writeInt(messagerecord.flags);
                dataoutputstream.writeDouble(messagerecord.getLatitude());
                dataoutputstream.writeDouble(messagerecord.getLongitude());
                dataoutputstream.writeFloat(messagerecord.getAltitude());
                dataoutputstream.writeLong(messagerecord.getCreationTime().getTime());
                
                // items are stored as place ids
                Vector vector1 = messagerecord.items;
                // Example: items holding markers with ids 4, 7 and 9 are written as 3, then 4, 7
                // and 9.
                dataoutputstream.writeInt(vector1.size());
                for(int i = 0; i < vector1.size(); i++)
                    dataoutputstream.writeInt(((MapMarker)vector1.elementAt(i)).getId());
            }
           
           
            
            byte data[] = bytearrayoutputstream.toByteArray();
           
            int i = recordstore.addRecord(data, 0, data.length);
          
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllStories(): Story data written @ " + i + " size " + data.length);
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch (Exception exception)
        {
            System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllStories():Exception: " + exception);
        }
        finally
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch (Exception exception)
            {
                System.out.println("com.lorralor.sdk.datahandlers:PersistentData:storeAllStories():Exception:" + exception);
            }
        }
        return;
    }
   
   
   
    /**
     * Sets the three sync ids to Integer.MIN_VALUE, the lowest int. lastScreenId is not reset here.
     * Because the method is static, it reaches the singleton through getInstance and creates it if
     * none exists. loadDefaults calls it, so a first run or a failed settings load starts from
     * these values.
     */
    public static void resetSyncIds() {
        getInstance().lastMessageId = Integer.MIN_VALUE;
        getInstance().lastGroupInviteId = Integer.MIN_VALUE;
        getInstance().lastEventId = Integer.MIN_VALUE;
    }
}
