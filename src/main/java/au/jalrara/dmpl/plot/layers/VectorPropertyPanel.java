/*
 * Swing panel for editing a vector layer's arrow scale, arrow density and which vector component
 * is displayed. Text fields commit on Enter, or on losing focus if the parsed text differs from
 * the cached value. Radio buttons commit on selection. Each commit goes through
 * actionPerformed(String), which stores the value, notifies property listeners with the selection
 * taken from the properties provider, and then passes the current component to the component
 * handler. Outside changes arrive through update() or refresh(), which overwrite the cached values
 * and then push them back into the widgets with updateSettings().
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.DataPropertyChangeListener;
import au.jalrara.dmpl.ui.PropertyChangeListenerHandler;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.PropertyUpdateListener;
import au.jalrara.dmpl.ui.UIConstants;
import au.jalrara.dmpl.ui.VariablePropertiesProvider;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class VectorPropertyPanel extends PropertyChangeListenerHandler implements PropertyUpdateListener, ActionListener, PropertyRefreshHandler, FocusListener {
	/**
	 * The same layout instance is given to both parentPanel and arrowPropertyPanel in the
	 * constructor.
	 */
	private GridBagLayout gbLayout = new GridBagLayout();
	/**
	 * Shared, mutable constraints: setupPane changes them between add calls, so every add uses
	 * whatever values are left over from the earlier steps.
	 */
	private GridBagConstraints gbc = new GridBagConstraints();
	private JPanel arrowPropertyPanel = new JPanel();
	/**
	 * Four rows, one for each radio button.
	 */
	private JPanel vectorComponentPanel = new JPanel(new GridLayout(4, 1));
	private JTextField arrowScaleField = null;
	private JTextField arrowDensityField = null;
	/**
	 * Cached values that the widgets show; they start at zero until refresh() or update() supplies
	 * real ones.
	 */
	private double arrowScale = 0;
	private double arrowDensity = 0;
	private int vectComponent = UIConstants.VECTOR_MAGNITUDE;
	private JRadioButton eastRB = null;
	private JRadioButton northRB = null;
	private JRadioButton magRB = null;
	private JRadioButton dirRB = null;
	private JPanel parentPanel = new JPanel();
	private VariablePropertiesProvider propertiesPanel = null;
	private VectorComponentHandler componentHandler;
	/**
	 * Set to true on any radio-button commit; nothing in this class resets it.
	 */
	boolean vectComponentChanged = false;

	public VectorPropertyPanel(VariablePropertiesProvider propertiesPanel, VectorComponentHandler componentHandler) {
		super();
		this.propertiesPanel = propertiesPanel;
		this.componentHandler = componentHandler;
		// Only the handler is checked for null; propertiesPanel is used without a check in every
		// commit.
		if (this.componentHandler == null) {
			throw new IllegalArgumentException("Argument VectorComponentHandlercannot be null!");
		}
		setLayout(new BorderLayout());
		parentPanel.setLayout(gbLayout);
		arrowPropertyPanel.setLayout(gbLayout);
		// The layouts must be set before setupPane adds components under GridBag constraints.
		setupPane();
	}

	@Override
	public void propertyChanged(DataPropertyChangeListener listener, DataChangeEvent changeEvent) {
		// Passes the event to the given listener unchanged.
		listener.propertyChanged(changeEvent);
	}

	private void setupPane() {
		// set border
		arrowPropertyPanel.setBorder(new TitledBorder("Vector properties"));
		vectorComponentPanel.setBorder(new TitledBorder("Vector Component"));
		// The anchor and weightx set here stay in effect for every later add in this method.
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		arrowPropertyPanel.add(new JLabel("Arrow scale"), gbc);
		// The field fills the rest of its row; fill and gridwidth are reset below so that the next
		// label is not stretched.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 1;
		arrowScaleField = new JTextField(Formatting.convert(arrowScale), 3);
		arrowScaleField.setActionCommand("arrow_scale");
		arrowScaleField.addActionListener(this);
		arrowScaleField.addFocusListener(this);
		arrowPropertyPanel.add(arrowScaleField, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 1;
		arrowPropertyPanel.add(new JLabel("Arrow density"), gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 1;
		arrowDensityField = new JTextField(Formatting.convert(arrowDensity), 3);
		arrowDensityField.setActionCommand("arrow_density");
		arrowDensityField.addActionListener(this);
		arrowDensityField.addFocusListener(this);
		arrowPropertyPanel.add(arrowDensityField, gbc);
		// The group keeps the four buttons mutually exclusive. Initial selection follows
		// vectComponent, which is VECTOR_MAGNITUDE at this point, so the Magnitude button starts
		// selected.
		ButtonGroup group = new ButtonGroup();
		eastRB = new JRadioButton("East component", vectComponent == UIConstants.VECTOR_COMPONENT_EAST);
		eastRB.setActionCommand("east");
		eastRB.addActionListener(this);
		eastRB.setToolTipText("Display easterly component of vector.");
		group.add(eastRB);
		vectorComponentPanel.add(eastRB);
		northRB = new JRadioButton("North component",
				vectComponent == UIConstants.VECTOR_COMPONENT_NORTH);
		northRB.setActionCommand("north");
		northRB.addActionListener(this);
		northRB.setToolTipText("Display northerly component of vector.");
		group.add(northRB);
		vectorComponentPanel.add(northRB);
		magRB = new JRadioButton("Magnitude", vectComponent == UIConstants.VECTOR_MAGNITUDE);
		magRB.setActionCommand("magnitude");
		magRB.addActionListener(this);
		magRB.setToolTipText("Display speed/magnitude.");
		group.add(magRB);
		vectorComponentPanel.add(magRB);
		dirRB = new JRadioButton("Direction",
				vectComponent == UIConstants.VECTOR_DIRECTION);
		dirRB.setActionCommand("direction");
		dirRB.addActionListener(this);
		dirRB.setToolTipText("Display north relative direction.");
		group.add(dirRB);
		vectorComponentPanel.add(dirRB);
		// Both sub-panels are stacked in column 0, spanning two columns; fill is still BOTH from
		// the density field.
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		parentPanel.add(arrowPropertyPanel, gbc);
		gbc.gridy = 1;
		parentPanel.add(vectorComponentPanel, gbc);
		// NORTH keeps the panel at its preferred height at the top of the BorderLayout.
		add(parentPanel, BorderLayout.NORTH);
	}

	/**
	 * Copies the cached values into the widgets. setText and setSelected do not fire ActionEvents,
	 * so this does not loop back into actionPerformed.
	 */
	private void updateSettings() {
		arrowScaleField.setText(Formatting.convert(arrowScale));
		arrowDensityField.setText(Formatting.convert(arrowDensity));
		eastRB.setSelected(vectComponent == UIConstants.VECTOR_COMPONENT_EAST);
		northRB.setSelected(vectComponent == UIConstants.VECTOR_COMPONENT_NORTH);
		magRB.setSelected(vectComponent == UIConstants.VECTOR_MAGNITUDE);
		dirRB.setSelected(vectComponent == UIConstants.VECTOR_DIRECTION);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// The string form lets focusLost reuse the same commit path without an event.
		actionPerformed(cmd);
	}

	public void actionPerformed(String cmd) {
		try {
			if (cmd.equals("arrow_scale")) {
				// Text that is not a number, including an empty field, makes Double.valueOf throw;
				// the catch below shows the message and leaves arrowScale unchanged. For example,
				// "2.5" stores 2.5.
				arrowScale = Double.valueOf(arrowScaleField.getText()).doubleValue();
				notifyPropertyChanged(this, propertiesPanel.getSelectedVariable(),
						propertiesPanel.getSelectedDataHandler(),
						propertiesPanel.getSelectedUIProperties());
			} else if (cmd.equals("arrow_density")) {
				arrowDensity = Double.valueOf(arrowDensityField.getText()).doubleValue();
				notifyPropertyChanged(this, propertiesPanel.getSelectedVariable(),
						propertiesPanel.getSelectedDataHandler(),
						propertiesPanel.getSelectedUIProperties());
			} else if (cmd.equals("east")) {
				// A radio action is processed only when that button ends up selected; the other
				// three are then cleared explicitly.
				if (eastRB.isSelected()) {
					vectComponentChanged = true;
					vectComponent = UIConstants.VECTOR_COMPONENT_EAST;
					northRB.setSelected(false);
					magRB.setSelected(false);
					dirRB.setSelected(false);
					repaint();
					notifyPropertyChanged(this, propertiesPanel.getSelectedVariable(),
							propertiesPanel.getSelectedDataHandler(),
							propertiesPanel.getSelectedUIProperties());
				}
			} else if (cmd.equals("north")) {
				if (northRB.isSelected()) {
					vectComponentChanged = true;
					vectComponent = UIConstants.VECTOR_COMPONENT_NORTH;
					eastRB.setSelected(false);
					magRB.setSelected(false);
					dirRB.setSelected(false);
					repaint();
					notifyPropertyChanged(this, propertiesPanel.getSelectedVariable(),
							propertiesPanel.getSelectedDataHandler(),
							propertiesPanel.getSelectedUIProperties());
				}
			} else if (cmd.equals("magnitude")) {
				if (magRB.isSelected()) {
					vectComponentChanged = true;
					vectComponent = UIConstants.VECTOR_MAGNITUDE;
					eastRB.setSelected(false);
					northRB.setSelected(false);
					dirRB.setSelected(false);
					repaint();
					notifyPropertyChanged(this, propertiesPanel.getSelectedVariable(),
							propertiesPanel.getSelectedDataHandler(),
							propertiesPanel.getSelectedUIProperties());
				}
			} else if (cmd.equals("direction")) {
				if (dirRB.isSelected()) {
					vectComponentChanged = true;
					vectComponent = UIConstants.VECTOR_DIRECTION;
					eastRB.setSelected(false);
					northRB.setSelected(false);
					magRB.setSelected(false);
					repaint();
					notifyPropertyChanged(this, propertiesPanel.getSelectedVariable(),
							propertiesPanel.getSelectedDataHandler(),
							propertiesPanel.getSelectedUIProperties());
				}
			}
			// Runs after every command, text-field edits included, so the handler always receives
			// the current vectComponent for the selected variable and data handler.
			componentHandler.setVectorComponent(propertiesPanel.getSelectedVariable(),
					propertiesPanel.getSelectedDataHandler(), vectComponent);
		} catch (Exception ex) {
			// Any failure from parsing, notification or the handler is shown to the user rather
			// than propagated.
			GUIUtilities.displayMessage(ex.getMessage());
		}
	}

	public double getArrowDensity() {
		return arrowDensity;
	}

	/**
	 * Setters only store the value; the widgets change only when refresh() or update() calls
	 * updateSettings().
	 */
	public void setArrowDensity(double arrowDensity) {
		this.arrowDensity = arrowDensity;
	}

	public double getArrowScale() {
		return arrowScale;
	}

	public void setArrowScale(double arrowScale) {
		this.arrowScale = arrowScale;
	}

	public int getVectComponent() {
		return vectComponent;
	}

	public void setVectComponent(int vectComponent) {
		this.vectComponent = vectComponent;
	}

	@Override
	public void update(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		// The new value must be a Double or Integer matching the property; a different type or a
		// null value fails on the cast or unboxing. Unrecognised names change nothing but still
		// resync the widgets.
		if (property.equals("grid.vector.arrow.scale")) {
			arrowScale = (Double) event.getNewValue();
		} else if (property.equals("grid.vector.arrow.density")) {
			arrowDensity = (Double) event.getNewValue();
		} else if (property.equals("grid.vector.component")) {
			vectComponent = (Integer) event.getNewValue();
		}
		updateSettings();
	}

	@Override
	public void refresh(PropertyModel propertyModel) {
		// The model must be a VectorPropertyModel, or the cast throws ClassCastException.
		VectorPropertyModel pm = (VectorPropertyModel) propertyModel;
		setArrowScale(pm.getArrowScale());
		setArrowDensity(pm.getArrowDensity());
		setVectComponent(pm.getVectorComponent());
		updateSettings();
	}

	@Override
	public void focusGained(FocusEvent e) {

	}

	@Override
	public void focusLost(FocusEvent fe) {
		try {
			// The parsed text is compared with the cached value so that tabbing through an
			// unchanged field sends no notification. For example, with arrowScale 1.0 and text
			// "1", nothing fires.
			if (fe.getSource() == arrowScaleField
					&& arrowScale != Double.valueOf(arrowScaleField.getText()).doubleValue()) {
				actionPerformed("arrow_scale");
			}
			// This is a separate check; only the field that lost focus can match.
			if (fe.getSource() == arrowDensityField
					&& arrowDensity != Double.valueOf(arrowDensityField.getText()).doubleValue()) {
				actionPerformed("arrow_density");
			}
		} catch (NumberFormatException ex) {
			GUIUtilities.displayMessage(ex.getMessage());
		}
	}
}
