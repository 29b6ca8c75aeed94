/*
 * Recognises a NetCDF observation layout: a NetCDFAccessor with exactly two dimensions, one of
 * them unlimited. isValidType calls init on the caller's accessor itself. A non-NetCDF accessor, a
 * missing unlimited dimension or any exception gives false.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.NetCDFAccessor;

public class NetCDFObsDataHandler extends NetCDFPointDataHandler{
    
	public NetCDFObsDataHandler(DataAccessor dataAccessor){
		super(dataAccessor);
	}
	
	public static boolean isValidType(DataAccessor dataAccessor){
		if(dataAccessor instanceof NetCDFAccessor){
			NetCDFAccessor accessor = (NetCDFAccessor)dataAccessor;
			try{
				accessor.init();
				DimensionInfoList dims = accessor.getDimensions();
				DimensionInfo ulimitdim = accessor.getUnlimitedDimension();
				// Without an unlimited (record) dimension the accessor is rejected before the
				// dimension count is checked.
				if(ulimitdim == null) return false;
				
				
				// Example: dimensions (obs unlimited, strlen) pass, while three dimensions fail.
				// After this test passes, the result is true whether or not the loop finds a
				// variable that spans only the unlimited dimension.
				if(dims.size() == 2 && dims.contains(ulimitdim)){
					String[] varnames = accessor.getVariableNames();
					for(int i = 0; i < varnames.length; i++){
						DataVariable dv = accessor.getVariableByName(varnames[i]);
						if(dv.getAbsoluteDimensions().size() == 1 && 
								dv.getAbsoluteDimensions().contains(ulimitdim)){
							DataVariable udv = dv;
							return true;
						}
					}
					return true;
				}
				else return false;
			} catch (Exception e){
				return false;
			}
			
		}
		else{
			return false;
		}
	}


}
