package au.jalrara.dmpl.data.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.accessors.ColumnFileAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessorFactory;
import au.jalrara.dmpl.data.accessors.MultiFileNetCDFAccessor;
import au.jalrara.dmpl.data.accessors.SparseCFFDataAccessor;
import au.jalrara.dmpl.data.accessors.XYZDataAccessor;
import au.jalrara.dmpl.data.readers.ColumnFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the choice of accessor and handler rests on: first lines, conventions, attributes and
 * variables, and the order in which the factories test them.
 */
public class HandlerChoiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File cff(String first, String convention, String... extra) throws Exception {
        List<String> l = new ArrayList<String>(Arrays.asList(first, "block:b"));
        if (convention != null)
            l.addAll(Arrays.asList("info:convention", convention));
        l.addAll(Arrays.asList(extra));
        l.addAll(Arrays.asList("variable:latitude", "long_name=Latitude", "variable:longitude", "long_name=Longitude",
                "variable:v", "long_name=Value", "data:space", "latitude longitude v", "-42 147 1", "-43 148 2"));
        return TestFiles.text(tmp.newFile(), l.toArray(new String[0]));
    }

    Class<?> handler(File f) throws Exception {
        DataHandler dh = DataHandlerFactory.getDataHandler(f.getPath());
        return dh == null ? null : dh.getClass();
    }

    @Test
    public void columnFileFirstLine() throws Exception {
        assertTrue(ColumnFileReader.isValidColumnFile(cff(" Version:cf-2.0 ", null).getPath()));
        assertFalse(ColumnFileReader.isValidColumnFile(cff("version:CF-2.0 extra", null).getPath()));
        assertFalse(ColumnFileReader.isValidColumnFile(cff("version:CF-2.0-MULTIBLOCK", null).getPath()));
        assertTrue(ColumnFileReader.isValidMBColumnFile(cff("version:CF-2.0-MULTIBLOCK", null).getPath()));
        // the spot tag decides on its own; otherwise a column file with the spot convention
        assertTrue(SparseCFFDataAccessor.isValidType(cff("version:Spot-1", null).getPath()));
        assertTrue(SparseCFFDataAccessor.isValidType(cff("version:CF-2.0", "columnfile/spot").getPath()));
        assertFalse(SparseCFFDataAccessor.isValidType(cff("version:CF-2.0", "cmr/columnfile/mooring").getPath()));
        assertEquals(SparseCFFDataAccessor.class, DataAccessorFactory.getDataAccessor(cff("version:CF-2.0", "columnfile/spot").getPath()).getClass());
        assertEquals(ColumnFileAccessor.class, DataAccessorFactory.getDataAccessor(cff("version:CF-2.0", null).getPath()).getClass());
    }

    @Test
    public void columnFileConventions() throws Exception {
        assertEquals(UnderwayDataHandler.class, handler(cff("version:CF-2.0", "cmr/columnfile/underway/ship")));
        // trimmed and matched without regard to case
        assertEquals(MooringDataHandler.class, handler(cff("version:CF-2.0", "  CMR/ColumnFile/Mooring ")));
        assertEquals(CTDDataHandler.class, handler(cff("version:CF-2.0", "cmr/columnfile/profile/ctd")));
        // without the convention, a global "device" attribute of ctd makes it CTD data ...
        assertEquals(CTDDataHandler.class, handler(cff("version:CF-2.0", null, "attributes:device", "name=ctd")));
        assertEquals(PointColumnDataHandler.class, handler(cff("version:CF-2.0", null, "attributes:device", "name=adcp")));
        // ... but an ac9 convention rejects it before the device is looked at
        assertEquals(PointColumnDataHandler.class, handler(cff("version:CF-2.0", "cmr/remotesensing/ac9", "attributes:device", "name=ctd")));
        // a multi-block file of neither mooring nor CTD data gets no handler
        assertNull(handler(cff("version:CF-2.0-MULTIBLOCK", "cmr/columnfile/underway")));
        assertEquals(MultiBlockCTDDataHandler.class, handler(cff("version:CF-2.0-MULTIBLOCK", null, "attributes:device", "name=ctd")));
    }

    @Test
    public void netcdfCoordinateHandlers() throws Exception {
        // a file of the CF layout chooses by its global attributes and variables
        DataHandler dh = DataHandlerFactory.getDataHandler(TestFiles.netcdf("scoord", tmp.newFile("s.nc")).getPath());
        assertEquals(SCoordinateHandler.class, dh.getCoordinateDataHandler().getClass());
        dh = DataHandlerFactory.getDataHandler(TestFiles.netcdf("meco", tmp.newFile("m.nc")).getPath());
        assertEquals(MECOCoordinateDataHandler.class, dh.getCoordinateDataHandler().getClass());
        // "_sed" variables make sediment data only in CMR files
        dh = DataHandlerFactory.getDataHandler(TestFiles.netcdf("cmr", tmp.newFile("c.nc")).getPath());
        assertEquals(NDimDataHandler.class, dh.getClass());
        assertTrue(SedimentDataHandler.isValidType(DataAccessorFactory.getDataAccessor(TestFiles.netcdf("sed", tmp.newFile("sed.nc")).getPath())));
        assertFalse(SedimentDataHandler.isValidType(DataAccessorFactory.getDataAccessor(TestFiles.netcdf("cf", tmp.newFile("cf.nc")).getPath())));
        // more than two dimensions besides time: not an image
        assertFalse(NetCDFImageDataHandler.isValidType(DataAccessorFactory.getDataAccessor(tmp.getRoot() + "/cf.nc")));
        // CARS is recognised by its an_cos variable, ahead of the conventions
        DataAccessor cars = DataAccessorFactory.getDataAccessor(TestFiles.netcdf("cars", tmp.newFile("cars.nc")).getPath());
        assertEquals(CARSCoordinateDataHandler.class, CoordinateDataHandlerFactory.getCoordDataHandler(cars).getClass());
    }

    @Test
    public void textAndFileSets() throws Exception {
        // a header naming the columns is passed over, the first record must be three numbers
        assertTrue(XYZDataAccessor.isValidType(TestFiles.text(tmp.newFile(), "lat lon depth", "1 2 3").getPath()));
        assertFalse(XYZDataAccessor.isValidType(TestFiles.text(tmp.newFile(), "a b c", "1 2 3").getPath()));
        assertFalse(XYZDataAccessor.isValidType(TestFiles.text(tmp.newFile(), "1 2").getPath()));
        File dir = tmp.newFolder("set");
        TestFiles.netcdf("wave", new File(dir, "a.nc"), 0);
        // a pattern matching one file only is read as a list file, which this is not
        assertFalse(MultiFileNetCDFAccessor.isValidType(dir + "/a*.nc"));
        assertTrue(MultiFileNetCDFAccessor.isValidType(dir.getPath()));
        // a folder with a .nc file that is no NetCDF is refused
        TestFiles.text(new File(dir, "b.nc"), "not netcdf");
        assertFalse(MultiFileNetCDFAccessor.isValidType(dir.getPath()));
        // a list file naming a file that does not exist is refused
        assertFalse(MultiFileNetCDFAccessor.isValidType(TestFiles.text(tmp.newFile("x.mnc"), "multi-netcdf-version 1.0",
                new File(dir, "missing.nc").getPath()).getPath()));
    }
}
