/*
 * Builds map layers from small data files and checks three things. The first is a box-model
 * layer's x and y extents after prepareData. The second is that asking init for a variable the
 * file lacks ends in a DataException. The third is that findNearestPoint on an underway track
 * finds a point within a pixel radius of a click, and nothing for a far click. The last test fixes
 * the map's axes and its 400 by 400 drawing size, so screen positions are known.
 */
package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.BasicMapPlotPanel;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.GeogPlotRegion;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Point;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The map layers of a variable: their axis extents and their start. */
public class MapDataLayerTest {

  /**
   * A per-test rule: each test gets a fresh folder for its files.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void theAxesOfABoxModelLayerSpanItsBoxesEastToWestAndSouthToNorth() throws Exception {
    // two boxes side by side: 145 to 147 E, 44 to 43 S
    DataHandler dh = TestFiles.boxModel(tmp.newFolder("bm"));
    // NaN for both numeric arguments here; the cast holds only if the factory returns an
    // NDimMapDataLayer for a box-model image plot.
    NDimMapDataLayer layer = (NDimMapDataLayer) MapDataLayerFactory.getInstance().getMapDataLayer(dh, "temp",
        Double.NaN, Double.NaN, new UIProperties("bm", "image"), Color.black, null);
    // prepareData runs before any extent is read.
    layer.prepareData();
    assertEquals(145, layer.computeXAxisExtent().getLower(), 1e-6);
    assertEquals(147, layer.computeXAxisExtent().getUpper(), 1e-6);
    // South is the lower y value: -44 below -43.
    assertEquals(-44, layer.computeYAxisExtent().getLower(), 1e-6);
    assertEquals(-43, layer.computeYAxisExtent().getUpper(), 1e-6);
  }

  /**
   * The test passes only if a DataException is thrown.
   */
  @Test(expected = DataException.class)
  public void initReportsAVariableTheFileDoesNotHold() throws Exception {
    DataHandler dh = DataCoordinator.getInstance().getDataHandler(TestFiles.text(tmp.newFile("p.cff"),
        "version:CF-2.0", "block:p1", "variable:latitude", "long_name=Latitude", "variable:longitude",
        "long_name=Longitude", "variable:h", "long_name=Height", "units=m", "data:space",
        "latitude longitude h", "-42 147 1.5", "-42.5 147.5 2.5").getPath());
    // The file holds latitude, longitude and h, but the layer is asked for "depth". A
    // DataException from this call or from init satisfies the test.
    MapDataLayerInterface layer = (MapDataLayerInterface) MapDataLayerFactory.getInstance().getMapDataLayer(dh,
        "depth", 0, 0, new UIProperties("p", "point"), Color.black, null);
    layer.init();
  }

  @Test
  public void aClickOnAnUnderwayTrackFindsThePointUnderTheMouse() throws Exception {
    DataHandler dh = DataCoordinator.getInstance().getDataHandler(TestFiles.text(tmp.newFile("u.cff"),
        "version:CF-2.0", "block:u1", "info:convention", "cmr/columnfile/underway", "variable:time",
        "units=days since 2000-01-01 00:00:00", "variable:latitude", "long_name=Latitude", "variable:longitude",
        "long_name=Longitude", "variable:sst", "long_name=Sea surface temperature", "data:comma",
        "time,latitude,longitude,sst", "0,-42.0,147.0,15.1", "0.5,-42.1,147.2,15.3", "1,-42.2,147.4,15.6").getPath());
    UnderwayMapDataLayer layer = new UnderwayMapDataLayer(dh, "sst", 0, 0, new ColourAxis(new AxisExtent(-1, -1),
        new ColourTable("Purple to Red"), 0, false, true), new UIProperties("u", "image"));
    // Centred on 147 E, 42 S.
    BasicMapPlotPanel map = new BasicMapPlotPanel(new LatLong(147, -42), 1.0, false);
    GeogPlotRegion pr = (GeogPlotRegion) map.getDefaultPlotRegion();
    // Autoscaling is off on both axes before the extents are set, so the view stays the fixed
    // one-degree square set below.
    pr.getXPlotAxis().setAutoScaling(false);
    pr.getYPlotAxis().setAutoScaling(false);
    // 400 pixels over one degree is 400 pixels a degree, so the 5-pixel radius is 0.0125 degrees.
    map.getDrawingComponent().setSize(400, 400);
    pr.getXPlotAxis().setAxisExtent(146.5, 147.5);
    pr.getYPlotAxis().setAxisExtent(-42.5, -41.5);
    // The layer needs the plot region to turn the click back into map positions.
    layer.setPlotRegion(pr);
    // the mouse a pixel off the screen position of the third track point
    GeoPoint s = pr.geogToScreen(new GeoPoint(147.4, -42.2));
    // One pixel right of the third point, inside the 5-pixel radius, so the only index found is 2.
    int[] found = layer.findNearestPoint(new Point((int) Math.round(s.getX()) + 1, (int) Math.round(s.getY())), 5);
    assertArrayEquals(new int[] {2}, found);
    // 5 pixels are 0.0125 degrees here: a click a third of the map away from the track finds none
    s = pr.geogToScreen(new GeoPoint(146.6, -41.6));
    // The nearest track point, 147.0 E 42.0 S, is 0.4 degrees off in each direction, about 0.57
    // degrees or 226 pixels, far beyond 5.
    assertNull(layer.findNearestPoint(new Point((int) Math.round(s.getX()), (int) Math.round(s.getY())), 5));
  }
}
