package au.jalrara.dmpl.plot;

import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.primitives.AspectPreservingPlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotRegion;

public class BasicAPPlotPanel extends BasicXYPlotPanel {
  public BasicAPPlotPanel() {
    this(true);
  }

  /**
   * Forwards allowInit. The public constructor always passes true.
   */
  protected BasicAPPlotPanel(boolean allowInit) {
    super(allowInit, false);
  }

  /*
   * Creates an aspect preserving plot region; can be overridden in
   * subclasses to create a different type of plot region.
   */
  @Override
  protected PlotRegion createPlotRegion(PlotAxis xaxis, PlotAxis yaxis) {
    // The plot region keeps the aspect ratio of x and y.
    return new AspectPreservingPlotRegion(xaxis, yaxis, CENTRE,
        new GeoPoint(0, 0), 1.0);
  }
}
