/*
 * Treats time as a pair of variables, a date variable and a time variable, both fixed when the
 * object is built. getTimeVariable reports the date variable's name, but only when both variables
 * are in the inherited dataVariables. A variable counts as time-varying only when it spans the
 * time dimensions of both variables.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;

public class AtmosCOARDSCoordConvention extends COARDSCoordConvention
{
	private static final String[] ATMOSRECORD_VARS = TIME_VARS;
	
	DataVariable dateDataVariable= null;
	DataVariable timeDataVariable = null;
	
	public AtmosCOARDSCoordConvention(DataVariable d, DataVariable t)

	{
		super();
		
		dateDataVariable = d;
		timeDataVariable = t;
	}

	
	public String getTimeVariable() throws DataException
	{

		// If either variable is missing, this throws the unchecked IllegalStateException rather
		// than DataException.
		if(dataVariables.contains(dateDataVariable) && dataVariables.contains(timeDataVariable)) {
			return dateDataVariable.getName();
		}

		throw new IllegalStateException("The set of data variables must have a date and time entry!");	
	}
	
	public boolean isTimeVarying(String varName) throws DataException
	{
		// Looks the name up with getVariableByName, then hands the result to the DataVariable
		// overload.
		return isTimeVarying(getVariableByName(varName));
	}
	
	/**
	 * True only when the variable's dimensions, record dimension included, include the time
	 * dimension of both the date variable and the time variable.
	 */
	public boolean isTimeVarying(DataVariable dv) throws DataException
	{
		if(dv.getAbsoluteDimensions().contains(dateDataVariable.getTimeDimension()) && dv.getAbsoluteDimensions().contains(timeDataVariable.getTimeDimension())) {
			return true;
		} else {
			return false;
		}
	}
	
	public DataVariable getDateDataVariable()
	{
		return this.dateDataVariable;
	}
	
	
	public DataVariable getTimeDataVariable()
	{
		return this.timeDataVariable;
	}
}
