/*
 * Draws a line through the anchor point along direction, read in radians by Math.sin and Math.cos,
 * then stores the x and y offsets as width and height.
 */
package au.jalrara.app.ui.symbols;

import au.jalrara.app.ui.Draw;

import java.awt.Color;
import java.awt.Graphics;

/**
 * This class implements a symbol drawn as a line along its direction.
 */
public class WindFlagSymbol extends AbstractSymbol {
	
	public static final double CONVERSION = 2.0d;
	
	double direction = 0.0d;
	
	public WindFlagSymbol() {
	}
	
	@Override
	public void doDraw( Graphics g, float x, float y, float size) {
			
		Draw.setStroke(g, 1.0f, null);
		
		float x1 = (float) Math.sin(direction) * size;
		float y1 = (float) Math.cos(direction) * size;
		
		if( isXOR())
			g.setXORMode(Color.white);
		
		// One third of the length lies behind the point and two thirds ahead: with direction 0 and
		// size 9 it runs from (x, y-3) to (x, y+6).
		Draw.line( g, x - x1/3, y - y1/3, x + x1/3*2 , y + y1/3*2);
		
		width   = x1;
		height  = y1;
	}
	
	public static void drawWindSymbol(Graphics g, float x, float y, double u, double v, float size) {
		
	}
	
}
