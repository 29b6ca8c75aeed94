package au.jalrara.dmpl.maptiles.readers;

import au.jalrara.dmpl.maptiles.MapTileRenderProperties;
import au.jalrara.dmpl.plot.primitives.ColourAxis;

/**
 * How a tiled image is drawn: the colour axis that colours its values and the range of
 * values, from lower to upper, that are drawn.
 */
public class TiledImageRenderProperties implements MapTileRenderProperties {

	private final ColourAxis colourAxis;

	private final double lower;

	private final double upper;

	public TiledImageRenderProperties(ColourAxis colourAxis, double lower, double upper) {
		this.colourAxis = colourAxis;
		this.lower = lower;
		this.upper = upper;
	}

	public ColourAxis getColourAxis() {
		return colourAxis;
	}

	public double getLower() {
		return lower;
	}

	public double getUpper() {
		return upper;
	}
}
