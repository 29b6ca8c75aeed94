package au.jalrara.app.text.parser;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.ParserUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses line-based "name value" text into a ParserChunkList. The source may be a Vector or other
 * Collection of lines, a file name String or a File. Results exist only after initialise().
 */
public class ParameterParser extends Loggable implements Parser
{
    /**
     * Joins the id and counter into the prefix that writeData(Writer, String, Object) passes to
     * ParserChunk.write.
     */
    public final static String DELIMITER = ".";

    /**
     * Splits a line into the parameter name and its value tokens. It also joins value tokens back
     * together.
     */
    public final static String SEPARATOR = " ";

    protected Vector<String> params = null;

    protected Hashtable discard = null;

    protected Object source;

    protected ParserChunkList list;

    protected boolean exclusive = false;

    protected Vector<String> ignoreStrings;

    protected String commentString = "#";

    /**
     * "#" is always seeded as an ignore prefix. extractLines, extractIndiscriminateLines and
     * extractExcludesLines skip "#" lines even when the comment string is changed, unless it is
     * removed with removeIgnoreString.
     */
    public ParameterParser()
    {
        ignoreStrings = new Vector<String>();
        ignoreStrings.add("#");
    }

    /**
     * Basic constructor only taking a list of valid parameters. Nested parser
     * exclusions are not supported in this format.
     * 
     * @param valid_params
     *            a vector of parameters (as strings) that this parser will
     *            extract
     * @param source
     *            the Vector of Strings to parse
     */
    public ParameterParser(Vector<String> valid_params, Object source) throws ParseException
    {
        this(valid_params, source, false);
    }

    /**
     * Basic constructor taking a list of valid parameters and allowing for the
     * parser to not bother if the there are additional parameters. Nested
     * parser exclusions are not supported in this format.
     * 
     * @param valid_params
     *            a vector of parameters (as strings) that this parser will
     *            extract
     * @param source
     *            the Vector of Strings to parse
     * @param exclusive
     *            whether to parse all parameters discarding those that are not
     *            in the <b><i>valid_params</i></b> or all valid values
     */
    public ParameterParser(Vector<String> valid_params, Object source, boolean exclusive) throws ParseException
    {
        // this() must run first so that ignoreStrings exists before any parsing.
        this();
        setParams(valid_params);
        this.exclusive = exclusive;
        setSource(source);
    }

    /**
     * Basic constructor taking a list of valid parameters and allowing for the
     * parser to not bother if the there are additional parameters. Nested
     * parser exclusions are not supported in this format.
     * 
     * @param valid_params
     *            a vector of parameters (as strings) that this parser will
     *            extract
     * @param source
     *            the Vector of Strings to parse
     * @param exclusive
     *            whether to parse all parameters discarding those that are not
     *            in the <b><i>valid_params</i></b> or all valid values
     */
    public ParameterParser(Vector<String> valid_params, Object source, boolean exclusive, String comment) throws ParseException
    {
        this();
        setParams(valid_params);
        this.exclusive = exclusive;
        // The comment string must be set before parsing. setSource only stores the source, so this
        // order is not enforced here.
        setCommentString(comment);
        setSource(source);
    }

    /**
     * This format of the constructor allows for discard parameters that are
     * parsed according to the IExclusionParser. This allows, for instance, for
     * parameters with a value on the next row to have that next row skipped.
     * this may not be a "real" parameter within the file in that it does not
     * define a valid parameter that could be archived and hence should not be
     * retained.
     * 
     * @param valid_params
     *            a vector of parameters (as strings) that this parser will
     *            extract
     * @param discard_params
     *            a parameter names that alter the extraction of the source
     * @param source
     *            the Vector of Strings to parse
     */
    public ParameterParser(Vector<String> valid_params, Hashtable discard_params, Object source) throws ParseException
    {
        this();
        setParams(valid_params);
        discard = discard_params;
        setSource(source);
    }

