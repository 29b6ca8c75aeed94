package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertEquals;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The map layers of a variable: their axis extents and their start. */
public class MapDataLayerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void theAxesOfABoxModelLayerSpanItsBoxesEastToWestAndSouthToNorth() throws Exception {
    // two boxes side by side: 145 to 147 E, 44 to 43 S
    DataHandler dh = TestFiles.boxModel(tmp.newFolder("bm"));
    NDimMapDataLayer layer = (NDimMapDataLayer) MapDataLayerFactory.getInstance().getMapDataLayer(dh, "temp",
        Double.NaN, Double.NaN, new UIProperties("bm", "image"), Color.black, null);
    layer.prepareData();
    assertEquals(145, layer.computeXAxisExtent().getLower(), 1e-6);
    assertEquals(147, layer.computeXAxisExtent().getUpper(), 1e-6);
    assertEquals(-44, layer.computeYAxisExtent().getLower(), 1e-6);
    assertEquals(-43, layer.computeYAxisExtent().getUpper(), 1e-6);
  }

  @Test(expected = DataException.class)
  public void initReportsAVariableTheFileDoesNotHold() throws Exception {
    DataHandler dh = DataCoordinator.getInstance().getDataHandler(TestFiles.text(tmp.newFile("p.cff"),
        "version:CF-2.0", "block:p1", "variable:latitude", "long_name=Latitude", "variable:longitude",
        "long_name=Longitude", "variable:h", "long_name=Height", "units=m", "data:space",
        "latitude longitude h", "-42 147 1.5", "-42.5 147.5 2.5").getPath());
    MapDataLayerInterface layer = (MapDataLayerInterface) MapDataLayerFactory.getInstance().getMapDataLayer(dh,
        "depth", 0, 0, new UIProperties("p", "point"), Color.black, null);
    layer.init();
  }
}
