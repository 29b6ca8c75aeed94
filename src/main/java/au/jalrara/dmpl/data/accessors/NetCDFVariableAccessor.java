package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.Loggable;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.data.VaryingIndexArraySet;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.IndexIterator;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.Variable;

/**
 * Translates NetCDF Variables, Dimensions and Attributes into the au.jalrara.data types. It reads
 * through the file held by a NetCDFAccessor.
 */
public class NetCDFVariableAccessor extends Loggable implements VariableAccessor
{
	/**
	 * Client data accessor
	 */
	private DataAccessor dataAccessor;
	
	/**
	 * Instantiate a NetCDFVariableAccessor
	 * @param dataAccessor the NetCDFAccessor
	 */
	public NetCDFVariableAccessor(DataAccessor dataAccessor)
	{
		this.dataAccessor = dataAccessor;
	}
	
	/**
	 * Convert a Java type to a NetCDF data type.
	 * @param dataTypeClass the Java Class to encode
	 * @return the code of the corresponding NetCDF supported type
	 */
	public static int getDataType(Class dataTypeClass)
	{
		// A null class or any unlisted class maps to DOUBLE.
		int type = DataConstants.DOUBLE;
		
		
		if(dataTypeClass == null)
			;
		else if(dataTypeClass == char.class      ||
				dataTypeClass == String.class    ||
				dataTypeClass == Character.class)
			type = DataConstants.STRING;
		else if( dataTypeClass == float.class  ||
				 dataTypeClass == Float.class )
			type = DataConstants.FLOAT;
		else if( dataTypeClass == double.class  ||
				dataTypeClass == Double.class )
			type = DataConstants.DOUBLE;
		else if( dataTypeClass == short.class   ||
				dataTypeClass == Short.class )
			type = DataConstants.SHORT;
		else if( dataTypeClass == int.class     ||
				dataTypeClass == Integer.class )
			type = DataConstants.INTEGER;
		else if( dataTypeClass == byte.class    ||
				dataTypeClass == Byte.class )
			type = DataConstants.BYTE;
		else if( dataTypeClass == boolean.class ||
				dataTypeClass == Boolean.class )
			type = DataConstants.BOOLEAN;
		else if( dataTypeClass == long.class    ||
				dataTypeClass == Long.class )
			type = DataConstants.LONG;
		
		return type;		
	}

	/**
	 * Return the Java class for a given DataType
	 * @param type the DataType
	 * @return the Java class for the given datatype
	 */
	public static Class getClassType(int type)
	{
		Class dataTypeClass = null;
		
		switch(type)
		{
			case DataConstants.INTEGER	: dataTypeClass = int.class;
											break;
			case DataConstants.BOOLEAN	: dataTypeClass = boolean.class;
											break;
			case DataConstants.BYTE	: dataTypeClass = byte.class;
											break;
			case DataConstants.LONG	: dataTypeClass = long.class;
											break;
			case DataConstants.FLOAT	: dataTypeClass = float.class;
											break;
			case DataConstants.DOUBLE	: dataTypeClass = double.class;
											break;
			case DataConstants.SHORT	: dataTypeClass = short.class;
											break;
			case DataConstants.STRING	: dataTypeClass = char.class;
											break;
			// Unknown codes fall back to double, matching the default in getDataType.
			default						: dataTypeClass = double.class;
											break;
		}
		
		return dataTypeClass;
	}

	/**
	 * Return the NetCDF DataType for a given DataType
	 * @param type the DataType
	 * @return the NetCDF DataType Object
	 */
	public static DataType getNetcdfDataType(int type)
	{
		return DataType.getType(getClassType(type));
	}
	
	
	/**
	 * Convert a NetCDF dimension to a DimensionInfo object
	 * @param d the NetCDF Dimension to encode
	 * @return the corresponding DimensionInfo
	 */
	public static DimensionInfo decode(Dimension d)
	{
		return new DimensionInfo(d.getName(),
								 d.getLength(),
								 d.isUnlimited(),
								 d.isVariableLength(),
								 d.isShared());
	}
	
