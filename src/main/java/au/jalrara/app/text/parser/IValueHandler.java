package au.jalrara.app.text.parser;

import au.jalrara.app.Constants;

/**
 * This interface is an abstraction for any class to handle property value gets and sets, in the
 * context of this package, ParameterParser objects
 *
 */
public abstract interface IValueHandler extends Constants
{	
	public abstract String toString(Object o);
	public abstract String toString(String id, String format, Object o);
	/**
	 * The property forms name which property of the target is read or written.
	 */
	public abstract Object getValue(Object o, String property);
	public abstract void setValue(Object s, Object o);
	public abstract void setValue(Object s, Object o, String property);
}
