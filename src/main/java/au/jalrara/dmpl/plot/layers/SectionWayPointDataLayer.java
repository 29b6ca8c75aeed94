/*
 * Draws waypoint markers over a parent SectionPointDataLayer and answers hotspot queries for them.
 * hotSpotsIndices maps each shape entry id to a parent record index, and the parent's distance and
 * height arrays give each marker's plot position. Hit tests and closest-point lookups compare
 * squared screen distances to those positions, and getDataAt builds an IndexMap with the distance,
 * depth, location and time of the nearest waypoint. setParent and setHotSpotsIndices must be
 * called before drawing or querying.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.SparseDataHandler;
import au.jalrara.dmpl.data.handlers.UnderwayDataHandler;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.readers.ShapeAttributeSet;
import au.jalrara.dmpl.geom.readers.ShapeEntry;
import au.jalrara.dmpl.geom.readers.ShapeGroup;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.geom.readers.ShapeStyle;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * a child of SectionPointDataLayers for drawing hotspots on top of
 * the parent layer.
 * 
 * 
 */
public class SectionWayPointDataLayer extends ShapeFileMapDataLayer implements HotspotDataLayer {

	protected SectionPointDataLayer parent = null;
	/**
	 * Each element is a parent record index; drawPoints reads it by shape entry id.
	 */
	private Vector<Integer> hotSpotsIndices = new Vector<Integer>();
	ShapeManager shapeManager;

	/** If set, prefer this timezone for display: */
	TimeZone tz = null;
	
	/**
	 * Constructor
	 * 
	 * 
	 */
	public SectionWayPointDataLayer(UnderwayDataHandler underwayDataHandler,  PlotRegion plotRegion) throws DataException, PlotException {
		// Uses a fixed internal variable name with time and height 0.
		super(underwayDataHandler, "_INTERNALWAYPOINT", 0, 0, new UIProperties());

		setPlotRegion(plotRegion);
		 
		// Registers for timezone changes, which propertyChange handles.
		DMPLFeatureManager.getInstance().addPropertyChangeListener("DMPL_TIMEZONE", this);

	}

	public void setParent(SectionPointDataLayer spdl) {
		parent = spdl;
	}

	@Override
	protected void drawPoints(Graphics g, PlotRegionGraphics prg, ShapeGroup shapeGroup, ShapeStyle style,
			ShapeAttributeSet sas) {

		ShapeEntry se = null;
		if (shapeGroup.getEntries().size() == 0) {
			return;
		}
		float pointSize = style.getPointSymbolSize();
		g.setColor(style.getPointColour());

		int shapeEntryCount = shapeGroup.getEntries().size();

		double dis[] = new double[shapeEntryCount];
		double dep[] = new double[shapeEntryCount];
		for (int i = 0; i < shapeEntryCount; i++) {

			se = shapeGroup.getShapeEntry(i);
			// The entry id is a position in hotSpotsIndices, and the value stored there is the
			// parent record index.
			int index = hotSpotsIndices.get(se.getId());
			dis[i] = parent.getDistance(index);
			dep[i] = parent.getHeights(index);
		}
		prg.drawSymbols(g, dis, dep, shapeEntryCount, style.getPointSymbol(), pointSize);

	}

	public void setHotSpotsIndices(Vector<Integer> hotSpotInd) {
		this.hotSpotsIndices = hotSpotInd;
	}

	@Override
	public String getName() {
		return varName;
	}

	/**
	 * Fetched lazily and cached; after the first call only propertyChange replaces it.
	 */
	protected TimeZone getTimeZone() {
		if (tz == null) {
			return tz = DMPLFeatureManager.getInstance().getTimeZone("DMPL_PLOT");
		} else
			return tz;
	}