	/**
	 * Convert a DimensionInfo object to a NetCDF Dimension
	 * @param d the DimensionInfo to encode
	 * @param shared whether the created Dimension is shared
	 * @return the corresponding NetCDF Dimension object
	 */
	public static Dimension encode(DimensionInfo d, boolean shared)
	{
		// The unlimited and variable-length flags are dropped here. Lists encoded below therefore
		// always give fixed-size shared dimensions.
		return new Dimension(d.getName(),d.getSize(),shared);
	}
	
	/**
	 * Convert a DimensionInfo object to a NetCDF Dimension
	 * @param d the DimensionInfo to encode
	 * @return the corresponding NetCDF Dimension object
	 */
	public static Dimension encode(DimensionInfo d)
	{
		return new Dimension(d.getName(),d.getSize(),d.isShared(),d.isUnlimited(),d.isVariableLength());
	}
	
	/**
	 * Convert an array of DimensionInfo objects to a NetCDF Dimension array
	 * @param dl the array of DimensionInfo to encode
	 * @return the corresponding NetCDF Dimension array
	 */
	public static Dimension[] encode(DimensionInfoList dl)
	{
		Dimension[] dims = new Dimension[dl.size()];
		
		for(int i=0; i < dl.size(); i++)
			dims[i] = encode(dl.dimensionAt(i),true);
		
		return dims;
	}
	
	/**
	 * Convert a NetCDF Attribute to an AttributeInfo structure
	 * @param a the NetCDF Attribute to encode
	 * @return the corresponding AttributeInfo
	 */
	public static AttributeInfo decode(Attribute a)
	{
		AttributeInfo ai;
		
		if(a.isString())
		{
			ai = new AttributeInfo(a.getName(), a.getStringValue());
		}
		else if(a.isArray())
		{
			// Array values are copied into an n-dimensional Java array. The attribute does not
			// keep the NetCDF Array.
			ai = new AttributeInfo(a.getName(), a.getValues().copyToNDJavaArray());
		}
		else
			ai = new AttributeInfo(a.getName(), a.getNumericValue());
		
		return ai;
	}
	
	/**
	 * Convert an AttributeInfo object to a NetCDF Attribute
	 * @param a the AttributeInfo to encode
	 * @return the corresponding NetCDF Attribute object
	 */
	public static Attribute encode(AttributeInfo a)
	{
		Attribute ai;

		if(a.isString())
			ai = new Attribute(a.getName(), a.getStringValue());
		else if(a.isArray())
			ai = new Attribute(a.getName(), Array.factory(a.getData()));
		else
			ai = new Attribute(a.getName(), a.getNumericValue());
		
		return ai;
	}

	/**
	 * Creates a new NetCDFDataVariable based on a variable name.
	 *
	 * @param n the name of the NetCDF variable
	 * @return a NetCDFDataVariable representing the given name
	 */
	protected static NetCDFDataVariable createVariable(String n)
	{
		return new NetCDFDataVariable(n);
	}
	
	/**
	 * @see au.jalrara.dmpl.data.accessors.VariableAccessor#init(au.jalrara.data.DataVariable)
	 */
	public void init(DataVariable dataVariable) throws DataException
	{
		try
		{
			Variable ncvar = getNetCDFVariable(dataVariable);
			
			if(ncvar == null)
				throw new DataException("Unable to locate the variable '"+
									dataVariable.getName()+"' in the NetCDF file '"+
									getNetCDFAccessor(dataAccessor).getNetCDFFile().getLocation()+"'");
	
			// Stores the integer code from getDataType, not the NetCDF DataType.
			dataVariable.setDataType(getDataType(ncvar.getDataType().getClassType()));
			
			List d = ncvar.getDimensions();
			
			DimensionInfoList v = new DimensionInfoList();
			
			for(int i=0; i < d.size(); i++)
			{
				Dimension dim = (Dimension)d.get(i);

				v.add(decode(dim));
				
				// The unlimited dimension stays in the list as well. NetCDFDataVariable hides it
				// later by name.
				if(dim.isUnlimited())
					dataVariable.setUnlimitedDimension(decode(dim));
			}
			
			dataVariable.setDimensions(v);
			
			AttributeInfoList vatts = new AttributeInfoList();
					
			Iterator ai = ncvar.getAttributes().iterator();
			
			while(ai.hasNext())
			{
				Attribute a = (Attribute)ai.next();
				vatts.addElement(decode(a));
			}
							
			dataVariable.setAttributes(vatts);
		}
		catch(Exception e)
		{
			error("init",e);
			// The failure is logged, then rethrown wrapped, so callers still see it.
			throw new DataException(e);
		}
	}
		
