/*
 * Checks DelaunayWatson on small point sets given as two rows, x coordinates then y coordinates.
 * Each resulting triangle in Tri has a matching circumcircle in Centers and Radii. The test method
 * accepts valid triangulations and rejects altered ones. Repeated points are dropped, and unusable
 * input throws MathException.
 */
package au.jalrara.app.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class DelaunayWatsonTest {

    /**
     * The four corners of a 4 by 4 square are points 0 to 3, and point 4 at (2, 2.5) lies inside.
     */
    private static final double[][] KITE = { { 0, 4, 0, 4, 2 }, { 0, 0, 4, 4, 2.5 } };

    @Test
    public void triangulatesAroundTheInnerPointWithCircumcircles() throws Exception {
        DelaunayWatson d = new DelaunayWatson(KITE);
        // Five points with four on the hull give 2*5 - 4 - 2 = 4 triangles, and each one must use
        // the inner point 4.
        assertEquals(4, d.Tri.length);
        for (int i = 0; i < d.Tri.length; i++) {
            assertTrue(Arrays.toString(d.Tri[i]), contains(d.Tri[i], 4));
            for (int j = 0; j < 3; j++) {
                int v = d.Tri[i][j];
                // Every vertex must lie on its triangle's circumcircle, at distance Radii[i] from
                // Centers[i] within 1e-9.
                double dx = KITE[0][v] - d.Centers[i][0], dy = KITE[1][v] - d.Centers[i][1];
                assertEquals(d.Radii[i], Math.sqrt(dx * dx + dy * dy), 1e-9);
            }
        }
        assertTrue(d.test(KITE));
    }

    @Test
    public void testRejectsATriangulationWithAPointInsideACircumcircle() throws Exception {
        double[][] square = { { 0, 1, 1, 0.1 }, { 0, 0, 1, 0.9 } };
        DelaunayWatson d = new DelaunayWatson(square);
        assertTrue(d.test(square));
        // (0.1, 0.9) lies inside the circle through the other three, so the diagonal is 1-3
        boolean usesDiagonal13 = false;
        for (int[] t : d.Tri)
            usesDiagonal13 |= contains(t, 1) && contains(t, 3);
        assertTrue(usesDiagonal13);
        // These triangles use the diagonal 0-2, so point 3 falls inside the first triangle's
        // circumcircle and test must return false.
        int[][] flipped = { { 0, 1, 2 }, { 0, 2, 3 } };
        d.Tri = flipped;
        assertFalse(d.test(square));
        // A triangle with vertex 1 repeated is also rejected.
        d.Tri = new int[][] { { 0, 1, 1 } };
        assertFalse(d.test(square));
    }

    @Test
    public void aRepeatedSampleIsLeftOut() throws Exception {
        // Point 3, at (1, 0), repeats point 1, so only points 0, 1 and 2 form a triangle. Sorting
        // removes any dependence on vertex order.
        double[][] s = { { 0, 1, 0, 1 }, { 0, 0, 1, 0 } };
        DelaunayWatson d = new DelaunayWatson(s);
        assertEquals(1, d.Tri.length);
        int[] t = d.Tri[0].clone();
        Arrays.sort(t);
        assertArrayEquals(new int[] { 0, 1, 2 }, t);
    }

    @Test
    public void unusableSamplesThrow() {
        // The bad cases are only two points, x and y rows of different lengths, three collinear
        // points, and three copies of one point.
        double[][][] bad = { { { 0, 1 }, { 0, 1 } }, { { 0, 1, 2 }, { 0, 1 } }, { { 0, 1, 2 }, { 0, 1, 2 } },
                { { 1, 1, 1 }, { 2, 2, 2 } } };
        for (double[][] s : bad) {
            try {
                new DelaunayWatson(s);
                fail("accepted " + Arrays.deepToString(s));
            } catch (MathException expected) {
            }
        }
    }

    /**
     * Tests whether index v is one of the triangle's three vertices.
     */
    private static boolean contains(int[] t, int v) {
        return t[0] == v || t[1] == v || t[2] == v;
    }
}
