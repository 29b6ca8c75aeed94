/*
 * Draws one or more polygons whose vertices are stored as offsets from the draw point, in units of
 * the draw size. Each path is an array of (x, y) pairs; doDraw scales and shifts them, then draws
 * each path in this symbol's own colour when one is set.
 */
package au.jalrara.app.ui.symbols;

import au.jalrara.app.ui.Draw;

import java.awt.Color;
import java.awt.Graphics;

/**
 * draws a general symbol with an arbitrary number of paths.
 * 
 */
public class GeneralSymbol extends AbstractSymbol {
	private float path[][][] = null;
	private boolean filled = true;

	public GeneralSymbol(float path[][][], boolean filled, Color c) {
		this.path = path;
		this.filled = filled;
		setColor(c);
	}

	public GeneralSymbol(float path[][][], boolean filled) {
		this.path = path;
		this.filled = filled;
	}

	public void doDraw(Graphics g, float x, float y, float size) {
		for (int i = 0; i < path.length; i++) {
			float[] xp = new float[path[i].length];
			float[] yp = new float[path[i].length];
			for (int j = 0; j < xp.length; j++) {
				// A vertex (0.5, -1) at size 4 drawn at (10, 10) lands at (12, 6).
				xp[j] = x + (size * path[i][j][0]);
				yp[j] = y + (size * path[i][j][1]);
			}
			if (isXOR()) {
				g.setXORMode(Color.white);
			};
			if (getColor() != null) {
				// The caller's colour is saved and put back afterwards, so later drawing is not
				// left in this symbol's colour.
				Color c = g.getColor();
				g.setColor(getColor());
				// Paths of one or two points cannot enclose an area, so they are drawn unfilled
				// even when filled is set.
				Draw.polygon(g, xp, yp, xp.length, filled && xp.length > 2);
				g.setColor(c);
			} else {
				Draw.polygon(g, xp, yp, xp.length, filled && xp.length > 2);
			}
		}
	}

	public AbstractSymbol cloneSymbol(Color c) {
		// The clone shares the same path array.
		GeneralSymbol es = new GeneralSymbol(path, filled);
		es.setColor(c);
		es.setAlpha(alpha);
		return es;
	}

}