	/**
	 * @see au.jalrara.dmpl.data.accessors.VariableAccessor#getDataAccessor()
	 */
	public DataAccessor getDataAccessor()
	{
		return dataAccessor;
	}
	
	/**
	 * @see au.jalrara.dmpl.data.accessors.VariableAccessor#getNetCDFVariable(au.jalrara.data.DataVariable)
	 */
	public Variable getNetCDFVariable(DataVariable dataVariable) throws DataException
	{
		Variable ncvar = null;
		
		try
		{										
		    // findVariable returns null when the file has no variable of that name. Only init
		    // checks for this.
		    ncvar = getNetCDFAccessor(dataAccessor).getNetCDFFile().findVariable(dataVariable.getName());	
		}
		catch(Exception e)
		{
			throw new DataException(e);	
		}
		
		return ncvar;
	}
	
	/**
	 * @see au.jalrara.dmpl.data.accessors.VariableAccessor#readData(au.jalrara.data.DataVariable, int[], int[])
	 */
	public double[] readData(DataVariable dv, int[] start, int[] count) throws DataException
	{
		double[] values = null;
		
		try
		{
			Array data = getNetCDFVariable(dv).read(start, count);
			
			// The buffer is sized from the product of count. For example, count [2,3,4] gives 24
			// doubles, whatever the variable's type.
			int size = 1;
			
			for(int i=0; i < count.length; i++)
				size *= count[i];
			
			values = new double[size];
			
			int i = 0;
			
			IndexIterator ii = data.getIndexIterator();
			
			while (ii.hasNext())
			{
				values[i] = ii.getDoubleNext();
				i++;
			}
		}
		catch (IOException ex)
		{
			 throw new DataException("I/O error occured when reading times from netCDF file.",ex);
		}
		catch(Exception e)
		{
			throw new DataException(e);
		}
		
		return values;
	}
	
	/**
	 * @see au.jalrara.dmpl.data.accessors.VariableAccessor#extractData(au.jalrara.data.IndexSet, au.jalrara.data.IndexSet[], au.jalrara.data.DataVariable, au.jalrara.data.DimensionInfo)
	 */
	public DataIndexIterator extractData(IndexSet recordSet, IndexSet [] dimSets, DataVariable dataVariable, DimensionInfo timeDim) throws DataException
	{
		NetCDFIndexIterator indexIterator = null;
		
		try
		{
			Variable ncvar = getNetCDFVariable(dataVariable);
			
			boolean hasExcessDims = false;
			
			DimensionInfoList vardims = dataVariable.getDimensions();
			
			// Do we have the best choice of dimensions
			int recOffset = ((timeDim != null) && (dimSets.length < vardims.size()) ? 1 : 0);

			// Check that the request makes sense.
			for(int i=0; i < dimSets.length; i++)
				if(dimSets[i].length() > vardims.dimensionAt(i+recOffset).getSize())
					hasExcessDims = true;
			
			// Are there any VaryingIndexSets present.
			for(int i=0; i < dimSets.length; i++)
				if(dimSets[i] instanceof VaryingIndexArraySet)
				{
					hasExcessDims = true;
					continue;
				}
			
			// If there are excess dimensions, we need to use VaryingIndexIterator
			// to scan through them.
			if(hasExcessDims)
				indexIterator =  new NetCDFVaryingIndexIterator(getNetCDFDataVariable(dataVariable), ncvar,recordSet,dimSets,timeDim);
			else
				indexIterator =  new NetCDFIndexIterator(getNetCDFDataVariable(dataVariable), ncvar,recordSet,dimSets,timeDim);
			
		}
		catch(Exception e)
		{
			throw new DataException(e);
		}
						
		return indexIterator;
	}
	
