package au.jalrara.dmpl.coast;

import au.jalrara.app.util.containers.VectorIterator;

import java.io.Serializable;
import java.util.Vector;

public class CoastPolylineIterator extends VectorIterator implements Serializable, Cloneable {

	public CoastPolylineIterator(Vector v) {
		super(v);
	}

	// the clone iterates over a copy of the vector, so the same polylines can
	// be iterated over more than once.
	public Object clone() {
		return new CoastPolylineIterator((Vector) v.clone());
	}

	/**
	 * Casts each element, so the vector must hold only CoastPolyline objects.
	 */
	public CoastPolyline nextCoastPolyline() {
		return (CoastPolyline) next();
	}
}
