package au.jalrara.app.text.parser;

import au.jalrara.data.LimitsContainer;

/**
 * This interface is an abstraction for all parsers which parse limits/ranges
 *
 */
public abstract interface ILimitsParser
{
	/**
	 * Results go into the given limits container, since nothing is returned.
	 */
	public void assigLimits(LimitsContainer limits, Object obj);
}
