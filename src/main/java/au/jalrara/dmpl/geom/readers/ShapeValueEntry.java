/*
 * A shape entry that also carries a two-dimensional table of doubles, either passed in directly or
 * parsed from text with ParserUtils. getMaximumTally reduces the table to one peak value, and both
 * tooltip methods append the table to the entry's label.
 */
package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.DataUtilities;
import au.jalrara.dmpl.geom.GeoShape;

import java.awt.Point;

/*
 * A shape entry carrying a table of values.
 */
public class ShapeValueEntry extends ShapeEntry {
	double [][] values ; // to support for distribution data
	
	
	public ShapeValueEntry() { super();}
	
	public ShapeValueEntry(int id, GeoShape sh, String vals, String l, ShapeGroup p) {
		super(id, sh, l, p);
		parseValues(vals) ;	
	}
	
	public ShapeValueEntry(int id, GeoShape sh, String l, ShapeGroup p, double[][]vals) {
		super(id, sh, l, p);
		values = vals ;
	}
		
	/**
	 * If parsing yields null, values keeps its previous content, which is null for a newly built
	 * entry.
	 */
	protected void parseValues(String s) {
		//parse the value array
		String[] delimiters 	= {"\\[|\\,\\[", "\\]","[\\s]*,[\\s]*|\\s+"};
		Double[][] val = ParserUtils.string2DoubleArray(s, delimiters);
		if(val != null) {
			values = DataUtilities.toPrimitiveDoubleType(val);
		}
	}
	
	public double[][] getData() {
		return values;
	}
	
	/**
	 * For the distribution data, it will add the individual frequences and then 
	 * return the maximum of that
	 */
	public double getMaximumTally() {
		// Requires values to be non-null; maxValue starts at 0, so all-negative data return 0.
		int valueLength = values.length ;
		double maxValue = 0 ;
		
		// A single row is read as plain values and its largest element wins, e.g. {{2,7,3}} gives
		// 7.
		if (valueLength == 1) {
			double[] vals = values[0] ;
			for (int i=0; i < vals.length; i++) {
				if (vals[i] > maxValue)
					maxValue = vals[i] ;
			}
			return maxValue ;
		}
		
		// With several rows, each row is summed and the largest sum wins, e.g. {{1,2},{4,1}} gives
		// 5.
		for (int i=0; i < valueLength; i++) {
			double tally = 0 ;
			
			for(int j=0; j < values[i].length; j++) {
				tally += values[i][j];
			}
			if (tally > maxValue)
				maxValue = tally ;
		}
		
		return maxValue ;
	}
	
	@Override
	public String getToolTipText(Point point) {
		return label + "[" + ParserUtils.stringValueOf(values, " ", ",") +"]";
	}
	
	@Override
	public String getToolTipText(int row , int col) {
		return label + "[" + ParserUtils.stringValueOf(values, " ", ",") +"]";
	}
	
	/**
	 * The tooltip text joins label and values, so both must be set.
	 */
	@Override
	public boolean hasTooltip() {
		if (label == null || values == null)
			return false ; 
		else 
			return true ;
	}	
}
