package au.jalrara.dmpl.geom;

import au.jalrara.app.util.event.BusyListener;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Image;

/**
 * 
 * This interface is used for handling images, commonly used for raster data.
 */
public interface GeoImage extends GeoShape
{
	/**
	 * @return the image.
	 */
	public Image getImage();


	/**
	 * @return the bounding rectangle of the image.
	 */
	public GeoRectangle getRegion();


	/**
	 * @return the projection.
	 */
	public MapProjection getProjection();


	/**
	 * Converts the image from the current projection to the target projection.
	 * 
	 * @param newProj
	 *            the new projection.
	 * @param blistener
	 *            the busy listener for the action.
	 * @return the new image.
	 */
	public GeoImage remap(MapProjection newProj, BusyListener blistener);


	/**
	 * Frees up any resources used by the image.
	 */
	public void flush();
}
