package au.jalrara.app.text.parser;

import au.jalrara.app.Constants;
import au.jalrara.app.Loggable;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.DataUtilities;
import au.jalrara.data.LimitsContainer;
import au.jalrara.data.Range;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class splitting a set of lines or array elements into the data block of a
 * matrix, keeping the entries before the data block so that they can be added
 * back on export.
 */
public class MatrixElementParser extends Loggable implements IMatrixElementParser, Parser,Constants,ILimitsParser{
	
	
	  /**
	 * Dimension array of the import, when importing otherwise allways this is from, to -1 which means no end. 
	 */
	int dimension[]={1,-1};
	  String delimiter=",";
	  /**
	 * Character separating string variables otherwise set to ' '.
	 */
	String separator=" ";
	/**
	 * Line with limits, to ease setting up limits counting starts from 0 with first line of data
	 */
	int limtsline=0;
	/**
	 * The data before the matrix
	 */
	Vector startdata;
	  /**
	   * Constructor.
	   *
	   */
	  public MatrixElementParser(){}
	  /**
	   * Constructor.
	   * Creates a matrix splitter with accepting only arrays of the set dimensions
	   * @param dims dimensions of the matrix array
	   */
	  public MatrixElementParser(int dims[]) {
		  dimension=dims;
	  }
	  /**
	   * Constructor.
	   * Creates a matrix splitter with accepting only arrays of the set dimensions
	   * @param dims dimensions of the matrix array
	   * @param limit line of the limits for the vector
	   */
	  public MatrixElementParser(int[] dims, int limit) {
		  dimension=dims;
		  limtsline=limit;
	}
	public int[] getExportDimensions() {
		  return dimension;
	  }
	
	public void setExportDimension(int[] dims){
	  }
	
