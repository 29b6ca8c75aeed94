/*
 * Identifies the X, Y, Z and time coordinates of a variable from its metadata. Each get method
 * first uses the variable's own coordinates list. Only when that list is null does it fall back to
 * one-dimensional variables named after the variable's dimensions. Each is test first tries the
 * inherited two-argument isCoordinateType, then standard_name, axis, coordinate_type or
 * _CoordinateAxisType attributes, units, and finally names. getProjection parses the projection
 * attribute of the X coordinate found this way.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.app.text.ISODateFormat;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.dmpl.proj.MapProjection;

import java.text.ParseException;

public class CFCoordConvention extends NetCDFCoordConvention
{
	/**
	 * This one-argument form is true when any of the four axis tests passes. It is separate from
	 * the inherited two-argument isCoordinateType that each test calls.
	 */
	public boolean isCoordinateType(DataVariable var)
	{
		boolean coordType = false;
		if(isXCoordinate(var) || isYCoordinate(var) || isZCoordinate(var) || isTimeCoordinate(var))
		{
			coordType = true;
		}
		return coordType;
	}

	public DataVariable getXCoordinate(DataVariable var)
	{
		DataVariable xCoord = null;
		String[] coordinates = getCoordinates(var);
		// A non-null coordinates list decides alone, with no dimension fallback. The loop keeps
		// going, so the last matching name wins.
		if(coordinates != null)
		{
			for(int i=0;i<coordinates.length;i++)
			{
				DataVariable dv = getVariableByName(coordinates[i]);
				// isXCoordinate treats a null argument as false, so names that resolve to nothing
				// are skipped here.
				if(isXCoordinate(dv))
				{
					xCoord = dv;
				}
			}
			return xCoord;
		}
		DimensionInfoList dims = var.getDimensions();
		for(int i=0;i<dims.size();i++)
		{
			DataVariable dv = getVariableByName(dims.dimensionAt(i).getName());
			if(dv != null && dv.getDimensions().size() == 1)
			{
				if(isXCoordinate(dv))
				{
					xCoord = dv;
				}
			}
		}
		return xCoord;
	}

	protected boolean isXCoordinate(DataVariable dv)
	{
		boolean xCoord = false;
		if(dv == null) return false;
		try
		{
			// Any exception from the inherited check is swallowed, leaving false, so the attribute
			// and unit tests still run.
			xCoord = isCoordinateType(dv, "x");
		} catch(Exception e){}
		
		AttributeInfo attr = dv.getAttribute("standard_name");
		// A standard_name of "longitude" is enough. "easting" counts only when a projection
		// attribute is also present; without one, the test goes on to coordinate_type and units.
		if(!xCoord && (attr != null))
		{
			if(attr.getStringValue().equalsIgnoreCase("longitude"))
			{
				xCoord = true;
			} else if(attr.getStringValue().equalsIgnoreCase("easting"))
			{
				AttributeInfo attrProj = dv.getAttribute("projection");
				if(attrProj != null)
				{
					xCoord = true;
				}
			}
		} else {
			// The axis attribute is consulted only when there is no standard_name, or when X was
			// already found by the inherited check.
			attr = dv.getAttribute("axis");
			if(attr != null)
			{
				if(attr.getStringValue().equalsIgnoreCase("X"))
				{
					xCoord = true;
				}
			}
		}
		if(!xCoord){
		    attr = dv.getAttribute("coordinate_type");
		    if(attr != null){
		        if(attr.getStringValue().equalsIgnoreCase("X") || attr.getStringValue().equalsIgnoreCase("longitude")){
		            xCoord = true;
		        }
		    }
		}
		if(!xCoord)
		{
			String units = dv.getUnits();
			// Units must match one of these names whole, ignoring case. "Degrees_East" passes,
			// plain "degrees" does not.
			if(units != null &&
				(units.equalsIgnoreCase("degrees_east") ||
				units.equalsIgnoreCase("degree_east") ||
				units.equalsIgnoreCase("degree_E") ||
				units.equalsIgnoreCase("degrees_E") ||
				units.equalsIgnoreCase("degreeE") ||
				units.equalsIgnoreCase("degreesE")) )
			{
				xCoord = true;
			}
		}		
		return xCoord;
	}

	public DataVariable getYCoordinate(DataVariable var)
	{
		DataVariable yCoord = null;
		String[] coordinates = getCoordinates(var);
		if(coordinates != null)
		{
			for(int i=0;i<coordinates.length;i++)
			{
				DataVariable dv = getVariableByName(coordinates[i]);
				if(isYCoordinate(dv))
				{
					yCoord = dv;
				}
			}
			return yCoord;
		}
		DimensionInfoList dims = var.getDimensions();
		for(int i=0;i<dims.size();i++)
		{
			DataVariable dv = getVariableByName(dims.dimensionAt(i).getName());
			if(dv != null && dv.getDimensions().size() == 1)
			{
				if(isYCoordinate(dv))
				{
					yCoord = dv;
				}
			}
		}
		return yCoord;
	}

	/**
	 * This mirrors isXCoordinate with latitude, northing, axis "Y" and degrees-north units, but
	 * has no coordinate_type test.
	 */
	protected boolean isYCoordinate(DataVariable dv)
	{
		boolean yCoord = false;
		if(dv == null) return false;
		try {
			yCoord = isCoordinateType(dv, "y");
		} catch (Exception e){}
		AttributeInfo attr = dv.getAttribute("standard_name");
		if(!yCoord && (attr != null))
		{
			if(attr.getStringValue().equalsIgnoreCase("latitude"))
			{
				yCoord = true;
			} else if(attr.getStringValue().equalsIgnoreCase("northing"))
			{
				AttributeInfo attrProj = dv.getAttribute("projection");
				if(attrProj != null)
				{
					yCoord = true;
				}
			}
		} else {
			attr = dv.getAttribute("axis");
			if(attr != null)
			{
				if(attr.getStringValue().equalsIgnoreCase("Y"))
				{
					yCoord = true;
				}
			}
		}
		if(!yCoord)
		{
			String units = dv.getUnits();
			if(units != null &&
				(units.equalsIgnoreCase("degrees_north") ||
				units.equalsIgnoreCase("degree_north") ||
				units.equalsIgnoreCase("degree_N") ||
				units.equalsIgnoreCase("degrees_N") ||
				units.equalsIgnoreCase("degreeN")   ||
				units.equalsIgnoreCase("degreesN")  ) )
			{
				yCoord = true;
			}
		}		
		return yCoord;
	}

	public DataVariable getZCoordinate(DataVariable var)
	{
		DataVariable zCoord = null;
		String[] coordinates = getCoordinates(var);
		if(coordinates != null)
		{
			for(int i=0;i<coordinates.length;i++)
			{
				DataVariable dv = getVariableByName(coordinates[i]);
				if(dv != null)
				{
					if(isZCoordinate(dv))
					{
						zCoord = dv;
					}
				}
			}
			return zCoord;
		}
		DimensionInfoList dims = var.getDimensions();
		for(int i=0;i<dims.size();i++)
		{
			DataVariable dv = getVariableByName(dims.dimensionAt(i).getName());
			if(dv != null && dv.getDimensions().size() == 1)
			{
				if(isZCoordinate(dv))
				{
					zCoord = dv;
				}
			}
		}
		return zCoord;
	}

	protected boolean isZCoordinate(DataVariable dv)
	{
		boolean zCoord = false;
		if(dv == null) return false;
		try
		{
		    zCoord = isCoordinateType(dv, "z");
		}
		catch(Exception e){}
		
		// All the fallback tests below need a variable with exactly one dimension.
		if(!zCoord)
		{
			if(dv.getDimensions() != null)
			{
				if(dv.getDimensions().size() == 1)
				{
					AttributeInfo attr = dv.getAttribute("axis");
					if(attr != null)
					{
						if(attr.getStringValue().equalsIgnoreCase("Z")) {
							zCoord = true;
						}
					}
					if(!zCoord)
					{
						String units = dv.getUnits();
						// Length units count only for a variable named depth or height. An
						// "altitude" variable in m passes only through axis or positive.
						if((dv.getName().equalsIgnoreCase("depth") || dv.getName().equalsIgnoreCase("height")) && 
						   units != null &&
						   (units.equalsIgnoreCase("metre") ||
						   units.equalsIgnoreCase("m") ||
						   units.equalsIgnoreCase("kilometer") ||
						   units.equalsIgnoreCase("km")) )
						{
							zCoord = true;
						}
					}
					if(!zCoord)
					{
						String units = dv.getUnits();
						// Pressure units count only for a variable named "pressure", ignoring
						// case.
						if(dv.getName().equalsIgnoreCase("pressure") &&
							units != null &&
							(units.equalsIgnoreCase("bar") ||
							units.equalsIgnoreCase("millibar") ||
							units.equalsIgnoreCase("decibar") ||
							units.equalsIgnoreCase("atm") ||
							units.equalsIgnoreCase("atmosphere") ||
							units.equalsIgnoreCase("Pa") ||
							units.equalsIgnoreCase("Pascal") ||
							units.equalsIgnoreCase("hPa")) )
						{
							zCoord = true;
						}
					}
					if(!zCoord)
					{
						attr = dv.getAttribute("positive");
						if(attr != null)
						{
							if(attr.getStringValue().equalsIgnoreCase("up") || attr.getStringValue().equalsIgnoreCase("down"))
							{
								zCoord = true;
							}
						}
					}
				}
			}
		}
		return zCoord;
	}

	/**
	 * Unlike the X, Y and Z getters, this returns the first match rather than the last. A null
	 * variable gives null.
	 */
	public DataVariable getTimeCoordinate(DataVariable var)
	{
		if(var == null) 
		{
			return null;
		}
		String[] coordinates = getCoordinates(var);
		if(coordinates != null)
		{
			for(int i=0;i<coordinates.length;i++)
			{	
				DataVariable dv = getVariableByName(coordinates[i]);
				if(isTimeCoordinate(dv))
				{
					return dv;
				}
			}
			return null;
		}
		DimensionInfoList dims = var.getDimensions();
		for(int i=0;i<dims.size();i++)
		{
			DataVariable dv = getVariableByName(dims.dimensionAt(i).getName());
			if(dv != null && dv.getDimensions().size() == 1)
			{
				if(isTimeCoordinate(dv))
				{
					return dv;
				}
			}
		}
		return null;
	}

	public String getTimeVariable()
	{
		// Returns the first variable in dataVariables order that passes isTimeCoordinate, or null
		// when none does, without throwing.
		for(int i=0;i<dataVariables.size();i++)
		{
			DataVariable dv = dataVariables.dataVariableAt(i);
			if(isTimeCoordinate(dv))
			{
				return dv.getName();
			}
		}
		return null;
	}

	protected boolean isTimeCoordinate(DataVariable dv)
	{
		boolean timeCoord = false;
		if(dv == null) return false;
		try {
			timeCoord = isCoordinateType(dv, "time");
		} catch(Exception e){}
		// A variable with no absolute dimensions is never time, even when the inherited check has
		// already said yes.
		if(dv.getAbsoluteDimensions().size() == 0)
		{
			return false;
		}
		AttributeInfo attr = dv.getAttribute("axis");
		if(!timeCoord && attr != null)
		{
			if(attr.getStringValue().equalsIgnoreCase("T"))
			{
				timeCoord = true;
			}
		}
		attr = dv.getAttribute("_CoordinateAxisType");
		if(!timeCoord && attr != null)
		{
			if(attr.getStringValue().equalsIgnoreCase("Time"))
			{
				timeCoord = true;
			}
		}
		if(!timeCoord )
		{
			String units = dv.getUnits();
			if(units != null)
			{
				// Units are lower-cased and compared whole. A string such as "days since ..."
				// therefore passes only if ISODateFormat.validISODate accepts it.
				units = units.toLowerCase();
				if(units.equals("day") ||
				   units.equals("days") ||
				   units.equals("hour") ||
				   units.equals("hours") ||
				   units.equals("min") ||
				   units.equals("minute") || 
				   units.equals("minutes") || 
				   units.equals("second") ||
				   units.equals("seconds") ||
				   ISODateFormat.validISODate(units) )
				{
					timeCoord = true;
				}
			}
		}
		if(!timeCoord)
		{
			// As a last resort, the name is compared with the inherited TIME_VARS names,
			// case-sensitively.
			for (int i = 0; i< TIME_VARS.length; i++)
			{
				if (TIME_VARS[i].equals(dv.getName()))
				{
					return true;
				}
			}
		}
		return timeCoord;
	}

	public double moduloTime(DataVariable var) throws DataException
	{
		return 0.0f;
	}

	public MapProjection getProjection(DataVariable dataVariable)
	{
		try
		{
			// A missing X coordinate, a missing projection attribute or "geographic" gives null. A
			// parse failure is rethrown as DataException, reported through error, and also ends in
			// null.
			DataVariable dv = getXCoordinate(dataVariable);
			if(dv == null) return null;
			AttributeInfo attr = dv.getAttribute("projection");
			if(attr == null) return null;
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
