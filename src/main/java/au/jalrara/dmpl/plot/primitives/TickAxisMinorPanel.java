/*
 * Edits the minor-tick settings of a StandardAxisView: bin count, tick size, and tick and label
 * visibility. restoreSettings fills the fields from the view, applySettings parses them and writes
 * them back, and propertyChange updates the fields when the view reports a change.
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

public class TickAxisMinorPanel extends TickPropertySheetPanel {
	protected JTextField binTB = new JTextField(10);
	protected JTextField tickSizeTB = new JTextField(10);
	protected JCheckBox tickVisibleCB = new JCheckBox("show ticks", true);
	protected JCheckBox labelVisibleCB = new JCheckBox("show labels", true);
	protected transient StandardAxisView view;

	public TickAxisMinorPanel(StandardAxisView v) {
		super();
		view = v;
		// Listening starts here; addNotify re-registers without doubling, and removeNotify stops
		// it when the panel leaves its container.
		view.addPropertyChangeListener(this);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Minor ticks"));
		// Labels and check boxes sit in column 0; the two text fields sit in column 1 on the same
		// rows as their labels.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		add(new JLabel("Number of bins "), gbc);
		gbc.gridy = 1;
		add(new JLabel("Tick size"), gbc);
		gbc.gridy = 3;
		add(tickVisibleCB, gbc);
		gbc.gridy = 4;
		add(labelVisibleCB, gbc);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 1;
		gbc.gridy = 0;
		add(binTB, gbc);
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

	public void setAutoInterval(boolean ai) {
		super.setAutoInterval(ai);
		// Only the bin count depends on the interval mode; tick size and visibility stay editable.
		binTB.setEnabled(!ai);
	}

	/**
	 * Fills the panel fields from the current settings of the edited object.
	 */
	public void restoreSettings() {
		binTB.setText(new Integer(view.getMinorBins()).toString());
		tickSizeTB.setText(new Float(view.getMinorTickSize()).toString());
		tickVisibleCB.setSelected(view.getMinorTickVisible());
		labelVisibleCB.setSelected(view.getMinorLabelVisible());
	}

	/**
	 * applies the current panel settings to the edited object.
	 * 
	 * @throws PropertyException
	 *             if unable to parse a property value.
	 */
	public void applySettings() throws PropertyException {
		try {
			// With auto interval on, the bin field is not parsed, so bad text there raises no
			// error.
			if (!autoInterval) {
				view.setMinorBins(Integer.valueOf(binTB.getText()));
			}
			// Settings are written in order; a failed tick-size parse leaves an already applied
			// bin count in place and the visibility flags unchanged.
			view.setMinorTickSize(Float.valueOf(tickSizeTB.getText()));
			view.setMinorTickVisible(tickVisibleCB.isSelected());
			view.setMinorLabelVisible(labelVisibleCB.isSelected());
		} catch (Exception e) {
			// Parse errors are rethrown as PropertyException with the underlying message.
			throw new PropertyException(e.getMessage());
		}
	}

	/**
	 * Property update method
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		// Only minor-tick properties and the shared auto-interval flag are handled; other names
		// fall through.
		if (prop.equals("graticule.minor.bins"))
			binTB.setText(e.getNewValue().toString());
		else if (prop.equals("basic.axis.minor.tick.size"))
			tickSizeTB.setText(e.getNewValue().toString());
		else if (prop.equals("basic.axis.minor.tick.visible"))
			tickVisibleCB.setSelected(((Boolean) e.getNewValue()).booleanValue());
		else if (prop.equals("basic.axis.minor.label.visible"))
			labelVisibleCB.setSelected(((Boolean) e.getNewValue()).booleanValue());
		else if (prop.equals("basic.axis.auto.interval")) {
			boolean ai = ((Boolean) e.getNewValue()).booleanValue();
			setAutoInterval(ai);
		}
	}
}
