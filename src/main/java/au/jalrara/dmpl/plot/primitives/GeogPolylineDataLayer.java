/*
 * Draws sets of polylines whose points are geographic coordinates. When the plot region is a map
 * region, the axis extents come from passing each point through the region's map projection, or
 * from the raw coordinates when it has none. Drawing uses the map graphics' geographic polyline
 * and symbol routines, and hit testing turns screen points and pixel distances into geographic
 * units. For any other kind of region, each method hands the work to PolylineDataLayer unchanged.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.GeoPolylineSet;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * 
 * @see PolylineDataLayer
 */
public class GeogPolylineDataLayer extends PolylineDataLayer {
	public GeogPolylineDataLayer() {
		this(null, null, null, null);
	}

	public GeogPolylineDataLayer(GeoPolylineSet[] polylines, Color[] colours, String[] labels,
			Symbol[] symbols) {
		super(polylines, colours, labels, symbols);
	}

	public AxisExtent computeXAxisExtent() {
		if (polylines == null)
			return null;
		PlotRegion pr = getPlotRegion();
		if (!(pr instanceof MapPlotRegionGraphics)) {
			return super.computeXAxisExtent();
		}
		// With a projection the extent is in projected east/north units; without one it is in the
		// same units as the stored coordinates.
		MapPlotRegion mprg = (MapPlotRegion) pr;
		MapProjection proj = mprg.getProjection();
		EastNorth en = new EastNorth();
		LatLong ll = new LatLong();
		// NaN marks "no point seen yet", so the first point sets both bounds; if no set holds any
		// point, both stay NaN and null is returned below.
		double lower = Double.NaN;
		double upper = Double.NaN;
		for (int i = 0; i < polylines.length; i++) {
			GeoPolyline[] pls = polylines[i].toArray();
			for (int j = 0; j < pls.length; j++) {
				double[] x = pls[j].xpoints;
				double[] y = pls[j].ypoints;
				for (int k = 0; k < pls[j].npoints; k++) {
					// One LatLong and one EastNorth are reused for every point to avoid allocating
					// per vertex.
					ll.setLocation(x[k], y[k]);
					GeoPoint tc = ll;
					if (proj != null) {
						proj.forward(ll, en);
						tc = en;
					}
					if (Double.isNaN(lower) || tc.getX() < lower)
						lower = tc.getX();
					if (Double.isNaN(upper) || tc.getX() > upper)
						upper = tc.getX();
				}
			}
		}
		if (Double.isNaN(lower) || Double.isNaN(upper))
			return null;
		return new AxisExtent(lower, upper);
	}

	public AxisExtent computeYAxisExtent() {
		if (polylines == null)
			return null;
		PlotRegion pr = getPlotRegion();
		if (!(pr instanceof MapPlotRegionGraphics))
			return super.computeYAxisExtent();
		// Same scan as computeXAxisExtent, but it keeps the Y coordinate of each projected point.
		MapPlotRegion mprg = (MapPlotRegion) pr;
		MapProjection proj = mprg.getProjection();
		EastNorth en = new EastNorth();
		LatLong ll = new LatLong();
		double lower = Double.NaN;
		double upper = Double.NaN;
		for (int i = 0; i < polylines.length; i++) {
			GeoPolyline[] pls = polylines[i].toArray();
			for (int j = 0; j < pls.length; j++) {
				double[] x = pls[j].xpoints;
				double[] y = pls[j].ypoints;
				for (int k = 0; k < pls[j].npoints; k++) {
					ll.setLocation(x[k], y[k]);
					GeoPoint tc = ll;
					if (proj != null) {
						proj.forward(ll, en);
						tc = en;
					}
					if (Double.isNaN(lower) || tc.getY() < lower)
						lower = tc.getY();
					if (Double.isNaN(upper) || tc.getY() > upper)
						upper = tc.getY();
				}
			}
		}
		if (Double.isNaN(lower) || Double.isNaN(upper))
			return null;
		return new AxisExtent(lower, upper);
	}

	/**
	 * Call-back to draw data.
	 */
	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		if (polylines == null)
			return;
		if (!(prg instanceof MapPlotRegionGraphics)) {
			super.drawData(g, prg);
			return;
		}
		MapPlotRegionGraphics mprg = (MapPlotRegionGraphics) prg;
		for (int i = 0; i < polylines.length; i++) {
			// Colour and symbol are chosen per set index, so every polyline in one set shares
			// them.
			g.setColor(getColour(i));
			Symbol symbol = getSymbol(i);
			GeoPolyline[] pls = polylines[i].toArray();
			for (int j = 0; j < pls.length; j++) {
				mprg.drawGeogPolyline(g, pls[j].xpoints, pls[j].ypoints, pls[j].npoints);
				// Symbols are drawn after their line, so they sit on top of it, at size symSize.
				if (symbol != null)
					mprg.drawGeogSymbols(g, pls[j].xpoints, pls[j].ypoints, pls[j].npoints, symbol,
							symSize);
			}
		}
	}

	protected double nativeDistance(PlotRegion pr, int offtrack) {
		if (!(pr instanceof MapPlotRegionGraphics)) {
			return super.nativeDistance(pr, offtrack);
		}
		// Converts a pixel tolerance into geographic units using the horizontal scale only; e.g.
		// an extent 10 units wide over 500 pixels with offtrack 5 gives 5 * (10 / 500) = 0.1.
		GeoExtent e = ((MapPlotRegionGraphics) pr).getGeogExtent();
		Dimension sz = pr.getSize();
		return offtrack * (e.getWidth() / sz.width);
	}

	protected GeoPoint screenToNative(PlotRegion pr, GeoPoint p) {
		if (!(pr instanceof MapPlotRegionGraphics)) {
			return super.screenToNative(pr, p);
		}
		// Screen points map back to geographic coordinates, matching the units the polylines are
		// stored in.
		return ((MapPlotRegionGraphics) pr).geogFromScreen(p);
	}
}
