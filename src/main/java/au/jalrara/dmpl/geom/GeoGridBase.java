package au.jalrara.dmpl.geom;

import au.jalrara.app.Loggable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * This class is the base for all GeoGrid implementations. The point of this is
 * to provide a common set of methods for managing state variables such as
 * origin and e1 and e2.
 */
public abstract class GeoGridBase extends Loggable implements GeoGrid, Serializable
{
	/**
	 * Not serialized, so listeners registered here are not carried across serialization.
	 */
	protected transient PropertyChangeSupport changes = new PropertyChangeSupport(this);
	protected int e1;
	protected int e2;
	protected GeoPoint origin = new GeoPoint();
	protected MapProjection dataProjection;
	protected String name = null;
	protected boolean updatingInProcess = false;
	
	
	/** @return the name. */
	public String getName()
	{
		return name;
	}


	/* set the name.*/
	public void setName(String name)
	{
		this.name = name;
	}


	/**
	 * Creates a String describing this grid.
	 */
	public String toString()
	{
		return "GeoGridBase[e1 = " + e1 + ", e2 = " + e2 + ", origin = " + origin + "]";
	}


	//
	// Inherited from GeoShape
	//

	/**
	 * Returns the extent which encloses this shape.
	 */
	public GeoExtent getExtent()
	{
		// The bottom-left corner seeds both min and max, and the other three corners only widen them. This needs
		// every corner to be non-null, which getCorner gives only when e1 and e2 are at least 1.
		GeoPoint min = getCorner(BOTTOM_LEFT);
		GeoPoint max = new GeoPoint(min.getX(), min.getY());

		GeoPoint c = getCorner(BOTTOM_RIGHT);
		min.setLocation(c.getX() < min.getX() ? c.getX() : min.getX(), c.getY() < min.getY() ? c.getY() : min.getY());
		max.setLocation(c.getX() > max.getX() ? c.getX() : max.getX(), c.getY() > max.getY() ? c.getY() : max.getY());

		c = getCorner(TOP_RIGHT);
		min.setLocation(c.getX() < min.getX() ? c.getX() : min.getX(), c.getY() < min.getY() ? c.getY() : min.getY());
		max.setLocation(c.getX() > max.getX() ? c.getX() : max.getX(), c.getY() > max.getY() ? c.getY() : max.getY());

		c = getCorner(TOP_LEFT);
		min.setLocation(c.getX() < min.getX() ? c.getX() : min.getX(), c.getY() < min.getY() ? c.getY() : min.getY());
		max.setLocation(c.getX() > max.getX() ? c.getX() : max.getX(), c.getY() > max.getY() ? c.getY() : max.getY());

		// Width and height are the spread of the corners. For example, corner x values of 2, 10, 9
		// and 3 give minX 2 and width 8.
		return new GeoExtent(min.getX(), min.getY(), max.getX() - min.getX(), max.getY() - min.getY());
	}


	/**
	 * Return this shape's boundary as a polygon. Returns null.
	 */
	public GeoPolygon getBoundary()
	{
		return null;
	}


	/**
	 * This doesn't actually do anything. To get the area of a grid, get its
	 * boundary and calculate the area of that.
	 */
	public double calculateArea()
	{
		// NaN signals that the base class computes no area.
		return Double.NaN;
	}


	/**
	 * @return 2
	 */
	public int rank()
	{
		return 2;
	}


	//
	// Inherited from GeoGrid
	//

	/**
	 * Returns a sub-grid of this grid which contains the tiles defined by the
	 * range objects in the 2D region passed in.
	 * 
	 * @param fromx
	 *            - the e1-index of the first tile.
	 * @param fromy
	 *            - the e2-index of the first tile.
	 * @param tox
	 *            - the e1-index of the last tile.
	 * @param toy
	 *            - the e2-index of the last tile.
	 * @return The sub-grid.
	 */
	public GeoGrid createSubGrid(int fromx, int fromy, int tox, int toy)
	{
		// Only the outer ends are clamped. For example, with e1 = 10, fromx = -3 and tox = 12
		// become 0..9. A fromx beyond the grid or a negative tox is passed on unchanged.
		return createSubGrid(new RangeSet(fromx >= 0 ? fromx : 0, tox < getE1() ? tox : getE1() - 1),
				new RangeSet(fromy >= 0 ? fromy : 0, toy < getE2() ? toy : getE2() - 1));
	}


