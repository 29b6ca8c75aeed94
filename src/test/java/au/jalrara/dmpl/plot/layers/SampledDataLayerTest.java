package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.PlotFiles;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The values and heights the time-series and profile layers read at a sample point of the grid.
 */
public class SampledDataLayerTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  static DataHandler grid;

  /** Grid indices: lon index 1, lat index 3. */
  static SamplePoints point = new SamplePoints(new GeoPoint[] {new GeoPoint(1, 3)});

  @BeforeClass
  public static void open() throws Exception {
    grid = DataCoordinator.getInstance().getDataHandler(PlotFiles.ocean(tmp.newFile("ocean.nc")).getPath());
  }

  @Test
  public void aVectorProfileHasTheHeightsOfAllItsLayers() throws Exception {
    // the extent the profile panel gives: the variable's vertical extent
    VerticalExtent ve = grid.getVerticalExtent("wind");
    NDimProfileDataLayer dl = (NDimProfileDataLayer) ProfileDataLayerFactory.getInstance().getProfileDataLayer(grid,
        "wind", 0, 5, new UIProperties("ocean", "line"), new AxisExtent(ve.getMinHeight(), ve.getMaxHeight()), point,
        Color.black, null, null);
    dl.readData();
    // one sample point, depths 5 and 55 m: the heights of both layers, not of the first only
    assertArrayEquals(new double[] {-5, -55}, dl.dataHeights[0], 1e-6);
  }

  @Test
  public void aSurfaceVariableKeepsItsTimeSeriesWhenItIsReadAgain() throws Exception {
    NDimTSDataLayer dl = (NDimTSDataLayer) TSDataLayerFactory.getInstance().getTSDataLayer(grid, "ssh", 0,
        Double.NaN, new UIProperties("ocean", "line"), new AxisExtent(grid.getTimes()[0], grid.getTimes()[1]), point,
        Color.black, null);
    // the layer has read once; a new time or extent reads it again
    dl.readData();
    assertEquals(1, dl.getValueAt(0, 0), 1e-6);
    assertEquals(2, dl.getValueAt(1, 0), 1e-6);
  }
}
