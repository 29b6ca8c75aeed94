/*
 * Plots one variable along a section, drawn either as a colour-shaded line or as colour-mapped
 * symbols placed at (along-track distance, height). readData turns the sparse handler's geographic
 * points into cumulative great-circle distances and loads the matching heights and values.
 * drawData then uses those arrays, the colour axis and the current record to draw a highlighted
 * target with a fading tail and optional older track. Hotspot queries go to a child waypoint
 * layer, which reads positions back through getDistance and getHeights. readData must run before
 * drawing or querying, because the arrays start null, and init must run before point drawing,
 * because it supplies the symbols.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.PointColumnDataHandler;
import au.jalrara.dmpl.data.handlers.SparseDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeometryUtilities;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.Geodetic;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

/**
 * A simple data layer to plot some data along a section as markers whose
 * colour is mapped to the variable value.
 */
public class SectionPointDataLayer extends ManagedDataLayer implements ComputableExtents, HotspotDataLayer {
	/**
	 * heights, distances and data are parallel arrays: each index is one point or record along the
	 * section.
	 */
	protected double[] heights = null;
	protected double[] distances = null;
	protected double[] data = null;
	/**
	 * Sum of the valid great-circle steps from readData; computeXAxisExtent uses it as the right
	 * edge of the x axis.
	 */
	protected double totalPointsDistance = 0.0;
	protected String variable;
	/**
	 * Index 0 (filled) marks the target and the kept track; index 1 (open) marks tail points. It
	 * stays null until init runs.
	 */
	protected Symbol symbols[];
	// used if plotted as points
	protected int symbSize = 6;
	/**
	 * drawData sets this to false for good when the handler is not sparse, so every later draw
	 * goes straight to line mode.
	 */
	protected boolean asPoints = true;
	protected boolean keepTrack = true;
	/**
	 * Gives the tail at most tailLength - 1 points and also divides the fade range, so it needs to
	 * be above zero.
	 */
	protected int tailLength = 9;
	private boolean showWaypoints = true;
	private transient ColourAxis colourAxis = null;

	/**
	 * The colour axis is stored before the property model is read, because the table set below
	 * goes onto it. Only a PointsPropertyModel replaces the colour table and the tracking, tail
	 * and waypoint settings; any other model keeps the field defaults.
	 */
	public SectionPointDataLayer(DataHandler dataHandler, String variable, int record, AxisExtent axisExtent, Color plotColour, UIProperties props, PlotLineStyleProvider plsp, PropertyModel propertyModel, ColourAxis colourAxis) throws PlotException, DataException {
		super(dataHandler, variable, null, plotColour, axisExtent, props, plsp);
		this.variable = variable;
		this.record = record;
		setColourAxis(colourAxis);
		if (propertyModel instanceof PointsPropertyModel) {
			ColourTable ct = new ColourTable(((ColourPropertyModel) propertyModel).getColourTableName());
			getColourAxis().setColourTable(ct);
			setKeepTrack(((PointsPropertyModel) propertyModel).isKeepTrack());
			setTailLength(((PointsPropertyModel) propertyModel).getTailLength());
			setShowWaypoints(((PointsPropertyModel) propertyModel).isShowWaypoints());
		}
		markAsDirty();
	}

	@Override
	public void setPropertyModel(PropertyModel propertyModel) {
		super.setPropertyModel(propertyModel);
	}

	/*********************************************************************
	 * Sets up the default symbols if none are set.
	 * 
	 */
	public void init() {
		// Symbols that were set before init are kept; only a null array gets the defaults.
		if (symbols == null) {
			symbols = new Symbol[2];
			symbols[0] = Symbols.getStandardSymbol(Symbols.FILLED_CIRCLE);
			symbols[1] = Symbols.getStandardSymbol(Symbols.OPEN_CIRCLE);
		}
	}

