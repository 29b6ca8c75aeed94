package au.jalrara.app.text.parser;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.containers.ArrayCollection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A class reading simple vector data where each description line starts with a
 * name followed by the number of lines below to be read and than those lines.
 * Moreover the class compensates for keys listed but not present on the data,
 * an redirection to another resource.
 * <p>
 * The reader takes the resources as {@link File}, {@link Vector} of lines or {@link Object}
 * arrays (list of interpretable {@link String} lines). Further it requires the ids of the keys {@link String[]} and
 * number of columns {@link Integer{}} with different key. Lastly this reader can accept an argument flagging
 * that the results be merged into single array or multiple array (one per key). Further the delimiter can be changed 
 * optionally or left default " " when not set.  
 * </p> 
 * @see au.jalrara.app.text.parser.IExclusionParser
 */
public class NumberLineReader extends Loggable implements IExclusionParser {
    /**
     * Datatype of acceptable elements of data. Can be <code>Integer</code> or
     * <code>Double</code> or <code>String</code>
     */
    int datatype = VALUE_DOUBLE;
    /**
     * Lines of the source data.
     */
    Vector data;
    /**
     * Number of columns expected in the output.
     */
    int cols = 1;
    /**
     * Flag weather data set within one array or individual arrays.
     */ boolean merged=false;
    /**
     * Result arrays, either a single merged one or one for each key.
     */
    Vector result = null;
    /**
     * Delimiter deliminatint elements in each row of the array.
     */
    String delimiter = " ";
    /**
     * Holds "name" (key labels), "index" (column count per key) and "mandatory" (per-key flags).
     * init, moveNext and writeData all read these entries.
     */
    protected ArrayCollection access;

    /**
     * Constructor.
     * 
     * @param source the source of results data, can be one of following  {@link File}, {@link String} (filename of a {@link File}), {@link Vector} (set of lines) or {@link Object[]} array of lines
     * @param k the list of keys for different array one for each column, of the source when multiple elements
     * @param columns the number of veriables expected within each entity
     * @param datatype the datatype of the elements {@link Integer} or {@link Double}
     * @param del
     *        the {@link String} delimiting single elements, when set to <code>null</code> it defaults to default " " separator.
     * @param merged
     *        when <code>true</code> columns are merged into a single data set, otherwise multiple data sets are returned.
     * @param mandatory flag the key labels in columns array as mandatory.
     */
    public NumberLineReader(Object source, String[] k, int[] columns,
            int datatype, String del, boolean merged,boolean[] mandatory) {
    	// These are stored under the same names that init reads back.
    	access = new ArrayCollection();
    	access.put("name", k);
    	access.put("index", columns);
    	access.put("mandatory", mandatory);
        this.merged=merged;
        this.datatype=datatype;

        // A delimiter rejected by valid keeps the default single space.
        if (valid(del))
            delimiter = del;

        // extractFile returns null when the file cannot be read, which leaves data null.
        if (source instanceof File)
            data = extractFile((File) source);
        else if (source instanceof String)
            data = extractFile(new File((String) source));
        else if (source instanceof Vector)
            data = (Vector) source;
        else {
            data = new Vector();
            ParserUtils.addElements(data, source);
        }

	// cols is the total width across all keys and is used for the merged result. Example: columns
	// {2,3} give cols 5.
	cols = 0;
	for (int i = 0; i < columns.length; i++)
	    cols += columns[i];

	// init runs inside the constructor, so a missing mandatory key surfaces as a constructor
	// exception.
	init();

    }
    /**
     * Constructor.
     * 
     * @param source the source of results data, can be one of following  {@link File}, {@link String} (filename of a {@link File}), {@link Vector} (set of lines) or {@link Object[]} array of lines
     * @param vars the variables descriptions features a String array under key "name", describing the labels of the variables equivalent (exactly but custom weak matches if situation appropriate) to key labels of the resource. An int[] for 
     * variable size counts and Object[] holding boolean array for mandatory control of variables.
     * @param datatype the datatype of the elements {@link Integer} or {@link Double}
     * @param del
     *        the {@link String} delimiting single elements, when set to <code>null</code> it defaults to default " " separator.
     * @param merged
     *        when <code>true</code> columns are merged into a single data set, otherwise multiple data sets are returned.
     */
    public NumberLineReader(Object source, ArrayCollection vars,
            int datatype, String del, boolean merged) {
    	access=vars;
        this.merged=merged;
        this.datatype=datatype;

        if (valid(del))
            delimiter = del;

        if (source instanceof File)
            data = extractFile((File) source);
        else if (source instanceof String)
            data = extractFile(new File((String) source));
        else if (source instanceof Vector)
            data = (Vector) source;
        else {
            data = new Vector();
            ParserUtils.addElements(data, source);
        }

        cols = 0;
        int[] elemntcols=access.getAsInteger("index");
        for (int i = 0; i < elemntcols.length; i++)
            cols += elemntcols[i];

        init();

    }

