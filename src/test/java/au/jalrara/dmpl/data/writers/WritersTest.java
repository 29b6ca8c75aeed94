/*
 * Writes files with ColumnFileWriter, DataSeriesFileWriter, NetCDFDataWriter and SWANNetCDFWriter,
 * and parses SWAN output with SWANOutputReader. The results are read back through
 * DataHandlerFactory, ColumnFileAccessor, NetCDF-Java or plain line reading and compared with the
 * values written. Each test gets a fresh TemporaryFolder. The writers are used in one order:
 * define attributes, dimensions and variables, then add data, then close. The NetCDF test checks
 * that definitions are refused once data has been written. Two tests run a main method in a
 * separate JVM and check its exit status and output.
 */
package au.jalrara.dmpl.data.writers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.JavaProcess;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.accessors.ColumnFileAccessor;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.data.handlers.MooringDataHandler;
import au.jalrara.dmpl.data.readers.SWANOutputReader;
import au.jalrara.dmpl.data.views.DataViewRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each writer's output read back: column files and NetCDF through DataHandlerFactory, time series
 * files line by line.
 */
public class WritersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final double DAY0 = 631152000; // 1990-01-01, the epoch of DataVariable "time"

    /**
     * Reads one variable's values at time index 0 from a handler, taking the first component of
     * the first data container; the cast expects the handler to return doubles for it.
     */
    static double[] column(DataHandler dh, String var) throws Exception {
        return (double[]) dh.getData(new DataViewRequest(var, new RangeSet(0), null, DataConstants.HORIZONTAL_VIEW, dh))
                .getDataContainer(0).getComponent(0).getData();
    }

    @Test(timeout = 60000)
    public void columnFileWriterReadsBack() throws Exception {
        File f = new File(tmp.getRoot(), "out.cff");
        ColumnFileWriter w = new ColumnFileWriter(f.getPath());
        w.addGlobalAttribute("convention", "cmr/columnfile/mooring");
        w.addVariable(DataVariable.createSimple("time"));
        w.addVariable(DataVariable.createSimple("lat"));
        w.addVariable(DataVariable.createSimple("lon"));
        // a description holding ':' is written as the variable's first attribute
        w.addVariable(DataVariable.createSimple("temp", "degC", "Sea temperature: 10 m"));
        w.addData("time", null, new double[] {0, 1, 2});
        w.addData("lat", null, new double[] {-42, -42, -42});
        w.addData("lon", null, new double[] {147, 147, 147});
        // The NaN must survive the round trip; assertArrayEquals counts two NaNs as equal.
        w.addData("temp", null, new double[] {10, 11.5, Double.NaN});
        w.close();

        DataHandler dh = DataHandlerFactory.getDataHandler(f.getPath());
        dh.init();
        // the convention written as info reads back and chooses the handler
        assertEquals(MooringDataHandler.class, dh.getClass());
        assertEquals("Sea temperature: 10 m", dh.getVariableByName("temp").getDescriptiveName());
        // The time column held days 0, 1 and 2, which read back as seconds: day 2 becomes DAY0 +
        // 172800.
        assertArrayEquals(new double[] {DAY0, DAY0 + 86400, DAY0 + 2 * 86400}, dh.getTimes(), 1e-6);
        assertArrayEquals(new double[] {10, 11.5, Double.NaN}, column(dh, "temp"), 1e-9);
    }

    @Test(timeout = 60000)
    public void columnFileWriterBlocksAndMissingValues() throws Exception {
        File f = new File(tmp.getRoot(), "blocks.cff");
        ColumnFileWriter w = new ColumnFileWriter(f.getPath(), "first");
        w.addVariable(DataVariable.createSimple("depth"));
        w.addData("depth", null, new double[] {1, 2});
        // Starts a block named "second" with its own variable, so the file holds two blocks while
        // the first block keeps depth.
        w.initNewBlock("second");
        w.addVariable(DataVariable.createSimple("height"));
        w.addData("height", null, new double[] {5});
        w.close();
        ColumnFileAccessor a = new ColumnFileAccessor(f.getPath());
        a.init();
        assertEquals(2, a.getColumnFileBlocks().size());
        // depth exists only in the first block, and its two values come back unchanged.
        assertArrayEquals(new double[] {1, 2}, (double[]) a.getVariableData("depth"), 1e-9);

        // a variable without values: nothing is left on disk
        File g = new File(tmp.getRoot(), "bad.cff");
        w = new ColumnFileWriter(g.getPath());
        w.addVariable(DataVariable.createSimple("depth"));
        w.close();
        assertFalse(g.exists());
    }

    @Test
    public void dataSeriesFileWriterExportsAHandler() throws Exception {
        // A one-block mooring column file with a time column in days and a temperature column of
        // two records.
        File in = TestFiles.text(tmp.newFile("m.cff"), "version:CF-2.0", "block:m1", "info:convention", "cmr/columnfile/mooring",
                "variable:time", "long_name=Time", "units=days since 1990-01-01 00:00:00", "variable:temp", "long_name=Temperature",
                "units=degC", "data:space", "time temp", "0 12.5", "1 13.0");
        File ts = new File(tmp.getRoot(), "m.ts");
        DataSeriesFileWriter w = new DataSeriesFileWriter(ts.getPath());
        w.export(DataHandlerFactory.getDataHandler(in.getPath()), null);
        // Two records, one for each data line of the input file.
        assertEquals(2, w.getNumberOfRecords());
        w.close();
        List<String> lines = Files.readAllLines(ts.toPath());
        // The header lines start with '##' and number the columns from 1, so temp, the second
        // column, is COLUMN2.
        assertTrue(lines.contains("## COLUMNS 2"));
        assertTrue(lines.contains("## COLUMN2.name temp"));
        assertTrue(lines.contains("## COLUMN2.units degC"));
        // The expected lines are built by Java string concatenation, so the time appears in
        // Double.toString form (631152000.0 prints as 6.31152E8), followed by the value and a
        // trailing space; the data are the last two lines of the file.
        assertEquals(DAY0 + " 12.5 ", lines.get(lines.size() - 2));
        assertEquals((DAY0 + 86400) + " 13.0 ", lines.get(lines.size() - 1));
    }

    @Test
    public void netcdfDataWriterReadsBack() throws Exception {
        File f = new File(tmp.getRoot(), "out.nc");
        NetCDFDataWriter w = new NetCDFDataWriter(f.getPath());
        w.addGlobalAttribute("Conventions", "CF-1.4");
        w.addDimension("lat", 2);
        w.addDimension("lon", 3);
        DataVariable lat = DataVariable.createSimple("lat");
        lat.getDimensions().add(new DimensionInfo("lat", 2));
        DataVariable lon = DataVariable.createSimple("lon");
        lon.getDimensions().add(new DimensionInfo("lon", 3));
        DataVariable h = DataVariable.createSimple("height");
        h.getDimensions().add(new DimensionInfo("lat", 2));
        h.getDimensions().add(new DimensionInfo("lon", 3));
        w.addVariable(lat);
        w.addVariable(lon);
        w.addVariable(h);
        // The int array has one entry per dimension of the variable, all zero here; height is
        // written in one call as the whole 2 by 3 grid.
        w.addData("lat", new int[] {0}, new double[] {-44, -43});
        w.addData("lon", new int[] {0}, new double[] {145, 146, 147});
        w.addData("height", new int[] {0, 0}, new double[][] {{1, 2, 3}, {4, 5, 6}});
        // once data is written the definitions are closed
        try {
            w.addDimension("z", 2);
            fail();
        } catch (IllegalStateException e) {
        }
        w.close();

        DataHandler dh = DataHandlerFactory.getDataHandler(f.getPath());
        dh.init();
        // No units were given for height when it was defined, yet it reads back as metres.
        assertEquals("metres", dh.getVariable("height").getUnits());
        // The ranges are inclusive: RangeSet(0, 1) and RangeSet(0, 2) cover both rows and all
        // three columns, so d[1] is the second row {4, 5, 6}.
        double[][] d = dh.getData(new DataViewRequest("height", new RangeSet(0), new IndexSet[] {new RangeSet(0, 1), new RangeSet(0, 2)},
                DataConstants.HORIZONTAL_VIEW, dh)).getDataContainer(0).getDouble2D(0);
        assertArrayEquals(new double[] {4, 5, 6}, d[1], 1e-9);
    }

    @Test
    public void netcdfDataWriterWithoutData() throws Exception {
        // definitions only, as an export whose time range holds no record
        File f = new File(tmp.getRoot(), "empty.nc");
        NetCDFDataWriter w = new NetCDFDataWriter(f.getPath());
        w.addDimension("lat", 2);
        DataVariable lat = DataVariable.createSimple("lat");
        lat.getDimensions().add(new DimensionInfo("lat", 2));
        w.addVariable(lat);
        // close runs without any addData and must still leave a file with the dimension and
        // variable defined.
        w.close();
        NetcdfFile r = NetcdfFile.open(f.getPath());
        // getSize counts elements, so lat, defined on a dimension of length 2, has size 2.
        assertEquals(2, r.findVariable("lat").getSize());
        r.close();
    }

    @Test
    public void netcdfDataWriterExportsAHandler() throws Exception {
        // a CF grid without record dimension: temp(lat 2, lon 3)
        File in = new File(tmp.getRoot(), "in.nc"), out = new File(tmp.getRoot(), "copy.nc");
        // The input is built directly with NetCDF-Java, so the export is tested on a file the
        // writer under test did not make; false turns off NetCDF fill values.
        NetcdfFileWriteable f = NetcdfFileWriteable.createNew(in.getPath(), false);
        f.addGlobalAttribute("Conventions", "CF-1.4");
        f.addDimension("lat", 2);
        f.addDimension("lon", 3);
        f.addVariable("lat", DataType.DOUBLE, "lat").addAttribute(new Attribute("units", "degrees_north"));
        f.addVariable("lon", DataType.DOUBLE, "lon").addAttribute(new Attribute("units", "degrees_east"));
        // temp is stored as float, and the copy is read back with a cast to float[], so the export
        // must keep the float type.
        f.addVariable("temp", DataType.FLOAT, "lat lon").addAttribute(new Attribute("units", "degC"));
        f.create();
        f.write("lat", Array.factory(new double[] {-44, -43}));
        f.write("lon", Array.factory(new double[] {145, 146, 147}));
        f.write("temp", Array.factory(new float[][] {{10, 11, 12}, {13, 14, 15}}));
        f.close();

        NetCDFDataWriter w = new NetCDFDataWriter(out.getPath());
        w.export(DataHandlerFactory.getDataHandler(in.getPath()), null, false);
        w.close();
        NetcdfFile r = NetcdfFile.open(out.getPath());
        // copyTo1DJavaArray flattens row by row, so 10, 11, 12 is lat index 0 and 13, 14, 15 is
        // lat index 1; a delta of 0 demands exact equality.
        assertArrayEquals(new float[] {10, 11, 12, 13, 14, 15}, (float[]) r.findVariable("temp").read().copyTo1DJavaArray(), 0);
        assertArrayEquals(new double[] {145, 146, 147}, (double[]) r.findVariable("lon").read().copyTo1DJavaArray(), 0);
        r.close();
    }

    @Test
    public void netcdfDataWriterExportsARecordDimension() throws Exception {
        File out = new File(tmp.getRoot(), "records.nc");
        NetCDFDataWriter w = new NetCDFDataWriter(out.getPath());
        w.export(DataHandlerFactory.getDataHandler(TestFiles.netcdf("grid", tmp.newFile("grid.nc")).getPath()), null, false);
        w.close();
        DataHandler dh = DataHandlerFactory.getDataHandler(out.getPath());
        dh.init();
        // The copy must still report the fixture's three times, each one day (86400 s) after the
        // one before.
        assertArrayEquals(new double[] {946684800, 946771200, 946857600}, dh.getTimes(), 0);
        // Time index 2 is the last of the three; the inclusive ranges 0..3 and 0..4 select a 4 by
        // 5 block, and last[3] is its fourth row.
        float[][] last = (float[][]) dh.getData(new DataViewRequest("temp", new RangeSet(2), new IndexSet[] {new RangeSet(0, 3), new RangeSet(0, 4)},
                DataConstants.HORIZONTAL_VIEW, dh)).getDataContainer(0).getComponent(0).getData();
        assertArrayEquals(new float[] {230, 231, 232, 233, 234}, last[3], 0);
    }

    /**
     * Two Hsig frames in SWAN's text layout. Each frame has a header with the unit factor 0.01 m
     * and a time, then a row of column indices, then data rows that begin with their row index,
     * printed from the highest row down; '****' is the overrun marker.
     */
    static final String[] SWAN = {
        "% Run:test  Frame:Hsig ** Significant wave height  Unit:   0.01 m", "% Time:20090615.000000", "% X --->",
        "%    0    1    2", "1   120.   130.   140.", "0   100.   110.   115.",
        "% Run:test  Frame:Hsig ** Significant wave height  Unit:   0.01 m", "% Time:20090615.010000", "% X --->",
        "%    0    1    2", "1   125.   135.****", "0   105.   112.   118."};

    @Test
    public void swanOutputReaderMain() throws Exception {
        File in = TestFiles.text(tmp.newFile("run_hsig.dat"), SWAN);
        // main runs in a separate JVM; its captured output serves as the assertion message, so a
        // failure shows it.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.data.readers.SWANOutputReader", in.getPath());
        assertEquals(p.output, 0, p.exitCode);
        // The two elements are the two frames, one for each Time line.
        assertTrue(p.output, p.output.contains("Parsed elements: 2"));
    }

    @Test
    public void swanOutputReaderWrappedRowsAndErrorValue() throws Exception {
        // the first frame's rows wrap into a block of columns 3 and 4; -999 marks a missing value
        File in = TestFiles.text(tmp.newFile("run_hsig.dat"), SWAN[0], SWAN[1], SWAN[2], SWAN[3], "1   120.   130.   140.",
                "0   100.  -999.   115.", SWAN[0], SWAN[1], SWAN[2], "%    3    4", "1   150.   160.", "0   125.   135.", SWAN[6],
                SWAN[7], SWAN[8], SWAN[9], SWAN[10], SWAN[11]);
        // The wrapped block repeats the first frame's Time line, so it joins that frame instead of
        // starting a new one, and only two elements result.
        SWANOutputReader r = new SWANOutputReader(in.getPath(), -999);
        r.initialise();
        assertEquals(2, r.getElements());
        double[][] first = r.getVariable().firstElement()[0].getData();
        // Row index 0 becomes first[0]: 100, -999 and 115 from the first block and 125 and 135
        // from the wrapped one, scaled by 0.01, give 1.0, NaN, 1.15, 1.25, 1.35.
        assertArrayEquals(new double[] {1.0, Double.NaN, 1.15, 1.25, 1.35}, first[0], 1e-9);
        assertArrayEquals(new double[] {1.2, 1.3, 1.4, 1.5, 1.6}, first[1], 1e-9);
    }

    @Test
    public void swanNetCDFWriterMain() throws Exception {
        File in = TestFiles.text(tmp.newFile("run_hsig.dat"), SWAN);
        File out = new File(tmp.getRoot(), "swan.nc");
        // main takes the SWAN file to read and the path of the NetCDF file to write.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.data.writers.SWANNetCDFWriter", in.getPath(), out.getPath());
        assertEquals(p.output, 0, p.exitCode);

        DataHandler dh = DataHandlerFactory.getDataHandler(out.getPath());
        dh.init();
        // the variable takes the name main gives the reader
        assertEquals("m", dh.getVariable("hsign").getUnits());
        // The two frame times are one hour (3600 s) apart, as their Time lines are.
        assertArrayEquals(new double[] {1245024000, 1245027600}, dh.getTimes(), 1e-6);
        // Time index 1 selects the second frame; rows 0..1 and columns 0..2 cover its whole 2 by 3
        // grid.
        double[][] second = dh.getData(new DataViewRequest("hsign", new RangeSet(1), new IndexSet[] {new RangeSet(0, 1), new RangeSet(0, 2)},
                DataConstants.HORIZONTAL_VIEW, dh)).getDataContainer(0).getDouble2D(0);
        // values scaled by the unit's factor, the overrun marker read as missing
        assertArrayEquals(new double[] {1.05, 1.12, 1.18}, second[0], 1e-9);
        assertArrayEquals(new double[] {1.25, 1.35, Double.NaN}, second[1], 1e-9);
    }
}
