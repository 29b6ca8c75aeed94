/*
 * Supplies a fixed set of marker shapes as shared anonymous AbstractSymbol instances, and a lookup
 * that turns a text token into a Symbol. Most shapes truncate the centre to ints and take a
 * half-extent d = (int)(size / 2), then draw lines, rectangles or ovals around that point.
 * getSymbol searches ALL_SYMBOLS by each shape's toString text, then tries quoted text, then an
 * image name. The two arrays are declared after every constant they list, because static fields
 * initialise in source order; moving them above the constants would fill them with nulls.
 */
package au.jalrara.app.ui.symbols;

import java.awt.Color;
import java.awt.Graphics;

public class SampleSymbols {
	/**
	 * Tries, in order: a case-insensitive match on a shape's toString text, a quoted string, then
	 * a token containing a dot. For example, "x" returns X and "\"Hi\"" returns a TextSymbol for
	 * Hi. "." returns DOT at the first step, so it never reaches the dot test. Null input or no
	 * match returns dflt.
	 */
	public static Symbol getSymbol(String o, Symbol dflt) {
		if (o == null)
			return dflt;
		for (int i = 0; i < ALL_SYMBOLS.length; i++) {
			if (ALL_SYMBOLS[i].toString().equalsIgnoreCase(o))
				return ALL_SYMBOLS[i];
		}
		// The length check stops a lone quote character from reaching substring(1, 0), which would
		// throw. A quoted token of two characters yields a TextSymbol with empty text.
		if (o.length() > 1 && o.startsWith("\"") && o.endsWith("\""))
			return new TextSymbol(o.substring(1, o.length() - 1));
		// A result greater than 0 requires the dot after the first character. If ImageSymbol
		// returns null, the method falls through to dflt.
		if (o.indexOf(".") > 0) {
			Symbol is = ImageSymbol.getSymbol(o);
			if (is != null)
				return is;
		}
		return dflt;
	}

	public static Symbol getSymbol(String o) {
		return getSymbol(o, null);
	}

