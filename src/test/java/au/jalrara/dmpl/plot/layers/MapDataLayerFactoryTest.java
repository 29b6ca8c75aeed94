/*
 * Checks that the layer factory picks a layer class from a variable's data and plot type, and that
 * the property model factory pairs each layer class with its own model class. It also checks that
 * the property coordinator hands its refresh handlers the model of the layer matching an event's
 * properties, or null when no layer matches. A gridded ocean file and a comma-separated underway
 * file are opened once and shared by both tests. Every layer is built through the same helper.
 */
package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.plot.PlotFiles;
import au.jalrara.dmpl.plot.primitives.PointValueDataLayer;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;
import au.jalrara.dmpl.ui.VariablePropertiesProvider;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The map layer a variable gets from its data and plot type, and the property model that goes
 * with the layer.
 */
public class MapDataLayerFactoryTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Opened once per class; the tests only read from them.
   */
  static DataHandler grid, track;

  @BeforeClass
  public static void open() throws Exception {
    grid = DataCoordinator.getInstance().getDataHandler(PlotFiles.ocean(tmp.newFile("ocean.nc")).getPath());
    // Header and variable metadata lines come first, then comma-separated data: three rows of
    // time, latitude, longitude and sst.
    track = DataCoordinator.getInstance().getDataHandler(TestFiles.text(tmp.newFile("track.cff"), "version:CF-2.0",
        "block:u1", "info:convention", "cmr/columnfile/underway", "variable:time", "long_name=Time",
        "units=days since 2000-01-01 00:00:00", "variable:latitude", "long_name=Latitude", "variable:longitude",
        "long_name=Longitude", "variable:sst", "long_name=Sea surface temperature", "units=degC", "data:comma",
        "time,latitude,longitude,sst", "0,-40,120,15.1", "0.5,-39,121,15.3", "1,-38,122,15.6").getPath());
  }

  /**
   * Zeros for both numeric arguments, the dataset name "ocean" for every handler, black and a null
   * last argument, so the cases differ only in handler, variable and plot type.
   */
  static ManagableDataLayer layer(DataHandler dh, String var, String type) {
    return MapDataLayerFactory.getInstance().getMapDataLayer(dh, var, 0, 0, new UIProperties("ocean", type),
        Color.black, null);
  }

  @Test
  public void theLayerAndItsPropertyModelFollowThePlotTypeAndTheData() {
    // Each row holds the handler, variable, plot type, expected layer class and expected model
    // class.
    Object[][] cases = {
        {grid, "temp", "image", ColourMapDataLayer.class, ColourPropertyModel.class},
        {grid, "temp", "contour", ContourMapDataLayer.class, ContourPropertyModel.class},
        // a vector variable is drawn as arrows whatever the plot type
        {grid, "wind", "image", VectorMapDataLayer.class, VectorPropertyModel.class},
        {track, "sst", "point", PointValueDataLayer.class, PointsPropertyModel.class},
    };
    for (Object[] c : cases) {
      ManagableDataLayer dl = layer((DataHandler) c[0], (String) c[1], (String) c[2]);
      // The message names the variable and plot type, so a failure points to its row.
      assertEquals(c[1] + " " + c[2], c[3], dl.getClass());
      // The cast is there because getPropertyModel takes a MapDataLayerInterface.
      assertEquals(c[4], PropertyModelFactory.getInstance().getPropertyModel((MapDataLayerInterface) dl).getClass());
    }
  }

  @Test
  public void showPropertyHandsTheSelectedLayersModelToTheRefreshHandlers() {
    final List<PropertyModel> shown = new ArrayList<PropertyModel>();
    Vector<PropertyRefreshHandler> handlers = new Vector<PropertyRefreshHandler>();
    handlers.add(new PropertyRefreshHandler() {
      public void refresh(PropertyModel pm) {
        shown.add(pm);
      }
    });
    // No variable providers and an empty map; only the handler list takes part here.
    PropertyCoordinator coordinator = new PropertyCoordinator(new Vector<VariablePropertiesProvider>(), handlers,
        new HashMap());
    ManagableDataLayer colours = layer(grid, "temp", "image");
    PropertyModel pm = coordinator.getPropertyModel((MapDataLayerInterface) colours);
    // The model is set on the layer, so the first showProperty can give back this same instance,
    // which assertSame checks.
    colours.setPropertyModel(pm);

    // The event carries the layer's own UI properties, so it matches the image layer.
    coordinator.showProperty(new DataChangeEvent(this, "temp", 0, 0, grid, colours.getUIProperties()));
    // no layer of the other plot type: the handlers are told there is no model
    coordinator.showProperty(new DataChangeEvent(this, "temp", 0, 0, grid, new UIProperties("ocean", "contour")));
    // Each showProperty call gives one refresh, including the call with no matching layer.
    assertEquals(2, shown.size());
    assertSame(pm, shown.get(0));
    assertNull(shown.get(1));
  }
}
