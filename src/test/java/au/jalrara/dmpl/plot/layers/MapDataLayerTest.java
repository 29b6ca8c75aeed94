package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertEquals;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.accessors.BMDataAccessor;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.geom.readers.BMParameters;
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
    File dir = tmp.newFolder("bm");
    File template = TestFiles.text(new File(dir, "bm.tpl"), BMParameters.BM_DEFAULT_TEMPLATE);
    TestFiles.text(new File(dir, "bm.bgm"), "projection geographic", "nbox 2",
        "box0.label A", "box0.inside 145.5 -43.5", "box0.vert 145 -44", "box0.vert 146 -44", "box0.vert 146 -43",
        "box0.vert 145 -43", "box0.botz -30",
        "box1.label B", "box1.inside 146.5 -43.5", "box1.vert 146 -44", "box1.vert 147 -44", "box1.vert 147 -43",
        "box1.vert 146 -43", "box1.botz -10",
        "bnd_vert 145 -44", "bnd_vert 147 -44", "bnd_vert 147 -43", "bnd_vert 145 -43");
    File nc = TestFiles.netcdf("bm", new File(dir, "bm.nc"));
    ApplicationManager.getInstance().addConfigurationEntry(BMDataAccessor.TEMPLATE, template.getPath());
    DataHandler dh = DataHandlerFactory.getDataHandler(nc.getPath(), new BusyListener() {
      public void busyStatus(BusyEvent e) {
      }

      public void busyStatusIncrement(Object origin, int type, String message) {
      }

      public void setBusy(boolean b) {
      }
    });
    dh.init();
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