	/**
	 * @see au.jalrara.dmpl.data.accessors.VariableAccessor#extractConstant(au.jalrara.data.DataVariable, int)
	 */
	public Object extractConstant(DataVariable var, int dataType) throws DataException
	{		
		Variable ncvar = getNetCDFVariable(var);
		
		// Only rank-0 (scalar) variables are read as constants.
		if(ncvar.getRank() > 0)
			throw new DataException("The requested variable data is not a constant: "+var.getName());
		
		try	
		{
			switch(dataType)
			{
				// Boolean returns null, the same as unknown codes, so callers must accept null.
				case DataConstants.BOOLEAN   : return null;
				case DataConstants.STRING  : return ncvar.readScalarString();
				case DataConstants.DOUBLE   : return new Double(ncvar.readScalarDouble());
				case DataConstants.FLOAT   : return new Float(ncvar.readScalarFloat());
				case DataConstants.SHORT	 : return new Short(ncvar.readScalarShort());
				case DataConstants.LONG	 : return new Long(ncvar.readScalarLong());
				case DataConstants.INTEGER   : return new Integer(ncvar.readScalarInt());
				case DataConstants.BYTE   : return new Byte(ncvar.readScalarByte());
				default  : return null;
			}
		}
		catch (IOException ie)
		{
			throw new DataException(ie);
		}
		
	}
	
	/**
	 * Return the DataVariable object by name
	 * @param  dataAccessor the NetCDF enclosing the variable to return a DataVariable for 
	 * @param  varName the name of the variable to retrieve
	 * @return the DataVariable corresponding to the given variable name
	 */
	public static DataVariable getDataVariableByName(DataAccessor dataAccessor, String varName)
	{
		NetCDFDataVariable dv = null;
		
		try{
		
			dv = createVariable(varName);
		
			// The accessor is initialised before its file is used.
			dataAccessor.init();
			
			// A non-NetCDF accessor fails this cast. The catch below then returns null.
			Variable ncvar = ((NetCDFAccessor)dataAccessor).getNetCDFFile().findVariable(varName);
			
			// null is also returned when the file lacks the variable.
			if(ncvar == null)
				return null;
	
			// Repeats the population steps of init. A change to one does not reach the other.
			dv.setDataType(getDataType(ncvar.getDataType().getClassType()));
			
			List d = ncvar.getDimensions();
			
			DimensionInfoList v = new DimensionInfoList();
			
			for(int i=0; i < d.size(); i++)
			{
				Dimension dim = (Dimension)d.get(i);
	
				v.add(decode(dim));
				
				if(dim.isUnlimited())
					dv.setUnlimitedDimension(decode(dim));
			}
			
			dv.setDimensions(v);
			
			AttributeInfoList vatts = new AttributeInfoList();
					
			Iterator ai = ncvar.getAttributes().iterator();
			
			while(ai.hasNext())
			{
				Attribute a = (Attribute)ai.next();
				vatts.addElement(decode(a));
			}
							
			dv.setAttributes(vatts);
			
		}
		catch(Exception e)
		{
			// Any failure is printed and null is returned.
			System.out.println("error: "+e.getMessage());
			return null;
		}
				
		return dv;		
	}

	/**
	 * Utility method to convert from the DataAccessor type to a NetCDFAccessor
	 * @param dataAccessor the DataAccessor to convert
	 * @return the NetCDFAccessor version of the DataAccessor
	 */
	protected NetCDFAccessor getNetCDFAccessor(DataAccessor dataAccessor)
	{
		// Throws ClassCastException for any accessor that is not a NetCDFAccessor.
		return (NetCDFAccessor)dataAccessor;
	}
	
	/**
	 * Utility method to convert from the DataVariable type to a NetCDFDataVariable
	 * @param dataVariable the DataVariable to convert
	 * @return the NetCDFDataVariable version of the DataVariable
	 */
	protected NetCDFDataVariable getNetCDFDataVariable(DataVariable dataVariable)
	{
		// Throws ClassCastException for any variable that is not a NetCDFDataVariable.
		return (NetCDFDataVariable)dataVariable;
	}

}
