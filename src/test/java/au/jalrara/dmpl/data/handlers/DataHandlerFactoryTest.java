/*
 * Writes a small sample file per format into a temporary folder, through TestFiles, and opens it
 * through DataHandlerFactory.getDataHandler and then init. Each test checks which handler class is
 * picked, the variable names, the record times in seconds since 1970, and values read back through
 * getData with a DataViewRequest. The helper column takes the first component of the first data
 * container of a response. The helper layer does the same but cuts a 3-D result down to its first
 * horizontal layer as doubles. Column-file tests build their text from version, block, info,
 * variable and data header lines followed by rows, while NetCDF tests name a layout for TestFiles
 * to write.
 */
package au.jalrara.dmpl.data.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.data.DataConstants;
import au.jalrara.data.DataVariable;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RandomIndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.conventions.AtmosCOARDSCoordConvention;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.ViewTypable;
import au.jalrara.dmpl.geom.BMPolygonPatch3D;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One read per format DataHandlerFactory recognises: the handler it picks, then init(), the
 * variables, the times and getData(...).
 */
public class DataHandlerFactoryTest {

    /**
     * Each test gets a new folder, so several tests can each create a file called cf.nc.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final double DAY0 = 946684800; // 2000-01-01 in seconds since 1970

    static DataHandler open(File f) throws Exception {
        // The factory only picks the handler. init is called before any other use, as in every
        // test here.
        DataHandler dh = DataHandlerFactory.getDataHandler(f.getPath());
        dh.init();
        return dh;
    }

    /** A column of a column-file handler, through getData(DataViewRequest). */
    static Object column(DataHandler dh, String var) throws Exception {
        // Record 0 with null index sets returns every row of the column for these column handlers,
        // as the asserted arrays show.
        DataRecordContainer drc = dh.getData(new DataViewRequest(var, new RangeSet(0), null, DataConstants.HORIZONTAL_VIEW, dh));
        // The data come back as a plain Object, which callers cast to double[].
        return drc.getDataContainer(0).getComponent(0).getData();
    }

    /** One horizontal layer (first index of the variable's dimensions at 0) of a record. */
    static double[][] layer(DataHandler dh, String var, int record) throws Exception {
        DataVariable dv = dh.getVariable(var);
        // createRangeSet gives a full range over each dimension. For more than two dimensions the
        // first is pinned to index 0, so a single layer is read.
        IndexSet[] sets = dv.getDimensions().createRangeSet();
        if (sets.length > 2)
            sets[0] = new RangeSet(0);
        DataRecordContainer drc = dh.getData(new DataViewRequest(var, new RangeSet(record), sets, DataConstants.HORIZONTAL_VIEW, dh));
        Object o = drc.getDataContainer(0).getComponent(0).getData();
        // The array type follows how the file stores the variable. A 3-D double or float array
        // keeps the pinned index as a length-1 outer level, which [0] drops. Floats are widened
        // element by element, and anything else must already be 2-D doubles.
        if (o instanceof double[][][])
            return ((double[][][]) o)[0];
        if (o instanceof float[][][]) {
            float[][] f = ((float[][][]) o)[0];
            double[][] d = new double[f.length][f[0].length];
            for (int i = 0; i < f.length; i++)
                for (int j = 0; j < f[i].length; j++)
                    d[i][j] = f[i][j];
            return d;
        }
        return (double[][]) o;
    }

    /**
     * Four space-separated rows at one fixed position. The time column counts days since
     * 2000-01-01.
     */
    static final String[] MOORING = {
        "version:CF-2.0", "block:m1", "info:convention", "cmr/columnfile/mooring", "info:title", "Test mooring",
        "variable:time", "long_name=Time", "units=days since 2000-01-01 00:00:00",
        "variable:latitude", "long_name=Latitude", "coordinate_type=latitude",
        "variable:longitude", "long_name=Longitude", "coordinate_type=longitude",
        "variable:temp", "long_name=Temperature", "units=degC",
        "data:space", "time latitude longitude temp",
        "0 -42.5 147.25 12.5", "1 -42.5 147.25 13.0", "2 -42.5 147.25 nan", "3 -42.5 147.25 -999"};

