/*
 * Iterates a Vector of data layers, casting each element returned by next() to DataLayerInterface.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.util.containers.VectorIterator;

import java.util.Vector;

public class DataLayerIterator extends VectorIterator {

	public DataLayerIterator(Vector v) {
		super(v);
	}

	public DataLayerInterface nextDataLayer() {
		return (DataLayerInterface) next();
	}

}
