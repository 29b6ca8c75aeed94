/*
 * Swing panel for editing how values map to colours, with two limit fields, an auto scaling check
 * box, a section range check box, a colour table combo and a reverse check box. Edits are stored
 * in the panel's own fields and reported through notifyPropertyChanged with the variable, data
 * handler and UI properties currently selected in the VariablePropertiesProvider;
 * ColourPropertyModel.update reads them back through the getters. In the other direction, refresh
 * copies a model into the fields and update mirrors the model's property events, and both end in
 * updateSettings, which redraws every control from the fields.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * 
 * UI component that allows the editing of the settings that map numeric values
 * to colours.
 * 
 */
public class ColourPropertyPanel
extends PropertyChangeListenerHandler 
implements PropertyUpdateListener, ActionListener, ItemListener, PropertyRefreshHandler, FocusListener {
	
	/**
	 * One GridBagLayout lays out the parent panel and both sub-panels; GridBagLayout stores
	 * constraints per component, so each component keeps its own.
	 */
	private GridBagLayout gbLayout = new GridBagLayout();
	/**
	 * Reused for every add; GridBagLayout copies the constraints when a component is added, so
	 * later changes to this object affect only components added afterwards.
	 */
	private GridBagConstraints gbc = new GridBagConstraints();
	private JPanel colourRangePanel = new JPanel();
	private JPanel colourTablePanel = new JPanel();
	private JTextField lowerField = null;
	private JTextField upperField = null;
    private JCheckBox autoScaleCheckBox = null;
    private JComboBox colourTableCombo = null;
    protected JCheckBox invertedCheckBox = null;
    protected JCheckBox useSectionExtentsCheckBox = null;
    
    
    /**
     * Panel-side copies of the settings, shown by setupPane at first and replaced when refresh or
     * update runs.
     */
    private double colourLower = -1;
	private double colourUpper = 1;
	private boolean autoScale = true;
	private boolean useSectionExtents = false;
    private boolean colourInverted = false;
    private String colourTableName = "Purple to Red";
    
    // parent panel 
    private JPanel parentPanel = new JPanel();
    /**
     * Supplies the selection sent with every notification, so it must be non-null before any edit
     * event arrives.
     */
    private VariablePropertiesProvider propertiesPanel = null;
    
    
	/**
	 * Creates the panel for the given properties provider.
	 * 
	 */
    public ColourPropertyPanel(VariablePropertiesProvider propertiesPanel){
    	super();
    	this.propertiesPanel = propertiesPanel;
		// The layouts are set before setupPane, which adds components to these panels.
		setLayout(new BorderLayout());
		parentPanel.setLayout(gbLayout);
    	colourRangePanel.setLayout(gbLayout);
		colourTablePanel.setLayout(gbLayout);
    	setupPane();
    } 
    
	protected void setupPane() {
		// Colour range ---------------------------------------------------------------------------
    	colourRangePanel.setBorder(new TitledBorder("Colour image"));
    	colourTablePanel.setBorder(new TitledBorder("Colour table"));

		// The anchor and weightx set here stay in force for every later add in this method,
		// including the colour table and parent sections.
		gbc.anchor=GridBagConstraints.NORTH;
		gbc.weightx=1.0D;
		
		gbc.gridx=0; gbc.gridy=0;
        colourRangePanel.add(new JLabel("Lower limit"), gbc);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The lower field ends its row, so the upper label that follows starts at column 0 of row
        // 1.
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        gbc.gridx=1; gbc.gridy=0;
        lowerField = new JTextField(Formatting.convert(colourLower), 7);
        lowerField.setActionCommand("colour_lower");
        lowerField.addFocusListener(this); 
        lowerField.addActionListener(this);
		colourRangePanel.add(lowerField, gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth=1;
        gbc.gridx=0; gbc.gridy=1;
        colourRangePanel.add(new JLabel("Upper limit"), gbc);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth=GridBagConstraints.RELATIVE;
        gbc.gridx=1; gbc.gridy=1;
        upperField = new JTextField(Formatting.convert(colourUpper), 7);
        upperField.setActionCommand("colour_upper");
        upperField.addFocusListener(this); 		   	        
        upperField.addActionListener(this);
		colourRangePanel.add(upperField, gbc);

        gbc.gridx=0; gbc.gridy=2;
        autoScaleCheckBox = new JCheckBox("auto scaling", autoScale);
        autoScaleCheckBox.setActionCommand("auto_scale");
        autoScaleCheckBox.addActionListener(this);
        autoScaleCheckBox.setToolTipText("Enable/disable auto-scaling");
        colourRangePanel.add(autoScaleCheckBox, gbc);
		
        gbc.gridx=1; gbc.gridy=2;
        useSectionExtentsCheckBox = new JCheckBox(
        		"Base colour range on section plot", useSectionExtents);
        useSectionExtentsCheckBox.setActionCommand("section_extents");
        useSectionExtentsCheckBox.addActionListener(this);
        useSectionExtentsCheckBox.setToolTipText("Base colour range on values in the section plot or the map plot");
        colourRangePanel.add(useSectionExtentsCheckBox, gbc);
		
        // Colour table ------------------------------------------------------------------
		gbc.gridx=0; gbc.gridy=0;
		gbc.gridwidth=2;
		gbc.fill = GridBagConstraints.BOTH;
        colourTableCombo = new JComboBox<String> ();
        String[] names = ColourTable.getColourTableNames();
        // A null array from ColourTable leaves the combo empty, and a name that is not in the list
        // leaves the non-editable combo's selection unchanged.
        for(int i=0; (names!=null) && (i<names.length); i++){
    		colourTableCombo.addItem(names[i]);
    	}
        colourTableCombo.setSelectedItem(colourTableName);
        // The item listener is attached after the initial selection, so constructing the panel
        // sends no notification.
        colourTableCombo.addItemListener(this);
        colourTableCombo.setToolTipText("Select a colour table.");
        colourTablePanel.add(colourTableCombo, gbc);
		
        gbc.gridx=0;  
        gbc.gridwidth=1;
        gbc.gridy=1; 
        invertedCheckBox = new JCheckBox("reverse", colourInverted);
        invertedCheckBox.setActionCommand("colour_inverted");
        invertedCheckBox.addActionListener(this);
        invertedCheckBox.setToolTipText("Reverse the colour table.");
        colourTablePanel.add(invertedCheckBox, gbc);
        

        
        // Parent panel ------------------------------------------------------------------ 
        gbc.anchor=GridBagConstraints.NORTH;
        
        // gridx, gridy and gridwidth are set again because the colour table section left gridwidth
        // at 1.
        gbc.gridx=0; gbc.gridy=0;
        gbc.gridwidth = 2;
        parentPanel.add(colourRangePanel, gbc);
        
        gbc.gridy=1;
        gbc.gridwidth = 2;
        parentPanel.add(colourTablePanel, gbc);

        add(parentPanel, BorderLayout.NORTH);        
	}
	
	public AxisExtent getColourExtent(){
		// Builds a new AxisExtent on each call, so changing the returned object never alters the
		// panel's limits.
		return new AxisExtent(colourLower, colourUpper);
	}
	
	public void propertyChanged(DataPropertyChangeListener listener, DataChangeEvent changeEvent){
		// Event propagation up in the hierarchy
		listener.propertyChanged(changeEvent);
	}
	
	public void actionPerformed(ActionEvent e) {
    	String cmd = e.getActionCommand();
    	
		// A non-numeric limit is shown as a message instead of escaping into the Swing event
		// thread.
		try {
			actionPerformed(cmd);
		} catch (NumberFormatException ex) {
			GUIUtilities.displayMessage(ex.getMessage());
		}
	}
	
	/**
	 * Also called from focusLost. Both fields are reparsed whichever one triggered the call.
	 * Non-numeric text makes Double.valueOf throw NumberFormatException out of this method before
	 * anything is stored or notified; the callers show its message.
	 */
	public void actionPerformed(String cmd) {
    	if (cmd.equals("colour_lower") || cmd.equals("colour_upper")) {
    		// lower is held in a local so that a bad upper value leaves both stored limits as they
    		// were.
    		double lower = Double.valueOf(lowerField.getText());
    		colourUpper = Double.valueOf(upperField.getText());
    		colourLower = lower;

    		// if we're changing the colour range, turn off
    		// auto scale
    		autoScaleCheckBox.setSelected(false);
    		// setSelected on a check box fires no ActionEvent, so the auto_scale branch is not
    		// re-entered and the field is updated directly here.
    		autoScale = false;
    		
    		notifyPropertyChanged(this,
    				propertiesPanel.getSelectedVariable(), 
    				propertiesPanel.getSelectedDataHandler(), 
    				propertiesPanel.getSelectedUIProperties());
    	
    	} else if (cmd.equals("auto_scale")) {
    		// Reads the state the user just gave the check box; ColourPropertyModel.update picks
    		// it up through isAutoScale.
    		autoScale = autoScaleCheckBox.isSelected();
    		notifyPropertyChanged(this,
    				propertiesPanel.getSelectedVariable(), 
    				propertiesPanel.getSelectedDataHandler(), 
    				propertiesPanel.getSelectedUIProperties());
    		
    		
    	} else if (cmd.equals("colour_tables")) {
    		colourTableName = (String)colourTableCombo.getSelectedItem();
    		notifyPropertyChanged(this,
    				propertiesPanel.getSelectedVariable(), 
    				propertiesPanel.getSelectedDataHandler(), 
    				propertiesPanel.getSelectedUIProperties());
    		
    		
    	} else if (cmd.equals("colour_inverted")) {
    		colourInverted = invertedCheckBox.isSelected();
    		
    		notifyPropertyChanged(this,
    				propertiesPanel.getSelectedVariable(), 
    				propertiesPanel.getSelectedDataHandler(), 
    				propertiesPanel.getSelectedUIProperties());
    		
    	} else if (cmd.equals("section_extents")) {
    		// Only the flag is stored here. updateSettings then decides whether the box stays
    		// ticked, based on autoScale.
    		useSectionExtents = useSectionExtentsCheckBox.isSelected();
    		
    		notifyPropertyChanged(this,
    				propertiesPanel.getSelectedVariable(), 
    				propertiesPanel.getSelectedDataHandler(), 
    				propertiesPanel.getSelectedUIProperties());
    		
    	}
    	// cascade updating 	    	
    	updateSettings();
	}
	
	public void itemStateChanged(ItemEvent itemEvent) {
	    // A combo selection change fires DESELECTED for the old item and SELECTED for the new one,
	    // so acting only on SELECTED sends one notification per change.
	    if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
	    	colourTableName = (String)colourTableCombo.getSelectedItem();
	    	
	    	notifyPropertyChanged(this,
    				propertiesPanel.getSelectedVariable(), 
    				propertiesPanel.getSelectedDataHandler(), 
    				propertiesPanel.getSelectedUIProperties());
	    }
	}

	public boolean isAutoScale() {
		return autoScale;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	public boolean isColourInverted() {
		return colourInverted;
	}

	public void setColourInverted(boolean colourInverted) {
		this.colourInverted = colourInverted;
	}

	public double getColourLower() {
		return colourLower;
	}

	public void setColourLower(double colourLower) {
		this.colourLower = colourLower;
	}

	public String getColourTableName() {
		return colourTableName;
	}

	public void setColourTableName(String colourTableName) {
		this.colourTableName = colourTableName;
	}

	public double getColourUpper() {
		return colourUpper;
	}

	public void setColourUpper(double colourUpper) {
		this.colourUpper = colourUpper;
	}
	
	public boolean isUseSectionExtents() {
		return useSectionExtents;
	}

	public void setUseSectionExtents(boolean useSectionExtents) {
		this.useSectionExtents = useSectionExtents;
	}
	
	/**
	 * Mirrors a model event into the panel's fields by property name, then redraws every control;
	 * an unknown name changes no field but still redraws. Each new value is cast to the type the
	 * model sends: AxisExtent for the extent, Boolean for the flags.
	 */
	public void update(PropertyChangeEvent event) {
		String property = event.getPropertyName();

    	// Only this name is compared ignoring case; the other names must match exactly.
    	if(property.equalsIgnoreCase("grid.scalar.colour.extent")){
    		setColourLower(((AxisExtent)event.getNewValue()).getLower());
    		setColourUpper(((AxisExtent)event.getNewValue()).getUpper());
    		
    	} else if(property.equals("grid.scalar.map.auto.scaling")){
    		autoScale = ((Boolean)event.getNewValue()).booleanValue();
    	
    	} else if(property.equals("grid.scalar.colour.table")){
    		colourTableName = event.getNewValue().toString();
	    	
	    } else if(property.equals("grid.scalar.inverted")){
	    	colourInverted = ((Boolean)event.getNewValue()).booleanValue();
    	
	    } else if(property.equals("grid.scalar.map.use.section")){
	    	useSectionExtents = ((Boolean)event.getNewValue()).booleanValue();
	    }
		updateSettings();
	}
	
	public void updateSettings(){
		lowerField.setText(Formatting.convert(colourLower));
		upperField.setText(Formatting.convert(colourUpper));
		// The item listener is removed around setSelectedItem so that the programmatic selection
		// does not reach itemStateChanged and send a notification back out.
		colourTableCombo.removeItemListener(this);
		colourTableCombo.setSelectedItem(colourTableName);
		colourTableCombo.addItemListener(this);
		// Check box setSelected fires no ActionEvent, so these lines do not re-enter
		// actionPerformed.
		invertedCheckBox.setSelected(colourInverted);
		autoScaleCheckBox.setSelected(autoScale);
		setEnablingsectionExtents();
	}
	
	private void setEnablingsectionExtents() {
		// With auto scale off the box is shown unticked and disabled, but useSectionExtents itself
		// is kept. For example, with useSectionExtents true and autoScale false the box is
		// unticked and greyed, and once autoScale is true again the box shows ticked.
		if(autoScale){
    		useSectionExtentsCheckBox.setEnabled(true);
    		useSectionExtentsCheckBox.setSelected(useSectionExtents);
    	} 
    	else{
    		useSectionExtentsCheckBox.setSelected(false);
    		useSectionExtentsCheckBox.setEnabled(false);
    	}		
	}

	public void refresh(PropertyModel propertyModel) {
		// Any other model type is ignored and the panel stays as it was.
		if(propertyModel instanceof ColourPropertyModel){
			ColourPropertyModel pm = (ColourPropertyModel)propertyModel;
			setColourLower(pm.getColourAxis().getLower());
			setColourUpper(pm.getColourAxis().getUpper());
			setColourTableName(pm.getColourTableName());
			setAutoScale(pm.isAutoScale());
			setUseSectionExtents(pm.isUseSectionExtent());
			setColourInverted(pm.isInvertColour());	
			// Visibility is set from the model's listeners before updateSettings redraws the
			// values.
			setUseSectionExtentsCheckBox(pm);
			updateSettings();
		}		
	}

	/**
	 * The section check box is shown only when a ColourSectionDataLayer is among the model's
	 * property change listeners; an empty listener array leaves it hidden.
	 */
	private void setUseSectionExtentsCheckBox(PropertyModel pm) {
		boolean useSectionExtentsVisible = false;
		PropertyChangeListener[] pcla = pm.getChangeSupport().getPropertyChangeListeners();
		for(int i=0; i<pcla.length; i++){
			PropertyChangeListener pcl = pcla[i];
			if(pcl instanceof ColourSectionDataLayer){
				useSectionExtentsVisible = true;
			}
		}
		useSectionExtentsCheckBox.setVisible(useSectionExtentsVisible);
	}

	/**
	 * Nothing happens on focus gain; limit edits are applied on Enter through actionPerformed or
	 * when focus is lost.
	 */
	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent fe) {
		// The value is reapplied only if the text differs from the one shown for the stored value,
		// which may be rounded. Tabbing through an unedited field therefore does not switch auto
		// scale off.
		try {
			// The two checks are independent, and a focus event from any other component changes
			// nothing.
			if(fe.getSource() == lowerField){
				if(!lowerField.getText().equals(Formatting.convert(colourLower))){
					actionPerformed("colour_lower");
				}
			} 
			if(fe.getSource() == upperField){
				if(!upperField.getText().equals(Formatting.convert(colourUpper))){
					actionPerformed("colour_upper");
				}
			}
		} catch (NumberFormatException ex) {
			GUIUtilities.displayMessage(ex.getMessage());
		}
	}
}
