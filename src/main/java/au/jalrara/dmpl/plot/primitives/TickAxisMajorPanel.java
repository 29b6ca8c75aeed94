/*
 * Edits the major-tick settings of a StandardAxisView in a titled grid of text fields and check
 * boxes. restoreSettings copies the view's values into the fields, applySettings parses them and
 * writes them back, and propertyChange updates the fields when the view reports a change. The
 * panel listens to the view from construction, re-registers in addNotify and unregisters in
 * removeNotify.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertyException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class TickAxisMajorPanel extends TickPropertySheetPanel {
	protected transient StandardAxisView view;
	protected JTextField stepTB = new JTextField(10);
	protected JTextField binTB = new JTextField(10);
	protected JCheckBox useStepCB = new JCheckBox("use step size", false);
	protected JTextField tickSizeTB = new JTextField(10);
	protected JCheckBox tickVisibleCB = new JCheckBox("show ticks", true);
	protected JCheckBox labelVisibleCB = new JCheckBox("show labels", true);

	public TickAxisMajorPanel(StandardAxisView v) {
		super();
		view = v;
		// Registered here so the fields follow view changes even before the panel is displayed;
		// addNotify and removeNotify manage the listener afterwards.
		view.addPropertyChangeListener(this);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Major ticks"));
		// Column 0 holds the labels and check boxes in rows 0 to 5; column 1 holds the three text
		// fields in rows 0 to 2, stretched by weightx.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		add(new JLabel("Step size "), gbc);
		gbc.gridy = 1;
		add(new JLabel("Number of bins "), gbc);
		gbc.gridy = 2;
		add(new JLabel("Tick size"), gbc);
		gbc.gridy = 3;
		add(useStepCB, gbc);
		gbc.gridy = 4;
		add(tickVisibleCB, gbc);
		gbc.gridy = 5;
		add(labelVisibleCB, gbc);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 1;
		gbc.gridy = 0;
		add(stepTB, gbc);
		gbc.gridy = 1;
		add(binTB, gbc);
		gbc.gridy = 2;
		add(tickSizeTB, gbc);
	}

	public void addNotify() {
		super.addNotify();
		// Removing before adding keeps the constructor's registration from being doubled when the
		// panel is shown.
		view.removePropertyChangeListener(this);
		view.addPropertyChangeListener(this);
	}

	public void removeNotify() {
		view.removePropertyChangeListener(this);
		super.removeNotify();
	}

	public void setAutoInterval(boolean ai) {
		super.setAutoInterval(ai);
		// In auto-interval mode the step and bin fields are not editable, matching applySettings,
		// which skips them.
		stepTB.setEnabled(!ai);
		binTB.setEnabled(!ai);
	}

	/**
	 * Fills the panel fields from the current settings of the edited object.
	 */
	public void restoreSettings() {
		stepTB.setText(new Double(view.getMajorStep()).toString());
		binTB.setText(new Integer(view.getMajorBins()).toString());
		useStepCB.setSelected(view.usesMajorStep());
		tickSizeTB.setText(new Float(view.getMajorTickSize()).toString());

		tickVisibleCB.setSelected(view.getMajorTickVisible());
		labelVisibleCB.setSelected(view.getMajorLabelVisible());
	}

	/**
	 * applies the current panel settings to the edited object.
	 * 
	 * @throws PropertyException
	 *             if unable to parse a property value.
	 */
	public void applySettings() throws PropertyException {
		try {
			// Only one of step or bins is written, and the check box picks which: with it
			// selected, a step of 2.5 is applied and the bin field is not read.
			if (!autoInterval) {
				if (useStepCB.isSelected())
					view.setMajorStep(Double.valueOf(stepTB.getText()));
				else
					view.setMajorBins(Integer.valueOf(binTB.getText()));
			}
			// Setters run in order, so if the tick size fails to parse, a step or bin count
			// already written stays applied.
			view.setMajorTickSize(Float.valueOf(tickSizeTB.getText()));
			view.setMajorTickVisible(tickVisibleCB.isSelected());
			view.setMajorLabelVisible(labelVisibleCB.isSelected());
		} catch (Exception e) {
			// Any failure, such as a NumberFormatException from text like "abc", reaches the
			// caller as a PropertyException carrying the original message.
			throw new PropertyException(e.getMessage());
		}
	}

	/**
	 * Property update method
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		// Unrecognised property names are ignored; visibility and auto-interval values are cast to
		// Boolean.
		if (prop.equals("graticule.major.step"))
			stepTB.setText(e.getNewValue().toString());
		else if (prop.equals("graticule.major.bins"))
			binTB.setText(e.getNewValue().toString());
		else if (prop.equals("basic.axis.major.tick.size"))
			tickSizeTB.setText(e.getNewValue().toString());
		else if (prop.equals("basic.axis.major.tick.visible"))
			tickVisibleCB.setSelected(((Boolean) e.getNewValue()).booleanValue());
		else if (prop.equals("basic.axis.major.label.visible"))
			labelVisibleCB.setSelected(((Boolean) e.getNewValue()).booleanValue());
		else if (prop.equals("basic.axis.auto.interval")) {
			boolean ai = ((Boolean) e.getNewValue()).booleanValue();
			setAutoInterval(ai);
		}
	}
}