    @Test
    public void columnFileMooring() throws Exception {
        DataHandler dh = open(TestFiles.text(tmp.newFile("m.cff"), MOORING));
        assertEquals(MooringDataHandler.class, dh.getClass());
        assertArrayEquals(new String[] {"time", "latitude", "longitude", "temp"}, dh.getVariableNames());
        // times are turned into seconds since 1970
        assertArrayEquals(new double[] {DAY0, DAY0 + 86400, DAY0 + 2 * 86400, DAY0 + 3 * 86400}, dh.getTimes(), 1e-6);
        assertEquals(4, dh.getNumberRecords());
        // "nan" and -999 both read as missing
        assertArrayEquals(new double[] {12.5, 13.0, Double.NaN, Double.NaN}, (double[]) column(dh, "temp"), 1e-9);
    }

    @Test
    public void columnFileUnderway() throws Exception {
        // Comma-separated rows at days 0, 0.5 and 1 make a three-point track.
        DataHandler dh = open(TestFiles.text(tmp.newFile("u.cff"), "version:CF-2.0", "block:u1", "info:convention",
                "cmr/columnfile/underway", "variable:time", "long_name=Time", "units=days since 2000-01-01 00:00:00",
                "variable:latitude", "long_name=Latitude", "variable:longitude", "long_name=Longitude",
                "variable:sst", "long_name=Sea surface temperature", "units=degC", "data:comma",
                "time,latitude,longitude,sst", "0,-42.0,147.0,15.1", "0.5,-42.1,147.2,15.3", "1,-42.2,147.4,15.6"));
        assertEquals(UnderwayDataHandler.class, dh.getClass());
        // The track built for argument -1 has one point per row.
        assertEquals(3, ((UnderwayDataHandler) dh).getTrackGeometry(-1).npoints);
        // DAY0 + 43200 s is day 0.5, exactly the second row's time, so the point found is index 1.
        assertEquals(1, ((UnderwayDataHandler) dh).findTrackPoint(DAY0 + 43200, 60));
        assertArrayEquals(new double[] {15.1, 15.3, 15.6}, (double[]) column(dh, "sst"), 1e-9);
    }

    /**
     * A single tab-separated cast: three depths at one time and place.
     */
    static final String[] CTD = {
        "version:CF-2.0", "block:c1", "info:convention", "cmr/columnfile/profile/ctd",
        "variable:time", "long_name=Time", "units=days since 2000-01-01 00:00:00",
        "variable:latitude", "long_name=Latitude", "variable:longitude", "long_name=Longitude",
        "variable:depth", "long_name=Depth", "units=m", "positive=down",
        "variable:temp", "long_name=Temperature", "units=degC",
        "data:tab", "time\tlatitude\tlongitude\tdepth\ttemp",
        "10\t-43\t148\t0\t14.0", "10\t-43\t148\t10\t13.5", "10\t-43\t148\t20\t12.0"};

    @Test
    public void columnFileCtd() throws Exception {
        DataHandler dh = open(TestFiles.text(tmp.newFile("c.cff"), CTD));
        assertEquals(CTDDataHandler.class, dh.getClass());
        // Record 0 gives a z array with three coordinates, one per row of the cast.
        ZArray z = dh.getZArrays("temp", 0)[0][0];
        assertEquals(3, z.getCoords().length);
        assertArrayEquals(new double[] {14.0, 13.5, 12.0}, (double[]) column(dh, "temp"), 1e-9);
    }

    @Test
    public void columnFilePlain() throws Exception {
        // This file has neither a convention line nor a time column. It holds two points, each
        // with a height.
        DataHandler dh = open(TestFiles.text(tmp.newFile("p.cff"), "version:CF-2.0", "block:p1",
                "variable:latitude", "long_name=Latitude", "variable:longitude", "long_name=Longitude",
                "variable:h", "long_name=Height", "units=m", "data:space", "latitude longitude h",
                "-42 147 1.5", "-42.5 147.5 2.5"));
        assertEquals(PointColumnDataHandler.class, dh.getClass());
        // no time column: one record
        assertNull(dh.getTimes());
        assertEquals(1, dh.getNumberRecords());
        assertArrayEquals(new double[] {1.5, 2.5}, (double[]) column(dh, "h"), 1e-9);
    }

