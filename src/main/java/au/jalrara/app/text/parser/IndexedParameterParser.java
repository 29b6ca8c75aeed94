/*
 * Reads and writes text where each line is "<param><index>.<key> <value>", headed by a "N<param>S
 * <count>" line, grouping the lines by index into ParserChunk objects of a ParserChunkList. read()
 * loads the whole source into a Vector of lines, findIndexer reads the declared count from it, and
 * extractChunks builds one chunk per index, keeping comment and blank lines in the current chunk.
 * writeData goes the other way: after a comment header it writes the count of chunks that have a
 * name and values, then the chunks renumbered from 0. The list field keeps the last read result
 * for getResults.
 */
package au.jalrara.app.text.parser;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.ParserUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

/**
 * This class handles the parsing of files or streams, with a very specific format
 *
	<div><b>Format definition: <br/></b></div>
	<div class="edit" >
			NParameterS count<br/>
			Parameter0.name value<br/>
			Parameter0.key1 value1<br/>
			Parameter0.keyN valueN<br/>
			Parameter1.name value<br/>
			Parameter1.key1 value1<br/>
			...
	</div>
 * <br/>
 */
public class IndexedParameterParser extends Loggable implements Parser
{
	public static final String REPLACE_SUFFIX = "_old";
	public static final String DELIMITER = ".";
	public static final String SEPARATOR = " ";
	/**
	 * The count line key is NPREFIX + param_id + NPOSTFIX; for a param_id of "Sensor" it is
	 * "NSensorS".
	 */
	public static final String  NPREFIX	="N";
	public static final String  NPOSTFIX	="S";
	public static final String  ID	="name";

	/**
	 * Prefix of every indexed key; extractChunks and processLine cut off its length to get the
	 * index digits.
	 */
	private String param_id = null;
	private File source = null;
	private int m_idi;
	/**
	 * Set by read() and returned by getResults; it is null until read() has run.
	 */
	private ParserChunkList list = null;
	
	// ---------------------------------------
	//	Constructors
	// ---------------------------------------
	public IndexedParameterParser(String parameter, String filename)
	{
		source = new File(filename);
		this.param_id=parameter;
	}
	
	public IndexedParameterParser(String parameter, File file)
	{
		this.source = file;
		this.param_id=parameter;
	}
	
	public Object cloneDataSet(Object data)
	{
		return null;
	}
	public String getDelimiter()
	{
		return DELIMITER;
	}
	public String getSeparator()
	{
		return SEPARATOR;
	}

	/**
	 *  Reads and parses the source file.
	 */
	public ParserChunkList read() throws Exception
	{
		// readData(Reader, Object) closes this reader, and it uses the param_id field, not the
		// argument passed here.
		list = (ParserChunkList)readData(new BufferedReader(new FileReader(source)),param_id);
		return list;
	}
	
	public Object getResults()
	{
		return list;
	}
	
	public Object readData(Object input) throws ParseException
	{
		// Only a Reader is accepted; null or any other type raises ParseException.
		if (input==null||!(input instanceof Reader))throw new ParseException("Cannot deal with input of type: "+ParserUtils.className(input));
		return readData((Reader)input,null);
	}
	public Object readData(Reader input, Object arguments) throws ParseException
	{
		ParserChunkList chunks = null;
		BufferedReader reader;
		if (input instanceof BufferedReader)
		{
			reader=(BufferedReader)input;
		}else
		{
			reader = new BufferedReader(input);
		}
		Vector buffer = new Vector();
		
		try
		{
			String nextLine;
			try
			{
				// Lines are collected while the reader reports ready, and the finally block closes
				// it even when reading fails.
				while(reader.ready()&&(nextLine=reader.readLine())!=null)
				{
					buffer.add(nextLine);
				}
			}finally
			{
				reader.close();
			}
			int nn;
			try
			{
				// A count that is not a number, or a count line with no value, throws here; it is
				// logged and treated like a missing count (-1).
				nn=findIndexer(buffer, NPREFIX+param_id+NPOSTFIX);
			} catch (Exception e)
			{
				error("Could not find indexer for resource: "+source.getName(),e);
				nn=-1;
			}
			// The count line is excluded from the chunks, and a count of 0 or less means no upper
			// bound; with "NSensorS 3", max is 3, so indexes 0 to 2 are kept.
			String[] excludes =new String[]{NPREFIX+param_id+NPOSTFIX};
			chunks = extractChunks(buffer,(nn>0)?nn:Integer.MAX_VALUE,excludes);
		} catch (Exception e)
		{
			throw new ParseException(e);
		}
		log("Created: "+chunks.size()+" chunks",DEBUG);
		return chunks;
	}
	
