package au.jalrara.app.text.parser;

import java.util.Vector;

/**
 * This interface is an abstraction for all parsers with skip-lines capacity 
 *
 */
public abstract interface IExclusionParser
{
	/**
	 * Part of the skip-lines contract; each implementation defines the returned int.
	 */
	public int moveNext(Vector vec,int br);
}