    /**
     * The time limit turns a read that never finishes into a failure instead of a stuck build.
     */
    @Test(timeout = 60000)
    public void columnFileVariableSection() throws Exception {
        DataHandler dh = open(TestFiles.text(tmp.newFile("v.cff"), "version:CF-2.0", "block:p1",
                "variable:latitude", "long_name=Latitude", "variable:longitude", "long_name=Longitude",
                // a line without '=' among a variable's attributes, and a variable whose values are listed in its header
                "variable:h", "long_name=Height", "# measured by hand", "units=m", "variable:depth", "long_name=Depth", "data=5,15",
                "data:space", "latitude longitude h", "-42 147 1.5", "-42.5 147.5 2.5"));
        // The comment line between long_name and units does not stop units from being read.
        assertEquals("Height", dh.getVariableByName("h").getDescriptiveName());
        assertEquals("m", dh.getVariableByName("h").getUnits());
        // depth has no column in the rows. Its values 5 and 15 come from its data= attribute.
        assertArrayEquals(new double[] {5, 15}, (double[]) column(dh, "depth"), 1e-9);
    }

    @Test
    public void columnFileSparse() throws Exception {
        DataHandler dh = open(TestFiles.text(tmp.newFile("s.cff"), "version:Spot-1", "block:s1",
                "variable:latitude", "long_name=Latitude", "variable:longitude", "long_name=Longitude",
                "variable:count", "long_name=Count", "data:space", "latitude longitude count", "-42 147 3", "-41 146 5"));
        assertEquals(SparseCFFDataHandler.class, dh.getClass());
        assertNull(dh.getTimes());
        // SparseCFFDataHandler has its own getData(name, record), which returns the column as
        // double[] directly.
        assertArrayEquals(new double[] {3, 5}, ((SparseCFFDataHandler) dh).getData("count", 0), 1e-9);
    }

    /**
     * Both blocks use the same variable names. b1 holds days 0 and 1 at depth 10, and b2 holds
     * days 0.5 and 1.5 at depth 50, so their times interleave.
     */
    static String[] multiBlock(String convention) {
        return new String[] {"version:CF-2.0-MULTIBLOCK",
            "block:b1", "info:convention", convention,
            // the "block:variable" descriptions hold a ':'
            "variable:time", "long_name=b1:time", "units=days since 2000-01-01 00:00:00",
            "variable:depth", "long_name=b1:depth", "variable:temp", "long_name=b1:temp",
            "data:space", "time depth temp", "0 10 12.5", "1 10 12.7",
            "block:b2", "info:convention", convention,
            "variable:time", "long_name=b2:time", "units=days since 2000-01-01 00:00:00",
            "variable:depth", "long_name=b2:depth", "variable:temp", "long_name=b2:temp",
            "data:space", "time depth temp", "0.5 50 9.5", "1.5 50 9.1"};
    }

    @Test(timeout = 60000)
    public void columnFileMultiBlock() throws Exception {
        // The cast also checks the class: any other handler would fail here with a
        // ClassCastException.
        MultiBlockMooringDataHandler dh = (MultiBlockMooringDataHandler) open(TestFiles.text(tmp.newFile("mb.cff"),
                multiBlock("cmr/columnfile/mooring")));
        assertArrayEquals(new String[] {"b1", "b2"}, dh.getBlockNames());
        // the times of both blocks, sorted
        assertArrayEquals(new double[] {DAY0, DAY0 + 43200, DAY0 + 86400, DAY0 + 129600}, dh.getTimes(), 1e-6);
        // A variable is addressed as block name, ':' and variable name, so "b2:temp" gives only
        // b2's two values.
        assertArrayEquals(new double[] {9.5, 9.1}, dh.getData("b2:temp"), 1e-9);
        // There is one height per block, from each block's depth column: 10 for b1 and 50 for b2.
        assertArrayEquals(new double[] {10, 50}, dh.getHeights(), 1e-9);

        DataHandler ctd = open(TestFiles.text(tmp.newFile("mbctd.cff"), multiBlock("cmr/columnfile/profile/ctd")));
        assertEquals(MultiBlockCTDDataHandler.class, ctd.getClass());
        assertArrayEquals(new double[] {12.5, 12.7}, ((MultiBlockCTDDataHandler) ctd).getData("b1:temp"), 1e-9);
    }

