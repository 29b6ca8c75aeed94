/*
 * Sets up a map panel in a plot group with a coast file, and a DLDataExportPanel listening to the
 * map's plot region. It adds the variable temp from a test NetCDF grid, picks the NetCDF writer
 * and collects the map's layer. It then sets the start time to the second record and extracts an
 * area twice to two files. Each file is read back and checked against the source's times, the lat
 * and lon of the cells inside the area, and the formula of the temp values.
 */
package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.writers.DataSeriesFileWriter;
import au.jalrara.dmpl.data.writers.ExportWriterInterface;
import au.jalrara.dmpl.data.writers.NetCDFDataWriter;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.plot.DataPlotPanelGroup;
import au.jalrara.dmpl.plot.PlotFiles;
import au.jalrara.dmpl.plot.layers.MapPlotPanel;
import au.jalrara.dmpl.plot.layers.PropertyCoordinator;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The export panel as a plotting program builds it: the map's layer collected, records 1 to 2 of
 * an area exported with the NetCDF writer (twice, to two files) and read back.
 */
public class DLDataExportPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads one record of a variable as a horizontal view. The record index is the first range set
     * and a range set made from the variable's dimensions is the second. It returns the raw array
     * of the first component of the first data container.
     */
    static Object read(DataHandler dh, String var, int record) throws Exception {
        return dh.getData(new DataViewRequest(var, new RangeSet(record), dh.getVariable(var).getDimensions().createRangeSet(),
                DataConstants.HORIZONTAL_VIEW, dh)).getDataContainer(0).getComponent(0).getData();
    }

    /** A message box of the panel would block the Swing thread: the timeout fails the test instead. */
    @Test(timeout = 60000)
    public void exportWritesTheRecordsAndCellsOfTheArea() throws Exception {
        File coast = PlotFiles.coast(tmp.newFile("coast.txt"));
        // The handler comes from the shared DataCoordinator, and the same instance is later used
        // for the expected times and cells.
        DataHandler dh = DataCoordinator.getInstance().getDataHandler(TestFiles.netcdf("grid", tmp.newFile("grid.nc")).getPath());
        GeoExtent area = new GeoExtent(146.2, -43.2, 1.5, 1.0);
        File[] out = {new File(tmp.getRoot(), "out.nc"), new File(tmp.getRoot(), "again.nc")};
        SwingUtilities.invokeAndWait(() -> {
            try {
                DataPlotPanelGroup group = new DataPlotPanelGroup();
                MapPlotPanel map = new MapPlotPanel(group, coast.getPath(), null,
                        new PropertyCoordinator(new Vector<>(), new Vector<>(), new HashMap()), null, null, null, null, null);
                map.init(null, new HashMap());
                group.addPlotPanel(map);
                DLDataExportPanel panel = new DLDataExportPanel(group);
                // The export panel is registered as a listener on the map's default plot region
                // before the variable is added.
                map.getDefaultPlotRegion().addPlotRegionListener(panel);
                map.addVariable(new DataChangeEvent(group, "temp", Double.NaN, Double.NaN, dh, new UIProperties("ocean", "image")));
                // Two writers are offered, and the NetCDF one is chosen by its display name in
                // dataTarget.
                panel.setExporters(new Vector<ExportWriterInterface>(List.of(new DataSeriesFileWriter(), new NetCDFDataWriter())));
                panel.dataTarget.setSelectedItem("NetCDF");
                // collect gathers the map's layer into the panel; it comes before the start time
                // and the extracts, which work on what it gathered.
                panel.collect();
                // The handler's times are in seconds and Date takes milliseconds, hence the factor
                // of 1000; starting at record 1 means the export holds source records 1 and 2.
                panel.startTime.setDate(new Date((long) dh.getTimes()[1] * 1000));
                panel.extract(out[0], area);
                // A second extract with the same settings into another file must give the same
                // content.
                panel.extract(out[1], area);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // The expected cells come from the same subset helper, on the source grid. Index set 0
        // gives the rows (lat) and index set 1 the columns (lon); their minima are the offsets of
        // the area in the source.
        IndexSet[] cells = DataHandlerUtilities.getXYSubset(dh, dh.getVariable("temp"), area);
        int j0 = cells[0].minimum(), i0 = cells[1].minimum();
        for (File f : out) {
            DataHandler back = DataHandlerFactory.getDataHandler(f.getPath());
            back.init();
            assertArrayEquals(new double[] {dh.getTimes()[1], dh.getTimes()[2]}, back.getTimes(), 0);
            // The test grid's latitudes start at -44 and step by 1, so the first exported row, j0,
            // lies at -44 + j0; longitudes likewise start at 145.
            assertArrayEquals(TestFiles.seq(cells[0].length(), -44 + j0, 1), (double[]) read(back, "lat", 0), 0);
            assertArrayEquals(TestFiles.seq(cells[1].length(), 145 + i0, 1), (double[]) read(back, "lon", 0), 0);
            for (int r = 0; r < 2; r++) {
                float[][] temp = (float[][]) read(back, "temp", r);
                assertEquals(cells[0].length(), temp.length);
                assertEquals(cells[1].length(), temp[0].length);
                for (int j = 0; j < temp.length; j++)
                    for (int i = 0; i < temp[j].length; i++)
                        assertEquals(100 * (r + 1) + 10 * (j0 + j) + i0 + i, temp[j][i], 0);
            }
        }
    }
}
