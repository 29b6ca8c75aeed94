package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.PropertyEditorControls;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Point;
import java.beans.PropertyChangeListener;

/**
 * This interface is implemented both by grids with a simple global mapping of
 * geographic coordinates (lat/long) to some other projected x/y coordinates,
 * and also more complex grids which cannot be mapped to the projected domain.
 */
public interface GeoGrid extends GeoShape, PropertyEditorControls {

    /** The property name for the grid x dimension (e1) */
    public static final String E1 = "xy.grid.e1";

    /** The property name for the grid y dimension (e2) */
    public static final String E2 = "xy.grid.e2";

    /** The property name for the grid origin */
    public static final String ORIGIN = "xy.grid.origin";

    /** The property name for the projection */
    public static final String PROJECTION = "xy.grid.projection";

    /** Constant to represent the bottom-left corner of the grid */
    public static final int BOTTOM_LEFT = 0;

    /** Constant to represent the bottom-right corner of the grid */
    public static final int BOTTOM_RIGHT = 1;

    /** Constant to represent the top-right corner of the grid */
    public static final int TOP_RIGHT = 2;

    /** Constant to represent the top-left corner of the grid */
    public static final int TOP_LEFT = 3;

    /** Constant to represent the bottom of the grid */
    public static final int BOTTOM = 2;

    /** Constant to represent the right of the grid */
    public static final int RIGHT = 1;

    /** Constant to represent the top of the grid */
    public static final int TOP = 0;

    /** Constant to represent the left of the grid */
    public static final int LEFT = 3;

    /**
     * Get the x coordinates of the grid; if input data is irregular, this will
     * be the x coordinates of the grid nodes in E-W direction.
     * 
     * @return the x coordinates of the grid
     */
    public double[][] getXCoords();

    /**
     * Get the y coordinates of the grid; if input data is irregular, this will
     * be the y coordinates of the grid nodes in S-N direction.
     * 
     * @return the y coordinates of the grid
     */
    public double[][] getYCoords();

    /**
     * Get the x coordinates of the grid centres.
     * 
     * @return the x coordinates of the grid centres
     */
    public double[][] getXCentres();

    /**
     * Get the y coordinates of the grid centres.
     * 
     * @return the y coordinates of the grid centres
     */
    public double[][] getYCentres();

    /**
     * Transforms geographic to grid i/j coordinates for the supplied xy
     * coordinates without validating if the point is within the current
     * constraints of the grid. This allows the transformation routine to return
     * a point that may be negative or outside the grid bounds.
     * 
     * @param xy
     *            the supplied x/y coordinates
     * @return the i/j grid coordinates
     */
    public GeoPoint unvalidatedXYtoIJ(GeoPoint xy);

    /**
     * Transforms i/j grid coordinates to geographic for the supplied point
     * without validating if the point is within the current constraints of the
     * grid. This allows the transformation routine to return a point that may
     * be negative or outside the grid bounds.
     * 
     * @param ij
     *            the supplied i/j grid coordinates
     * @return the point in x/y coordinates
     */
    public GeoPoint unvalidatedIJtoXY(GeoPoint ij);

    /**
     * Rotates the grid by the required angle
     * 
     * @param angle
     *            the angle in degrees
     */
    public void rotate(double angle);

    /**
     * Moves the grid vertically and horizontally by the supplied deltas
     * 
     * @param dx
     *            the horizontal amount to move
     * @param dy
     *            the vertical amount to move
     */
    public void move(double dx, double dy);

    /**
     * Copy a geo grid into this one
     * 
     * @param g
     *            the grid to copy in
     */
    public void copy(GeoGrid g);

    /**
     * Transforms geographic to grid i/j coordinates for the supplied xy
     * coordinates, to arbitrary floating point resolution
     * 
     * @param xy
     *            the supplied x/y coordinates
     * @return the i/j grid coordinates
     */
    public GeoPoint XYtoIJ(GeoPoint xy) throws GridOutOfBoundsException;

    /**
     * Transforms i/j grid coordinates to geographic for the supplied point to
     * arbitrary precision
     * 
     * @param ij
     *            the supplied i/j grid coordinates
     * @return the point in x/y coordinates
     */
    public GeoPoint IJtoXY(GeoPoint ij) throws GridOutOfBoundsException;

    /**
     * Transforms geographic to grid i/j coordinates for the supplied xy point,
     * rounded to an integral grid node.
     * 
     * @param xy
     *            the supplied x/y coordinates
     * @return the i/j grid coordinates
     */
    public Point discreteXYtoIJ(GeoPoint xy) throws GridOutOfBoundsException;

    /**
     * Transforms i/j grid coordinates to geographic for the supplied grid
     * point
     * 
     * @param ij
     *            the supplied i/j grid coordinates
     * @return the point in x/y coordinates
     */
    public GeoPoint discreteIJtoXY(Point ij) throws GridOutOfBoundsException;

    /**
     * Gets the point at the specified corner of the grid
     * 
     * @param location
     *            the corner to return
     */
    public GeoPoint getCorner(int location);

    /**
     * Gets the point at the centre of the specified edge of the grid
     * 
     * @param location
     *            the edge to locate
     * @return the point defined at the edge's centre
     */
    public GeoPoint getEdgeCentre(int location);

    /**
     * Gets the origin of the grid
     * 
     * @return the origin of the grid
     */
    public GeoPoint getOrigin();

    /**
     * Sets the origin point of the grid
     * 
     * @param origin
     *            the origin point of the grid
     */
    public void setOrigin(GeoPoint origin);

    /**
     * Gets the defined grid extent in the east-west direction
     * 
     * @return the grid extent in grid points in the E1 direction
     */
    public int getE1();

    /**
     * Sets the grid extent in the e1 direction
     * 
     * @param e1
     *            grid extent in grid points in the E1 direction
     */
    public void setE1(int e1);

    /**
     * Gets the defined grid extent in the north-south direction
     * 
     * @return the grid extent in grid points in the E2 direction
     */
    public int getE2();

    /**
     * Sets the grid extent in the e2 direction
     * 
     * @param e2
     *            grid extent in grid points in the E2 direction
     */
    public void setE2(int e2);

    /**
     * Sets the projection object for the grid
     * 
     * @param projection
     *            the projection for (the reverse project from) x/y coordinates
     *            of this grid to latlong
     */
    public void setProjection(MapProjection projection);

    /**
     * Gets the projection object for the grid
     * 
     * @return the projection for (the reverse project from) x/y coordinates of
     *         this grid to latlong
     */
    public MapProjection getProjection();

    /**
     * Adds a property change listener to the grid
     * 
     * @param listener
     *            the property change listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a property change listener from the grid
     * 
     * @param listener
     *            the property change listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Creates a copy of the grid
     * 
     * @return a clone of the grid
     */
    public GeoGrid cloneGrid();

    /**
     * Creates a child grid using the supplied grid index ranges.
     * 
     * @param fromx
     *            the x range from
     * @param fromy
     *            the y range from
     * @param tox
     *            the x range to
     * @param toy
     *            the y range to
     * @return the child grid
     */
    public GeoGrid createSubGrid(int fromx, int fromy, int tox, int toy);

    /**
     * Creates a child grid using the supplied range sets
     * 
     * @param xs
     *            the x range subset
     * @param ys
     *            the y range subset
     * @return the child grid
     */
    public GeoGrid createSubGrid(IndexSet xs, IndexSet ys);

}
