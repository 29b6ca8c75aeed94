/*
 * Checks map projections built from projection strings. It covers forward and inverse round trips
 * at one point against listed coordinates, the Mercator poles, and conic strings surviving a pass
 * through toString. It also covers the serov projection and its array inverse, bad strings
 * answering null, the output of the geodetic self test, long and zero-length geodesics, an
 * ellipsoid given by es, and a conic with one standard parallel.
 */
package au.jalrara.dmpl.proj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import au.jalrara.dmpl.geom.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MapProjectionTest {

    /**
     * Longitude is held as x and latitude as y, which is also how every projected result is read
     * back below.
     */
    private static final GeoPoint HOBART = new GeoPoint(147.3, -42.9);

    /** Projection string, expected easting and northing of HOBART (from PROJ 9, same parameters). */
    private static final Object[][] CASES = {
        { "proj=latlon", 147.3, -42.9 },
        { "proj=utm zone=55 south ellps=wgs84", 524492.131, 5250246.288 },
        { "proj=mga zone=55", 524492.131, 5250246.288 },
        { "proj=amg zone=55", 524492.220, 5250229.741 },
        { "proj=tcc lon_0=147 k_0=1.0 ellps=wgs84", 24501.932, -4751654.373 },
        { "proj=merc lon_0=0 ellps=wgs84", 16397360.994, -5267667.886 },
        { "proj=stere lon_0=140 lat_0=-90 k_0=0.97 ellps=wgs84", 686093.786, 5355799.866 },
        { "proj=stere lon_0=147 lat_0=-42 ellps=wgs84", 24504.697, -100021.642 },
        { "proj=lcc lon_0=135 lat_0=-32 lat_1=-28 lat_2=-36 ellps=wgs84", 1018986.329, -1272390.381 },
        // Albers is worked on a sphere of radius 6371229 m
        { "proj=alb lon_0=132 lat_0=-10 lat_1=-18 lat_2=-36", 1282726.337, -3730208.466 },
    };

    @Test
    public void projectionStringsProjectForwardAndBack() throws Exception {
        for (Object[] c : CASES) {
            MapProjection p = MapProjection.getProjection((String) c[0]);
            GeoPoint en = new GeoPoint();
            p.forward(HOBART, en);
            // A tolerance of 0.05 in projected units, which is degrees for latlon.
            assertEquals((String) c[0], (Double) c[1], en.getX(), 0.05);
            assertEquals((String) c[0], (Double) c[2], en.getY(), 0.05);
            GeoPoint ll = new GeoPoint();
            p.inverse(en, ll);
            // The inverse must come back within 1e-5 degrees of the starting point.
            assertEquals((String) c[0], 147.3, ll.getX(), 1e-5);
            assertEquals((String) c[0], -42.9, ll.getY(), 1e-5);
        }
    }

    @Test
    public void mercatorSouthPoleIsFiniteAndMirrorsTheNorthPole() throws Exception {
        MapProjection p = MapProjection.getProjection("proj=merc lon_0=0 ellps=wgs84");
        GeoPoint n = new GeoPoint(), s = new GeoPoint();
        p.forward(new GeoPoint(0, 90), n);
        p.forward(new GeoPoint(0, -90), s);
        // The south pole's northing must be the negation of the north pole's, within 1e-6.
        assertEquals(-n.getY(), s.getY(), 1e-6);
    }

    @Test
    public void conicProjectionsParseBackFromTheirString() throws Exception {
        String[] specs = { "proj=lcc lon_0=135 lat_0=-32 lat_1=-28 lat_2=-36", "proj=lcc lon_0=135 lat_1=-28 lat_2=-36",
                "proj=alb lon_0=132 lat_0=-10 lat_1=-18 lat_2=-36", "proj=alb lon_0=132 lat_1=-18 lat_2=-36" };
        for (String s : specs) {
            MapProjection p = MapProjection.getProjection(s);
            // Parsing p's own string must give a projection that projects the same, including the
            // strings that leave out lat_0.
            MapProjection q = MapProjection.getProjection(p.toString());
            GeoPoint a = new GeoPoint(), b = new GeoPoint();
            p.forward(HOBART, a);
            q.forward(HOBART, b);
            assertEquals(s + " -> " + p, a.getX(), b.getX(), 1e-6);
            assertEquals(s + " -> " + p, a.getY(), b.getY(), 1e-6);
        }
    }

    @Test
    public void serovIsTheShiftedLambertConformalAndProjectsBack() throws Exception {
        MapProjection p = MapProjection.getProjection("proj=serov");
        GeoPoint en = new GeoPoint(), lcc = new GeoPoint(), ll = new GeoPoint();
        p.forward(HOBART, en);
        new LambertConformal(150.0, -40, -10.0).forward(HOBART, lcc);
        // The serov easting is the Lambert conformal easting divided by 1113.23125 plus
        // 15501.0634; the northing is 7787.52832 minus the northing divided by the same number.
        assertEquals(lcc.getX() / 1113.23125 + 15501.0634, en.getX(), 1e-9);
        assertEquals(7787.52832 - lcc.getY() / 1113.23125, en.getY(), 1e-9);
        p.inverse(en, ll);
        assertEquals(147.3, ll.getX(), 1e-8);
        assertEquals(-42.9, ll.getY(), 1e-8);
        // offsets into the source and target arrays
        double[] lons = new double[2], lats = new double[2];
        // Only one point is converted, and its result must land at index 1 of lons and lats.
        p.inverse(new double[] {0, en.getX()}, new double[] {0, en.getY()}, 1, 1, 1, lons, lats);
        assertEquals(147.3, lons[1], 1e-8);
        assertEquals(-42.9, lats[1], 1e-8);
    }

    @Test
    public void badProjectionStringsGiveNoProjection() throws Exception {
        // the factory turns each parser's ParseException into "no projection"
        String[] bad = { "zone=55", "proj=nosuch", "proj=utm", "proj=utm zone=5.5", "proj=latlon ellps=nosuch" };
        // In order, these strings have no proj, an unknown name, utm without a zone, a zone that
        // is not whole, and an unknown ellipsoid; each must give null.
        for (String s : bad)
            assertNull(s, MapProjection.getProjection(s));
    }

    @Test
    public void geodeticSelfTestRoundTripsTheRotation() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // The self test prints to System.out, which is captured here and put back in the
            // finally block even if main throws.
            Geodetic.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // The split is on any line break, so the test works with any platform line ending.
        String[] lines = buf.toString().split("\\R");
        assertTrue(lines[0], lines[0].startsWith("Robbins distance = 55652"));
        assertTrue(lines[1], lines[1].startsWith("Sodanos distance = 55652"));
        assertEquals("Sodanos computed position = 23\u00b026.298S 143\u00b005.520E", lines[4]);
        int rows = 0;
        for (String l : lines) {
            String[] f = l.split(" ");
            // Only lines of seven space-separated fields with "=" as the third are counted; their
            // last two numbers must both be below 1e-9, and there must be exactly 25 such lines.
            if (f.length == 7 && f[2].equals("=")) {
                assertTrue(l, Double.parseDouble(f[5]) < 1e-9 && Double.parseDouble(f[6]) < 1e-9);
                rows++;
            }
        }
        assertEquals(25, rows);
    }

    @Test
    public void longGeodesicsEqualPointsAndTheNorthPoleComeOutRight() {
        Ellipsoid wgs84 = Ellipsoids.find("wgs84");
        // along the equator a geodesic is the arc of the semi-major axis: 6378137 m x 2 pi / 3
        assertEquals(13358338.9, Geodetic.inverseSodanos(new LatLong(0, 0), new LatLong(120, 0), wgs84), 1.0);
        // Two identical points must give a distance of exactly 0.
        assertEquals(0, Geodetic.inverseSodanos(new LatLong(147.3, -42.9), new LatLong(147.3, -42.9), wgs84), 0);
        // The north pole must format as 90°00.000N.
        assertTrue(new LatLong(0, 90).toString(), new LatLong(0, 90).toString().startsWith("90\u00b000.000N"));
    }

    @Test
    public void ellipsoidFromEsAndTangentConeProject() throws Exception {
        // es is the eccentricity squared: these parameters are those of wgs84 (see CASES)
        MapProjection es = MapProjection.getProjection("proj=utm zone=55 south a=6378137 es=0.0066943799901413165");
        GeoPoint en = new GeoPoint();
        es.forward(HOBART, en);
        assertEquals(524492.131, en.getX(), 0.05);
        assertEquals(5250246.288, en.getY(), 0.05);

        // one standard parallel: the limit of two parallels closing on it
        MapProjection one = MapProjection.getProjection("proj=lcc lon_0=147 lat_1=-42 lat_2=-42 ellps=wgs84");
        MapProjection two = MapProjection.getProjection("proj=lcc lon_0=147 lat_1=-41.9999 lat_2=-42.0001 ellps=wgs84");
        GeoPoint a = new GeoPoint(), b = new GeoPoint(), ll = new GeoPoint();
        one.forward(HOBART, a);
        two.forward(HOBART, b);
        assertEquals(b.getX(), a.getX(), 0.01);
        assertEquals(b.getY(), a.getY(), 0.01);
        one.inverse(a, ll);
        assertEquals(147.3, ll.getX(), 1e-8);
        assertEquals(-42.9, ll.getY(), 1e-8);
    }
}
