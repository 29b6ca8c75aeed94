package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.text.DateTime;
import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.RegexFilanameFilter;
import au.jalrara.app.util.SuffixFilenameFilter;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.data.views.DataViewRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import ucar.ma2.Array;
import ucar.ma2.IndexIterator;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * A netcdf accessor for multi-file netcdf sets (where each netcdf is sliced in
 * time), given as a directory, a wildcard pattern or a multi-netcdf list file.
 * Global attributes and dimensions are taken from the FIRST file in the
 * collection. If every file has a time coordinate on its unlimited dimension,
 * the files are sorted upon load, overlapping records are trimmed and the
 * records merged into a single time axis.
 */

public class MultiFileNetCDFAccessor extends NetCDFAccessor {
	public static String MNC_VERSION = "multi-netcdf-version";
	public static String MNC_NFILES = "nfiles";
	public static String MNC_FILE_PREFIX = "file";
	public static String MNC_FILE_POSTFIX = ".filename";
	/**
	 * The wrapped files of the set
	 */
	protected Vector<NCFileWrapper> files;
	/**
	 * true when initialised
	 */
	protected boolean initialised = false;
	/**
	 * true to trim overlaps at the end of the earlier file, false to trim at
	 * the start of the later file
	 */
	protected boolean reverse = true;
	/**
	 * True if time needs collating
	 */
	protected boolean doTime = true;
	/**
	 * extract dims from first file if true
	 */
	protected boolean doDimensions = true;
	/**
	 * The time variable, its time dimension is resized to the total records
	 */
	protected DataVariable timeVar = null;
	/**
	 * The time vector of this accessor
	 */
	protected double times[] = null;
	/**
	 * An iso 8601 date parser
	 */
	protected ISODateFormat isoformat = new ISODateFormat();
	protected DimensionInfoList mvdims = new DimensionInfoList();

	public MultiFileNetCDFAccessor(String list_or_mnc) {
		super(list_or_mnc);
		initFiles();
	}

	public MultiFileNetCDFAccessor(String list_or_mnc, boolean reverse) {
		this(list_or_mnc);
		this.reverse = reverse;
	}

