package au.jalrara.dmpl.plot;

import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.plot.primitives.PlotLineStyle;

/**used to provide plot styles for lines or points
 *
 */
public interface PlotLineStyleProvider {
	/**
	 * Returns the style used to draw the given variable's line or points.
	 */
	public PlotLineStyle getPlotLineStyle(DataVariable var);

	public boolean hasMultipleSamplePoints();

	public boolean hasMultipleVariables();

	public boolean hasMultipleContourDataLayers();
}
