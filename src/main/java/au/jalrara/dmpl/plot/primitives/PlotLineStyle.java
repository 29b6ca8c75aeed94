/*
 * Pairs a colour with an array of float line data. It can also hold nested styles, keyed by
 * arbitrary objects, in an IndexMap that is created only when first needed.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.util.containers.IndexMap;

import java.awt.Color;

/**
 * Represents a style to render a line.
 */
public class PlotLineStyle {
	Color axisColour = null;
	float[] lineData = null;
	IndexMap<Object, PlotLineStyle> subset = null; 
	
	public PlotLineStyle(Color c,float[] ld) {
		axisColour = c;
		lineData = ld;
	}

	public Color getAxisColour() {
		return axisColour;
	}

	public void setAxisColour(Color axisColour) {
		this.axisColour = axisColour;
	}

	public float[] getLineData() {
		return lineData;
	}

	public void setLineData(float[] lineData) {
		this.lineData = lineData;
	}
	
	public PlotLineStyle getSubset(Object o) {
		if(subset!=null) {
			return subset.get(o);
		} else {
			return null;
		}
	}
	
	/**
	 * Creates the subset map lazily, so addSubset and removeSubset always have a map to work on,
	 * while getSubset and getSubsetStyle check for null and return null instead.
	 */
	protected IndexMap<Object, PlotLineStyle> getSubsets() {
		IndexMap map;
		if (subset == null) {
			map = new IndexMap();
			subset = map;
		} else {
			map = subset;
		}
		return map;
	}
	
	public boolean hasSubset() {
		if (subset == null || subset.isEmpty()) {
			return false;
		}
		return true;
	}

	public void addSubset(Object key, PlotLineStyle s) {
		getSubsets().add(key, s);
	}
	
	public void removeSubset(Object key) {
		getSubsets().remove(key);
	}
	
	public void removeAllSubsets() {
		if (subset != null) {
			subset.clear();
		}
	}
	
	/**
	 * Looks up a style by its position in the map rather than by key, and returns null when no map
	 * exists yet.
	 */
	public PlotLineStyle getSubsetStyle(int index) {
		if (subset == null)
			return null;
		else
			return subset.valueAt(index);
	}
	
	
}
