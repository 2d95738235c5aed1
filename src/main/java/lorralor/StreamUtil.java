/*
 * Small stream helpers for MIDP connections: quiet closing, byte-by-byte line and whole-stream
 * reads, and a conversion from chars to bytes.
 */
package lorralor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

public final class StreamUtil {

    /**
     * Close connection, its input Stream and Output Streams quitely.
     */
    public static void closeQuietly(HttpConnection conn, InputStream is, OutputStream os) {
        // Input, then output, then the connection are closed; null arguments are skipped and every
        // exception is ignored, so the later closes still run.
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    public static String readLine(InputStream is) throws IOException {
        final StringBuffer sb = new StringBuffer();
        int i;
        // Stops at '\n' or end of stream and drops every '\r', turning each byte into one char.
        // End of stream and an empty line both return an empty string.
        while ((i = is.read()) != -1 && i != '\n') {
            if (i != '\r') {
                sb.append((char) i);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the stream to its end.
     */
    public static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int b;
        while ((b = is.read()) != -1) {
            data.write(b);
        }
        return data.toByteArray();
    }

    /**
     * Keeps only the low eight bits of each char: 'A' gives 65, and a char of value 0x20AC gives
     * 0xAC, which reads as -84.
     */
    public static byte[] toBytes(String str) {
        final char[] chars = str.toCharArray();
        final byte[] b = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) chars[i];
        }
        return b;
    }
}
