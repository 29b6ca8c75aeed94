/*
 * Static helpers over DataHandler sources: they turn heights and times into layer and record
 * indexes and back, cut a variable's horizontal index ranges down to a geographic extent, sample
 * bathymetry onto grid cells, classify coordinate names, and split graph edges into per-cell
 * distances for vertical sections. getXYSubset is the shared cut: the handler-based getBathyGrid
 * calls it once per cell, and DataExtractionRunner calls it for gridded variables when an extent
 * is given. getBathyGrid given a file name tries map tiles first, and opens the file as a data
 * handler only when the tile path returns null. The tile-based methods normalise the longitude of
 * the extent passed in, so the caller's GeoExtent is changed. DataExtractionRunner runs on its own
 * thread and hands its DataBlock to a StateListener.
 */
package au.jalrara.dmpl.data;

import au.jalrara.app.util.LoggableThread;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.NumUtils;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;
import au.jalrara.data.DataBlock;
import au.jalrara.data.DataException;
import au.jalrara.data.DataUtilities;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.data.handlers.NDimDataHandler;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGridBase;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPoint3D;
import au.jalrara.dmpl.geom.GeoShape;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.GeometryUtilities;
import au.jalrara.dmpl.geom.GridOutOfBoundsException;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.graph.Graph;
import au.jalrara.dmpl.graph.VertexPoint;
import au.jalrara.dmpl.maptiles.CachedMapTileReader;
import au.jalrara.dmpl.maptiles.MapTile;
import au.jalrara.dmpl.maptiles.MapTileFactory;
import au.jalrara.dmpl.maptiles.MapTileIterator;
import au.jalrara.dmpl.maptiles.MapTileReader;
import au.jalrara.dmpl.plot.primitives.GeoSegment;
import au.jalrara.dmpl.proj.MapProjection;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Unqualified calls such as getActualIndex, getActualValue, valid, logger, debugStatic and
 * errorStatic resolve to static members inherited from DataUtilities or its ancestors. Every
 * method of this class itself is static, and instance state lives only in the nested classes.
 */
public class DataHandlerUtilities extends DataUtilities {
	public static final String SEDIMENT_POSTFIX = "_sed";

	/**
	 * Returns the layer index for a height on the Z axis of the first name in a comma-separated
	 * list, so "temp,salt" checks only temp. The result is 0 when Z varies in time or there are no
	 * heights, and -1 when the height lies outside the Z array's absolute range.
	 */
	public static int getLayer(DataHandler dataHandler, double height, String variable) throws DataException {
		int layer = 0;
		double[] heights = null;
		String[] var = variable.split(",");
		if (dataHandler.isTimeVaryingZ(var[0])) {
			return 0;
		}
		// Only record 0 is read, because the time-varying case has already returned 0 above.
		ZArray za = dataHandler.getZArray(var[0], 0);
		if (za != null) {
			heights = za.getHeights();
		}

		if (heights != null) {
			// The last argument tells getActualIndex that the heights run downward: for heights
			// [0, -5, -10] the first exceeds the last, so it is true. The two range tests below
			// can still replace this index with -1.
			layer = getActualIndex(heights, height, heights[0] > heights[heights.length - 1]);
			if (height < za.getAbsoluteMin()) {
				return -1;
			}
			if (height > za.getAbsoluteMax()) {
				return -1;
			}
		}

		return layer;
	}

	/**
	 * Returns the height of a layer in the given record's Z array, clamping the layer into the
	 * array: with three heights, layer 5 gives heights[2] and layer -1 gives heights[0]. The
	 * result is NaN when that record has no Z array or no heights.
	 */
	public static double getHeight(DataHandler dataHandler, int layer, String variable, int record) throws DataException {
		double[] heights = null;
		ZArray za = dataHandler.getZArray(variable, record);
		if (za != null) {
			heights = za.getHeights();
		}

		if (heights != null) {
			if (layer >= heights.length) {
				return heights[heights.length - 1];
			}
			if (layer < 0) {
				return heights[0];
			}
			return heights[layer];
		} else {
			return Double.NaN;
		}
	}

	/**
	 * Maps a time to a record: the value from getActualValue is matched by exact equality against
	 * the handler's times, and the first equal entry gives the index. NaN gives -1, while no time
	 * axis or no exact match leaves the result at 0.
	 */
	public static int getRecord(DataHandler dataHandler, double time) throws DataException {
		int record = 0;
		if (dataHandler.getTimes() != null) {
			double actualTime = getActualValue(dataHandler.getTimes(), time, false);
			if (Double.isNaN(actualTime)) {
				return -1;
			}
			for (int i = 0; i < dataHandler.getTimes().length; i++) {
				if (actualTime == dataHandler.getTimes()[i]) {
					record = i;
					break;
				}
			}
		}

		return record;
	}

	/**
	 * The loop is equivalent to times[record] for 0 <= record < getNumberRecords(). Any other
	 * record, or a handler without times, gives 0. The bound is the record count, not the length
	 * of the times array.
	 */
	public static double getTime(DataHandler dataHandler, int record) throws DataException {
		double time = 0;
		if (dataHandler.getTimes() != null) {
			for (int i = 0; i < dataHandler.getNumberRecords(); i++) {
				if (record == i) {
					time = dataHandler.getTimes()[i];
					break;
				}
			}
		}

		return time;
	}