    @Test
    public void netcdfCF() throws Exception {
        DataHandler dh = open(TestFiles.netcdf("cf", tmp.newFile("cf.nc")));
        // CF files are read by NDimDataHandler. The convention shows in the coordinate data
        // handler it carries.
        assertEquals(NDimDataHandler.class, dh.getClass());
        assertEquals(CFCoordinateDataHandler.class, dh.getCoordinateDataHandler().getClass());
        // Selection variables are listed by descriptive name rather than by the variable name
        // temp.
        assertArrayEquals(new String[] {"Temperature"}, dh.getSelectionVariables());
        assertArrayEquals(new double[] {DAY0, DAY0 + 86400}, dh.getTimes(), 1e-6);
        // record 1, depth 0: temp = 10 + 0.1 * 24
        double[][] d = layer(dh, "temp", 1);
        assertEquals(3, d.length);
        assertEquals(12.4, d[0][0], 1e-5);
        // d[2][3] is latitude 2, longitude 3: 10 + 0.1 * (24 + 2 * 4 + 3) = 13.5.
        assertEquals(13.5, d[2][3], 1e-5);
    }

    @Test
    public void cfEastingIsTheXCoordinateAndNorthingTheY() throws Exception {
        DataHandler dh = open(TestFiles.netcdf("utm", tmp.newFile("utm.nc")));
        CoordConvention cc = dh.getCoordinateDataHandler().getCoordConvention();
        // The projected file's x and y variables are the X and Y coordinates found for temp.
        assertEquals("x", cc.getXCoordinate(dh.getVariable("temp")).getName());
        assertEquals("y", cc.getYCoordinate(dh.getVariable("temp")).getName());
    }

    @Test
    public void netcdfCoardsMecoCmr() throws Exception {
        String[] kinds = {"coards", "meco", "cmr"};
        Class<?>[] coords = {COARDSCoordinateDataHandler.class, MECOCoordinateDataHandler.class, CMRCoordinateDataHandler.class};
        for (int i = 0; i < kinds.length; i++) {
            DataHandler dh = open(TestFiles.netcdf(kinds[i], tmp.newFile(kinds[i] + ".nc")));
            assertEquals(kinds[i], coords[i], dh.getCoordinateDataHandler().getClass());
            assertArrayEquals(kinds[i], new double[] {DAY0, DAY0 + 86400}, dh.getTimes(), 1e-6);
            // Every layout writes the same values. Record 0, first layer, row 1, column 1 is 10 +
            // 0.1 * 5 = 10.5.
            assertEquals(kinds[i], 10.5, layer(dh, "temp", 0)[1][1], 1e-5);
        }
    }

    @Test
    public void netcdfReadsEachOfSeveralRecords() throws Exception {
        DataHandler dh = open(TestFiles.netcdf("coards", tmp.newFile("coards.nc")));
        // a value per record: the time itself
        DataRecordContainer t = dh.getData(new DataViewRequest("time", new RangeSet(0, 1), new IndexSet[0], DataConstants.HORIZONTAL_VIEW, dh));
        assertEquals(1.0, t.getDataContainer(1).getDouble0D(0), 1e-9);
        // a latitude set out of order is read through a buffer: record 1 lies 24 values (2.4) on
        IndexSet[] sets = {new RangeSet(0), new RandomIndexSet(new int[] {1, 0}), new RangeSet(0)};
        DataRecordContainer drc = dh.getData(new DataViewRequest("temp", new RangeSet(0, 1), sets, DataConstants.HORIZONTAL_VIEW, dh));
        for (int j = 0; j < 2; j++)
            assertEquals(drc.getDataContainer(0).getDouble3D(0)[0][j][0] + 2.4, drc.getDataContainer(1).getDouble3D(0)[0][j][0], 1e-5);
    }

    @Test
    public void netcdfCoardsDateAndTime() throws Exception {
        DataHandler dh = open(TestFiles.netcdf("atmos", tmp.newFile("atmos.nc")));
        // This file is read under the atmospheric COARDS convention.
        assertEquals(AtmosCOARDSCoordConvention.class, dh.getCoordinateDataHandler().getCoordConvention().getClass());
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
        // getTime is in milliseconds; dividing by 1000 gives seconds, the unit getTimes returns.
        double[] t = {f.parse("202001011230").getTime() / 1000, f.parse("202001020600").getTime() / 1000};
        assertArrayEquals(t, dh.getTimes(), 1e-6);
        // The coordinate handler must give the same two times for temp over records 0 to 1.
        assertArrayEquals(t, dh.getCoordinateDataHandler().getTimes(dh.getVariable("temp"), new RangeSet(0, 1)), 1e-6);
        // A one-slot array lets the anonymous class keep what defineViewType passes to
        // setAvailableViewTypes, since a captured local variable cannot be assigned.
        final int[][] views = new int[1][];
        dh.defineViewType(new ViewTypable() {
            public void setViewType(int viewType) {}
            public int getViewType() { return 0; }
            public void setAvailableViewTypes(int[] types) { views[0] = types; }
            public int[] getAvailableViewTypes() { return views[0]; }
            public String getVariable() { return "temp"; }
        });
        // Exactly one view type, 4, is offered for temp.
        assertArrayEquals(new int[] {4}, views[0]);
    }

