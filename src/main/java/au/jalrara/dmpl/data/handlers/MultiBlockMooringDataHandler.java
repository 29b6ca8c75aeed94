package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.ColumnFileAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.containers.DataContainer1D;

import java.util.Arrays;
import java.util.Vector;

/**
 * A data handler for "mooring" column file data. A multi-block column file has 
 * multiple instruments, each represented by a block.  
 */
public class MultiBlockMooringDataHandler extends MultiBlockColumnFileDataHandler
{
	/**
	 * Set once the offset has been added to the cached times, so later calls do not shift them
	 * again. Cleared whenever the offset is off.
	 */
	private boolean timeValuesSet = false;
  
  /**
   * Constructor. Call super constructor.
   * 
   * @param dataAccessor a data accessor
   */
  public MultiBlockMooringDataHandler( DataAccessor dataAccessor)
  {
    super( dataAccessor);
  }

  /** 
   * Get data for given variable (block + column).
   * 
   * @param variable variable identifier
   * @return data array for the variable
   * @throws DataException problem extracting data
   */
  public double[] getData( String variable) throws DataException
  {
    // The variable name splits into block and column, so names[0] is the block and names[1] the
    // column.
    String[] names = MultiBlockColumnFileDataHandler.splitVarName( variable);
    DataContainer1D dc = extractData( names[0], names[1]);
    data = (dc == null) ? null : dc.getDoubleData();
    return data;
  }
  
  /**
   * Get union of valid times from all blocks.
   * 
   * @return an array of times
   */
  public double[] getTimes()
  {
    double[] tmpTimes = null;
    Vector timesVec = new Vector();
    
    	// Times are built only on the first call and then cached. Unlike heights, values repeated
    	// across blocks are kept.
    	if (times == null)
    	{
	    	timeValuesSet = false;	// rebuilt times carry no offset yet
	    	//only get the times once;
	    	String blockNames[] = mbColumnFileAccessor.getBlockNames();
	      for ( int i=0; i<blockNames.length; i++)
	      {
	      	DataContainer1D dc = extractData( blockNames[i], 
	      			"time");
	      	// A block with no "time" column falls back to "t". A block with neither adds nothing,
	      	// so with no time columns at all the result is an empty array.
	      	if (dc == null)
	      	{
	      		dc = extractData( blockNames[i], 
		          		"t");        		        		
	      	}
	        
	        if (dc != null)
	        {
	          tmpTimes = dc.getDoubleData();
	          
	          for (int k = 0; k < tmpTimes.length; k++)
	          {
	            timesVec.add( new Double(tmpTimes[k]));
	          }
	        }
	      }
	      //now populate the array from the vector
	      times = new double[timesVec.size()];
	      for (int j = 0; j < timesVec.size(); j++)
	    	{
	    		times[j] = new Double(timesVec.get(j).toString()).doubleValue();
	    	}
	      // Sorted ascending, so times[0] is the earliest time.
	      Arrays.sort(times);
	    }    
      
      if (offsetInTime)
      {
      	//we have an offset so all times need to be adjusted
      	if(times != null)
      		if (timeOffsetStartTime != 0.0)
      		{
      			// Because times is cached, adding the offset on every call would move it further
      			// each time. For example, with an offset of 10, 100 would become 110, then 120.
      			if (!timeValuesSet) //only need to do this once
      			{
      				for (int i = 0; i < times.length; i++)
      				{
      					times[i] = times[i] + timeOffset;

      				}
      				timeValuesSet = true;
      			}
      		}      
      }
      else
      {
      	// the applied offset is removed, so re-enabling adds it only once
      	if (times != null && timeValuesSet)
      		for (int i = 0; i < times.length; i++)
      			times[i] = times[i] - timeOffset;
      	timeValuesSet = false;     
      }
          
    return times;
  }
     
  /**
   * Get union of valid depths from all blocks.
   * 
   * @return an array of depths
   */
  protected double[] getHeights()
  {
  	double[] tmpDepths = null;
    Vector depthsVec = new Vector();

    // Heights are built only on the first call and then cached.
    if (heights == null)
    {
	      //get all depths that have valid readings
	      String blockNames[] = mbColumnFileAccessor.getBlockNames();
	      for ( int i=0; i<blockNames.length; i++)
	      {
	      	DataContainer1D dc = extractData( blockNames[i], 
	      			"depth");
	      			      	
	      	if (dc == null)
	      	{
	      		dc = extractData( blockNames[i], 
	      				"z");        		        		
	      	}
	        if (dc != null)
	        {
	          tmpDepths = dc.getDoubleData();
	          
	          for (int k = 0; k < tmpDepths.length; k++)
	          {
	            depthsVec.add( new Double(tmpDepths[k]));
	          }
	        }

	      }
      
      //now populate the array from the vector
      double[] dupeDepths = new double[depthsVec.size()];
      for (int j = 0; j < depthsVec.size(); j++)
    	{
    		dupeDepths[j] = new Double(depthsVec.get(j).toString()).doubleValue();
    	}
     // The sort must come before removeDuplicateDepths, which drops only adjacent equal values.
     Arrays.sort(dupeDepths);
     heights = removeDuplicateDepths(dupeDepths);
    }
    
    return heights;
  }
  
