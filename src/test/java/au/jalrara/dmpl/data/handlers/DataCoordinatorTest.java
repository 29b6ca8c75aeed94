package au.jalrara.dmpl.data.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.data.VaryingIndexArraySet;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.views.DataView;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.HorizontalDataView;
import au.jalrara.dmpl.data.views.SectionDataView;
import au.jalrara.dmpl.data.views.TimeSeriesDataView;
import au.jalrara.dmpl.data.views.VerticalDataView;

import java.beans.PropertyChangeEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Data views through DataCoordinator on a CF file of temp(time 2, depth 2, lat 3, lon 4) = 10 +
 * 0.1 * index, as the map, profile, time series and section layers ask for them.
 */
public class DataCoordinatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void viewsOfOneVariable() throws Exception {
        String file = TestFiles.netcdf("cf", tmp.newFile("cf.nc")).getPath();
        DataCoordinator c = DataCoordinator.getInstance();
        DataHandler dh = c.getDataHandler(file);
        assertSame(dh, c.getDataHandler(file));

        // horizontal: record 1, depth 0, the whole grid
        DataView h = c.getData(new DataViewRequest("temp", new RangeSet(1), new IndexSet[] {new RangeSet(0), new RangeSet(0, 2),
            new RangeSet(0, 3)}, DataConstants.HORIZONTAL_VIEW, dh));
        assertEquals(HorizontalDataView.class, h.getClass());
        assertArrayEquals(new double[] {12.4, 12.5, 12.6, 12.7}, h.getData()[0], 1e-5);

        // profile: both depths at one point; the view carries the variable, the layer reads the records
        DataViewRequest pr = new DataViewRequest("temp", new RangeSet(0), new IndexSet[] {new RangeSet(0, 1), new RangeSet(1),
            new RangeSet(2)}, DataConstants.PROFILE_VIEW, dh);
        assertEquals(VerticalDataView.class, c.getData(pr).getClass());
        DataRecordContainer p = dh.getData(pr);
        assertArrayEquals(new int[] {2, 1, 1}, p.getDataContainer(0).getDimensions());

        // time series: both records at one point
        DataViewRequest tr = new DataViewRequest("temp", new RangeSet(0, 1), new IndexSet[] {new RangeSet(0), new RangeSet(1),
            new RangeSet(2)}, DataConstants.TIMESERIES_VIEW, dh);
        assertEquals(TimeSeriesDataView.class, c.getData(tr).getClass());
        assertEquals(2, dh.getData(tr).numberRecords());

        // section: layers from the bottom up along a path of three cells
        DataView s = c.getData(new DataViewRequest("temp", new RangeSet(0), new IndexSet[] {new RangeSet(1, 0),
            new VaryingIndexArraySet(new int[] {0, 1, 2}), new VaryingIndexArraySet(new int[] {0, 1, 2})},
            DataConstants.SECTION_VIEW, dh));
        assertEquals(SectionDataView.class, s.getClass());
        double[][] d = s.getData();
        assertEquals(2, d.length);
        assertEquals(3, d[0].length);
        assertEquals(11.2, d[0][0], 1e-5);
        assertEquals(10.0, d[1][0], 1e-5);

        // a handler whose source is removed is dropped from the cache
        c.propertyChange(new PropertyChangeEvent(dh, "DATASOURCE_REMOVED", null, null));
        assertNotSame(dh, c.getDataHandler(file));
    }

    @Test
    public void sectionAlongASlantedPath() throws Exception {
        DataCoordinator c = DataCoordinator.getInstance();
        DataHandler dh = c.getDataHandler(TestFiles.netcdf("cf", tmp.newFile("cf.nc")).getPath());
        // grid points (j, i) = (0, 0), (0, 1), (1, 2): each point read, not a row nor a j x i block
        DataView s = c.getData(new DataViewRequest("temp", new RangeSet(0), new IndexSet[] {new RangeSet(1, 0),
            new VaryingIndexArraySet(new int[] {0, 0, 1}), new VaryingIndexArraySet(new int[] {0, 1, 2})},
            DataConstants.SECTION_VIEW, dh));
        assertArrayEquals(new double[] {11.2, 11.3, 11.8}, s.getData()[0], 1e-5);
        assertArrayEquals(new double[] {10.0, 10.1, 10.6}, s.getData()[1], 1e-5);
    }
}
