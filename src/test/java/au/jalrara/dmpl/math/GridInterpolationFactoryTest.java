package au.jalrara.dmpl.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import au.jalrara.app.ApplicationManager;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPoint3D;
import au.jalrara.dmpl.geom.GeoRectangularGrid;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The factory runs the program named by "interpolation-delegate" in the "dmpl-context"
 * configuration: work directory, input x y z, grid locations x y, output file. Here that program
 * is a small shell script doing inverse distance weighting.
 */
public class GridInterpolationFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsTheConfiguredProgram() throws Exception {
        File script = tmp.newFile("idw.sh");
        FileWriter w = new FileWriter(script);
        w.write("#!/bin/sh\n"
                + "awk 'BEGIN { n=0 } NR==FNR { x[n]=$1; y[n]=$2; z[n]=$3; n++; next }\n"
                + " { s=0; w=0; for (i=0;i<n;i++) { d=($1-x[i])^2+($2-y[i])^2; if (d==0) { s=z[i]; w=1; break } s+=z[i]/d; w+=1/d }\n"
                + "   print $1, $2, s/w }' \"$2\" \"$3\" > \"$4\"\n");
        w.close();
        script.setExecutable(true);
        File tmpRoot = new File(ApplicationManager.getInstance().getUserLocalTmpPath());
        boolean hadTmp = tmpRoot.exists();
        ApplicationManager.getInstance().getConfigurationGroup("dmpl-context", true).setProperty("interpolation-delegate", script.getPath());

        // nodes 0..2 x 0..1: two cells, centred at (0.5, 0.5) and (1.5, 0.5)
        GeoRectangularGrid grid = new GeoRectangularGrid(new GeoPoint(0.0, 0.0), 3, 2, 1.0, 1.0, 0.0);
        Vector<GeoPoint3D> pts = new Vector<GeoPoint3D>();
        pts.add(new GeoPoint3D(0, 0, 10));
        pts.add(new GeoPoint3D(0.5, 0.5, 20));
        pts.add(new GeoPoint3D(2, 1, 40));
        double[][] z = GridInterpolationFactory.getInstance().calculate(grid, pts);
        assertEquals(1, z.length);
        // the first centre holds a data point; the second is weighted by inverse squared distance
        double w0 = 1 / 2.5, w1 = 1 / 1.0, w2 = 1 / 0.5;
        assertArrayEquals(new double[] {20, (10 * w0 + 20 * w1 + 40 * w2) / (w0 + w1 + w2)}, z[0], 1e-3);
        if (!hadTmp)
            tmpRoot.delete();
    }
}
