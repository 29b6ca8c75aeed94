package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.DateTimeSpinner;
import au.jalrara.app.ui.PropertyException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * A time series panel for specifying scaling in terms of times.
 */
public class TimeSeriesAxisExtentPanel extends GeneralPropertySheetPanel {

  /** The axis view */
  protected transient StandardAxisView view;

  /** Lower limit field */
  protected DateTimeSpinner lowerDT;

  /** Upper limit field */
  protected DateTimeSpinner upperDT;

  /**
   * Create an axis extent panel for the specified axis view
   */
  public TimeSeriesAxisExtentPanel(StandardAxisView v) {

    view = v;

    // Listen for changes to the axis extent and auto scaling made by the model
    view.addPropertyChangeListener(this);

    // Axes other than TimeAxis are shown with no offset.
    double zoneOffset = 0.0;
    if (view.getPlotAxis() instanceof TimeAxis) {
      zoneOffset = ((TimeAxis) view.getPlotAxis()).getTimeZoneOffset();
    }

    AxisExtent extent = view.getPlotAxis().getAxisExtent();

    // Extent values are seconds but Date needs milliseconds; the long cast drops any fraction,
    // e.g. 1.2345 s becomes 1234 ms.
    lowerDT = new DateTimeSpinner(new Date((long) (extent.getLower() * 1000.0)), zoneOffset);
    upperDT = new DateTimeSpinner(new Date((long) (extent.getUpper() * 1000.0)), zoneOffset);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbl);
    setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),
        "Time extent"));

    // Setup main panel
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;

    add(new JLabel("Start "), gbc);

    gbc.gridy = 1;
    add(new JLabel("End   "), gbc);

    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridx = 1;
    gbc.gridy = 0;
    add(lowerDT, gbc);

    gbc.gridy = 1;
    add(upperDT, gbc);

  }

  public void addNotify() {
    super.addNotify();
    view.removePropertyChangeListener(this);
    view.addPropertyChangeListener(this);
  }

  public void removeNotify() {
    view.removePropertyChangeListener(this);
    super.removeNotify();
  }

  /**
   * Set auto scaling.
   */
  public void setAutoScaling(boolean as) {
    // The spinners are disabled under auto scaling because applySettings ignores them then.
    super.setAutoScaling(as);
    lowerDT.setEnabled(!as);
    upperDT.setEnabled(!as);
  }

  /**
   * Restore the settings on this panel to what they are on the view.
   */
  public void restoreSettings() {
    AxisExtent extent = view.getPlotAxis().getAxisExtent();
    lowerDT.setDate(new Date((long) (extent.getLower() * 1000.0)));
    upperDT.setDate(new Date((long) (extent.getUpper() * 1000.0)));
    // Also restores the spinners' enabled state from the axis.
    setAutoScaling(view.getPlotAxis().getAutoScaling());
  }

  /**
   * Apply the settings on this property sheet to the view.
   */
  public void applySettings() throws PropertyException {

    // With auto scaling on, the axis extent is left unchanged.
    if (!autoScaling) {

      // Milliseconds back to seconds. Equal start and end times pass the check below; only a start
      // after the end is rejected.
      double l = lowerDT.getDate().getTime() / 1000.0;
      double u = upperDT.getDate().getTime() / 1000.0;

      // Test scaling
      if (l > u)
        throw new PropertyException(
            "The lower extent time must be less than the upper.");

      try {
        view.getPlotAxis().setAxisExtent(l, u);
      } catch (PropertyVetoException ex) {
        // A vetoed extent is reported as a PropertyException carrying the veto message.
        throw new PropertyException(ex.getMessage());
      }

    }

  }

  /**
   * Take notice of changes to the underlying model as it happens.
   */
  public void propertyChange(PropertyChangeEvent e) {

    String prop = e.getPropertyName();

    if (prop.equals("plot.axis.extent")) {

      // The event's new value must be an AxisExtent in seconds.
      AxisExtent extent = (AxisExtent) e.getNewValue();
      lowerDT.setDate(new Date((long) (extent.getLower() * 1000.0)));
      upperDT.setDate(new Date((long) (extent.getUpper() * 1000.0)));

    } else if (prop.equals("plot.axis.auto.scaling")) {

      boolean as = ((Boolean) e.getNewValue()).booleanValue();
      setAutoScaling(as);

    }

  }

}
