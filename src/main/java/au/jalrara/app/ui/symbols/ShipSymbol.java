/*
 * Draws a ship outline as a closed pentagon rotated by a heading in degrees. The bow tip is at (x,
 * y), and the hull extends 2d behind it. At heading 0 the tip points up; at heading 90 the hull
 * swings left of the anchor and the tip points right, so rotation is clockwise on screen.
 */
package au.jalrara.app.ui.symbols;

import java.awt.Color;
import java.awt.Graphics;

public class ShipSymbol extends AbstractSymbol {

	protected double heading_;
	
	
	public ShipSymbol() {
		this(0);
	}
	public ShipSymbol(double heading) {
		setHeading(heading);
	}
	public void setHeading(double heading) {
		heading_ = heading;
	}
	
	public String toString() {
		return "[==> "+"Ship";
	}

	/**
	 * Each corner is a hull-relative offset (across, along) rotated by the heading, with y
	 * subtracted because screen y grows downward. width and height record size after drawing.
	 */
	public void doDraw(Graphics g, float x0, float y0, float size) {
		double heading = heading_;
		double cos = Math.cos(heading * Math.PI / 180.0);
		double sin = Math.sin(heading * Math.PI / 180.0);
		int x = (int) x0;
		int y = (int) y0;
		int d = (int) (size / 2.0);
		int h = (int) (size / 4.0);
		int left = -h;
		int right = h;
		int top = 0;
		int centre = top - d;
		int end = top - d * 2;
		int xtop = x + (int) (top * sin);
		int ytop = y - (int) (top * cos);
		int xleft = x + (int) (centre*sin + left*cos);
		int yleft = y - (int) (centre*cos - left*sin);
		int xright = x + (int) (centre*sin + right*cos);
		int yright = y - (int) (centre*cos - right*sin);
		int xlleft = x + (int) (end*sin + left*cos);
		int ylleft = y - (int) (end*cos - left*sin);
		int xlright = x + (int) (end*sin + right*cos);
		int ylright = y - (int) (end*cos - right*sin);
		int[] xp = new int[] { xtop, xright, xlright, xlleft, xleft, xtop };
		int[] yp = new int[] { ytop, yright, ylright, ylleft, yleft, ytop };
		if(isXOR()) g.setXORMode(Color.white);
		g.drawPolygon(xp, yp, xp.length);
		width = size;
		height = size;
	}
	
	

	/**
	 * The clone carries the heading, the new colour and the alpha.
	 */
	public AbstractSymbol cloneSymbol(Color c) {
		ShipSymbol es = new ShipSymbol(heading_);
		es.setColor(c);
		es.setAlpha(alpha);
		return es;
	}

}
