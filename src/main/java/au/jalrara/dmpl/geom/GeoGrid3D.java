package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.util.Assert;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * The GeoGrid3D class combines a GeoGrid with z arrays, such as elevation,
 * for the grid coordinates. Grid methods are delegated to the wrapped grid.
 */
public class GeoGrid3D extends GeoGridBase implements Geometry3D, Serializable {

	/**
	 * Null after the no-argument constructor. Every delegating method then throws
	 * NullPointerException until a grid is set.
	 */
	protected GeoGrid xyGrid = null;

	// basic variations - see getZArray();
	protected ZArray[][] zData = null;

	// mainly for depth displays - convenience grid
	protected double[][] heights = null;

	// caching of calculated values
	VerticalExtent vextent;

	public GeoGrid3D() {
	}

	public GeoGrid3D(GeoGrid xyGrid, ZArray zData) {
		// A single z array is stored as a 1x1 uniform layout.
		Assert.that(xyGrid != null);
		Assert.that(zData != null);
		this.xyGrid = xyGrid;
		this.zData = new ZArray[1][1];
		this.zData[0][0] = zData;
	}

	public GeoGrid3D(GeoGrid xyGrid, ZArray[][] zData) {
		this.xyGrid = xyGrid;
		this.zData = zData;
		// z arrays may be uniform (1x1), one per grid node, or one per grid
		// cell
		Assert.that(xyGrid != null);
		Assert.that(zData != null);
		// Three layouts are accepted, with rows along e2 and columns along e1. For a 10 by 5 node
		// grid they are 1x1 (uniform), 5x10 (one per node) or 4x9 (one per cell).
		Assert.that((zData.length == 1 && zData[0].length == 1)
				|| (zData.length == xyGrid.getE2() && zData[0].length == xyGrid
						.getE1())
				|| (zData.length == xyGrid.getE2() - 1 && zData[0].length == xyGrid
						.getE1() - 1));
	}

	/** Returns our (ref) to geogrid */
	public GeoGrid getGrid() {
		return xyGrid;
	}

	/**
	 * Returns all z arrays of this grid.
	 */
	public ZArray[][] getZArrays() {
		return zData;
	}

	// access methods into the appropriate z array(s) using x/y coordinates;
	// these pass through the GeoGrid

