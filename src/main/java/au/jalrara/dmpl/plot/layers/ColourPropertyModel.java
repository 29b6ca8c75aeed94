/*
 * Holds the settings that map scalar values to colours (colour range, auto scaling, colour table
 * name, inversion and the section range flag) and announces each change as a named property event
 * through the inherited changeSupport. The setters for auto scaling, table name and inversion
 * first walk the inherited listeners list. They cast each entry to ColourPropertyModel and bring
 * any linked model with a different value into line, then update this model, so linked models stay
 * in step. Every entry of listeners must be a ColourPropertyModel, or the cast throws
 * ClassCastException. ColourPropertyPanel values come in through update, and
 * ColourSectionDataLayer.propertyChange handles the same event names.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.PropertyUpdateListener;
import au.jalrara.dmpl.ui.UIConstants;

public class ColourPropertyModel extends ScalarPropertyModel  {
	protected AxisExtent colourExtent;
    protected boolean invertColour;
    protected String colourTableName;
    protected boolean useSectionExtent;
    
	/**
	 * Defaults to the colour table named "Purple to Red", the same name ColourPropertyPanel starts
	 * with.
	 */
	public ColourPropertyModel(){	    
	    this("Purple to Red");	
	}
	
	public ColourPropertyModel(String colourtable){
		super();
	    colourTableName = colourtable;
	    // Starts from the UIConstants colour bounds, with auto scaling on, inversion off and
	    // section extents off.
	    colourExtent = new AxisExtent(UIConstants.COLOUR_AXIS_LOWER, UIConstants.COLOUR_AXIS_UPPER);
	    autoScale = true;
	    invertColour = false;
	    useSectionExtent = false;
	}
	
	/**
	 * Keeps the given extent object itself. Anything else holding that object sees every later
	 * setColourExtent, because that method writes the new bounds into it in place; clone passes a
	 * fresh copy for this reason.
	 */
	protected ColourPropertyModel(AxisExtent colourExtent, 
				boolean autoScale,
				boolean invertColour, 
				String colourTableName){
		super();
	    this.colourExtent = colourExtent;
	    this.autoScale = autoScale;
	    this.invertColour = invertColour;
	    this.colourTableName = colourTableName;
	    useSectionExtent = false;
	}
	
	public void setAutoScale(boolean autoScale){
		ColourPropertyModel cmpm;
		for(int i=0; i<listeners.size(); i++){
			cmpm = (ColourPropertyModel)listeners.get(i);
			// Only linked models whose value differs get an event and the new value, so an
			// unchanged linked model fires nothing.
			if(cmpm.isAutoScale() != autoScale){
				cmpm.changeSupport.firePropertyChange("grid.scalar.map.auto.scaling",
						cmpm.autoScale, autoScale);
				cmpm.autoScale = autoScale;
			}
		}
		// PropertyChangeSupport skips an event whose old and new values are equal, so this fires
		// only on a real change. For example, with autoScale true, setAutoScale(true) sends
		// nothing, while setAutoScale(false) sends true to false.
		changeSupport.firePropertyChange("grid.scalar.map.auto.scaling",
    			this.autoScale, autoScale);
		this.autoScale = autoScale;
	}
	
	public AxisExtent getColourAxis(){
		return colourExtent;
	}

	/**
	 * The event carries the current extent object as its old value. Afterwards the bounds are
	 * copied into that same object rather than replacing it, so any holder of the object from
	 * getColourAxis sees the new bounds.
	 */
	public void setColourExtent(AxisExtent newColourExtent){
		changeSupport.firePropertyChange("grid.scalar.colour.extent",
    			colourExtent, newColourExtent);
		colourExtent.setLower(newColourExtent.getLower());
		colourExtent.setUpper(newColourExtent.getUpper());
	}
	
	private AxisExtent getConsolidatedColourExtent(AxisExtent colourExtent){
		AxisExtent newColourExtent = null;
		ColourPropertyModel cmpm;
		
		double lower = colourExtent.getLower();
		double upper = colourExtent.getUpper();
    	
		if(autoScale){
			for(int i=0; i<listeners.size(); i++){
				cmpm = (ColourPropertyModel)listeners.get(i);
	    	
				AxisExtent extent = cmpm.getColourAxis();
	    	
				if(lower < 0){
					lower = extent.getLower();
				}
				if(extent.getLower() < 0){
					extent.setLower(lower);
				}
				if(lower > extent.getLower()){
					lower = extent.getLower();
				}
				if(upper < extent.getUpper()){
					upper = extent.getUpper();
				}
			}
			newColourExtent = new AxisExtent(lower, upper);
    	
		}
		else{
			newColourExtent = colourExtent;
		}
    	for(int i=0; i<listeners.size(); i++){
    		cmpm = (ColourPropertyModel)listeners.get(i);
    		cmpm.changeSupport.firePropertyChange("grid.scalar.colour.extent",
	    			cmpm.getColourAxis(), newColourExtent);
    		cmpm.colourExtent = newColourExtent;
    	}
    	return newColourExtent;
	}
	
	public String getColourTableName(){
		return colourTableName;
	}

	public void setColourTableName(String colourTableName){
		ColourPropertyModel cmpm;
		
		for(int i=0; i<listeners.size(); i++){
			cmpm = (ColourPropertyModel)listeners.get(i);
			// Linked models are compared ignoring case, so a name that differs only in case leaves
			// them untouched, while the event on this model below compares the strings exactly and
			// still fires.
			if(!cmpm.getColourTableName().equalsIgnoreCase(colourTableName)){
				cmpm.changeSupport.firePropertyChange("grid.scalar.colour.table",
						cmpm.colourTableName, colourTableName);
				cmpm.colourTableName = colourTableName;
			}
		}
		changeSupport.firePropertyChange("grid.scalar.colour.table",
    			this.colourTableName, colourTableName);
		this.colourTableName = colourTableName;	    	
	}
	
	public boolean isInvertColour(){
		return invertColour;
	}

	public void setInvertColour(boolean invertColour){
		ColourPropertyModel cmpm;
		for(int i=0; i<listeners.size(); i++){
			cmpm = (ColourPropertyModel)listeners.get(i);	
			if(cmpm.isInvertColour() != invertColour){
				cmpm.changeSupport.firePropertyChange("grid.scalar.inverted",
						cmpm.invertColour, invertColour);
				cmpm.invertColour = invertColour;
			}
		}
		changeSupport.firePropertyChange("grid.scalar.inverted",
    			this.invertColour, invertColour);
		this.invertColour = invertColour;
	}
	
	public boolean isUseSectionExtent() {
		return useSectionExtent;
	}

	public void setUseSectionExtent(boolean useSectionExtent) {
		changeSupport.firePropertyChange("grid.scalar.map.use.section",
    			this.useSectionExtent, useSectionExtent);
		this.useSectionExtent = useSectionExtent;
	}
	
	@Override
	public void update(PropertyUpdateListener propPanel) {
		// Copies every panel value into this model in a fixed order, each setter firing its own
		// event; a listener of any other type makes the cast throw ClassCastException.
		ColourPropertyPanel props = (ColourPropertyPanel)propPanel;
		setColourExtent(props.getColourExtent());
		setAutoScale(props.isAutoScale());
		setColourTableName(props.getColourTableName());
		setInvertColour(props.isColourInverted());
		setUseSectionExtent(props.isUseSectionExtents());
	}

	@Override
	public Object clone() {
		// The clone gets its own copy of this model's AxisExtent and starts with useSectionExtent
		// false.
		ColourPropertyModel clone = new ColourPropertyModel(
				new AxisExtent(colourExtent.getLower(), colourExtent.getUpper()), 
				autoScale,
				invertColour, 
				colourTableName);
		return clone;
	}

	@Override
	public void copy(PropertyModel propertyModel) {
		ColourPropertyModel pm = (ColourPropertyModel)propertyModel;
		// Copies the extent's bounds into an extent of its own. useSectionExtent is left as it
		// was.
		colourExtent = new AxisExtent(pm.colourExtent.getLower(), pm.colourExtent.getUpper()); 
		autoScale = pm.autoScale;
		invertColour = pm.invertColour; 
		colourTableName = pm.colourTableName;
	}

}
