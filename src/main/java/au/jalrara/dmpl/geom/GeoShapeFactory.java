/*
 * Chooses an empty shape set whose type matches the runtime type of a sample shape (point, polygon
 * or polyline) and returns null for any other shape; the private constructor leaves only the
 * static method for use.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.app.Loggable;

/**
 * A factory for creating various types of shape sets.
 */
public class GeoShapeFactory extends Loggable {
	
	private GeoShapeFactory() {
	}
	
	public static GeoShapeSet createSet(GeoShape shape) {
		if( shape instanceof GeoPoint ) {
			return new GeoPointSet<GeoPoint>();
		}
		else if( shape instanceof GeoPolygon ) {
			return new GeoPolygonSet();
		}
		else if( shape instanceof GeoPolyline ) {
			return new GeoPolylineSet();
		}
		return null;
	}

}
