/*
 * Builds mooring time-series and profile layers directly from small space-separated mooring column
 * files and checks two behaviours. After setVariable, both layer types read the new variable's
 * values. The time-series layer's x extent covers every data time instead of the extent given to
 * its constructor. Each test writes its own file into a fresh temporary folder.
 */
package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertEquals;

import au.jalrara.dmpl.data.TestFiles;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The time-series and profile layers of a mooring column file. */
public class MooringLayersTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void anotherVariableIsReadWhenTheLayerSwitchesToIt() throws Exception {
    // Two rows at one position and depth: temperatures 11 and 12, salinities 35.1 and 35.2.
    DataHandler dh = DataCoordinator.getInstance().getDataHandler(TestFiles.text(tmp.newFile("m.cff"),
        "version:CF-2.0", "block:m1", "info:convention", "cmr/columnfile/mooring", "variable:time",
        "units=days since 2000-01-01 00:00:00", "variable:latitude", "coordinate_type=latitude",
        "variable:longitude", "coordinate_type=longitude", "variable:depth", "positive=down",
        "variable:temp", "long_name=Temperature", "variable:sal", "long_name=Salinity", "data:space",
        "time latitude longitude depth temp sal", "0 -42 147 10 11 35.1", "1 -42 147 10 12 35.2").getPath());
    // One UIProperties object is shared by both layers.
    UIProperties props = new UIProperties("m", "line");
    MooringTSDataLayer ts = new MooringTSDataLayer(dh, "temp", null, Color.red, 0, null, props);
    MooringProfileDataLayer pr = new MooringProfileDataLayer(dh, "temp", null, Color.red, 0, null, props);
    // Both layers switch variables after construction, before either is asked for data.
    ts.setVariable("sal");
    pr.setVariable("sal");
    // the salinities, not the temperatures read first
    assertEquals(35.1, ts.computeYAxisExtent().getLower(), 0.1);
    // The first profile value is the first row's salinity.
    assertEquals(35.1, pr.getData()[0], 1e-9);
  }

  @Test
  public void theTimeAxisSpansTheLayersDataTimes() throws Exception {
    DataHandler dh = DataCoordinator.getInstance().getDataHandler(TestFiles.text(tmp.newFile("t.cff"),
        "version:CF-2.0", "block:m1", "info:convention", "cmr/columnfile/mooring", "variable:time",
        "units=days since 2000-01-01 00:00:00", "variable:latitude", "coordinate_type=latitude",
        "variable:longitude", "coordinate_type=longitude", "variable:depth", "positive=down",
        "variable:temp", "long_name=Temperature", "data:space", "time latitude longitude depth temp",
        "0 -42 147 10 11", "1 -42 147 10 12", "2 -42 147 10 13").getPath());
    // The expected times come from the handler, so the checks hold however it converts the
    // days-since units.
    double[] times = dh.getTimes();
    // The extent passed in spans only the first two of the three times.
    MooringTSDataLayer ts = new MooringTSDataLayer(dh, "temp", null, Color.red, 0,
        new AxisExtent(times[0], times[1]), new UIProperties("t", "line"));
    // the first to the last time, not the extent the layer was made with
    assertEquals(times[0], ts.computeXAxisExtent().getLower(), 1e-6);
    // The upper bound is the third time, beyond the extent the layer was given.
    assertEquals(times[2], ts.computeXAxisExtent().getUpper(), 1e-6);
  }
}
