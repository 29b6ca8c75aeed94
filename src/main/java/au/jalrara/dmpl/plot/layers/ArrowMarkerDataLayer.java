/*
 * Draws two filled triangle markers at one data value on opposite edges of the plot region. For an
 * x value they sit on the top and bottom edges; for a y value they sit on the left and right
 * edges. drawData paints the stored value in the line colour. paintGhosted draws a moving preview
 * in XOR mode and first erases the previous preview by redrawing it at lastGhost. ghostDrawn and
 * lastGhost are the state shared by these two paths.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.graph.Vector2D;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

public class ArrowMarkerDataLayer extends MarkerDataLayer implements Serializable {

	private static final long serialVersionUID = 1L;

	private double value = 0.0D;

	private Color lineColour = Color.red;

	private Color ghostColour = Color.yellow;

	/**
	 * Screen-space size of each triangle. It sets both the base width and the apex distance: with
	 * 8, the base spans 4 either side of the marker point and the apex lies 8 away.
	 */
	private float symbolSize = 8.0F;

	/**
	 * Horizontal or vertical arrows.
	 */
	private boolean alongXAxis = true;

	private boolean ghostDrawn = false;

	/**
	 * Value of the preview now on screen, redrawn in XOR mode to erase it. It has meaning only
	 * while ghostDrawn is true.
	 */
	private double lastGhost = 0.0D;

	public ArrowMarkerDataLayer(boolean alongXAxis) {
		super();
		this.alongXAxis = alongXAxis;
	}

	@Override
	public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		if (g == null || prg == null)
			return;

		Color oc = g.getColor();

		g.setColor(lineColour);
		drawArrows(g, prg, value);
		g.setColor(oc);
		// A full repaint has already replaced any preview pixels. Clearing the flag stops the next
		// paintGhosted from XOR-redrawing a preview that is gone, which would leave a stray mark
		// instead of erasing one.
		ghostDrawn = false; // assume this is the completion of the ghosted
		// action.
		return;
	}

	private void drawArrows(Graphics g, PlotRegionGraphics prg, double v) {
		if (alongXAxis)
			drawHorizArrows(g, prg, v);
		else
			drawVertArrows(g, prg, v);
	}

	private void drawHorizArrows(Graphics g, PlotRegionGraphics prg, double v) {
		GeoExtent bounds = prg.getExtent();

		float x[] = new float[3];
		float y[] = new float[3];
		GeoPoint p;

		p = prg.toScreen(new GeoPoint(v, bounds.getMaxY()));
		// Worked case: screen point (100, 20) with symbolSize 8 gives base (96, 20) to (104, 20)
		// and apex (100, 28). The marker at minY below puts its apex at the opposite offset.
		x[0] = (float) p.getX() - symbolSize / 2;
		y[0] = (float) p.getY();
		x[1] = (float) p.getX() + symbolSize / 2;
		y[1] = (float) p.getY();
		x[2] = (float) p.getX();
		y[2] = (float) p.getY() + symbolSize;
		Draw.polygon(g, x, y, x.length, true);

		p = prg.toScreen(new GeoPoint(v, bounds.getMinY()));
		x[0] = (float) p.getX() - symbolSize / 2;
		y[0] = (float) p.getY();
		x[1] = (float) p.getX() + symbolSize / 2;
		y[1] = (float) p.getY();
		x[2] = (float) p.getX();
		y[2] = (float) p.getY() - symbolSize;
		Draw.polygon(g, x, y, x.length, true);
	}

	private void drawVertArrows(Graphics g, PlotRegionGraphics prg, double v) {
		GeoExtent bounds = prg.getExtent();

		float x[] = new float[3];
		float y[] = new float[3];
		GeoPoint p;

		// Here the triangle base is vertical, centred on the value's screen y. The apex is offset
		// by +symbolSize in x at minX and by -symbolSize in x at maxX.
		p = prg.toScreen(new GeoPoint(bounds.getMinX(), v));
		x[0] = (float) p.getX();
		y[0] = (float) p.getY() - symbolSize / 2;
		x[1] = (float) p.getX();
		y[1] = (float) p.getY() + symbolSize / 2;
		x[2] = (float) p.getX() + symbolSize;
		y[2] = (float) p.getY();
		Draw.polygon(g, x, y, x.length, true);

		p = prg.toScreen(new GeoPoint(bounds.getMaxX(), v));
		x[0] = (float) p.getX();
		y[0] = (float) p.getY() - symbolSize / 2;
		x[1] = (float) p.getX();
		y[1] = (float) p.getY() + symbolSize / 2;
		x[2] = (float) p.getX() - symbolSize;
		y[2] = (float) p.getY();
		Draw.polygon(g, x, y, x.length, true);
	}

	/**
	 * Draws an arrow shape at the vector's origin, oriented along its
	 * direction in screen coordinates.
	 *
	 * @param g
	 * @param prg
	 * @param v
	 */
	private void drawVectorArrows(Graphics g, PlotRegionGraphics prg, Vector2D v) {
		prg.getExtent();

		float x[] = new float[4];
		float y[] = new float[4];
		GeoPoint p;

		p = prg.toScreen(v);
		GeoPoint d = prg.toScreen(v.getDirection());
		Vector2D screen = new Vector2D(p, d);
		screen.translateValue(v);

		x[0] = (float) p.getX();
		y[0] = (float) p.getY();
		x[1] = (float) p.getX();
		y[1] = (float) p.getY() + symbolSize;
		x[2] = (float) (p.getX() + screen.lengthX(symbolSize));
		y[2] = (float) (p.getY() + screen.lengthY(symbolSize));
		x[3] = (float) (p.getX() + screen.lengthX(symbolSize));
		y[3] = (float) (p.getY() + screen.lengthY(symbolSize) + symbolSize);
		Draw.polygon(g, x, y, x.length, true);
	}

	public synchronized void paintGhosted(Graphics g, PlotRegionGraphics prg, double v) {
		// XOR drawing the same shape twice restores the original pixels, and the erase step
		// depends on that. setPaintMode afterwards returns the context to normal drawing.
		g.setXORMode(ghostColour);

		// delete the last ghost drawn
		if (ghostDrawn) {
			drawArrows(g, prg, lastGhost);
			ghostDrawn = false;
		}

		drawArrows(g, prg, v);
		ghostDrawn = true;
		lastGhost = v;

		g.setPaintMode();
		return;
	}

	public void setValue(double value) {
		this.value = value;
		// Listeners are told of the change so the layer is repainted at the new value.
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	@Override
	public String toString() {
		return "ArrowMarkerDataLayer";
	}

	@Override
	public void setMarkers(GeoPoint[] positions, Color colours[]) {
	}
}
