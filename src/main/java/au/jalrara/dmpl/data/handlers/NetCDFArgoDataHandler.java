package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.NetCDFAccessor;

/**
 *  Class to handle data access
 */
public class NetCDFArgoDataHandler extends NetCDFPointDataHandler
{
  /**
   *
   *
   *@param  dataAccessor a data accessor
   */
  public NetCDFArgoDataHandler( DataAccessor dataAccessor)
  {
  	super( dataAccessor);
  }

  /**
   * Accepts a NetCDF accessor that has an unlimited dimension and exactly two dimensions, one of
   * them the unlimited one. Any other accessor type is rejected. The accessor is initialised as a
   * side effect.
   */
  public static boolean isValidType(DataAccessor ds)
  {
    boolean isValid = false;
    
    if (ds instanceof NetCDFAccessor)
    {
      NetCDFAccessor dataAccessor = (NetCDFAccessor)ds;
      
    	// Test here for point data characteristics
      // Eg. Dimensions:
      //      Dim: N_PROF, N_LEVELS, STRING4, STRING8, STRING16, STRING32, STRING64, STRING256, DATE_TIME 
      // At least one primary unlimited (Record Dimension)
      // Variables with a unlimited dimension
      // At least one unlimited variable has only one unlimited dimension
      // That dimension is the primary dimension
      
      
    	try {
      	dataAccessor.init();
        DimensionInfoList dims = dataAccessor.getDimensions();
      	DimensionInfo ulimitdim = dataAccessor.getUnlimitedDimension();
        
      	if (ulimitdim == null)
      		return false;
        
        if (dims.size() == 2 && dims.contains(ulimitdim))
        { 
          // One primary dimension only (otherwise it is a grid)
        	
          // check for a variable with 1 unlimited dim
          String[] varnames = dataAccessor.getVariableNames();
    	  
          for (int i = 0; i < varnames.length; i++)
          {
          	DataVariable dv = dataAccessor.getVariableByName(varnames[i]);
          	DataVariable udv;
  
          	if (dv.getAbsoluteDimensions().size() == 1 && dv.getAbsoluteDimensions().contains(ulimitdim))
          	{
          		udv = dv;
          		isValid = true;
          		break;
          	}
          }
          // accepted whether or not such a variable was found
          isValid = true;
        }
    	}
      catch(Exception e)
      {
        // Any failure while inspecting the file rejects the type rather than propagating.
        isValid = false;
      }
    }
    return isValid;
  }
}
