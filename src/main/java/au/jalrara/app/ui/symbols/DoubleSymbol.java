/*
 * Wraps another symbol and draws it at a multiple of the requested size, so any symbol can be
 * shown enlarged.
 */
package au.jalrara.app.ui.symbols;

import java.awt.Color;
import java.awt.Graphics;

/**
 * draws a symbol scaled up from the normal designated size, twice as big by default.
 * 
 */
public class DoubleSymbol extends AbstractSymbol {

	protected Symbol symbol_;
	protected float scale_;

	public DoubleSymbol(Symbol symbol) {
		this(symbol, null, 2.0f);
	}

	public DoubleSymbol(Symbol symbol, float scale) {
		this(symbol, null, scale);
	}

	public DoubleSymbol(Symbol symbol, Color colour) {
		this(symbol, colour, 2.0f);
	}

	public DoubleSymbol(Symbol symbol, Color colour, float scale) {
		super(colour);

		symbol_ = symbol;
		scale_ = scale;
	}

	public String toString() {
		return symbol_.toString();
	}

	public void doDraw(Graphics g, float x, float y, float size) {
		// The wrapped symbol does all the drawing; a size of 4 with the default scale of 2.0
		// reaches it as 8.
		symbol_.draw(g, x, y, size * scale_);
	}

	public AbstractSymbol cloneSymbol(Color c) {
		// The clone shares the same wrapped symbol instance and keeps the scale, and the colour
		// passed in is set on it as given.
		DoubleSymbol es = new DoubleSymbol(symbol_, scale_);
		es.setColor(c);
		es.setAlpha(alpha);
		return es;
	}

}