	public static final Symbol DASH = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			// Truncation makes the drawn extent 2d, which is size for even sizes and size - 1 for
			// odd ones. For example, size 9 gives d = 4 and a line from x - 4 to x + 4.
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			g.drawLine(x1, y, x2, y);
		}

		public String toString() {
			return "-";
		}
	};
	public static final Symbol BAR = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int y1 = y - d;
			int y2 = y + d;
			g.drawLine(x, y1, x, y2);
		}

		public String toString() {
			return "|";
		}
	};
	public static final Symbol DOT = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			// A zero-length line plots the single centre pixel, and size is ignored.
			g.drawLine(x, y, x, y);
		}

		public String toString() {
			return ".";
		}
	};
	public static final Symbol SLASH = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			int y1 = y - d;
			int y2 = y + d;
			// AWT's y grows downward, so going from the top right (x2, y1) to the bottom left (x1,
			// y2) gives a forward slash.
			g.drawLine(x2, y1, x1, y2);
		}

		public String toString() {
			return "/";
		}
	};
	public static final Symbol BACKSLASH = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			int y1 = y - d;
			int y2 = y + d;
			g.drawLine(x1, y1, x2, y2);
		}

		public String toString() {
			return "\\";
		}
	};
	public static final Symbol BLOCK = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			// drawRect outlines width + 1 pixels, so a width of 2 covers x - 1 to x + 1, which is
			// 3 pixels. BLOCK5 and BLOCK7 follow the same rule, and all three ignore size.
			g.drawRect(x - 1, y - 1, 2, 2);
		}

		public String toString() {
			return ". (3 pixels)";
		}
	};
	public static final Symbol BLOCK5 = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			g.drawRect(x - 2, y - 2, 4, 4);
		}

		public String toString() {
			return ". (5 pixels)";
		}
	};
	public static final Symbol BLOCK7 = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			g.drawRect(x - 3, y - 3, 6, 6);
		}

		public String toString() {
			return ". (7 pixels)";
		}
	};
	public static final Symbol SQUARE = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int y1 = y - d;
			// The outline spans 2d + 1 pixels on each side, so size 8 gives a 9-pixel square from
			// x - 4 to x + 4.
			g.drawRect(x1, y1, d * 2, d * 2);
		}

		public String toString() {
			return "[]";
		}
	};
	public static final Symbol CIRCLE = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int y1 = y - d;
			g.drawOval(x1, y1, d * 2, d * 2);
		}

		public String toString() {
			return "O";
		}
	};
	public static final Symbol SOLID_CIRCLE = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int y1 = y - d;
			// fillOval fills a 2d-pixel box, while drawOval in CIRCLE covers 2d + 1.
			g.fillOval(x1, y1, d * 2, d * 2);
		}

		public String toString() {
			return "Filled circle";
		}
	};
	public static final Symbol X = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			int y1 = y - d;
			int y2 = y + d;
			g.drawLine(x1, y1, x2, y2);
			g.drawLine(x1, y2, x2, y1);
		}

		public String toString() {
			return "X";
		}
	};
	public static final Symbol SWATH = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int y1 = y - d;
			int y2 = y + d;
			// Fans lines from the top centre to the bottom edge, every 2 pixels outward on both
			// sides. For d = 4, i takes 0, 2 and 4, so 6 lines are drawn and the centre line
			// twice.
			for (int i = 0; i <= d; i += 2) {
				g.drawLine(x, y1, x + i, y2);
				g.drawLine(x, y1, x - i, y2);
			}
		}

		public String toString() {
			return "swath";
		}
	};
	public static final Symbol FILM = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int y1 = y - d;
			// The inner rectangle's half-width is 0.35 * size. The decrement applies only when
			// truncation makes it equal to d and it is above 1. For size 3, d = 1 and xx = 1, so
			// the two rectangles stay the same width.
			int xx = (int) (size * 0.35f);
			if (xx == d && xx > 1) xx--;
			int x2 = x - xx;
			g.drawRect(x1, y1, d * 2, d * 2);
			g.drawRect(x2, y1, xx * 2, d * 2);
		}

		public String toString() {
			return "film";
		}
	};
	public static final Symbol NET = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			int y1 = y - d;
			int y2 = y + d;
			// Draws grid lines every 3 pixels out from the centre, in both directions and on both
			// axes. At i = 0 the centre lines are drawn twice.
			for (int i = 0; i <= d; i += 3) {
				g.drawLine(x + i, y1, x + i, y2);
				g.drawLine(x - i, y1, x - i, y2);
				g.drawLine(x1, y + i, x2, y + i);
				g.drawLine(x1, y - i, x2, y - i);
			}
		}

		public String toString() {
			return "net";
		}
	};
	public static final Symbol GRAB = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			int y1 = y - d;
			int y2 = y + d;
			// A plus shape, with two lines from the centre to the bottom corners and a base line
			// closing a triangle below the centre.
			g.drawLine(x, y1, x, y2);
			g.drawLine(x1, y, x2, y);
			g.drawLine(x, y, x1, y2);
			g.drawLine(x, y, x2, y2);
			g.drawLine(x1, y2, x2, y2);
		}

		public String toString() {
			return "grab";
		}
	};
	public static final Symbol CTD = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int y1 = y - d;
			int y2 = y + d;
			// Draws pairs of adjacent vertical lines, with the pairs stepping 3 pixels outward
			// from the centre on each side.
			for (int i = 0; i <= d; i += 3) {
				g.drawLine(x + i + 1, y1, x + i + 1, y2);
				g.drawLine(x + i, y1, x + i, y2);
				g.drawLine(x - i, y1, x - i, y2);
				g.drawLine(x - i - 1, y1, x - i - 1, y2);
			}
		}

		public String toString() {
			return "CTD";
		}
	};
	public static final Symbol T = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			// The stem runs downward by 2d from y, and the bar sits at y, so (x, y) is the top of
			// the T rather than its centre.
			int y3 = y + d * 2;
			g.drawLine(x, y, x, y3);
			g.drawLine(x1, y, x2, y);
		}

		public String toString() {
			return "T";
		}
	};
	public static final Symbol V = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			// The arms rise by 2d, so (x, y) is the tip of the V.
			int y1 = y - d * 2;
			g.drawLine(x, y, x2, y1);
			g.drawLine(x1, y1, x, y);
		}

		public String toString() {
			return "V";
		}
	};
	public static final Symbol XPLUS = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			int y1 = y - d;
			int y2 = y + d;
			g.drawLine(x, y1, x, y2);
			g.drawLine(x1, y, x2, y);
			g.drawLine(x1, y1, x2, y2);
			g.drawLine(x1, y2, x2, y1);
		}

		public String toString() {
			return "*";
		}
	};
	public static final Symbol CAMERA = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int r = (int) (size / 2.0);
			// The frame is 2r wide and 0.75 * size tall, and the lens is a circle of diameter r at
			// the centre. For size 16, r = 8 and lenY = 6, giving a 16 x 12 rectangle and an 8 x 8
			// oval.
			int lenY = (int) (size * 0.375);
			int r2 = r / 2;
			int x1 = x - r;
			int y1 = y - lenY;
			g.drawRect(x1, y1, 2 * r, 2 * lenY);
			g.drawOval(x - r2, y - r2, r, r);
		}

		public String toString() {
			return "framegrab";
		}
	};
	public static final Symbol PLUS = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			int y1 = y - d;
			int y2 = y + d;
			g.drawLine(x, y1, x, y2);
			g.drawLine(x1, y, x2, y);
		}

		public String toString() {
			return "+";
		}
	};
	public static final Symbol CROSSHAIR = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			int x1 = x - d;
			int x2 = x + d;
			int y1 = y - d;
			int y2 = y + d;
			// Leaves a 2-pixel gap on each side of the centre in the current colour.
			g.drawLine(x, y1, x, y - 2);
			g.drawLine(x, y + 2, x, y2);
			g.drawLine(x1, y, x - 2, y);
			g.drawLine(x + 2, y, x2, y);
			// Draws white lines one pixel to either side of each arm, for contrast on any
			// background. The Graphics colour is still white on return.
			g.setColor(Color.white);
			g.drawLine(x + 1, y1, x + 1, y - 2);
			g.drawLine(x + 1, y + 2, x + 1, y2);
			g.drawLine(x1, y + 1, x - 2, y + 1);
			g.drawLine(x + 2, y + 1, x2, y + 1);
			g.drawLine(x - 1, y1, x - 1, y - 2);
			g.drawLine(x - 1, y + 2, x - 1, y2);
			g.drawLine(x1, y - 1, x - 2, y - 1);
			g.drawLine(x + 2, y - 1, x2, y - 1);
		}

		public String toString() {
			return "Crosshair";
		}
	};
	public static final Symbol SHIP = new AbstractSymbol() {
		public void doDraw(Graphics g, float x0, float y0, float size) {
			int x = (int) x0;
			int y = (int) y0;
			int d = (int) (size / 2.0);
			// The hull is half as tall as it is wide. The first five lines outline a pentagon
			// pointing right, and the second five repeat it one pixel further out to thicken the
			// outline.
			int h = (int) (size / 4.0);
			int x1 = x - d;
			int x2 = x + d;
			int y1 = y - h;
			int y2 = y + h;
			g.drawLine(x1, y1, x, y1);
			g.drawLine(x, y1, x2, y);
			g.drawLine(x2, y, x, y2);
			g.drawLine(x, y2, x1, y2);
			g.drawLine(x1, y2, x1, y1);
			g.drawLine(x1 - 1, y1 - 1, x, y1 - 1);
			g.drawLine(x, y1 - 1, x2 + 1, y);
			g.drawLine(x2 + 1, y, x, y2 + 1);
			g.drawLine(x, y2 + 1, x1 - 1, y2 + 1);
			g.drawLine(x1 - 1, y2, x1 - 1, y1 - 1);
		}

		public String toString() {
			return "Ship";
		}
	};

	/**
	 * A 16-shape subset of ALL_SYMBOLS, without the 8 specialised shapes.
	 */
	public static final Symbol[] SYMBOLS = { DOT, BLOCK, BLOCK5, BLOCK7,
			SQUARE, CIRCLE, SOLID_CIRCLE, DASH, BAR, PLUS, SLASH, BACKSLASH, X,
			XPLUS, T, V };
	/**
	 * The 24 shapes that getSymbol searches. A new shape is found by name only after it is added
	 * here.
	 */
	public static final Symbol[] ALL_SYMBOLS = { DOT, BLOCK, BLOCK5, BLOCK7,
			SQUARE, CIRCLE, SOLID_CIRCLE, DASH, BAR, PLUS, SLASH, BACKSLASH, X,
			XPLUS, T, V, SWATH, FILM, NET, GRAB, CAMERA, CROSSHAIR, CTD, SHIP };
}
