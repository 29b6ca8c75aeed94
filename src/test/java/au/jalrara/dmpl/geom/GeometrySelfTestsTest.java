/*
 * Runs the main methods of several geometry classes with standard output captured and checks
 * chosen printed lines, then tests polyline crossings, growth, serialisation and simplicity, and
 * rectangle containment and segment intersection directly. output puts a buffer in place of
 * System.out only for the one call and restores it in a finally block, so a failing main leaves
 * later tests printing normally.
 */
package au.jalrara.dmpl.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GeometrySelfTestsTest {

    /**
     * Like Runnable, but run may throw, so main methods that declare checked exceptions can be
     * passed as lambdas.
     */
    private interface Main {
        void run() throws Exception;
    }

    private static String[] output(Main m) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            m.run();
        } finally {
            System.setOut(old);
        }
        // \R matches any line break, so the output splits the same way whatever line separator the
        // platform uses.
        return buf.toString().split("\\R");
    }

    @Test
    public void selfTestsPrintTheExpectedResults() throws Exception {
        String[] e = output(() -> GeoEllipse.main(new String[0]));
        assertEquals("Result:  GeoEllipse[{1.0, 0.0}, {1.0, 1.0 }]", e[2]);

        String p = String.join("\n", output(() -> GeoPolygon.main(new String[0])));
        assertTrue(p, p.contains("Area = 12.0"));
        assertTrue(p, p.contains("Center of mass = GeoPoint[2.0,2.0]"));

        String[] r = output(() -> GeoRectangle.main(new String[0]));
        // Each printed line is cut down to its last space-separated word, and those words must
        // match these eight results in order.
        String[] expected = { "true", "true", "false", "false", "true", "false", "true", "true" };
        String[] got = new String[r.length];
        for (int i = 0; i < r.length; i++)
            got[i] = r[i].substring(r[i].lastIndexOf(' ') + 1);
        assertArrayEquals(expected, got);

        String[] f = output(() -> GeoFalsePoleGrid.main(new String[0]));
        assertEquals(4, f.length);
        assertTrue(f[0], f[0].endsWith("to 46\u00b051.000N 147\u00b055.200E"));
        assertTrue(f[2], f[2].endsWith("to 67\u00b051.000N 032\u00b004.800W"));

        String[] g = output(() -> GeometryUtilities.main(new String[0]));
        assertTrue(g[1], g[1].contains("p3: GeoPoint[20.0,35.0]"));
    }

    @Test
    public void polylineIntersectionsFindCrossingsOfLinesInAnyDirection() {
        GeoPolyline box = new GeoPolyline(new double[] { -1, 5, 5, -1 }, new double[] { -1, -1, 5, 5 }, 4);
        box.close();
        // The segment starts inside the box at x 3.9 and leaves through the side x = 5 at y 2, so
        // there is one hit.
        GeoPoint[] h = box.intersections(new GeoPoint(3.9, 2), new GeoPoint(46, 2));
        assertNotNull(h);
        assertEquals(1, h.length);
        assertEquals(5, h[0].getX(), 1e-12);
        assertEquals(2, h[0].getY(), 1e-12);
        // The vertical line through x 2 crosses bottom and top; the diagonal from (-2, -3) to (6,
        // 7) also crosses two sides.
        GeoPoint[] v = box.intersections(new GeoPoint(2, -40), new GeoPoint(2, 40));
        assertEquals(2, v.length);
        GeoPoint[] d = box.intersections(new GeoPoint(-2, -3), new GeoPoint(6, 7));
        assertEquals(2, d.length);
        // A segment wholly inside the box and one wholly outside give null, not an empty array.
        assertNull(box.intersections(new GeoPoint(0, 0), new GeoPoint(1, 1)));
        assertNull(box.intersections(new GeoPoint(-3, -1), new GeoPoint(-2, -1)));
    }

    @Test
    public void grownPolylineWrapsAtItsLastVertexSerialisesAStraightLineAndIsSimple() throws Exception {
        GeoPolyline p = new GeoPolyline(new double[0], new double[0], 0);
        for (int i = 0; i < 5; i++)
            p.addPoint(146, -44 + i); // a north-south line: one x for all vertices
        // getYCoords(3, 1) runs from vertex 3 to the end and round to vertex 1: y -41, -40, -44,
        // -43.
        assertArrayEquals(new double[] { -41, -40, -44, -43 }, p.getYCoords(3, 1), 0);

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
            out.writeObject(p);
        }
        GeoPolyline q = (GeoPolyline) new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray())).readObject();
        assertEquals(5, q.npoints);
        assertEquals(146, q.xpoints[4], 1e-3);
        assertEquals(-40, q.ypoints[4], 1e-3);

        // The zigzag never crosses itself; in the second path the segment from (1, 1) to (1, -1)
        // crosses the first segment at (1, 0).
        assertTrue(new GeoPolyline(new double[] { 0, 1, 2, 3 }, new double[] { 0, 1, 0, 1 }, 4).isSimple());
        assertFalse(new GeoPolyline(new double[] { 0, 2, 2, 1, 1 }, new double[] { 0, 0, 1, 1, -1 }, 5).isSimple());
    }

    @Test
    public void containmentAndSegmentCrossingsNeedTheWholeSpan() {
        GeoRectangle r = new GeoRectangle(0, 0, 10, 10);
        // contains is true only when the whole span lies inside; the second span, starting at x 5,
        // is refused.
        assertTrue(r.contains(2, 2, 3, 3));
        assertFalse(r.contains(5, 2, 10, 2));
        // a vertical segment and one crossing its line above it
        assertFalse(GeometryUtilities.twoSegmentsDoIntersect(0, 0, 0, 1, -1, 5, 1, 5));
        // The vertical segment stops at y 1, short of the horizontal one at y 5; taken up to y 10
        // it crosses it at (0, 5).
        assertTrue(GeometryUtilities.twoSegmentsDoIntersect(0, 0, 0, 10, -1, 5, 1, 5));
    }
}
