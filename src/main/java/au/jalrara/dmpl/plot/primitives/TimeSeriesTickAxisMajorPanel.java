package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertyException;
import au.jalrara.app.ui.TimeComboBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * A time series property panel for the major ticks of a standard axis view.
 */
public class TimeSeriesTickAxisMajorPanel extends TickPropertySheetPanel {

  protected transient TimeSeriesAxisView view;

  // Edit fields
  protected TimeComboBox stepCB = new TimeComboBox();
  protected JTextField tickSizeTB = new JTextField(10);
  protected JCheckBox tickVisibleCB = new JCheckBox("show ticks", true);
  protected JCheckBox labelVisibleCB = new JCheckBox("show labels", true);

  /**
   * Create a tick axis panel.
   */
  public TimeSeriesTickAxisMajorPanel(TimeSeriesAxisView v) {

    view = v;
    // Model changes reach this panel directly, not only through the enclosing sheet.
    view.addPropertyChangeListener(this);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbl);
    setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Major ticks"));

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    add(new JLabel("Time step "), gbc);

    gbc.gridy = 1;
    add(new JLabel("Tick size"), gbc);

    gbc.gridy = 2;
    add(tickVisibleCB, gbc);

    gbc.gridy = 3;
    add(labelVisibleCB, gbc);

    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridx = 1;
    gbc.gridy = 0;
    add(stepCB, gbc);

    gbc.gridy = 1;
    add(tickSizeTB, gbc);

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
   * Set auto interval
   */
  public void setAutoInterval(boolean ai) {
    super.setAutoInterval(ai);
    // The step selector is disabled under auto interval because applySettings does not read it
    // then.
    stepCB.setEnabled(!ai);
  }

  /**
   * Restore the settings on this panel to what they are on the view.
   */
  public void restoreSettings() {

    stepCB.setTimeUnit(view.getMajorTimeStep());
    stepCB.setFrequency(view.getMajorTimeStepFrequency());
    tickSizeTB.setText(new Float(view.getMajorTickSize()).toString());
    tickVisibleCB.setSelected(view.getMajorTickVisible());
    labelVisibleCB.setSelected(view.getMajorLabelVisible());

  }

  /**
   * Apply the settings on this property sheet to the view.
   */
  public void applySettings() throws PropertyException {

    try {

      // With auto interval on, the view keeps its own time step.
      if (!autoInterval) {
        view.setMajorTimeStep(stepCB.getTimeUnit());
        view.setMajorTimeStepFrequency((int) stepCB.getFrequency());
      }
      // Text that is not a number throws here, after the time step may already have been applied;
      // the remaining settings are then not applied.
      view.setMajorTickSize(Float.valueOf(tickSizeTB.getText()));
      view.setMajorTickVisible(tickVisibleCB.isSelected());
      view.setMajorLabelVisible(labelVisibleCB.isSelected());

    } catch (Exception e) {
      // Any failure, including a bad number, becomes a PropertyException with the original
      // message.
      throw new PropertyException(e.getMessage());
    }

  }

  /**
   * Take notice of changes to the underlying model as it happens. In general
   * this will be initiated from the model whilst one or more of the checkboxes
   * is pressed.
   */
  public void propertyChange(PropertyChangeEvent e) {

    String prop = e.getPropertyName();

    if (prop.equals("basic.axis.major.time.step")) {
      // Step unit and frequency are re-read from the view rather than taken from the event.
      stepCB.setTimeUnit(view.getMajorTimeStep());
    } else if (prop.equals("basic.axis.major.time.freq")) {
      stepCB.setFrequency(view.getMajorTimeStepFrequency());
    } else if (prop.equals("basic.axis.major.tick.size")) {
      // The tick size field shows the event value's string form.
      tickSizeTB.setText(e.getNewValue().toString());
    } else if (prop.equals("basic.axis.major.tick.visible")) {
      tickVisibleCB.setSelected(((Boolean) e.getNewValue()).booleanValue());
    } else if (prop.equals("basic.axis.major.label.visible")) {
      labelVisibleCB.setSelected(((Boolean) e.getNewValue()).booleanValue());
    } else if (prop.equals("basic.axis.auto.interval")) {
      // Handled here as well as in TickAxisPropertySheet, so the panel also follows changes made
      // outside the sheet.
      final boolean ai = ((Boolean) e.getNewValue()).booleanValue();
      setAutoInterval(ai);
    }

  }

}