    /**
     * Returns the result set array as <code>Vector</code> with collection
     * within.
     * 
     * @return Vector result columns
     */
    public Vector getResult() {
	return result;
    }

    /**
     * Initialises the result matrix.
     */
    protected void init() {
        String keys[] = access.getAsString("name");
        int elemntcols[]=access.getAsInteger("index");
        result = new Vector();
        boolean[] mandatory=access.getAsBoolean("mandatory");
        int i = 0;
        int j;
	// Stops at the first key found in the data. It also stops at a mandatory key even when that
	// key is absent, leaving i at -1.
	for (j = 0; j < elemntcols.length; j++) {
	    i = findKey(keys[j]);
	    if (i >= 0 || mandatory[j]) break;
	}
	// When nothing was found and keys has one more entry than the column counts, the extra last
	// key names a redirect line. Its second token is a file path, and that file's lines replace
	// data.
	if (i < 0 && keys.length > elemntcols.length) {
	    // possible redirect; the same key alone on its line closes the data and is no redirect
	    i = findKey(keys[keys.length - 1]);
	    if (i >= 0 && ParserUtils.split((String) data.elementAt(i), delimiter).length < 2)
		i = -1;
	    // Throws only when every key is mandatory. Otherwise init returns and result stays empty.
	    if(i<0){
		boolean b=mandatory[0];
	    for(int f=1;f<mandatory.length;f++){
		b&=mandatory[f];
	    }
	    if(b)
	    throw new IllegalArgumentException(
			"Resource does not contain required keys! ["
				+ keys[keys.length - 1] + "]");
	    else return;
	    }
	    String line = (String) data.elementAt(i);
	    String elements[] = ParserUtils.split(line, delimiter);
	    data = extractFile(new File(elements[1]));
	    if (data == null)
		throw new IllegalArgumentException(
			"Resource canot be read![" + elements[1]
				+ "]");
	    // After a redirect, optional keys that come before the first key found get a column count
	    // of 0, so they add no columns.
	    for (j = 0; j < elemntcols.length; j++) {
		i = findKey(keys[j]);
		if (i >= 0||mandatory[j])
		    break;
		else
		    elemntcols[j] = 0;
	    }

	}

	if (i < 0) {
	    throw new IllegalArgumentException(
		    "Resource does not contain required keys!");
	}

	String line = (String) data.elementAt(i);
	String elements[] = ParserUtils.split(line, delimiter);
	// The second token of the first key line found is the row count, and it is used for every key.
	// Example: "temp 3" means the next 3 lines are rows.
	j = Integer.valueOf(elements[1].trim());
	// Merged mode places each key's columns side by side. Example: counts {2,1} put key 0 in
	// columns 0-1 and key 1 in column 2.
	if(merged){
	    String res[][]=allocateString(j, cols);
	    int k;
	    int offset=0;
	    for (k = 0; k < elemntcols.length; k++) {
		// Each key's section is looked up by its own name, so an absent optional key is skipped.
		if ((i = findKey(keys[k])) >= 0) {

		    for ( int ii = 0; ii < j; ii++) {
			// A section's rows follow directly below its key line.
			line = (String) data.elementAt(ii+i + 1);
			elements = ParserUtils
				.split(line, delimiter);
				for ( int jj = 0; jj < elemntcols[k]; jj++) {
				    res[ii][jj + offset] = elements[jj];
				}
			
		    }
		} else if (mandatory[k]) {
		    throw new IllegalArgumentException(
			    "Resource does not contain required key: '"
				    + keys[k] + "'!");
		}
		offset+=elemntcols[k];
	    }
	result.add(convertData(res,cols));
	}else{
	int k;
	for (k = 0; k < elemntcols.length; k++) {
	    if ((i = findKey(keys[k])) >= 0) {
		String[][] res=null;
		res=allocateString(j, elemntcols[k]);
		for ( int ii = 0; ii < j; ii++) {
		    line = (String) data.elementAt(ii+i + 1);
		    elements = ParserUtils.split(line, delimiter);
		    for ( int jj = 0; jj < elemntcols[k]; jj++) {
			    res[ii][jj] = elements[jj];
			}
		    }
		result.add(convertData(res,elemntcols[k]));
	    } else if (mandatory[k]) {
		throw new IllegalArgumentException(
			"Resource does not contain required key: '"
				+ keys[k] + "'!");
	    }
	}
	
	}

	log("Read lines: " + j + " and elements:" + elemntcols.length,
		INFO);
    }

