package au.jalrara.dmpl.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataBlock;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoNumericalRectangularGrid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFileWriteable;

/** The subset the extraction runner reads from a CF grid for an extent (getXYSubset). */
public class DataHandlerUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** temp(time, lat, lon) = 10 + cell number on lon 145..149 and three latitudes. */
    static File grid(File f, double... lats) throws Exception {
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
        nc.addGlobalAttribute("Conventions", "CF-1.4");
        nc.addUnlimitedDimension("time");
        nc.addDimension("lat", 3);
        nc.addDimension("lon", 5);
        nc.addVariable("time", DataType.DOUBLE, "time");
        nc.addVariableAttribute("time", "units", "days since 2000-01-01 00:00:00");
        nc.addVariable("lat", DataType.DOUBLE, "lat");
        nc.addVariableAttribute("lat", "units", "degrees_north");
        nc.addVariable("lon", DataType.DOUBLE, "lon");
        nc.addVariableAttribute("lon", "units", "degrees_east");
        nc.addVariable("temp", DataType.FLOAT, "time lat lon");
        nc.create();
        nc.write("time", Array.factory(new double[] {0}));
        nc.write("lat", Array.factory(lats));
        nc.write("lon", Array.factory(TestFiles.seq(5, 145, 1)));
        Array t = Array.factory(DataType.FLOAT, new int[] {1, 3, 5});
        for (int i = 0; i < 15; i++) {
            t.setDouble(i, 10 + i);
        }
        nc.write("temp", t);
        nc.close();
        return f;
    }

    static float[][] extract(File f) throws Exception {
        DataHandler dh = DataHandlerFactory.getDataHandler(f.getPath());
        dh.init();
        List<StateEvent> events = new ArrayList<>();
        new DataHandlerUtilities.DataExtractionRunner(dh, "temp", events::add, new GeoExtent(145.5, -43.5, 3, 1.5)).run();
        assertEquals(1, events.size());
        assertTrue(events.get(0).isFinished());
        return (float[][])((DataBlock)events.get(0).getNewObject()).getData("temp");
    }

    /**
     * Latitudes either way give all three rows: south to north through the grid's own indices
     * (columns widened by a cell to the last one), north to south through the search of the
     * coordinate values (the extent's grid corners are off that grid).
     */
    @Test
    public void subsetTakesAllRowsWhicheverWayLatitudesRun() throws Exception {
        float[][] d = extract(grid(tmp.newFile("sn.nc"), -44, -43, -42));
        assertEquals(3, d.length);
        assertArrayEquals(new float[] {10, 11, 12, 13, 14}, d[0], 0);
        assertArrayEquals(new float[] {20, 21, 22, 23, 24}, d[2], 0);

        d = extract(grid(tmp.newFile("ns.nc"), -42, -43, -44));
        assertEquals(3, d.length);
        assertArrayEquals(new float[] {10, 11, 12, 13}, d[0], 0);
        assertArrayEquals(new float[] {20, 21, 22, 23}, d[2], 0);
    }

    /** A grid of one record averages the source over each cell, reading record 0. */
    @Test
    public void bathyGridOfASingleRecordFileAveragesEachCell() throws Exception {
        DataHandler dh = DataHandlerFactory.getDataHandler(grid(tmp.newFile("b.nc"), -44, -43, -42).getPath());
        double[][] h = DataHandlerUtilities.getBathyGrid(dh, new GeoNumericalRectangularGrid(new double[] {145, 146, 147},
                new double[] {-44, -43}), null, -999, null, "temp");
        // each cell widened by a cell on each side: all three rows and columns 0..2, then 0..3
        assertEquals(1, h.length);
        assertArrayEquals(new double[] {16, 16.5}, h[0], 1e-9);
    }
}