    @Test
    public void netcdfRomsAndSigma() throws Exception {
        DataHandler roms = open(TestFiles.netcdf("roms", tmp.newFile("roms.nc")));
        assertEquals(ROMSCoordinateDataHandler.class, roms.getCoordinateDataHandler().getClass());
        // time marked by its "field" attribute
        assertArrayEquals(new double[] {DAY0, DAY0 + 3600}, roms.getTimes(), 1e-6);
        // This is the same 10.5 as the other layouts, at row 1, column 1 of the first layer.
        assertEquals(10.5, layer(roms, "temp", 0)[1][1], 1e-9);
        // s-coordinate depths from the formula terms, one column per grid cell, deeper where h is
        ZArray[][] z = roms.getZArrays("temp", 0);
        // There is one column per grid cell: 3 rows by 4 columns.
        assertEquals(3, z.length);
        assertEquals(4, z[0].length);
        double[] c0 = z[0][0].getCoords(), c1 = z[2][3].getCoords();
        // Coordinates rise from the bottom of each column and stay below 0.
        assertTrue(c0[0] < c0[1] && c0[1] < 0);
        assertTrue(c1[0] < c0[0]);

        DataHandler sigma = open(TestFiles.netcdf("sigma", tmp.newFile("sigma.nc")));
        assertEquals(SigmaCoordinateDataHandler.class, sigma.getCoordinateDataHandler().getClass());
        assertEquals(2, sigma.getTimes().length);
        // Record 1, first layer, cell 0,0: 10 + 0.1 * 24 = 12.4.
        assertEquals(12.4, layer(sigma, "temp", 1)[0][0], 1e-9);
    }

    @Test(timeout = 60000)
    public void sCoordinateLayerAtAHeight() throws Exception {
        DataHandler dh = open(TestFiles.netcdf("scoord", tmp.newFile("s.nc")));
        double[][][] d = new double[2][][];
        // The same cells are read twice, with j ascending and with j reversed. Each read passes
        // -80 as the height to slice at.
        IndexSet[] js = {new RangeSet(0, 2), new RandomIndexSet(new int[] {2, 1, 0})};
        for (int n = 0; n < 2; n++)
            d[n] = dh.getData(new DataViewRequest("temp", new RangeSet(0), new IndexSet[] {new RangeSet(0, 1), js[n], new RangeSet(0, 3)},
                    DataConstants.HORIZONTAL_VIEW, dh, -80)).getDataContainer(0).getDouble2D(0);
        // -80 m lies in the columns deeper than 80 m: j 1 from i 1 on, and all of j 2
        for (int j = 1; j < 3; j++)
            for (int i = 2 - j; i < 4; i++) {
                // between the cell's own two layers (temp 10 + 0.1 * cell, 1.2 more on the upper layer)
                double bottom = 10 + 0.1 * (4 * j + i);
                // A slice between the two layers must lie within their values. The 1e-9 margin
                // allows for rounding at either end.
                assertTrue(j + "," + i + ": " + d[0][j][i], d[0][j][i] >= bottom - 1e-9 && d[0][j][i] <= bottom + 1.2 + 1e-9);
                // the j set in reverse order gives the same cells, rows reversed
                assertEquals(d[0][j][i], d[1][2 - j][i], 1e-9);
            }
    }