	/**
	 * Get the I and J indexes of the cells that border or touch the region
	 * given.
	 */
	public static IndexSet[] getXYSubset(DataHandler dataHandler, DataVariable dataVariable, GeoExtent extent) throws DataException {
		// After either grid path, entry 0 holds the row (y) range and entry 1 the column (x)
		// range. Both entries stay null when the geometry is neither a grid nor a shape.
		RangeSet[] indexset = new RangeSet[2];
		// The geometry of record 0 comes from the coordinate handler. An empty result leaves
		// nothing to cut, so a DataException is thrown.
		Geometry[] geom = dataHandler.getCoordinateDataHandler().getGeometry(dataVariable.getName(), 0);
		if (geom == null || geom.length < 1) {
			throw new DataException("Variable: '" + dataVariable.getName() + "' does not seem to be gridded!!");
		}
		if (geom[0] instanceof GeoGrid) {
			GeoGrid grid = (GeoGrid) geom[0];
			GeoPoint xy;
			// All four extent corners are converted to fractional grid I/J. A
			// GridOutOfBoundsException from any of them abandons the corner approach and takes the
			// one-dimensional coordinate route in the catch below.
			try {
				xy = new GeoPoint(extent.getMinX(), extent.getMinY());
				// The result of this first conversion is not kept, and only its exception takes
				// effect. The column range uses the top-left and top-right corners, and the row
				// range the top-right and bottom-right.
				grid.XYtoIJ(xy);
				xy = new GeoPoint(extent.getMaxX(), extent.getMinY());
				GeoPoint br = grid.XYtoIJ(xy);
				xy = new GeoPoint(extent.getMaxX(), extent.getMaxY());
				GeoPoint tr = grid.XYtoIJ(xy);
				xy = new GeoPoint(extent.getMinX(), extent.getMaxY());
				GeoPoint tl = grid.XYtoIJ(xy);

				// Each range is widened by one cell on each side and clamped to the grid, so cells
				// that only touch the extent are included. For example, corner columns 4.6 and 9.2
				// give columns 3 to 10. Entry 1 is the column (x) range and entry 0 the row (y)
				// range. The rows run from the lower to the higher row of the max-Y and min-Y
				// corners, so grids whose latitudes run either way are cut alike.
				indexset[1] = new RangeSet(Math.max((int) tl.x - 1, 0), Math.min((int) tr.x + 1, grid.getE1() - 1));// x
																												// dim
				indexset[0] = new RangeSet(Math.max((int) Math.min(tr.y, br.y) - 1, 0), Math.min((int) Math.max(tr.y, br.y) + 1, grid.getE2() - 1));// y
																												// dim

			} catch (GridOutOfBoundsException e) {
				// This route works only when the coordinate handler is geographic and the
				// convention names both an X and a Y coordinate variable. Each of them is read
				// whole for record 0 and must have rank 1. Otherwise an IllegalStateException, not
				// a DataException, leaves the method.
				DataVariable xvar = dataHandler.getCoordinateDataHandler().getCoordConvention().getXCoordinate(dataVariable);
				DataVariable yvar = dataHandler.getCoordinateDataHandler().getCoordConvention().getYCoordinate(dataVariable);
				if (xvar != null && yvar != null && dataHandler.getCoordinateDataHandler().isGeographic()) {
					// Try to extract the partial range from x and y 1d
					// dimensions
					DataRecordContainer data = dataHandler.getData(new DataViewRequest(xvar.getName(), new RangeSet(0), DimensionInfo.getIndexSets(xvar.getDimensions()), DataViewRequest.HORIZONTAL_VIEW));
					DataContainer dx = data.getDataContainer(0);
					if (dx.rank() != 1) {
						throw new IllegalStateException("The variable '" + dataVariable.getName() + "' x dimension does not seem to be 1 dimensional, failed to extract x and y dependencies rank: " + dx.rank() + "!");
					}
					data = dataHandler.getData(new DataViewRequest(yvar.getName(), new RangeSet(0), DimensionInfo.getIndexSets(yvar.getDimensions()), DataViewRequest.HORIZONTAL_VIEW));
					DataContainer dy = data.getDataContainer(0);
					if (dy.rank() != 1) {
						throw new IllegalStateException("The variable '" + dataVariable.getName() + "' x dimension does not seem to be 1 dimensional, failed to extract x and y dependencies rank: " + dy.rank() + "!");
					}

					// The X coordinates give the column range. Unlike the grid path, these ranges
					// are not widened by a cell on each side; they run from the index of one
					// extent bound to the other.
					double[] dd = dx.getDouble1D(0);
					boolean found = false;
					double minX = extent.getMinX();
					double maxX = extent.getMaxX();
					// The axis is treated as inverted when the lower bound is larger in magnitude
					// and the first coordinate exceeds it. In that case the range starts at the
					// index of the max bound and ends at the index of the min bound.
					boolean inverted = (Math.abs(minX) > Math.abs(maxX) && dd[0] > minX);
					int ii;
					// a range that would cover a single coordinate is widened by one
					if (inverted) {
						ii = DataUtilities.getActualIndex(dd, maxX, inverted);
						indexset[0] = new RangeSet(ii);
						ii = DataUtilities.getActualIndex(dd, minX, inverted);
						// For example, if both bounds fall on index 7 of 20 coordinates, the range
						// becomes 7 to 8. At the last index it stays one wide.
						if (ii == indexset[0].start() && ii < dd.length - 1) {
							ii++;
						}
						indexset[0].setEnd(ii);
					} else {
						ii = DataUtilities.getActualIndex(dd, minX, inverted);
						indexset[0] = new RangeSet(ii);
						ii = DataUtilities.getActualIndex(dd, maxX, inverted);
						if (ii == indexset[0].start() && ii < dd.length - 1) {
							ii++;
						}
						indexset[0].setEnd(ii);
					}
					found = false;
					dd = dy.getDouble1D(0);
					double minY = extent.getMinY();
					double maxY = extent.getMaxY();
					// For example, minY -40, maxY -30 and latitudes running from -10 down to -50
					// meet both tests, so the row range starts at the index of -30.
					inverted = (Math.abs(minY) > Math.abs(maxY) && dd[0] > minY);
					if (inverted) {
						ii = DataUtilities.getActualIndex(dd, maxY, inverted);
						indexset[1] = new RangeSet(ii);
						ii = DataUtilities.getActualIndex(dd, minY, inverted);
						if (ii == indexset[1].start() && ii < dd.length - 1) {
							ii++;
						}
						indexset[1].setEnd(ii);
					} else {
						ii = DataUtilities.getActualIndex(dd, minY, inverted);
						indexset[1] = new RangeSet(ii);
						ii = DataUtilities.getActualIndex(dd, maxY, inverted);
						if (ii == indexset[1].start() && ii < dd.length - 1) {
							ii++;
						}
						indexset[1].setEnd(ii);
					}
					// entry 0 is the row (y) range and entry 1 the column (x) range, as above
					indexset = new RangeSet[] { indexset[1], indexset[0] };

				} else {
					throw new IllegalStateException("The variable '" + dataVariable.getName() + "' does not seem to be a at least 2 dimensional variable, failed to extract x and y dependencies!");
				}
			}

		} else {
			// A shape that is not a grid is intersected with the extent, and its own index sets
			// are returned directly, without the two-entry layout above.
			if (geom[0] instanceof GeoShape) {
				GeoShape org = (GeoShape) geom[0];
				GeoShape gs = org.createIntersection(extent);
				return org.extractInidces(gs);
			}
		}
		return indexset;
	}

	/**
	 * Point where a graph edge crosses the outer boundary of the grid, with i the column and j the
	 * row of the boundary cell inside that crossing. buildVerticalSectionDims jumps to that cell
	 * when an edge enters the grid there.
	 */
	static class CrossingPoint {
		public double x;
		public double y;
		public int i;
		public int j;

		public CrossingPoint(double x, double y, int i, int j) {
			this.x = x;
			this.y = y;
			this.i = i;
			this.j = j;
		}
	}

