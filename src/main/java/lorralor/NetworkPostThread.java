/*
 * Runs one JSON-RPC POST on its own thread. run first builds the body with buildRequest, which
 * takes the next value of the static sequenceNumber shared by all instances. It then opens the
 * connection through ProxySettingsScreen and arms a DownloadTimer watchdog before any I/O. Each
 * stream is handed to the watchdog as soon as it opens. The finally block cancels the watchdog and
 * closes everything before exactly one of onResponse or onError runs, so both callbacks run on
 * this thread after the network is released. The static bytesSent and bytesReceived totals grow
 * with every body sent and every 200 reply read.
 */
package lorralor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Posts one RPC call as JSON to url and hands the reply to the subclass. The body is
 * {"id":sequenceNumber,"service":..,"method":..,"params":[params 1..],"types":[paramTypes 1..]};
 * slot 0 of both vectors is the method slot and is not sent. A transport failure or time-out
 * reaches onResponse as "Network Error", another HTTP status than 200 reaches onError.
 */
public abstract class NetworkPostThread extends Thread {

    // Set at start-up by RpcAdaptor.downloadApis; ends with "/".
    public static String baseUrl = "";
    public static String rpcPath = "/rpc.go";
    public static int sequenceNumber = 0;
    public static int bytesSent = 0;
    public static int bytesReceived = 0;
    public static String mediumImagePath = "medium/";
    public static String largeImagePath = "large/";

    private final String url;
    private final String method;
    private final String service;
    private final Vector params;
    private final Vector paramTypes;

    public NetworkPostThread(String url, String method, String service, Vector params, Vector paramTypes) {
        this.url = url;
        this.method = method;
        this.service = service;
        this.params = params;
        this.paramTypes = paramTypes;
    }

    public abstract void onResponse(String response);

    public abstract void onError(String responseCode);

    public void run() {
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        Timer timer = new Timer();
        DownloadTimer timeout = null;
        String response = null;
        int status = HttpConnection.HTTP_OK;
        try {
            // The body is built before connecting so its exact length can go into Content-Length;
            // a sequence number is used up even if opening the connection then fails.
            byte[] body = StreamUtil.toBytes(buildRequest());
            conn = ProxySettingsScreen.open(url);
            timeout = new DownloadTimer(null, null, conn);
            // Armed before the first write, with the output and input streams attached as each
            // opens, so a stall anywhere in the 60 000 ms window is within the watchdog's reach.
            timer.schedule(timeout, 60000L);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            os = conn.openOutputStream();
            timeout.output = os;
            os.write(body);
            os.flush();
            // Only the JSON body is counted, not headers; the total is added after the flush
            // succeeds.
            bytesSent += body.length;
            status = conn.getResponseCode();
            if (status == HttpConnection.HTTP_OK) {
                is = conn.openInputStream();
                timeout.input = is;
                byte[] data = StreamUtil.readAll(is);
                bytesReceived += data.length;
                response = new String(data, "UTF-8");
            }
        } catch (Exception e) {
            System.out.println("NetworkPostThread.run(): " + method + " Exception: " + e);
            // Resetting to 200 sends every exception, including a failed read of a 200 body, to
            // onResponse as "Network Error" instead of to onError.
            status = HttpConnection.HTTP_OK;
            response = "Network Error";
        } finally {
            if (timeout != null) {
                timeout.markCancelled();
            }
            timer.cancel();
            StreamUtil.closeQuietly(conn, is, os);
        }
        if (status != HttpConnection.HTTP_OK) {
            onError(String.valueOf(status));
        } else {
            onResponse(response);
        }
    }

    private String buildRequest() {
        // Post-increment, so the first request carries id 0 and the next one id 1.
        StringBuffer sb = new StringBuffer("{\"id\":").append(sequenceNumber++);
        sb.append(",\"service\":");
        appendString(sb, service);
        sb.append(",\"method\":");
        appendString(sb, method);
        sb.append(",\"params\":");
        appendList(sb, params);
        sb.append(",\"types\":");
        appendList(sb, paramTypes);
        return sb.append('}').toString();
    }

    private static void appendList(StringBuffer sb, Vector list) {
        sb.append('[');
        // Slot 0 holds the method name or "" and is not sent.
        for (int i = 1; i < list.size(); i++) {
            if (i > 1) {
                sb.append(',');
            }
            // Each element goes through toString, so numbers are sent as JSON strings.
            appendString(sb, list.elementAt(i).toString());
        }
        sb.append(']');
    }

    /**
     * Writes s as a JSON string in plain ASCII: chars outside 0x20..0x7E become \\uXXXX.
     */
    private static void appendString(StringBuffer sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7E) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