	// Intersect the grid's boundary with the given extent.
	public GeoShape createIntersection(GeoExtent limits)
	{
		// The base getBoundary returns null, so this works only where a subclass supplies a
		// boundary.
		GeoPolygon intersectB = (GeoPolygon) (getBoundary().createIntersectiont(limits));
		if (intersectB == null) return null;

		return intersectB;
	}


	public DimensionInfo[] getDimensions()
	{
		// Passes one less than the size, e.g. 4 for e1 = 5. GeoJavaImage passes the full width
		// instead.
		DimensionInfo e1DimInfo = new DimensionInfo("e1", e1 - 1);
		DimensionInfo e2DimInfo = new DimensionInfo("e2", e2 - 1);

		return new DimensionInfo[]
		{ e1DimInfo, e2DimInfo };
	}


	/**
	 * @return an array containing the x-coordinates of the centre of each cell.
	 *         This is a [e1-1][e2-1] array.
	 */
	public double[][] getXCentres()
	{
		double[][] g = getXCoords();
		// Centres come from the four surrounding node coordinates, so the result is one smaller in
		// each direction. For example, nodes at x 0 and 2 give a centre at 1. The coords array
		// needs at least one row.
		double[][] c = new double[g.length - 1][g[0].length - 1];
		for (int i = 0; i < g.length - 1; i++)
		{
			for (int j = 0; j < g[0].length - 1; j++)
			{
				c[i][j] = (g[i][j] + g[i + 1][j] + g[i + 1][j + 1] + g[i][j + 1]) / 4;
			}
		}
		return c;
	}


	/**
	 * @return an array containing the y-coordinates of the centre of each cell.
	 *         This is a [e1-1][e2-1] array.
	 */
	public double[][] getYCentres()
	{
		double[][] g = getYCoords();
		double[][] c = new double[g.length - 1][g[0].length - 1];
		for (int i = 0; i < g.length - 1; i++)
		{
			for (int j = 0; j < g[0].length - 1; j++)
			{
				c[i][j] = (g[i][j] + g[i + 1][j] + g[i + 1][j + 1] + g[i][j + 1]) / 4;
			}
		}
		return c;
	}


	/**
	 * @return the y-coordinate of the centre of the grid.
	 */
	public double getYCentre()
	{
		GeoPoint top = getEdgeCentre(TOP);
		GeoPoint bottom = getEdgeCentre(BOTTOM);
		// Midpoint of the bottom and top edge centres, e.g. bottom 10 and top 4 give 7. Edge
		// centres use e2 / 2 rounded down, so on an even count the node sits just past the middle.
		return bottom.getY() - (bottom.getY() - top.getY()) / 2d;
	}


	/**
	 * @return the x-coordinate of the centre of the grid.
	 */
	public double getXCentre()
	{
		GeoPoint left = getEdgeCentre(LEFT);
		GeoPoint right = getEdgeCentre(RIGHT);
		return right.getX() - (right.getX() - left.getX()) / 2d;
	}


	/**
	 * Moves the grid by dx and dy.
	 */
	public void move(double dx, double dy)
	{
		setOrigin(new GeoPoint(origin.getX() + dx, origin.getY() + dy));
	}


	/**
	 * Convert an XY position within the grid to an IJ index position. Calls
	 * unvalidatedXYtoIJ and then does a check to see if the values inside the
	 * grid boundaries.
	 * 
	 * @param xy
	 *            The XY position.
	 * @return the IJ position as a GeoPoint.
	 * 
	 * @exception GridOutOfBoundsException
	 *                if the result is not within the grid.
	 */
	public GeoPoint XYtoIJ(GeoPoint xy) throws GridOutOfBoundsException
	{
		GeoPoint ij = unvalidatedXYtoIJ(xy);
		// Fractional indices up to but not including e1 and e2 are accepted, e.g. 9.99 when e1 =
		// 10. A null result from the conversion is also rejected.
		if (ij == null || ij.getX() < 0 || ij.getX() >= e1 || ij.getY() < 0 || ij.getY() >= e2)
		{
			throw new GridOutOfBoundsException("XYGrid.XYtoIJ: Could not convert: "
					+ "specified position not within the grid.");
		}
		return ij;
	}


