package au.jalrara.dmpl.data.writers;

import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.accessors.NetCDFVariableAccessor;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.DataViewRequest;

import java.io.IOException;
import java.util.Vector;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/**
 * This class exports a DMPL DataHandler instance to a NetCDF file format.
 * 
 */
public class NetCDFDataWriter extends au.jalrara.dmpl.data.writers.AbstractExportWriter
{
	/**
	 * FILETYPE[1] ("netcdf") is the type that getFileType reports.
	 */
	public static final String FILETYPE[] =
	{ "netcdf/cf", "netcdf" };

	/**
	 * Set by the first addData call. From then on every define method (attributes, dimensions,
	 * variables) throws IllegalStateException.
	 */
	boolean closed = false;
	int records = 0;
	NetcdfFileWriteable netcdf;
	Vector<Dimension> unlimited;

	/**
	 * For FileWriterFactory; the file is named afterwards with createFile.
	 */
	public NetCDFDataWriter()
	{
		this.setDescription("NetCDF");
	}

	public NetCDFDataWriter(String file)
	{
		this();
		this.createFile(file);
	}

	/**
	 * Created lazily, so the file is only created by the first definition or write. If createNew
	 * throws IOException, the trace is printed and null is returned.
	 */
	protected NetcdfFileWriteable getNetcdfFile()
	{
		if (netcdf == null)
		{
			try
			{
				netcdf = NetcdfFileWriteable.createNew(filename, false);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return netcdf;
	}

	public void addGlobalAttribute(String name, String value)
	{
		if (closed)
			throw new IllegalStateException("The NetCDF File has allready been closed!");
		getNetcdfFile().addGlobalAttribute(name, value);
	}

	public void addVariable(DataVariable dv)
	{
		if (closed)
			throw new IllegalStateException("The NetCDF File has allready been closed!");
		// All its dimensions: a handler's variable hides its record dimension from getDimensions
		Dimension[] dims = NetCDFVariableAccessor.encode(dv.getAbsoluteDimensions());

		// Replace dimensions with the file's own dimensions of that name (netcdf-java matches a
		// variable's dimensions to the file's by group as well), or with the matching unlimited
		// (record) dimensions already added
		for (int i = 0; dims != null && i < dims.length; i++)
		{
			if (getNetcdfFile().getRootGroup().findDimension(dims[i].getName()) != null)
				dims[i] = getNetcdfFile().getRootGroup().findDimension(dims[i].getName());
			for (int ui = 0; unlimited != null && ui < unlimited.size(); ui++)
			{
				Dimension d = unlimited.elementAt(ui);
				if (dims[i].getName().equals(d.getName()))
				{
					dims[i] = d;
					break;
				}
			}
		}

		Variable v = getNetcdfFile().addVariable(dv.getName(),
				NetCDFVariableAccessor.getNetcdfDataType(dv.getDataType()), dims);
		AttributeInfoList ail = dv.getAttributes();
		for (int i = 0; i < ail.size(); i++)
		{
			getNetcdfFile().addVariableAttribute(v, NetCDFVariableAccessor.encode(ail.attributeAt(i)));
		}
	}

	protected Variable addVariable(String name, DataType type, Dimension[] dm)
	{
		if (closed)
			throw new IllegalStateException("The NetCDF File has allready been closed!");
		return getNetcdfFile().addVariable(name, type, dm);
	}

	public Dimension addRecordDimension(String dimName)
	{
		if (closed)
			throw new IllegalStateException("The NetCDF File has allready been closed!");
		Dimension d = getNetcdfFile().addUnlimitedDimension(dimName);
		if (unlimited == null)
			unlimited = new Vector<>();
		unlimited.add(d);
		return d;
	}

	public void addDimension(String dimName, int length)
	{
		if (closed)
			throw new IllegalStateException("The NetCDF File has allready been closed!");
		getNetcdfFile().addDimension(dimName, length);
	}

	/**
	 * The first call switches the file from define mode to data mode through create(). The file is
	 * flushed after every write, so each record reaches disk as soon as it is written. A single
	 * number, or one record of a record variable (an array of one rank less than the origin), is
	 * written as one record at the origin.
	 */
	public void addData(String variable, int[] origin, Object d) throws Exception
	{
		// The first write leaves define mode; no further definitions are allowed afterwards
		if (!closed)
		{
			closed = true;
			getNetcdfFile().create();
		}
		Array a = d instanceof Number ? Array.factory(new double[] { ((Number) d).doubleValue() }) : Array.factory(d);
		if (a.getRank() < origin.length)
		{
			int[] shape = new int[origin.length];
			shape[0] = 1;
			System.arraycopy(a.getShape(), 0, shape, 1, a.getRank());
			a = a.reshape(shape);
		}
		getNetcdfFile().write(variable, origin, a);
		getNetcdfFile().flush();
	}

	@Override
	protected AbstractExportWriter createInstance(String f)
	{
		return new NetCDFDataWriter(f);
	}

	protected void doWrite()
	{
		try
		{
			// Leave define mode if no data was written, so the definitions reach the file
			if (!closed)
			{
				closed = true;
				getNetcdfFile().create();
			}
			getNetcdfFile().finish();
			getNetcdfFile().close();
		} catch (IOException e)
		{
			error(e);
		}
	}

	public void close()
	{
		doWrite();
	}

	public String getFileType()
	{
		return FILETYPE[1];
	}

	public String getFileSuffix()
	{
		return "nc";
	}

	/**
	 * Order matters here: dimensions first (the record dimension once, as the record dimension),
	 * then variables, then data. The first addData ends define mode, so no definition may come
	 * after it.
	 */
	public void export(DataHandler dh, Object limits, boolean append)
	{
		if (dh.getCoordinateDataHandler() == null)
			throw new IllegalArgumentException("Cannot export from DataHandlers without valid CoordinateDataHandler!");
		try
		{
			dh.init();
			// Kept so that getNumberOfRecords can still report a count when no record dimension
			// exists.
			records = dh.getNumberRecords();
			DataVariableList dvl = dh.getCoordinateDataHandler().getDataVariables();

			// Add Dimensions
			DimensionInfoList diml = dh.getDimensions();
			if (diml != null)
			{
				for (int i = 0; i < diml.size(); i++)
				{
					DimensionInfo dim = diml.dimensionAt(i);
					if (dim.isUnlimited())
						addRecordDimension(dim.getName());
					else
						addDimension(dim.getName(), dim.getSize());
				}
			}

			// Add Variables
			for (int i = 0; i < dvl.size(); i++)
			{
				addVariable(dvl.dataVariableAt(i));
			}

			// Get and add data
			for (int j = 0; j < records; j++)
			{
				for (int i = 0; i < dvl.size(); i++)
				{
					DataVariable dv = dvl.dataVariableAt(i);
					dv = dvl.dataVariableAt(i);
					DataRecordContainer drc = dh.getCoordinateDataHandler().getData(
							new DataViewRequest(dv.getName(), new RangeSet(j, j), dv.getDimensions().createRangeSet(),
									DataViewRequest.HORIZONTAL_VIEW, dh, 0.0));
					// Only the first component of the first data container is written, at the origin
					// of record j: zeros, and j on the record dimension of a record variable.
					Variable v = getNetcdfFile().findVariable(dv.getName());
					int[] origin = new int[v.getRank()];
					if (v.isUnlimited())
						origin[0] = j;
					addData(dv.getName(), origin, drc.getDataContainer(0).getComponent(0).getData());
				}
			}

		} catch (Exception e)
		{
			// Any failure during initialisation, definition or writing ends the export here and is
			// passed to error().
			error(e);
		}

	}

	/**
	 * Uses the current length of the first record dimension when one exists. Otherwise falls back
	 * to the count taken by the last export.
	 */
	public int getNumberOfRecords()
	{
		if (unlimited != null && !unlimited.isEmpty())
			return unlimited.firstElement().getLength();
		return records;
	}

	public DimensionInfo addUnlimitedDimension(String dimName)
	{
		return NetCDFVariableAccessor.decode(addRecordDimension(dimName));
	}

}