	public Object getDataAt(GeoPoint p) {

		SparseDataHandler sparseDataHandler = null;

		// At least one hotspot index must be set, because with none the lookup returns -1 and the
		// parent arrays are read at -1.
		int closestIndex = getClosestIndex(p);
		double distance = parent.getDistance(closestIndex);
		double height = parent.getHeights(closestIndex);
		 
		IndexMap wayPtIndexMap = new IndexMap();

		// Distances above DISPLAY_AS_KM are shown in kilometres (divided by 1000); shorter ones
		// are shown in metres.
		if (distance > DISPLAY_AS_KM) {
			wayPtIndexMap.add("distance", new StringBuilder().append(Formatting.convert(distance / 1000)).append(" km")
					.toString());
		} else {
			wayPtIndexMap
					.add("distance", new StringBuilder().append(Formatting.convert(distance)).append(" m").toString());
		}
		wayPtIndexMap.add("depth", new StringBuilder().append(Formatting.convert(height)).append(" m").toString());
		 
		DataHandler dh = parent.getDataHandler();
		if(dh instanceof SparseDataHandler){
			sparseDataHandler = ((SparseDataHandler)dh);
			LatLong where = new LatLong(
					((SparseDataHandler)dh).getTrackGeometry(record).getVertex(closestIndex));
			wayPtIndexMap.add("location", where);

		}
		
		try {
			if(sparseDataHandler != null && sparseDataHandler.getTimes() != null){
				// Times are treated as seconds and multiplied by 1000 for Date. The long cast
				// drops fractions, so 1.5 becomes 1000 ms.
				Date date = new Date((long)sparseDataHandler.getTimes()[closestIndex] * 1000);
				String when = DMPLFeatureManager.getInstance().formatLongTime(date, getTimeZone());
				wayPtIndexMap.add("time", when);
			}
		} catch (DataException e) {
			error("getDataAt", e);
		}

		return wayPtIndexMap;
	}
	
	/**
	 * Returns on the first hotspot within PROXIMITY_RANGE_SQR, which is 5 screen units squared.
	 */
	public boolean hasDataAt(GeoPoint p) {
		PlotRegion pr = getPlotRegion();
		GeoPoint cursorPt = pr.toScreen(p);

		Enumeration en = hotSpotsIndices.elements();
		while (en.hasMoreElements()) {
			int hotspotIndex = (Integer) en.nextElement();
			double distance = parent.getDistance(hotspotIndex);
			double height = parent.getHeights(hotspotIndex);
			GeoPoint indPoint = new GeoPoint(distance, height);

			GeoPoint indPointScreen = pr.toScreen(indPoint);
			double dx = cursorPt.getX() - indPointScreen.getX();
			double dy = cursorPt.getY() - indPointScreen.getY();

			if (((dx * dx) + (dy * dy)) <= PROXIMITY_RANGE_SQR) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a parent record index, not a position in hotSpotsIndices, or -1 when there are no
	 * hotspots.
	 */
	public int getClosestIndex(GeoPoint p) {
		int closestIndex = -1;
		double closestDistance = Double.MAX_VALUE;

		PlotRegion pr = getPlotRegion();
		GeoPoint cursorPt = pr.toScreen(p);

		Enumeration en = hotSpotsIndices.elements();
		while (en.hasMoreElements()) {
			int hotspotIndex = (Integer) en.nextElement();
			double distance = parent.getDistance(hotspotIndex);
			double height = parent.getHeights(hotspotIndex);
			GeoPoint indPoint = new GeoPoint(distance, height);

			GeoPoint indPointScreen = pr.toScreen(indPoint);
			double dx = cursorPt.getX() - indPointScreen.getX();
			double dy = cursorPt.getY() - indPointScreen.getY();

			double sqrDistance = ((dx * dx) + (dy * dy));

			if (sqrDistance < closestDistance) {
				closestDistance = sqrDistance;
				closestIndex = hotspotIndex;
			}
		}
		return closestIndex;
	}
	
	
	 @Override
	    public void propertyChange(PropertyChangeEvent event) {

		super.propertyChange(event);
		// The cached timezone changes only for a DMPL_PLOT event from the feature manager that has
		// the DMPL_TIMEZONE propagation id.
		if (event.getSource() == DMPLFeatureManager.getInstance() && "DMPL_PLOT".equals(event.getPropertyName())) {
			if ("DMPL_TIMEZONE".equals(event.getPropagationId()) && valid(event.getNewValue()))
				tz = TimeZone.getTimeZone(String.valueOf(event.getNewValue()));
		 
		}
	}

}
