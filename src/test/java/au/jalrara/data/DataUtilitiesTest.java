/*
 * Checks the DataUtilities helpers: array conversion, transposing, flipping and cell centres, its
 * reader of whitespace-separated number files, and longitude wrapping. It also checks NumUtils
 * operations that pair two ranges of the same grid. One test runs the class's main in a separate
 * JVM through JavaProcess and expects exit code 0.
 */
package au.jalrara.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import au.jalrara.JavaProcess;
import au.jalrara.app.util.NumUtils;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainFlipsItsSample() throws Exception {
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.data.DataUtilities");
        assertEquals(p.output, 0, p.exitCode);
    }

    @Test
    public void castsArraysAsColumnsAreStored() {
        double[] d = {1.7, -2.2};
        // With code 1 a double array comes back with its values unchanged, and a float grid
        // becomes a double grid.
        assertArrayEquals(d, (double[]) DataUtilities.castArray(d, 1), 0);
        assertArrayEquals(new double[][] {{1.5}, {2.5}}, (double[][]) DataUtilities.castArray(new float[][] {{1.5f}, {2.5f}}, 1));
        // Null input gives null.
        assertNull(DataUtilities.castArray(null, 1));
    }

    @Test
    public void reshapesGrids() {
        double[][] g = {{1, 2, 3}, {4, 5, 6}};
        Double[][] t = (Double[][]) DataUtilities.transpose(g);
        // The 2 by 3 grid becomes 3 by 2 boxed Doubles, so the first row holds column 0, that is 1
        // and 4.
        assertArrayEquals(new double[] {1, 4}, DataUtilities.toPrimitiveDoubleType(t)[0], 0);
        assertEquals(3, t.length);
        // FLIPHORIZONAL reverses the row order, so row 0 is the old last row.
        Double[][] rows = (Double[][]) DataUtilities.flip(g, DataUtilities.FLIPHORIZONAL);
        assertArrayEquals(new Double[] {4.0, 5.0, 6.0}, rows[0]);
        // FLIPVERTICAL reverses each row, so 1, 2, 3 becomes 3, 2, 1.
        Double[][] cols = (Double[][]) DataUtilities.flip(g, DataUtilities.FLIPVERTICAL);
        assertArrayEquals(new Double[] {3.0, 2.0, 1.0}, cols[0]);
        // a one-dimensional array is not transposed
        double[] one = {1, 2};
        assertSame(one, DataUtilities.transpose(one));
        // Each centre is the mean of neighbouring edges: (1+2)/2 = 1.5 and (2+3)/2 = 2.5.
        assertArrayEquals(new double[] {1.5, 2.5}, DataUtilities.extractCentres(new double[] {1, 2, 3}), 1e-9);
    }

    @Test
    public void readsNumbersAndWrapsCoordinates() throws Exception {
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write("1 2 3\n4 5 6\n7 8 9\n");
        w.close();
        // The second argument caps the rows read, so only the first two of three lines come back.
        double[][] d = DataUtilities.readFromFile(f.getPath(), 2);
        assertEquals(2, d.length);
        assertArrayEquals(new double[] {4, 5, 6}, d[1], 0);
        // A missing file gives null rather than an exception.
        assertNull(DataUtilities.readFromFile(new File(tmp.getRoot(), "none").getPath(), 2));
        // Longitudes are wrapped by whole turns of 360: 190 - 360 = -170 and 730 - 720 = 10.
        assertEquals(-170, DataUtilities.verifyLongitude(190), 1e-9);
        assertEquals(10, DataUtilities.verifyLongitude(730), 1e-9);
    }

    @Test
    public void castsToNarrowerTypesAndReadsFromAStartLine() throws Exception {
        // Code 4 gives an int array, truncating toward zero, so 1.7 becomes 1 and -2.2 becomes -2.
        assertArrayEquals(new int[] {1, -2}, (int[]) DataUtilities.castArray(new double[] {1.7, -2.2}, 4));
        // The value 0 sits at index 2 of the descending array.
        assertEquals(2, DataUtilities.getActualIndex(new double[] {20, 10, 0}, 0, true));
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write("1 2 3\n4 5 6\n7 8 9\n");
        w.close();
        double[][] d = DataUtilities.readFromFile(f.getPath(), 1, 3, " ");
        assertArrayEquals(new double[] {4, 5, 6}, d[0], 0);
        assertArrayEquals(new double[] {7, 8, 9}, d[1], 0);
    }

    @Test
    public void twoRangeOperationsAndCentreValuesPairNeighbouringFaces() {
        double[][] a = {{3, 2, 4}};
        int[] r1 = {0, 0, 1, 0}, r2 = {1, 0, 2, 0};
        // The two ranges pair element 0 with 1 and element 1 with 2, giving 3+2 = 5 and 2+4 = 6.
        assertArrayEquals(new double[] {5, 6}, NumUtils.add(a, a, r1, r2, 1.0)[0], 1e-9);
        assertArrayEquals(new double[] {1, -2}, NumUtils.subtract(a, a, r1, r2, 1.0)[0], 1e-9);
        assertArrayEquals(new double[] {6, 8}, NumUtils.multiply(a, a, r1, r2, 1.0)[0], 1e-9);
        // sqrt gives the magnitude of each pair: √(3²+2²) = √13 and √(2²+4²) = √20.
        assertArrayEquals(new double[] {Math.sqrt(13), Math.sqrt(20)}, NumUtils.sqrt(a, a, r1, r2, 1.0)[0], 1e-9);
        assertArrayEquals(new double[] {Math.toDegrees(Math.atan2(3, 2)) + 180, Math.toDegrees(Math.atan2(2, 4)) + 180},
                NumUtils.vectorDir(a, a, r1, r2)[0], 1e-9);
        // one row of two cells: each centre is the mean of its two faces
        Object[] uv = DataUtilities.calculateCentreValues(new double[][] {{2, 6, 4}}, new double[][] {{10, 20}, {30, 60}},
                new double[1][3], new double[2][2]);
        // u centres average across columns: (2+6)/2 = 4 and (6+4)/2 = 5.
        assertArrayEquals(new double[] {4, 5}, ((double[][]) uv[0])[0], 1e-9);
        // v centres average the two rows: (10+30)/2 = 20 and (20+60)/2 = 40.
        assertArrayEquals(new double[] {20, 40}, ((double[][]) uv[1])[0], 1e-9);
    }
}
