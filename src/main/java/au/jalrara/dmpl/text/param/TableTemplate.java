package au.jalrara.dmpl.text.param;

import au.jalrara.app.util.containers.TypedProperties;

import java.text.ParseException;
import java.util.StringTokenizer;

/** A class used to define the formatting for table parameters: the
 * number of columns, the type of each column and the column headings.
 */
public class TableTemplate extends ParameterTemplate {
    
    /** The number of columns in the table.
     */
    protected int nCols;

    /** The type for each column (0 to nCols-1).
     */
    protected int[] colType;

    /** The heading for each column.
     */
    protected String[] colHeading;

    public TableTemplate(TypedProperties prop) throws ParseException {
	super(prop);

	// Get the column specification string.

	String colSpec=prop.getString("COLUMNS");
	// parseHeadingSpec must run second, because it needs the nCols set here.
	parseColumnSpec(colSpec);

	String headSpec=prop.getString("HEADINGS");
	parseHeadingSpec(headSpec);
    }
    
    /**
     * The format is "n [type ...]". "4 INT D" gives INTEGER, DOUBLE, DOUBLE, DOUBLE, because
     * missing types repeat the last one given. Extra types are ignored, and "3" alone gives three
     * DOUBLE columns.
     */
    private void parseColumnSpec(String spec) throws ParseException {
	StringTokenizer st=new StringTokenizer(spec);
	int nTokens=st.countTokens();
	if (nTokens<1) {
	    // The string must contain at least the number of columns.
	    throw new ParseException("Invalid column specification for parameter "+tag+".",0);
	}
	String colCount=st.nextToken();
	try {
	    nCols=(new Integer(colCount)).intValue();
	    // A negative count makes this allocation throw NegativeArraySizeException, which the catch
	    // below does not take.
	    colType=new int[nCols];
	}
	catch (NumberFormatException e) {
	    throw new ParseException("Can't convert "+colCount+" to an integer in column specification for parameter "+tag+".",0);
	}
	if (nTokens==1) {
	    // Default is all doubles.
	    for (int i=0; i<nCols; i++) {
		colType[i]=super.DOUBLE;
	    }
	    return;
	}
	else {
	    // Have a valid specification. Read in a column type for each column.
	    int stop;
	    if (nTokens-1>=nCols) {
		stop=nCols;
	    }
	    else {
		stop=nTokens-1;
	    }
	    for (int i=0; i<stop; i++) {
		colType[i]=super.parseType(st.nextToken());
	    }
	    if (stop<nCols) {
		// Didn't define all the columns. Assume all others are of the same type as the last one.
		for (int i=stop; i<nCols; i++) {
		    colType[i]=colType[stop-1];
		}
	    }
	}
    }

    /**
     * Headings are split on whitespace, so one heading cannot contain a space. At least nCols
     * headings are required, and extra ones are ignored.
     */
    private void parseHeadingSpec(String spec) throws ParseException {
	StringTokenizer st=new StringTokenizer(spec);
	int nTokens=st.countTokens();
	if (nTokens<nCols) {
	    throw new ParseException("Expected "+nCols+" column headings but got "+
				     nTokens+".",0);
	}
	colHeading=new String[nCols];
	for (int i=0; i<nCols; i++) {
	    colHeading[i]=st.nextToken();
	}
    }
    
    /** Return the number of columns in the table.
     */
    public int numberColumns() {
	return nCols;
    }

    /** Return the type of a column.
     */
    public int getColType(int index) {
	return colType[index];
    }

    /** Return the heading for a column.
     */
    public String getColHeading(int index) {
	return colHeading[index];
    }
}
