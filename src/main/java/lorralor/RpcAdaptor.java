package lorralor;

/**
 * Start-up download of the RPC address, and the upload of the user's own position.
 */
public final class RpcAdaptor {

    /**
     * The position last sent by uploadPosition, as "lon,lat"; reset to "" at start-up and at each sign-in.
     */
    public static String lastUploaded = "";

    /**
     * Loads NetworkPostThread.baseUrl from the first line the server returns, the way
     * SettingsDialogs.fetchAppSettings loads the tile URL. False when it cannot be had.
     */
    public static boolean downloadApis() {
        try {
            String line = StreamUtil.readLine(new PageFetcher(60, false).open("http://waypoint.example/waypoint/apis.php"));
            if (line.equals("")) {
                return false;
            }
            NetworkPostThread.baseUrl = line;
            return true;
        } catch (Exception e) {
            System.out.println("RpcAdaptor.downloadApis(): Exception: " + e);
            return false;
        }
    }

    /**
     * Sends the newest fix to the server when it differs from the one sent last.
     */
    public static void uploadPosition() {
        GeoPoint2 position = StaticLocation.currentFix.getPosition();
        String tag = position.longitude + "," + position.latitude;
        if (tag.equals(lastUploaded)) {
            return;
        }
        lastUploaded = tag;
        LocationDaemon.sendLocation(position.longitude, position.latitude);
    }
}
