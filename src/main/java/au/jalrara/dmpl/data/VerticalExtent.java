/*
 * Holds a grid's vertical range as a min/max pair, optionally with explicit layer levels, plus a
 * flag saying whether the values are depths rather than heights. The height getters flip sign for
 * depth-stored extents. toZArray turns the extent back into a ZArray, using the layers when
 * present or just the two bounds otherwise.
 */
package au.jalrara.dmpl.data;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.dmpl.geom.ZArray;

/**
 * Container class for the Vertical Extent of a Grid. Used in grid accessors.
 * 
 */
public class VerticalExtent {

	/**
	 * The infinite defaults let setLayers widen the range starting from the first layer value; the
	 * no-argument constructor keeps them until the bounds are set.
	 */
	private double minZ = Double.POSITIVE_INFINITY;
	private double maxZ = Double.NEGATIVE_INFINITY;
	private double[] layers = null;
	private boolean storedAsDepth = false;

	public VerticalExtent() {
	}

	public VerticalExtent(double minZ, double maxZ) {
		this.minZ = minZ;
		this.maxZ = maxZ;
	}
	
	public VerticalExtent(double minZ, double maxZ, boolean storeAsD) {
		this.minZ = minZ;
		this.maxZ = maxZ;
		this.storedAsDepth = storeAsD;
	}

	public VerticalExtent(double[] layers) {
		setLayers(layers);
	}

	public VerticalExtent(double[] layers, boolean storeAsD) {
		setLayers(layers);
		this.storedAsDepth = storeAsD;
	}

	public VerticalExtent(VerticalExtent ve) {
		if (ve.layers != null) {
			setLayers(ve.layers);
		} else {
			this.maxZ = ve.maxZ;
			this.minZ = ve.minZ;
		}
		this.storedAsDepth = ve.storedAsDepth;
	}

	public VerticalExtent(ZArray layers) {

		if (layers != null) {
			setLayers(layers.getCoords());
			this.storedAsDepth = layers.isStoredAsDepths();
		}
	}

	public void setMinZ(double minZ) {
		this.minZ = minZ;
	}

	public double getMinZ() {
		return minZ;
	}

	public void setMaxZ(double maxZ) {
		this.maxZ = maxZ;
	}

	public double getMaxZ() {
		return maxZ;
	}
	
	public double getMaxHeight() {
		// With depth storage the sign flips and min and max swap: minZ 2 and maxZ 50 stored as
		// depths give a max height of -2 and a min height of -50.
		return storedAsDepth ? minZ * -1.0 : maxZ;
	}
	
	public double getMinHeight() {
		return storedAsDepth ? maxZ * -1.0 : minZ;
	}
	
	public void setLayers(double[] layers) {

		// Only widens the current range, never narrows it, so bounds set earlier that are wider
		// than the layers are kept; a null array leaves the range alone and clears the layers.
		for (int i = 0; layers != null && i < layers.length; i++) {
			if (layers[i] < minZ)
				minZ = layers[i];
			if (layers[i] > maxZ)
				maxZ = layers[i];
		}

		this.layers = layers;

	}

	public double[] getLayers() {

		return layers;
	}

	public int getNumLayers() {
		return hasLayers() ? layers.length : 1;
	}

	public boolean hasLayers() {
		if (layers != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares only the bounds, within 1e-5; the layers and the depth flag play no part.
	 */
	public boolean equals(VerticalExtent ve) {
		if (Math.abs(ve.getMinZ() - getMinZ()) < 1e-5
				&& Math.abs(ve.getMaxZ() - getMaxZ()) < 1e-5) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isStoredAsDepth() {
		return storedAsDepth;
	}

	public void setStoredAsDepth(boolean storedAsDepth) {
		this.storedAsDepth = storedAsDepth;
	}

	public ZArray toZArray() {
		if (layers != null) {
			return new ZArray(layers, storedAsDepth);
		} else {
			return new ZArray(new double[] { minZ, maxZ }, storedAsDepth);
		}
	}
	
	@Override
	public String toString() {
		return ParserUtils.classShortName(getClass()) + "[min: " + minZ
				+ " max: " + maxZ + " storeAsDepth:" + storedAsDepth
				+ " layers: " + getNumLayers() + "]";
	}
}