	@Override
	public void init() throws DataException {
		if (initialised)
			return;
		try {
			long totalFileSize = 0;
			int total = files.size();
			fireBusyEvent(true, "Initialising " + total + " files...", total > 10);
			for (int i = 0; i < files.size(); i++) {
				files.elementAt(i).init();
				fireBusyEvent(true, "Initialising " + total + " files...", total > 10,
				 100 * (i + 1) / total);
			}
			// initialised is set only once the merge below has completed.
			// examine var set...
			for (int i = 0; i < files.size(); i++) {
				NCFileWrapper ncw = files.elementAt(i);
				totalFileSize += ncw.sizeOfDataFile;
				debug("Extracted file size: " + NetIOUtils.formatFileSize(ncw.sizeOfDataFile, true));
				if (!ncw.hasTime)
					doTime = false;
				if (!ncw.hasDimensions)
					doDimensions = false;
			}
			fireBusyEvent(true, "Extract total file Size: " + NetIOUtils.formatFileSize(totalFileSize, false), true, 2);
			debug("Extracted totale file size: " + NetIOUtils.formatFileSize(totalFileSize, true));
		///////////
			// build and order map
			if (doTime) {
				fireBusyEvent(true, "Extarcting time extent from " + files.size() + " files...", total > 10, 0);
				// Sorting by first time is only done when every file has a time axis, because
				// getFirstTime and getLastTime return -1 for files without one. After the sort,
				// the first file, which supplies attributes, variable names and dimensions, is the
				// earliest one, not the first one found.
				Collections.sort(files, new NCWTimeComparator());
				if (reverse) {
					// trim the end of each file where it overlaps the next one
					double t = files.lastElement().getFirstTime();
					int step = -2;
					// Walks backwards from the last file. Each earlier file is cut to its last
					// time strictly before the next file's start. For example, A holds 0..10 and B
					// holds 8..20 (step 1): A's last index becomes 7 (time 7), so A keeps 8
					// records and B starts at offset 8.
					for (int i = files.size() - 2; i >= 0; i--) {
						NCFileWrapper ncw = files.elementAt(i);
						step = ncw.findPreviousTime(t); // -1 if no time lies before the next file's start
						// A file with no time before the next file's start would be left with no
						// records, so the whole set is refused.
						if (step < 0) 
							throw new IllegalArgumentException("Multi file does not seem to be monotonical, cannot open fileset!");
						else {
							ncw.setLastIndex(step);
						}
						// The next earlier file is cut against this file's first time. Only the
						// end of a file is ever trimmed, so its first time is unchanged.
						t = (ncw.getFirstTime()); // set for next iteration...
						fireBusyEvent(true, "Initialising time extent " + total + " files...", total > 10, 100 * (i + 1) / total);
					}
					// The first file keeps offset 0. Each later file starts where the trimmed
					// records before it end. With A=8 and B=13 records, B's offset is 8 and
					// records is 21.
					int prev = files.firstElement().getNrecords();
					for (int i = 1; i < files.size(); i++) {
						NCFileWrapper ncw = files.elementAt(i);
						ncw.setOffset(prev);
						prev += ncw.getNrecords();
					}
					records = prev;
				} else {
					// cascade from beginning to end, trimming the start of each file
					NCFileWrapper ncw = files.firstElement();
					int prev = ncw.getNrecords(); // need prev at end
					int step = -2;
					double t = ncw.getLastTime(); 
					// Walks forwards, moving each later file's first index to its first time
					// strictly after the previous file's last time. With A=0..10 and B=8..20, B's
					// first index becomes 3 (time 11), B keeps 10 records at offset 11, and
					// records is 21. An equal timestamp is kept from the earlier file only.
					for (int i = 1; i < files.size(); i++) {
						ncw = files.elementAt(i);
						step = ncw.findNextTime(t);  // -1 if no time lies after the previous file's end
						if (step < 0) 
							throw new IllegalArgumentException("Multi file does not seem to be monotonical, cannot open fileset!");
						else 
							ncw.setFirstIndex(step);
						ncw.setOffset(prev);
						prev += ncw.getNrecords();
						t = (ncw.getLastTime()); 
						fireBusyEvent(true, "Initialising time extent " + total + " files...", total > 10, 100 * (i + 1) / total);
					}
					records = prev;
				}
				if (timeVar != null) {
					DimensionInfo dim = timeVar.getDimensions().dimensionAt(0);
					dim.setSize(records);
				}
				// Each file adds exactly getNrecords() entries from first to last index, so jj
				// ends at records. Times here are seconds since 1970, not the files' own units.
				times = new double[records];
				int jj = 0;
				fireBusyEvent(true, "Assigning time extent from " + files.size() + " files...", total > 10, 0);
				for (int i = 0; i < files.size(); i++) {
					NCFileWrapper ncw = files.elementAt(i);
					for (int j = ncw.getFirstIndex(); j <= ncw.getLastIndex(); j++) {
						times[jj] = ncw.timeData[j];
						jj++;
					}
					fireBusyEvent(true, "Assigning time extent " + total + " files...", total > 10, 100 * (i + 1) / total);
				}
			} else {
				// Without a time axis on every file, the files stay in discovery order and are
				// joined end to end without trimming.
				NCFileWrapper ncw = files.firstElement();
				ncw.setOffset(0);
				int prev = ncw.getNrecords();
				for (int i = 1; i < files.size(); i++) {
					ncw = files.elementAt(i);
					ncw.setOffset(prev);
					prev += ncw.getNrecords();
				}
				records = prev;
			}
			// Dimensions are copied from the first file, with its unlimited dimension resized to
			// the merged record count. When any file lacks coordinate variables, mvdims stays
			// empty.
			if (doDimensions) {
				NCFileWrapper ncw = files.firstElement();
				mvdims.addAll((Collection) ncw.getDimensions().clone());
				Dimension d = ncw.getNetCDFFile().getUnlimitedDimension();
				DimensionInfo info = mvdims.getDimension(d.getName());
				info.setSize(records); // adjust dims to show same as time axis if above
			}
			// Variables are looked up in the first file of the (sorted) set.
			ncfile = files.firstElement().getNetCDFFile();
			initialised = true;
		///////////
			fireBusyEvent(false);
		} catch (Exception e) {
			error(e, 1536);
			throw new DataException(e);
		}
	}

