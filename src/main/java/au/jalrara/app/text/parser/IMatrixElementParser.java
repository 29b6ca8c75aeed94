package au.jalrara.app.text.parser;

/**
 * This interface is an abstraction for all matrix parsers
 * 
 *<br/>
 */
public abstract interface IMatrixElementParser extends IElementParser
{
	/**
	 * Dimensions are exchanged as an int array.
	 */
	public int[] getExportDimensions();
	public void setExportDimension(int[] dims);
}
