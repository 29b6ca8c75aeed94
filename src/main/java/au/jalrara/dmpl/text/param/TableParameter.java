package au.jalrara.dmpl.text.param;

/** A TableParameter contains a matrix of text data. The matrix can be
 * accessed by column or row, using class methods to cast the data to
 * the appropriate format. REQUIRES: Can assume that the table
 * dimensions stay the same throughout lifetime of the object -
 * i.e. all table modifications are done in place.
 */
public class TableParameter extends Parameter {

    /** The data table.
     */
    protected String[][] data;

    /** Number of rows in the table.
     */
    protected int nRows;

    /** Number of columns in the table.
     */
    protected int nCols;

    /**
     * nRows is passed separately and bounds every row loop. nCols is taken from the first row, so
     * every row read is expected to be at least that long.
     */
    public TableParameter(ParameterTemplate pt, String[][] data, int nRows) {
	super(pt);
	this.data=data;
	this.nRows=nRows;
	// An empty data array throws ArrayIndexOutOfBoundsException here.
	nCols=data[0].length;
    }

    /** Return the specified row as a String array. 
     *
     * @param index The row number (0..number of rows-1) to be extracted.
     */
    public String[] row(int index) {
	// Returns the stored row array, so writing into it changes the table.
	return data[index];
    }

    /** Return the specified row as a double array.
     *
     * @param index The row number (0..number of rows-1) to be extracted.
     */
    public double[] doubleRow(int index) {
	// Reads only the first nCols cells of the row. A shorter row throws
	// ArrayIndexOutOfBoundsException.
	double[] dvalues=new double[nCols];
	for (int i=0; i<nCols; i++) {
	    dvalues[i]=new Double(data[index][i]).doubleValue();
	}
	return dvalues;
    }

    /** Return the specified row as an integer array.
     *
     * @param index The row number (0..number of rows-1) to be extracted.
     */
    public int[] intRow(int index) {
	// Each cell is parsed as an int, so "2.5" throws NumberFormatException.
	int[] ivalues=new int[nCols];
	for (int i=0; i<nCols; i++) {
	    ivalues[i]=new Integer(data[index][i]).intValue();
	}
	return ivalues;
    }

    /** Return the specified row as a boolean array.
     *
     * @param index The row number (0..number of rows-1) to be extracted.
     */
    public boolean[] boolRow(int index) {
	boolean[] bvalues=new boolean[nCols];
	for (int i=0; i<nCols; i++) {
	    // Never throws. "TRUE" gives true, while "yes" or "1" give false.
	    bvalues[i]=new Boolean(data[index][i]).booleanValue();
	}
	return bvalues;
    }

    /** Return the number of rows in the table.
     */
    public int numberRows() {
	return nRows;
    }

    /** Return the number of columns in the table.
     */
    public int numberColumns() {
	return nCols;
    }
    
    /** Return the specified column as a String array.
     *
     * @param index The column number (0..number of columns-1) to be extracted.
     */
    public String[] column(int index) {
	// Copies the column into a new array of length nRows. Rows in data beyond nRows are not read.
	String[] svalues=new String[nRows];
	for (int i=0; i<nRows; i++) {
	    svalues[i]=data[i][index];
	}
	return svalues;
    }

    /** Return the specified column as a double array.
     *
     * @param index The column number (0..number of columns-1) to be extracted.
     */
    public double[] doubleColumn(int index) {
	double[] dvalues=new double[nRows];
	for (int i=0; i<nRows; i++) {
	    dvalues[i]=new Double(data[i][index]).doubleValue();
	}
	return dvalues;
    }

    /** Return the specified column as an integer array.
     *
     * @param index The column number (0..number of columns-1) to be extracted.
     */
    public int[] intColumn(int index) {
	int[] ivalues=new int[nRows];
	for (int i=0; i<nRows; i++) {
	    ivalues[i]=new Integer(data[i][index]).intValue();
	}
	return ivalues;
    }

    /** Return the specified column as a boolean array.
     *
     * @param index The column number (0..number of columns-1) to be extracted.
     */
    public boolean[] boolColumn(int index) {
	boolean[] bvalues=new boolean[nRows];
	for (int i=0; i<nRows; i++) {
	    bvalues[i]=new Boolean(data[i][index]).booleanValue();
	}
	return bvalues;
    }

    /** Return the value of the table at the specified row and column.
     *
     * @param row The row index, in the range 0..number of rows-1.
     * @param col The column index, in the range 0..number of columns-1.
     */
    public String getValue(int row, int col) {
	return data[row][col];
    }

    /** Set the value of the table at the specified row and column.
     *
     * @param aValue The value to be inserted into the table.
     * @param row The row index, in the range 0..number of rows-1.
     * @param col The column index, in the range 0..number of columns-1.
     */
    public void setValue(String aValue, int row, int col) {
	// Edits in place, which keeps the dimensions fixed as the class contract requires.
	data[row][col]=aValue;
    }

    public double doubleValue(int row, int col) {
	return new Double(data[row][col]).doubleValue();
    }

    public int intValue(int row, int col) {
	return new Integer(data[row][col]).intValue();
    }

    public boolean booleanValue(int row, int col) {
	return new Boolean(data[row][col]).booleanValue();
    }

    /** Return a string representation of this object.
     */
    public String toString() {
	// A table tagged t with rows "a b" and "c d" gives "Table: TAG = t, DATA = (( a b)( c d))".
	String result=new String("Table: TAG = "+super.getTag());
	result+=", DATA = (";
	for (int i=0; i<nRows; i++) {
	    result+="(";
	    for (int j=0; j<nCols; j++) {
		result+=" "+getValue(i,j);
	    }
	    result+=")";
	}
	result+=")";
	return result;
    }
}
