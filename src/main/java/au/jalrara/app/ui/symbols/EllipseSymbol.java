/*
 * Draws an ellipse centred on the draw point, its width and height given as factors of the draw
 * size, either outlined or filled. The factors and fill flag come from the constructor or from a
 * string read by setData, and cloneSymbol copies all three.
 */
package au.jalrara.app.ui.symbols;

import au.jalrara.app.ui.Draw;

import java.awt.Color;
import java.awt.Graphics;

/**
 * draws an oval at a point position
 */
public class EllipseSymbol extends AbstractSymbol {
	private float xwidth = 0;
	private float yheight = 0;
	private boolean filled = false;

	public EllipseSymbol() {
	}

	public EllipseSymbol(float xwidth, float yheight, boolean filled) {
		this.xwidth = xwidth;
		this.yheight=yheight;
		this.filled = filled;
	}

	public void doDraw(Graphics g, float x, float y, float size) {
		float xsize = xwidth * size;
		float ysize = yheight * size;

		if (isXOR()) {
			g.setXORMode(Color.white);
		}

		// Factors 2 and 1 at size 5 give a 10 by 5 ellipse, started half of each back so the point
		// ends up in the centre.
		Draw.arc(g, x-xsize/2, y-ysize/2, xsize, ysize, 0, 360, filled);
		width = xsize;
		height = ysize;
	}

	public AbstractSymbol cloneSymbol(Color c) {
		EllipseSymbol es = new EllipseSymbol(xwidth,yheight, filled);
		es.setColor(c);
		es.setAlpha(alpha);
		return es;
	}

	public void setData(Object o) {
		if (o == null) {
			return;
		}
		// OK, find out what it is...
		if (o instanceof String) {

			/*
			 * xsize, ysize, filled
			 */
			String[] s = ((String) o).split("[\\s]*,[\\s]*|\\s+");
			// Parts are split on commas with optional spaces around them or on runs of whitespace,
			// so "2, 1 filled=true" gives three parts.
			if (s.length <= 1) {
				throw new IllegalArgumentException("Cannot parse, not enough elements: " + o);
			}
			// A part that is not a number leaves the earlier value in place.
			try {
				xwidth = Float.valueOf(s[0]);
			} catch (Exception e) {
			}
	
			try {
				yheight = Float.valueOf(s[1]);
			} catch (Exception e) {
			}
			if (s.length > 2) {
				// A "filled=" prefix is cut off first; Boolean.valueOf gives true only for "true",
				// ignoring case.
				if (s[2].startsWith("filled=")) {
					try {
						filled = Boolean.valueOf(s[2].substring(7));
					} catch (Exception e) {
					}
				} else {
					try {
						filled = Boolean.valueOf(s[2]);
					} catch (Exception e) {
					}
				}
			}
		} else if (o.getClass().isArray()) {
			// arrays are not handled
		}
	}
}
