/*
 * Stand-in support: a GPS track for the stand-in GPS devices (the JSR-179 built-in GPS and the
 * Bluetooth GPS receiver). A track file holds one point a line, "latitude,longitude" in decimal
 * degrees, optionally ",altitude" in metres; blank lines and lines starting with '#' are skipped.
 */
package standin.gps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Track {
    private final List<double[]> points;

    private Track(List<double[]> points) {
        this.points = points;
    }

    public static Track load(String path) throws IOException {
        List<double[]> points = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            if (f.length < 2) {
                throw new IOException(path + ": not a \"lat,lon\" line: " + line);
            }
            double alt = f.length > 2 ? Double.parseDouble(f[2].trim()) : 0;
            points.add(new double[] {Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()), alt});
        }
        if (points.isEmpty()) {
            throw new IOException(path + ": no points");
        }
        return new Track(points);
    }

    public int size() {
        return points.size();
    }

    /** Point i (wrapping round at the end): {latitude, longitude, altitude}. */
    public double[] point(int i) {
        return points.get(i % points.size());
    }

    /** Initial bearing from point i to the next one, in degrees clockwise from north. */
    public double bearing(int i) {
        double[] a = point(i);
        double[] b = point(i + 1);
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Great-circle distance from point i to the next one, in kilometres. */
    public double distanceKm(int i) {
        double[] a = point(i);
        double[] b = point(i + 1);
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
