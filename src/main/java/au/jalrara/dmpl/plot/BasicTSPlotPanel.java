package au.jalrara.dmpl.plot;

import au.jalrara.dmpl.plot.primitives.Graticule;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotAxisView;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.TimeAxis;
import au.jalrara.dmpl.plot.primitives.TimeSeriesAxisView;
import au.jalrara.dmpl.plot.primitives.TimeSeriesPlotRegion;

public class BasicTSPlotPanel extends BasicXYPlotPanel {

  public BasicTSPlotPanel() {
    super();
  }

  /*
   * Creates a time axis as the X axis; can be overridden in subclasses to
   * create a different type of axis.
   */
  @Override
  protected PlotAxis createXPlotAxis() {
    return new TimeAxis();
  }

  /*
   * Creates a time series plot region; can be overridden in subclasses to
   * create a different type of plot region.
   */
  @Override
  protected PlotRegion createPlotRegion(PlotAxis xaxis, PlotAxis yaxis) {
    return new TimeSeriesPlotRegion(xaxis, yaxis);
  }

  /**
   * This creates an axis view appropriate for the default X axis. This method
   * can be overridden by subclasses.
   */
  @Override
  protected PlotAxisView createBottomAxisView(PlotAxis xaxis) {
    // av is typed as Graticule so addGraticuleView can be called. gdl is read here, so it must be
    // assigned before this factory runs.
    Graticule av = new TimeSeriesAxisView(this, xaxis, TOP);
    av.addGraticuleView(gdl);
    return av;
  }
}
