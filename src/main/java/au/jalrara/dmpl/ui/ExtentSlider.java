/*
 * A Swing slider that draws its marker as two opposite-facing arrows with a neon-painted bar
 * between them. getKnob maps the current value to a pixel position and builds a fresh ExtentKnob,
 * and drawLocal paints it. getValueAt does the reverse, turning a mouse point back into a value.
 * getValue reports the upper bound of the held Range rather than the position.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.data.Range;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.GlowPathEffect;
import org.jdesktop.swingx.painter.effects.NeonBorderEffect;

public class ExtentSlider extends ArrowSlider {

	protected class AreaPanel extends JXPanel {

		protected AreaPanel() {
			super();
			this.setBackgroundPainter(PP);
		}
	}

	/**
	 * Composite knob made of two plain knobs plus the shared area panel, laid out horizontally
	 * around the anchor point.
	 */
	protected class ExtentKnob extends Knob {
		@Override
		public boolean contains(Point xy) {
			// Hit area spans from triangleSize + width pixels left of the anchor up to the anchor,
			// triangleSize tall and centred on y. For example, x=100, width=20, triangleSize=10
			// covers x 70..100.
			Rectangle r = new Rectangle(x - ExtentSlider.this.triangleSize - width, y
					- ExtentSlider.this.triangleSize / 2, ExtentSlider.this.triangleSize + width,
					ExtentSlider.this.triangleSize);
			return r.contains(xy);
		}

		@Override
		public boolean directionUpRight(Point xy) {
			Rectangle r = new Rectangle(x - ExtentSlider.this.triangleSize / 2, y
					- ExtentSlider.this.triangleSize / 2, ExtentSlider.this.triangleSize,
					ExtentSlider.this.triangleSize);

			// Orientations ordered at or after VERTICAL_LEFT compare on y, the rest on x. The
			// result is true when the point lies above or left of the triangleSize square centred
			// on the anchor.
			return ExtentSlider.this.orientation >= ArrowSlider.VERTICAL_LEFT ? r.getY() > xy.y : r.getX() > xy.x;
		}

		ArrowSlider.Knob knob1, knob2;
		int width;
		float alpha = 0.3f;

		public ExtentKnob(int x, int y, int orientation, int width) {
			super(x, y, orientation);
			// The two arrows face opposite ways. For HORIZONTAL_DOWN, knob1 becomes VERTICAL_RIGHT
			// and knob2 becomes VERTICAL_LEFT, so together they bracket the bar.
			this.knob2 = new Knob(x, y, flipOrientation(invertOrientation(orientation)));
			this.knob1 = new Knob(x, y, flipOrientation(orientation));
			this.width = width;
		}

		@Override
		public void draw(Graphics2D g) {
			int cw = width;
			int h = triangleSize;
			int ch = h / 2;

			// Both knobs start at the anchor x, and this moves them apart. With x=100, width=20
			// and triangleSize=10 (ch=5), knob2 goes to 75 and knob1 to 105, and the bar fills
			// 80..100. Each call shifts them again, so a knob is meant to be drawn once.
			knob2.x = knob1.x - width - ch; // leftMost knob
			knob1.x += ch; // rightMost knob

			knob2.draw(g);
			knob1.draw(g);

			// A copy of the Graphics is clipped so the panel paints only inside the bar. Disposing
			// the copy keeps the clip off the caller's context.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.clipRect(knob2.x + ch, 0, cw, h);
			area.setLocation(knob2.x + ch, 0);
			area.setBounds(knob2.x + ch, 0, cw, h);
			area.paint(g2);
			g2.dispose();

		}

		protected int flipOrientation(int o) {
			switch (o) {
			case HORIZONTAL_UP:
				return VERTICAL_LEFT;
			case HORIZONTAL_DOWN:
				return VERTICAL_RIGHT;
			case VERTICAL_LEFT:
				return HORIZONTAL_UP;
			case VERTICAL_RIGHT:
				return HORIZONTAL_DOWN;
			default:
				// Any value other than the four orientations maps to -1.
				return (-1);
			}
		}

		protected int invertOrientation(int o) {
			switch (o) {
			case HORIZONTAL_UP:
				return HORIZONTAL_DOWN;
			case HORIZONTAL_DOWN:
				return HORIZONTAL_UP;
			case VERTICAL_LEFT:
				return VERTICAL_RIGHT;
			case VERTICAL_RIGHT:
				return VERTICAL_LEFT;
			default:
				return (-1);
			}
		}

	} // ExtentKnob

	private static Color LIGHTBLUE = Color.blue.brighter().brighter().brighter().brighter();
	private static Color DARKBLUE = Color.blue.darker().darker().darker();

	/**
	 * One painter is shared by every slider and every AreaPanel, so changing it changes all of
	 * them.
	 */
	private static RectanglePainter PP = new RectanglePainter(6, 0, 6, 0, 0, 0, false, Color.black, 1, DARKBLUE);

	private static NeonBorderEffect NBORDER = new NeonBorderEffect(DARKBLUE, LIGHTBLUE, 12);

	public ExtentSlider() {
		this(ArrowSlider.HORIZONTAL_DOWN, 0, 100, null);
	}

	public ExtentSlider(int orientation) {
		this(orientation, 0, 100, null);
	}

	public ExtentSlider(int min, int max) {
		this(ArrowSlider.HORIZONTAL_DOWN, min, max, null);
	}

	public ExtentSlider(int min, int max, Range extent) {
		this(ArrowSlider.HORIZONTAL_DOWN, min, max, extent);
	}

	protected Range extent;

	public ExtentSlider(int orientation, int min, int max, Range extent) {
		super(orientation, min, max, 0);
		if (extent == null) {
			extent = new Range(min / 100, max / 100);
		} else
			this.extent = extent;
		// Each construction sets the area effects again on the shared static painter.
		PP.setAreaEffects(new AreaEffect[] { NBORDER, new GlowPathEffect() });
		area = new AreaPanel();
		area.setBackgroundPainter(PP);
		add(area);
	}

	@Override
	protected MouseListener getKnobMouseListener() {
		return new ArrowMouseListener();
	}

	@Override
	protected MouseMotionListener getKnowMotionMouseListener() {
		return new ArrowMouseMotionListener();
	}

	@Override
	public int getValue() {
		// With the default 0..100 bounds, the lazily built range is (0, 1), so this returns 1.
		return (int) this.getRange().getUpper();
	}

	public Range getRange() {
		Range range;
		if (extent == null) {
			// When no range is held, one is built from minimum/100 and maximum/100 using integer
			// division, stored, and reused on later calls.
			extent = range = new Range(minimum / 100, maximum / 100);
		} else
			range = extent;
		return range;
	}

	@Override
	protected void drawLocal(Graphics g) {
		getKnob().draw((Graphics2D) g);
	}

	JXPanel area;

	@Override
	public boolean hasPopupMenu() {
		if (this.getComponentPopupMenu() != null)
			return true;
		else
			return false;
	}

	@Override
	protected Knob getKnob() {
		int x = 0;
		int y = 0;

		Rectangle r = this.getExtent();
		// Fraction of the span. For example, value 25 in 0..100 gives 0.25, which places x a
		// quarter of the way across the extent when not inverted.
		double fv = (double) (value - minimum) / (maximum - minimum);
		switch (orientation) {
		case HORIZONTAL_UP:
			fv = inverted ? 1.0 - fv : fv;
			x = (int) (r.width * fv + r.x);
			y = r.y + triangleSize / 2;
			break;
		case HORIZONTAL_DOWN:
			fv = inverted ? 1.0 - fv : fv;
			x = (int) (r.width * fv + r.x);
			y = r.y + triangleSize / 2;
			break;
		case VERTICAL_LEFT:
			// Vertical sliders flip the fraction so the minimum sits at the bottom unless
			// inverted.
			fv = inverted ? fv : 1.0 - fv;
			x = r.x + triangleSize / 2;
			y = (int) (r.height * fv + r.y);
			break;
		case VERTICAL_RIGHT:
			fv = inverted ? fv : 1.0 - fv;
			x = r.x + triangleSize / 2;
			y = (int) (r.height * fv + r.y);
			break;
		}
		return new ExtentKnob(x, y, orientation, 20);
	}

	@Override
	protected int getValueAt(int x, int y) {
		double fd = 0.0;
		Rectangle r = this.getExtent();
		switch (orientation) {
		case HORIZONTAL_UP:
		case HORIZONTAL_DOWN:
			fd = (double) (x - r.x) / r.width;
			fd = inverted ? 1.0 - fd : fd;
			break;
		case VERTICAL_LEFT:
		case VERTICAL_RIGHT:
			fd = (double) (y - r.y) / r.height;
			fd = inverted ? fd : 1.0 - fd;
		}

		// Inverse of getKnob. In a 0..100 horizontal slider, a click at mid-width gives fd=0.5 and
		// returns 50. The result is truncated toward zero.
		return (int) ((fd * (maximum - minimum)) + minimum);
	}

}
