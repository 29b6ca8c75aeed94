/*
 * Exception for plot errors whose constructors all delegate to NestedException, accepting a
 * message, a causing exception, both, or an exception collection with or without a message.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.exceptions.ExceptionCollection;
import au.jalrara.app.exceptions.NestedException;

public class PlotException extends NestedException
{
	public PlotException(String mess)
	{
		super(mess);
	}
	
	public  PlotException(String mess, Exception ex)
	{
		super(mess, ex);
	}
	
	public PlotException(Exception ex)
	{
		super(ex);
	}
	
	public PlotException(String mess, ExceptionCollection col)
	{
		super(mess, col);
	}
	
	public PlotException(ExceptionCollection col)
	{
		super(col);
	}
}
