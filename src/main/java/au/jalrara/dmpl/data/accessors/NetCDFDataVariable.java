package au.jalrara.dmpl.data.accessors;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;

/**
 * Exposes a variable whose dimension list hides the record/time dimension. The full list is still
 * reachable through super.getDimensions().
 */
public class NetCDFDataVariable extends DataVariable
{
	/**
	 * This is the names of the dimensions to exclude.
	 * If these dimensions are defined, they are not returned through this objects
	 * accessors
	 */
	public static final String[] EXCLUDEVARS = NetCDFAccessor.RECORDVARS;
	
	public NetCDFDataVariable(String name)
	{
		super(name);
	}
	
	public DimensionInfoList getDimensions()
	{
		// The full list is filtered on every call, so the exclusion is never stored. A null list
		// stays null.
		DimensionInfoList v = super.getDimensions();

		if(v != null)
			return v.getSubsetExclude(getExcludeVars());
		
		return null;
	}
	
	/**
	 * @throws DataException 
	 * @see au.jalrara.data.DataVariable#getTimeDimension()
	 */
	public DimensionInfo getTimeDimension() throws DataException
	{		
		DimensionInfoList dimensions = super.getDimensions();
		
		if(dimensions != null)
		{
			// We patch around the problem of having the time dimension
			// defined as an excluded variable.
			DimensionInfo di = dimensions.getFirst(EXCLUDEVARS);
			
			if(di != null)
				return di;				
		}
		// Used only when none of the excluded names is among the dimensions.
		return getUnlimitedDimension();				
	}
	
	/**
	 * With an unlimited dimension set, only its name is hidden. Otherwise the fixed record names
	 * are hidden.
	 */
	protected String[] getExcludeVars()
	{
		if(unlimitedDimension == null)
			return EXCLUDEVARS;
		else
			return new String[] { getUnlimitedDimension().getName() };
	}

	protected double moduloTime() throws DataException
	{
		return 0.0;
	}
	
	public DataIndexIterator extractData(IndexSet recordSet, IndexSet[] dimSets) throws DataException
	{
		// Not supported by this class
		return null;
	}
	
	
	public Object clone()
	{
		// The unfiltered list is copied, so the clone hides the same dimensions when read.
		DataVariable dv = new NetCDFDataVariable(getName());
		
		dv.setAttributes(this.getAttributes());

		// this returns the full DimensionInfoList (including available time).
		dv.setDimensions(super.getDimensions());
		dv.setComponents(this.getComponents());
		
		return dv;
	}

	
}