	/**
	 * Convert an IJ index position within the grid to an XY position.
	 * Checks to see if the values are inside the grid boundaries before calling
	 * unvalidatedIJtoXY.
	 * 
	 * @param ij
	 *            The IJ position.
	 * @return the XY position as a GeoPoint.
	 * 
	 * @exception GridOutOfBoundsException
	 *                if the value is not within the grid.
	 */
	public GeoPoint IJtoXY(GeoPoint ij) throws GridOutOfBoundsException
	{
		// Checked before conversion, so unvalidatedIJtoXY only ever sees indices inside the grid.
		if (ij.getX() < 0 || ij.getX() >= e1 || ij.getY() < 0 || ij.getY() >= e2)
		{
			throw new GridOutOfBoundsException("XYGrid.IJtoXY: Could not convert: "
					+ "specified position not with the grid.");
		}
		return unvalidatedIJtoXY(ij);
	}


	/**
	 * Convert an XY position within the grid to an IJ index position. Calls
	 * XYtoIJ and then truncates the values to integers.
	 * 
	 * @param xy
	 *            The XY position.
	 * @return the IJ position as a java.awt.Point.
	 * 
	 * @exception GridOutOfBoundsException
	 *                if the result is not within the grid.
	 */
	public Point discreteXYtoIJ(GeoPoint xy) throws GridOutOfBoundsException
	{
		GeoPoint c = XYtoIJ(xy);
		// The values are already known to be at least 0, so the int cast acts as floor, e.g. 3.7
		// becomes 3.
		return new Point((int) (c.getX()), (int) (c.getY()));
	}


	/**
	 * Convert an IJ position within the grid to an XY index position. Calls
	 * IJtoXY after transformng the values to double-precision numbers.
	 * 
	 * @param ij
	 *            The IJ position.
	 * @return the XY position as a GeoPoint.
	 * 
	 * @exception GridOutOfBoundsException
	 *                if the result is not within the grid.
	 */
	public GeoPoint discreteIJtoXY(Point ij) throws GridOutOfBoundsException
	{
		return IJtoXY(new GeoPoint(ij.x, ij.y));
	}


	/**
	 * Get the coordinates of one of the four core corners of the grid. For
	 * irregular grids, this is not necessarily the extreme corner of the
	 * rectangular extent, only the XY location of one of the corners of the
	 * grid.
	 * 
	 * @param location
	 *            the position to be retrieved.
	 * 
	 * @return the position of the corner, expressed as an XY coordinate. Null
	 *         if the position is outside 0-3.
	 */
	public GeoPoint getCorner(int location)
	{
		try
		{
			switch (location)
			{
			// Corners go round the grid in order: (0,0), (e1-1,0), (e1-1,e2-1), (0,e2-1).
			case BOTTOM_LEFT:
				return discreteIJtoXY(new Point(0, 0));
			case BOTTOM_RIGHT:
				return discreteIJtoXY(new Point(e1 - 1, 0));
			case TOP_RIGHT:
				return discreteIJtoXY(new Point(e1 - 1, e2 - 1));
			case TOP_LEFT:
				return discreteIJtoXY(new Point(0, e2 - 1));
			}
		}
		catch (GridOutOfBoundsException e)
		{
			// Reached when e1 or e2 is below 1, because IJtoXY rejects every index.
			return null;
		}
		return null;
	}


	/**
	 * Gets the coordinates at the centre of an edge of the grid.
	 * 
	 * @param location
	 *            the location where 0 = top edge, 1 = right edge, 2 = bottom
	 *            edge and 3 = left edge.
	 * 
	 * @return the position of the point.
	 */
	public GeoPoint getEdgeCentre(int location)
	{
		try
		{
			switch (location)
			{
			case TOP:
				// "Top" is the largest second index and "bottom" is index 0.
				return discreteIJtoXY(new Point(e1 / 2, e2 - 1));
			case RIGHT:
				return discreteIJtoXY(new Point(e1 - 1, e2 / 2));
			case BOTTOM:
				return discreteIJtoXY(new Point(e1 / 2, 0));
			case LEFT:
				return discreteIJtoXY(new Point(0, e2 / 2));
			}
		}
		catch (GridOutOfBoundsException e)
		{
			return null;
		}
		return null;
	}