	/**
	 * Tries the file as map tiles through a caching reader first. Only when that path returns null
	 * is the file opened with DataHandlerFactory and averaged per cell instead. An IOException
	 * while opening either one becomes a DataException.
	 */
	public static double[][] getBathyGrid(String topofile, GeoGrid grid, GeoExtent geoextent, double errorval, MapProjection projection, String bathyvar) throws DataException {
		double[][] heights = null;
		MapTileReader topoReader = null;
		try {
			topoReader = new CachedMapTileReader(MapTileFactory.getInstance().getMapTileReader(topofile));
		} catch (IOException e) {
			throw new DataException(e);
		}
		heights = getBathyGrid(topoReader, grid, geoextent, errorval, projection, bathyvar);
		if (heights == null) {
			try {
				DataHandler handler = DataHandlerFactory.getDataHandler(topofile);
				heights = getBathyGrid(handler, grid, geoextent, errorval, projection, bathyvar);
			} catch (IOException e) {
				throw new DataException(e);
			}
		}
		return heights;
	}

	/**
	 * Fills one value per grid cell centre, shaped like the centre arrays, from the first tile in
	 * iterator order that gives a non-NaN value at that point. Cells with no tile value, or whose
	 * lookup throws IllegalArgumentException, get errorval. An IOException or any other exception
	 * gives null, so the file-name overload can fall back; NoClassDefFoundError becomes a
	 * DataException.
	 */
	public static double[][] getBathyGrid(MapTileReader topoReader, GeoGrid grid, GeoExtent geoextent, double errorval, MapProjection projection, String bathyvar) throws DataException {
		double[][] heights = null;
		boolean done = false;
		// The extent's origin longitude is normalised in place, so the caller's GeoExtent keeps
		// the adjusted value after the call.
		geoextent.x = MapProjection.adjustLongitude(geoextent.x);
		try {
			double[][] xcentres = grid.getXCentres();
			double[][] ycentres = grid.getYCentres();
			MapTileIterator it = null;
			try {
				it = topoReader.getMapTileIterator(geoextent, 1);
			} catch (Exception e) {
				throw new IllegalStateException("Failed to retrieve MapTileIterator, " + e.getMessage());
			}
			// done becomes true only after the iterator is obtained, so a failure before this line
			// leaves it false and the method returns null.
			done = true;
			heights = new double[xcentres.length][xcentres[0].length];
			// With a projection, the centres are projected coordinates and go through
			// projection.inverse before the tile lookup. Without one, they are used as they stand.
			if (projection != null) {
				for (int i = 0; i < xcentres.length; i++) {
					for (int j = 0; j < xcentres[0].length; j++) {
						try {
							// The iterator is reset for each cell, so every lookup scans the tiles
							// from the first one.
							it.reset();
							GeoPoint en = new GeoPoint();
							GeoPoint xy = new GeoPoint();
							en.x = xcentres[i][j];
							en.y = ycentres[i][j];
							projection.inverse(en, xy);
							boolean found = false;
							while (it.hasNext() && !found) {
								MapTile tile = topoReader.getMapTile(it.next());
								double val = tile.getValue(xy, 0);
								if (!Double.isNaN(val)) {
									heights[i][j] = val;
									found = true;
								}
							}
							if (!found) {
								heights[i][j] = errorval;
								if (logger().isDebug())
									debugStatic(DataHandlerUtilities.class, "writeBathyGrid:", "Did not find a maptile for: " + xy.x + ":" + xy.y + " - " + it);
							}
						} catch (IllegalArgumentException iae) {
							errorStatic(DataHandlerUtilities.class, "", iae);
							heights[i][j] = errorval;
						} catch (IOException e) {
							errorStatic(DataHandlerUtilities.class, "", e);
							debugStatic(DataHandlerUtilities.class, "writeBathyGrid", "IO Error reading file as maptiles: " + topoReader.getPath() + " " + e);
							// The break leaves only the current row. Later rows are still sampled,
							// but done stays false, so the method returns null.
							done = false;
							break;
						}
					}
				}
			} else {
				for (int i = 0; i < xcentres.length; i++) {
					for (int j = 0; j < xcentres[0].length; j++) {
						try {
							it.reset();
							GeoPoint xy = new GeoPoint();
							xy.x = xcentres[i][j];
							xy.y = ycentres[i][j];
							boolean found = false;
							while (it.hasNext() && !found) {
								MapTile tile = topoReader.getMapTile(it.next());
								double val = tile.getValue(xy, 0);
								if (!Double.isNaN(val)) {
									heights[i][j] = val;
									found = true;
								}
							}
							if (!found) {
								heights[i][j] = errorval;
								if (logger().isDebug())
									debugStatic(DataHandlerUtilities.class, "writeBathyGrid: ", "Did not find a maptile for: " + xy.x + ":" + xy.y + " - " + it);
							}
						} catch (IllegalArgumentException iae) {
							errorStatic(DataHandlerUtilities.class, "", iae);
							heights[i][j] = errorval;
						} catch (IOException e) {
							errorStatic(DataHandlerUtilities.class, "", e);
							debugStatic(DataHandlerUtilities.class, "writeBathyGrid", "IO Error reading file as maptiles: " + topoReader.getPath() + " " + e);
							done = false;
							break;
						}
					}
				}
			}

		} catch (NoClassDefFoundError nope) {
			throw new DataException("Application error opening forcing data! [Error 0984]");
		} catch (Exception ie) {
			// Any other exception, including the IllegalStateException raised when no iterator can
			// be had, is logged and turns into a null result.
			errorStatic(DataHandlerUtilities.class, "", ie);
			debugStatic(DataHandlerUtilities.class, "writeBathyGrid", "Error reading file as maptiles: " + topoReader.getPath() + " " + ie.getMessage());
			done = false;
		}

		if (!done) {
			return null;
		}
		return heights;
	}

