package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.Assert;
import au.jalrara.data.DataException;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;

import ucar.ma2.Array;
import ucar.ma2.IndexIterator;
import ucar.nc2.Variable;

/**
 * An index iterator for a NetCDF specific DataVariable.
 * This class can be used in an aggregated NetCDF scheme as in the vast majority
 * of the aggregated NetCDF files we produce, the slowest changing dimension is
 * the time dimension. We have to be a bit loose in some of our code to accomadate
 * variables that do not include a time dimension. Hence, we keep an offset of one index
 * to access the correct start / count / currently values.
 */
public class NetCDFIndexIterator extends Loggable implements DataIndexIterator
{
	/**
	 * Whether we expect a record/time dimension at the first index
	 * of the start,count and current index values?
	 */
	protected int recordOffset;
	
	/**
	 * The start values for the dimension indexes
	 */
	protected int [] start;
	
	/**
	 * The count values for the dimension indexes
	 */
	protected int [] count;
	
	/**
	 * The current values for the dimension indexes
	 */
	protected int [] current;

	/**
	 * The IndexIterator that allows us access to all the data referenced in 
	 * this object.
	 */
	protected IndexIterator indexIterator;
	
	/**
	 * The NetCDF DataVariable that this object iterates over.
	 */
	protected Variable ncvar;
	
	/**
	 * The array of data to be read in by this object
	 */
	private Array data = null;
	
	/**
	 * The variable whose filtered dimensions shape the start, count and current arrays.
	 */
	protected NetCDFDataVariable dv;
	
	/**
	 * Ensures that this object cannot be constructed without calling the Variable constructor.
	 */
	protected NetCDFIndexIterator()
	{
		// This is protected to stop it from being used accidentally over the long term ... 
	}
	
	/**
	 * Instantiates a new DataIndexIterator to iterate over the values in
	 * the given DataVariable based upon the provided IndexSets.
	 *
	 * @param v the DataVariable to iterate over
	 * @param ncvar the ucar.nc2.Variable that this object represents
	 * @param recordSet the IndexSet of values from the unlimited dimension
	 * @param dimSets the uncompressed IndexSets to iterate through
	 * @param timeDim the time/record dimension if one is to be included
	 * @throws DataException if an error occurs while trying to access the DataVariable
	 */
	public NetCDFIndexIterator(NetCDFDataVariable v, Variable ncvar,IndexSet recordSet, IndexSet [] dimSets, DimensionInfo timeDim) throws DataException
	{
		this();
		dv = v;
		// This list comes from NetCDFDataVariable.getDimensions(), which hides the record names,
		// so the time dimension is normally not in it.
		DimensionInfoList dims = dv.getDimensions();
		
		this.ncvar = ncvar;
		
		// Ensure that we have dimensions, if they are required.
		if(recordSet == null && timeDim != null)
			throw new DataException("A time subset set was not provided, but is required" +
									"for the variable '"+v.getName()+"'.");
		
		// Check the validity of the given index sets
		if(timeDim != null && !timeDim.isSubset(recordSet.minimum(),
										recordSet.maximum()))
			throw new DataException("Invalid range specified for the '"+
										timeDim.getName()+"'");
		
		// Ensure that we have dimensions, if they are required.
		if(dimSets == null && dims != null)
			throw new DataException("No spatial subsets were provided for the variable '"+v.getName()+"'." +
									" They are required");

		// Sanity check
		if(dims == null && dimSets != null)
			throw new DataException("Spatial subsets were unnecessarily supplied for the\n"+
									"variable '"+v.getName()+"'.");
		
		// Verify that we've been given a subset of the valid definition
		
		if(dimSets != null)
		{			
			// Check that we have the correct number of dimensions
			if(dimSets.length != dims.size())
				throw new DataException("An incorrect number of spatial subsets were supplied" +
										"for the variable '"+v.getName()+"'.");
			
			// dimSets is matched to dims by position. Each subset's minimum..maximum must fit
			// inside the dimension.
			for(int i=0; i < dims.size(); i++)
				if(!dims.dimensionAt(i).isSubset(dimSets[i].minimum(), dimSets[i].maximum()))
					throw new DataException("Invalid range specified for '"+dims.dimensionAt(i).getName()+"'"+
											" not a subset[min: "+dimSets[i].minimum()+" max: "+dimSets[i].maximum()+"]"+
											" of {"+dims.dimensionAt(i).toString()+"]");
		}
					
		// How big are our arrays?
		this.recordOffset = ((timeDim == null || (dims != null && dims.contains(timeDim))) ? 0 : 1);
		int dimCount = (dims == null) ? 0 : dims.size();

		// Place the correct values into the arrays
		start = new int[dimCount + recordOffset];
		// The arrays get one extra leading slot for time when timeDim is given but not among dims.
		// For example, dims [lat, lon] give length 3, with slot 0 for time.
		count = new int[dimCount + recordOffset];
		current = new int[dimCount + recordOffset];
		
		// Put in the time dimension if we have one
		if(timeDim != null)
		{
			// The read is contiguous from minimum for length() records. For example, minimum 5 and
			// length 3 read records 5, 6 and 7.
			start[0] = recordSet.minimum();
			count[0] = recordSet.length();
			current[0] = 0;
		}

		// Put in the spatial dimensions
		for(int i=0; i < dimCount; i++)
		{
			// Each spatial subset is also read as one contiguous block, starting at its minimum.
			IndexSet indexSet = dimSets[i];
			start[i + recordOffset] = indexSet.minimum();
			count[i + recordOffset] = indexSet.length();
			current[i + recordOffset] = 0;
		}
		
		// Initialise our index iterator.
		init();
	}
		
