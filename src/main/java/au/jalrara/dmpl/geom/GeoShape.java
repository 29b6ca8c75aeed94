package au.jalrara.dmpl.geom;

import au.jalrara.data.IndexSet;

/**
 * Defines the geographic specific "shape" concept. Shapes are standard geometries
 * with a mapping to real world locations.
 */
public interface GeoShape extends  Geometry {
	
	/**
	 * The default extent for the shape. It is the minimum bounding rectangle for this shape.
	 */
	GeoExtent getExtent();

	/**
	 * Returns a polygon that defines the boundary for the shape.
	 */
	GeoPolygon getBoundary();
	
	/**
	 * Calculate the area of the shape.
	 */
	double calculateArea();
	
	/**
	 * Creates an intersection with the provided limits. If there is no intersection
	 * then null is returned.
	 * 
	 * @param limits
	 */
	GeoShape createIntersection(GeoExtent limits);
	
	/**
	 * Extract indices for the provided subset of this shape.
	 * @param subset
	 */
	IndexSet[] extractInidces(GeoShape subset);
}
