/*
 * Extends ParameterParser so that keys listed in a lines map take a value spanning several lines.
 * For such a key, parseValue stores the remainder of the key line together with the split tokens
 * of the following lines as one ParserChunk.ComplexValue, and returns how many extra lines it
 * consumed. Keys that are absent from the map, or mapped to less than 1, go to the parent's
 * single-line parsing. Constructors without a noLines argument leave the map null, so every key is
 * parsed as a single line.
 */
package au.jalrara.app.text.parser;

import au.jalrara.app.util.ParserUtils;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to parse key-values/pairs whose values span multiple lines;
 * the number of lines for each key is given by the lines map
 */
public class MLineParameterParser extends ParameterParser
{
	/**
	 * Maps a key to an Integer count of lines, the key line included; null means no key spans
	 * several lines.
	 */
	Hashtable linesMap = null;
	public MLineParameterParser(Vector params,  Object source) throws ParseException
	{
		this(params,source,false);
	}
	public MLineParameterParser(Vector params, Object source,boolean exclusive) throws ParseException
	{
		super(params,source,exclusive);
	}
	
	public MLineParameterParser(Vector params, Object source, boolean exclusive,String comments) throws ParseException
	{
		super(params,source,exclusive,comments);
	}
	
	public MLineParameterParser(Vector params, Hashtable exclusions, Object source) throws ParseException
	{
		super(params,exclusions,source);
	}
	
	public MLineParameterParser(Vector params, Hashtable exclusions, Object source, String comments) throws ParseException
	{
		super(params,exclusions,source,comments);
	}
	
	public MLineParameterParser(Vector params,  Object source, Hashtable noLines) throws ParseException
	{
		// Params and the lines map are set before setSource, so the map is in place for whatever
		// setSource does with the source.
		setParams(params);
		setNoLines(noLines);
		setSource(source);
	}
	public MLineParameterParser(Vector params, Object source,boolean exclusive, Hashtable noLines) throws ParseException
	{
		setParams(params);
		this.exclusive=exclusive;
		setNoLines(noLines);
		setSource(source);
	}
	
	public MLineParameterParser(Vector params, Object source, boolean exclusive,String comments, Hashtable noLines) throws ParseException
	{
		setParams(params);
		this.setCommentString(comments);
		this.exclusive=exclusive;
		setNoLines(noLines);
		setSource(source);
	}
	
	public MLineParameterParser(Vector params, Hashtable exclusions, Object source,Hashtable noLines) throws ParseException
	{
		setParams(params);
		discard=exclusions;
		setNoLines(noLines);
		setSource(source);
	}
	
	public MLineParameterParser(Vector params, Hashtable exclusions, Object source, String comments, Hashtable noLines) throws ParseException
	{
		setParams(params);
		discard=exclusions;
		this.setCommentString(comments);
		setNoLines(noLines);
		setSource(source);
	}
	
	protected int parseValue(Vector lines, ParserChunk curr_chunk, int line_index, String[] elements, String line)
	{
		int ci = commentAtIndex(elements);
		String comment=null;
		Vector v = new Vector();
		String name,data;
		name=elements[0];
		int ll = linesFor(name);
		if (ll<1)return super.parseValue(lines,curr_chunk,line_index,elements,line);
		// Stops the value at the end of the input: with ll = 4, 10 lines and line_index 8, ll
		// becomes 2, so only one following line is taken.
		ll = Math.min(ll, lines.size()-line_index);
		if (elements.length>2)
		{
			name=elements[0];
			// A comment found after the first token splits the tokens: those before commentAtIndex
			// become the data and the rest the comment.
			if (ci>0)
			{
				data=ParserUtils.arrayToString(elements,getSeparator(),1,ci);
				comment=ParserUtils.arrayToString(elements,getSeparator(),ci,elements.length);
			}else
			{
				data=ParserUtils.arrayToString(elements,getSeparator(),1);
			}
		}else
		{
			name=elements[0];
			data=elements.length>1?elements[1]:"";
		}
		// The first element of v is the key line's value as a String; each following element is a
		// String array of one continuation line.
		v.add(data);
		// the following lines of the value are split into their elements
		for (int i = 1;i<ll;i++)
		{
			v.add(ParserUtils.split((String)lines.elementAt(line_index+i),getSeparator()));
		}
		curr_chunk.setValue(name, new ParserChunk.ComplexValue(v), comment);
		// The key line itself does not count, so ll = 3 returns 2, the number of following lines
		// consumed.
		return ll-1;
	}
	
	protected ParserChunk createChunk(boolean persists)
	{
		return new ParserChunk(persists);
	}
	protected Hashtable getNoLines()
	{
		return linesMap;
	}
	/**
	 * Returns 0 when there is no map or the key is absent, which sends parseValue to the
	 * single-line path.
	 */
	protected int linesFor(String key)
	{
		if (linesMap==null)return 0;
		Integer l = (Integer)linesMap.get(key);
		if (l==null)
		{
			return 0;
		}else
		{
			return l;
		}
	}

	public void setNoLines(Hashtable noLines)
	{
		this.linesMap = noLines;
	}
	
}
