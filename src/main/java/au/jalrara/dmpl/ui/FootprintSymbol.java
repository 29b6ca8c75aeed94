/*
 * Draws a circular footprint whose on-screen radius is a ground width converted to pixels through
 * the plot region's scale factor and dots-per-metre. It is stretched by a latitude factor that
 * every instance shares.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ui.symbols.AbstractSymbol;
import au.jalrara.dmpl.plot.primitives.ProjectionPlotRegion;

import java.awt.Graphics;

public class FootprintSymbol extends AbstractSymbol {

	protected double width_;

	protected ProjectionPlotRegion region_;

	/**
	 * 1/cos(latitude). At the default 42° this is about 1.35, and setBaseLatitude replaces it for
	 * all symbols.
	 */
	protected static double eastingToMeter__ = 1.0 / Math.cos(42.0 * Math.PI / 180);

	public FootprintSymbol(ProjectionPlotRegion region, double radius) {
		this.width_ = radius;
		this.region_ = region;
	}

	@Override
	public String toString() {
		return "Footprint";
	}

	@Override
	public void doDraw(Graphics g, float x, float y, float size) {
		int radius = (int)(this.width_/this.region_.getScaleFactor() * region_.getDpm()*eastingToMeter__);
		// The diameter is 1+2·radius so the oval is centred on the pixel (x, y). The stored width
		// and height use 2·radius.
		g.drawOval((int) x - radius, (int) y - radius, 1+radius*2, 1+radius*2);
		width=2*radius;
		height=width;
			
}

	public static void setBaseLatitude(double lat){
		eastingToMeter__=1.0/Math.cos(lat * Math.PI / 180);
	}
}
