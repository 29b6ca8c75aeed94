package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.ui.PropertyModel;

/**
 * A SharableDatalayer is a data Layer that is backed by an Object 
 */
public interface SharableDatalayer {

	//// data and meta-data
	
	/**
	 * Retrieves the layer's data
	 * @return the layer's data
	 */
	public Object getData();

	/**
	 * Retrieves the layer's {@link PropertyModel}
	 * @return the layer's {@link PropertyModel}
	 */
	public PropertyModel getPropertyModel();

	/**
	 * Retrieves the layer's {@link AxisExtent}
	 * @return the layer's {@link AxisExtent}
	 */
	public AxisExtent getAxisExtent();

	/**
	 * Retrieves the layer's variable name
	 * @return the layer's variable name
	 */
	public String getVariableName();

	/**
	 * Retrieves the source of the layers data 
	 * @return source of the layers data
	 */
	public String getDataSource();
	
	/**
	 * Is this dataLayers units metric or imperial
	 * @return true if metric
	 */
	public boolean isMetric();
	/////// transformations

	/**
	 * Converts project coords to geo-coords
	 * @param projCoords
	 * @return the geo-coords of the supplied project coords
	 */
	public GeoPoint[] forward(GeoPoint[] projCoords);

	/**
	 * Converts geo-coords to project coords
	 * @param geoCoords
	 * @return the project coords of the supplied geo-coords
	 */
	public GeoPoint[] inverse(GeoPoint[] geoCoords);
	
	//// data descriptors and drawing parameters
	
	/**
	 * The default plotting height for this SharableDatalayer
	 * @return the default plotting height for this SharableDatalayer
	 */
	public double getHeight();

	/**
	 * The plotting heights for this SharableDatalayer
	 * @return the plotting height for this SharableDatalayer
	 */
	public double[] getHeights();

	//// update support
	
	/**
	 * Add a Datalayer listener to this Datalayer
	 * @param dll the listener to be notified of changes
	 */
	public void addDataLayerListener(DataLayerListener dll);

	/**
	 * Remove a Datalayer listener from this Datalayer
	 * @param dll the listener not to be notified of changes anymore
	 */
	public void removeDataLayerListener(DataLayerListener dll);
	
	//// Painting interface
	
	/**
	 * The alpha transparency used to render the plot on a scale 0 to 1
	 * @return the alpha transparency used to render the plot on a scale 0 to 1
	 */
	public float getAlpha();
	
	/**
	 * The geometry initially associated with this layer
	 * @return the geometry initially associated with this layer
	 */
	public Geometry getGeometry();
}
