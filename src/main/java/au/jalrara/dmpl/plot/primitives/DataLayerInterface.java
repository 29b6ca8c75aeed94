package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.EditableStateInterface;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.DataException;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Defines an interaface for a class that can manage all the plotters, etc.
 * for a PlotRegion. Layer encapsulates the process associated with selecting
 * what to plot, and with editing those variables via the property editors.
 * <BR>
 * <BR>Data layers are designed so that the main GUI can implement undo,
 * editing states, and visual feedback.
 * <BR>
 * <BR>Data layers are typically visible by default.
 * 
 */
public interface DataLayerInterface extends EditableStateInterface
{
   
   /**
    * Prepares data for drawing based on current extents.
    * 
    * @exception 
    * DataException
    * error reading data from data source
    */
   public void prepareData() throws DataException;
   
   /**
    * Draws data onto specified graphics area.
    * 
    * @param g
    * graphics type to be drawn from current data
      @param prg
    * current specified plot region graphics
    * @exception 
    * PlotException
    */
   public void drawData(Graphics g, PlotRegionGraphics prg) 
      throws PlotException;

   /**
    * Marks this layer as dirty.
    */
   public void markAsDirty();
   
   /**
    * Returns the graphics component that this layer is associated with.
    * This is a convenience method for events that wish to draw imagery.  
    * 
    * @return 
    * graphics component associated with this layer
    */
   public Component getDrawingComponent();
   
   /**
    * Adds a specified layer listener to this instance.
    * 
    * @param dll
    * listener to add to this instance
    */
   public void addDataLayerListener(DataLayerListener dll);

   /**
    * Removes specified layer listener from this instance.
    * 
    * @param dll
    * listener to remove to this instance
    */
   public void removeDataLayerListener(DataLayerListener dll);

   /**
    * Attaches a "selection changed" listener to this data, typically
    * one of interest to a DataLayerPlotter.
    * 
    * @param dsl
    * data selection listener to add to this instance
    */
   public void addDataSelectionListener(DataSelectionListener dsl);
   
   /**
    * Removes a "selection changed" listener to this data, typically
    * one of interest to a DataLayerPlotter.
    * 
    * @param dsl
    * data selection listener to remove to this instance
    */
   public void removeDataSelectionListener(DataSelectionListener dsl);
   
   /**
    * Returns whether this layer is to be currently made visible.
    * 
    * @return 
    * true if the layer is to be currently made visible, 
    *    false if otherwise
    */
   public boolean isVisible();
   
   /**
    * Specifies whether this layer should be made visible.
    * 
    * @param v
    * true if the layer should be made visible, 
    *    false if otherwise
    */
   public void setVisible(boolean v);
   
   
   /**
    * Returns the property editor for this region.
    * 
    * @return 
    * property editor for this region
    */
   public PropertyEditor getPropertyEditor();
   
   /**
    * Returns  the plot key for this plot region.
    * 
    * @return 
    * the plot key for this plot region
    */
   public PlotKey getPlotKey();
   
   /**
    * Returns the region that this dataLayer is displayed in.
    * When not added to any plot region, null will be returned
    * @return the parent plotRegion
    */
   public PlotRegion getPlotRegion();
   
   /**
    * Returns a string representation of this dataLayer
    * @return a string representation of this dataLayer
    */
   public String toString();
   
   /**
    * Returns the alpha transparency component of this data layer object.
    * 
    * @return
    * the alpha transparency component of this data layer object
    */
   public float getAlpha();
   
   /**
    * Sets the current alpha component of this DataLayer to alpha.
    * 
    * @param alpha
    * current alpha component of data layer
    */
   public void setAlpha(float alpha);
   
   /**
    * Returns whether the alpha colour of this data layer is defined.
    * 
    * @return 
    * true if the alpha component of this data layer is set, 
    *    false otherwise
    */
   public boolean isAlphaSet();
   
   /**
    * Returns the data for drawing lines.
    *
    * @return
    * current data for drawing lines
    */
   public float[] getLineData();
   
   /**
    * Sets the current data for drawing lines using data array.
    * 
    * @param lineData
    * current data for drawing lines
    */
   public void setLineData(float[] lineData);
   
   
   /**
    * Sets the region that this dataLayer is displayed in.
    * 
    * @param region
    * region which dataLayer is displayed in
    */
   public void setPlotRegion(PlotRegion region);
   
   /**
    * Acts as a notification that this data layer has been added to 
    * the specified region.
    * 
    * @param pr 
    * recently added plot region
    */
   public void added(PlotRegion pr);
   
   /**
    * Acts as a notification that this data layer has been removed from 
    * the specified region.
    * 
    * @param pr 
    * recently removed plot region
    */
   public void removed(PlotRegion pr);
   
   /**
    * Returns the current name for this object.
    * 
    * @return 
    * current specified name for this object
    */
   public String getName();
   
   /**
    * Sets the current object to the specified name.
    * 
    * @param name
    * specified name to be set
    */
   public void setName(String name);
   
   /**
    * Adds specified list of busy listeners.
    * 
    * @param busyListeners
    * listeners to be added
    */
   public void addBusyListener(Vector<BusyListener> busyListeners);
   
   /**
    * Removes specified list of busy listeners.
    * 
    * @param busyListeners
    * listeners to be removed
    */
   public void removeBusyListener(Vector<BusyListener> busyListeners);

   /**
    * Adds specified busy listener.
    * 
    * @param busyListener
    * listener to be added
    */
   public void addBusyListener(BusyListener busyListener);

   /**
    * Removes specified busy listener.
    * 
    * @param busyListener
    * listener to be removed
    */
   public void removeBusyListener(BusyListener busyListener);
   
   /**
    * Returns the child data.
    * 
    * @return
    * returns the child data
    */
   public DataLayerInterface getChild();
   
   /**
    * Sets the child data.
    * 
    * @param child
    * the child data
    */
   public void setChild(DataLayerInterface child);
   
   /**
    * Returns if there child data exists.
    * 
    * @return
    * returns true if the child data exists, false if otherwise
    */
   public boolean hasChild();
}