	/**
	 * Averages the handler's bathymetry variable over each cell bounded by the face coordinates,
	 * so the result has one fewer row and column than the face arrays: faces of 11 by 21 give 10
	 * by 20. A null handler gives null. Any failure inside becomes a DataException, unlike the
	 * tile version, which returns null.
	 */
	public static double[][] getBathyGrid(DataHandler handler, GeoGrid grid, GeoExtent geoextent, double errorval, MapProjection projection, String bathyvar) throws DataException {
		double[][] heights = null;
		if (handler == null) {
			return null;
		}
		try {
			debugStatic(DataHandlerUtilities.class, "writeBathyGrid", "Attempting to open as binary file: " + handler.getDataSourceName());
			// The handler is initialised first, and an NDimDataHandler is switched to cached mode
			// before the per-cell reads below.
			handler.init();
			if (handler instanceof NDimDataHandler) {
				((NDimDataHandler) handler).setCached(true);
			}
			double[][] xfaces = grid.getXCoords();
			double[][] yfaces = grid.getYCoords();
			heights = new double[xfaces.length - 1][xfaces[0].length - 1];
			DataVariable var = handler.getVariable(bathyvar);

			// The missing value for the mean is the missing_value attribute first, then
			// _FillValue, otherwise errorval. An exception while reading either attribute keeps
			// whatever value was set so far.
			double missing_val = errorval;
			try {
				if (var.getAttributes().hasAttribute("missing_value")) {
					missing_val = var.getAttribute("missing_value").getNumericValue().doubleValue();
				} else {
					if (var.getAttributes().hasAttribute("_FillValue")) {
						missing_val = var.getAttribute("_FillValue").getNumericValue().doubleValue();
					}
				}
			} catch (Exception e) {
				// ignore
			}

			// Each cell makes one getXYSubset call and one data read, so the work grows with the
			// cell count times the cost of a subset read.
			for (int i = 0; i < xfaces.length - 1; i++) {
				for (int j = 0; j < xfaces[0].length - 1; j++) {
					// take the data subset covering this cell, in geographic coordinates
					IndexSet[] indexSets = getXYSubset(handler, var, GeometryUtilities.getGeogExtent(new GeoExtent(xfaces[i][j], yfaces[i][j], xfaces[i + 1][j + 1] - xfaces[i][j], yfaces[i + 1][j + 1] - yfaces[i][j]), projection));
					// The subset above spans corner (i,j) to (i+1,j+1), converted to geographic
					// before indexing. Record index 0 is read here, as in the fallback in
					// getXYSubset.
					DataRecordContainer data = handler.getData(new DataViewRequest(var.getName(), new RangeSet(0), indexSets, DataViewRequest.HORIZONTAL_VIEW));

					// get the mean and set to height
					data.numberRecords();
					DataContainer dd = data.getDataContainer(0);

					// NumUtils.mean2D receives the missing value found above. A null 2D view gives
					// errorval for the cell.
					double[][] ddd = dd.getDouble2D(0);
					if (ddd != null) {
						heights[i][j] = NumUtils.mean2D(ddd, missing_val);
					} else {
						heights[i][j] = errorval;
					}

				}
			}
		} catch (Exception e) {
			throw new DataException("Failed opening forcing data file from: " + handler.getDataSourceName(), e);
		}
		return heights;
	}

	/**
	 * Generate a list of geo points for each grid cell of the supplied grid where each is a centre point for the cell, with the height of that cell beneath it for reference.
	 */
	public static Vector<GeoPoint3D> getBathyPoints(MapTileReader topoReader, GeoGrid grid, GeoExtent geoextent, double errorval, MapProjection projection, String bathyvar) throws DataException {
		// Same as the full overload with exclusive false, so repeated points are all kept.
		return getBathyPoints(topoReader, grid, geoextent, errorval, projection, bathyvar, false);
	}

	/**
	 * Generate a list of geo points for each grid cell of the supplied grid
	 * where each is a centre point for the cell, with the height of that cell
	 * beneath it for reference.
	 * 
	 * @param exclusive
	 *            skips points that are already in the list.
	 */
	public static Vector<GeoPoint3D> getBathyPoints(MapTileReader topoReader, GeoGrid grid, GeoExtent geoextent, double errorval, MapProjection projection, String bathyvar, boolean exclusive) throws DataException {
		// Collects one point for each cell that finds a tile value, carrying that value. With a
		// projection the point sits at the tile's region centre; without one it sits at the region
		// cell centre holding the sample. Cells with no value add nothing. An IOException or any
		// other exception gives null, as in getBathyGrid.
		Vector<GeoPoint3D> points = new Vector<GeoPoint3D>();
		boolean done = false;
		// As in getBathyGrid, this changes the caller's extent.
		geoextent.x = MapProjection.adjustLongitude(geoextent.x);
		try {
			double[][] xcentres = grid.getXCentres();
			double[][] ycentres = grid.getYCentres();
			MapTileIterator it = null;
			try {
				it = topoReader.getMapTileIterator(geoextent, 1);
			} catch (Exception e) {
				throw new IllegalStateException("Failed to retrieve MapTileIterator, " + e.getMessage());
			}
			done = true;
			if (projection != null) {
				for (int i = 0; i < xcentres.length; i++) {
					for (int j = 0; j < xcentres[0].length; j++) {
						try {
							it.reset();
							GeoPoint en = new GeoPoint();
							GeoPoint xy = new GeoPoint();
							en.x = xcentres[i][j];
							en.y = ycentres[i][j];
							projection.inverse(en, xy);
							boolean found = false;
							while (it.hasNext() && !found) {
								MapTile tile = topoReader.getMapTile(it.next());
								double val = tile.getValue(xy, 0);
								if (!Double.isNaN(val)) {
									GeoPoint3D p = new GeoPoint3D(tile.getRegionCentre(), val);
									found = true;
									// With exclusive set, Vector.contains compares through
									// GeoPoint3D.equals and scans the whole list, so each add
									// costs time in proportion to the points gathered so far.
									if (exclusive) {
										if (points.contains(p)) {
											// do nothing
										} else
											points.add(p);
									} else {
										points.add(p);
									}
								}
							}
						} catch (IllegalArgumentException iae) {
							errorStatic(DataHandlerUtilities.class, "", iae);
						} catch (IOException e) {
							errorStatic(DataHandlerUtilities.class, "", e);
							debugStatic(DataHandlerUtilities.class, "getBathyPoints", "IO Error reading file as maptiles: " + topoReader.getPath() + " " + e);
							done = false;
							break;
						}
					}
				}
			} else {
				for (int i = 0; i < xcentres.length; i++) {
					for (int j = 0; j < xcentres[0].length; j++) {
						try {
							it.reset();
							GeoPoint xy = new GeoPoint();
							xy.x = xcentres[i][j];
							xy.y = ycentres[i][j];
							boolean found = false;
							while (it.hasNext() && !found) {
								MapTile tile = topoReader.getMapTile(it.next());
								double val = tile.getValue(xy, 0);
								if (!Double.isNaN(val)) {
									GeoPoint3D p = new GeoPoint3D(tile.getRegionCellCentre(xy), val);
									found = true;
									if (exclusive) {
										if (points.contains(p)) {
											// do nothing
										} else
											points.add(p);
									} else {
										points.add(p);
									}
								}
							}
							if (!found) {
								if (logger().isDebug())
									debugStatic(DataHandlerUtilities.class, "getBathyPoints: ", "Did not find a maptile for: " + xy.x + ":" + xy.y + " - " + it);
							}
						} catch (IllegalArgumentException iae) {
							errorStatic(DataHandlerUtilities.class, "", iae);
						} catch (IOException e) {
							errorStatic(DataHandlerUtilities.class, "", e);
							debugStatic(DataHandlerUtilities.class, "getBathyPoints", "IO Error reading file as maptiles: " + topoReader.getPath() + " " + e);
							done = false;
							break;
						}
					}
				}
			}

		} catch (NoClassDefFoundError nope) {
			throw new DataException("Application error opening forcing data! [Error 0984]");
		} catch (Exception ie) {
			errorStatic(DataHandlerUtilities.class, "", ie);
			debugStatic(DataHandlerUtilities.class, "getBathyPoints", "Error reading file as maptiles: " + topoReader.getPath() + " " + ie.getMessage());
			done = false;
		}

		if (!done) {
			return null;
		}
		return points;
	}

