package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.graph.Edge;
import au.jalrara.dmpl.graph.EdgeIterator;
import au.jalrara.dmpl.plot.PlotConstants;
import au.jalrara.dmpl.plot.layers.SectionPlotPanel;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A renderer for a section x axis view that displays the vertex points of the
 * section path along the axis.
 * 
 */
public class SectionXAxisViewRenderer extends StandardXAxisViewRenderer
		implements PlotConstants {

	private SectionPlotPanel spp;
	private int SymbolSize = 6;
	Symbol filledCircle = Symbols.getStandardSymbol(Symbols.FILLED_CIRCLE);
	Symbol openCircle = Symbols.getStandardSymbol(Symbols.OPEN_CIRCLE);
	float borderOffset;
	float ypos;
	boolean drawnScale;

	/**
	 * Constructs a new SectionXAxisViewRender
	 * @param spp to draw the axis for
	 */
	public SectionXAxisViewRenderer(SectionPlotPanel spp) {
		this.spp = spp;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getScale() {
		// use kilometres for axes longer than 3000 m
		if (spp.getXAxisExtent() > DISPLAY_AS_KM) {
			// Axes longer than 3000 m return 1000 so labels and the unit suffix switch to
			// kilometres; an extent of exactly 3000 m stays in metres.
			return 1000.0;
		}
		return 1.0;
	}

	/**
	 * {@inheritDoc}
	 */
	public void drawMajorLabels(Graphics g) {
		// draw vertex points that fall within the default plot extent

		double cumDistance = 0.0;
		GeoExtent ppExtents = null;
		// Set before any vertex is drawn because drawVertex reads this field; vertices sit 3 px
		// above the bottom edge.
		ypos = bottom - 3.0f;
		// Reset on every pass so the unit suffix goes on the first major label of this pass only.
		drawnScale = false;
		EdgeIterator ei = spp.getEdgeIterator();
		if (ei != null) {
			ei.reset();
			if (ei.hasNext()) {
				ppExtents = spp.getDefaultPR().getExtent();
				// The path start at distance 0 is red. Each later vertex is orange, placed at the
				// running sum of edge distances, e.g. edges of 120 m and 80 m put vertices at 120
				// and 200.
				drawVertex(g, 0.0, Color.red, ppExtents.x, ppExtents.width);
				while (ei.hasNext()) {
					Edge edge = (Edge) ei.next();
					cumDistance += edge.getDistance();
					drawVertex(g, cumDistance, Color.orange, ppExtents.x,
							ppExtents.width);
				}
			}
		}
		// draw tick labels on bottom
		super.drawMajorLabels(g);
	}

	/**
	 * {@inheritDoc}
	 */
	public void drawMajorLabel(Graphics g, String label, float x, float y) {
		String scaleStr = "";
		float tickHeight = view.getMajorTickSize() > 0 ? view
				.getMajorTickSize() : Math.abs(view.getMajorTickSize()) / 3f;
				float offsetpos = view.getInnerBorderGap() + tickHeight
				+ view.getMajorLabelGap();
		float lpos = view.isTop() ? y + offsetpos: y - offsetpos;
		// need scaleStr once only
		if (!drawnScale) {
			// Only the first label drawn gets " m" or " km"; drawMajorLabels clears the flag
			// before the labels are drawn.
			drawnScale = true;
			scaleStr = (getScale() == 1.?" m":" km");
		}
		au.jalrara.app.ui.Draw
		.string(g, label + scaleStr, x, lpos, 0.5f, view.isTop()?1f:0f);
	}

	/**
	 * Draw a circle symbol at the given vertex distance if it lies within the
	 * visible x-axis extent
	 * @param g to draw the symbol into
	 * @param vertexDistance distance to draw the symbol at (in metres)
	 * @param symbolColour to fill the symbol with
	 * @param xAxisLeft x-axis position in metres of the left extent edge
	 * @param xAxisWidth in metres
	 */
	private void drawVertex(Graphics g, double vertexDistance,
			Color symbolColour, double xAxisLeft, double xAxisWidth) {
		// Both bounds are inclusive, so a vertex exactly on either edge is still drawn.
		if ((vertexDistance < xAxisLeft)
				|| (vertexDistance > (xAxisLeft + xAxisWidth))) {
			return;
		}
		// Example: left 1000, width 2000, axis length 400 px and a vertex at 1500 give x = 0.25 *
		// 400 = 100 px.
		double xposn = ((vertexDistance - xAxisLeft) / xAxisWidth)
		* getAxisLength();

		g.setColor(symbolColour);
		// The filled circle goes first in the vertex colour, then the black open circle is drawn
		// over it as an outline.
		au.jalrara.app.ui.Draw.symbol(g, filledCircle, xposn, ypos, SymbolSize);
		g.setColor(Color.BLACK);
		au.jalrara.app.ui.Draw.symbol(g, openCircle, xposn, ypos, SymbolSize);
	}
}
