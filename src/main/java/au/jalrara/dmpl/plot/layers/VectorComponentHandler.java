package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.data.handlers.DataHandler;

/**
 * Implemented by layers that can be bound to one component of a vector variable.
 */
public interface VectorComponentHandler {
   /**
    * Assign vector component with a data layer
    * @param idx  0: indicates this data layer represents vector u component
    * 1: indicates that this data layer represents data of vector v component
    */
   void setVectorComponent(String variable, DataHandler dataHandler, int idx);
}