	/**
	 * Returns the appropriate z array reference for the given x/y coordinate
	 */
	public ZArray getZArray(double x, double y) {
		try {
			GeoPoint ij = XYtoIJ(new GeoPoint(x, y));
			// The casts truncate fractional grid coordinates to the node below. Any failure,
			// including an out-of-bounds point, is reported as IllegalArgumentException.
			return getZArray((int)ij.getX(), (int)ij.getY());
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"Supplied grid coordinates did not match Geometry: ["
							+ x + "/" + y + "]");
		}
	}

	public void copy(GeoGrid g) {
		// Only the wrapped grid is updated. The z arrays and the cached vertical extent stay as
		// they were, and nothing happens if either grid is null.
		if (xyGrid != null && g != null)
			xyGrid.copy(g);
	}

	public VerticalExtent getVerticalExtent() {
		// Computed on the first call from zData[0][0] only, and kept afterwards.
		if (vextent == null)
			vextent = new VerticalExtent(zData[0][0]);
		return vextent;
	}

	/**
	 * Returns the appropriate z array reference for the given x/y coordinate
	 * index
	 */
	public ZArray getZArray(int i, int j) {
		Assert.that(i >= 0 && i < getE1());
		Assert.that(j >= 0 && j < getE2());
		// Uniform data uses the single z array for every node.
		if (isZDependentOnXY()) {
			// Per-cell layout: node (i, j) takes the cell below and to its left. Index 0 is
			// clamped to cell 0, so node (3, 2) maps to zData[1][2] and node (0, 0) maps to
			// zData[0][0].
			if (zData.length < getE2())
				return zData[j > 0 ? j - 1 : 0][i > 0 ? i - 1 : 0];
			else
				return zData[j][i];
		} else
			return zData[0][0]; // uniform
	}

	/**
	 * If the z values are dependent on x and y position, this will be true.
	 * System will then return unique z array according to index request.
	 */
	public boolean isZDependentOnXY() {

		// supplied grids can only contain multiple z mappings on the x/y grid or
		// a single z array only
		if (zData.length != 1 || zData[0].length != 1)
			return true;
		else
			return false;
	}

	/**
	 * For a given x/y index, returns the height from the heights grid if set,
	 * otherwise the last value of the z array for that index.
	 */
	public double getHeight(int i, int j) {
		ZArray za = getZArray(i, j);
		// getZArray is called first, so its index assertions apply even when a heights grid is
		// set. A heights grid takes precedence and is indexed [j][i].
		if (heights != null)
			return heights[j][i];
		else if (za != null)
			return za.data[za.data.length - 1];
		else
			return 0.0;
	}

	// delegate methods... passing through to the wrapped grid

	/**
	 * Gets the GeoExtent of this GeoShape, defined by the maximum and minimum
	 * x and y extents.
	 * 
	 * @return the extent of the geometry
	 */
	public GeoExtent getExtent() {
		return xyGrid.getExtent();
	}

	/**
	 * Gets a GeoPolygon object representing the minimum bounding extent of the
	 * geometry in XY space.
	 * 
	 * @return the bounding polygon of the geometry
	 */
	public GeoPolygon getBoundary() {
		return xyGrid.getBoundary();
	}

	/**
	 * Calculates the area of the shape
	 * 
	 * @return the area
	 */
	public double calculateArea() {
		return xyGrid.calculateArea();
	}

	/**
	 * Evaluates the rank of this Geometry
	 * 
	 * @return the number of dimension in this geometry
	 */
	public int rank() {
		return xyGrid.rank();
	}

	/**
	 * Gets information about the positional domain dimensionality of this
	 * geometry
	 * 
	 * @return an array of DimensionInfo objects, one for each dimension
	 */
	public DimensionInfo[] getDimensions() {
		return xyGrid.getDimensions();
	}

	/**
	 * Get the x coordinates of the grid; if input data is irregular, this will
	 * be the x coordinates of the grid nodes in E-W direction.
	 * 
	 * @return the x coordinates of the grid
	 */
	public double[][] getXCoords() {
		return xyGrid.getXCoords();
	}

	/**
	 * Get the y coordinates of the grid; if input data is irregular, this will
	 * be the y coordinates of the grid nodes in S-N direction.
	 * 
	 * @return the y coordinates of the grid
	 */
	public double[][] getYCoords() {
		return xyGrid.getYCoords();
	}

	/**
	 * Get the x coordinates of the grid centres.
	 * 
	 * @return the x coordinates of the grid centres
	 */
	public double[][] getXCentres() {
		return xyGrid.getXCentres();
	}

	/**
	 * Get the y coordinates of the grid centres.
	 * 
	 * @return the y coordinates of the grid centres
	 */
	public double[][] getYCentres() {
		return xyGrid.getYCentres();
	}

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
	public GeoPoint unvalidatedXYtoIJ(GeoPoint xy) {
		return xyGrid.unvalidatedXYtoIJ(xy);
	}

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
	public GeoPoint unvalidatedIJtoXY(GeoPoint ij) {
		return xyGrid.unvalidatedIJtoXY(ij);
	}

	/**
	 * Rotates the grid by the required angle
	 * 
	 * @param angle
	 *            the angle in degrees
	 */
	public void rotate(double angle) {
		xyGrid.rotate(angle);
	}

	/**
	 * Moves the grid vertically and horizontally by the supplied deltas
	 * 
	 * @param dx
	 *            the horizontal amount to move
	 * @param dy
	 *            the vertical amount to move
	 */
	public void move(double dx, double dy) {
		xyGrid.move(dx, dy);
	}

	/**
	 * Transforms geographic to grid i/j coordinates for the supplied xy
	 * coordinates, to arbitrary floating point resolution
	 * 
	 * @param xy
	 *            the supplied x/y coordinates
	 * @return the i/j grid coordinates
	 */
	public GeoPoint XYtoIJ(GeoPoint xy) throws GridOutOfBoundsException {
		return xyGrid.XYtoIJ(xy);
	}

	/**
	 * Transforms i/j grid coordinates to geographic for the supplied point to
	 * arbitrary precision
	 * 
	 * @param ij
	 *            the supplied i/j grid coordinates
	 * @return the point in x/y coordinates
	 */
	public GeoPoint IJtoXY(GeoPoint ij) throws GridOutOfBoundsException {
		return xyGrid.IJtoXY(ij);
	}

	/**
	 * Transforms geographic to grid i/j coordinates for the supplied xy point,
	 * rounded to an integral grid node.
	 * 
	 * @param xy
	 *            the supplied x/y coordinates
	 * @return the i/j grid coordinates
	 */
	public Point discreteXYtoIJ(GeoPoint xy) throws GridOutOfBoundsException {
		return xyGrid.discreteXYtoIJ(xy);
	}

	/**
	 * Transforms i/j grid coordinates to geographic for the supplied grid
	 * point
	 * 
	 * @param ij
	 *            the supplied i/j grid coordinates
	 * @return the point in x/y coordinates
	 */
	public GeoPoint discreteIJtoXY(Point ij) throws GridOutOfBoundsException {
		return xyGrid.discreteIJtoXY(ij);
	}

	/**
	 * Gets the point at the specified corner of the grid
	 * 
	 * @param location
	 *            the corner to return
	 */
	public GeoPoint getCorner(int location) {
		return xyGrid.getCorner(location);
	}

	/**
	 * Gets the point at the centre of the specified edge of the grid
	 * 
	 * @param location
	 *            the edge to locate
	 * @return the point defined at the edge's centre
	 */
	public GeoPoint getEdgeCentre(int location) {
		return xyGrid.getEdgeCentre(location);
	}

	/**
	 * Gets the origin of the grid
	 * 
	 * @return the origin of the grid
	 */
	public GeoPoint getOrigin() {
		return xyGrid.getOrigin();
	}

	/**
	 * Sets the origin point of the grid
	 * 
	 * @param o
	 *            the origin point of the grid
	 */
	public void setOrigin(GeoPoint o) {
		xyGrid.setOrigin(o);
	}

	/**
	 * Gets the defined grid extent in the east-west direction
	 * 
	 * @return the grid extent in grid points in the E1 direction
	 */
	public int getE1() {
		return xyGrid.getE1();
	}

	/**
	 * Sets the grid extent in the e1 direction
	 * 
	 * @param e1
	 *            grid extent in grid points in the E1 direction
	 */
	public void setE1(int e1) {
		xyGrid.setE1(e1);
	}

	/**
	 * Gets the defined grid extent in the north-south direction
	 * 
	 * @return the grid extent in grid points in the E2 direction
	 */
	public int getE2() {
		return xyGrid.getE2();
	}

	/**
	 * Sets the grid extent in the e2 direction
	 * 
	 * @param e2
	 *            grid extent in grid points in the E2 direction
	 */
	public void setE2(int e2) {
		xyGrid.setE2(e2);
	}

	/**
	 * Sets the projection object for the grid
	 * 
	 * @param proj
	 *            the projection for (the reverse project from) x/y coordinates
	 *            of this grid to latlong
	 */
	public void setProjection(MapProjection proj) {
		xyGrid.setProjection(proj);
	}

	/**
	 * Gets the projection object for the grid
	 * 
	 * @return the projection for (the reverse project from) x/y coordinates of
	 *         this grid to latlong
	 */
	public MapProjection getProjection() {
		return xyGrid.getProjection();
	}

	/**
	 * Gets the property editor of the wrapped grid
	 * 
	 * @return the property editor
	 */
	public PropertyEditor getPropertyEditor() {
		// This is the wrapped grid's editor, so its edits apply to the wrapped grid.
		return xyGrid.getPropertyEditor();
	}

	/**
	 * Adds a property change listener to the grid
	 * 
	 * @param pcl
	 *            the property change listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		xyGrid.addPropertyChangeListener(pcl);
	}

	/**
	 * Removes a property change listener from the grid
	 * 
	 * @param pcl
	 *            the property change listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		xyGrid.removePropertyChangeListener(pcl);
	}

	/**
	 * Creates a copy of the grid, sharing the z arrays
	 */
	public GeoGrid cloneGrid() {
		// The ZArray array is passed through as is, so the clone and this grid share the same z
		// data.
		return new GeoGrid3D(getGrid().cloneGrid(), getZArrays());
	}

	@Override
	public GeoGrid createSubGrid(int fromx, int fromy, int tox, int toy) {
		// Clamps the index ranges to the grid before building the RangeSets. For example, with e1
		// = 20, x from -3 to 50 becomes 0 to 20.
		return createSubGrid(
				new RangeSet((fromx >= 0 ? fromx : 0), (tox <= getE1() ? tox
						: getE1())),
				new RangeSet((fromy >= 0 ? fromy : 0), (toy <= getE2() ? toy
						: getE2())));
	}

	@Override
	public GeoGrid createSubGrid(IndexSet xs, IndexSet ys) {
		return null;
	}

}