	/**
	 * Initialise this object.
	 */
	protected void init()
	{
		try
		{
			// Read the requested section of the variable and iterate over it.
			data = ncvar.read(start,count);
			// Only the requested section is held in memory. The iterator walks it with the last
			// index changing fastest, the same order counter() follows.
			indexIterator = data.getIndexIterator();
		}
		catch(Exception ex)
		{
			// If the read fails and error returns, indexIterator stays null and hasNext() reports
			// no elements.
			error(ex,true);
		}
	}
	
	/**
	 * Returns true if the iteration has more elements. In other words,
	 * returns true if next() would return an element rather than throwing an exception.
	 *
	 * @return true if the iterator has more elements.
	 */
	public boolean hasNext()
	{
		if(indexIterator == null)
			return false;
		
		return indexIterator.hasNext();
	}
	
	/**
	 * Not supported; use the typed getters instead.
	 *
	 * @return always null
	 */
	public Object next()
	{
		// Calling this is unnessecary except for the fact that this object extends Iterator
		// thus we should provide this functionality.
		return null;
	}
	
	/** 
	 * Not supported
	 */
	public void remove()
	{
	}
	
	/**
	 * Retrieves the next double from the underlying IndexIterator.
	 *
	 * @return the next double that has been accessed in the underlying data.
	 */
	public double getDouble()
	{
		// current is advanced before the value is read. After a get, current points at the element
		// after the one returned, and wraps to all zeros after the last. The other getters below
		// behave the same way.
		incrementIndex();
		return indexIterator.getDoubleNext();
	}
	
	/**
	 * Retrieves the next float from the underlying IndexIterator.
	 *
	 * @return the next float that has been accessed in the underlying data.
	 */
	public float getFloat()
	{
		incrementIndex();
		return indexIterator.getFloatNext();
	}
	
	/**
	 * Retrieves the next short from the underlying IndexIterator.
	 *
	 * @return the next short that has been accessed in the underlying data.
	 */
	public short getShort()
	{
		incrementIndex();
		return indexIterator.getShortNext();
	}
	