	////////////////////////////////////////////
	////////////////////////////////////////////
	////////////////////////////////////////////
	protected DataIndexIterator testCompleteSubset(IndexSet recordSet, IndexSet[] dimSets, DataVariable dataVariable, DimensionInfo timeDim) throws DataException {
		for (int i = 0; i < files.size(); i++) {
			NCFileWrapper ncw = files.elementAt(i);
			// Returns an iterator only when one file alone holds the whole record range. Null
			// tells the caller the range spans files.
			if (ncw.isCompleteSubset(recordSet.minimum(), recordSet.length()))
				return ncw.createIterator(dataVariable, recordSet, dimSets, timeDim);
		}
		return null;
	}
	////////////////////////////////////////////
	////////////////////////////////////////////
	////////////////////////////////////////////

	@Override
	public DimensionInfoList getDimensions() throws DataException {
		return mvdims;
	}

	@Override
	public VariableAccessor createVariableAccessor() {
		return new MultiNetCDFVariableAccessor(this);
	}

	@Override
	public AttributeInfoList getGlobalAttributes() throws DataException {
		return files.firstElement().getGlobalAttributes();
	}

	@Override
	public String[] getVariableNames() throws DataException {
		return files.firstElement().getVariableNames();
	}

	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/** Get the subset accessor count */
	protected int getSubsets() {
		return files.size();
	}

	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	protected Array getSubset(DataVariable dv, int accessorAt, int[] start, int[] count) throws Exception {
		if (accessorAt < 0 || accessorAt > files.size() - 1)
			return null;
		NCFileWrapper ncw = files.elementAt(accessorAt);
		// Both arrays hold file-local indices. Null means the requested range does not reach into
		// this file.
		int[] ss = ncw.getStart(start);
		int[] cc = ncw.getEnd(start, count);
		if (ss == null || cc == null) // skip to other file
			return null;
		// go
		Variable ncvar = ncw.getNetCDFFile().findVariable(dv.getName());
		Array subset  = ncvar.read(ss, cc);
		return subset;
	}

	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/** Initialise */
	protected void initFiles() {
		// check what we have:
		String fileName = getDataSourceName(); // file or directory
		files = new Vector<NCFileWrapper>();
		boolean try_mnc = false;
		try {
			File f = new File(fileName);
			if (NetCDFAccessor.isValidType(fileName)) {
				warn("initFiles", "have only one netcdf file in multilist, why am I here?");
				files.add(new NCFileWrapper(fileName));
			} else if (f.isDirectory()) {
				// A directory uses every file ending in .nc, in the order File.list returns them.
				String[] list = f.list(new SuffixFilenameFilter(".nc", false));
				for (int i = 0; i < list.length; i++) {
					files.add(new NCFileWrapper(NetIOUtils.conformPath(f.getAbsolutePath(), list[i])));
				}
			} else if (RegexFilanameFilter.isValidPattern(fileName)) {
				String absPath = f.getAbsolutePath();
				int iwc = absPath.indexOf("*");
				// Takes the last separator before the first '*', or the last one in the path if
				// there is none. For "/data/run_*.nc" the folder is "/data" and the pattern is
				// "run_*.nc".
				int ifdel = absPath.lastIndexOf(ApplicationManager.FILE_SEPARATOR, iwc > 0 ? iwc : absPath.length() - 1);
				File pf = new File(absPath.substring(0, ifdel));
				if (pf == null) {
					try_mnc = true;
				} else {
					String[] list = pf.list(new RegexFilanameFilter(StringSupport.fixRegPattern(f.getName(), "*")));
					// A pattern matching at most one file is read as a list file instead.
					if (list == null || list.length <= 1) {
						try_mnc = true;
					} else {
						for (int i = 0; i < list.length; i++) {
							files.add(new NCFileWrapper(NetIOUtils.conformPath(pf.getAbsolutePath(), list[i])));
						}
					}
				}
			} else 
				try_mnc = true;
		} catch (IOException ie) {
			try_mnc = true;
		}
		if (try_mnc) {
			// Null from openMNC means no usable file names, and construction fails. An unreadable
			// list throws IllegalArgumentException from openMNC.
			Vector v = openMNC(fileName);
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					files.add(new NCFileWrapper((String) v.elementAt(i)));
				}
			} else 
				throw new IllegalStateException("Cannot proceed without valid files! (" + fileName + ")");
		}		
	}

	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////

	/**
	 * Wraps a single netcdf file of the set, holding its time data, its record
	 * offset in the total set and the index range used from it.
	 */
	protected class NCFileWrapper extends NetCDFAccessor {
		protected boolean hasDimensions = false;
		/** If it has a valid time variable we can collate */
		protected boolean hasTime = false;
		/** the name of the time variable */
		protected String timeVar = null;
		protected String timeUnit = null;
		/** The time data */
		protected double[] timeData = null;
		/** The number of records */
		protected int nrecords = 0;
		/** The record offset in the total set */
		protected int offset = 0;
		/** if only time segments are used, these are the relative start and end */
		protected int first = 0;
		protected int last = 0;

		protected NCFileWrapper(String path) {
			super(path);
		}

		@Override
		public void init() throws DataException {
			try {
				super.init(); // init netcdf file
				Dimension d = ncfile.getUnlimitedDimension();
				if (d != null) {
					// The time variable is the first coordinate variable of the unlimited
					// dimension whose units parse as an ISO date. All variables are searched only
					// when that dimension has no coordinate variables at all.
					List l = d.getCoordinateVariables();
					if (l != null) {
						hasDimensions = true;
						Variable v = null;
						for (int i = 0; i < l.size(); i++) {
							v = (Variable) l.get(i);
							String vc = v.getName();
							String unit = v.getUnitsString();
							if (unit != null) {
								try {
									new ISODateFormat().parse(unit);
									hasTime = true;
									timeVar = vc;
									break;
								} catch (Exception e) {
									// not a time unit
								}
							}
						}
						if (! hasTime && l.size() == 0) { // no coordinate variables, search all variables
							l = ncfile.getVariables();
							for (int i = 0; i < l.size(); i++) {
								v = (Variable) l.get(i);
								String vc = v.getName();
								String unit = v.getUnitsString();
								if (unit != null) {
									try {
										new ISODateFormat().parse(unit);
										hasTime = true;
										timeVar = vc;
										break;
									} catch (Exception e) {
										// not a time unit
									}
								}
							}
						}
						if (hasTime) {
							try {
								MultiFileNetCDFAccessor.this.isoformat.parse(v.getUnitsString());
								Array data = v.read();
								timeData = new double[(int) data.getSize()];
								int i = 0;
								IndexIterator ii = data.getIndexIterator();
								while (ii.hasNext()) {
									timeData[i] = ii.getDoubleNext();
									i++;
								}
								timeUnit = v.getUnitsString();
								String cal = null;
								List attributes = v.getAttributes();
								for (int j = 0; j < attributes.size(); j++) {
									Attribute attribute = (Attribute)attributes.get(j);
									if (attribute.getName().equals("calendar")) {
										cal = attribute.getStringValue();
										break;
									}
								}
								// Times are converted to seconds since 1970 so files with
								// different reference dates compare on one scale. Only a "noleap"
								// calendar changes the conversion; any other calendar is treated
								// as standard.
								if (valid(cal)) {
									timeData = DateTime.convertTimes(timeData, timeUnit, "seconds since 1970-01-01 00:00:00", MultiFileNetCDFAccessor.this.isoformat,
									  cal.equalsIgnoreCase("noleap")); // only exception we check
								} else {
									timeData = DateTime.convertTimes(timeData, timeUnit, "seconds since 1970-01-01 00:00:00", MultiFileNetCDFAccessor.this.isoformat, false);
								}
								nrecords = timeData.length;
							} catch (Exception e) {
								error(e);
								hasTime = false;
							}
						}
						if (! hasTime)
							nrecords = d.getLength();
					} else { // only the length of the unlimited dimension is known
						// Without coordinate variables the record count is the length of the
						// unlimited dimension.
						nrecords = d.getLength();
						debug("init", "No Coordinate variables present, set length: " + nrecords);
					}
				} else {
					debug("init", "No Unlimited Dimension present, why are we here?!");
				}
				// A file with neither an unlimited dimension nor a time variable counts as one
				// record.
				if (! hasDimensions && ! hasTime) {
					// because this is standalone...
					nrecords = 1;
				}
			} catch (Exception e) {
				error(e);
				throw new DataException(e);
			}
			// Until trimmed in the outer init, the whole file is used: first 0, last nrecords - 1.
			last = nrecords - 1;
		}

		protected NetCDFIndexIterator createIterator(DataVariable dv, IndexSet records, IndexSet[] dims, DimensionInfo timeDim) throws DataException {
			Variable v = getNetCDFFile().findVariable(dv.getName());
			int ss = getStart(records.minimum());
			int cc = getEnd(records.minimum(), records.length());
			// The range is in this file's own indices, from the mapped start through count
			// records.
			return new NetCDFVaryingIndexIterator((NetCDFDataVariable) dv, v, new RangeSet(ss, ss + cc - 1), dims, timeDim);
		}

		protected double[] revertTime(double[] t) {
			try {
				// Converts back to this file's units. On a parse failure the seconds are returned
				// unchanged.
				return DateTime.convertTimes(t, "seconds since 1970-01-01 00:00:00", timeUnit, MultiFileNetCDFAccessor.this.isoformat);
			} catch (ParseException e) {
				error(e);
			}
			return t;
		}

		/////////////////////////////////////////////////////////////
		/////////////////////////////////////////////////////////////
		/////////////////////////////////////////////////////////////
		/** Search the time array forwards and return the first index after the given time. */
		protected int findNextTime(double time) {
			if (! hasTime)
				return -1;
			for (int i = 0; i < timeData.length; i++)
				if (timeData[i] > time) 
					return i;
			return -1;
		}

		/** Search the time array backwards and return the last index before the given time. */
		protected int findPreviousTime(double time) {
			if (! hasTime)
				return -1;
			for (int i = timeData.length - 1; i >= 0; i--)
				if (timeData[i] < time) 
					return i;
			return -1;
		}

		protected double getLastTime() {
			if (! hasTime)
				return -1;
			return timeData[getLastIndex()];
		}

		protected double getFirstTime() {
			if (! hasTime)
				return -1;
			return timeData[getFirstIndex()];
		}

		protected int getFirstIndex() {
			return first;
		}

		protected int getLastIndex() {
			return last;
		}

		protected void setFirstIndex(int i){
			first = i;
		}

		protected void setLastIndex(int i){
			last = i;
		}


		/**
		 * Global index of this file's last used record. With offset 8, first 0 and last 12 it is
		 * 20.
		 */
		protected int getLast(){
			return getOffset() - getFirstIndex() + getLastIndex();
		}

		protected int getOffset() {
			return offset;
		}

		protected void setOffset(int offset) {
			this.offset = offset;
		}

		public boolean isHasDimensions() {
			return hasDimensions;
		}

		protected boolean isHasTime() {
			return hasTime;
		}

		/**
		 * Counts only the used index range, so it shrinks after trimming.
		 */
		protected int getNrecords() {
			return last - first + 1;
		}

		protected double[] getTimeData() {
			return timeData;
		}

		protected String getTimeVar() {
			return timeVar;
		}
		
		///////////////////////////////
		protected int[] getStart(int[] start) {
			if (start[0] > getLast()) 
				return null;
			int[] s = new int[start.length];
			for (int i = 0; i < start.length; i++)
				s[i] = start[i];
			s[0] = getStart(start[0]);
			return s;
		}
		/**
		 * Gets the start for <code>Variable.read(int[] origin, int[] size)</code>.
		 * @param start requested start
		 * @return the start within this file
		 */
		protected int getStart(int start) {
			// Maps a global record to a file index. A start before this file begins at its first
			// used index. With offset 8 and first 3, start 10 maps to 5.
			int s; 
			if (start  < getOffset()) 
				s = getFirstIndex();
			else
				s = start - getOffset() + getFirstIndex();
			return s;
		}


		/** 
		 * Get count array for Variable.read(int[] origin, int[] size).
		 * @param start the requested start
		 * @param count the requested count
		 * @return the count corrected for the read from Variable, null if outside this file. */
		protected int[] getEnd(int[] start, int[] count) {
			if (start[0] > getLast()) 
				return null;
			// A range that ends exactly at the offset passes this test and gets a count of 0.
			if (start[0] + count[0] < getOffset())
				return null;
			int[] c = new int[count.length];
			for (int i = 0; i < count.length; i++)
				c[i] = count[i];
			c[0] = getEnd(start[0], count[0]);
			return c;
		}

		/**
		 * Clips the requested count to the part inside this file. With offset 8 and 13 records,
		 * start 5 count 10 gives 7, and start 10 count 20 gives 11.
		 */
		protected int getEnd(int start, int count) {
			int c;
			if (start  < getOffset()) {
				if (start + count > getLast())
					c = getNrecords();
				else
					c = start + count - getOffset();
			} else {
				if (start + count > getLast() + 1)
					c = getNrecords() - (start - getOffset());
				else
					c = count;
			}
			return c;
		}

		protected boolean isCompleteSubset(int start, int count) {
			// True only when the whole range lies between offset and getLast() inclusive.
			if ((start < getOffset()) || (start + count > getLast() + 1))
				return false;
			return true;
		}
	}

	//////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////
	/**
	 * A comparator that sorts based on first time.
	 */
	private class NCWTimeComparator implements Comparator<NCFileWrapper> {

		/**
		 * Equal first and last times compare equal. Otherwise the earlier start comes first, and a
		 * later end goes after. When neither decides, the shorter span comes first.
		 */
		public int compare(NCFileWrapper ncw1, NCFileWrapper ncw2){
			if ((ncw1.getFirstTime() == ncw2.getFirstTime()) && (ncw1.getLastTime() == ncw2.getLastTime())) {
				return 0;
			} else if (ncw1.getFirstTime() < ncw2.getFirstTime())
				return -1;
			else if (ncw1.getFirstTime() > ncw2.getFirstTime())
				return 1;
			else if (ncw1.getLastTime() > ncw2.getLastTime())
				return 1;
			else { // check order, ie what is shorter...
				if (ncw1.getLastTime() - ncw1.getFirstTime() < ncw2.getLastTime() - ncw2.getFirstTime())
					return -1;
				else 
					return 1;
			}
		}
	}
	
	//////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////
	/** 
	 * Open multi netcdf, simple line reader and rules
	 *	# blah blah
	 *	multi-netcdf-version 1.0
	 *	nfiles <nsegments>
	 *	file0.filename <filestring>
	 *	file1.filename <filestring>
	 *	file2.filename <filestring>
	 */
	public static Vector<String> openMNC(String path) {
		Vector<String> lines = new Vector<String>();
		BufferedReader reader = null;
		try {
			File file = new File(path);
			boolean multi_netcdf = false;
			String nfiles = null;
			// Comment lines starting with '#' and blank lines are skipped before the header and
			// before the nfiles line.
			reader = new BufferedReader(new FileReader(path));
			String line;
			// find start and test
			while ((line = reader.readLine()) != null) {
				if (! (line.startsWith("#") || line.trim().length() == 0))
					break;
			}
			String pending = (line != null && ! line.startsWith(MNC_VERSION)) ? line : null;
			if (line != null && line.startsWith(MNC_VERSION)) {
				String version = line.substring(MNC_VERSION.length()).trim();
				// do more until we have a valid line
				while ((line = reader.readLine()) != null) {
					if (! (line.startsWith("#") || line.trim().length() == 0))
						break;
				}
				// low and behold; we could have an nfiles directive
				if (line.startsWith(MNC_NFILES))
					nfiles = line.substring(MNC_NFILES.length()).trim();
				else { // keep the line if the nfiles directive is not present
					log(MultiFileNetCDFAccessor.class, "openMNC", "Adding line without '" + MNC_NFILES + "' directive", null, false, WARN);
					lines.add(line);
				}
			}
			if (line == null) {
				reader.close();
				return null;
			}
			// do the rest or try to...
			while ((line = (pending != null) ? pending : reader.readLine()) != null) {
				pending = null;
				// Lines of two characters or fewer after trimming are ignored.
				if (line.trim().length() > 2) { // filter two chars
					if (line.startsWith(MNC_FILE_PREFIX)) {
						// For "fileN.filename <path>" only the text after ".filename" is kept, and
						// that path is not checked here.
						int i = line.indexOf(MNC_FILE_POSTFIX) + MNC_FILE_POSTFIX.length();
						if (line.length() > i)
							line = line.substring(i).trim();
					} else { // line specified is a simple file name
						// A bare line must name an existing file, or the whole list is rejected
						// with null.
						File ff = new File(line); // is it a file any old file will do?
						if (!ff.exists()) {
							reader.close();
							return null;
						}
					}
					lines.add(line);
				}
			}
			reader.close();
		} catch (Exception e) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ce) {
					// ignore
				}
			}
			// Any read or parse error turns into IllegalArgumentException, so callers that only
			// expect null for an unusable list also need to catch this.
			throw new IllegalArgumentException("The file: '" + path + "' cannot be read, it does not seem to be a format this utility understands!");
		}
		if (lines.isEmpty())
			return null;
		else
			return lines;
	}

	/** Is this fileset valid? */
	public static boolean isValidType(String fileName) throws IOException {
		// check
		String firstFile = fileName;
		boolean try_mnc = false;
		try {
			File f = new File(fileName);
			if (NetCDFAccessor.isValidType(firstFile)) {
				return true;
			} else if (f.isDirectory()) {
				// A directory is valid only if it has at least one .nc file and every one of them
				// opens as netcdf.
				String[] list = f.list(new SuffixFilenameFilter(".nc", false));
				if (list.length == 0)
					return false;
				for (int i = 0; i < list.length; i++) {
					if (! NetCDFAccessor.isValidType(NetIOUtils.conformPath(f.getAbsolutePath(), list[i])))
						return false;
				}
				return true;
			} else if (RegexFilanameFilter.isValidPattern(fileName)) {
				String absPath = f.getAbsolutePath();
				int iwc = absPath.indexOf("*");
				int ifdel = absPath.lastIndexOf(ApplicationManager.FILE_SEPARATOR, iwc > 0 ? iwc : absPath.length() - 1);
				File pf = new File(absPath.substring(0, ifdel));
				if (pf == null) 
					return false;
				else {
					String[] list = pf.list(new RegexFilanameFilter(StringSupport.fixRegPattern(f.getName(), "*")));
					// A pattern with at most one match, or with any match that is not netcdf,
					// falls back to being read as a list file.
					if (list == null || list.length <= 1) {
						try_mnc = true;
					} else {
						for (int i = 0; i < list.length; i++) {
							if (! NetCDFAccessor.isValidType(NetIOUtils.conformPath(pf.getAbsolutePath(), list[i]))){
								try_mnc = true;
								break;
							}
						}
						if (! try_mnc)
							return true;
					}
				}
			} else // must be a mnc
				try_mnc = true;
		}  catch (IOException ie) {
			try_mnc = true;
		}
		if (try_mnc) {
			try { // do mnc, read lines and test them too, can also contain file lines
				Vector v = openMNC(firstFile);
				if (v != null) {
					for (int i = 0; i < v.size(); i++) {
						if (! NetCDFAccessor.isValidType((String) v.elementAt(i)))
							return false;
					}
					return true;
				} else
					return false;	
			} catch (Exception e) { // not a readable mnc
				return false;
			}
		}
		return true;
	}

	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/**
	 * Main test method
	 */
	public static void main(String[] args) {
		if (args == null || args.length < 1) {
			System.out.println("Usage <filaname>");
			System.exit(0);
		}
		try {
			String arg;
			// Arguments are joined with spaces so a path containing spaces can be given unquoted.
			if (args.length > 1) 
				arg = StringSupport.concatenate(args, " ");
			else
				arg = args[0];
			//////////////////////////////////////
			boolean valid = false;
			System.out.println("Testing valid read of: " + arg);
			System.out.println("the file is valid: " + (valid = isValidType(arg))); // test available
			System.out.println("Testing 'can read' ...");
			// access
			if (valid) {
				DataHandler handler = DataHandlerFactory.getDataHandler(arg);
				handler.init();
				System.out.println("the handler nrec: " + handler.getCoordinateDataHandler().getNumberRecords());
				DataVariable dv = handler.getVariableByName("sig_wav_ht");
				DimensionInfoList dims = dv.getDimensions();
				IndexSet[] dimSets = null;
				if (dims != null) {
					dimSets = new IndexSet[dims.size()];

					for (int i = 0; i < dimSets.length; i++) 
						dimSets[i] = dims.dimensionAt(i).getIndexSet();
				}
				RangeSet recordSet = new RangeSet(2, 9);
				DataRecordContainer container = handler.getData(new DataViewRequest("sig_wav_ht", recordSet, dimSets, DataViewRequest.HORIZONTAL_VIEW));
				System.out.println("result: " + container.numberRecords());
			} else
				System.out.println("Aborted; not valid!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/** Extract time data */
	protected double[] extractTimeData(int[] start, int[] count) throws DataException {
		init(); // throws exception
		if (! doTime)
			return null;
		// start and count are global record indices into the merged axis. The result is returned
		// in the first file's time units.
		double[] tt = new double[count[0]];
		for (int i = 0; i < count[0]; i++) 
			tt[i] = times[start[0] + i];
		return files.firstElement().revertTime(tt);
	}

	protected void setTimeVar(DataVariable dataVariable) { 
		timeVar = dataVariable;
		if (timeVar != null) {
			try {
				// Resizes to the current merged count. Before init this is whatever records
				// already holds.
				DimensionInfo dim = timeVar.getTimeDimension();
				if (dim != null)
					dim.setSize(records);
			} catch (DataException e) {
				error(e);
			}
		}
	}

	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public boolean isDoTime() {
		return doTime;
	}	
}
