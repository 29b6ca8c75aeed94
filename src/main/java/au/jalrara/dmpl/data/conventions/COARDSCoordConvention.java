/*
 * Finds coordinates by the position of the dimensions. X is the last dimension, Y the one before
 * it, and Z the one before that, each resolved with getVariableByName. A time coordinate exists
 * only when the variable has an unlimited dimension. It is then the first variable whose name
 * matches one of the inherited TIME_VARS, ignoring case; with no match, an IllegalStateException
 * is thrown.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.proj.MapProjection;

import java.text.ParseException;

public class COARDSCoordConvention extends NetCDFCoordConvention
{

	public COARDSCoordConvention()
	{
		super();
	}

	public DataVariable getXCoordinate(DataVariable var) throws DataException
	{
		DataVariable xCoord = null;
		int numDims = var.getDimensions().size();
		// At least two dimensions are needed. For dims (time, lat, lon), X is lon at index 2 and Y
		// is lat at index 1.
		if(numDims > 1)
		{
			String x = var.getDimensions().dimensionAt(numDims-1).getName();
			xCoord = getVariableByName(x);
		}
		return xCoord;
	}

	public DataVariable getYCoordinate(DataVariable var) throws DataException
	{
		DataVariable yCoord = null;
		int numDims = var.getDimensions().size();
		if(numDims > 1)
		{
			String y = var.getDimensions().dimensionAt(numDims-2).getName();
			yCoord = getVariableByName(y);
		}
		return yCoord;
	}

	public DataVariable getZCoordinate(DataVariable var) throws DataException
	{
		DataVariable zCoord = null;
		int numDims = var.getDimensions().size();
		// Z is taken from whatever sits third from the end. For (time, depth, lat, lon), index 1
		// gives depth; for (time, lat, lon), it gives time.
		if(numDims > 2)
		{
			String z = var.getDimensions().dimensionAt(numDims-3).getName();
			zCoord = getVariableByName(z);
		}
		return zCoord;
	}

	public DataVariable getTimeCoordinate(DataVariable var) throws DataException
	{
		// Variables without an unlimited dimension get null without any name lookup.
		if(var.getUnlimitedDimension() == null)
		{
			return null;
		}
		return getVariableByName(getTimeVariable());
	}

	public String getTimeVariable() throws DataException
	{
		DataVariable dv = null;
		DataVariable dataVar = null;
		for(int i=0;i<dataVariables.size();i++)
		{
			dv = dataVariables.dataVariableAt(i);
			
			for(int j=0;j<TIME_VARS.length;j++)
			{					
				if(dv != null && dv.getName().equalsIgnoreCase(TIME_VARS[j]))
				{
					dataVar = dv;				
					// Setting i to the size ends the outer loop as well, so the first variable in
					// list order that matches wins.
					i = dataVariables.size();
					break;
				}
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
			// Without an "x" coordinate, the result is null whether or not "longitude" or "lon" is
			// found. Parse failures are rethrown as DataException, reported by error, and end in
			// null.
			if(dv == null) {
				dv = getCoordinate(dataVariable, "longitude");
				if(dv == null) {
					dv = getCoordinate(dataVariable, "lon");
				}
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
					throw new DataException(ex.getMessage());
				}
			}
		}
		catch(DataException ex)
		{
			error(ex);
		}
		return null;
	}

}
