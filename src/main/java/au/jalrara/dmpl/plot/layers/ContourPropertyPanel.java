/*
 * Swing panel for editing contour levels as text and switching auto scaling on or off. Levels are
 * displayed with runs of three or more evenly spaced values compressed to "start:step:end" and
 * other values separated by commas. decodeContourLevels expands that text back into numbers.
 * Pressing Enter in the field, or leaving it with changed text, applies the levels, turns auto
 * scaling off and notifies listeners with the variable, data handler and UI properties selected in
 * the provider; toggling the box also notifies. refresh and update copy values in from the model
 * or its events and then redraw both controls.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.DataPropertyChangeListener;
import au.jalrara.dmpl.ui.PropertyChangeListenerHandler;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.PropertyUpdateListener;
import au.jalrara.dmpl.ui.VariablePropertiesProvider;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ContourPropertyPanel extends PropertyChangeListenerHandler
		implements
			PropertyUpdateListener,
			ActionListener,
			PropertyRefreshHandler,
			FocusListener {

	private GridBagLayout gbLayout = new GridBagLayout();

	private GridBagConstraints gbc = new GridBagConstraints();

	private JPanel contourLevelPanel = new JPanel();

	private JTextField contourlevelsField = null;

	private JCheckBox autoScaleCheckBox = null;

	private JButton applyButton = null;
	
	// Contouring properties
	private boolean autoScale = true;
	/**
	 * This pair is the fallback whenever the levels are null or hold fewer than two values.
	 */
	private double colourLower = -1.0;
	private double colourUpper = 1.0;
	
	/**
	 * Initialised from the two fields above, so it starts as -1 and 1.
	 */
	private double[] contourLevels = { colourLower,colourUpper };
	/**
	 * Text last applied or displayed; focusLost compares against it to decide whether to apply.
	 */
	private String contourlevelsStr = "";
	
	private VariablePropertiesProvider propertiesPanel;

	public ContourPropertyPanel(VariablePropertiesProvider propertiesPanel) {
		this.propertiesPanel = propertiesPanel;

		this.setLayout(new BorderLayout());
		contourLevelPanel.setLayout(gbLayout);

		setupPane();
	}

	private void setupPane() {
		contourLevelPanel.setBorder(new TitledBorder("Contours"));

		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0d;
		gbc.gridx = 0;
		gbc.gridy = 0;

		contourLevelPanel.add(new JLabel("Levels "), gbc);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 4d;
		gbc.gridx = 1;
		// Two levels never form a run, so the defaults appear as two comma-separated values.
		contourlevelsField = new JTextField(encodeContourLevels(contourLevels),
				15);
		contourlevelsField.setActionCommand("contour_levels");
		contourlevelsField.addActionListener(this);
		contourlevelsField.addFocusListener(this);
		gbc.fill = GridBagConstraints.BOTH;
		contourLevelPanel.add(contourlevelsField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		autoScaleCheckBox = new JCheckBox("auto scaling", autoScale);
		autoScaleCheckBox
				.setActionCommand("auto_scale");
		autoScaleCheckBox.addActionListener(this);
		autoScaleCheckBox.setToolTipText("Enable/disable auto-scaling");
		contourLevelPanel.add(autoScaleCheckBox, gbc);

		this.add(contourLevelPanel, BorderLayout.NORTH);

	}

	/**
	 * Property changed.
	 */
	public void propertyChanged(DataPropertyChangeListener listener,
			DataChangeEvent changeEvent) {
		listener.propertyChanged(changeEvent);
	}

	private void updateSettings() {
		String encoded = encodeContourLevels(this.contourLevels);
		contourlevelsField.setText(encoded);
		// Recording the shown text means that leaving the field without editing does not apply it
		// again.
		contourlevelsStr = encoded;
		autoScaleCheckBox.setSelected(this.autoScale);
	}

	/**
	 * Action callback.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		actionPerformed(cmd);
	}

	/**
	 * Action callback.
	 */
	public void actionPerformed(String cmd) {
		try {
			if (cmd.equals("contour_levels")) {
				// The text is kept as applied, so leaving the field does not apply it again.
				contourlevelsStr = contourlevelsField.getText();
				double[] levels = decodeContourLevels(contourlevelsStr);
				// Null means the text failed to parse or yielded no values; the field keeps the
				// typed text and nothing is notified.
				if (levels == null)
					return;
				this.contourLevels = levels;
				// Typed levels switch auto scaling off, since auto scaling would otherwise replace
				// them.
				autoScaleCheckBox.setSelected(false);
				autoScale = false;
				this.notifyPropertyChanged(this,
						this.propertiesPanel.getSelectedVariable(),
						this.propertiesPanel.getSelectedDataHandler(),
						this.propertiesPanel.getSelectedUIProperties());

			} else if (cmd
					.equals("auto_scale")) {
				autoScale = autoScaleCheckBox.isSelected();
				this.notifyPropertyChanged(this,
						this.propertiesPanel.getSelectedVariable(),
						this.propertiesPanel.getSelectedDataHandler(),
						this.propertiesPanel.getSelectedUIProperties());

			}
		} catch (Exception ex) {
			// Any failure while notifying is shown to the user instead of propagating.
			GUIUtilities.displayMessage(ex.getMessage());
		}
	}

	/**
	 * Walks the levels, compressing each run that findEqualSteps finds into start:step:end. For
	 * {0, 5, 10, 15, 22} the run ends at index 3 with step (15 - 0) / 3 = 5, giving "0:5:15"; 22
	 * has no run and is appended as ",22", with numbers written by Formatting.convert.
	 */
	public String encodeContourLevels(double[] clevels) {
		String s = "";

		if (clevels != null) {
			boolean needComma = false;
			int i = 0;
			while (i < clevels.length) {

				int lastIndex = findEqualSteps(clevels, i);

				if (needComma)
					s += ",";

				needComma = true;

				if (lastIndex < i) {
					s += Formatting.convert(clevels[i++]);
				} else {
					// The step is the average over the run, so small deviations within
					// findEqualSteps' tolerance do not appear in the text.
					double step = (clevels[lastIndex] - clevels[i])
							/ (lastIndex - i);

					s += Formatting.convert(clevels[i]) + ":"
							+ Formatting.convert(step) + ":"
							+ Formatting.convert(clevels[lastIndex]);

					i = lastIndex + 1;
				}
			}
		}

		return s;
	}

	public double[] decodeContourLevels(String s) {
		double[] cl = null;

		try {
			String[] contours = StringSupport.split(s, ",", 100);
			Vector temp = new Vector();

			for (int i = 0; i < contours.length; i++) {
				String[] range = StringSupport.split(contours[i], ":", 3);
				// An item with three colon-separated parts is a range; "0:2.5:10" expands to 0,
				// 2.5, 5, 7.5 and 10.
				if (range != null && range.length == 3) {
					double l = Double.valueOf(range[0]).doubleValue();
					double step = Double.valueOf(range[1]).doubleValue();
					double u = Double.valueOf(range[2]).doubleValue();

					double v = l;

					// A non-positive step with lower <= upper would never reach the bound, so it
					// is rejected. When lower > upper, the loop below still adds lower once, so
					// "5:1:2" yields just 5.
					if (step <= 0 && l <= u)
						throw new NumberFormatException();

					do {
						temp.addElement(new Double(v));

						v += step;
					} while (v <= u);
				} else {
					// Text that is not a number throws NumberFormatException, which is caught
					// below.
					temp.addElement(Double.valueOf(contours[i]));
				}
			}

			if (temp.size() > 0) {
				cl = new double[temp.size()];
				for (int i = 0; i < temp.size(); i++) {
					cl[i] = ((Double) temp.elementAt(i)).doubleValue();
				}

				return cl;
			}

			return null;
		} catch (Exception e) {
			// Any parse failure is reported to the user and yields null, which callers treat as
			// "no change".
			GUIUtilities.displayMessage("Contour levels (" + s
					+ ") incorrectly specified");

			return null;
		}
	}

	/**
	 * Returns the last index of the run of equally spaced levels starting at
	 * the given index, or -1 if the run has fewer than three levels.
	 */
	protected int findEqualSteps(double[] clevels, int index) {

		// At least two values must remain from index onward to measure a step.
		if (index + 1 >= clevels.length)
			return -1;

		int nextIndex = index + 1;
		double step = clevels[nextIndex] - clevels[index];

		// The run grows while each following step is within 1e-4 of the first one.
		for (int i = nextIndex; i < clevels.length - 1; i++) {
			double nextStep = (clevels[i + 1] - clevels[i]);

			if (!(Math.abs(nextStep - step) < 1e-04))
				break;

			nextIndex = i + 1;
		}

		// A run needs at least three values: for {1, 2, 4} the second step is 2, the run ends at
		// index 1, and -1 is returned.
		return ((nextIndex - index) > 1) ? nextIndex : -1;
	}

	public boolean isAutoScale() {
		return autoScale;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	public double getColourLower() {
		return colourLower;
	}

	public void setColourLower(double colourLower) {
		this.colourLower = colourLower;
		// Also writes slot 0 of whatever array is currently held, which refresh makes a fresh
		// two-element array first.
		contourLevels[0] = colourLower;
	}

	public double getColourUpper() {
		return colourUpper;
	}

	public void setColourUpper(double colourUpper) {
		this.colourUpper = colourUpper;
		contourLevels[1] = colourUpper;
	}

	public double[] getContourLevels() {
		return contourLevels;
	}

	public void setContourLevels(double[] contourLevels) {
		this.contourLevels = contourLevels;
		// A null or single-value array falls back to the colour pair.
		if (this.contourLevels == null) 
			this.contourLevels = new double[]{colourLower,colourUpper};
		else if (this.contourLevels.length < 2){
			this.contourLevels = new double[]{colourLower,colourUpper};
		}
	}


	/**
	 * Handles the model's events: levels get the same null or short-array fallback as
	 * setContourLevels. Any event, whatever its name, ends by rewriting the field and checkbox.
	 */
	public void update(PropertyChangeEvent event) {
		String property = event.getPropertyName();

		if (property.equals("grid.scalar.contour.levels")) {
			contourLevels = (double[]) event.getNewValue();
			if (contourLevels == null) 
				contourLevels = new double[]{colourLower,colourUpper};
			else if (contourLevels.length < 2){
				contourLevels = new double[]{colourLower,colourUpper};
			}
		}
		else if (property.equals("grid.scalar.contour.auto.scaling"))
			autoScale = ((Boolean) event.getNewValue()).booleanValue();

		updateSettings();
	}

	public void refresh(PropertyModel propertyModel) {
		ContourPropertyModel pm = (ContourPropertyModel)propertyModel;
		// A fresh array keeps the setters below from writing into an array shared with the model.
		contourLevels = new double[2];
		setColourLower(pm.getContourLevel()[0]);
		// Only the first two model levels are kept; a one-level model such as {3} becomes {3, 3},
		// and {0, 5, 10} is shown as "0,5".
		if (pm.getContourLevel().length < 2) 
			setColourUpper(pm.getContourLevel()[0]);
		else
			setColourUpper(pm.getContourLevel()[1]);

		setAutoScale(pm.isAutoScale());
		updateSettings();	
	}
	
	public void focusGained(FocusEvent fe) {
	}

	public void focusLost(FocusEvent fe) {
		if (fe.getSource() == contourlevelsField) {
			// Levels are applied on focus loss only when the text differs from what was last
			// applied or shown.
			if (!contourlevelsField.getText().equals(this.contourlevelsStr)) 
				actionPerformed("contour_levels");
		}
	}
}
