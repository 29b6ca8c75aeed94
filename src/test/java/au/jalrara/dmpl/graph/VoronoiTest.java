/*
 * Checks the Voronoi builder and the VPointAlgorithms graph routines on small point sets whose
 * answers can be worked by hand. Points are inserted into a Voronoi, and makeGraph writes the cell
 * edges into a GeoGraph. The tests then call clipToPolygon, orderAdjacentVertices and
 * traceClosedRegions in that order, and measure the traced regions with regionArea. diagram builds
 * the shared five-point case, and hasVertex finds a vertex by its coordinates within 1e-9.
 */
package au.jalrara.dmpl.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.geom.GeoGraph;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.plot.layers.VoronoiEditDataLayer;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class VoronoiTest {

    /** The points and the far corners, as VoronoiEditDataLayer.getGraph inserts them. */
    private static Graph diagram() {
        // The corners of a 4 by 4 square and one point inside it, at height 2.5 rather than 2.
        double[][] p = { { 0, 0 }, { 4, 0 }, { 0, 4 }, { 4, 4 }, { 2, 2.5 } };
        Voronoi v = new Voronoi(p.length);
        for (double[] q : p)
            v.insert(q[0], q[1]);
        // The extent is checked before the far corners go in, so it spans only the five points: x
        // from 0, y up to 4.
        assertEquals(0, v.getExtent().getMinX(), 1e-9);
        assertEquals(4, v.getExtent().getMaxY(), 1e-6);
        // These four points, 40 units out, surround the five points, so every cell of the five is
        // bounded.
        v.insert(-40, -40);
        v.insert(-40, 44);
        v.insert(44, 44);
        v.insert(44, -40);
        Graph g = new GeoGraph();
        v.makeGraph(g);
        return g;
    }

    @Test
    public void clippedDiagramSplitsTheBoxIntoOneCellAPoint() {
        Graph g = diagram();
        // the cell of (2, 2.5) has the circumcentres of its four Delaunay triangles as corners
        assertTrue(hasVertex(g, 2, 0.45));
        assertTrue(hasVertex(g, 3.9375, 2));
        assertTrue(hasVertex(g, 2, 55.0 / 12));
        assertTrue(hasVertex(g, 0.0625, 2));

        // A 6 by 6 square from -1 to 5, area 36, which the five cells must fill exactly.
        GeoPolyline box = new GeoPolyline(new double[] { -1, 5, 5, -1 }, new double[] { -1, -1, 5, 5 }, 4);
        box.close();
        VPointAlgorithms.clipToPolygon(g, box);
        VPointAlgorithms.orderAdjacentVertices(g);
        Vector in = new Vector(), out = new Vector();
        assertTrue(VPointAlgorithms.traceClosedRegions(g, in, out));
        assertEquals(5, in.size());
        double total = 0;
        for (Object r : in)
            total += Math.abs(VPointAlgorithms.regionArea(g, (GraphRegion) r));
        assertEquals(36, total, 1e-9);
        // the box's sides were split where the horizontal bisectors cross them
        assertTrue(hasVertex(g, 5, 2));
        assertTrue(hasVertex(g, -1, 2));
        // The query is 0.1 across and about 0.18 below the top circumcentre (2, 55/12), which the
        // assertion expects as the nearest vertex.
        VertexPoint v = VPointAlgorithms.findClosestVertex(g, new GeoPoint(2.1, 4.4), null);
        assertEquals(55.0 / 12, v.getY(), 1e-9);
    }

    @Test
    public void symmetricPointsGetOneCellEach() {
        // the bisector of (1, 1) and (3, 1) is near-vertical (its x ends differ by rounding); the
        // box splits it, so each point keeps its own cell
        VoronoiEditDataLayer l = new VoronoiEditDataLayer(new GeoPoint[] {new GeoPoint(1, 1), new GeoPoint(3, 1), new GeoPoint(2, 3)});
        GeoPolyline box = new GeoPolyline(new double[] { 0, 4, 4, 0 }, new double[] { 0, 0, 4, 4 }, 4);
        box.close();
        l.setBoundary(box);
        // No clipToPolygon call follows, so the boundary set on the layer is what bounds the
        // cells, as the areas summing to the box's 16 show.
        Graph g = l.getGraph();
        VPointAlgorithms.orderAdjacentVertices(g);
        Vector in = new Vector(), out = new Vector();
        VPointAlgorithms.traceClosedRegions(g, in, out);
        double[] areas = new double[in.size()];
        for (int i = 0; i < areas.length; i++)
            areas[i] = Math.abs(VPointAlgorithms.regionArea(g, (GraphRegion) in.get(i)));
        // Sorting makes the check independent of the order in which the regions were traced.
        Arrays.sort(areas);
        assertArrayEquals(new double[] { 4.5, 4.5, 7 }, areas, 1e-9);
    }

    @Test
    public void repeatedPointsAndTooFewPointsGiveNoExtraVertices() {
        // Two points make no Delaunay triangle, so there is no circumcentre and no vertex.
        Voronoi v = new Voronoi(2);
        v.insert(0, 0);
        v.insert(1, 0);
        Graph g = new GeoGraph();
        v.makeGraph(g);
        assertEquals(0, g.size());
        // (0,1) completes the triangle (0,0), (1,0), (0,1), whose circumcentre is (0.5, 0.5); the
        // second (1,0) repeats a point and must add nothing.
        v.insert(0, 1);
        v.insert(1, 0);
        v.makeGraph(g);
        assertEquals(1, g.size());
        assertTrue(hasVertex(g, 0.5, 0.5));
    }

    private static boolean hasVertex(Graph g, double x, double y) {
        for (VertexIterator it = g.getVertexIterator(); it.hasNext();) {
            VertexPoint v = (VertexPoint) it.nextVertex();
            if (Math.abs(v.getX() - x) < 1e-9 && Math.abs(v.getY() - y) < 1e-9)
                return true;
        }
        return false;
    }

    @Test
    public void separateRingsAreAllTracedAndACloneFindsItsVertices() {
        // two unit squares with no vertex of more than two links, ids added out of order
        GeoGraph g = new GeoGraph();
        // Id 8 is added first, so lookups by id cannot rely on insertion order.
        int[] ids = { 8, 1, 2, 3, 4, 5, 6, 7 };
        double[][] xy = { { 10, 1 }, { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { 10, 0 }, { 11, 0 }, { 11, 1 } };
        for (int i = 0; i < ids.length; i++)
            g.addVertex(new VertexPoint(ids[i], xy[i][0], xy[i][1]));
        // The clone is taken before any edge exists and must still find vertex 8 by its id.
        Graph copy = (Graph) g.clone();
        assertEquals(8, copy.getVertex(8).getIdentifier());

        // i is 1 and then 5; each pass links four ids into a ring, 1-2-3-4-1 and then 5-6-7-8-5.
        for (int i = 1; i <= 5; i += 4)
            for (int j = 0; j < 4; j++)
                g.addEdge(i + j, i + (j + 1) % 4);
        Vector in = new Vector(), out = new Vector();
        // Every vertex has exactly two links, and both rings must come back as separate regions.
        assertTrue(VPointAlgorithms.traceClosedRegions(g, in, out));
        assertEquals(2, in.size());
    }
}
