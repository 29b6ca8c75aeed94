/*
 * Makes a semi-log X–Y panel: the default Y axis gets a LOG10 transform and a log left axis view,
 * while the X axis and bottom view stay as inherited.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.dmpl.plot.primitives.LogAxisView;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotAxisView;
import au.jalrara.dmpl.plot.primitives.TransformFunction;

public class BasicSemiLogPlotPanel extends BasicXYPlotPanel {
  public BasicSemiLogPlotPanel() {
    super();
    getDefaultYPlotAxis().setTransformFunction(TransformFunction.LOG10);
  }

  @Override
  protected PlotAxisView createLeftAxisView(PlotAxis yaxis) {
    return new LogAxisView(this, yaxis, VERTICAL, RIGHT);
  }
}
