package au.jalrara.app.ui.symbols;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Map;

/**
 * A pie chart symbol.
 */
public class PieSymbol extends AbstractSymbol {

	public final static double CIRCLE = 360.0;

	/** Colour for each slice. */
	protected Color colours_[];
	/** Cumulative slice angles in degrees. */
	protected int arcs_[];

	/**
	 * Construct a new PieSymbol of equal arc segments
	 * 
	 * @param colour Colour for each slice
	 */
	public PieSymbol(Color colour[]) {
		colours_ = colour;
		arcs_ = new int[colour.length + 1];
		for (int i = 0; i < colour.length; i++) {
			// Each boundary is worked out from i rather than added up, so rounding never drifts
			// and the last is exactly 360; seven colours give 51, 102, 154, ..., 360.
			arcs_[i + 1] = 360 * (i + 1) / colour.length;
		}
	}

	/**
	 * Construct a new PieSymbol
	 * 
	 * @param data   Relative size of each slice
	 * @param colour Colour for each slice
	 */
	public PieSymbol(double data[], Color colour[]) {
		colours_ = colour;
		double sum = 0.0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > 0.0) {
				sum += data[i];
			}
		}
		// Dividing by sum/360 turns each value into degrees; only positive values count toward the
		// total.
		sum /= CIRCLE;
		arcs_ = new int[data.length + 1];
		for (int i = 0; i < data.length; i++) {
			// Each slice is rounded on its own, so the total can miss 360: seven equal values give
			// 51 each, 357 in all. All-zero data gives 0/0, which casts to 0.
			arcs_[i + 1] = arcs_[i] + (int) (data[i] / sum + 0.5);
		}
	}

	@Override
	public String toString() {
		String retval = "Pie: ";
		for (int i = 1; i < arcs_.length; i++) {
			// Truncated, so 120 degrees shows as 33%.
			retval += ((int) ((arcs_[i] - arcs_[i - 1]) / 360.0 * 100) + "% ");
		}
		return retval;
	}

	/**
	 * Draw the pie
	 * 
	 * @param g    Graphics object
	 * @param x    X coordinate of block centre
	 * @param y    Y coordinate of block centre
	 * @param size side to draw in pixels
	 */
	@Override
	public void doDraw(Graphics g, float x, float y, float size) {
		int cx = (int) x;
		int cy = (int) y;
		int sz = (int) (size / 2.0);
		int lft = cx - sz;
		int top = cy - sz;
		int side = 2 * sz;
		if (isXOR())
			g.setXORMode(Color.white);
		// A disc one pixel larger, in the current colour, lies behind the slices and shows as a
		// rim and in any gap left by rounding.
		g.fillOval(lft - 1, top - 1, side + 2, side + 2);
		for (int i = 1; i < arcs_.length; i++) {
			// Colours repeat when there are fewer colours than slices.
			g.setColor(colours_[(i - 1) % colours_.length]);
			if (isXOR())
				g.setXORMode(Color.white);
			g.fillArc(lft, top, side, side, arcs_[i - 1], arcs_[i] - arcs_[i - 1]);
		}
		width = size;
		height = size;
	}

	/**
	 * This method is not required by a PieSymbol. Return this.
	 * 
	 * @param c (not used)
	 * @return this
	 */
	@Override
	public AbstractSymbol cloneSymbol(Color c) {
		return this;
	}

	/**
	 * Accept data for the symbol; the data is currently ignored.
	 * 
	 * @param data Object holding data suitable for the Symbol
	 */
	@Override
	public void setData(Object data) {
		if (data instanceof String) {
		} else if (data instanceof Map) {
		}
	}

}
