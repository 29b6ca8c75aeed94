package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertyException;
import au.jalrara.app.ui.PropertySheet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A property sheet for ticked axes.
 */

public class TickAxisPropertySheet extends PropertySheet implements ChangeListener,
  PropertyChangeListener {

  /**
   * StandardAxisView 
   */
  protected transient StandardAxisView view;

  /**
   * Tick panel for major ticks
   */
  protected TickPropertySheetPanel majorPanel;

  /**
   * Tick panel for minor ticks
   */
  protected TickPropertySheetPanel minorPanel;

  /**
   * Automatic interval selection.
   */
  protected JCheckBox autoIntervalCB = new JCheckBox("auto interval", false);

  /**
   * Create a tick axis property sheet. 
   */
  public TickAxisPropertySheet(StandardAxisView v) {

    super("Ticks");

    // The view must be set before the panels are created, because getMajorPanel and getMinorPanel,
    // and any overrides, build their panels from it.
    view = v;

    // Listen for auto interval changes on the axis view
    view.addPropertyChangeListener(this);
    
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbl);

    // Major and minor tick panels.
    majorPanel = getMajorPanel();
    minorPanel = getMinorPanel();
    // Registered only after both panels exist, since stateChanged updates them.
    autoIntervalCB.addChangeListener(this);

    gbc.gridx = 0;
    gbc.gridy = 0;
    // The tick panels take most of the spare height: with weights 2, 2 and 0.5, each panel gets
    // 2/4.5 of it and the checkbox 0.5/4.5.
    gbc.weighty = 2;
    gbc.fill = GridBagConstraints.BOTH;
    add(majorPanel, gbc);

    gbc.gridy = 1;
    gbc.weighty = 2;
    add(minorPanel, gbc);

    gbc.gridy = 2;
    gbc.weighty = 0.5;
    add(autoIntervalCB, gbc);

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
   * Notification of a change in the auto interval checkbox.
   */
  public void stateChanged(ChangeEvent e) {
    // A checkbox change goes to the view at once rather than waiting for applySettings.
    view.setAutoInterval(autoIntervalCB.isSelected());
    majorPanel.setAutoInterval(autoIntervalCB.isSelected());
    minorPanel.setAutoInterval(autoIntervalCB.isSelected());
  }

  /**
   * Apply the settings to the view
   */
  public void applySettings() throws PropertyException {
    view.setAutoInterval(autoIntervalCB.isSelected());
    majorPanel.applySettings();
    minorPanel.applySettings();
  }

  /**
   * Restore settings from the underlying axis.
   */
  public void restoreSettings() {
    // If this changes the selection, stateChanged fires and writes the same value back to the
    // view.
    autoIntervalCB.setSelected(view.getAutoInterval());
    majorPanel.setAutoInterval(view.getAutoInterval());
    minorPanel.setAutoInterval(view.getAutoInterval());
    majorPanel.restoreSettings();
    minorPanel.restoreSettings();
  }

  /**
   * Listen for property changes initiated by the model.
   */
  public void propertyChange(PropertyChangeEvent e) {

    // Only the auto interval property is handled; other names from the view are ignored.
    if (e.getPropertyName().equals("basic.axis.auto.interval")) {

      autoIntervalCB.setSelected(view.getAutoInterval());
      majorPanel.setAutoInterval(view.getAutoInterval());
      minorPanel.setAutoInterval(view.getAutoInterval());

    }

  }

  /**
   * Override this method to return a different property panel, such as
   * <code>TimeSeriesTickAxisMajorPanel</code>.
   * 
   * @see au.jalrara.dmpl.plot.primitives.TickAxisMajorPanel
   * @see au.jalrara.dmpl.plot.primitives.TimeSeriesTickAxisMajorPanel
   */
  protected TickPropertySheetPanel getMajorPanel() {
    // Called from the constructor before subclass field initialisers run, so overrides may rely
    // only on the inherited view.
    return new TickAxisMajorPanel(view);
  }

  /**
   * Override this method to return a different property panel, such as
   * <code>TimeSeriesTickAxisMinorPanel</code>.
   * 
   * @see au.jalrara.dmpl.plot.primitives.TickAxisMinorPanel
   * @see au.jalrara.dmpl.plot.primitives.TimeSeriesTickAxisMinorPanel
   */
  protected TickPropertySheetPanel getMinorPanel() {
    return new TickAxisMinorPanel(view);
  }

}
