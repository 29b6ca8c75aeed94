package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.math.MoreMath;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.SparseDataHandler;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.readers.ShapeAttributeSet;
import au.jalrara.dmpl.geom.readers.ShapeEntry;
import au.jalrara.dmpl.geom.readers.ShapeGroup;
import au.jalrara.dmpl.geom.readers.ShapeIterator;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.geom.readers.ShapeStyle;
import au.jalrara.dmpl.geom.readers.StyleManager;
import au.jalrara.dmpl.geom.readers.StyleReader;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.MapPlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.UIProperties;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * DataLayer for plotting Underway WayPoints. Data can be selected at the
 * hotspot points along the track.
 */
public class WayPointDataLayer extends ShapeFileMapDataLayer implements
		HotspotDataLayer {

	/**
	 * Layer Specific Shape Style Names.
	 */
	private static String HOTSPOT_STYLE = "hotspot_style";
	private static String STARTPOINT_STYLE = "start_style";
	private static String ENDPOINT_STYLE = "end_style";
	
	/** Flag set to true if this datalayer requires initialising. */
	protected boolean requiresRead = true;

	/** Handles underway data bearing tracks. */
	private SparseDataHandler sparseDataHandler = null;

	/** To format the WayPoint Data. */
	private DecimalFormat df = new DecimalFormat("##.#####");

	/** Contains Indices Of the Calculated Hotspots. */
	private Vector<Integer> hotSpotsIndices = new Vector<Integer>();

	/**
	 * TimeZone to display time in.
	 */
	private TimeZone tz;

	private DataLayerInterface dataLayerInterface;

	/**
	 * Constructor needs to read in the Waypoints. Hotspots.
	 * 
	 * @param dataHandler
	 *            DataHandler
	 * @param pr
	 *            PlotRegion
	 * @param dl
	 *            DataLayerInterface
	 * @throws PlotException
	 *             Unable to create
	 * @throws DataException
	 *             can't retrieve data
	 */
	public WayPointDataLayer(final DataHandler dataHandler, final PlotRegion pr,
			final DataLayerInterface dl) throws PlotException, DataException {
		// dataHandler must be a SparseDataHandler, or the cast below throws ClassCastException.
		super(dataHandler, "_INTERNALWAYPOINT", 0, 0, new UIProperties());
		// dataHandler is SparseDataHandler.
		setPlotRegion(pr);
		dataLayerInterface = dl;
		sparseDataHandler = (SparseDataHandler) dataHandler;
		// sparseDataHandler must be assigned before this call, because reading the hotspots uses
		// it.
		prepareData();

		// listen to the feature manager for timezone property changes
		DMPLFeatureManager.getInstance().addPropertyChangeListener(
				"DMPL_TIMEZONE", this);

	}

	/**
	 * Read in the raw Waypoint data and determine the hot spot points.
	 * 
	 */
	public void readData() {
		// need to calculate hotspots
		determineHotSpots();
		// need to set the shape reader
		setShapeReader(new WayPointShapeManager());
		// The shape manager must be built after determineHotSpots, because its constructor reads
		// hotSpotsIndices.
		requiresRead = false;
	}

	/**
	 * Determine Hot Spots.
	 */
	protected void determineHotSpots() {
		int index;
		// the number of hotspots grows with the base 10 log of the number
		// of points.

		int numPoints = sparseDataHandler.getTrackGeometry(record).npoints;

		// we need to make sure that a run of NaNs is not picked as a hotspot.
		int divs = (int) Math.ceil(MoreMath.log10(numPoints));
		int i = 0;
		// locate return -1 - do not add this hot spot.
		// start point
		index = locateNonNanPoint(i, numPoints);
		// Several searches can land on the same valid point, so the list may hold duplicates. With
		// one point, start and end are the same index.
		if (index >= 0) {
			hotSpotsIndices.addElement(index);
		}

		for (i = 1; i < divs; i++) {
			index = (numPoints / divs) * i;
			index = locateNonNanPoint(index, numPoints);
			if (index >= 0) {
				hotSpotsIndices.addElement(index);
			}
		}

		// and the end
		index = locateNonNanPoint((numPoints - 1), numPoints);
		if (index >= 0) {
			hotSpotsIndices.addElement(index);
		}

	}

	/**
	 * The provided waypointIndex may contain a NaN point. This method will
	 * return the index of the non NaN point that lies spatially closest to that
	 * requested spot.
	 * 
	 * @param waypointIndex
	 *            int
	 * @param numpoints
	 *            int
	 * @return int -1 if there are no valid waypoints, else index of waypoint
	 */
	private int locateNonNanPoint(final int waypointIndex, final int numpoints) {
		boolean found = false;
		boolean indexOutOfRangeHigh = false;
		int delta = 0;

		// A point is valid only when both x and y are non-NaN.
		if (!(Double.isNaN(sparseDataHandler.getTrackGeometry(record).xpoints[waypointIndex]) || Double
				.isNaN(sparseDataHandler.getTrackGeometry(record).ypoints[waypointIndex]))) {
			// we are already at a valid point.
			found = true;
			return waypointIndex;
		}

		int deltaIndex;

		// The search widens one step at a time and tries forward before backward at each distance.
		// The result is the nearest valid point by index, with ties going to the later one. When
		// the start is exhausted, the search keeps going forward until both ends are exhausted,
		// and only then returns -1.
		while (!found) {
			delta++;
			// go forwards (as long as we don't fall off the end)
			deltaIndex = waypointIndex + delta;
			if (!indexOutOfRangeHigh) {
				if (deltaIndex < numpoints) {
					if (!(Double.isNaN(sparseDataHandler
							.getTrackGeometry(record).xpoints[deltaIndex]) || Double
							.isNaN(sparseDataHandler.getTrackGeometry(
									record).ypoints[deltaIndex]))) {
						found = true;
						return deltaIndex;
					}
				} else {
					// can't go further forward.
					indexOutOfRangeHigh = true;
				}
			}

			// if forwards has failed no point trying backwards unless there are
			// still
			// more points to test.
			// deal with the negative index case.
			deltaIndex = waypointIndex - delta;
			if (deltaIndex >= 0) {
				if (!(Double.isNaN(sparseDataHandler.getTrackGeometry(record).xpoints[deltaIndex]) || Double
						.isNaN(sparseDataHandler.getTrackGeometry(record).ypoints[deltaIndex]))) {
					found = true;
					return deltaIndex;
				}
			} else {
				// can't go further backwards,
				if (indexOutOfRangeHigh) {
					return -1;
				}
			}
		}

		return waypointIndex;
	}

	/**
	 * prepares the data if it has not been read yet.
	 */
	public void prepareData() {
		// If reading fails, requiresRead stays true, so a later call tries again.
		if (requiresRead) {
			try {
				readData();
				requiresRead = false;
			} catch (Exception ex) {
				error(ex, true);
				return;
			}
		}
	}

	/**
	 * @return TimeZone
	 */
	protected TimeZone getTimeZone() {
		// The zone is looked up once and cached. propertyChange replaces it afterwards.
		if (tz == null) {
			tz = DMPLFeatureManager.getInstance().getTimeZone(
					"DMPL_PLOT");
			return tz;
		} else {
			return tz;
		}
	}

	/**
	 * to String.
	 * 
	 * @return UnderwayPointDataLayer.
	 */
	public String toString() {
		return "UnderwayPointDataLayer";
	}

	/**
	 * Retrieve the index of the hotspot closest to this location.
	 * 
	 * @return int, -1 if there are no hotspots
	 * @param p
	 *            , The GeoPoint.
	 */
	public int getClosestIndex(final GeoPoint p) {
		int closestIndex = -1;
		int waypointIndex = -1;
		double dx, dy, sqrDistance;
		double closestDistance = Double.MAX_VALUE;

		MapPlotRegion mpr = (MapPlotRegion) getPlotRegion();
		// Distances are measured in screen coordinates, so the nearest hotspot is the one nearest
		// as drawn, whatever the projection.
		GeoPoint cursorPt = mpr.geogToScreen(p);
		// we are working in screen coordinates. Not LatLongs.
		for (Enumeration en = hotSpotsIndices.elements(); en.hasMoreElements();) {
			waypointIndex = ((Integer) en.nextElement()).intValue();

			GeoPoint wayPointLatLong = new GeoPoint(
					sparseDataHandler.getTrackGeometry(record).xpoints[waypointIndex],
					sparseDataHandler.getTrackGeometry(record).ypoints[waypointIndex]);
			GeoPoint wayPointScreen = mpr.geogToScreen(wayPointLatLong);
			dx = cursorPt.getX() - wayPointScreen.getX();
			dy = cursorPt.getY() - wayPointScreen.getY();
			sqrDistance = (dx * dx) + (dy * dy);

			// Squared distances are compared, which avoids sqrt. The strict comparison keeps the
			// first of equally close hotspots. With no hotspots the result stays -1.
			if (sqrDistance < closestDistance) {
				closestDistance = sqrDistance;
				closestIndex = waypointIndex;
			}
		}
		return closestIndex;
	}

	/**
	 * Retrieve WayPoint Data at this location.
	 * 
	 * @return Object (IndexMap).
	 * @param p
	 *            , The GeoPoint.
	 */
	public Object getDataAt(final GeoPoint p) {
		String when = "";
		int closestIndex = getClosestIndex(p);
		MapPlotRegion mpr = (MapPlotRegion) getPlotRegion();

		LatLong where = new LatLong(
				sparseDataHandler.getTrackGeometry(record).getVertex(closestIndex));
		try {
			/**
			 * Creates the time string, formatted by the feature manager in
			 * the plot time zone.
			 */
			Date date = new Date(
					((long) sparseDataHandler.getTimes()[closestIndex]) * 1000l);
			when = DMPLFeatureManager.getInstance().formatLongTime(date,
					getTimeZone());
		} catch (Exception e) {
			// If formatting fails, the time stays empty and the location is still returned.
			error("getDataAt", e);
		}
		IndexMap wayPtIndexMap = new IndexMap();
		wayPtIndexMap.add("time", when);
		wayPtIndexMap.add("location", where);
		return wayPtIndexMap;
	}

	/**
	 * Check to see if a click at this location means anything.
	 * 
	 * @return boolean.
	 * @param p
	 *            , The GeoPoint.
	 */
	public boolean hasDataAt(final GeoPoint p) {
		double dx, dy, sqrDistance;
		int waypointIndex;
		MapPlotRegion mpr = (MapPlotRegion) getPlotRegion();
		GeoPoint cursorPt = mpr.geogToScreen(p);

		// get the screen coordinates
		for (Enumeration en = hotSpotsIndices.elements(); en.hasMoreElements();) {
			waypointIndex = ((Integer) en.nextElement()).intValue();
			GeoPolyline track = sparseDataHandler.getTrackGeometry(record);
			GeoPoint wayPointLatLong = new GeoPoint(track.xpoints[waypointIndex],
					track.ypoints[waypointIndex]);
			GeoPoint wayPointScreen = mpr.geogToScreen(wayPointLatLong);
			dx = cursorPt.getX() - wayPointScreen.getX();
			dy = cursorPt.getY() - wayPointScreen.getY();
			sqrDistance = (dx * dx) + (dy * dy);
			// PROXIMITY_RANGE_SQR is compared with a squared screen distance, so it must be a
			// squared value. The first hotspot in range ends the search.
			if (sqrDistance <= PROXIMITY_RANGE_SQR) {
				return true;
			}
		}
		return false;
	}

	/**
	 * getName from AbstractDataLayer.
	 * 
	 * @return String
	 */
	public String getName() {
		return varName;
	}

	/**
	 * Get Hotspots Indices.
	 * 
	 * @return Vector of Integers.
	 */
	public Vector<Integer> getHotSpotsIndices() {
		return hotSpotsIndices;
	}

	/**
	 * Propertychange listener.
	 * 
	 * @param event
	 *            PropertyChangeEvent
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		super.propertyChange(event);

		// event was sent by the feature manager, it relates to the
		// plot timezone, and the new value is valid...
		if ((event.getSource() == DMPLFeatureManager.getInstance())
				&& "DMPL_PLOT".equals(event
						.getPropertyName())
				&& "DMPL_TIMEZONE".equals(event
						.getPropagationId()) && valid(event.getNewValue())) {
			// set the timezone (getTimeZone() will see this next time it's
			// called)
			tz = TimeZone.getTimeZone(String.valueOf(event.getNewValue()));
		}
	}

	/**
	 * ShapeManager for WayPoint data.
	 */
	protected class WayPointShapeManager implements ShapeManager {
		/**
		 * Shape Hashtable.
		 */
		protected Hashtable shapes = new Hashtable();

		/**
		 * Styles.
		 */
		protected Hashtable styles = new Hashtable();

		/**
		 * Description.
		 */
		protected String description;

		/**
		 * POINTS_PREFIX.
		 */
		protected static final String POINTS_PREFIX = "points";

		/**
		 * MapProjection.
		 */
		protected MapProjection projection;

		/**
		 * ReferenceId - irrelevant for WayPoints.
		 */
		int referenceId = 0;

		/*
		 * ShapeGroup Reference.
		 */
		ShapeGroup wpGroup = null;

		/**
		 * WayPointShapeManager constructor. Creates Project. Creates Styles.
		 * Creates Shape Data..
		 */
		public WayPointShapeManager() {

			String label = "";

			// create the styles.
			createStyles();

			// WayPoints.
			Enumeration en = hotSpotsIndices.elements();
			int i = -1;

			// empty ShapeAttributeSet
			ShapeAttributeSet sas = new ShapeAttributeSet();
			ShapeGroup hotspotShapeGroup = new ShapeGroup(0, ShapeManager.POINTS,
					sas, HOTSPOT_STYLE);
			ShapeGroup startPointShapeGroup = new ShapeGroup(1,
					ShapeManager.POINTS, sas, STARTPOINT_STYLE);
			ShapeGroup endPointShapeGroup = new ShapeGroup(2, ShapeManager.POINTS,
					sas, ENDPOINT_STYLE);

			try {
				// The track points are latitude and longitude, which matches isGeographic
				// returning true. If parsing fails, the projection stays null.
				projection = MapProjection
						.getProjection("proj=latlon");
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Step through the hotspot indices, the first is the start
			// point and the last the end point.
			while (en.hasMoreElements()) {
				i++;
				int index = ((Integer) en.nextElement()).intValue();
				GeoPoint wayPointLatLong = new GeoPoint(
						sparseDataHandler.getTrackGeometry(record).xpoints[index],
						sparseDataHandler.getTrackGeometry(record).ypoints[index]);

				// The first hotspot goes to the start group and the last to the end group.
				// Everything between is a plain hotspot. With a single hotspot, the start check
				// wins, so the end group stays empty.
				if (i == 0) {
					// start point
					startPointShapeGroup.addShapeEntry(new ShapeEntry(i,
							wayPointLatLong, label, startPointShapeGroup));
				} else if (hotSpotsIndices.size() - 1 == i) {
					// end point
					endPointShapeGroup.addShapeEntry(new ShapeEntry(i,
							wayPointLatLong, label, endPointShapeGroup));
				} else {
					// hotspot shape
					hotspotShapeGroup.addShapeEntry(new ShapeEntry(i,
							wayPointLatLong, label, hotspotShapeGroup));
				}
			}
			description = "WayPointDataLayer generated Shapes";

			// These keys match the ids each group was created with, and getShapeGroup and getStyle
			// look groups up by them.
			shapes.put(new Integer(0), hotspotShapeGroup);
			shapes.put(new Integer(1), startPointShapeGroup);
			shapes.put(new Integer(2), endPointShapeGroup);
		}

		private void createStyles() {

			ShapeStyle hotspotStyle = ShapeStyle.getDefaultStyle(HOTSPOT_STYLE,
					StyleReader.STYLE_POINTS);
			// Styles are stored under "points_<styleName>". getStyle rebuilds the same key, but
			// only for shape type 1.
			addShapeStyle(POINTS_PREFIX, hotspotStyle);
			
			ShapeStyle startPointStyle = ShapeStyle.getDefaultStyle(STARTPOINT_STYLE,
					StyleReader.STYLE_POINTS);
			addShapeStyle(POINTS_PREFIX, startPointStyle);
			
			ShapeStyle endPointStyle = ShapeStyle.getDefaultStyle(ENDPOINT_STYLE,
					StyleReader.STYLE_POINTS);
			addShapeStyle(POINTS_PREFIX, endPointStyle);
			try {
				
				// setting some initial styles
		       	hotspotStyle.setPointColour(PlotUtilities.getColour("black"));
		       	hotspotStyle.setPointSymbol(Symbols.getStandardSymbol("hollow-triangle"));
		       	hotspotStyle.setPointSymbolSize(10);
		       	
		       	startPointStyle.setPointColour(PlotUtilities.getColour("black"));
		       	startPointStyle.setPointSymbol(Symbols.getStandardSymbol("hollow-circle"));
		       	startPointStyle.setPointSymbolSize(10);
		       	
		       	endPointStyle.setPointColour(PlotUtilities.getColour("black"));
		       	endPointStyle.setPointSymbol(Symbols.getStandardSymbol("hollow-square"));
		       	endPointStyle.setPointSymbolSize(10);
		       	
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		/**
		 * ShapeManager.getAttributeSet.
		 * 
		 * @param id
		 *            , int
		 * @return ShapeAttributeSet
		 */
		public ShapeAttributeSet getAttributeSet(final int id) {
			return null;
		}

		/**
		 * ShapeManager.getCopyright.
		 * 
		 * @return String
		 */
		public String getCopyright() {
			return null;
		}

		/**
		 * ShapeManager.getDescription.
		 * 
		 * @return String
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * ShapeManager.MapProjection.
		 * 
		 * @return MapProjection
		 */
		public MapProjection getProjection() {
			return projection;
		}

		/**
		 * ShapeManager getReferenceId.
		 * 
		 * @param id
		 *            , int
		 * @return int
		 */
		public int getReferenceId(final int id) {
			return referenceId;
		}

		/**
		 * ShapeManager.getShapeGroup.
		 * 
		 * @param id
		 *            , int
		 * @return ShapeGroup
		 */
		public ShapeGroup getShapeGroup(final int id) {
			if (!shapes.containsKey(new Integer(id))) {
				return null;
			}
			return (ShapeGroup) shapes.get(new Integer(id));
		}

		/**
		 * ShapeManager getStyle.
		 * 
		 * @param id
		 *            , int
		 * @return ShapeStyle
		 */
		public ShapeStyle getStyle(final int id) {
			ShapeStyle shapeStyle = null;
			String hashPrefix = null;
			Object shapeInfoObj;

			if (!shapes.containsKey(new Integer(id))) {
				return null;
			}
			ShapeGroup se = (ShapeGroup) shapes.get(new Integer(id));
			shapeInfoObj = se.getShapeInfo();

			if (shapeInfoObj instanceof String) {
				String styleName = (String) shapeInfoObj;

				switch (se.getShapeType()) {
				case ShapeManager.POINTS:
					hashPrefix = new StringBuilder(POINTS_PREFIX).append("_")
							.append(styleName).toString();
					break;

				default:
					break;
				}

				shapeStyle = (ShapeStyle) styles.get(hashPrefix);
			}
			return shapeStyle;
		}

		/**
		 * ShapeManager.getStyleManager.
		 * 
		 * @return StyleManager
		 */
		public StyleManager getStyleManager() {
			return null;
		}

		/**
		 * ShapeManager.isGeographic.
		 * 
		 * @return boolean
		 */
		public boolean isGeographic() {
			return true;
		}

		/**
		 * ShapeManager.iterator.
		 * 
		 * @return ShapeIterator
		 */
		public ShapeIterator iterator() {
			return new ShapeIterator(shapes);
		}

		/**
		 * ShapeIterator iterator(type).
		 * 
		 * @param type
		 *            , int
		 * @return ShapeIterator
		 */
		public ShapeIterator iterator(final int type) {
			return new ShapeIterator(shapes, type);
		}

		/**
		 * ShapeManager.setStyleManager.
		 * 
		 * @param sr
		 *            , StyleManager
		 */
		public void setStyleManager(final StyleManager sr) {
			return;
		}

		/**
		 * addShapeStyle to Hashtable.
		 * 
		 * @param hashPrefix
		 *            , String
		 * @param shapeStyle
		 *            , ShapeStyle
		 */
		protected void addShapeStyle(final String hashPrefix,
				final ShapeStyle shapeStyle) {
			styles.put(new StringBuilder(String.valueOf(hashPrefix)).append("_").append(
					shapeStyle.getStyleName()).toString(), shapeStyle);
		}

	}

}
