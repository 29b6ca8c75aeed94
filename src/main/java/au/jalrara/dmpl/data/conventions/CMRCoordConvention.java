/*
 * Names the time variable by scanning dataVariables for the first variable called "time" or "t",
 * ignoring case, and throws IllegalStateException when there is none. getProjection parses the
 * projection attribute of the variable's "x" coordinate, found through the inherited
 * getCoordinate. It returns null for geographic or missing data and reports parse failures through
 * error.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.proj.MapProjection;

import java.text.ParseException;

public class CMRCoordConvention extends NetCDFCoordConvention
{

	public String getTimeVariable() throws DataException
	{
		DataVariable dataVar = null;
		
		for(int i=0;i<dataVariables.size();i++)
		{
			DataVariable candidate = dataVariables.dataVariableAt(i);
			if(candidate.getName().equalsIgnoreCase("time") || candidate.getName().equalsIgnoreCase("t"))
			{
				dataVar = candidate;
				break;
			}
		}
		if(dataVar == null)
		{
			throw new IllegalStateException("The set of data variables must have a time entry!");
		}
		return dataVar.getName();		
	}

	public double moduloTime(DataVariable var) throws DataException {
		return 0.0f;
	}

	public MapProjection getProjection(DataVariable dataVariable)
	{
	    try
	    {
		DataVariable dv = getCoordinate(dataVariable, "x");
		// Without an "x" coordinate, the result is null whether or not a "longitude" coordinate
		// exists.
		if(dv == null) {
		    dv = getCoordinate(dataVariable, "longitude");
		    if(dv != null) {
			return null;
		    }
		    return null;
		}
		if(dv.getAttribute("projection") == null) return null;
		String projStr = dv.getAttribute("projection").getStringValue();
		if(projStr == null) return null;
		if(projStr.equalsIgnoreCase("geographic")) 
		{
			return null; // default is geographic
		} else {
			try {
				return MapProjection.getProjection(projStr);
			} catch(ParseException ex) {
				// The parse failure is rethrown so the catch below reports it; then null is
				// returned.
				throw new DataException(ex.getMessage());
			}
		}
	    }
	    catch(DataException ex)
	    {
		error(ex, true);
	    }
	    return null;
	}
	
}
