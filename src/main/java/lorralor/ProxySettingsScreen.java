package lorralor;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Settings > Proxy Settings: one "host:port" field saved as proxyHost and proxyPort of the
 * settings record. An empty entry turns the proxy off. While a host is set, every request goes to
 * it with the path kept and the original host in the X-Online-Host header.
 */
public class ProxySettingsScreen extends AbstractInputForm {

    public ProxySettingsScreen(int returnId) {
        super(returnId, returnId, "Proxy Settings", "Proxy (host:port):", currentProxy(), 100);
    }

    private static String currentProxy() {
        PersistentData settings = PersistentData.getInstance();
        return settings.proxyPort.equals("") ? settings.proxyHost : settings.proxyHost + ":" + settings.proxyPort;
    }

    public void onSubmit(String text) {
        PersistentData settings = PersistentData.getInstance();
        text = text.trim();
        int colon = text.indexOf(':');
        settings.proxyHost = colon < 0 ? text : text.substring(0, colon);
        settings.proxyPort = colon < 0 ? "" : text.substring(colon + 1);
        settings.saveSettings();
    }

    /**
     * Opens an HTTP connection to url, through the proxy when one is set.
     */
    static HttpConnection open(String url) throws IOException {
        if (PersistentData.getInstance().proxyHost.equals("")) {
            return (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
        }
        // url is http://host[:port]/path: the host part is swapped for the proxy's.
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        if (pathStart < 0) {
            pathStart = url.length();
        }
        HttpConnection conn = (HttpConnection) Connector.open("http://" + currentProxy() + url.substring(pathStart), Connector.READ_WRITE, true);
        conn.setRequestProperty("X-Online-Host", url.substring(hostStart, pathStart));
        return conn;
    }
}
