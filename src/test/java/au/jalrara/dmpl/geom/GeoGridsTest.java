/*
 * Exercises the grid classes on a 3-row by 5-column node layout: curvilinear and rectangular grids
 * built from coordinate arrays, rotated and polar grids built from an origin and cell sizes, and
 * 3-D grids that hold a ZArray of depths per node or per cell. Each test builds its grids fresh
 * and compares boundaries, extents, area, index conversions, equality and depth lookups with
 * values worked out by hand from the layout.
 */
package au.jalrara.dmpl.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A 3-row by 5-column grid over 140..144 E, 40..38 S: node (column c, row r) at (140 + c, -40 + r). */
public class GeoGridsTest {

    /**
     * Indexed [row][column]: GX holds each node's x and GY its y.
     */
    private static final double[][] GX = new double[3][5], GY = new double[3][5];
    static {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 5; c++) {
                GX[r][c] = 140 + c;
                GY[r][c] = -40 + r;
            }
    }

    @Test
    public void curvilinearGridHasARingBoundaryIndexesByColumnAndClones() throws Exception {
        GeoNumerical2DGrid g = new GeoNumerical2DGrid(GX, GY);
        GeoPolygon b = g.getBoundary();
        // The 3x5 outline has 5 nodes on each long side and 1 interior node on each short side, so
        // 12 points; the last is (140, -39), the middle of the west edge.
        assertEquals(12, b.npoints);
        assertEquals(140, b.xpoints[11], 0);
        assertEquals(-39, b.ypoints[11], 0);
        // The outer nodes span 4 by 2 degrees, so the planar area is 8.
        assertEquals(8, g.calculateArea(), 1e-12);
        // 143.5 lies between columns 3 and 4 and -38.5 between rows 1 and 2, so the point maps to
        // cell (3, 1), whose node is (143, -39).
        assertEquals(new GeoPoint(3, 1), g.XYtoIJ(new GeoPoint(143.5, -38.5)));
        assertEquals(new GeoPoint(143, -39), g.IJtoXY(new GeoPoint(3, 1)));
        GeoGrid c = g.cloneGrid();
        assertTrue(c.equals(g) && g.equals(c));
    }

    @Test
    public void curvilinearGridWithRowsFromNorthToSouthSpansAllItsRows() {
        // Rows are reversed so the first row is the northernmost; the extent must still cover -40
        // to -38.
        double[][] gy = { GY[2], GY[1], GY[0] };
        GeoExtent e = new GeoNumerical2DGrid(GX, gy).getExtent();
        assertEquals(-40, e.getMinY(), 1e-6);
        assertEquals(-38, e.getMaxY(), 1e-6);
    }

    @Test
    public void subGridTakesColumnsFromXsAndRowsFromYs() {
        // With arguments read as first and last column, then first and last row, columns 0..1 give
        // x 140..141 and rows 0..2 give y -40..-38; columns 1..3 end at x 143.
        GeoExtent e = new GeoNumericalGrid(GX, GY).createSubGrid(0, 0, 1, 2).getExtent();
        assertEquals(140, e.getX(), 0);
        assertEquals(1, e.getWidth(), 1e-6);
        assertEquals(-40, e.getY(), 0);
        assertEquals(2, e.getHeight(), 1e-6);
        assertEquals(143, new GeoNumericalGrid(GX, GY).createSubGrid(1, 0, 3, 1).getExtent().getMaxX(), 1e-6);
    }

    @Test
    public void depthsAtAPointAreThoseOfItsCellInEitherLayout() {
        // Node x runs 0..4 and y 0..2; each node's ZArray ends in 10 * row + column, so a lookup
        // shows which node it came from.
        GeoNumericalRectangularGrid xy = new GeoNumericalRectangularGrid(new double[] { 0, 1, 2, 3, 4 }, new double[] { 0, 1, 2 });
        ZArray[][] z = new ZArray[3][5];
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 5; c++)
                z[r][c] = new ZArray(new double[] { 0, 10 * r + c });
        // (3.5, 1.5) gives the ZArray of node (column 3, row 1) and (1.2, 2.0) that of (column 1,
        // row 2); a single ZArray is returned wherever the point lies.
        assertSame(z[1][3], new GeoGrid3D(xy, z).getZArray(3.5, 1.5));
        assertSame(z[2][1], new GeoGrid3D(xy, z).getZArray(1.2, 2.0));
        assertSame(z[0][0], new GeoGrid3D(xy, new ZArray[][] { { z[0][0] } }).getZArray(3.5, 1.5));
    }

    @Test
    public void rectangularAndPolarGridsPlaceCompareAndRescaleTheirNodes() throws Exception {
        // Node (i 2, j 1) lies at 140 + 2 * 0.5 = 141 and -40 + 1 * 1 = -39.
        GeoRectangularGrid flat = new GeoRectangularGrid(new GeoPoint(140, -40), 3, 2, 0.5, 1, 0);
        assertEquals(141, flat.getXCoords()[1][2], 1e-12);
        assertEquals(-39, flat.getYCoords()[1][2], 1e-12);
        assertTrue(flat.equals(new GeoRectangularGrid(new GeoPoint(140, -40), 3, 2, 0.5, 1, 0)));

        // at 90 degrees the i axis points north; the right edge (i = 4) is dragged out to i = 6
        GeoRectangularGrid turned = new GeoRectangularGrid(new GeoPoint(0, 0), 5, 5, 1, 1, 90);
        // Two more columns of nodes, so E1 grows from 5 to 7.
        turned.rescaleAlongEdge(GeoGrid.RIGHT, turned.unvalidatedIJtoXY(new GeoPoint(6, 2)));
        assertEquals(7, turned.getE1());

        // rotation above 180: a point one cell clockwise of the start edge
        GeoSquareCellPolarGrid polar = new GeoSquareCellPolarGrid(new GeoPoint(0, 0), 10, 10, 90, 1, 200);
        // An index to map to index round trip must return (1, 1).
        GeoPoint ij = polar.XYtoIJ(polar.unvalidatedIJtoXY(new GeoPoint(1, 1)));
        assertEquals(1, ij.getX(), 1e-9);
        assertEquals(1, ij.getY(), 1e-9);
        assertTrue(polar.equals(new GeoSquareCellPolarGrid(new GeoPoint(0, 0), 10, 10, 90, 1, 200)));
    }

    @Test
    public void decreasingElevationsAreSearchedDownwardsUpToTheLastNode() {
        // -15 lies between node 1 (-10) and node 2 (-20), so ZtoK gives 1; KtoZ(3) reads the last
        // node, -30.
        ZArray z = new ZArray(new double[] { 0, -10, -20, -30 });
        assertEquals(1, z.ZtoK(-15));
        assertEquals(-30, z.KtoZ(3.0), 0);
    }

    @Test
    public void aTwoRowGridWithOneZArrayPerCellKeepsThemApart() {
        // Two node rows make one row of four cells, so the ZArrays are laid out [1][4], one per
        // cell.
        GeoNumericalRectangularGrid xy = new GeoNumericalRectangularGrid(new double[] { 0, 1, 2, 3, 4 }, new double[] { 0, 1 });
        ZArray[][] cells = new ZArray[1][4];
        for (int c = 0; c < 4; c++)
            cells[0][c] = new ZArray(new double[] { 0, c + 1 });
        // the top right node touches only the last cell
        assertSame(cells[0][3], new GeoGrid3D(xy, cells).getZArray(4, 1));
    }
}
