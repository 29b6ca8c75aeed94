/*
 * Builds an X–Y plot panel with a base-10 log transform on both default axes, and draws its bottom
 * and left axes with log axis views instead of the inherited ones.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.dmpl.plot.primitives.LogAxisView;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotAxisView;
import au.jalrara.dmpl.plot.primitives.TransformFunction;

public class BasicLogPlotPanel extends BasicXYPlotPanel {
  public BasicLogPlotPanel() {
    super();
    // The axis view overrides below only construct views, so the log transform reaches the axes
    // solely through these two calls.
    getDefaultXPlotAxis().setTransformFunction(TransformFunction.LOG10);
    getDefaultYPlotAxis().setTransformFunction(TransformFunction.LOG10);
  }

  @Override
  protected PlotAxisView createBottomAxisView(PlotAxis xaxis) {
    return new LogAxisView(this, xaxis, HORIZONTAL, TOP);
  }

  @Override
  protected PlotAxisView createLeftAxisView(PlotAxis yaxis) {
    return new LogAxisView(this, yaxis, VERTICAL, RIGHT);
  }
}