    /**
     * Finds the key in the data source.
     * 
     * @param key the key used to identify a sub section with the data, the 
     * data can be made up of such sections.
     * @return the line number of the first line of the section with the key
     * else returns <code>-1</code> when key not found.
     */
    protected int findKey(String key) {
	// The prefix test on the trimmed line is only a quick filter. The first split token must equal
	// the key exactly, so a line starting "temp2" does not match "temp". The first matching line
	// wins.
	for (int i = 0; i < data.size(); i++) {
	    String line = (String) data.elementAt(i);
	    if (line.trim().startsWith(key)) {
		String elements[] = ParserUtils.split(line, delimiter);
		if (elements[0].equals(key))
		    return i;
	    }
	}
	return -1;
    }

    /**
     * Extracts the information from the file of given name. The information can
     * be extracted from any resource available under the filename. I.e. be it
     * local file or etc.
     * 
     * @param f the name of the file from which data is extracted
     * @return line vector of the contents in the file, else <code>null</code>
     *         when file does not exists.
     */
    public Vector extractFile(File f) {
	Vector vt = null;
	try {
	    BufferedReader reader = new BufferedReader(new FileReader(f));
	    vt = new Vector();
	    String line;
	    try {
		while ((line = reader.readLine()) != null)
		    vt.add(line);
	    } finally {
		reader.close();
	    }
	    return vt;
	} catch (IOException ioe) {
	    // The error is logged and null is returned instead of throwing.
	    error(ioe);
	    return null;
	}
    }

    /**
     * Converts the {@link String[][]} array into the appropriate {@link Object}
     * array.
     * 
     * @param res the result array for values
     * @param width the width of the  
     * 
     * @return Object[int/double/String][int/double/String]  depending on
     *         the datatype
     */
    protected Object convertData(String[][] res,int width) {
        // A datatype of 2 gives int[][], 16 gives double[][], and any other value returns the
        // strings unchanged.
        if (datatype == VALUE_INTEGER) {
            int[][] ints=null;
            ints=allocateInteger(res.length,width);
            for (int ii = 0; ii < res.length; ii++) {
                for ( int jj = 0; jj < width; jj++) {
                       ints[ii][jj] = Integer.valueOf(res[ii][jj]);
                    }
                }

            return ints;
        } else if (datatype == VALUE_DOUBLE) {
            double[][] dds = allocateDouble(res.length,width);
            for ( int ii = 0; ii < res.length; ii++) {
            	 for ( int jj = 0; jj < width; jj++) {
                 // Tokens that ParserUtils.isNaN accepts, and the empty cells of an absent optional
                 // key, become Double.NaN instead of being passed to Double.valueOf.
                 if (res[ii][jj] == null || ParserUtils.isNaN(res[ii][jj]))
                     dds[ii][jj] = Double.NaN;
                 else
                     dds[ii][jj] = Double.valueOf(res[ii][jj]);
            	 }}
            return dds;

        }
        return res;
    }

    /**
     * Allocates the results array the correct size and datatype.
     */
    protected Object allocateResult(int j, int c) {
	if (datatype == VALUE_DOUBLE)
	    return allocateDouble(j, c);
	if (datatype == VALUE_INTEGER)
	    return allocateInteger(j, c);
	return allocateString(j, c);
    }

    /**
     * Allocates result as {@link Double} matrix.
     * 
     * @param j number of rows
     * @param c number of colmuns
     * @return double[][] result
     */
    protected double[][] allocateDouble(int j, int c) {
	return new double[j][c];
    }

    /**
     * Allocates result as {@link Integer} matrix.
     * 
     * @param j number of rows
     * @param c number of colmuns
     * @return int[][] result
     */
    protected int[][] allocateInteger(int j, int c) {
	return new int[j][c];
    }

    /**
     * Allocates result as {@link String} matrix.
     * 
     * @param j number of rows
     * @param c number of colmuns
     * @return String[][] result
     */
    protected String[][] allocateString(int j, int c) {
	return new String[j][c];
    }

