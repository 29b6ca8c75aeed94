/*
 * Selection event whose source is the data layer. It also carries the input event that caused the
 * selection and whether the selection is still being adjusted.
 */
package au.jalrara.dmpl.plot.primitives;

import java.awt.event.InputEvent;
import java.io.Serializable;
import java.util.EventObject;

public class DataSelectionEvent extends EventObject implements Serializable {

   private boolean adjusting;

   private InputEvent inputEvent;

   public DataSelectionEvent(DataLayerInterface dl, InputEvent inputEvent, boolean adjusting) {
       super(dl);
       this.inputEvent = inputEvent;
       this.adjusting = adjusting;
   }

   public DataLayerInterface getDataLayer() {
       // The cast holds because the constructor only takes a DataLayerInterface as source.
       return (DataLayerInterface) getSource();
   }

   public InputEvent getInputEvent() {
       return inputEvent;
   }

   public boolean isAdjusting() {
       return adjusting;
   }
}
