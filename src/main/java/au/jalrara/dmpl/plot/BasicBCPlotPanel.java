package au.jalrara.dmpl.plot;

import au.jalrara.dmpl.plot.primitives.BarChartDataLayer;
import au.jalrara.dmpl.plot.primitives.CategoricalAxisView;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotAxisView;

public class BasicBCPlotPanel extends BasicXYPlotPanel {

  /**
   * Set only by createXPlotAxis. createDataLayer passes it as it is, even if still null.
   */
  PlotAxis binAxis;

  /**
   * Set only by createBottomAxisView. The bin accessors dereference it, so it must exist before
   * they are called.
   */
  CategoricalAxisView binAxisView;

  public BasicBCPlotPanel() {
    super(true, false);
  }

  public int getNumberBins() {
    return binAxisView.numberCategories();
  }

  public void setNumberBins(int n) {
    try {
      // Any failure is discarded, and callers get no signal.
      binAxisView.setNumberCategories(n);
    } catch (Exception e) {
      // ignored
    }
  }

  public String[] getBinLabels() {
    return binAxisView.getCategoryLabels();
  }

  public void setBinLabels(String[] labels) {
    binAxisView.setCategoryLabels(labels);
  }

  public BarChartDataLayer createDataLayer() {
    // The layer is returned even if adding it failed.
    BarChartDataLayer dl = new BarChartDataLayer(binAxis);
    try {
      addDataLayer(dl);
    } catch (Exception e) {
      // ignored
    }
    return dl;
  }

  /**
   * Creates the bin axis used as the X axis; can be overridden in subclasses
   * to create a different type of axis.
   */
  @Override
  protected PlotAxis createXPlotAxis() {
    binAxis = new PlotAxis(0.0, 1.0);
    return binAxis;
  }

  /**
   * Creates a categorical bottom axis view; can be overridden in subclasses to
   * create a different type of bottom axis view.
   */
  @Override
  protected PlotAxisView createBottomAxisView(PlotAxis xaxis) {
    binAxisView = new CategoricalAxisView(this, xaxis, HORIZONTAL, TOP);
    return binAxisView;
  }

}
