package au.jalrara.dmpl.plot.primitives;

import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.ui.UIProperties;

/**
 * Key pairing a data variable with UI properties.
 */
public class PlotLineStyleKey {
	DataVariable dv;
	UIProperties props;

	public PlotLineStyleKey(DataVariable d, UIProperties p) {
		dv = d;
		props = p;
	}
	
	public DataVariable getDataVariable() {
		return dv;
	}
	
	public UIProperties getUIProperties() {
		return props;
	}

	/**
	 * @param o other object
	 * @return true if the other object is the same as this one
	 */
	public boolean equals(Object o)
	{
		if (o instanceof PlotLineStyleKey) {
			PlotLineStyleKey plsk = (PlotLineStyleKey) o;
			// Matches only when both references are the identical objects; equals on the parts is
			// not used.
			if ((dv == plsk.dv) && (props == plsk.props)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return hash code consistent with equals
	 */
	public int hashCode()
	{
		return 31 * System.identityHashCode(dv) + System.identityHashCode(props);
	}
}