	/**
	 * Gets the location of the primary corner of the grid.
	 * 
	 * @return the corner.
	 */
	public GeoPoint getOrigin()
	{
		return origin;
	}


	/**
	 * Sets the location of the primary corner of the grid.
	 * 
	 * @param o
	 *            the origin.
	 */
	public void setOrigin(GeoPoint o)
	{
		// A copy is needed because origin is updated in place. Without it, the old and new values
		// would be the same object, and the event would report no change.
		GeoPoint oldValue = new GeoPoint(origin.getX(), origin.getY());
		if (oldValue.equals(o)) return;
		origin.setLocation(o.getX(), o.getY());
		// Constants are recomputed before firing, so listeners see the updated grid.
		computeConstants();
		// The new value is the live origin object itself, which changes with any later move.
		changes.firePropertyChange("xy.grid.origin", oldValue, origin);
	}


	/**
	 * Get the dimension of the first index.
	 * 
	 * @return the number of increments along the first index.
	 */
	public int getE1()
	{
		return e1;
	}


	/**
	 * Sets the dimension of the first index.
	 * 
	 * @param e1
	 *            the number of increments along the first index.
	 */
	public void setE1(int e1)
	{
		Integer oldValue = new Integer(this.e1);
		Integer newValue = new Integer(e1);
		// Equal values return early and skip the recompute.
		if (oldValue.equals(newValue)) return;
		this.e1 = e1;
		computeConstants();
		changes.firePropertyChange("xy.grid.e1", oldValue, newValue);
	}


	/**
	 * Gets the dimension of the second index.
	 * 
	 * @return the number of increments along the second index.
	 */
	public int getE2()
	{
		return e2;
	}


	/**
	 * Sets the dimension of the second index.
	 * 
	 * @param e2
	 *            the number of increments along the second index.
	 */
	public void setE2(int e2)
	{
		Integer oldValue = new Integer(this.e2);
		Integer newValue = new Integer(e2);
		if (oldValue.equals(newValue)) return;
		this.e2 = e2;
		computeConstants();
		changes.firePropertyChange("xy.grid.e2", oldValue, newValue);
	}


	/**
	 * Set the projection for converting from XY coordinates to latitude and
	 * longitude.
	 * 
	 * @param proj
	 *            the projection to be used.
	 */
	public void setProjection(MapProjection proj)
	{
		if (dataProjection == proj) return;
		// Projections with equal toString text count as the same, so no recompute and no event.
		if (dataProjection != null && proj != null && proj.toString().equals(dataProjection.toString())) return;
		// Listeners receive the previous projection as the old value.
		MapProjection oldProj = dataProjection;
		dataProjection = proj;
		computeConstants();
		changes.firePropertyChange("xy.grid.projection", oldProj, dataProjection);
	}


	/**
	 * @return the projection.
	 */
	public MapProjection getProjection()
	{
		return dataProjection;
	}


	/**
	 * Recalculates any working constants used by the grid. This method must be
	 * called if there are any changes to the grid's parameters. This
	 * implementation does nothing.
	 */
	protected void computeConstants()
	{
	}


	/**
	 * Add a property change listener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		changes.addPropertyChangeListener(pcl);
	}


	/**
	 * Remove a property change listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener pcl)
	{
		changes.removePropertyChangeListener(pcl);
	}


	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		changes = new PropertyChangeSupport(this);
	}


	/**
	 * @return the updatingInProcess
	 */
	public boolean isUpdatingInProcess()
	{
		return updatingInProcess;
	}


	/**
	 * Sets whether (or not) an update is in process. When set to false, the
	 * grid should update. Area calculations are performed as well, if required.
	 * This implementation simply sets the boolean and does not perform any else
	 * sort of updating.
	 * 
	 * @param updatingInProcess
	 *            the update status.
	 */
	public void setUpdatingInProcess(boolean updatingInProcess)
	{
		this.updatingInProcess = updatingInProcess;
		// The result is discarded, so this has an effect only through a subclass calculateArea
		// with side effects.
		if (!updatingInProcess) calculateArea();
	}


	public IndexSet[] extractInidces(GeoShape subset)
	{
		return null;
	}


}
