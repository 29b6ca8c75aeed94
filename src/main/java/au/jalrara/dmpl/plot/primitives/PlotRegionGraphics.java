package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Minimal drawing surface provided to DataLayers for rendering.
 */
public interface PlotRegionGraphics {

	/**
	 * count is the number of points taken from the start of x and y.
	 */
	public void drawPolygon(Graphics graphics, double[] x, double[] y, int count, boolean fill);

	public void drawPolyline(Graphics graphics, double[] x, double[] y, int count);

	public void drawSymbols(Graphics graphics, double[] x, double[] y, int count, Symbol symbol, float scale);

	public void drawSymbols(Graphics graphics, double[] x, double[] y, int count, Symbol[] symbol, float scale);

	public void drawSymbols(Graphics graphics, double[] x, double[] y, double[] z, ColourAxis colourMap, Symbol symbol, float scale);

	public GeoExtent getExtent();

	public Dimension getSize();

	/**
	 * Converts one point; the bulk overload below writes into caller-supplied arrays instead.
	 */
	public GeoPoint fromScreen(GeoPoint geoPoint);

	/**
	 * Convert from screen coordinates to geo coordinates.
	 * 
	 * @param screenX
	 * @param screenY
	 * @param length
	 * @param geoX
	 * @param geoY
	 */
	public void fromScreen(float[] screenX, float[] screenY, int length, double[] geoX, double[] geoY);

	public GeoPoint toScreen(GeoPoint pa);

	/**
	 * Convert from geo coordinates to screen coordinates.
	 * 
	 * @param geoX
	 * @param geoY
	 * @param length
	 * The quantity of coordinates to process.
	 * @param screenX
	 * @param screenY
	 */
	public void toScreen(double[] geoX, double[] geoY, int length, float[] screenX, float[] screenY);

}
