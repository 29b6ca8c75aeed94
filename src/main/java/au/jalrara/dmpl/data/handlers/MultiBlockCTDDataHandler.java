/*
 * Handles multi-block CTD column files by merging each block's time and depth columns into the
 * inherited cached times and heights arrays. Times may carry a switchable offset. Per-block
 * lookups take names of the form "block:var", split by the inherited splitVarName. A file is
 * accepted either by its convention prefix or by a ctd device attribute.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.ColumnFileAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.containers.DataContainer1D;

import java.util.Arrays;
import java.util.Vector;

public class MultiBlockCTDDataHandler extends MultiBlockColumnFileDataHandler {

	private boolean timeValuesSet = false;
	
	public MultiBlockCTDDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
	}

	/**
	 * The "block:var" name is split and that block's column is read; the doubles are also stored
	 * in the inherited data field, which is set to null when the variable is not found.
	 */
	public double[] getData(String variable) throws DataException {
		
        String[] names = MultiBlockColumnFileDataHandler.splitVarName(variable);      
        DataContainer1D dc = extractData(names[0], names[1]);
        data = (dc == null) ? null : dc.getDoubleData();
		return data;
	}

	public double[] getTimes() {

		// Times are built once and cached. They are gathered from every block, preferring a "time"
		// column over "t". Blocks with neither column add nothing. The result is sorted ascending
		// and duplicates are kept. Rebuilt times carry no offset yet.
		if (times == null) {
			timeValuesSet = false;

			double[] tmpTimes = null;

			Vector v = new Vector();
			Vector timesVec = new Vector();

				String blockNames[] = mbColumnFileAccessor.getBlockNames();

				for (int i = 0; i < blockNames.length; i++) {
					DataContainer1D dc = extractData(blockNames[i], "time"); 
					if (dc == null) {
						dc= extractData(blockNames[i], "t");
					}
					if (dc != null) {
						tmpTimes = dc.getDoubleData();
						for (int k = 0; k < tmpTimes.length; k++) {
							timesVec.add(new Double(tmpTimes[k]));
						}
					}	
				}

			// The boxed values are copied into the cached primitive array before sorting, so the
			// cache holds every block's times together.
			times = new double[timesVec.size()];
			
			for (int j = 0; j < timesVec.size(); j++) {
				times[j] = new Double(timesVec.get(j).toString()).doubleValue();
			}
			
			Arrays.sort(times);
		}
		
		// While offsetInTime stays true, timeValuesSet ensures the offset is added to the cached
		// times only once, not on every call. Switching the offset off removes the applied offset
		// from the cached times and resets the flag.
		if (offsetInTime) {
			// Example: cached times {100, 200} with offset 50 become {150, 250} on the first call;
			// later calls leave them alone, and switching the offset off brings them back to {100,
			// 200}. Nothing is added while timeOffsetStartTime is 0.
			if (times != null && timeOffsetStartTime != 0 && !timeValuesSet) {
				for (int i=0; i<times.length; i++) {
					times[i] = times[i] + timeOffset; 
				}
				timeValuesSet = true;				
			}
		}
		else {
			if (times != null && timeValuesSet) {
				for (int i=0; i<times.length; i++) {
					times[i] = times[i] - timeOffset; 
				}
			}
			timeValuesSet = false;
		}

		return times;
	}

	
	
	/**
	 * Built once like times, from "depth" or else "z" columns of every block. The values are
	 * sorted and duplicates are removed. Example: blocks with {5, 10} and {15, 5} give {5, 5, 10,
	 * 15} and then {5, 10, 15}. Blocks with neither column add nothing, and no offset applies.
	 */
	public double[] getHeights() {
		if (heights == null) {
			double[] tmpDepths = null;

			Vector v = new Vector();
			Vector depthsVec = new Vector();
			double dupeDepths[] = null;

			if (heights == null) {

				String blockNames[] = mbColumnFileAccessor.getBlockNames();

				for (int i = 0; i < blockNames.length; i++) {
					DataContainer1D dc = extractData(blockNames[i], "depth"); 
					if (dc == null) {
						dc= extractData(blockNames[i], "z");
					}
					if (dc != null) {
						tmpDepths = dc.getDoubleData();
						for (int k = 0; k < tmpDepths.length; k++) {
							depthsVec.add(new Double(tmpDepths[k]));
						}
					}	
				}
			
				dupeDepths = new double[depthsVec.size()];
				for (int j = 0; j < depthsVec.size(); j++) {
					dupeDepths[j] = new Double(depthsVec.get(j).toString()).doubleValue();;
				}
			
				Arrays.sort(dupeDepths);
				heights = removeDuplicateDepths(dupeDepths);
			}
		
		}
		return heights;
		
	}

	/**
	 * Expects sorted input and keeps the first value of each run of equal values. The i == 0 test
	 * keeps the first value even when it equals the -1.0 starting value of prev. NaN never equals
	 * itself, so every NaN is kept.
	 */
	private double[] removeDuplicateDepths(double[] dupeDepths) {
		double[] dupeFreeDepths = null;
		double prev = -1.0;
		double curr = -1.0;
		Vector v = new Vector();

		for (int i = 0; i < dupeDepths.length; i++) {
			curr = dupeDepths[i];
			if (i == 0 || curr != prev) {
				v.add(new Double(curr));
			}
			prev = curr;
		}
		
		dupeFreeDepths = new double[v.size()];
		for (int j = 0; j < v.size(); j++) {
			dupeFreeDepths[j] = new Double(v.get(j).toString()).doubleValue();;
		}
		
		Arrays.sort(dupeFreeDepths);		
		return dupeFreeDepths;
	}
	
	/**
	 * One block's depths as stored, unsorted and with duplicates, or null when the block has
	 * neither a "depth" nor a "z" column.
	 */
	public double[] getHeights(String blockName) {
		double[] blockDepths = null;
		
		DataContainer1D dc = extractData(blockName, "depth"); 
		if (dc == null) {
			dc= extractData(blockName, "z");
		}
		if (dc != null) {
			blockDepths = dc.getDoubleData();
		}
	    return blockDepths;
	}

	/**
	 * Only the first sample of the block's time column is used, and 0 is returned when neither
	 * "time" nor "t" is found. The offset is added whenever times are cached and the start time is
	 * nonzero, whatever state timeValuesSet is in.
	 */
	public double getTime(String varName) {
		
		double time = 0;
		String blockName = null;
		String[] names = splitVarName(varName);
		
		if (names.length > 1) {
			blockName = names[0];
		}

		DataContainer1D dc = extractData(blockName, "time"); 
		if (dc == null) {
			dc= extractData(blockName, "t");
		}
		if (dc != null) {
			time = dc.getDoubleData()[0];
		}

		if (offsetInTime) {
			if (times != null && timeOffsetStartTime != 0 ) {
				time = time + timeOffset; 
			}
		}

		return time;
	}

	/**
	 * The extent spans the merged, de-duplicated depths of all blocks, whatever variable is
	 * passed.
	 */
	public VerticalExtent getVerticalExtent(String var) {
		return new VerticalExtent(getHeights(), true);
	}
		
	
	/**
	 * Variables of this handler are never treated as vectors. 
	 */
	public boolean isVector(String varName) {
		return false;
	}
	
	/**
	 * Like isVector, these report false for every name, so no variable here is classed as scalar
	 * or composite either.
	 */
	public boolean isScalar(String varName) {
		return false;
	}
	
	public boolean isComposite(String varName) {
		return false;
	}
	
	public static boolean isValidType(DataAccessor dataAccessor) {
		boolean isValid = false;
		// The cast throws ClassCastException for any accessor that is not a ColumnFileAccessor.
		ColumnFileAccessor da = (ColumnFileAccessor)dataAccessor;
		String convention = da.getValue("info", "convention");
		// The convention value is trimmed and lowercased before the prefix test, so
		// "CMR/ColumnFile/Profile/CTD-1" is accepted.
		if (convention != null && convention.trim().toLowerCase().startsWith("cmr/columnfile/profile/ctd")){
			isValid = true;
		}		
		
		// We must support CTD data that does not have the CMR convention in its info 
		if (!isValid) {
			String attr = da.getValue("attributes", "device", "ctd");
			if (attr != null)
				isValid = true;	
		}
		
		return isValid;
	}

}
