/*
 * Extends the data layer contract so callers can get a layer's data handler and variable name.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;

public interface DataHandlerLayerInterface extends DataLayerInterface{
	
		public	DataHandler getDataHandler();
		
		public String getVariable();

		
}