    /**
     * This format of the constructor allows for discard parameters that are
     * parsed according to the IExclusionParser. This allows, for instance, for
     * parameters with a value on the next row to have that next row skipped.
     * this may not be a "real" parameter within the file in that it does not
     * define a valid parameter that could be archived and hence should not be
     * retained.
     * 
     * @param valid_params
     *            a vector of parameters (as strings) that this parser will
     *            extract
     * @param discard_params
     *            a parameter names that alter the extraction of the source
     * @param source
     *            the Vector of Strings to parse
     */
    public ParameterParser(Vector<String> valid_params, Hashtable discard_params, Object source, String comment) throws ParseException
    {
        this();
        setParams(valid_params);
        discard = discard_params;
        setCommentString(comment);
        setSource(source);
    }

    /**
     * Always returns null; no copy is made.
     */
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

    public Object readData(Object input) throws ParseException
    {
        // Only a Reader is accepted. Anything else, including null, ends in a ParseException.
        if (input != null && input instanceof Reader)
        {
            return readData((Reader) input, null);
        }
        else
            throw new ParseException("Cannot deal with input of type: " + ParserUtils.className(input));

    }

    /**
     * Returns every line as a Vector<String>. The reader is closed afterwards, and closing the
     * BufferedReader also closes a Reader the caller passed in. The arguments parameter is not
     * used.
     */
    public Object readData(Reader input, Object arguments) throws ParseException
    {
        Vector<String> lines = null;
        try
        {
            lines = new Vector<String>();
            BufferedReader reader;
            if (input instanceof BufferedReader)
                reader = (BufferedReader) input;
            else
                reader = new BufferedReader(input);
            String line;
            while ((line = reader.readLine()) != null)
                lines.add(line);
            reader.close();
            return lines;
        }
        catch (IOException ioe)
        {
            try
            {
                input.close();
            }
            catch (IOException e)
            {
            }
            throw new ParseException(ioe.getMessage());
        }
    }

    public void writeData(Writer output, String id, Object data) throws ParseException
    {
        try
        {
            BufferedWriter writer;
            if (output instanceof BufferedWriter)
                writer = (BufferedWriter) output;
            else
                writer = new BufferedWriter(output);

            // A header line made of the comment string, a space and the id comes before the
            // chunks.
            writer.write(getCommentString() + " " + id);
            writer.newLine();
            ParserChunkList entry = (ParserChunkList) data;
            // j is never incremented, so every chunk gets the same prefix. For example, id "run"
            // gives "run0." for each chunk.
            int j = 0;
            for (int i = 0; i < entry.size(); i++)
            {
                ParserChunk chunk = entry.chunkAt(i);
                ParserChunk.write(writer, chunk, getSeparator(), id + j + getDelimiter(), getCommentString(), "");
            }
            // Closing the wrapper also closes the caller's Writer, so nothing more can be written
            // to it.
            writer.close();
        }
        catch (Exception e)
        {
            error(e);
            throw new ParseException(e);
        }
    }

    public void writeData(Writer output, Object data) throws ParseException
    {
        try
        {
            BufferedWriter writer;
            if (output instanceof BufferedWriter)
                writer = (BufferedWriter) output;
            else
                writer = new BufferedWriter(output);

            // A blank line is always written first. Data that is neither a ParserChunkList nor a
            // ParserChunk produces only that blank line.
            writer.newLine();
            if (data instanceof ParserChunkList)
            {
                ParserChunkList entry = (ParserChunkList) data;
                int j = 0;
                for (int i = 0; i < entry.size(); i++)
                {
                    ParserChunk chunk = entry.chunkAt(i);
                    // List entries are written without the comment string, unlike the single-chunk
                    // branch below.
                    ParserChunk.write(writer, chunk, getSeparator(), null);
                }
            }
            else if (data instanceof ParserChunk)
            {
                ParserChunk.write(writer, (ParserChunk) data, getSeparator(), null, getCommentString(), "");
            }
            writer.flush();
        }
        catch (Exception e)
        {
            error(e);
            throw new ParseException(e);
        }
    }