	@Override
	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		// Line mode draws with a 3-wide stroke shaded by the colour axis, then restores the stroke
		// and colour so later layers do not inherit them.
		if (!asPoints) {
			Color origColor = g.getColor();
			Draw.setStroke(g, 3.0f, Draw.LS_SOLID);
			GeometryUtilities.drawShadedLine(g, prg, colourAxis, null, distances, heights, data, data.length);
			Draw.setStroke(g, 1.0f, Draw.LS_SOLID);
			g.setColor(origColor);
		} else {
			if (dataHandler instanceof SparseDataHandler) {
				Symbol s = symbols[0];
				double x[] = new double[1];
				double y[] = new double[1];
				// Record 0 or below counts as "no target" and falls through to drawing every point
				// in one call.
				if (record > 0) { // if greater than zero we have a target
									// index/record, tracking on or off

					// Draw the primary target symbol first
					x[0] = distances[record];
					y[0] = heights[record];
					if (!Double.isNaN(x[0]) && !Double.isNaN(y[0])) {
						// set the colour and immediately draw it
						g.setColor(getColour(record));
						prg.drawSymbols(g, x, y, 1, s, symbSize);
					}
					// if target index T > 0 then draw these target and more
					// points
					if (record > 0) {

						s = symbols[1];
						int it = 1;

						// Example: with tailLength 9 the step is 0.1, so tail point 1 gets alpha
						// 0.9 and tail point 8 gets alpha 0.2.
						float alphaStep = 0.90f / getTailLength();

						// draw tail/tracking targets
						while (((record) - it) > 0 && it < getTailLength()) {
							x[0] = distances[record - it];
							y[0] = heights[record - it];
							if (!Double.isNaN(x[0]) && !Double.isNaN(y[0])) {
								g.setColor(getColour(record - it));
								// trail with a little alpha transparency,
								// so the older the target is the more
								// transparent it is
								float alpha = 1.0f - (alphaStep * it);
								s.setAlpha(alpha);
								prg.drawSymbols(g, x, y, 1, s, symbSize);
							}
							it++;
						}

						// if keep track is true draw previous target points
						// below the trail, all of them in one step
						if (isKeepTrack() && ((record) - it) >= 0) {
							int ik = (record) - it;

							// reset the symbol to the primary one again
							s = symbols[0];
							while (ik > -1) {
								x[0] = distances[ik];
								y[0] = heights[ik];
								if (!Double.isNaN(x[0]) && !Double.isNaN(y[0])) {
									g.setColor(getColour(ik));
									prg.drawSymbols(g, x, y, 1, s, symbSize);
								}
								ik--;
							}
						}
						// reset to opaque now
						s.setAlpha(1.0f);

					}
				} else { // no target record, do the whole line
					// Each symbol is coloured from its own data value through the colour axis.
					prg.drawSymbols(g, distances, heights, data, colourAxis, s, symbSize);
				}
			} else {
				// Non-sparse handlers fall back to line mode, and the recursive call draws it that
				// way.
				error("unexpected dataHandler, falling back on nonPoint");
				asPoints = false;
				drawData(g, prg);
			}
		}
		// The child waypoint layer is drawn last so its markers sit on top, and only while
		// waypoints are shown.
		if (hasChild() && isShowWaypoints()) {
			getChild().drawData(g, prg);
		}
	}

	/**
	 * Maps the value at this index to a colour index on the axis and reads that entry from the
	 * axis colour array.
	 */
	private Color getColour(int record) {

		return colourAxis.getColourArray()[colourAxis.getColourIndex(data[record])];
	}

    /**
	 * Reads the accumulated distances, heights and data values from a sparse
	 * data handler.
	 */

	public void readData() throws DataException, UnsupportedDataView {
		// Invalid points and NaN great-circle steps repeat the previous distance, so distances
		// never decrease and stay aligned with record indices. The anchor point only moves to
		// valid points. Example: for points A, invalid, B the result is [0, 0, d(A,B)]. At least
		// one point is needed, because index 0 is read unconditionally.
		double accumDistance = 0;

		if (dataHandler instanceof SparseDataHandler) {

			SparseDataHandler spdh = (SparseDataHandler) dataHandler;
			GeoPoint[] points = spdh.getPoints();
			distances = new double[points.length];
			accumDistance = 0;
			distances[0] = accumDistance;
			LatLong tmpPoint;
			LatLong thisPoint = new LatLong(points[0].x, points[0].y);
			LatLong lastPoint;
			for (int i = 1; i < points.length; i++) {
				double dist;

				tmpPoint = new LatLong(points[i].x, points[i].y);
				if (!LatLong.valid(tmpPoint)) {
					distances[i] = distances[i - 1];
				} else {
					if (!LatLong.valid(thisPoint)) {
						thisPoint = tmpPoint;
						distances[i] = distances[i - 1];
					} else {
						lastPoint = thisPoint;
						thisPoint = tmpPoint;
						dist = Geodetic.gcDistance(thisPoint, lastPoint);
						if (Double.isNaN(dist)) {
							distances[i] = distances[i - 1];
						} else {
							accumDistance += dist;
							distances[i] = accumDistance;
						}
					}
				}
			}
			totalPointsDistance = accumDistance;
			// Heights come from the same handler cast to PointColumnDataHandler, so the handler
			// must also be of that type.
			heights = ((PointColumnDataHandler) dataHandler).getHeights();
			data = (double[]) spdh.getData(getVariable(), -1);

		} else {
			throw new DataException("Unexpected dataHandler: " + dataHandler);
		}
	}

	/**
	 * Sets the layer on grids, if not sparse
	 */
	public void setLayer(int layer) throws PlotException, DataException {
		this.layer = layer;
	}

	/**
	 * Sets the current target record.
	 */
	public void setRecord(int i) throws PlotException, DataException {
		// Only stores the index; the next drawData and getDataAt calls pick it up.
		record = i;
	}

	/**
	 * Setting the variable; does nothing.
	 * 
	 */
	public void setVariable(String variable) throws PlotException, DataException {

	}

	/**
	 * Property names are matched case-insensitively. The auto-scaling name is accepted but changes
	 * nothing, and every event, matched or not, ends in markAsDirty.
	 */
	public void propertyChange(PropertyChangeEvent event) {

		if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.extent")) {
			try {
				getColourAxis().setAxisExtent((AxisExtent) event.getNewValue());
			} catch (PropertyVetoException e) {
				error(e, true);
			}
		} else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.map.auto.scaling")) {
		} else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.table")) {
			getColourAxis().setColourTable(new ColourTable(event.getNewValue().toString()));
		} else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.inverted")) {
			getColourAxis().setInverted((Boolean) event.getNewValue());
		} else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.keep.track")) {
			setKeepTrack((Boolean) event.getNewValue());
		} else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.show.waypoints")) {
			setShowWaypoints((Boolean) event.getNewValue());
		} else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.tail.length")) {
			setTailLength((Integer) event.getNewValue());
		}
		markAsDirty();
	}

	public IndexedProperties getAttributes() {
		return null;
	}

	public void setAttributes(IndexedProperties a) {

	}

	public ColourAxis getColourAxis() {
		return colourAxis;
	}

	public void setColourAxis(ColourAxis colourAxis) {
		this.colourAxis = colourAxis;
	}

	/**
	 * The index is truncated toward zero, so 3.7 reads data[3] and -0.5 reads data[0]; anything
	 * outside the array gives NaN.
	 */
	public double getValue(double index) {

		int intIndex = (int) index;
		double value = Double.NaN;
		if (index > -1 && index < data.length) {
			value = data[intIndex];
		}
		return value;

	}

	public AxisExtent computeXAxisExtent() {
		return new AxisExtent(0, totalPointsDistance);
	}

	/**
	 * Pads the handler's height range by 10% on each side: min 0 and max 100 give whitesp 10 and
	 * an axis from -10 to 110. Returns null when the handler has no vertical extent.
	 */
	public AxisExtent computeYAxisExtent() {
		VerticalExtent verticalExtent = null;

		verticalExtent = dataHandler.getVerticalExtent(variable);
		if (verticalExtent == null) {
			return null;
		}
		double min = verticalExtent.getMinHeight();
		double max = verticalExtent.getMaxHeight();
		double whitesp = (max - min) / 10.0;

		min -= whitesp;
		max += whitesp;

		return new AxisExtent(min, max);
	}

	public int getTailLength() {
		return tailLength;
	}

	public void setTailLength(int tailLength) {
		this.tailLength = tailLength;
	}

	public boolean isKeepTrack() {
		return keepTrack;
	}

	public void setKeepTrack(boolean keepTrack) {
		this.keepTrack = keepTrack;
	}

	public boolean isShowWaypoints() {
		return showWaypoints;
	}

	public void setShowWaypoints(boolean showWaypoints) {
		this.showWaypoints = showWaypoints;
	}

	/**
	 * The back-reference lets a waypoint child look up distances and heights from this layer's
	 * arrays.
	 */
	@Override
	public void setChild(DataLayerInterface c) {
		super.setChild(c);
		if (c instanceof SectionWayPointDataLayer)
			((SectionWayPointDataLayer) c).setParent(this);
	}

	/**
	 * There is no bounds check: the index must be valid for the arrays filled by readData.
	 */
	public double getDistance(int index) {
		return distances[index];
	}

	public double getHeights(int index) {
		return heights[index];
	}

	@Override
	public String getName() {
		return getVariable();
	}

	/**
	 * Takes the child's IndexMap for the closest waypoint and adds this variable's value at that
	 * waypoint's record index, with units. If the child is not a hotspot layer, or does not return
	 * an IndexMap, the result is null. A DataException is logged and the map is returned without
	 * the value.
	 */
	public Object getDataAt(GeoPoint p) {

		IndexMap hotspotIM = null;
		if (getChild() instanceof HotspotDataLayer) {
			Object childData = ((HotspotDataLayer) getChild()).getDataAt(p);
			if (childData instanceof IndexMap) {
				hotspotIM = (IndexMap) childData;
				// get data value from variable
				try {
					if (dataHandler instanceof SparseDataHandler) {
						Object obj = ((SparseDataHandler) dataHandler).getData(getName(), record);
						if (obj instanceof double[]) {

							double[] dataField = (double[]) (obj);
							
							double value = dataField[((SectionWayPointDataLayer) getChild()).getClosestIndex(p)];

							String valueStr = String.valueOf(value) + " "
									+ dataHandler.getVariableByName(getName()).getUnits();
							hotspotIM.add(getName(), valueStr);
						}
					}
				} catch (DataException e1) {
					error("WayPointDatalayer.getDataAt", e1);
				}
			}
			return hotspotIM;
		}
		return null;
	}

	/**
	 * Hotspots exist only while waypoints are shown and the child reports a hit.
	 */
	public boolean hasDataAt(GeoPoint p) {
		if (showWaypoints) {
			if (getChild() instanceof HotspotDataLayer) {
				return ((HotspotDataLayer) getChild()).hasDataAt(p);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Compares squared screen distances, so there is no square root. Ties keep the earlier index,
	 * NaN positions never win, and empty arrays return -1.
	 */
	public int getNearestPoint(GeoPoint cursorLocation) {
		double cx = cursorLocation.getX();
		double cy = cursorLocation.getY();

		double bestDistance = Double.MAX_VALUE;
		int bestIndex = -1;

		PlotRegion pr = getPlotRegion();

		for (int i = 0; i < heights.length; i++) {
			GeoPoint indPointScreen = pr.toScreen(new GeoPoint(distances[i], heights[i]));
			double distancex = indPointScreen.getX() - cx;
			double distancey = indPointScreen.getY() - cy;
			double srqDist = ((distancex * distancex) + (distancey * distancey));
			if (srqDist < bestDistance) {
				bestDistance = srqDist;
				bestIndex = i;
			}
		}

		return bestIndex;

	}

}
