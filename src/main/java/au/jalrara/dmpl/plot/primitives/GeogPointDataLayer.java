/*
 * Sizes and draws lon/lat point sets on map regions, and falls back to the inherited point-layer
 * behaviour elsewhere. The two extent methods scan every point, projecting each through the
 * region's projection when one exists, so axis limits come out in projected units. drawData
 * instead hands raw lon/lat to drawGeogSymbols, which places the symbols on screen. nativeToScreen
 * picks the geographic transform for map regions.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPointSet;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

public class GeogPointDataLayer extends PointDataLayer {
	public GeogPointDataLayer() {
		// The casts select the array constructor, since a bare null would match both the array and
		// Vector overloads.
		this((GeoPointSet[]) null, (Color[]) null, (String[]) null, (Symbol[]) null);
	}
	
	public GeogPointDataLayer(GeoPointSet[] points, Color colours[], String labels[], Symbol[] symbols) {
		super(points, colours, labels, symbols);
	}
	
	public GeogPointDataLayer(Vector<GeoPointSet> points, Color colours[], String labels[], Symbol[] symbols) {
		super(points, colours, labels, symbols);
	}
	
	public AxisExtent computeXAxisExtent() {
		if (points == null)
			return null;
		PlotRegion pr = getPlotRegion();
		if (!(pr instanceof MapPlotRegionGraphics))
			return super.computeXAxisExtent();
		MapPlotRegion mprg = (MapPlotRegion) pr;
		MapProjection proj = mprg.getProjection();
		EastNorth en = new EastNorth();
		LatLong ll = new LatLong();
		// NaN means no point has been seen yet. If every set is empty, both bounds stay NaN and
		// null is returned instead of an extent.
		double lower = Double.NaN, upper = Double.NaN;
		for (int i = 0; i < points.size(); i++) {
			GeoPoint[] pls = points.elementAt(i).toArray();
			for (int j = 0; j < pls.length; j++) {
				GeoPoint tc = pls[j];
				// Project the point if there is a projection
				if (proj != null) {
					ll.setLocation(tc.getX(), tc.getY());
					proj.forward(ll, en);
					tc = en;
				}
				if (Double.isNaN(lower) || tc.getX() < lower)
					lower = tc.getX();
				if (Double.isNaN(upper) || tc.getX() > upper)
					upper = tc.getX();
			}
		}
		if (Double.isNaN(lower) || Double.isNaN(upper))
			return null;
		else
			return new AxisExtent(lower, upper);
	}
	
	public AxisExtent computeYAxisExtent() {
		if (points == null)
			return null;
		PlotRegion pr = getPlotRegion();
		if (!(pr instanceof MapPlotRegionGraphics))
			return super.computeYAxisExtent();
		MapPlotRegionGraphics mprg = (MapPlotRegionGraphics) pr;
		MapProjection proj = mprg.getProjection();
		EastNorth en = new EastNorth();
		LatLong ll = new LatLong();
		// The same scan as the x extent, but it keeps y, which is latitude, or northing once
		// projected.
		double lower = Double.NaN, upper = Double.NaN;
		for (int i = 0; i < points.size(); i++) {
			GeoPoint[] pls = points.elementAt(i).toArray();
			for (int j = 0; j < pls.length; j++) {
				GeoPoint tc = pls[j];
				// Project the point if there is a projection
				if (proj != null) {
					ll.setLocation(tc.getX(), tc.getY());
					proj.forward(ll, en);
					tc = en;
				}
				if (Double.isNaN(lower) || tc.getY() < lower)
					lower = tc.getY();
				if (Double.isNaN(upper) || tc.getY() > upper)
					upper = tc.getY();
			}
		}
		if (Double.isNaN(lower) || Double.isNaN(upper))
			return null;
		else
			return new AxisExtent(lower, upper);
	}
	
	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		if (points == null)
			return;
		if (!(prg instanceof MapPlotRegionGraphics)) {
			super.drawData(g, prg);
			return;
		}
		MapPlotRegionGraphics mprg = (MapPlotRegionGraphics) prg;
		for (int i = 0; i < points.size(); i++) {
			// Set i is drawn with its own colour and symbol, all at symSize.
			g.setColor(getColour(i));
			Symbol s = getSymbol(i);
			GeoPoint[] ps = points.elementAt(i).toArray();
			// The coordinates are copied into parallel arrays because drawGeogSymbols takes
			// separate lon and lat vectors.
			double[] x = new double[ps.length];
			double[] y = new double[ps.length];
			for (int j = 0; j < ps.length; j++) {
				x[j] = ps[j].getX();
				y[j] = ps[j].getY();
			}
			mprg.drawGeogSymbols(g, x, y, ps.length, s, symSize);
		}
	}
	
	/**
	 * Map regions convert from lon/lat; other regions use their plain toScreen.
	 */
	protected GeoPoint nativeToScreen(PlotRegion pr, GeoPoint p2d) {
		if (pr instanceof MapPlotRegionGraphics)
			return ((MapPlotRegionGraphics) pr).geogToScreen(p2d);
		else
			return pr.toScreen(p2d);
	}
}
