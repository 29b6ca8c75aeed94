package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertySheet;

/**
 * A generalised property editor suitable for time series axis views.
 */
public class TimeSeriesAxisViewPropertyEditor extends
  StandardAxisViewPropertyEditor {

  /**
   * Create the property editor
   */
  public TimeSeriesAxisViewPropertyEditor() {
  }

  /**
   * Create the property editor
   */
  public TimeSeriesAxisViewPropertyEditor(StandardAxisView v) {
    super(v);
  }

  /**
   * Override to produce a time series.
   */
  protected PropertySheet getGeneralAxisPropertySheet(StandardAxisView v) {

    // Only the extent panel is replaced, so the extent is edited as dates and times.
    return new GeneralAxisPropertySheet(v) {

      protected GeneralPropertySheetPanel getAxisExtentPanel() {
        return new TimeSeriesAxisExtentPanel(view);
      }

    };

  }

  /**
   * Override to get a time series ticked axis
   */
  protected PropertySheet getTickAxisPropertySheet(StandardAxisView v) {

    return new TickAxisPropertySheet(v) {

      protected TickPropertySheetPanel getMajorPanel() {
        // The cast requires the view passed in to be a TimeSeriesAxisView; any other view fails
        // with ClassCastException while the sheet is being built.
        return new TimeSeriesTickAxisMajorPanel((TimeSeriesAxisView) view);
      }

      protected TickPropertySheetPanel getMinorPanel() {
        return new TimeSeriesTickAxisMinorPanel((TimeSeriesAxisView) view);
      }

    };

  }

}
