/*
 * Abstract base for layers that plot one variable as a profile against height. The vertical axis
 * extent comes from the subclass's getVerticalExtent. findLayer maps a height to the index of the
 * layer interval that contains it, and subclasses supply values per layer and vector component
 * through getValueAt. Heights come from the cached dataHeights when it is set, and otherwise from
 * the handler's z arrays for the current record.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.io.Serializable;

public abstract class ProfileDataLayer extends ManagedDataLayer implements
		ComputableExtents, Serializable {

	private boolean show = true;
	/**
	 * Height arrays indexed by sample and then by level. The field is transient, so after
	 * deserialisation it is null and findLayer reads heights from the data handler.
	 */
	protected transient double[][] dataHeights = null;
	protected transient boolean drawAsLayers = false;
	
	public ProfileDataLayer(final DataHandler dataHandler,
			final String variable, final SamplePoints samplePoints,
			final Color plotColour, final AxisExtent axisExtent,
			final UIProperties props) throws DataException, PlotException {
		super(dataHandler, variable, samplePoints, plotColour, axisExtent,
				props);
	}

	public ProfileDataLayer(final DataHandler dataHandler,
			final String variable, final SamplePoints samplePoints,
			final Color plotColour, final AxisExtent axisExtent,
			final UIProperties props, final PlotLineStyleProvider plsProvider)
			throws DataException, PlotException {
		super(dataHandler, variable, samplePoints, plotColour, axisExtent,
				props, plsProvider);
	}

	public boolean doShow() {
		return show;
	}
	
	@Override
	public IndexedProperties getAttributes() {
		return null;
	}

	@Override
	public void setAttributes(IndexedProperties attributes) {		
	}

	@Override
	public AxisExtent computeYAxisExtent() {
		final VerticalExtent extent = getVerticalExtent();
		
		if (extent == null) {
			return null;
		}		
		return new AxisExtent (extent.getMinHeight(), extent.getMaxHeight());
	}
	
	/**
	 * Returns the index i for which x lies between heights[i] and heights[i+1], for heights in
	 * ascending or descending order. It returns -1 when x is outside the range or no heights are
	 * found. For example, heights {0, 10, 20} with x 15 give 1, and {20, 10, 0} with x 15 give 0.
	 * A value equal to the last height gives -1 because the comparisons against heights[i+1] are
	 * strict.
	 */
	public int findLayer(final double x, final int index) throws DataException{
		double[] heights = null;
		
		if (dataHeights != null) {
			heights = dataHeights[index];
		} else {
			final ZArray[][] za = dataHandler.getZArrays(getVariable(), getRecord());
			
			if (za == null) {
				throw new IllegalStateException(
						"Cannot extract height array for Profile!");
			}

			// A single z array that does not vary with time serves every sample. Otherwise the
			// sample point's y and x, cast to int, pick the row and column. With no sample points
			// the heights stay null.
			if (za.length == 1 && za[0].length == 1
					&& (!dataHandler.isTimeVaryingZ(getVariable()))) {
				heights = za[0][0].getHeights();			
			} else {			
				if (samplePoints != null) {
					final GeoPoint p = samplePoints.getPoint(index);
					heights = za[(int) p.y][(int) p.x].getHeights();
				}
			}
		}
		
		if (heights == null) {
			return -1;
		}
		
		int start = 0;
		int end = heights.length - 1;
		if (heights[start] > heights[end]) {
			// starts with biggest
			if (x > heights[start]) {
				return -1;
			}

			if (x < heights[end]) {
				return -1;
			}
			
			for (int i = start; i < end; i++) {
				if (x > heights[i+1]) {
					return i;
				}
			}
		} else {
			// starts with smallest
			if (x < heights[start]) {
				return -1;
			}

			if (x > heights[end]) {
				return -1;
			}

			for (int i = start; i < end; i++) {
				if (x < heights[i+1]) {
					return i;
				}
			}

		}

		return -1;
	}

	
	public abstract boolean containsData();

	protected abstract VerticalExtent getVerticalExtent();

	public abstract int getVectorComponent();

	public void setLayer(final int layer) throws PlotException, DataException {
		
	}
	
	/**
	 * Reads vector component 0.
	 */
	public double getValueAt(final int layer){
		return getValueAt(layer, 0);
	}
	
	public abstract double getValueAt(final int layer, final int component);

}
