package au.jalrara.app.text.parser;

/**
 * This interface is an abstraction for an element parser which imports and exports data
 *<br/>
 */
public abstract interface IElementParser
{
	/**
	 * returns false if the parsing context cannot be set.
	 * @return true if context set correctly, false otherwise
	 */
	public boolean setContext(String context);
	
	/**
	 * returns any value type required
	 * @param data
	 * @return is dependant on type of data imported
	 */
	public Object importData(Object data);

	/**
	 * returns true if the element can import data, false otherwise
	 */
	public boolean canImport(Object data);

	/**
	 * returns true if the element can export data, false otherwise
	 * @param data
	 */
	public boolean canExport(Object data);

	/**
	 * returns any value type required
	 * @param data
	 * @return is dependant on type of data exported
	 */
	public Object exportData(Object data);
	
	/**
	 * exports the data of this element
	 */
	public abstract void export();
}