	/**
	 * Case-insensitive prefix test for a name on any of the three axes, so "Longitude" and
	 * "DEPTH_m" both match. Anything that valid rejects gives false. Unlike isZVariable, the bare
	 * name "z" does not match here.
	 */
	public static boolean isXYZVariable(String s) {
		if (!valid(s)) {
			return false;
		}
		s = s.toLowerCase();
		if (s.startsWith("lat")) {
			return true;
		} else if (s.startsWith("lon")) {
			return true;
		} else if (s.startsWith("east")) {
			return true;
		} else if (s.startsWith("north")) {
			return true;
		} else if (s.startsWith("height")) {
			return true;
		} else if (s.startsWith("depth")) {
			return true;
		}
		return false;
	}

	/**
	 * Prefix match, so any name beginning with "lon" or "east", such as "eastward", counts as an X
	 * name.
	 */
	public static boolean isXVariable(String s) {
		if (!valid(s)) {
			return false;
		}
		s = s.toLowerCase();
		if (s.startsWith("lon")) {
			return true;
		} else if (s.startsWith("east")) {
			return true;
		}
		return false;
	}

	/**
	 * Y names are those beginning with "lat" or "north", ignoring case.
	 */
	public static boolean isYVariable(String s) {
		if (!valid(s)) {
			return false;
		}
		s = s.toLowerCase();
		if (s.startsWith("lat")) {
			return true;
		} else if (s.startsWith("north")) {
			return true;
		}
		return false;
	}