    /**
     * Null until initialise() has run.
     */
    public Object getResults()
    {
        return list;
    }

    // Conveniency Methods
    /**
     * Gets the parsed chunks
     */
    public ParserChunkList getResultChunks()
    {
        return list;
    }

    /**
     * Gets the parameters that are parsed
     */
    public Vector getParams()
    {
        return params;
    }

    /**
     * Copies the array into a new Vector, replacing any earlier params.
     */
    public void setParams(String[] params)
    {
        this.params = new Vector<String>();
        for (int i = 0; i < params.length; i++)
            this.params.add(params[i]);
    }

    public void addParams(String[] params)
    {
        if (this.params == null)
            this.params = new Vector<String>();
        for (int i = 0; i < params.length; i++)
            this.params.add(params[i]);
    }

    public void addParams(Vector<String> params)
    {
        if (this.params == null)
            this.params = new Vector<String>();
        this.params.addAll(params);
    }

    /**
     * Stores the caller's Vector itself. Later addParams calls therefore change that same Vector,
     * and so do changes made by the caller.
     */
    public void setParams(Vector<String> params)
    {
        this.params = params;
    }

    /**
     * Gets the Source for the parser. This Source may be an unparsed source.
     * For instance, it may be a String (File name) that has to be accessed
     * later by the parser prior to processing.
     */
    public Object getSource()
    {
        return source;
    }

    /**
     * Sets the Source of the Parser. The Source is only checked when parsing
     * is initialised.
     */
    public void setSource(Object source) throws ParseException
    {
        this.source = source;
    }

    /**
     * Initialises parsing
     */
    public void initialise() throws ParseException
    {
        Vector lines = null;

        File f = null;
        if (source instanceof Vector)
            lines = (Vector) source;
        else if (source instanceof Collection)
            lines = new Vector((Collection) source);
        else if (source instanceof String)
            f = new File((String) source);
        else if (source instanceof File)
            f = (File) source;
        else
        {
            throw new IllegalArgumentException("Cannot handle source of type: " + source.getClass().getName());
        }
        try
        {
            if (lines == null)
            {
                if (!f.exists())
                    throw new IllegalArgumentException("Cannot read File source - does not exist " + ((source instanceof File) ? ((File) source).getAbsolutePath() : source));
                // readData closes the FileReader once all lines are read.
                lines = (Vector) readData(new FileReader(f), null);
            }
            if (isExclusive())
                list = extractExclusiveLines(lines);
            else if (discard != null)
                list = extractExcludesLines(lines);
            else if (params == null)
                list = extractIndiscriminateLines(lines);
            else
                list = extractLines(lines);
        }
        catch (IOException ioe)
        {
            error(ioe);
            throw new ParseException(ioe.getMessage());
        }
    }

