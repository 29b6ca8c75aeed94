/*
 * Sizes and draws lon/lat polygon sets on map regions, and defers to the inherited polygon-layer
 * methods on other regions. The extent methods visit each vertex of each polygon in each set,
 * projecting it when the region has a projection. drawData paints each set in its colour, filled
 * or outlined, then outlines every polygon again when a border colour is set. nativeDistance and
 * screenToNative turn pixel offsets and screen positions into lon/lat so that picking works on
 * maps.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoPolygonSet;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class GeogPolygonDataLayer extends PolygonDataLayer {
	public GeogPolygonDataLayer() {
		this(null, null, null, null);
	}
	
	public GeogPolygonDataLayer(GeoPolygonSet[] polygons, Color colours[], String labels[], Color borderColour) {
		super(polygons, colours, labels, borderColour);
	}
	
	public AxisExtent computeXAxisExtent() {
		if (polygons == null)
			return null;
		PlotRegion pr = getPlotRegion();
		if (!(pr instanceof MapPlotRegionGraphics))
			return super.computeXAxisExtent();
		MapPlotRegion mprg = (MapPlotRegion) pr;
		MapProjection proj = mprg.getProjection();
		EastNorth en = new EastNorth();
		LatLong ll = new LatLong();
		// The bounds start as NaN. If there are no vertices, null is returned rather than an
		// extent.
		double lower = Double.NaN, upper = Double.NaN;
		for (int i = 0; i < polygons.length; i++) {
			GeoPolygon[] pls = polygons[i].toArray();
			for (int j = 0; j < pls.length; j++) {
				double[] x = pls[j].xpoints;
				double[] y = pls[j].ypoints;
				// Only the first npoints entries of each coordinate array are read.
				for (int k = 0; k < pls[j].npoints; k++) {
					ll.setLocation(x[k], y[k]);
					// Without a projection, tc aliases the reused ll, which is safe because it is
					// read before the next setLocation.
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
		else
			return new AxisExtent(lower, upper);
	}
	
	public AxisExtent computeYAxisExtent() {
		if (polygons == null)
			return null;
		PlotRegion pr = getPlotRegion();
		if (!(pr instanceof MapPlotRegionGraphics))
			return super.computeYAxisExtent();
		MapPlotRegion mprg = (MapPlotRegion) pr;
		MapProjection proj = mprg.getProjection();
		EastNorth en = new EastNorth();
		LatLong ll = new LatLong();
		double lower = Double.NaN, upper = Double.NaN;
		for (int i = 0; i < polygons.length; i++) {
			GeoPolygon[] pls = polygons[i].toArray();
			for (int j = 0; j < pls.length; j++) {
				double[] x = pls[j].xpoints;
				double[] y = pls[j].ypoints;
				// The y scan mirrors the x scan vertex by vertex, keeping latitude, or northing
				// once projected.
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
		else
			return new AxisExtent(lower, upper);
	}
	
	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		if (polygons == null)
			return;
		if (!(prg instanceof MapPlotRegionGraphics)) {
			super.drawData(g, prg);
			return;
		}
		MapPlotRegionGraphics mprg = (MapPlotRegionGraphics) prg;
		for (int i = 0; i < polygons.length; i++) {
			GeoPolygon[] pls = polygons[i].toArray();
			g.setColor(getColour(i));
			// The fill flag decides whether each polygon is filled or only outlined in the set
			// colour.
			for (int j = 0; j < pls.length; j++)
				mprg.drawGeogPolygon(g, pls[j].xpoints, pls[j].ypoints, pls[j].npoints, fill);
			// The border pass runs after the fill so outlines sit on top. Passing false forces
			// outlines only.
			if (borderColour != null) {
				g.setColor(borderColour);
				for (int j = 0; j < pls.length; j++)
					mprg.drawGeogPolygon(g, pls[j].xpoints, pls[j].ypoints, pls[j].npoints, false);
			}
		}
	}
	
	protected double nativeDistance(PlotRegion pr, int offtrack) {
		if (!(pr instanceof MapPlotRegionGraphics))
			return super.nativeDistance(pr, offtrack);
		GeoExtent e = ((MapPlotRegionGraphics) pr).getGeogExtent();
		Dimension sz = pr.getSize();
		// Scales a pixel offset by the degrees per pixel across the width. 90 degrees over 450
		// pixels is 0.2 per pixel, so an offtrack of 5 gives 1 degree.
		return offtrack * (e.getWidth() / sz.width);
	}
	
	protected GeoPoint screenToNative(PlotRegion pr, GeoPoint p) {
		if (!(pr instanceof MapPlotRegionGraphics))
			return super.screenToNative(pr, p);
		// Map regions invert their geographic transform to get lon/lat for the screen point.
		return ((MapPlotRegionGraphics) pr).geogFromScreen(p);
	}
}
