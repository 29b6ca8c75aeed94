/*
 * Answers every question with a fixed value. The time variable is "time" with fixed units, time is
 * the record variable, there is no projection and the modulo is zero. Only a variable named
 * exactly "derived" is time-varying.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.proj.MapProjection;

public class CARSCoordConvention extends NetCDFCoordConvention
{
	public static String[] RECORD_VARS = {"depth_timefit", "detail_string"};
	public CARSCoordConvention()
	{
	}

	@Override
	public String getTimeVariable()
	{
		return "time";
	}

	@Override
	public double moduloTime(DataVariable var) throws DataException {
		return 0.0f;
	}

	@Override
	
	public boolean isTimeVarying(String varName) throws DataException
	{
		// The comparison is case-sensitive, and a null name throws NullPointerException.
		return varName.equals("derived");
	}

	public boolean isTimeVarying(DataVariable var) throws DataException
	{
		return var.getName().equals("derived");
	}
	
	@Override
	public MapProjection getProjection(DataVariable dataVariable)
	{
		return null;
	}
	
	public String getTimeVariableUnits() throws DataException {
		return "days since 1990-01-01 00:00:00 +00";
	}
	

	public boolean isTimeTheRecordVariable() throws DataException
	{
		return true;
	}
	
}
