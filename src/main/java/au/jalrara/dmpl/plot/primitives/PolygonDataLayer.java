package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.Assert;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoPolygonSet;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class PolygonDataLayer extends DataLayer implements ComputableExtents, MouseListener, MouseMotionListener {

	protected GeoPolygonSet[] polygons;
	protected String[] labels;
	protected Color[] colours;
	protected Color borderColour;
	protected SymbolPlotKey plotKey=null;
	protected boolean fill=true;

	/**
	 * Empty layer
	 */
	public PolygonDataLayer() {
		this(null, null,null,null);
	}

	/**
	 * @param polygons polygon sets
	 * @param colours fill colours of the sets (may be null)
	 * @param labels labels of the sets (may be null)
	 * @param borderColour outline colour (may be null)
	 */
	public PolygonDataLayer(GeoPolygonSet[] polygons, Color[] colours, String[] labels, Color borderColour) {
		// Labels, when given, must line up one-to-one with the polygon sets.
		if(polygons!=null && labels!=null) Assert.that(polygons.length==labels.length);

		this.polygons = polygons;
		this.colours = colours;
		this.labels = labels;
		this.borderColour=borderColour;
	}

	public int numberSets() {
		return (polygons!=null) ? polygons.length : 0;
	}
	public int getNumberSets() {
		return (polygons!=null) ? polygons.length : 0;
	}

	/**
	 * Get the polygon set at a given index
	 */
	public final GeoPolygonSet getPolygonSet(int setIndex) {
		Assert.that(polygons!=null);
		Assert.that(setIndex>=0 && setIndex<polygons.length);

		return polygons[setIndex];
	}

	/**
	 * Set the polygon set at a given index
	 */
	public void setPolygon(int setIndex, GeoPolygonSet polygon) {
		// Only the slot is replaced, so the key is not rebuilt. Labels and colours are indexed by
		// set and stay valid.
		Assert.that(polygons!=null);
		Assert.that(setIndex>=0 && setIndex<polygons.length);

		polygons[setIndex]=polygon;
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * Get the polygon sets
	 * @return the polygon sets
	 */
	public GeoPolygonSet[] getPolygonSets() {
		return polygons;
	}

	/**
	 * Set the polygon sets; clears the labels
	 * @param polygons the polygon sets to set
	 */
	public void setPolygons(GeoPolygonSet[] polygons) {
		// Labels are cleared because the new array may not match their length. Colours are kept
		// and wrap by index.
		this.polygons = polygons;
		this.labels=null;
		updateKey();
		notifyDataLayerListeners(StateEvent.CHANGED);
	}



	/**
	 * get colour of series
	 * 
	 * @param lineIndex
	 */
	public Color getColour(int lineIndex)
	{
		if(colours==null) 
		{
			Color[] c=PlotUtilities.getColourSequence();
			return c[lineIndex%c.length];
		}

		return colours[lineIndex%colours.length];
	}

	/**
	 * Return full colour array (may be null)
	 */
	public Color[] getColours()
	{
		return colours;
	}

	/**
	 * Set series colours
	 * @param colours
	 */
	public void setColours(Color[] colours)
	{
		this.colours=colours;
		updateKey();
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * Get labels of series
	 * @return the labels
	 */
	public String[] getLabels() {
		return labels;
	}

	/**
	 * Set labels series
	 * @param labels the labels to set
	 */
	public void setLabels(String[] labels) {
		if(polygons!=null && labels!=null) Assert.that(labels.length==polygons.length);
		this.labels = labels;
		updateKey();
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public boolean getFill() {
		return fill;
	}

	/**
	 * @param fill whether polygons are filled
	 */
	public void setFill(boolean fill) {
		this.fill = fill;
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * @return the borderColour
	 */
	public Color getBorderColour() {
		return borderColour;
	}

	/**
	 * @param borderColour the borderColour to set
	 */
	public void setBorderColour(Color borderColour) {
		this.borderColour = borderColour;
		updateKey();
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public GeoPolygon getPolygonByIndex(int[] index) {

		if(index==null) return null;

		// index is [setIndex, plIndex, ...] as returned by the find methods.
		return polygons[index[0]].toArray()[index[1]];
	}

	public GeoPoint getPointByIndex(int[] index) {

		if(index==null) return null;

		GeoPolygon pl=getPolygonByIndex(index);
		// Needs a third element, the point index, as returned by findNearestPoint.
		return new GeoPoint(pl.xpoints[index[2]], pl.ypoints[index[2]]);
	}

	@Override
	public PlotKey getPlotKey() {

		// The key is created lazily on first request, then filled from the current labels and
		// colours.
		if (plotKey==null) {
			plotKey=new SymbolPlotKey(this, RIGHT, TOP, false );
			updateKey();
		}
		return plotKey;
	}

	/**
	 * This does nothing until getPlotKey has created the key. The key is shown only while labels
	 * are set.
	 */
	protected void updateKey() {
		if(plotKey!=null) {

			plotKey.setVisible(labels!=null);

			plotKey.clearRows();

			for(int i=0;labels!=null && i<labels.length;i++) {
				// Null labels are skipped, but rows still use getColour(i), so each row's colour
				// matches its set index.
				if(labels[i]!=null) {
					plotKey.addKeyRow(labels[i], new Symbol[] { Symbols.getStandardSymbol( Symbols.FILLED_SQUARE ),
							Symbols.getStandardSymbol( Symbols.OPEN_SQUARE ) }, new float[] { 10f, 10f},
							new Color[] { getColour(i), borderColour }, 0, null);
				}
			}
		}
	}


	public AxisExtent computeXAxisExtent() {

		// A null polygon array gives no extent. An empty array or all-NaN data also returns null
		// below.
		if(polygons==null ) return null;

		// These defaults are never returned. The first finite value replaces them, and if no
		// finite value is found the method returns null.
		double l = -0.5;
		double u = 0.5;

		boolean allNaN = true;
		boolean first = true;

		for (int i = 0; i < polygons.length; i++) {
			GeoPolygon[] pls=polygons[i].toArray();
			for(int j=0;j<pls.length;j++) {

				double[] c=pls[j].xpoints;

				for (int k = 0; k < pls[j].npoints; k++) {
					// NaN and infinite coordinates are ignored, so they never widen the extent.
					if (Double.isNaN(c[k]) || Double.isInfinite(c[k]))
						continue;

					if (first) {
						l = c[k];
						u = c[k];
						first = false;
					} else {
						if (c[k] < l)
							l = c[k];
						if (c[k] > u)
							u = c[k];
					}
					allNaN = false;
				}
			}
		}

		if (allNaN) {
			return null;
		}

		return PlotUtilities.roundExtent(new AxisExtent(l, u));
	}

	public AxisExtent computeYAxisExtent() {

		if(polygons==null ) return null;

		double l = -0.5;
		double u = 0.5;


		boolean allNaN = true;
		boolean first = true;

		for (int i = 0; i < polygons.length; i++) {

			GeoPolygon[] pls=polygons[i].toArray();
			for(int j=0;j<pls.length;j++) {

				double[] c=pls[j].ypoints;

				for (int k = 0; k < pls[j].npoints; k++) {
					// NaN and infinite coordinates are ignored, so they never widen the extent.
					if (Double.isNaN(c[k]) || Double.isInfinite(c[k]))
						continue;

					if (first) {
						l = c[k];
						u = c[k];
						first = false;
					} else {
						if (c[k] < l)
							l = c[k];
						if (c[k] > u)
							u = c[k];
					}
					allNaN = false;
				}
			}
		}

		if (allNaN) {
			return null;
		}

		return PlotUtilities.roundExtent(new AxisExtent(l, u));
	}

	/**
	 * Each set is filled in full before its outline is drawn, so the outline sits above that set's
	 * fills. A later set's fills can still cover an earlier set's outline.
	 */
	@Override
	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {

		if(polygons==null ) return;

		for (int i = 0; i < polygons.length; i++) {

			GeoPolygon[] pls=polygons[i].toArray();

			g.setColor(getColour(i));

			for(int j=0;j<pls.length;j++)
				prg.drawPolygon(g, pls[j].xpoints, pls[j].ypoints, pls[j].npoints, fill);

			if(borderColour!=null) {

				// now draw outline
				g.setColor(borderColour);

				for(int j=0;j<pls.length;j++)
					prg.drawPolygon(g,pls[j].xpoints, pls[j].ypoints, pls[j].npoints, false);
			}
		}
	}

	@Override
	public void added(PlotRegion pr) {

		// Listens on the drawing component so hover and click can be mapped to polygons. removed
		// undoes both registrations.
		pr.getDrawingComponent().addMouseMotionListener(this);
		pr.getDrawingComponent().addMouseListener(this);
		super.added(pr);
	}

	@Override
	public void removed(PlotRegion pr) {
		pr.getDrawingComponent().removeMouseMotionListener(this);
		pr.getDrawingComponent().removeMouseListener(this);
		super.removed(pr);
	}

	/**
	 * Find the nearest point to geo position from a list of known indices of
	 * polygons
	 * 
	 * @param indices
	 *            - [setIndex,plIndex] of the polygon to search
	 * @param point
	 * @param radius
	 *            - in screen pixels
	 * @param constraint
	 *            - direction:
	 *            <ul>
	 *            <li>0 = 2 dimensional</li>
	 *            <li>1 = X</li>
	 *            <li>2 = Y</li>
	 *            </ul>
	 * @return index array: [setIndex,plIndex,pointIndex] or null if none found
	 */
	public int[] findNearestPoint(int[] indices, Point point, float radius, int constraint) {

		PlotRegion pr=getPlotRegion();

		if(pr==null || polygons==null ) return null;

		int pointIndex = -1;

		// The pixel radius becomes a native distance using the horizontal scale only. For example,
		// radius 5 with extent width 100 over 500 pixels gives 1.0.
		double lastDist = nativeDistance(pr, radius);

		// This is squared so it compares directly with squared distances and no square root is
		// needed.
		lastDist *= lastDist;

		// convert point position to geo
		GeoPoint p2d = screenToNative(pr, Screen.toLogical(point));

		// indices must be [setIndex, plIndex] within range. Only that one polygon is searched.
		GeoPolygon pl=polygons[indices[0]].toArray()[indices[1]];

		for (int k = 0; k < pl.npoints; k++) {
			double xdiff = 0f;
			double ydiff = 0f;

			switch (constraint) {
			case FIND_IN_XY: {
				xdiff = pl.xpoints[k] - p2d.getX();
				ydiff = pl.ypoints[k] - p2d.getY();
				break;
			}
			case FIND_IN_X: {
				// With an X constraint, ydiff stays zero, so only the horizontal offset counts.
				xdiff = pl.xpoints[k] - p2d.getX();
				break;
			}
			case FIND_IN_Y: {
				ydiff = pl.ypoints[k] - p2d.getY();
				break;
			}
			}

			double d = xdiff * xdiff + ydiff * ydiff;

			if (d < lastDist) {
				lastDist = d;
				pointIndex = k;
			}
		}


		if (pointIndex < 0) {
			return null;
		} else {
			return new int[] { indices[0], indices[1], pointIndex };
		}
	}

	/**
	 * Find the nearest point to geo position
	 * 
	 * @param point
	 * @param radius
	 *            - in screen pixels
	 * @param constraint
	 *            - direction:
	 *            <ul>
	 *            <li>0 = 2 dimensional</li>
	 *            <li>1 = X</li>
	 *            <li>2 = Y</li>
	 *            </ul>
	 * @return index array: [setIndex,plIndex,pointIndex] or null if none found
	 */
	public int[] findNearestPoint(Point point, float radius, int constraint) {

		PlotRegion pr=getPlotRegion();

		if(pr==null || polygons==null ) return null;

		int setIndex = -1;
		int lineIndex = -1;
		int pointIndex = -1;

		// The pixel radius becomes a native distance using the horizontal scale only, then is
		// squared to match the squared distances below.
		double lastDist = nativeDistance(pr, radius);

		lastDist *= lastDist;

		// convert point position to geo
		GeoPoint p2d = screenToNative(pr, Screen.toLogical(point));

		for (int i = 0; i < polygons.length; i++) {

			GeoPolygon[] pls=polygons[i].toArray();

			for(int j=0;j<pls.length;j++) {

				GeoPolygon pl=pls[j];

				for (int k = 0; k < pl.npoints; k++) {
					double xdiff = 0f;
					double ydiff = 0f;

					switch (constraint) {
					case FIND_IN_XY: {
						xdiff = pl.xpoints[k] - p2d.getX();
						ydiff = pl.ypoints[k] - p2d.getY();
						break;
					}
					case FIND_IN_X: {
						// With an X constraint, ydiff stays zero, so only the horizontal offset
						// counts.
						xdiff = pl.xpoints[k] - p2d.getX();
						break;
					}
					case FIND_IN_Y: {
						ydiff = pl.ypoints[k] - p2d.getY();
						break;
					}
					}

					double d = xdiff * xdiff + ydiff * ydiff;

					// The strict comparison keeps the earliest point on ties. A point exactly at
					// the radius is never chosen.
					if (d < lastDist) {
						lastDist = d;
						setIndex = i;
						lineIndex = j;
						pointIndex = k;
					}
				}
			}
		}


		if (setIndex < 0 || lineIndex < 0 || pointIndex < 0) {
			return null;
		} else {
			return new int[] { setIndex, lineIndex, pointIndex };
		}
	}

	/**
	 * Find a polygon within which the point lies
	 * 
	 * @param point
	 * @return index array: [setIndex,plIndex] or null if none found
	 */
	public int[] findPolygon(Point point) {

		PlotRegion pr=getPlotRegion();

		if(pr==null || polygons==null ) return null;


		// convert point position to geo
		GeoPoint p2d = screenToNative(pr, Screen.toLogical(point));

		for (int i = 0; i < polygons.length; i++) {

			GeoPolygon[] pls=polygons[i].toArray();

			for(int j=0;j<pls.length;j++) {

				GeoPolygon pl=pls[j];

				// Returns the first containing polygon in set order, then polygon order. Use
				// findPolygons when polygons overlap.
				if(pl.contains(p2d)) return new int[]{i,j};
			}
		}
		return null;
	}


	/**
	 * Find all polygons within which the point lies. May be more than one, eg if
	 * a polygon for which the point lies within the bounds of another polygon
	 * 
	 * @param point
	 * @return array of index arrays: [[setIndex,plIndex]] or empty array if none
	 *         found
	 */
	public int[][] findPolygons(Point point) {

		PlotRegion pr=getPlotRegion();

		// The result is an empty array rather than null, so callers can always iterate it.
		if(pr==null || polygons==null ) return new int[0][];


		// convert point position to geo
		GeoPoint p2d = screenToNative(pr, Screen.toLogical(point));

		Vector<int[]> retval=new Vector<int[]>();

		for (int i = 0; i < polygons.length; i++) {

			GeoPolygon[] pls=polygons[i].toArray();

			for(int j=0;j<pls.length;j++) 
			{
				GeoPolygon pl=pls[j];

				if(pl.contains(p2d))retval.add(new int[]{i,j});
			}
		}
		return retval.toArray(new int[retval.size()][2]);
	}

	/**
	 * Transform distance in screen coordinates into native coords
	 * 
	 * @param pr
	 * @param offtrack
	 */
	protected double nativeDistance(PlotRegion pr, float offtrack) {
		GeoExtent e = pr.getExtent();
		Dimension sz = pr.getSize();
		return offtrack * (e.getWidth() / (double) sz.width);
	}

	/**
	 * enable overriding of conversion function
	 * 
	 * @param pr
	 * @param p
	 */
	protected GeoPoint screenToNative(PlotRegion pr, GeoPoint p) {
		return pr.fromScreen(p);
	}



	public void mouseMoved(MouseEvent e) {
		int[] index=findPolygon(e.getPoint());
		// Hover events are sent with true and clicks with false. Nothing is sent when the pointer
		// is outside every polygon.
		if(index!=null) notifyDataSelectionListeners(new IndexSelectionEvent(this, e, true, new int[][]{index}));
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		int[] index=findPolygon(e.getPoint());
		if(index!=null) notifyDataSelectionListeners(new IndexSelectionEvent(this, e, false, new int[][]{index}));

	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}
}
