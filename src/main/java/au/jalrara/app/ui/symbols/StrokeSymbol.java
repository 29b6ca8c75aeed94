package au.jalrara.app.ui.symbols;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A Symbol drawn as a short line segment using a stroke pattern. For a dashed
 * or dotted line the data is a series of "ink" and "no ink" lengths.
 */

public class StrokeSymbol extends AbstractSymbol {
	float[] data = null;
	/**
	 * Stored in radians, while the constructor takes degrees. The default of 90 degrees gives sin
	 * 1 and cos 0, which is a horizontal line.
	 */
	double direction = Math.toRadians(90);

	public StrokeSymbol() {
		super();
	}

	public StrokeSymbol(float[] data) {
		this.data = data;
	}

	public StrokeSymbol(float[] data, double direction) {
		this(data);
		this.direction = Math.toRadians(direction);
	}

	@Override
	public void doDraw(Graphics g, float x0, float y0, float size) {
		au.jalrara.app.ui.Draw.setStroke(g, (float) 1, data);
		// The line runs from one third before the point to two thirds after it. Size 9 at 90
		// degrees goes from x0-3 to x0+6.
		float x1 = (float) Math.sin(direction) * size;
		float y1 = (float) Math.cos(direction) * size;
		if(isXOR()) g.setXORMode(Color.white);
		au.jalrara.app.ui.Draw.line(g, x0 - x1 / 3, y0 - y1 / 3, x0 + x1 / 3 * 2,
				y0 + y1 / 3 * 2);
		// Restores a plain stroke so that later drawing on g is not dashed.
		au.jalrara.app.ui.Draw.setStroke(g, (float) 1, null);
		// These are signed components, so they can be zero or negative depending on direction.
		width = x1;
		height = y1;
	}

	public AbstractSymbol cloneSymbol(Color c) {
		StrokeSymbol es = new StrokeSymbol(getData(), Math.toDegrees(getDirection()));
		es.setColor(c);
		es.setAlpha(alpha);
		return es;
	}

	/**
	 * @return the data
	 */
	public float[] getData() {
		return data;
	}

	/**
	 * @return the direction
	 */
	public double getDirection() {
		return direction;
	}

	/**
	 * Set data for StrokeSymbols. data is an array of alternating ink/no-ink
	 * lengths and may be a float array, or a string of numbers separated by
	 * commas or whitespace.
	 */
	public void setData(Object o) {
		if (o == null)
			return;
		if (o instanceof String) {
			// Splits on commas with optional spaces or on runs of whitespace, so "4, 2 1" gives
			// {4, 2, 1}. Leading whitespace yields an empty first item.
			String[] s = ((String) o).split("[\\s]*,[\\s]*|\\s+");
			data = new float[s.length];
			for (int i = 0; i < s.length; i++) {
				try {
					data[i] = Float.valueOf(s[i]);
				} catch (Exception e) {
					// Unparsable or empty items become 0 rather than failing the whole set.
					data[i] = 0.0f;
				}
			}
			return;
		}
		// Any other type leaves data unchanged.
		if (o.getClass().isArray() && o instanceof float[]) {
			data = (float[]) o;
		}
	}

}