    @Test
    public void netcdfCars() throws Exception {
        DataHandler dh = open(TestFiles.netcdf("cars", tmp.newFile("cars.nc")));
        assertEquals(CARSCoordinateDataHandler.class, dh.getCoordinateDataHandler().getClass());
        // a climatology: 53 weekly records of a year
        assertEquals(53, dh.getNumberRecords());
        IndexSet[] sets = {new RangeSet(0), new RangeSet(0, 2), new RangeSet(0, 3)};
        DataRecordContainer mean = dh.getData(new DataViewRequest("mean", new RangeSet(0), sets, DataConstants.HORIZONTAL_VIEW, dh));
        // The mean at cell 0,0 of record 0 is 10.
        assertEquals(10.0, mean.getDataContainer(0).getDouble3D(0)[0][0][0], 1e-5);
        // derived = mean + an_cos * cos(2 pi day / 366) + ...: day 0 adds the whole an_cos (1.0)
        DataRecordContainer derived = dh.getData(new DataViewRequest("derived", new RangeSet(0), sets, DataConstants.HORIZONTAL_VIEW, dh));
        assertEquals(11.0, derived.getDataContainer(0).getDouble3D(0)[0][0][0], 1e-5);
        // At i 1 the mean is 10.1, so the same an_cos term gives 11.1.
        assertEquals(11.1, derived.getDataContainer(0).getDouble3D(0)[0][0][1], 1e-5);
    }

    @Test
    public void netcdfBMWithGeometryTemplate() throws Exception {
        DataHandler dh = TestFiles.boxModel(tmp.newFolder("bm"));
        assertEquals(BMDataHandler.class, dh.getClass());
        assertArrayEquals(new double[] {DAY0, DAY0 + 86400}, dh.getTimes(), 1e-6);
        // The first geometry for temp at record 0 holds the boxes as a polygon patch.
        Geometry[] g = dh.getCoordinateDataHandler().getGeometry("temp", 0);
        BMPolygonPatch3D boxes = (BMPolygonPatch3D) g[0];
        assertEquals(2, boxes.numberPolygons());
        // the layer thicknesses of box A (10, 20) stacked up to the surface
        assertArrayEquals(new double[] {-30, -20, 0}, boxes.getZArray(0).getCoords(), 1e-9);
        DataRecordContainer drc = dh.getData(new DataViewRequest("temp", new RangeSet(1), new IndexSet[] {new RangeSet(0, 1), new RangeSet(0, 1)},
                DataConstants.HORIZONTAL_VIEW, dh));
        // Record 1 of box 0, over both index ranges, gives 14 and 15.
        assertArrayEquals(new double[] {14, 15}, drc.getDataContainer(0).getDouble2D(0)[0], 1e-9);
    }

    @Test
    public void netcdfImageAndSediment() throws Exception {
        assertEquals(NetCDFImageDataHandler.class, open(TestFiles.netcdf("image", tmp.newFile("img.nc"))).getClass());
        DataHandler sed = open(TestFiles.netcdf("sed", tmp.newFile("sed.nc")));
        assertEquals(SedimentDataHandler.class, sed.getClass());
        assertEquals(10.5, layer(sed, "mud_sed", 0)[1][1], 1e-9);
    }

    @Test
    public void multiFileNetcdf() throws Exception {
        File dir = tmp.newFolder("waves");
        // written out of order: the set is sorted by time
        for (int i : new int[] {2, 0, 1})
            TestFiles.netcdf("wave", new File(dir, "wave" + i + ".nc"), 4 * i);
        // The .mnc list names the files in order, while the folder and wildcard sources must sort
        // them by time.
        File mnc = TestFiles.text(tmp.newFile("waves.mnc"), "multi-netcdf-version 1.0", "nfiles 3",
                "file0.filename " + new File(dir, "wave0.nc"), "file1.filename " + new File(dir, "wave1.nc"),
                "file2.filename " + new File(dir, "wave2.nc"));
        // These are three ways to name the same set: the folder, a wildcard pattern and a list
        // file. Each must give 12 records.
        for (String source : new String[] {dir.getPath(), dir.getPath() + "/wave*.nc", mnc.getPath()}) {
            // open takes a File, so the factory and init are called directly for these string
            // sources.
            DataHandler dh = DataHandlerFactory.getDataHandler(source);
            dh.init();
            assertEquals(source, 12, dh.getNumberRecords());
            assertEquals(source, DAY0 + 11 * 3600, dh.getTimes()[11], 1e-6);
            DataVariable dv = dh.getVariable("sig_wav_ht");
            // records 3 and 4 lie in the first and second file
            DataRecordContainer drc = dh.getData(new DataViewRequest("sig_wav_ht", new RangeSet(3, 4), dv.getDimensions().createRangeSet(),
                    DataConstants.HORIZONTAL_VIEW));
            // Record 3 is the last of wave0 and record 4 the first of wave1, so this read crosses
            // a file boundary. Each record gets its own container.
            assertEquals(source, 4.5, drc.getDataContainer(0).getDouble2D(0)[0][0], 1e-6);
            assertEquals(source, 4.0, drc.getDataContainer(1).getDouble2D(0)[0][0], 1e-6);
        }
    }

