package au.jalrara.dmpl.maptiles;

import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.DataConstants;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;

import java.awt.Graphics;

/**
 * An interface that describes the data in a tile (or region) of a spatial
 * extent.
 */
public interface MapTile extends DataConstants {

	/**
	 * A constant for naming the special "data value" for a map tile (e.g. 
	 * in the case of a digital elevation model this may be named "height").
	 * 
	 * @see MapTile#get(GeoPoint)
	 */
	public static final String VALUE_NAME = "height";
	
	/**
	 * Paints the Tile onto the supplied graphic region. The tile 
	 * specifies how to paint using the supplied rendering 
	 * parameters (in the form of {@link MapTileRenderProperties}.
	 * 
	 * @param g
	 * @param rg
	 * @param properties
	 * @throws PlotException
	 */
	void draw(Graphics g, MapPlotRegionGraphics rg, MapTileRenderProperties properties) throws PlotException;

	/**
	 * Gets an {@link IndexedProperties} that describe data at
	 * the point.
	 * 
	 * @param gp
	 * @return The properties at the point, null is the tile does not contain the point
	 */
	IndexedProperties get(GeoPoint gp);

	/**
	 * Gets the particular value in the set of properties at a point.
	 * 
	 * @param gp
	 * @param index The index into the properties
	 * @return A property value at the point
	 * @throws ArrayIndexOutOfBoundsException
	 * @throws IllegalArgumentException Thrown when the MapTile does not contain the point
	 */
	double getValue(GeoPoint gp, int index);

	/**
	 * Performs data extraction for an extent. This could be 
	 * for reprojection, export of screen shot etc.
	 * 
	 * @param gp
	 * @return The data for the extent
	 */
	Object get(GeoExtent gp);

	/**
	 * Returns the centre (geographically) of this tile's spatial domain.
	 * 
	 * @return
	 */
	GeoPoint getRegionCentre();

	/**
	 * Returns the extent (geographically) of this tile's spatial domain.
	 * 
	 * @return
	 */
	GeoExtent getRegionExtent();

	/**
	 * Returns the centre of the quantised region point.
	 * This could be for example the pixel centres in the case of a 
	 * raster.
	 * 
	 * @param point
	 * @return The actual geo point that would be used in a get query
	 */
	GeoPoint getRegionCellCentre(GeoPoint point);
}
