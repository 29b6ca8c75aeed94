package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.geom.Geometry;

/**
 * A Geometry Data Layer draws a single Geometry.
 */
public interface GeometryDataLayer {
	/**
	 * Returns the {@link Geometry} for this Layer.
	 * 
	 * @return geometry
	 */
	public abstract Geometry getGeometry();

	/**
	 * Sets the {@link Geometry} for this Layer.
	 * 
	 * @param geometry
	 */
	public abstract void setGeometry(Geometry geometry);

}
