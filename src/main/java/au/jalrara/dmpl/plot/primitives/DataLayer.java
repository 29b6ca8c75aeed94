package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.ui.PropertyEditorControls;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusySupport;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.plot.PlotConstants;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.Vector;

/**
 * Defines a class that can manage all the plotters, etc. for a PlotRegion. 
 * Layer encapsulates the process associated with selecting what to plot, and 
 * with editing those variables via the property editors.
 * <BR>
 * Data layers are designed so that the main GUI can implement undo, editing 
 * states, and visual feedback.
 * <BR>
 * This class is only a template class and is expected to be extended for 
 * individual cases (if required). Basically, this class is an empty container.
 * <BR>
 * Data layers are typically visible by default.
 */
public abstract class DataLayer extends BusySupport implements 
   PlotConstants, PropertyEditorControls, Serializable, DataLayerInterface
{
   /**
    * A collection of listeners registered with this layer.
    */
   protected transient Vector dataLayerListeners = null;
   
   /**
    * A collection of listeners registered with this layer.
    */
   protected transient Vector selectionListeners = null;

   /**
    * The plot region that this layer is associated with.
    */
   protected transient PlotRegion parentPlotRegion = null;
   
   /**
    * Indicates whether this layer should be locally visible.
    */
   protected boolean visible = true;

   /**
    * Indicates whether this layer should be editable typically.
    */
   protected boolean editable = false;
   
   /** The transparency fraction of this data layer */
   protected float alpha = 1.0f;
   /** 
    * Specifies the data for drawing lines.
    */
   protected float[] lineData = Draw.LS_SOLID;

   /**
    * Indicates whether this layer is being edited.
    */
   protected transient boolean editing = false;
   
   /** The child data. */
   protected DataLayerInterface child = null;   
   
   /**
    * Initialises the data layer for use. 
    */
   protected DataLayer()
   {
   }
   
   /**
    * {@inheritDoc}
    */
   public void added(PlotRegion pr)
   { notifyDataLayerListeners(StateEvent.ADDED); }

   /**
    * {@inheritDoc}
    */
   public void removed(PlotRegion pr)
   { notifyDataLayerListeners(StateEvent.REMOVED); }
   
   /**
    * {@inheritDoc}
    */
   public void prepareData() 
      throws DataException
   { }
   
   /**
    * {@inheritDoc}
    */
   public void drawData(Graphics g, PlotRegionGraphics prg) 
      throws PlotException
   {
      // The child draws before anything a subclass draws after calling this method, so the child
      // ends up underneath.
      if (getChild() != null)
         getChild().drawData(g, prg);
   }   
   
   /**
    * {@inheritDoc}
    */
   public void validate()
   { markAsDirty(); }
   
   /**
    * {@inheritDoc}
    */
   public void markAsDirty()
   { notifyDataLayerListeners(StateEvent.CHANGED); }
   
   /**
    * {@inheritDoc}
    */
   public Component getDrawingComponent()
   { 
      if (parentPlotRegion != null)
         return parentPlotRegion.getDrawingComponent();
      else
         return null;
   }
   
   /**
    * {@inheritDoc}
    */
   public void addDataLayerListener(DataLayerListener dll)
   {
      // Listener lists are created on first use. They are transient, so they are null again after
      // deserialization. Adding the same listener twice stores it twice.
      if (dataLayerListeners == null)
         dataLayerListeners = new Vector();
      dataLayerListeners.addElement(dll);
   }
   
   /**
    * {@inheritDoc}
    */
   public void removeDataLayerListener(DataLayerListener dll)
   {
      if (dataLayerListeners == null)
         return; // Not registered.
      // removeElement drops only the first occurrence of a listener.
      dataLayerListeners.removeElement(dll);
   }
   
   /**
    * {@inheritDoc}
    */
   public void addDataSelectionListener(DataSelectionListener dsl)
   {
      if (selectionListeners == null)
         selectionListeners = new Vector();
      selectionListeners.addElement(dsl);
   }
   
   /**
    * {@inheritDoc}
    */
   public void removeDataSelectionListener(DataSelectionListener dsl)
   {
      if (selectionListeners== null)
         return; // Not registered.
      selectionListeners.removeElement(dsl);
   }

   /**
    * {@inheritDoc}
    */
   public boolean isVisible()
   { return visible; }
   
   /**
    * {@inheritDoc}
    */
   public void setVisible(boolean v)
   { 
      // The child and the listeners are touched only when visibility actually changes.
      if (visible != v)
      {
         visible = v;
         if (hasChild())
            getChild().setVisible(v);
         notifyDataLayerListeners(StateEvent.VISIBILITY); 
      }
   }

   /**
    * {@inheritDoc}
    */
   public boolean isEditable()
   {
      // A layer is editable only when it belongs to a region, that region is editable, and its own
      // flag is set.
      if (parentPlotRegion != null && parentPlotRegion.isEditable() && 
         editable)
            return true;
      else
         return false;
   }
   
   /**
    * {@inheritDoc}
    */
   public void setEditable(boolean e)
   { editable = e; notifyDataLayerListeners(StateEvent.EDITABLE); }
   
   /**
    * {@inheritDoc}
    */
   public boolean isEditing()
   { if (isEditable() && editing) return true; else return false; }
   
   /**
    * {@inheritDoc}
    */
   public void setEditing(boolean e)
   { if (e) startEditing(); else stopEditing(); }
   
   /**
    * {@inheritDoc}
    */
   public void startEditing()
   { 
      // Nothing happens when the layer is not editable or is already editing.
      if (!isEditable() || editing)
         return; 
      else
      {
         if (editing)
            cancelEditing();
         editing = true;
         notifyDataLayerListeners(StateEvent.EDIT_STARTED);
      }
   }
   
   /**
    * {@inheritDoc}
    */
   public void stopEditing()
   { 
      // The editing flag is always cleared, but listeners hear of it only when the layer was
      // effectively editing.
      if (isEditable() && editing)
      {
         editing = false;
         notifyDataLayerListeners(StateEvent.EDIT_STOPPED);
      }
      else
         editing = false;   
   }
   
   /**
    * {@inheritDoc}
    */
   public void cancelEditing()
   { 
      // Unlike stopEditing, this leaves the flag untouched when the layer is not effectively
      // editing.
      if (isEditable() && editing)
      {
         editing = false;
         notifyDataLayerListeners(StateEvent.EDIT_CANCELLED);
      }
   }
   
   /**
    * {@inheritDoc}
    */
   public PropertyEditor getPropertyEditor()
   { return null; }
   
    /**
     * Returns the plot key for this plot region.
     * 
     * @return 
     * plot key for this plot region
     */
    public PlotKey getPlotKey()
    { return null; }
    
    /**
     * Returns the plot region that this layer is associated with.
     * 
     * @return 
     * parent plot region
     */
   public PlotRegion getPlotRegion()
   { return parentPlotRegion; }
   
   /**
    * Sets the plot region that this layer is associated with.
    * 
    * @param pr
    * plot region that the data layer is associated with
    */
   public void setPlotRegion(PlotRegion pr)
   { parentPlotRegion = pr; }
   
   /**
    * Returns the name used by this dataLayer.
    * 
    * @return
    * string name used by this data layer
    */
   public String toString()
   { 
      // When no name is set, the class name is used instead.
      return (getName() != null)?(getName()):(getClass().getName()); 
   }
  
   /**
    * Notifies registered data selection listeners
    * that the data has been selected.
    */
   protected void notifyDataSelectionListeners(DataSelectionEvent ds)
   {
      Vector targets;
      synchronized (this)
      {
         if (selectionListeners == null)
            return;
         // Listeners are called on a snapshot outside the lock, so they can add or remove
         // listeners during delivery.
         targets = (Vector)selectionListeners.clone(); 
      }
      
      for (int i=0; i<targets.size(); i++)
      {
         DataSelectionListener target =
                    (DataSelectionListener)targets.elementAt(i);
         target.dataSelected(ds);
      }
   }
   
   /**
    * Notifies registered data layer listeners of the event
    * with the given ID.
    */
   protected void notifyDataLayerListeners(int id)
   {
      // Reference is cloned in the event of the listeners
      // de/registering themselves from within this method
      // calls. As this vector can end up being modified
      // (if several listeners de/register, etc.), an
      // independent copy of local references is retrieved.
      // A listener is skipped if the most recent event
      // carried the same ID and was sent to that same listener.
      Vector targets;
      
      synchronized (this)
      {
         if (dataLayerListeners == null)
            return;
         targets = (Vector)dataLayerListeners.clone(); 
      }

      DataLayerEvent dle =
         new DataLayerEvent(this, id);
      DataLayerListener old_target = null;
      int oldevent = -1;
      DataLayerListener target;
      for (int i=0; i<targets.size(); i++)
      {
         target = (DataLayerListener)targets.elementAt(i);
         // The ID is the same for the whole call, so this skips a listener whose previous entry in
         // the list was the same listener. Duplicates are therefore notified once for the IDs that
         // record old_target.
         if (oldevent == dle.getID() && target == old_target)
            continue;
         switch (dle.getID())
         {
            case StateEvent.ADDED: 
            case StateEvent.REMOVED:
            case StateEvent.CHANGED:
               target.dataLayerChanged(dle);
               old_target = target;
               oldevent = dle.getID();
               break;
            case StateEvent.EDITABLE:
               target.dataLayerEditable(dle);
               old_target = target;
               oldevent = StateEvent.EDITABLE;
               break;   
            case StateEvent.EDIT_STARTED: 
               target.dataLayerEditStarted(dle);
               old_target = target;
               oldevent = StateEvent.EDIT_STARTED;
               break;
            case StateEvent.EDIT_STOPPED: 
               // old_target is not recorded here, so duplicate entries each receive the
               // edit-stopped and edit-cancelled calls.
               target.dataLayerEditStopped(dle);
               break;
            case StateEvent.EDIT_CANCELLED: 
               target.dataLayerEditCancelled(dle);
               break;
            case StateEvent.VISIBILITY: 
               target.dataLayerVisibility(dle);
               old_target = target;
               oldevent = StateEvent.VISIBILITY;
               break; 
         }
      }
   }

   
   /**
    * Returns the alpha transparency component of this data layer object.
    * 
    * @return 
    * alpha transparency component of this data layer object
    */
   public float getAlpha()
   { return alpha; }
   
   /**
    * Sets the current alpha component of this data layer to alpha.
    * 
    * @param alpha
    * the current alpha component of this data layer
    */
   public void setAlpha(float alpha)
   { this.alpha = alpha; if (hasChild()) getChild().setAlpha(alpha); }
   
   /**
    * Returns whether the alpha colour of this data layer is defined.
    * 
    * @return 
    * true if the alpha component of this data layer is set, false otherwise
    */
   public boolean isAlphaSet()
   {
      // Only an alpha below 1 counts as set. Values of 1 or above are treated as opaque.
      if (getAlpha() < 1.0f)
         return true;
      else
         return false;
   }
   
   /**
    * Returns the data for drawing lines.
    * 
    * @return
    * the data for drawing lines
    */
   public float[] getLineData()
   { return lineData; }
   
   /**
    * Sets the current data for drawing lines using data array.
    * 
    * @param lineData
    * data for drawing lines
    */
   public void setLineData(float[] lineData)
   { this.lineData = lineData; }
   
   
   /**
    * Notifies busy listeners for busy action.
    */
   protected void notifyBusy()
   { notifyBusyListeners(this, BusyEvent.BUSY); }
   
   /**
    * Notifies busy listeners for long busy action.
    */
   protected void notifyLongBusy()
   { notifyBusyListeners(this, BusyEvent.LONGBUSY); }
   
   /**
    * Notifies busy listeners for idle action.
    */
   protected void notifyIdle()
   { notifyBusyListeners(this, BusyEvent.IDLE); }
   
   /**
    * Returns the child data.
    * 
    * @return
    * returns the child data
    */
   public DataLayerInterface getChild()
   { return child; }
   
   /**
    * Sets the child data.
    * 
    * @param child
    * the child data
    */
   public void setChild(DataLayerInterface child)
   { this.child = child; }
   
   /**
    * Returns if there child data exists.
    * 
    * @return
    * returns true if the child data exists, false if otherwise
    */
   public boolean hasChild()
   { 
      if (child != null)
         return true;
      else
         return false;
   }
}
