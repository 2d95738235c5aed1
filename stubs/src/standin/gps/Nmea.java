/*
 * Stand-in support: NMEA 0183 sentences ($GPGGA, $GPRMC, $GPVTG in the 2.3 form) with their
 * checksums, as a GPS receiver sends them.
 */
package standin.gps;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class Nmea {
    private Nmea() {
    }

    /** Fix data: time, position, quality 1 (GPS fix), 8 satellites, HDOP 0.9, altitude. */
    public static String gga(long time, double lat, double lon, double alt) {
        return sentence("GPGGA," + hhmmss(time) + "," + lat(lat) + "," + lon(lon) + ",1,08,0.9,"
                + String.format(Locale.ROOT, "%.1f", alt) + ",M,0.0,M,,");
    }

    /** Recommended minimum data: time, status A, position, speed in knots, track, date. */
    public static String rmc(long time, double lat, double lon, double knots, double track) {
        return sentence("GPRMC," + hhmmss(time) + ",A," + lat(lat) + "," + lon(lon) + ","
                + String.format(Locale.ROOT, "%.1f,%.1f", knots, track) + "," + ddmmyy(time) + ",,,A");
    }

    /** Track and ground speed (knots and km/h), NMEA 2.3 form with the mode field. */
    public static String vtg(double track, double knots) {
        return sentence("GPVTG," + String.format(Locale.ROOT, "%.1f,T,,M,%.1f,N,%.1f,K,A", track, knots, knots * 1.852));
    }

    /** "$" + body + "*" + two hex digits of the XOR of the body's characters. */
    public static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return "$" + body + "*" + String.format("%02X", sum);
    }

    private static String lat(double lat) {
        double a = Math.abs(lat);
        int deg = (int) a;
        return String.format(Locale.ROOT, "%02d%07.4f", deg, (a - deg) * 60) + (lat < 0 ? ",S" : ",N");
    }

    private static String lon(double lon) {
        double a = Math.abs(lon);
        int deg = (int) a;
        return String.format(Locale.ROOT, "%03d%07.4f", deg, (a - deg) * 60) + (lon < 0 ? ",W" : ",E");
    }

    private static Calendar utc(long time) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(time);
        return c;
    }

    private static String hhmmss(long time) {
        Calendar c = utc(time);
        return String.format(Locale.ROOT, "%02d%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    private static String ddmmyy(long time) {
        Calendar c = utc(time);
        return String.format(Locale.ROOT, "%02d%02d%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100);
    }
}