  /**
   * Expects sorted input and keeps one of each run of equal values. For example, {5, 5, 10, 10,
   * 20} becomes {5, 10, 20}.
   */
  private double[] removeDuplicateDepths(double[] dupeDepths)
  {
  	double[] dupeFreeDepths = null; 
  	double prev = -1;
  	double curr = -1;
  	Vector v = new Vector();
  	
  	for (int i = 0; i < dupeDepths.length; i++)
  	{
  		curr = dupeDepths[i];
  		//if not the same as the previous value then add to vector;
  		//this will remove duplicates
  		if (i == 0 || curr != prev)
  			v.add(new Double(curr));
  		
  		prev = curr;
  	}
  	
  	dupeFreeDepths = new double[v.size()];
  	
  	for (int j = 0; j < v.size(); j++)
  	{
  		dupeFreeDepths[j] = new Double(v.get(j).toString()).doubleValue();
  	}
  	
  	Arrays.sort(dupeFreeDepths);
  	
  	return dupeFreeDepths;
  }
  
  /**
   * Returns null when the block has neither a "depth" nor a "z" column.
   */
  protected double[] getDepths(String blockName)
  {
  	double[] blockDepths = null;
  	
  	DataContainer1D dc = extractData( blockName, 
  			"depth");
  	if (dc == null)
  	{
  		dc = extractData( blockName, 
  				"z");        		        		
  	}
  	
  	if (dc != null)
  	{
    	blockDepths = dc.getDoubleData();
  	}
  	
  	return blockDepths;
  }
  
  /**
   * Get time. Assumes the varname is a name or description
   * of either time or depth.
   *
   * @param varName variable name
   * @return a scalar - decimal date/time value
   */
  public double getTime( String varName)
  {
    double time = 0.0;
    String blockName = null;
    
    // Without a block part in the name, blockName stays null.
    String[] names = splitVarName( varName);
    if (names.length > 1)
    	blockName = names[0];
    
    //take the first time value of the block
    DataContainer1D dc = extractData( blockName, 
    		"time");
    if (dc == null)
    {
    	dc = extractData( blockName, 
    			"t");        		        		
    }
    
    if (dc != null)
      time = dc.getDoubleData()[0];
      
      if (offsetInTime)
      	if(times != null)
	        if (timeOffsetStartTime != 0.0)
	        {
	        	// The offset is added to this returned value only, never to the cached array.
	        	time = time + timeOffset;
	        }
    return time;    
  }
  
  /* (non-Javadoc)
   * @see au.jalrara.dmpl.data.handlers.DataHandler#getVerticalExtent(java.lang.String)
   */
  @Override
  public VerticalExtent getVerticalExtent(String var) {
    // The extent is the union of all block depths, whatever the variable.
    return new VerticalExtent(getHeights(), true); 
  }

  /* (non-Javadoc)
   * @see au.jalrara.dmpl.data.handlers.DataHandler#isVector(java.lang.String)
   */
  @Override
  public boolean isVector(String varName) {
    return false;
  }

  /* (non-Javadoc)
   * @see au.jalrara.dmpl.data.handlers.DataHandler#isScalar(java.lang.String)
   */
  @Override
  public boolean isScalar(String varName) {
    return false;
  }

  /* (non-Javadoc)
   * @see au.jalrara.dmpl.data.handlers.DataHandler#isComposite(java.lang.String)
   */
  @Override
  public boolean isComposite(String varName) {
    return false;
  }
  
  /**
   * The accessor must be a ColumnFileAccessor. The match is a case-insensitive prefix test on the
   * trimmed "convention" value in "info".
   */
  public static boolean isValidType(DataAccessor dataAccessor)
  {
    boolean isValid = false;
    ColumnFileAccessor da = (ColumnFileAccessor)dataAccessor;
    String convention = da.getValue("info", "convention");
    if (convention != null && convention.trim().toLowerCase().startsWith("cmr/columnfile/mooring"))
    {
      isValid = true;
    }
    return isValid;
  }
}
