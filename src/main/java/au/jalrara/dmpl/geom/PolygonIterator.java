package au.jalrara.dmpl.geom;

import au.jalrara.app.util.containers.VectorIterator;

import java.util.Vector;

/**
 * <p>
 * Title: PolygonIterator
 * </p>
 * <p>
 * Description: This class makes it easier to manipulate a vector of Geo Polygons
 * because it casts the object to a GeoPolygon.
 * </p>
 */

public class PolygonIterator extends VectorIterator {
	public PolygonIterator(Vector v) {
		super(v);
	}

	/** Get the next polygon */
	public GeoPolygon nextPolygon() {
		// Throws ClassCastException if the next element is not a GeoPolygon.
		return (GeoPolygon) next();
	}
}