	public void writeData(Writer output, String id, Object data) throws ParseException
	{
		try
		{
			BufferedWriter writer;
			if (output instanceof BufferedWriter)
			{
				writer=(BufferedWriter)output;
			}else
			{
				writer = new BufferedWriter(output);
			}
			writer.write("##");
			writer.newLine();
			writer.write("# Produced by EMS tools, Parser: IndexedParameterParser - "+ParserUtils.timestamp());
			writer.newLine();
			writer.write("##");
			writer.newLine();
			writer.write("##");
			writer.newLine();
			writer.newLine();
			// data must be a ParserChunkList; anything else fails the cast and is rethrown as
			// ParseException.
			ParserChunkList entry = (ParserChunkList)data;
			ParserChunk chunk;
			int size = 0;
			// Only chunks accepted by valueChunk are counted, so the declared count matches the
			// numbers handed out below.
			for (int i = 0;i<entry.size();i++)
			{
				chunk = entry.chunkAt(i);
				if (valueChunk(chunk))
				{
					size++;
				}
			}
			writer.write(NPREFIX+id+NPOSTFIX+getSeparator()+size);
			writer.newLine();
			int j = 0;
			// j is the new index, which advances only after a value chunk, so the chunks are
			// renumbered 0, 1, 2 with no gaps; other chunks get the prefix of the current j, and
			// the loop ends after size value chunks.
			for (int i = 0;i<entry.size()&&j<size;i++)
			{
				chunk = entry.chunkAt(i);
				ParserChunk.write(writer, chunk, getSeparator(),id+j+getDelimiter(), null, "");
				if (valueChunk(chunk))
				{
					j++;
				}
			}
			writer.flush();
		} catch (Exception e)
		{
			error(e);
			throw new ParseException(e);
		}
	}
	
	/**
	 * Splits a line such as "Sensor2.name Pump A" into the key "Sensor2.name" and a value rejoined
	 * from the remaining tokens; a key of "name" also sets the chunk's name and index.
	 */
	protected void processLine(ParserChunk chunk, String line)
	{
		String[] elements = ParserUtils.split(line,getSeparator());
		String[] names = ParserUtils.split(elements[0],getDelimiter());
		String val="";
		if (elements.length>2)
		{
			for (int i=1;i<elements.length;i++)
			{
				val+=elements[i]+getSeparator();
			}
			// Removes the separator left after the last token.
			val=val.substring(0, val.length()-getSeparator().length());
		}else
		{
			val=elements.length>1?elements[1]:"";
		}
		if (ID.equals(names[1].trim()))
		{
			chunk.setName(val);
			try
			{
				// With param_id "Sensor", "Sensor2" gives "2", and so index 2; a suffix that is
				// not a number leaves the index unchanged, since the exception is ignored.
				String dr = names[0].substring(param_id.length());
				int jj = Double.valueOf(dr).intValue();
				chunk.setIndex(jj);
			}catch(Exception e){}
		}
		chunk.setValue(names[1].trim(), val);
	}

	/**
	 * Returns the number after the separator on the first line that starts with prefix, or -1 when
	 * no line does.
	 */
	protected int findIndexer(Vector buffer,String prefix)
	{
		String line;
		String[] elements;
		for (int i = 0;i<buffer.size();i++)
		{
			line = (String)buffer.elementAt(i);
			if (line.startsWith(prefix))
			{
				elements = ParserUtils.split(line,getSeparator());
				return Integer.valueOf(elements[1]).intValue();
			}
		}
		return -1;
	}
	
	protected ParserChunkList extractChunks(Vector buffer, int max, String[] excludes)
	{
		ParserChunkList chunks = new ParserChunkList();
		String line,val;
		String[] elements,names;
		// This first chunk takes the comment and blank lines that come before any indexed entry.
		ParserChunk cchunk=new ParserChunk(true);
		chunks.add(cchunk);
		String index;
		for (int i = 0;i<buffer.size();i++)
		{
			line = (String)buffer.elementAt(i);
			if (ParserUtils.elementStartsWith(line, excludes))continue;
			if (line.startsWith("#")||line.trim().length()==0)
			{
				cchunk.addChunk(line);
			}else
			{
				elements = ParserUtils.split(line,getSeparator());
				names = ParserUtils.split(elements[0],getDelimiter());
				index = names[0].substring(param_id.length());
				
				int chunkindex = cchunk.getIndex();
				// A key whose text after param_id is not an integer throws NumberFormatException
				// here, which readData rethrows as ParseException.
				int ci = Integer.valueOf(index);
				// Indexes run from 0 to the declared count less one (as writeData numbers them);
				// the others are skipped.
				if (ci >= max)continue;
				// Lines for an index that was seen earlier go back into that index's chunk,
				// through getChunkForIndex, even when other indexes came in between.
				if (chunkindex!=ci)
				{
					ParserChunk chunk = chunks.getChunkForIndex(ci);
					if (chunk==null)
					{
						cchunk=new ParserChunk(true);
						cchunk.setIndex(ci);
						chunks.add(cchunk);
					}else
					{
						cchunk=chunk;
					}
				}
				val="";
				if (elements.length>2)
				{
					for (int j=1;j<elements.length;j++)
					{
						val+=elements[j]+getSeparator();
					}
					val=val.substring(0, val.length()-getSeparator().length());
				}else
				{
					val=elements.length>1?elements[1]:"";
				}
				cchunk.setValue(names[1], val);
				if (ID.equals(names[1].trim()))
				{
					cchunk.setName(val);
				}
			}
		}
		return chunks;
	}
	
	/**
	 * Chunks without a valid name or without values, such as the leading comment chunk, are not
	 * counted and do not take an index in writeData.
	 */
	public boolean valueChunk(ParserChunk chunk)
	{
		if (valid(chunk.getName())&&chunk.hasValues())
		{
			return true;
		}else
		{
			return false;
		}
	}
}