	/**
	 * Retrieves the next int from the underlying IndexIterator.
	 *
	 * @return the next int that has been accessed in the underlying data.
	 */
	public int getInt()
	{
		incrementIndex();
		return indexIterator.getIntNext();
	}
	
	/**
	 * Retrieves the next long from the underlying IndexIterator.
	 *
	 * @return the next long that has been accessed in the underlying data.
	 */
	public long getLong()
	{
		incrementIndex();
		return indexIterator.getLongNext();
	}

	/**
	 * Retrieves the next boolean from the underlying IndexIterator.
	 *
	 * @return the next boolean that has been accessed in the underlying data.
	 */
	public boolean getBoolean()
	{
		incrementIndex();
		return indexIterator.getBooleanNext();
	}
	
	/**
	 * Retrieves the next byte from the underlying IndexIterator.
	 *
	 * @return the next byte that has been accessed in the underlying data.
	 */
	public byte getByte()
	{
		incrementIndex();
		return indexIterator.getByteNext();
	}
	
	/**
	 * Gets the index relative to the start index of the data encompassed by this
	 * DataVariable. These indexes are relative to the provided IndexSets and do not
	 * take into account the provided start offsets.
	 *
	 * @param indices the int[] that will be updated with the indices of the current position
	 * @return the time index if dimSets does not contain the time dimension otherwise -1 (invalid time index)
	 */
	public int relativeIndex(int[] indices)
	{
		// indices must be as long as current, including any leading time slot.
		Assert.that(indices.length == current.length);

		// This should get modified if we have a unlimited dimension coordinate dimension
		int timeIndex = recordOffset > 0 ? current[0] : -1;
		
		// The time dimension is in the current position now.
		for(int i=recordOffset; i < indices.length; i++)
			indices[i-recordOffset] = current[i];
		
		return timeIndex;
	}
	
	/**
	 * Gets the index relative to the start index of the data encompassed by this
	 * DataVariable. These indexes are absolute and do take into account the provided
	 * start offsets.
	 *
	 * @param indices the int[] that will be updated with the indices of the current position
	 * @return the time index if dimSets does not contain the time dimension otherwise -1 (invalid time index)
	 */
	public int absoluteIndex(int[] indices)
	{
		int timeIndex = relativeIndex(indices);
		
		for(int i=0; i < indices.length - recordOffset; i++)
			indices[i] += start[i + recordOffset];	// account for the time variable (or lack of spatial subsets?)
		
		return timeIndex;
	}
	
	/**
	 * Incrementing from least significant index to most significant
	 * and ensures that we do not 'exceed' the count'ed size of the
	 * data that has been accessed.
	 */
	protected void incrementIndex()
	{
		// Works like an odometer. With count [2,3], current [0,2] becomes [1,0], and [1,2] wraps
		// to [0,0].
		counter(count.length-1);
	}
	
	/**
	 * Core recursive method for incrementing indicies
	 * @param index the index to count on
	 */
	protected void counter(int index)
	{
		// When index 0 overflows it wraps to zero, and nothing signals the end.
		if(++current[index] >= count[index])
		{
			current[index] = 0;
			
			// Cascade down the indices
			if(index > 0)
				counter(index-1);
		}
	}
			
	/**
	 * Returns the total number of values that have been allocated for access
	 * to the variables data.
	 *
	 * @return the size of the array of data that was allocated in the initialisation step
	 */
	public long size()
	{
		// Equals the product of count. For example, count [2,3,4] gives 24.
		return data.getSize();
	}
	
	/**
	 * Resets all the indicies and the index iterator
	 */
	public void reset()
	{
		// Only the position is reset. The section is not read again.
		if(data == null)
			throw new IllegalStateException("This class has not been initialized properly! [data == null]");
		
		for(int i=0; i < current.length; i++)
			current[i] = 0;
		
		indexIterator = data.getIndexIterator();
	}
	
}