    @Test
    public void xyzText() throws Exception {
        // The comment line is skipped. The header names lon, lat and depth, and only depth becomes
        // a variable.
        DataHandler dh = open(TestFiles.text(tmp.newFile("pts.xyz"), "# soundings", "lon,lat,depth", "145.0,-43.0,12.5",
                "145.5,-43.2,20.0", "146.0,-43.5,31.0"));
        assertEquals(XYZDataHandler.class, dh.getClass());
        assertArrayEquals(new String[] {"depth"}, dh.getVariableNames());
        assertArrayEquals(new double[] {12.5, 20.0, 31.0}, (double[]) column(dh, "depth"), 1e-9);
    }

    @Test
    public void xyzPointLinesWithSurroundingBlanksAreRead() throws Exception {
        // Blanks before or after a row must not stop its numbers from being read.
        DataHandler dh = open(TestFiles.text(tmp.newFile("blanks.xyz"), "lon,lat,depth", "145.0,-43.0,12.5 ",
                "  145.5,-43.2,20.0", "146.0,-43.5,31.0"));
        assertArrayEquals(new double[] {12.5, 20.0, 31.0}, (double[]) column(dh, "depth"), 1e-9);
    }

    @Test
    public void netcdfCarsRecordTimesAreSecondsSince1970() throws Exception {
        DataHandler dh = open(TestFiles.netcdf("cars", tmp.newFile("cars.nc")));
        IndexSet[] sets = {new RangeSet(0), new RangeSet(0, 2), new RangeSet(0, 3)};
        DataRecordContainer mean = dh.getData(new DataViewRequest("mean", new RangeSet(1), sets, DataConstants.HORIZONTAL_VIEW, dh));
        // day 7 of the climatology, whose time variable counts days since 1990-01-01
        assertEquals(631152000.0 + 7 * 86400, mean.getRecords()[0], 1e-3);
    }

    /**
     * Header lines come as KEY: value pairs. Each ;NAME=description line under SOUNDING HEADER
     * names a column of the sounding data.
     */
    static final String[] HTF = {"HTF HEADER", "HTF VERSION: 2.0", "SURVEY TITLE: Test survey", "END OF HTF HEADER",
        "SOUNDING HEADER=1", ";LATITUDE=Latitude", ";LONGITUDE=Longitude", ";DEPTH=Depth",
        // the flags select LATITUDE, LONGITUDE and DEPTH
        "SOUNDING DATA", "[00000110010]", "-43.10 145.20 12.30", "-43.20 145.30 15.50", "-43.30 145.40 18.00",
        "END OF SOUNDING DATA"};

    @Test
    public void htf() throws Exception {
        DataHandler dh = open(TestFiles.text(tmp.newFile("survey.htf"), HTF));
        assertEquals(HTFDataHandler.class, dh.getClass());
        assertArrayEquals(new String[] {"LATITUDE", "LONGITUDE", "DEPTH"}, dh.getVariableNames());
        assertEquals(3, dh.getNumberRecords());
        assertArrayEquals(new double[] {12.3, 15.5, 18.0}, (double[]) column(dh, "DEPTH"), 1e-9);
        // Header entries become global attributes keyed by their text before the colon.
        assertEquals("Test survey", dh.getGlobalAttributes().getAttribute("SURVEY TITLE", true).getStringValue());
    }

    @Test
    public void unknownFormatGivesNoHandler() throws Exception {
        // An unknown format and a missing file both give null rather than an exception.
        assertNull(DataHandlerFactory.getDataHandler(TestFiles.text(tmp.newFile("notes.txt"), "just some text").getPath()));
        assertNull(DataHandlerFactory.getDataHandler(new File(tmp.getRoot(), "missing.nc").getPath()));
    }
}
