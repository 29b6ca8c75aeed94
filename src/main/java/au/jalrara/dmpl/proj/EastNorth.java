/*
 * Holds an easting/northing pair as a GeoPoint, with x as the easting and y as the northing, and
 * converts it to and from text: a rounded easting with an mE or mW suffix, a space, then a
 * northing with mN or mS. The String constructor splits its input and passes each part to its
 * setter, and each setter changes only its own coordinate.
 */
package au.jalrara.dmpl.proj;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.text.StringSupport;
import au.jalrara.dmpl.geom.GeoPoint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;

/**
 * 
 * Convenience class to provide pair operations on eastings and northings.
 * 
 */

public class EastNorth extends GeoPoint implements Serializable
{
	public EastNorth()
	{
		super();
	}

	public EastNorth(double e, double n)
	{
		super(e, n);
	}

	public EastNorth(GeoPoint c)
	{
		super(c.getX(), c.getY());
	}

	public EastNorth(String s) throws ParseException
	{
		// A null split result and a count other than two are both rejected with ParseException at
		// offset 0.
		String ss[] = StringSupport.split(s, 2);
		if (ss != null)
		{
			if (ss.length != 2)
				throw new ParseException("Expected paired eastings/northing.", 0);
			setEastString(ss[0]);
			setNorthString(ss[1]);
		}
		else
			throw new ParseException("Expected paired eastings/northings, too many.", 0);
	}

	public String toString()
	{
		return getEastString() + ' ' + getNorthString();
	}

	public String getEastString()
	{
		// Adding 0.5 before the cast rounds positives half up but truncates negatives toward zero,
		// so 1234.5 gives 1235 and -0.3 gives 0, printed with E.
		int xi = (int) (x + 0.5);
		char ew_sign = xi < 0 ? 'W' : 'E';
		return Formatting.convert(Math.abs(xi)) + "m" + ew_sign;
	}

	public void setEastString(String s) throws ParseException
	{
		try
		{
			double direction = 1.0;
			// mE is tried before mW; with neither suffix the whole text is parsed unsigned, so
			// 500mW gives -500, and text that is not a number raises ParseException.
			int idx = s.indexOf("mE");
			if (idx < 0)
			{
				idx = s.indexOf("mW");
				direction = (idx < 0) ? 1 : -1;
			}
			String ns = (idx < 0) ? s : s.substring(0, idx);
			setLocation(direction * java.lang.Double.valueOf(ns).doubleValue(), getY());
		}
		catch (NumberFormatException e)
		{
			throw new ParseException(e.getMessage(), 0);
		}
	}

	public String getNorthString()
	{
		int yi = (int) (y + 0.5);
		char ns_sign = yi < 0 ? 'S' : 'N';
		return Formatting.convert(Math.abs(yi)) + "m" + ns_sign;
	}

	public void setNorthString(String s) throws ParseException
	{
		try
		{
			double direction = 1.0;
			int idx = s.indexOf("mN");
			if (idx < 0)
			{
				idx = s.indexOf("mS");
				direction = (idx < 0) ? 1 : -1;
			}
			String ns = (idx < 0) ? s : s.substring(0, idx);
			setLocation(getX(), direction * java.lang.Double.valueOf(ns).doubleValue());
		}
		catch (NumberFormatException e)
		{
			throw new ParseException(e.getMessage(), 0);
		}
	}

	/**
	 * Only the two coordinates are written, x then y; readObject must read them in that order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeDouble(getX());
		out.writeDouble(getY());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Java evaluates arguments left to right, so the first double read becomes x.
		setLocation(in.readDouble(), in.readDouble());
	}

}
