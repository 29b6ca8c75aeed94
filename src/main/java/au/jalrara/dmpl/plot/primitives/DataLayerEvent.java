package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.util.event.StateEvent;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Defines an event to raise changes or actions to a data layer. 
 * Note that the ID of the event should use public constants
 * defined in the PlotConstants interface.
 * The object returned should ideally be what the layer wants to return
 * if the changes are committed; in the case of point and line plot, this is
 * typically a vector of new points to be inserted at the index specified.
 * 
 * @see DataLayerListener
 */
public class DataLayerEvent extends StateEvent 
   implements Serializable
{
   /** 
    * A data layer event defining the extent of the data region 
    * occupied by this data layer. 
    */
   public static final int EXTENT = 34607104;

   /**
    * Creates a data layer state event using layer and event ID.
    * 
    * @param dl
    * current data layer used
    * @param id
    * id of current data layer event
    */
   public DataLayerEvent(DataLayerInterface dl, int id)
   {
      // The layer becomes the event source, which is what getDataLayer casts back.
      super(id, dl);
   }

   /**
    * Creates a data layer state event using layer, event ID and owner.
    * 
    * @param dl
    * current data layer used
    * @param id
    * id of current data layer event
    * @param owner
    * current owner
    */
   public DataLayerEvent(DataLayerInterface dl, int id, String owner)
   {
      super(id, dl);
      // The owner field is inherited from StateEvent and is set after construction.
      this.owner = owner;
   }

   /**
    * Creates a data layer state event using layer, event ID, owner and
    * integer.
    * 
    * @param dl
    * current data layer used
    * @param id
    * id of current data layer event
    * @param owner
    * current owner
    * @param level
    * current integer value
    */
   public DataLayerEvent(DataLayerInterface dl, int id, String owner, Integer level)
   {
      super(id, dl);
      this.owner = owner;
      // The level is carried in the inherited newObject field.
      newObject = level;
   }

   /**
    * Creates a data layer state event using layer, event ID, integer and
    * listener.
    * 
    * @param dl
    * current data layer used
    * @param id
    * id of current data layer event
    * @param owner
    * current owner
    * @param level
    * current integer specified
    * @param listener
    * current listener specified
    */
   public DataLayerEvent(DataLayerInterface dl, int id, String owner, Integer level, EventListener listener)
   {
      // Level, owner and listener are passed to StateEvent in a different order from this
      // constructor's parameters.
      super(id, dl, level, owner, listener);
   }

   /**
    * Returns the current data layer associated with this event.
    * 
    * @return
    * current data layer used
    */
   public DataLayerInterface getDataLayer()
   { return (DataLayerInterface)getSource(); }
}
