package lorralor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.io.HttpConnection;

/**
 * Plain GET. open reads the whole body and closes the connection, so callers need not close
 * anything. A transport failure or time-out throws NetworkException; another HTTP status than 200
 * throws a plain IOException.
 */
public class PageFetcher {

    private final int timeoutSeconds;

    public PageFetcher(int timeoutSeconds, boolean gzip) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public InputStream open(String url) throws IOException {
        HttpConnection conn = null;
        InputStream is = null;
        Timer timer = new Timer();
        DownloadTimer timeout = null;
        int status;
        byte[] data = null;
        try {
            conn = ProxySettingsScreen.open(url);
            timeout = new DownloadTimer(null, null, conn);
            timer.schedule(timeout, timeoutSeconds * 1000L);
            status = conn.getResponseCode();
            if (status == HttpConnection.HTTP_OK) {
                is = conn.openInputStream();
                timeout.input = is;
                data = StreamUtil.readAll(is);
            }
        } catch (Exception e) {
            throw new NetworkException(e.toString());
        } finally {
            if (timeout != null) {
                timeout.markCancelled();
            }
            timer.cancel();
            StreamUtil.closeQuietly(conn, is, null);
        }
        if (status != HttpConnection.HTTP_OK) {
            throw new IOException("HTTP " + status + " for " + url);
        }
        return new ByteArrayInputStream(data);
    }
}
