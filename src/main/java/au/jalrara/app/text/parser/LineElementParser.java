/*
 * Splits one delimited string into the data array, or reads a Reader line by line into a Vector,
 * optionally dropping comment lines. Each read leaves its result in the data field for getResults.
 * writeData joins a Collection or an array with the separator and delimiter through ParserUtils,
 * and when the separator is not valid, getSeparator falls back to the delimiter.
 */
package au.jalrara.app.text.parser;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.DataUtilities;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Vector;

/**
 * This class is used to parse delimited text into elements, and to read text lines
 *
 */
public class LineElementParser extends Loggable implements Parser
{
	protected String delimiter = ",";
	protected String separator = " ";
	/**
	 * Last read result: a String array from readData(Object), or the lines as an Object array from
	 * readData(Reader).
	 */
	protected Object data[];
	private boolean readComments = true;
	
	public LineElementParser()
	{
		super();
	}
	
	public LineElementParser(String del)
	{
		this();
		this.delimiter=del;
	}
	
	public LineElementParser(String del, String sep)
	{
		this(del);
		this.separator = sep;
	}
	
	public Object cloneDataSet(Object data)
	{
		if (data!=null)
		{
			return DataUtilities.cloneArray(data);
		}else
		{
			return null;
		}	
	}
	
	public void setDelimiter(String s)
	{
		this.delimiter=s;
	}
	public String getDelimiter()
	{
		return delimiter;
	}

	public Object getResults()
	{
		return data;
	}

	public String getSeparator()
	{
		return (!valid(separator))?delimiter:separator;
	}
	
	public Object read(String datasource) throws ParseException
	{
		try
		{
			return readData(new FileReader(datasource),null);
		} catch (FileNotFoundException fe)
		{
			throw new ParseException(fe);
		}
	}
	/**
	 * Input that is not a String leaves data unchanged, so the previous result is returned.
	 */
	public Object readData(Object d) throws ParseException
	{
		if (d instanceof String)
		{
			data = ParserUtils.split((String)d,getDelimiter());
		}
		return data;
	}
	
	public Object readData(Reader input, Object arguments) throws ParseException
	{
		Vector v = new Vector();
		BufferedReader reader;
		try
		{
			reader = new BufferedReader(input);
			String line = reader.readLine();
			// With readComments set, every line is kept; otherwise isComment filters lines out.
			if (isReadComments())
			{
				while (line!=null)
				{
					v.add(line);
					line=reader.readLine();
				}
			}else 
			{
				while (line!=null)
				{
					if (!isComment(line))
					{
						v.add(line);
					}
					line=reader.readLine();
				}
			}
			reader.close();
			// data takes an array copy of the lines while the caller gets the Vector itself.
			data=v.toArray();
			return v;
		} catch (IOException ioe)
		{
			throw new ParseException(ioe);
		} finally
		{
			try
			{
				// The finally block closes the input even when reading fails, and errors on that
				// close are ignored.
				input.close();
			} catch (IOException e)
			{
			}
		}
		
	}

	public void writeData(Writer output, String id, Object data) throws ParseException
	{
		if (data!=null)
		{
			try
			{	
				// Data that is neither a Collection nor an array writes nothing and raises no
				// error.
				if (data instanceof Collection)
				{
					output.write(ParserUtils.stringValueOf(((Collection)data).toArray(),getSeparator(),getDelimiter()));
				}else if (data.getClass().isArray())
				{
					output.write(ParserUtils.stringValueOf(data,getSeparator(),getDelimiter()));
				}
			} catch (IOException ioe)
			{
				error(ioe);
				throw new ParseException(ioe);
			}	
		}
	}

	protected boolean isComment(String line)
	{
		// Lines that valid rejects count as comments, as do lines whose trimmed text starts with
		// "#".
		if (!valid(line)||line.trim().startsWith("#"))return true;
		return false;
	}

	public boolean isReadComments()
	{
		return readComments;
	}

	public void setReadComments(boolean readComments)
	{
		this.readComments = readComments;
	}

}
