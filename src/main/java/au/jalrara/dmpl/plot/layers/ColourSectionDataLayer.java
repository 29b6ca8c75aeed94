/*
 * Section plot layer that draws its data as a colour-shaded cross-section through a ColourAxis.
 * setPropertyModel builds that axis from a ColourPropertyModel's extent, colour table and flags.
 * propertyChange then applies the model's named events to the axis or layer, marks the layer dirty
 * and passes each event to the superclass. drawData reads the data lazily when needed and shades
 * the grid with whichever z coordinates are present, and getPlotKey builds a vertical colour bar
 * key on the same axis.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.GridUtilities;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.ColourBarKey;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotKey;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

/**
 * 
 * Section data layer that renders the data as a colour-shaded cross-section.
 * 
 */
public class ColourSectionDataLayer extends SectionDataLayer {

	/**
	 * Transient, so it is null after deserialisation and getPlotKey builds it again on demand.
	 */
	private transient ColourBarKey colourBar;
		
	public ColourSectionDataLayer(DataHandler stda, 
			String variable, 
			int record,
            AxisExtent axisExtent, 
            UIProperties props) 
    throws PlotException, DataException {

		super(stda, variable, record, axisExtent, props);
    
	}
	
	// ======================================================
	// Rendering methods
	// ======================================================

	  // Render the section as a shaded grid coloured through the colour axis
	  public void drawData(Graphics g, PlotRegionGraphics prg) {
		  if(requiresRead) {
    	  try{
    		  // A failed read is printed and drawing stops for this call.
    		  readData();
    	  }
    	  catch(Exception ex){
    		  ex.printStackTrace();
    		  return;
    	  }
		  }

		  // Without data, or without an axis to map values to colours, nothing is drawn.
		  if(data == null) return;
		  if(axis == null) return;
	    
		  Color origColor = g.getColor();
	    
		  // z is used when present; zz is used only when z is null, and then together with
		  // invertZ.
		  if(z != null){	    		
			  GridUtilities.drawCrossSectionShadedGrid(g, prg, (ColourAxis)axis,
			      segments, z, data);
		  } else if(zz != null){		  
			  GridUtilities.drawCrossSectionShadedGrid(g, prg, (ColourAxis)axis,
			      segments, zz, data, invertZ);
				  
		  } else {
			  error("No valid z coordinates !");              
		  }
		  // Restores the colour the Graphics had on entry, so later painting does not inherit the
		  // shading colour.
		  g.setColor(origColor);
	  }


	// ======================================================
	// Data methods
	// ======================================================


	@Override
	public void setAxisExtent(AxisExtent e) {
		if (axis != null) {
			axis.getAxisExtent();
			try {
				// A veto is caught here and not passed on to the caller; with no axis yet the call
				// does nothing.
				axis.setAxisExtent(e);
			} catch (PropertyVetoException ex) {
			}

		}
	}
  
	/**
	 * key for a colour bar
	 */
	public PlotKey getPlotKey(){
		// Built once and cached; null is returned until axis is a ColourAxis and dv is set.
		if (colourBar == null) {
			if ((axis != null) && (axis instanceof ColourAxis)) {
				if ((axis != null) && (dv != null)) {
					colourBar = new ColourBarKey(dv.getDescriptiveName(), (ColourAxis)axis, VERTICAL);
				}
			}
		}
		return colourBar;
	}
	
	public void setPropertyModel(PropertyModel propertyModel){
		super.setPropertyModel(propertyModel);
		if(propertyModel != null 
				&& propertyModel instanceof ColourPropertyModel){
				ColourTable ct = new ColourTable(((ColourPropertyModel)propertyModel).getColourTableName());
				ColourPropertyModel cpm = (ColourPropertyModel)propertyModel;
				// Replaces any earlier axis with one built from the object returned by
				// getColourAxis, the table looked up by the model's table name and the model's
				// auto scale flag.
				axis =
					new ColourAxis(
							((ColourPropertyModel)propertyModel).getColourAxis(), 
							ct,
							((ColourPropertyModel)propertyModel).isAutoScale());
				axis.setInverted(((ColourPropertyModel)propertyModel).isInvertColour());
			}
	}
	
	public void propertyChange(PropertyChangeEvent event){
		
    	if(event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.extent")){ 			
    		setAxisExtent((AxisExtent)event.getNewValue());  		
    		
    	} else if(event.getPropertyName().equalsIgnoreCase("grid.scalar.map.auto.scaling")){
    		// If this layer is registered with the model, setColourExtent fires an extent event
    		// that re-enters this method before the second setAutoScaling call, unless the two
    		// extents compare equal.
    		setAutoScaling ((Boolean)event.getNewValue());
    		((ColourPropertyModel)propertyModel).setColourExtent(getAxisExtent());
    		setAutoScaling ((Boolean)event.getNewValue());
    		
    	} else if(event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.table")){
    		ColourAxis ca = (ColourAxis)getPlotAxis();
    		ca.getColourTable();
    		// Sets a ColourTable looked up by the event's new value as a name on the current axis;
    		// the axis object itself is kept.
    		ca.setColourTable(new ColourTable(event.getNewValue().toString()));
	    	
	    } else if(event.getPropertyName().equalsIgnoreCase("grid.scalar.inverted")){
	    	// Inversion is applied to the layer's current axis. While no axis exists, this
	    	// event changes nothing here.
	    	if(axis != null){
	    		axis.setInverted((Boolean)event.getNewValue());
	    	}
    	
    	} else if(event.getPropertyName().equalsIgnoreCase("grid.scalar.map.use.section")){
    		// Stores the flag only; the axis is not rebuilt here.
    		useSectionExtents = ((Boolean)event.getNewValue()).booleanValue();
    	}
    	
		// Every event, handled or not, marks the layer dirty and is then passed to the superclass.
		markAsDirty();
		super.propertyChange(event);
	}
}