	 public  Object importData(Object entry) {
	 if(entry==null)return null;
	 Vector v=new Vector();
	 // startdata is replaced on every import, so exportData puts back only the prefix of the most
	 // recent import.
	 startdata=new Vector();
	 if(entry instanceof Collection ){
		Vector vd=new Vector((Collection)entry);
		 int l=vd.size();
		 // dimension[0] is the index of the first data entry, and every entry before it is kept in
		 // startdata. dimension[1] is an exclusive end index; -1, or any value at or past the
		 // length, keeps the full length. Example: 10 entries with dims {2,5} give startdata =
		 // entries 0..1 and data = entries 2..4.
		 int start=(getExportDimensions()[0]);//there is only one dimension
		 if(getExportDimensions()[1]>-1&&getExportDimensions()[1]<l){
			 l=getExportDimensions()[1];
		 }
		 // The start must be below the clipped length, so an empty data block is rejected. With
		 // the default {1,-1}, an input of zero or one entries throws.
		 if(start>=l)//!=array legnth!
			 throw new IllegalArgumentException("The start of the data block cannot be greater than"+
			"the length! (start:"+start+",lenght:"+l+")");
		 for( int i=0;i<start;i++){
			 startdata.add(vd.elementAt(i));
		 }
		 for( int i=start;i<l;i++){
			 v.add(vd.elementAt(i));
		 }
	 }else if(entry.getClass().isArray()){
		 int l=Array.getLength(entry);
		 int start=(getExportDimensions()[0]);//there is only one dimension
		 if(getExportDimensions()[1]>-1&&getExportDimensions()[1]<l){
			 l=getExportDimensions()[1];
		 }
		 if(start>=l)//!=array legnth!
			 throw new IllegalArgumentException("The start of the data block cannot be greater than"+
				"the length! (start:"+start+",lenght:"+l+")");
		
		 for( int i=0;i<start;i++){
			 startdata.add(Array.get(entry, i));
		 }
		 for( int i=start;i<l;i++){
			 v.add(Array.get(entry, i));
		 }
	 }
		// Input that is neither a collection nor an array reaches here with an empty vector.
		return exportToVector(v);
	 }
	/**
	 * Returns the entries kept before the data block followed by the given data.
	 */
	 public Object exportData(Object data) {
		 // Output order is the kept prefix first, then the data. Data that is neither a collection
		 // nor an array contributes nothing.
		 Vector v=new Vector();
		 if(startdata!=null&&startdata.size()>0)
		 for(int i=0;i<startdata.size();i++){
			 v.add(startdata.elementAt(i));
		 }
		 if(data instanceof Collection){
			 Vector vd=new Vector((Collection)data);
			 for( int i=0;i<vd.size();i++){
				 v.add(vd.elementAt(i));
			 }
			 return v;
		 }else if(data.getClass().isArray()){
			 int l=Array.getLength(data);
			 for( int i=0;i<l;i++){
				 v.add(Array.get(data, i));
			 }
			 return v;
		 }else return v;
		 
	 }
	public boolean canImport(Object data) {
		if (data != null
				&& (data instanceof Collection || data.getClass().isArray()))
			return true;
		return false;
	}
	public boolean canExport(Object data) {
		if (data != null
				&& (data instanceof Collection || data.getClass().isArray()))
			return true;
		return false;
	}
	/**
	 * Assigns the limits to the limits holder from a line, currently it can deal
	 * with limits in one dimension
	 * 
	 * @see au.jalrara.app.text.parser.ILimitsParser#assigLimits(au.jalrara.data.LimitsContainer,
	 *      java.lang.Object)
	 */
	public void assigLimits(LimitsContainer limits, Object data) {

		if (data instanceof Collection ) {
			Vector v = new Vector((Collection) data);
			if (v.size() <= limtsline)
				return;
			int el=-1;
			try {
				// limtsline counts from the first entry of the whole input, not from the data
				// block. String.valueOf lets non-String entries be read too.
				String line = String.valueOf(v.elementAt(limtsline));
				int cindex = line.indexOf('#');
				if (cindex > 0)
					line = line.substring(0, cindex).trim();
				String els[] = ParserUtils.splitSimple(line, " ");
				// A single token sets a one-dimensional size limit from 0 to that value. For
				// example, "12" gives Range(0,12).
				if (els.length == 1) {
					el = Integer.valueOf(els[0]);
					Range lims[]={new Range(0,el)};
					limits.setSizeLimits(lims);
				} else {
					Range r[]={new Range(0,0),new Range(0,0)};
					r[0].setUpper(Integer.valueOf(els[0]));
					r[0].setLower(0);
					r[1].setUpper(Integer.valueOf(els[1]));
					r[1].setLower(0);
					limits.setSizeLimits(r);
					
				}
			} catch (Exception e) {
					// Parse failures are logged, not thrown, so the dimension check below still
					// runs with el left at -1.
					error(e);
			}
			if( dimension[0]<limtsline&&(dimension[1]<0||dimension[1]>limtsline))
				throw new IllegalArgumentException(
				"The line describing the limits of the entry cannot be within the data! (" +
				el+") - {"+dimension[0]+","+dimension[1]+"}");
		}else if(data.getClass().isArray()){
			int l=Array.getLength(data);
			if(l<=limtsline)return;
			int el=-1;
			try {
				String line = String.valueOf(Array.get(data,limtsline));
				int cindex = line.indexOf('#');
				if (cindex > 0)
					line = line.substring(0, cindex).trim();
				String els[] = ParserUtils.splitSimple(line, " ");
				if (els.length == 1) {					
					el = Integer.valueOf(els[0]);
					Range lims[]={new Range(0,el)};
					limits.setSizeLimits(lims);
				} else {
					Range r[]={new Range(0,0),new Range(0,0)};
					r[0].setUpper(Integer.valueOf(els[0]));
					r[0].setLower(0);
					r[1].setUpper(Integer.valueOf(els[1]));
					r[1].setLower(0);
					limits.setSizeLimits(r);
					
				}

			} catch (Exception e) {
					error(e);
			}
			if( dimension[0]<limtsline&&(dimension[1]<0||dimension[1]>limtsline))
				throw new IllegalArgumentException(
				"The line describing the limits of the entry cannot be within the data! (" +
				el+") - {"+dimension[0]+","+dimension[1]+"}");
		}
	}
	/* (non-Javadoc)
	 * @see au.jalrara.app.text.parser.Parser#readData(java.lang.Object)
	 */
	public Object readData(Object arguments) throws ParseException {
		return null;
	}
	/* (non-Javadoc)
	 * @see au.jalrara.app.text.parser.Parser#readData(java.io.Reader, java.lang.Object)
	 */
	public Object readData(Reader input, Object arguments) throws ParseException {
		return null;
	}
	/* (non-Javadoc)
	 * @see au.jalrara.app.text.parser.Parser#writeData(java.io.Writer, java.lang.String, java.lang.Object)
	 */
	public void writeData(Writer output, String comments, Object data) throws ParseException {
		// Each element of a collection is written on its own line. Null data and data that is not
		// a collection write nothing.
		PrintWriter p=new PrintWriter(output);
		if(data==null)return;
		if(data instanceof Collection){
			Collection c=(Collection)data;
			
			for(Iterator it=c.iterator();it.hasNext();)
				p.println(ParserUtils.stringValueOf(it.next()));
			
		}else return ;
		
	}
	/* (non-Javadoc)
	 * @see au.jalrara.app.text.parser.Parser#cloneDataSet(java.lang.Object)
	 */
	public Object cloneDataSet(Object data) {
	return null;
	}
	/* (non-Javadoc)
	 * @see au.jalrara.app.text.parser.IMatrixElementParser#getDelimiter()
	 */
	public String getDelimiter() {
	return delimiter;
	}
	/* (non-Javadoc)
	 * @see au.jalrara.app.text.parser.IMatrixElementParser#getSeparator()
	 */
	public String getSeparator() {
	return separator;
	}
	public boolean setContext(String code) {
	return true;
	}
	/* (non-Javadoc)
	 * @see au.jalrara.app.text.parser.Parser#getResults()
	 */
	public Object getResults() {
	return null;
	}
    /**
     * Converts a collection of array objects into an Vector.
     * @param r2 the input Vector of arrays.
     * @return the converted collection.
     */
    protected Collection exportToVector(Vector r2){
    // Only the first row decides the conversion. Array rows become collections, collection rows
    // are returned as they are, and any other row type gives an empty vector.
    if(r2.isEmpty())return r2;
	Object o= r2.firstElement();
	if(! (o instanceof Collection)){
		 Vector v2=new Vector();
		 if(o.getClass().isArray()){
			 for(int i=0;i<r2.size();i++){
				 v2.add(DataUtilities.arrayToCollection(r2.elementAt(i)));
			 }
			 return v2;
		 }else return  v2;
	}else return  r2;
	
	}
    public void export(){
    	// This always throws.
    	throw new IllegalAccessError();
    }
}
