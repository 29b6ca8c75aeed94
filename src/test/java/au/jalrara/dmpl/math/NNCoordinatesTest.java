/*
 * Tests natural-neighbour coordinates: NNCoordinates.main as a demo and as a usage printer,
 * Interpolator2DNN on seven fixed points, and the reuse of one NNCoordinates for several queries.
 * The points are the corners of a 10 by 10 square and three points inside it.
 */
package au.jalrara.dmpl.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.JavaProcess;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class NNCoordinatesTest {

    private static final double[] X = { 0, 10, 0, 10, 5, 2, 8 };
    private static final double[] Y = { 0, 0, 10, 10, 5, 7, 3 };

    @Test
    public void mainShowsTheTriangulationAndPrintsTheWeights() throws Exception {
        // main prints to System.out and opens windows. Its output is caught in a buffer and polled
        // for up to 20 s until the weights line appears; finally then restores stdout and disposes
        // every frame.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            NNCoordinates.main(new String[] { "12", "2" });
            long end = System.currentTimeMillis() + 20000;
            while (!buf.toString().contains("NNCoordinates[") && System.currentTimeMillis() < end)
                Thread.sleep(100);
        } finally {
            System.setOut(old);
            for (Frame f : Frame.getFrames())
                f.dispose();
        }
        String out = buf.toString();
        assertTrue(out, out.contains("Testing triangulation integrity...OK"));
        String weights = out.substring(out.indexOf("NNCoordinates[")).trim();
        // The weights line must be a list of {index, weight} pairs, each weight allowing a sign,
        // decimals and an exponent.
        assertTrue(out, weights.matches("NNCoordinates\\[(\\{\\d+, [-0-9.E]+\\}(, )?)*\\]"));
    }

    @Test
    public void mainWithoutPointCountPrintsUsage() throws Exception {
        // A point count of 0 gives the usage text and exit code 1.
        JavaProcess p = JavaProcess.run(new File("."), "au.jalrara.dmpl.math.NNCoordinates", "0");
        assertEquals(p.output, 1, p.exitCode);
        assertTrue(p.output, p.output.contains("Usage: java au.jalrara.dmpl.math.NNCoordinates <npoints> [label]"));
    }

    @Test
    public void naturalNeighbourInterpolationReproducesALinearFunction() throws Exception {
        // Natural-neighbour interpolation reproduces a linear function. The value must therefore
        // equal 2x + 3y + 1 at each query inside the square, and the weights in nnc must sum to 1.
        double[] f = new double[X.length];
        for (int i = 0; i < f.length; i++)
            f[i] = 2 * X[i] + 3 * Y[i] + 1;
        Interpolator2DNN in = new Interpolator2DNN(X, Y, f);
        double[][] q = { { 3, 4 }, { 6, 6.5 }, { 9, 1 }, { 0.5, 9.5 } };
        for (double[] p : q) {
            assertEquals(2 * p[0] + 3 * p[1] + 1, in.calculateValue(p[0], p[1]), 1e-9);
            double sum = 0;
            for (int i = 0; i < in.nnc.n; i++)
                sum += in.nnc.values[i];
            assertEquals(1, sum, 1e-12);
        }
        // (20, 20) lies outside the square, so it has no natural neighbours and the value is NaN.
        assertTrue(Double.isNaN(in.calculateValue(20, 20)));
    }

    @Test
    public void weightsDoNotCarryOverFromTheLastPoint() throws Exception {
        NNCoordinates reused = new NNCoordinates();
        reused.setGrid(X, Y);
        reused.calculate(3, 4);
        // The second query on the reused object must give the same weight count, and the same
        // weight for each vertex, as a fresh object.
        reused.calculate(9, 1);
        NNCoordinates fresh = new NNCoordinates();
        fresh.setGrid(X, Y);
        fresh.calculate(9, 1);
        assertEquals(fresh.n, reused.n);
        for (int i = 0; i < fresh.n; i++)
            assertEquals(fresh.values[i], reused.getValue(fresh.vertices[i]), 1e-12);
        // getValue looks a weight up by vertex index; vertex 5, at (2, 7), has no weight for (9,
        // 1), so the result is NaN.
        assertTrue(Double.isNaN(reused.getValue(5)));
    }
}
