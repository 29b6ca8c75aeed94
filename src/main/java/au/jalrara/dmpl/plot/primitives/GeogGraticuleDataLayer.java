/*
 * Draws a dashed latitude/longitude grid, and only on map regions. drawData clips the region's
 * geographic extent and walks each axis's major bins. Inside each bin it draws the minor lines
 * first, then a major line at the bin's lower edge. Every line is a two-point lon/lat polyline
 * passed to drawGeogPolyline. The solid stroke is restored once both axes are done.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.Draw;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * A graticule for a geographic projection. The graticule lines are laid out in
 * latitude and longitude over the geographic extent of the map and drawn
 * through the map region's geographic drawing methods.
 */
public class GeogGraticuleDataLayer extends GraticuleDataLayer {
	public void drawData(Graphics g, PlotRegionGraphics prg)
			throws PlotException {
		// Other region types get no graticule, because the geographic drawing calls below need a
		// map region.
		if (!(prg instanceof MapPlotRegionGraphics))
			return;
		MapPlotRegionGraphics mprg = (MapPlotRegionGraphics) prg;
		double[] x = new double[2];
		double[] y = new double[2];
		Rectangle2D extent = mprg.getGeogExtent();
		// Clipping to the projection's valid extent keeps lines where the projection is defined.
		// With no projection the whole geographic extent is used.
		if (mprg.getProjection() != null)
			extent = extent
					.createIntersection(mprg.getProjection()
							.getValidExtent());
		Draw.setStroke(g, 1.0f, Draw.LS_DASHED);
		if (haxis != null) {
			// The horizontal axis steps through longitude, so each line runs north to south across
			// the full latitude range.
			AxisIterator majorIterator = getMajorAxisIterator(new AxisExtent(
					extent.getMinX(), extent.getMaxX()), haxis);
			while (majorIterator != null && majorIterator.hasNext()) {
				AxisExtent e = majorIterator.nextAxisExtent();
				if (haxis.getMinorGraticuleVisible()) {
					AxisIterator minorIterator = getMinorAxisIterator(e, haxis);
					g.setColor(minorColour);
					while (minorIterator != null && minorIterator.hasNext()) {
						double minorValue = minorIterator.nextValue();
						x[0] = minorValue;
						y[0] = extent.getMinY();
						x[1] = minorValue;
						y[1] = extent.getMaxY();
						mprg.drawGeogPolyline(g, x, y, 2);
					}
				}
				if (haxis.getMajorGraticuleVisible()) {
					double majorValue = e.getLower();
					g.setColor(majorColour);
					x[0] = majorValue;
					y[0] = extent.getMinY();
					x[1] = majorValue;
					y[1] = extent.getMaxY();
					mprg.drawGeogPolyline(g, x, y, 2);
				}
			}
		}
		if (vaxis != null) {
			// The vertical axis steps through latitude, so each line runs across the full
			// longitude range.
			AxisIterator majorIterator = getMajorAxisIterator(new AxisExtent(
					extent.getMinY(), extent.getMaxY()), vaxis);
			while (majorIterator != null && majorIterator.hasNext()) {
				AxisExtent e = majorIterator.nextAxisExtent();
				if (vaxis.getMinorGraticuleVisible()) {
					AxisIterator minorIterator = getMinorAxisIterator(e, vaxis);
					g.setColor(minorColour);
					while (minorIterator != null && minorIterator.hasNext()) {
						double minorValue = minorIterator.nextValue();
						x[0] = extent.getMinX();
						y[0] = minorValue;
						x[1] = extent.getMaxX();
						y[1] = minorValue;
						mprg.drawGeogPolyline(g, x, y, 2);
					}
				}
				if (vaxis.getMajorGraticuleVisible()) {
					double majorValue = e.getLower();
					g.setColor(majorColour);
					x[0] = extent.getMinX();
					y[0] = majorValue;
					x[1] = extent.getMaxX();
					y[1] = majorValue;
					mprg.drawGeogPolyline(g, x, y, 2);
				}
			}
		}
		Draw.setStroke(g, 1.0f, Draw.LS_SOLID);
	}

	/**
	 * Translates Graticule attributes into a major bin axis iterator.
	 */
	private AxisIterator getMajorAxisIterator(AxisExtent e, Graticule axisView) {
		// With a step set, that step is used directly; otherwise the step is range divided by
		// bins, so 0 to 90 with 3 bins steps by 30. The result is null when the step, bin count or
		// range is not positive, and the callers' loops then draw nothing for that axis.
		if (axisView.usesMajorStep()) {
			if (axisView.getMajorStep() > 0)
				return new StandardAxisIterator(e, axisView.getMajorStep(),
						true, axisView.getPlotAxis().isInverted());
		} else {
			if (axisView.getMajorBins() > 0 && e.getRange() > 0)
				return new StandardAxisIterator(e, e.getRange()
						/ axisView.getMajorBins(), false, axisView
						.getPlotAxis().isInverted());
		}
		return null;
	}

	/**
	 * Translates Graticule attributes into a minor bin axis iterator.
	 */
	private AxisIterator getMinorAxisIterator(AxisExtent e, Graticule axisView) {
		// Splits one major bin evenly, so a 30-degree bin with 6 minor bins gives 5-degree steps.
		// The result is null on a non-positive count or range.
		if (axisView.getMinorBins() > 0 && e.getRange() > 0)
			return new StandardAxisIterator(e, e.getRange()
					/ axisView.getMinorBins(), false, axisView.getPlotAxis()
					.isInverted());
		return null;
	}

	public String toString() {
		return "GeogProjGraticuleView";
	}
}
