package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.ui.factory.IComponentDescriptor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The JDataPanel class is a graphical component described by the IComponentDescriptor that the
 * IDataPanelHost hands to initialise().
 * 
 * The 'nicename' attribute is used to name the label, otherwise 'name' in the descriptor if not
 * present.
 * 
 * The 'unit' attribute is shown in brackets if present.
 * 
 * The 'description' attribute is passed to the contained panel if present.
 * 
 * The 'default' attribute is used by subclasses to populate their component.
 */
public abstract class JDataPanel
	extends		JLoggablePanel
	implements	Cloneable,
				UIConstants {
	
	/**
	 * Shared by every data panel and not final, so changing it resizes all value components built
	 * afterwards; the default size is 80 by 24.
	 */
	public static int	LABELWIDTH = 80;
	public static int	LABELHEIGHT = 24;
	
	/** The unitsLabel field. */
	private JLabel	unitsLabel;
	
	/** The nameLabel field. */
	private JLabel	nameLabel;
	
	/** The value component of this panel containing the data. */
	protected JComponent	valueComponent;
	
	/**
	 * Built in initialise, or created empty by getPanel; mouse listeners are forwarded to it
	 * rather than to this component.
	 */
	protected JVerifiedDataPanel	panel;
	
	/** The IComponentDescriptor describing this data panel. */
	private IComponentDescriptor	descriptor;
	
	/**
	 * Kept as a field and reused by every layoutPanel call, so each call must set all the values
	 * it depends on.
	 */
	protected GridBagConstraints	constraints = new GridBagConstraints();
	
	/**
	 * Creates a new JDataPanel object.
	 */
	public JDataPanel() {
		// Delegates to the boolean constructor, so panels are double buffered by default.
		this(true);
	}
	
	/**
	 * Creates a new JDataPanel object.
	 */
	public JDataPanel(final LayoutManager layout, final boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}
	
	/**
	 * Creates a new JDataPanel object.
	 */
	public JDataPanel(final LayoutManager layout) {
		this(layout, true);
	}
	
	/**
	 * Creates a new JDataPanel object.
	 */
	public JDataPanel(final boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}
	
	/**
	 * Builds the panel from the host's descriptor and registers it with the host.
	 * 
	 * @param host
	 *            the host supplying the descriptor
	 */
	public void initialise(final IDataPanelHost host) {
		// Must come first: every step below reads the descriptor, and a null one makes the
		// attribute checks throw.
		setDescriptor(host.getDescriptor());
		
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		
		String labeltext;
		// 'nicename' takes precedence; the descriptor name is only the fallback.
		if( getDescriptor().hasAttribute("nicename") ) {
			labeltext =
						getDescriptor().getAttribute("nicename")
									.getStringValue();
		} else {
			labeltext = getDescriptor().getName();
		}
		
		// getValueComponent calls createComponent when no value component is set yet, so the
		// subclass builds its component here.
		initialiseComponent();
		panel = new JVerifiedDataPanel(getValueComponent(), labeltext);
		if( getDescriptor().hasAttribute("unit") ) {
			// The unit is shown in brackets, so "m" is displayed as "[m]".
			getPanel().setUnit("[" +
								getDescriptor()
											.getAttribute("unit")
											.getStringValue() + "]");
		}
		
		if( getDescriptor().hasAttribute("description") ) {
			getPanel().setDescription(
										getDescriptor()
													.getAttribute("description")
													.getStringValue());
		}
		// Runs after the panel is built because layoutPanel adds getPanel() to this component.
		layoutPanel();
		
		// The host is given this panel only once it is fully built.
		host.setDataPanel(this);
	}
	
	/**
	 * Do layout of contained components.
	 */
	protected void layoutPanel() {
		// The contained panel fills the single cell (0, 0); setPanel calls this again after a
		// swap, so the cell values are reset each time.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0.8;
		constraints.weighty = 0.2;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.BOTH;
		add(getPanel(), constraints);
		((GridBagLayout) getLayout()).setConstraints(getPanel(), constraints);
	}
	
	/**
	 * Getter for label.
	 * 
	 * @return Returns the label.
	 */
	public String getLabel() {
		return getNameLabel().getText();
	}
	
	/**
	 * Setter for label.
	 * 
	 * @param label
	 *            The label to set.
	 */
	public void setLabel(final String label) {
		getNameLabel().setText(label);
	}
	
	/**
	 * Getter for nameLabel.
	 * 
	 * @return Returns the nameLabel.
	 */
	public JLabel getNameLabel() {
		// Created on first access; after setNameLabel(null), the next call creates a fresh label.
		return nameLabel == null ? nameLabel = new JLabel() : nameLabel;
	}
	
	/**
	 * Setter for nameLabel.
	 * 
	 * @param nameLabel
	 *            The nameLabel to set.
	 */
	public void setNameLabel(final JLabel nameLabel) {
		this.nameLabel = nameLabel;
	}
	
	/**
	 * Getter for unit.
	 * 
	 * @return Returns the unit.
	 */
	public String getUnit() {
		return getUnitsLabel().getText();
	}
	
	/**
	 * Setter for unit.
	 * 
	 * @param unit
	 *            The unit to set.
	 */
	public void setUnit(final String unit) {
		getUnitsLabel().setText(unit);
	}
	
	/**
	 * Getter for unitsLabel.
	 * 
	 * @return Returns the unitsLabel.
	 */
	public JLabel getUnitsLabel() {
		return unitsLabel == null ? unitsLabel = new JLabel() : unitsLabel;
	}
	
	/**
	 * Setter for unitsLabel.
	 * 
	 * @param unitsLabel
	 *            The unitsLabel to set.
	 */
	public void setUnitsLabel(final JLabel unitsLabel) {
		this.unitsLabel = unitsLabel;
	}
	
	/**
	 * Vertical weight of this panel.
	 *
	 * @return the vertical weight
	 */
	protected double getWeightY() {
		return 0.0;
	}
	
	/**
	 * Getter for valueComponent, creating it if not yet present.
	 * 
	 * @return Returns the valueComponent.
	 */
	public JComponent getValueComponent() {
		// Implementations of createComponent are expected to store their result in valueComponent;
		// otherwise each call builds a new component.
		return valueComponent == null ? createComponent() : valueComponent;
	}
	
	/**
	 * Size of the value component.
	 * 
	 * @return the size of the value component
	 */
	protected Dimension getValueComponentSize() {
		// With the default constants this is 80 by 24 pixels.
		return new Dimension(LABELWIDTH, LABELHEIGHT);
	}
	
	/**
	 * Getter for value.
	 * 
	 * @return Returns the value.
	 */
	public abstract String getValue();
	
	/**
	 * Setter for value.
	 * 
	 * @param value
	 *            The value to set.
	 */
	public abstract void setValue(final String value);
	
	/**
	 * Creates the value component.
	 * 
	 * @return the created component
	 */
	protected abstract JComponent createComponent();
	
	/**
	 * Initialises the value component from the descriptor.
	 */
	protected abstract void initialiseComponent();
	
	/**
	 * Sets the data shown by this panel.
	 * 
	 * @param data
	 *            the data to show
	 */
	public abstract void setData(final Object data);
	
	/**
	 * Setter for valueComponent.
	 * 
	 * @param valueComponent
	 *            The valueComponent to set.
	 */
	public void setValueComponent(final JComponent valueComponent) {
		this.valueComponent = valueComponent;
	}
	
	/**
	 * Getter for descriptor.
	 * 
	 * @return Returns the descriptor.
	 */
	public IComponentDescriptor getDescriptor() {
		return descriptor;
	}
	
	/**
	 * Setter for descriptor.
	 * 
	 * @param descriptor
	 *            The descriptor to set.
	 */
	public void setDescriptor(final IComponentDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	
	/**
	 * Does nothing by default.
	 * 
	 * @param b
	 *            whether the panel is editable
	 */
	public void setEditable(boolean b) {
		
	}
	
	/**
	 * Listeners are forwarded to the contained panel. While that field is null, the resulting
	 * exception is passed to error instead of being thrown.
	 */
	@Override
	public void addMouseListener(MouseListener l) {
		try {
			panel.addMouseListener(l);
		} catch (Exception e) {
			error(e);
		}
	}
	
	@Override
	public void removeMouseListener(MouseListener l) {
		try {
			panel.removeMouseListener(l);
		} catch (Exception e) {
			error(e);
		}
	}
	
	/**
	 * Creates an empty panel on first access when initialise has not built one.
	 */
	public JVerifiedDataPanel getPanel() {
		return panel == null ? panel = new JVerifiedDataPanel() : panel;
	}
	
	public void setPanel(JVerifiedDataPanel panel) {
		// The old panel is removed first so only one panel occupies the cell.
		if( this.panel != null ) {
			this.remove(this.panel);
		}
		this.panel = panel;
		// layoutPanel adds the panel through getPanel, so passing null installs a fresh empty
		// panel.
		layoutPanel();
		// Recomputes the layout after the swap.
		revalidate();
	}
	
}