    /**
     * 
     * @param lines
     *            the vector of unparsed lines
     * @return a ParserChunkList with a single chunk holding the values of the
     *         valid parameters
     */
    protected ParserChunkList extractExclusiveLines(Vector lines)
    {
        ParserChunkList l = new ParserChunkList();
        ParserChunk cchunk = createChunk(true);
        l.add(cchunk);
        // The following are for logging by-products
        int ichunks = 0;
        int ivalues = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            // ignore lines with no contents or start with a #
            String line = (String) lines.elementAt(i);
            // The comment test is on the untrimmed line, so an indented comment line is split and
            // looked up like a parameter.
            if (line.startsWith(getCommentString()) || line.trim().length() == 0)
            {
                // Discard these comments as these may be related
                // to the model independent of the pertinent numerical data
                // such data is discarded by default and if not wanted
                // will be the model definition file
                ichunks++;
                continue;
            }
            // elements[0] is the parameter name; the remaining elements hold the value and any
            // trailing comment.
            String[] elements = ParserUtils.splitUpto(line, getSeparator(), getCommentString());
            // only parse the values that we are looking for
            if (params.contains(elements[0]))
            {
                // parseValue returns the number of extra lines it consumed. The loop's own i++
                // then moves past them.
                i += parseValue(lines, cchunk, i, elements, line);
                ivalues++;
            }
            else
                ichunks++;
        }
        log("Parsed resource with absolute exclusions " + "with discarded chunks: " + ichunks + ", values: " + ivalues + " of lines: " + lines.size() + " created objects: " + l.size(), INFO);
        return l;
    }

    /**
     * 
     * @param lines
     *            the vector of unparsed lines
     * @return a ParserChunkList where each line is placed into a chunk
     *         (assuming they are valid parameters)
     */
    protected ParserChunkList extractLines(Vector lines)
    {
        ParserChunkList l = new ParserChunkList();
        ParserChunk cchunk = new ParserChunk(true);
        l.add(cchunk);
        // The following are for logging by-products
        int ichunks = 0;
        int ivalues = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            // ignore lines with no contents or start with a #
            String line = (String) lines.elementAt(i);
            if (line.startsWith(getCommentString()) || line.trim().length() == 0 || ignoreString(line))
            {
                cchunk.addChunk(line);
                ichunks++;
                continue;
            }
            String[] elements = ParserUtils.splitUpto(line, getSeparator(), getCommentString());
            // create a new chunk for each parameter we are looking for
            if (params.contains(elements[0]))
            {
                cchunk = createChunk(true);
                l.add(cchunk);
                i += parseValue(lines, cchunk, i, elements, line);
                ivalues++;
            }
            else
            {
                cchunk.addChunk(line);
                ichunks++;
            }
        }
        log("Parsed resource without exclusions " + "with chunks: " + ichunks + ", values: " + ivalues + " of lines: " + lines.size() + " created objects: " + l.size(), INFO);
        return l;
    }

    /**
     * 
     * @param lines
     *            the vector of unparsed lines
     * @return a ParserChunkList where each line is placed into a chunk
     *         (assuming they are valid parameters)
     */
    protected ParserChunkList extractIndiscriminateLines(Vector lines)
    {
        ParserChunkList l = new ParserChunkList();
        ParserChunk cchunk = new ParserChunk(true);
        l.add(cchunk);
        // The following are for logging by-products
        int ichunks = 0;
        int ivalues = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            // ignore lines with no contents or start with a #
            String line = (String) lines.elementAt(i);
            if (line.startsWith(getCommentString()) || line.trim().length() == 0 || ignoreString(line))
            { // these do not have any pertinent
                // information
                cchunk.addChunk(line);
                ichunks++;
                continue;
            }
            String[] elements = ParserUtils.splitUpto(line, getSeparator(), getCommentString());
            // create a new chunk for each parameter
            cchunk = createChunk(true);
            l.add(cchunk);
            i += parseValue(lines, cchunk, i, elements, line);
            ivalues++;
        }
        log("Parsed resource without exclusions and params " + "with chunks: " + ichunks + ", values: " + ivalues + " of lines: " + lines.size() + " created objects: " + l.size(), INFO);
        return l;
    }

    /**
     * @param lines
     *            the vector of unparsed lines
     * @return a ParserChunkList where each line is placed into a chunk
     *         (assuming they are valid parameters)
     */
    protected ParserChunkList extractExcludesLines(Vector lines)
    {
        ParserChunkList l = new ParserChunkList();
        ParserChunk cchunk = new ParserChunk(true);
        l.add(cchunk);
        // The following are for logging by-products
        int ichunks = 0;
        int ivalues = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            // ignore lines with no contents or start with a #
            String line = (String) lines.elementAt(i);
            // Unlike the other modes, the line is trimmed before the comment test, so indented
            // comments are kept as comment lines.
            if (line.trim().startsWith(getCommentString()) || line.trim().length() == 0 || ignoreString(line))
            {
                // Discard these comments as these may be related
                // to the model independent of the pertinent numerical data
                // such data is discarded by default and if not wanted
                // will be the model definition file
                cchunk.addChunk(line);
                ichunks++;
                continue;
            }
            String[] elements = ParserUtils.splitUpto(line, getSeparator(), getCommentString());
            // only create those chunks that we are looking for
            if (params.contains(elements[0]))
            {
                cchunk = createChunk(true);
                l.add(cchunk);
                i += parseValue(lines, cchunk, i, elements, line);
                ivalues++;
            }
            else if (discard.containsKey(elements[0]))
            {
                Object o = discard.get(elements[0]);
                if (o != null)
                {
                    if (o instanceof IExclusionParser)
                    {
                        // moveNext returns the absolute index of the next line to read. The loop's
                        // i++ follows, so i is set one before it.
                        int set = ((IExclusionParser) o).moveNext(lines, i);
                        i = set - 1;
                    }
                    else if (o instanceof Integer)
                        i += ((Integer) o).intValue();
                }
            }
            else
            {
                cchunk.addChunk(line);
                ichunks++;
            }
        }
        log("Parsed resource with exclusions " + "with chunks: " + ichunks + ", values: " + ivalues + " of lines: " + lines.size() + " created objects: " + l.size(), INFO);
        log("Extracted values: " + l.valuesToString(), INFO);
        return l;
    }

    /**
     * Returns if only the defined parameters should be included in the parsing
     */
    public boolean isExclusive()
    {
        return exclusive;
    }

    public void setCommentString(String c)
    {
        commentString = c;
    }

    public String getCommentString()
    {
        return commentString;
    }

    public Vector<String> getIgnoreStrings()
    {
        return ignoreStrings;
    }

    /**
     * The parameter is an ignore prefix, not the comment string field.
     */
    public void addIgnoreString(String commentString)
    {
        ignoreStrings.add(commentString);
    }

    public void removeIgnoreString(String commentString)
    {
        ignoreStrings.remove(commentString);
    }

    /**
     * Prefix match against the untrimmed line; leading whitespace defeats it.
     */
    protected boolean ignoreString(String line)
    {
        for (int i = 0; i < ignoreStrings.size(); i++)
        {
            if (line.startsWith(ignoreStrings.elementAt(i)))
                return true;
        }
        return false;
    }

    /**
     * Allows for sub-classes to override the default parsing of value lines.
     * This code can be overriden to allow for more complex error detection
     * 
     * @param lines
     *            the original set of data
     * @param cchunk
     *            the chunk that the value should be added to
     * @param index
     *            the current index within the lines
     * @param elements
     *            the element within the current line
     * @param line
     *            the entire line being parsed
     * @return the number of lines to move forward
     */
    protected int parseValue(Vector<String> lines, ParserChunk cchunk, int index, String[] elements, String line)
    {
        int ci = commentAtIndex(elements);
        if (elements.length > 2)
        {
            if (ci > 0)
            {
                // includes a comment - don't include the comment
                // of the value
                cchunk.setValue(elements[0], ParserUtils.arrayToString(elements, getSeparator(), 1, ci), ParserUtils.arrayToString(elements, getSeparator(), ci, elements.length));
            }
            else
                cchunk.setValue(elements[0], ParserUtils.arrayToString(elements, getSeparator(), 1));
        }
        else
            cchunk.setValue(elements[0], elements.length > 1 ? elements[1] : "");
        return 0;
    }

    /**
     * Returns the index of the first token that contains the comment string anywhere in it, or -1.
     * A match at index 0 is treated as no comment by parseValue.
     */
    protected int commentAtIndex(String[] elements)
    {
        for (int i = 0; i < elements.length; i++)
        {
            if (elements[i].indexOf(getCommentString()) > -1)
                return i;
        }
        return -1;
    }

    /**
     * Creates a normal ParserChunk This can be overriden in a subclass to
     * create more complex chunks and hence, enhanced parsing.
     * 
     * @param b
     *            is the chunk auto-ended (i.e. terminated with a newline)
     */
    protected ParserChunk createChunk(boolean b)
    {
        return new ParserChunk(b);
    }
}