	/**
	 * Z names begin with "height" or "depth", or are exactly "z" after lowercasing, so "Z" matches
	 * but "zeta" does not.
	 */
	public static boolean isZVariable(String s) {
		if (!valid(s)) {
			return false;
		}
		s = s.toLowerCase();
		if (s.startsWith("height")) {
			return true;
		} else if (s.startsWith("depth")) {
			return true;
		} else if (s.equals("z")) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the Z axis variable for the supplied and given Variable needs
	 * to be inverted due to conventions.
	 * 
	 * @param var
	 *            the variable whose Z axis is checked
	 * @return true if the values on the Z axis should be inverted.
	 */
	public static boolean invertAxis(DataHandler dataHandler, String var) {
		boolean storedAsDepth;
		boolean increase;
		ZArray zArray;
		try {
			zArray = null;
			if (var != null) {
				// Only record 0's Z array is consulted. A null variable, a missing Z array or a
				// DataException all give false.
				zArray = dataHandler.getZArray(var, 0);
			}
			if (zArray == null) {
				return false;
			}
			storedAsDepth = zArray.isStoredAsDepths();
			increase = zArray.isZMonotonicallyIncreasing();
			
			// Heights (not depths) that increase and start at 0 or above are inverted at once, for
			// example [0, 10, 20]. Increasing heights that start below 0, such as [-20, -10, 0],
			// fall through to the rule below and give false.
			if (!storedAsDepth && increase) {
				double[] vals = zArray.getCoords();
				if (vals[0] >= 0) {
					return true;
				}
			}
			
		} catch (DataException e) {
			return false;
		}
		// stored as depths: invert when monotonically increasing,
		// otherwise invert when monotonically decreasing
		return storedAsDepth ? increase : !increase;

	}

	/**
	 * Splits each edge of the graph into segments, one for each grid cell the
	 * edge crosses plus one for each part outside the grid.
	 */
	public static Vector<GeoSegment> buildVerticalSectionDims(Geometry grid, Graph graph) {
		// States of the walk along an edge: inside a cell, outside the grid between boundary
		// crossings, and finished with this edge.
		int INSIDE_GRID = 0;
		int OUTSIDE_GRID = 1;
		int END_EDGE = 2;
		// These indexes select rows of corners. TOP is the side at row y+1 and BOTTOM the side at
		// row y, so leaving through TOP raises the row index j.
		int TOP_SIDE = 0; //GeoPoint -> corner[][]
		int RIGHT_SIDE = 1;//GeoPoint -> corner[][]
		int BOTTOM_SIDE = 2;//GeoPoint -> corner[][]
		int LEFT_SIDE = 3;//GeoPoint -> corner[][]

		Vector<CrossingPoint> externalCrossings = null;
		Vector<GeoSegment> segments = null;
		GeoPoint stEdgeVert = null;
		// Edges are consecutive vertex pairs by index, so a graph of n vertices gives n-1 edges.
		// Segments from all edges go into one list, in edge order.
		int cntVertex = graph.size();
		// The geometry must be a GeoGridBase, otherwise this cast throws ClassCastException. Its
		// corner arrays are indexed [row][column].
		double[][] xcoords = ((GeoGridBase) grid).getXCoords();
		double[][] ycoords = ((GeoGridBase) grid).getYCoords();

		segments = new Vector<GeoSegment>();

		for (int vSt = 0; vSt < cntVertex - 1; vSt++) {
			int vEnd = vSt + 1;
			VertexPoint vpSt = (VertexPoint) graph.getVertexByIndex(vSt);
			double stX = vpSt.getX();
			double stY = vpSt.getY();
			VertexPoint vpEnd = (VertexPoint) graph.getVertexByIndex(vEnd);
			double endX = vpEnd.getX();
			double endY = vpEnd.getY();

			GeoPoint stEdge = new GeoPoint(stX, stY);
			GeoPoint endEdge = new GeoPoint(endX, endY);
			externalCrossings = new Vector<CrossingPoint>();
			//top/bottom
			int boty = 0;
			// Each edge is intersected with the outer ring of cell sides: the last and first
			// corner rows, then the first and last corner columns. Each hit records the cell
			// inside it: row topy-1 for the top, row 0 for the bottom, column 0 for the left and
			// column rightx-1 for the right.
			int topy = xcoords.length - 1;
			for (int x = 0; x < xcoords[0].length - 1; x++) {
				stEdgeVert = new GeoPoint(xcoords[topy][x], ycoords[topy][x]);
				GeoPoint endEdgeVert = new GeoPoint(xcoords[topy][x + 1], ycoords[topy][x + 1]);
				GeoPoint crossing = GeometryUtilities.findIntersection(stEdge, endEdge, stEdgeVert, endEdgeVert);
				if (crossing != null) {
					externalCrossings.addElement(new CrossingPoint(crossing.x, crossing.y, x, topy - 1));
				}
				stEdgeVert = new GeoPoint(xcoords[boty][x], ycoords[boty][x]);
				endEdgeVert = new GeoPoint(xcoords[boty][x + 1], ycoords[boty][x + 1]);
				crossing = GeometryUtilities.findIntersection(stEdge, endEdge, stEdgeVert, endEdgeVert);
				if (crossing != null) {
					externalCrossings.addElement(new CrossingPoint(crossing.x, crossing.y, x, boty));
				}

			}
			//left/right
			int leftx = 0;
			int rightx = xcoords[0].length - 1;
			for (int y = 0; y < xcoords.length - 1; y++) {
				stEdgeVert = new GeoPoint(xcoords[y][leftx], ycoords[y][leftx]);
				GeoPoint endEdgeVert = new GeoPoint(xcoords[y + 1][leftx], ycoords[y + 1][leftx]);
				GeoPoint crossing = GeometryUtilities.findIntersection(stEdge, endEdge, stEdgeVert, endEdgeVert);
				if (crossing != null) {
					externalCrossings.addElement(new CrossingPoint(crossing.x, crossing.y, leftx, y));
				}
				stEdgeVert = new GeoPoint(xcoords[y][rightx], ycoords[y][rightx]);
				endEdgeVert = new GeoPoint(xcoords[y + 1][rightx], ycoords[y + 1][rightx]);
				crossing = GeometryUtilities.findIntersection(stEdge, endEdge, stEdgeVert, endEdgeVert);
				if (crossing != null) {
					externalCrossings.addElement(new CrossingPoint(crossing.x, crossing.y, rightx - 1, y));
				}
			}

			Enumeration e = externalCrossings.elements();
			while (e.hasMoreElements()) {
				CrossingPoint point = (CrossingPoint) e.nextElement();
			}
			//Now build the dist: start at the edge's start location and step through the XY space to follow the edge, 
			//	recording a distance each time we cross a cell.  
			//Outside the grid we take the distance between the last posn and the nearest crossing.  
			//We loop till we find we're outside a grid and have no more points.  
			int gridMode = -1;
			GeoPoint posnXY = stEdge;

			// The walk starts in the cell holding the edge start. getGridIJ returns -1 when that
			// point is off the grid, and the walk then begins in outside mode.
			GeoPoint posnIJ = getGridIJ((GeoGridBase) grid, posnXY);

			if (posnIJ.x < 0) {
				gridMode = OUTSIDE_GRID;
			} else {
				gridMode = INSIDE_GRID;
			}
			while (gridMode != END_EDGE) {
				if (gridMode == OUTSIDE_GRID) {
					// Outside the grid, the nearest remaining boundary crossing is the next entry
					// point, and the distance to it becomes a segment with no cell. With no
					// crossings left, the rest of the edge becomes one outside segment and the
					// edge ends.
					CrossingPoint cp = getNearestCrossing(posnXY, externalCrossings);
					if (cp != null) {
						double dist = getDistanceBetween(posnXY, new GeoPoint(cp.x, cp.y));
						segments.addElement(new GeoSegment(dist));
						gridMode = INSIDE_GRID;
						//set the new posnIJ and posnXY			
						posnIJ.x = cp.i;
						posnIJ.y = cp.j;
						posnXY.x = cp.x;
						posnXY.y = cp.y;
						//remove the found crossing from our list or it will be found again
						externalCrossings.removeElement(cp);
					} else {
						double dist = getDistanceBetween(posnXY, endEdge);
						segments.addElement(new GeoSegment(dist));
						gridMode = END_EDGE;
					}

				} else if (gridMode == INSIDE_GRID) {

					// Cell corners: bottom-left is [y][x] and top-right is [y+1][x+1], where x is
					// the column and y the row taken from posnIJ.
					int x = (int) posnIJ.x;
					int y = (int) posnIJ.y;
					int xp1 = x + 1;
					int yp1 = y + 1;
					double xBL = xcoords[y][x];
					double yBL = ycoords[y][x];
					GeoPoint gpBL = new GeoPoint(xBL, yBL);
					double xTL = xcoords[yp1][x];
					double yTL = ycoords[yp1][x];
					GeoPoint gpTL = new GeoPoint(xTL, yTL);
					double xTR = xcoords[yp1][xp1];
					double yTR = ycoords[yp1][xp1];
					GeoPoint gpTR = new GeoPoint(xTR, yTR);
					double xBR = xcoords[y][xp1];
					double yBR = ycoords[y][xp1];
					GeoPoint gpBR = new GeoPoint(xBR, yBR);
					GeoPoint[][] corners = new GeoPoint[4][2];
					corners[TOP_SIDE][0] = gpTL;
					corners[TOP_SIDE][1] = gpTR;
					corners[RIGHT_SIDE][0] = gpTR;
					corners[RIGHT_SIDE][1] = gpBR;
					corners[BOTTOM_SIDE][0] = gpBL;
					corners[BOTTOM_SIDE][1] = gpBR;
					corners[LEFT_SIDE][0] = gpBL;
					corners[LEFT_SIDE][1] = gpTL;

					//Find where the edge crosses the sides of this cell: one crossing means the edge starts or ends
					//	in the cell, two mean it passes through.  The crossing closest to the end of the edge is
					//	where we leave the cell.

					GeoPoint firstCellCrossing = null;
					int crossingCnt = 0;
					// The exit is the crossing nearest the edge end, so in a cell the edge passes
					// through it is the side further along the edge.
					double closestExitToEndDist = Double.MAX_VALUE;
					double cellCrossingDist = -1;
					GeoPoint exitPointXY = null;
					int exitSide = -1;
					for (int side = 0; side < 4; side++) {
						//calculate crossings on all 4 sides and create totals

						GeoPoint intersectGPSide = GeometryUtilities.findIntersection(stEdge, endEdge, corners[side][0], corners[side][1]);

						if (intersectGPSide != null) {
							double distanceExitToEnd = getDistanceBetween(intersectGPSide, endEdge);
							crossingCnt++;
							// We store the dist and point for the side which is closest to the end of this section, 
							//		we record the values and side for later use (if no crossings then we end the segment)
							if (distanceExitToEnd < closestExitToEndDist) {
								closestExitToEndDist = distanceExitToEnd;
								exitSide = side;
								exitPointXY = intersectGPSide;
							}
							// With two crossings, the cell's segment is the distance between them;
							// the first one is held in firstCellCrossing.
							if (crossingCnt == 2) {
								// second crossing found, the distance across the cell is between the two
								cellCrossingDist = getDistanceBetween(intersectGPSide, firstCellCrossing);
							} else {
								firstCellCrossing = intersectGPSide;
							}
						}

					}
					//now decide on what to do?
					if (crossingCnt == 0) {
						//we're inside the cell still but have reached the end, end the segment   
						//		NOTE: should only occur for a vertex end point, or first point that starts a segment in the cell
						double dist = getDistanceBetween(posnXY, endEdge);
						segments.addElement(new GeoSegment(posnIJ.x, posnIJ.y, dist));
						gridMode = END_EDGE;
					} else if (crossingCnt == 1) {
						//we have 1 crossing only which should only happen if we're starting the edge inside a cell. 
						if (posnXY.equals(stEdge)) {
							double dist = getDistanceBetween(posnXY, firstCellCrossing);
							segments.addElement(new GeoSegment(posnIJ.x, posnIJ.y, dist));
							posnXY = exitPointXY;
						} else { //otherwise the edge ends inside this cell
							segments.addElement(new GeoSegment(posnIJ.x, posnIJ.y, closestExitToEndDist));
							gridMode = END_EDGE;
						}
					} else if (crossingCnt == 2) {
						//otherwise we have more than 1 side crossed by our edge, so we stop at the closest to the end of the edge XY spot we found
						segments.addElement(new GeoSegment(posnIJ.x, posnIJ.y, cellCrossingDist));
						posnXY = exitPointXY;
					}
					//if the grid mode is still to INSIDE then we move to the next grid cell
					if (gridMode == INSIDE_GRID) {

						// Steps to the neighbouring cell through the exit side: left and right
						// change the column i, top and bottom change the row j. Counts of three or
						// four crossings add no segment above, but the walk still steps here.
						int i = (int) posnIJ.x;
						int j = (int) posnIJ.y;
						//go to the next posn exitPointXY
						if (exitSide == LEFT_SIDE)
							i--;
						else if (exitSide == RIGHT_SIDE)
							i++;
						else if (exitSide == TOP_SIDE)
							j++;
						else if (exitSide == BOTTOM_SIDE)
							j--;
						// Cell indexes run from 0 to columns-2 and from 0 to rows-2 of the corner
						// arrays. Stepping past them switches to outside mode and removes the
						// nearest boundary crossing from the list.
						if (i < 0 || j < 0 || i > xcoords[0].length - 2 || j > xcoords.length - 2) {
							gridMode = OUTSIDE_GRID;
							CrossingPoint cp = getNearestCrossing(posnXY, externalCrossings);
							if (cp != null) {
								getDistanceBetween(posnXY, new GeoPoint(cp.x, cp.y));
								//remove the found crossing from our list or it will be found again
								externalCrossings.removeElement(cp);
							}
						} else {
							posnIJ.x = i;
							posnIJ.y = j;
						}

					}
				}
			}
		}
		return segments;
	}

	/**
	 * Linear scan for the crossing nearest a point. Ties keep the earlier crossing, and an empty
	 * list gives null.
	 */
	private static CrossingPoint getNearestCrossing(GeoPoint posnXY, Vector<CrossingPoint> externalCrossings) {
		double closestDistance = -1;
		boolean firstCrossing = true;
		CrossingPoint closestCrossing = null;

		for (Enumeration e = externalCrossings.elements(); e.hasMoreElements();) {

			CrossingPoint cp = (CrossingPoint) e.nextElement();

			double distance = getDistanceBetween(posnXY, new GeoPoint(cp.x, cp.y));
			if (firstCrossing) {

				firstCrossing = false;
				closestCrossing = cp;
				closestDistance = distance;
			} else {
				if (distance < closestDistance) {
					closestCrossing = cp;
					closestDistance = distance;
				}

			}
		}

		return closestCrossing;
	}

	/**
	 * Whole-cell indexes for a point, with fractional I/J truncated toward zero, so (3.7, 2.2)
	 * becomes (3, 2). Any exception from XYtoIJ gives (-1, -1), which callers read as off the
	 * grid.
	 */
	private static GeoPoint getGridIJ(GeoGridBase grid, GeoPoint XY) {
		GeoPoint thisIJcell;
		try {
			thisIJcell = grid.XYtoIJ(XY);
			thisIJcell.x = (int) thisIJcell.x;
			thisIJcell.y = (int) thisIJcell.y;
		} catch (Exception ex) {
			thisIJcell = new GeoPoint(-1, -1);
		}

		return thisIJcell;
	}

	/**
	 * Delegates to GeometryUtilities, so every distance in the section walk is measured the same
	 * way.
	 */
	public static double getDistanceBetween(GeoPoint a, GeoPoint b) {
		return GeometryUtilities.getDistanceBetween(a, b);
	}

	/**
	 * Thread that reads the listed variables for record 0 into a DataBlock, cut to the extent when
	 * one is given. It then sends the listener FINISHED with the block, or ERRORED when the block
	 * has no data. The optional BusyListener is set busy for the run and cleared at its end, also
	 * after an exception.
	 */
	public static class DataExtractionRunner extends LoggableThread {
		DataBlock data;
		DataHandler dataHandler;
		GeoExtent gextent;
		BusyListener busyListener = null;
		StateListener listener;
		DataVariableList dvl;
		/**
		 * Sent with the FINISHED event; the constructors that take a context replace this default.
		 */
		String context = "DATA_EXTRACTION";

		public DataExtractionRunner(DataHandler dh, String var, StateListener l) {
			this(dh, var, l, null);

		}

		public DataExtractionRunner(DataHandler dh, String var, StateListener l, GeoExtent geoextent) {
			this(dh, var, l, geoextent, null);
		}

		/**
		 * The single variable is looked up by name here, so the lookup runs on the constructing
		 * thread, not in run.
		 */
		public DataExtractionRunner(DataHandler dh, String var, StateListener l, GeoExtent geoextent, BusyListener busyL) {
			dataHandler = dh;
			listener = l;
			gextent = geoextent;
			busyListener = busyL;
			dvl = new DataVariableList();
			dvl.add(dataHandler.getVariable(var));
		}

		/**
		 * Keeps the caller's list object itself, so changes made to it before run are seen by the
		 * thread.
		 */
		public DataExtractionRunner(DataHandler dh, DataVariableList dvl, StateListener l, GeoExtent geoextent, BusyListener busyL) {
			dataHandler = dh;
			this.dvl = dvl;
			listener = l;
			gextent = geoextent;
			busyListener = busyL;

		}

		public DataExtractionRunner(DataHandler dh, String var, StateListener l, GeoExtent geoextent, BusyListener busyL, String context) {
			this(dh, var, l, geoextent, busyL);

			this.context = context;
		}

		public DataExtractionRunner(DataHandler dh, DataVariableList dvl, StateListener l, GeoExtent geoextent, BusyListener busyL, String context) {
			this(dh, dvl, l, geoextent, busyL);

			this.context = context;
		}

		@Override
		public void run() {
			try {
				if (busyListener != null)
					busyListener.setBusy(true);

				new Vector<String>();

				data = new DataBlock();
				// One variable list for the block, holding every variable extracted below.
				data.setDataVariableList(new DataVariableList());
				// Declared outside the loop, so a variable whose geometry lookup yields nothing
				// keeps the geometry set for the variable before it.
				Geometry geometry = null;
				if (dvl == null || dvl.isEmpty()) {
					throw new IllegalArgumentException("DataVariables don't seem to exist!");
				}
				for (int di = 0; di < dvl.size(); di++) {
					DataVariable dv = dvl.dataVariableAt(di);
					Geometry[] geometries = dataHandler.getCoordinateDataHandler().getGeometry(dv.getName(), 0);
					IndexSet[] rset = new RangeSet[dv.getDimensions().size()];
					int rank = -1;
					// Without an extent, every dimension is read whole, from 0 to its size minus
					// one.
					if (gextent == null) {
						for (int i = 0; i < rset.length; i++) {
							rset[i] = new RangeSet(0, dv.getDimensions().dimensionAt(i).getSize() - 1);
						}
						if (geometries != null && geometries.length > 0) {
							geometry = geometries[0];
						}

					} else {
						// With an extent, a grid is cut with getXYSubset, and a matching sub-grid
						// is built from the column range rset[1] and the row range rset[0]. Any
						// other shape is intersected with the extent. When the geometry is not a
						// shape, the index array keeps its null entries.
						if (geometries != null && geometries.length > 0 && geometries[0] instanceof GeoShape) {
							if (geometries[0] instanceof GeoGrid) {
								rset = DataHandlerUtilities.getXYSubset(dataHandler, dv, gextent);
								geometry = ((GeoGrid) geometries[0]).createSubGrid(rset[1], rset[0]);
								rank = 2;
							} else {
								GeoShape org = (GeoShape) geometries[0];
								GeoShape gs = org.createIntersection(gextent);
								rset = org.extractInidces(gs);
								geometry = gs;
								rank = 1;
							}
						}
					}
					// Record 0 is read through the coordinate handler, and only the first
					// component of the first container is stored under the variable's name.
					DataRecordContainer drc = dataHandler.getCoordinateDataHandler().getData(new DataViewRequest(dv.getName(), new RangeSet(0), rset, DataViewRequest.HORIZONTAL_VIEW, dataHandler, 0));
					data.getDataVariableList().add(dv);
					data.setData(drc.getDataContainer(0).getComponent(0).getData(), dv.getName());
					data.setGeometry(geometry, dv.getName());
					if (geometry != null) {
						// Without a geometry, the rank falls back to the local value: 2 or 1 when
						// the extent branch set it, otherwise -1.
						data.setRank(geometry.rank(), dv.getName());
					} else {
						data.setRank(rank, dv.getName());
					}
					// The name is set from the source file name on every pass, so it is the same
					// whatever the variable.
					data.setName(NetIOUtils.getFileNameFromURI(dataHandler.getDataSourceName(), true));

				}
				if (data.hasData()) {
					fireFinishedEvent();
				} else {
					fireNoDataEvent();
				}
			} catch (Exception e) {
				// Any failure is logged through the thread's error method and no state event is
				// sent, so the listener hears nothing for this run.
				error(e, 1536);
			}
			if (busyListener != null)
				busyListener.setBusy(false);
		}

		protected void fireFinishedEvent() {
			listener.stateChanged(new StateEvent(StateEvent.FINISHED, this, context, data));
		}

		protected void fireNoDataEvent() {
			// ERRORED carries only this runner as its source, with no context or data.
			listener.stateChanged(new StateEvent(StateEvent.ERRORED, this));
		}
	}

	/**
	 * Maps a delimiter tag, ignoring case, to its character: "tab" gives a tab and "comma" a
	 * comma. "whitespace", "space", null or any unknown tag give a single space.
	 */
	public static String getDataDelimiterByID(String delimiterTag) {
		String delimiter = " ";
		if ("whitespace".equalsIgnoreCase(delimiterTag))
			delimiter = " ";
		else if ("space".equalsIgnoreCase(delimiterTag))
			delimiter = " ";
		else if ("tab".equalsIgnoreCase(delimiterTag))
			delimiter = "\t";
		else if ("comma".equalsIgnoreCase(delimiterTag))
			delimiter = ",";
		return delimiter;
	}

	/**
	 * True when the coordinate convention both supports and reports inverted dims for the
	 * variable. Otherwise it is true only when the variable's last dimension equals that of its X
	 * coordinate, for example a (time, lat, lon) variable with X coordinate lon(lon). No X
	 * coordinate gives false.
	 */
	public static boolean isDimsInverted(DataHandler dataHandler, String variable) throws DataException {
		DataVariable dataVariable = dataHandler.getVariable(variable);
		// first test the coord convention for dims y/x (standard coord convention), then
		// check if the last dim for the variable is the same
		// as that for X
		if (dataHandler.getCoordinateDataHandler().getCoordConvention().hasDimsInverted() && dataHandler.getCoordinateDataHandler().getCoordConvention().isDimsInverted(dataHandler.getCoordinateDataHandler(), dataVariable)) {
			return true;
		}
		DataVariable xdv = dataHandler.getCoordinateDataHandler().getCoordConvention().getXCoordinate(dataVariable);
		if (xdv != null) {
			return dataVariable.getDimensions().getLastDimension().equals(xdv.getDimensions().getLastDimension());
		}
		return false;
	}

	/**
	 * Appends the whole-cell I/J of a point to a cross-section list, flooring the fractional
	 * indexes so (3.6, 2.1) becomes (3, 2). Nothing is added when the point equals the last entry,
	 * when the last entry is null, or when the conversion throws. The same list is returned after
	 * being changed in place. Below zero, flooring differs from getGridIJ's truncation: -0.5 gives
	 * -1 here.
	 */
	static Vector addXSectionGeoPoint(Vector ijXSectionPoints, Geometry grid, GeoPoint hypPoint) {

		GeoPoint lastIJGeoPoint = null;
		GeoPoint thisIJPoint = null;
		try {
			thisIJPoint = ((GeoGridBase) grid).XYtoIJ(hypPoint);
			thisIJPoint = new GeoPoint(Math.floor(thisIJPoint.getX()), Math.floor(thisIJPoint.getY()));
		} catch (Exception ex) {
			return ijXSectionPoints;
		}
		if (ijXSectionPoints.isEmpty()) {
			ijXSectionPoints.add(thisIJPoint);
		} else {
			if (ijXSectionPoints.lastElement() != null) {
				lastIJGeoPoint = (GeoPoint) ijXSectionPoints.lastElement();

				//add if not duplicate
				if (thisIJPoint.getX() != lastIJGeoPoint.getX() || thisIJPoint.getY() != lastIJGeoPoint.getY()) {
					ijXSectionPoints.add(thisIJPoint);
				}
			}
		}
		return ijXSectionPoints;

	}
}
