package au.jalrara.dmpl.plot.primitives;

import java.beans.PropertyVetoException;

/**
 * An axis view over categories, as used for the bins of a bar chart. The axis runs from 0 to the
 * number of categories, one unit per category, and each category's label is drawn at the centre
 * of its unit. Without labels a category is labelled with its number, counted from 1.
 */
public class CategoricalAxisView extends StandardAxisView {

  /**
   * The labels of the categories, by index; null or a short array leaves categories numbered.
   */
  protected String[] categoryLabels = null;

  /**
   * Construct a categorical axis view.
   * @param pp The plot panel.
   * @param plotAxis The bin axis.
   * @param orient The orientation of the axis.
   * @param just The location of this axis in the containing plot panel.
   */
  public CategoricalAxisView(PlotPanel pp, PlotAxis plotAxis, int orient, int just) {
    super(pp, plotAxis, orient, just);
    // One label per category and no minor ticks: the step is fixed, not computed from the length.
    autoInterval = false;
    useMajorStep = true;
    majorStep = 1.0;
    minorBins = 0;
  }

  /**
   * The number of categories, the upper bound of the bin axis truncated to an int, as
   * BarChartDataLayer counts its bins.
   */
  public int numberCategories() {
    return (int) getAxisExtent().getUpper();
  }

  /**
   * Set the number of categories: the bin axis becomes 0 to n.
   */
  public void setNumberCategories(int n) throws PropertyVetoException {
    setAxisExtent(0, n);
  }

  public String[] getCategoryLabels() {
    return categoryLabels;
  }

  public void setCategoryLabels(String[] labels) {
    categoryLabels = labels;
    repaint();
  }

  /**
   * The label of the category that holds value.
   */
  protected String getMajorAxisLabel(double value, double scale) {
    int i = (int) Math.floor(value);
    if (categoryLabels != null && i >= 0 && i < categoryLabels.length
        && categoryLabels[i] != null)
      return categoryLabels[i];
    return Integer.toString(i + 1);
  }

  /**
   * Iterates over the centres of the categories within the extent.
   */
  public AxisIterator getMajorAxisIterator(AxisExtent e) {
    if (e.getRange() < 1.0)
      return null;
    final double upper = e.getUpper();
    return new StandardAxisIterator(e, 1.0, false, axis.isInverted(), transformFunction) {
      public double nextValue() {
        super.nextValue();
        value += 0.5;
        next = value + 1.0 < upper;
        return function.inverse(value);
      }
    };
  }
}
