/*
 * Contract for map layers, implemented by MapDataLayer: initialisation, visibility, height and
 * time lookup, variable matching, per-point values and units, shape-tracking listeners, the
 * read-required flag and the display projection.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.readers.ShapeTrackingListener;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.GeometryDataLayer;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.proj.MapProjection;

/**
 * MapDataLayerInterface.java
 *
 * 
 * Interface to be implemented by map data layers.
 *
 */
public interface MapDataLayerInterface extends DataLayerInterface, GeometryDataLayer {

		/**
		 * Method used to initialise the data layer.
		 * 
		 */
		void init() throws PlotException, DataException;

		boolean doShow();
		
		double getHeight() throws DataException;
		double getTime() throws DataException;

		/**
		 * MapDataLayer matches case-insensitively against its stored name.
		 */
		boolean isVariable(String var);
		
		double[] getValues(GeoPoint ij);
		String[] getValueNames();
		String[] getValueUnits();

    String toString();

    boolean hasShapeTracking();
    void addShapeTrackingListener(ShapeTrackingListener l);
    void removeShapeTrackingListener(ShapeTrackingListener l);

    /**
     * Lets a caller check whether selection changes have left data that must be read again.
     */
    boolean doesRequireRead();

    void setDisplayProjection(MapProjection proj);
    MapProjection getDisplayProjection();
}
