package au.jalrara.app.ui.symbols;

import au.jalrara.app.ui.Draw;

import java.awt.Color;
import java.awt.Graphics;

/** A small circle surrounded by four diagonal arrows. */
public class LocatorSymbol extends AbstractSymbol {
	public static class ArrowSymbol extends AbstractSymbol {
		/** North component */
		protected double north_;
		/** East component */
		protected double east_;
		/** ArrowHead coordinate */
		protected double leftx_;
		/** ArrowHead coordinate */
		protected double lefty_;
		/** ArrowHead coordinate */
		protected double rightx_;
		/** ArrowHead coordinate */
		protected double righty_;

		/**
		 * Construct a new ArrowSymbol
		 * 
		 * @param east  eastwards arrow component
		 * @param north northwards arrow component
		 */
		public ArrowSymbol(double east, double north) {
			north_ = north;
			east_ = east;
			// For a zero vector scale is 0 and these values become NaN, but doDraw draws a circle
			// in that case and never uses them.
			double scale = Math.sqrt((east * east) + (north * north));
			double cos = -north / scale;
			double sin = east / scale;
			// Barbs sit 0.3 back from the head and 0.3 to each side in screen coordinates. Due
			// east (1, 0) gives left (-0.3, 0.3) and right (-0.3, -0.3).
			leftx_ = cos * -0.3 + sin * -0.3;
			lefty_ = cos * -0.3 - sin * -0.3;
			rightx_ = cos * 0.3 + sin * -0.3;
			righty_ = cos * -0.3 - sin * 0.3;
		}

		@Override
		public String toString() {
			return "-->";
		}

		/**
		 * Draw the ArrowSymbol
		 * 
		 * @param g    Graphics context
		 * @param x    X coordinate of block centre
		 * @param y    Y coordinate of block centre
		 * @param size side to draw in pixels
		 */
		@Override
		public void doDraw(Graphics g, float x, float y, float size) {
			int cx = (int) x;
			int cy = (int) y;
			if (0.0 == east_ && 0.0 == north_) {
				int r = (int) (size / 4.0F);
				g.drawOval(cx - r, cy - r, 2 * r + 1, 2 * r + 1);
				return;
			}
			int hx = cx + (int) (east_ * size);
			// Subtracted because screen y grows downward while north is up.
			int hy = cy - (int) (north_ * size);
			int lx = hx + (int) (leftx_ * size);
			int ly = hy + (int) (lefty_ * size);
			int rx = hx + (int) (rightx_ * size);
			int ry = hy + (int) (righty_ * size);
			g.drawLine(cx, cy, hx, hy);
			g.drawLine(hx, hy, lx, ly);
			g.drawLine(hx, hy, rx, ry);
		}

		/**
		 * Clone this symbol with a particular colour
		 * 
		 * @param c Colour for cloned symbol
		 * @return new Symbol with changed colour
		 */
		@Override
		public AbstractSymbol cloneSymbol(Color c) {
			ArrowSymbol es = new ArrowSymbol(east_, north_);
			es.setColor(c);
			es.setAlpha(alpha);
			return es;
		}
	}

	/**
	 * An arrow shape. Please adhere to the convention that the coordinates be on
	 * or within the unit square, centred on point (0,0)
	 */
	public final static float[][] arrowSymbol = new float[][] {

			{ -0.5f, -0.1f }, { 0.22f, -0.1f }, { 0.20f, -0.3f }, { 0.5f, 0.0f }, { 0.20f, 0.3f }, { 0.22f, 0.1f },
			{ -0.5f, 0.1f }, };

	/** whether the symbol is filled or outline */
	private boolean filled;

	/**
	 * Construct a new LocatorSymbol
	 * 
	 * @param filled Whether to fill the symbol
	 */
	public LocatorSymbol(boolean filled) {
		this.filled = filled;
	}

	/**
	 * Draw the symbol in place
	 */
	@Override
	public void doDraw(Graphics g, float x, float y, float size) {
		float hsize = size / 2f;
		float qsize = size / 4f;
		float xsize = 0.3f * hsize;
		float ysize = 0.3f * hsize;
		if (isXOR())
			g.setXORMode(Color.white);
		Draw.arc(g, x - xsize / 2f, y - ysize / 2f, xsize, ysize, 0, 360f, filled);
		// Each arrow sits a quarter size off centre on a diagonal and points toward the centre.
		// With size 40, arrowScale is 0.08, so one shape unit spans 12.5 px per axis, and the
		// arrow placed at (x+10, y-10) has its tip at (x+3.75, y-3.75).
		drawArrow(g, x + qsize, y - qsize, -1, -1, .8f / qsize, filled);
		drawArrow(g, x + qsize, y + qsize, -1, 1, .8f / qsize, filled);
		drawArrow(g, x - qsize, y + qsize, 1, 1, .8f / qsize, filled);
		drawArrow(g, x - qsize, y - qsize, 1, -1, .8f / qsize, filled);
		// Bounds are recorded only when the symbol is drawn.
		width = size;
		height = size;
	}

	/**
	 * Draw a scaled and optionally filled arrow
	 */
	public void drawArrow(Graphics g, float x, float y, float u, float v, float arrowScale, boolean filled) {
		// A zero direction has no orientation, so nothing is drawn.
		if (u == 0.0F && v == 0.0F)
			return;
		int n = arrowSymbol.length;
		float[] xc = new float[n];
		float[] yc = new float[n];
		// Dividing (u, v) by arrowScale rotates and scales the shape so its tip (0.5, 0) points
		// along (u, -v) on screen.
		float s = v / arrowScale;
		float c = u / arrowScale;
		for (int i = 0; i < n; i++) {
			xc[i] = x + c * arrowSymbol[i][0] + s * arrowSymbol[i][1];
			yc[i] = y + c * arrowSymbol[i][1] - s * arrowSymbol[i][0];
		}
		Draw.polygon(g, xc, yc, n, filled);
	}

	/**
	 * Clone this symbol with a particular colour and the same filled state.
	 * 
	 * @param c Colour for cloned symbol
	 * @return new LocatorSymbol with changed colour
	 */
	@Override
	public AbstractSymbol cloneSymbol(Color c) {
		LocatorSymbol es = new LocatorSymbol(filled);
		es.setColor(c);
		es.setAlpha(alpha);
		return es;
	}
}
