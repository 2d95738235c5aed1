// Stands in for the servers the phone program talks to and that can't be had: its RPC server
// (.../auth|network|location/rpc.go and .../apis.php, the RPC address), its icon host (.../waypoint/medium|large/<icon>.png),
// its app-settings host (.../urls.php?type=N) and the map tile hosts (any other GET). The phone reaches it as an HTTP
// proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>) or through its own Proxy Settings (X-Online-Host), so
// requests are dispatched on path and query, whatever the host. Data lives in memory (World), optionally seeded.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Start: {@code java -cp <classpath> standin.server.StandInServer <port> [seedFile]} (port 0 picks a free one; the
 * port in use is printed). Tests may call {@link #start(int, String)} and stop the returned server.
 *
 * <p>Seed file: plain text, one record per line, fields separated by '|', blank lines and lines starting with '#'
 * ignored. Users are numbered 1, 2, ... and channels 1, 2, ... in the order they appear; other records name users by
 * e-mail and channels by name.
 * <pre>
 * user|email|password|screen name|first name|last name|mobile|city|sex M/F|lon|lat   (lon, lat optional)
 * friends|email|email                        an accepted friendship
 * request|fromEmail|toEmail                  a pending friend request
 * channel|ownerEmail|name|category|description|public or private   (the owner is its first member)
 * member|channel|email                       channel membership
 * invite|channel|fromEmail|toEmail           a pending channel invite
 * joinrequest|channel|email                  a pending request to join a channel
 * place|channel|creatorEmail|lon|lat|name|tag|description     a community place
 * message|fromEmail|toEmail|text
 * cell|cellId|lac|mnc|mcc|address|lon|lat     one line per address; several lines for one cell = several addresses
 * area|broadcast area text|address|lon|lat   the same, found by the cell-broadcast text when the cell is unknown
 * </pre>
 */
public final class StandInServer implements HttpHandler {
    /** The phone's start-up icons (GPS.iconNames). */
    static final List<String> ICONS = Arrays.asList("poi-green", "poi-blue", "poi-yellow", "idle-friend", "me",
            "active-friend", "myMapIcon", "msgsIcon", "networkIcon", "settingsIcon", "streamIcon", "poiIcon",
            "storiesIcon", "eventIcon", "friends", "groups");

    private final World world = new World();
    private final Map<String, byte[]> pngs = new LinkedHashMap<String, byte[]>();

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInServer <port> [seedFile]");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("StandInServer listening on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port, String seedFile) throws IOException {
        StandInServer handler = new StandInServer();
        if (seedFile != null) {
            InputStreamReader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8);
            try {
                handler.world.load(in);
            } finally {
                in.close();
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public void handle(HttpExchange x) throws IOException {
        try {
            URI uri = x.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            String host = x.getRequestHeaders().getFirst("X-Online-Host");
            if (host == null && uri.getHost() != null) {
                host = uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
            }
            if (host == null) {
                host = x.getRequestHeaders().getFirst("Host");
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.endsWith("/rpc.go") && x.getRequestMethod().equals("POST")) {
                rpc(x);
            } else if (name.equals("urls.php")) {
                reply(x, 200, "text/plain", (tileBase(host, query(uri, "type")) + "\n").getBytes(StandardCharsets.US_ASCII));
            } else if (name.equals("apis.php")) {
                String base = "http://" + host + path.substring(0, path.length() - name.length());
                reply(x, 200, "text/plain", (base + "\n").getBytes(StandardCharsets.US_ASCII));
            } else if (name.endsWith(".png") && ICONS.contains(name.substring(0, name.length() - 4))) {
                int size = path.contains("/large/") ? 32 : 24;
                reply(x, 200, "image/png", png(name + size, size, ICONS.indexOf(name.substring(0, name.length() - 4))));
            } else if (x.getRequestMethod().equals("GET")) {
                reply(x, 200, "image/png", png("tile", 256, -1));
            } else {
                reply(x, 404, "text/plain", "not served here\n".getBytes(StandardCharsets.US_ASCII));
            }
            System.out.println("[stand-in] " + x.getRequestMethod() + " " + host + uri.getRawPath()
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " -> " + x.getResponseCode());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private static String query(URI uri, String key) {
        String q = uri.getQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                if (kv.startsWith(key + "=")) {
                    return kv.substring(key.length() + 1);
                }
            }
        }
        return "";
    }

    /**
     * The tile base URL for a provider, on the host the request was addressed to, ready for what each tile source
     * appends: 0 street (x + "&y=" + y + "&zoom=" + z), 1 satellite (a quadkey "t..."), 2 Virtual Earth (its URLs
     * are built in the phone; answered for completeness), 3 the alternate (Yahoo-style) source (x and more).
     */
    private static String tileBase(String host, String type) {
        if (type.equals("0")) return "http://" + host + "/tiles/street?x=";
        if (type.equals("1")) return "http://" + host + "/tiles/satellite?key=";
        if (type.equals("2")) return "http://" + host + "/tiles/ve/";
        return "http://" + host + "/tiles/alternate?imgtype=png&x=";
    }

    private void rpc(HttpExchange x) throws IOException {
        InputStream in = x.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        Map<?, ?> req;
        try {
            req = (Map<?, ?>) Json.parse(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(x, 400, "text/plain", ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String method = String.valueOf(req.get("method"));
        List<String> params = new ArrayList<String>();
        if (req.get("params") instanceof List) {
            for (Object o : (List<?>) req.get("params")) {
                params.add(o == null ? "" : String.valueOf(o));
            }
        }
        Object id = req.get("id");
        long seq = id instanceof Long ? (Long) id : 0;
        List<Object> result = world.call(method, params, seq);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("id", id);
        reply.put("result", result);
        boolean secret = method.equals("loginUser") || method.equals("createUserAccount") || method.equals("changePassword");
        System.out.println("[stand-in] " + method + " " + (secret ? "(params not logged)" : params) + " => "
                + Json.write(result));
        reply(x, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        OutputStream out = x.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A blank light tile (icon < 0), or a round icon in a colour of its own: an RGBA PNG made here. */
    private synchronized byte[] png(String key, int size, int icon) {
        byte[] done = pngs.get(key);
        if (done != null) {
            return done;
        }
        int rgb = icon < 0 ? 0xEEEEE6 : java.awt.Color.HSBtoRGB(icon / 16f, 0.8f, 0.85f) & 0xFFFFFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        double r = size / 2.0;
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int xx = 0; xx < size; xx++) {
                double d = Math.hypot(xx + 0.5 - r, y + 0.5 - r);
                boolean in = icon < 0 || d <= r - 1;
                int c = icon >= 0 && d > r - 3 ? (rgb >> 1) & 0x7F7F7F : rgb;
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
                raw.write(in ? 255 : 0);
            }
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[] {8, 6, 0, 0, 0}); // 8 bits, RGBA, deflate, no filter, no interlace
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pngs.put(key, png.toByteArray());
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
