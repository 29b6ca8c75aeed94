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
 * A time series property panel for the minor ticks of a standard axis view.
 */
public class TimeSeriesTickAxisMinorPanel extends TickPropertySheetPanel {

  protected transient TimeSeriesAxisView view;

  // Edit fields
  protected TimeComboBox stepCB = new TimeComboBox();
  protected JTextField tickSizeTB = new JTextField(10);
  protected JCheckBox tickVisibleCB = new JCheckBox("show ticks", true);
  protected JCheckBox labelVisibleCB = new JCheckBox("show labels", true);

  /**
   * Create a tick axis panel.
   */
  public TimeSeriesTickAxisMinorPanel(TimeSeriesAxisView v) {

    view = v;
    // Registered for model changes so the fields follow the view while the sheet is open.
    view.addPropertyChangeListener(this);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbl);
    setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Minor ticks"));

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    add(new JLabel("Time step "), gbc);

    gbc.gridy = 1;
    add(new JLabel("Tick size"), gbc);

    // GridBagLayout gives an empty row no height, so leaving row 2 unused opens no gap.
    gbc.gridy = 3;
    add(tickVisibleCB, gbc);

    gbc.gridy = 4;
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

    stepCB.setTimeUnit(view.getMinorTimeStep());
    stepCB.setFrequency(view.getMinorTimeStepFrequency());
    tickSizeTB.setText(new Float(view.getMinorTickSize()).toString());
    tickVisibleCB.setSelected(view.getMinorTickVisible());
    labelVisibleCB.setSelected(view.getMinorLabelVisible());

  }

  /**
   * Apply the settings on this property sheet to the view.
   */
  public void applySettings() throws PropertyException {

    try {

      // With auto interval on, the view keeps its own minor time step.
      if (!autoInterval) {
        view.setMinorTimeStep(stepCB.getTimeUnit());
        view.setMinorTimeStepFrequency((int) stepCB.getFrequency());
      }
      // Non-numeric text throws here after the time step may already be set; the visibility
      // settings are then not applied.
      view.setMinorTickSize(Float.valueOf(tickSizeTB.getText()));
      view.setMinorTickVisible(tickVisibleCB.isSelected());
      view.setMinorLabelVisible(labelVisibleCB.isSelected());
    } catch (Exception e) {
      // Any failure becomes a PropertyException with the original message.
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

    if (prop.equals("basic.axis.minor.time.step")) {
      // Unit and frequency are re-read from the view rather than taken from the event.
      stepCB.setTimeUnit(view.getMinorTimeStep());
    } else if (prop.equals("basic.axis.minor.time.freq")) {
      stepCB.setFrequency(view.getMinorTimeStepFrequency());
    } else if (prop.equals("basic.axis.minor.tick.size")) {
      tickSizeTB.setText(new Float(view.getMinorTickSize()).toString());
    } else if (prop.equals("basic.axis.minor.tick.visible")) {
      tickVisibleCB.setSelected(((Boolean) e.getNewValue()).booleanValue());
    } else if (prop.equals("basic.axis.minor.label.visible")) {
      labelVisibleCB.setSelected(((Boolean) e.getNewValue()).booleanValue());
    } else if (prop.equals("basic.axis.auto.interval")) {
      final boolean ai = ((Boolean) e.getNewValue()).booleanValue();
      // Handled here as well as in TickAxisPropertySheet, so the panel follows changes made
      // outside the sheet.
      setAutoInterval(ai);
    }

  }

}