    /**
     * Writes the data out to the given writer.
     * <p>
     * Only a <code>Map</code> of <code>Object</code>s is written, where each key
     * yields a {@link String} through {@link String#valueOf(Object)} and the
     * values are arrays or collections. Each section starts with a line of the
     * key and the number of rows, followed by the rows. Collections are not
     * written.
     * </p>
     * 
     * @param output the target of the output
     * @param data the collection of data to be written.
     * 
     */
    public   void writeData( Writer output, Object data) {
	BufferedWriter writer = null;
	try {
	    if (output instanceof BufferedWriter)
		writer = (BufferedWriter) output;
	    else
		writer = new BufferedWriter(output);

	    if (data instanceof Collection) {
		log("writeData", "Not implemented <Collection>", WARN);
	    } else if (data instanceof Map) {
		Map mapdata = (Map) data;
		String names[]=access.getAsString("name");
		// When the map has at least cols entries, each entry is written as its own section headed
		// by its map key, in the map's iteration order.
		if (mapdata.size() >= cols) {
		    // 1 to 1 matches defined by array pointers to arrays
		    Iterator it = mapdata.keySet().iterator();

		    writer.newLine();

		    while (it.hasNext()) {
			// simple output name is more usefull than 'names'
			// provided
			Object key = it.next();
			writeElement(writer, mapdata.get(key), String
				.valueOf(key), " ");
			writer.newLine();
		    }
		    return;
		} else {
		    int columns[]=access.getAsInteger("index");
		    Iterator it = mapdata.values().iterator();
		    // In this branch only the first map value is written, and it is split into sections
		    // using the "index" column counts.
		    Object vals = it.next();
		    if (!(vals instanceof Collection) && vals.getClass().isArray()) {
			if ( ( cols >1 && names.length > 1) ) {
			    // array of ones or more(!)
			    int l=Array.getLength(vals);

			    Object oo = Array.get(vals,0);

			    if (oo instanceof Collection) {
				// rows given as collections
				int offset=0;
				// Each section is written as a header "name rowcount" followed by that key's
				// column slice. Example: counts {2,1} write columns 0-1 under names[0] and column
				// 2 under names[1].
				for (int nn = 0; nn < columns.length; nn++) {
				writer.write(names[nn] + " " + l);
				writer.newLine();
				for (int row = 0; row < l; row++) {
					oo = Array.get(vals, row);
					Vector v = new Vector((Collection) oo);
					    for (int i = 0; i < columns[nn]; i++) {
						    if (i > 0) writer.write(" ");
						    writer.write(String.valueOf(v.elementAt(i+offset)));
					    }
					writer.newLine();
				}
				offset+=columns[nn];
				}
				return;
			    }
			    else if (oo.getClass().isArray()) {
				// set of arrays like double[][] assumed
				int offset=0;
				for (int nn = 0; nn < columns.length; nn++) {
				writer.write(names[nn] + " " + l);
				writer.newLine();
				for (int row = 0; row < l; row++) {
				    oo = Array.get(vals, row);
				        for (int i = 0; i < columns[nn]; i++) {				     
					    if (i > 0) writer.write(" ");
					    writer.write(String.valueOf(Array.get(oo,i+offset)));
				        }
				    writer.newLine();
				}
				offset+=columns[nn];
				}

				return;
			    }		    	
			} else {
			    // With one column or one name, the whole array is written as a single section
			    // under names[0].
			    int l=Array.getLength(vals);
			    writer.write(names[0] + " " + l);
				writer.newLine();
				for (int i = 0; i < l; i++) {
				writer.write(ParserUtils.stringValueOf(Array.get(vals, i),
					" "));
				writer.newLine();
			    }
			    return;
			}
		    }
		}
	    }

	} catch (Exception e) {
	    error(e);
	} finally {
	    // the wrapping writer is local, so its buffer has to be pushed out here
	    if (writer != null) {
		try {
		    writer.flush();
		} catch (IOException ioe) {
		    error(ioe);
		}
	    }
	}
    }

    protected void writeElement(BufferedWriter writer, Object data, String key,String delimiter)
	    throws IOException {

	// A null value writes nothing, not even the header line.
	if (data == null){
	    return;
	    }
	if (data.getClass().isArray()) {
	    int l=Array.getLength(data);

	    writer.write(key + " " + l);
	    writer.newLine();

	    
	    for (int i = 0; i < l; i++) {
		writer.write(ParserUtils.stringValueOf(Array.get(data, i), delimiter));
		writer.newLine();
	    }
	    return;
	}else if (data instanceof Collection) {
	    Iterator it = ((Collection) data).iterator();
	    writer.write(key + " " + ((Collection) data).size());
	    writer.newLine();

	    while (it.hasNext()) {
		Object next=it.next();
		writer.write(ParserUtils.stringValueOf(next,delimiter));
		writer.newLine();
	    }
	    return;
	} else
	    log(
		    "Could not deal with input type: "
			    + ParserUtils.className(data), WARN);

    }

    /**
     * A line starting with any key skips that key line plus its declared row count. Example: "temp
     * 3" at position 5 returns 9. Unlike findKey, this uses only a prefix match.
     */
    public int moveNext(Vector lines, int start_pos) {
	String line = (String) lines.elementAt(start_pos);
        int colums[]=access.getAsInteger("index");
        String keys[] = access.getAsString("name");
	 for(int i=0;i<colums.length;i++){
	 if (line.startsWith(keys[i])) {
	 String[] elements = ParserUtils.split(line, delimiter);
	 int offset = Integer.valueOf(elements[1]);
	 log("Excluded " + (1 + offset) + " lines for key: "+keys[i], INFO);
	 return start_pos + 1 + offset;
	 } 
       }
	return start_pos + 1;
    }
}
