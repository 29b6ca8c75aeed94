/*
 * Groups a variable name, the DataHandler it belongs to and a vector component index into one
 * package-visible record.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.dmpl.data.handlers.DataHandler;

public class ColourMapEntry {

    String variable = null;
    DataHandler dataHandler = null;
    int vectComponent = -1;

    public ColourMapEntry(String variable, DataHandler dataHandler, int vectComponent) {
	this.variable = variable;
	this.dataHandler = dataHandler;
	this.vectComponent = vectComponent;
    }

}
