/*
 * Turns SWAN model output, read as per-frame SWANOutputReader.Data arrays, into a netCDF file laid
 * out on a shared time/y/x grid. Callers first give coordinates through setSwanCoords, optionally
 * give bathymetry through setSwanBathymetry and a transpose mode, then call setSwanData.
 * setSwanData declares dimensions, coordinate, bathymetry, time and data variables first, and only
 * then writes coordinate values, the time axis and each variable's frames. The y/x dimensions
 * built by setSwanCoords are held in fields, reused by every variable and checked against each
 * frame header's size.
 */
package au.jalrara.dmpl.data.writers;

import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.NumUtils;
import au.jalrara.data.DataUtilities;
import au.jalrara.dmpl.data.handlers.CFCoordinateDataHandler;
import au.jalrara.dmpl.data.readers.SWANOutputReader;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoRectangularGrid;
import au.jalrara.dmpl.proj.MapProjection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.Variable;

/**
 * getFileType reports FILETYPE[0]; the netCDF file, addVariable and addData come from
 * NetCDFDataWriter.
 */
public class SWANNetCDFWriter extends NetCDFDataWriter
{

	public static final String FILETYPE[]		= { "netcdf/swan" };

	/**
	 * Suffixes appended to names for vector components and cell-centre axes, so "hs" yields "hs_u"
	 * and "hs_v", and coordinate "x" yields "x_centre".
	 */
	public static String SWAN_XCOMPONENT_POSTFIX	= "_u";
	public static String SWAN_YCOMPONENT_POSTFIX	= "_v";
	public static String SWAN_CENTRE_POSTFIX		= "_centre";
	/**
	 * Used as the name of both the record dimension and the time variable filled from frame
	 * headers.
	 */
	public static String SWAN_RECORD_VAR			= "time";

	/**
	 * Depth grid from setSwanBathymetry; assignBathy may replace it with its transpose so that
	 * rows run along y.
	 */
	double[][]						bathyData					= null;
	double							bathyError					= Double.NaN;
	double[]						xData						= null;
	double[]						yData						= null;
	boolean							bathyPositiveDown			= true;
	/**
	 * Set by assignBathy when the depth grid is one shorter than the y axis, which moves depths
	 * onto _centre dimensions.
	 */
	boolean							bathyAtCellCentres			= false;
	/**
	 * Becomes true only after a projection inverse succeeds in setSwanCoords, which switches axis
	 * units to degrees.
	 */
	boolean							asLatLon					= false;
	String							projectionString			= null;
	boolean							inverted					= false;
	boolean							firstYRow					= false;
	/**
	 * Mode handed to DataUtilities.flip for every frame in addSwanData; zero or negative leaves
	 * frames as read.
	 */
	int								transposeData				= 0;
	String							xvar						= null;
	String							yvar						= null;
	String							bathyVar					= null;
	/**
	 * Index 0 holds the y dimension and index 1 the x dimension, matching grids laid out as
	 * [y][x].
	 */
	Dimension[]						yxdims						= null;
	/**
	 * Dimensions one shorter than yxdims, created only for cell-centred bathymetry.
	 */
	Dimension[]						xyCentreDims				= null;
	ISODateFormat					isoFormatter				= new ISODateFormat();

	/**
	 * Time origin in milliseconds, set by setSwanData; frame times are stored as whole seconds
	 * after it.
	 */
	long							startTime;

	// --------------------------------------------------------------------------

	public SWANNetCDFWriter(String outfile)
	{
		super(outfile);
		// Fixed global attributes are attached at construction, ahead of any dimension or
		// variable.
		getNetcdfFile().addGlobalAttribute("Title", "SWAN output" );
		getNetcdfFile().addGlobalAttribute("Conventions", CFCoordinateDataHandler.CONVENTION10);
		getNetcdfFile().addGlobalAttribute("gridtype", "NUMERICAL");
	}

	// --------------------------------------------------------------------------

	@Override
	protected AbstractExportWriter createInstance(String f)
	{
		// Returns a fresh writer of this type for path f, carrying the same constructor-set global
		// attributes.
		return new SWANNetCDFWriter(f);
	}

	// --------------------------------------------------------------------------

	public void setSwanBathymetry(final double[][] data,final double errorValue,final boolean positiveDown,final String varName)
	{
		// The grid is only stored here; assignBathy later orients it and checks it against the
		// coordinate dimensions.
		bathyData = data;
		bathyError = errorValue;
		bathyPositiveDown = positiveDown;
		bathyVar = varName;
		if(bathyError != Double.NaN)
		{
			// Depth cells equal to the error value are replaced by NaN.
			NumUtils.replace(bathyData, bathyError, Double.NaN);
		}
	}

	// --------------------------------------------------------------------------

	public void setSwanCoords(double[][] xdata,double[][] ydata,final String xvar,final String yvar,final String projection,final boolean inverted)
	{
		this.xvar = xvar;
		this.yvar = yvar;
		this.inverted = inverted;
		// New y/x dimensions are built on each call, but they are only added to the file later, by
		// assignCoords.
		yxdims = new Dimension[2];
	
		// Inputs count as a 2D grid only when both arrays have more than one row and the same
		// shape.
		if(xdata.length > 1 && ydata.length > 1 && xdata.length == ydata.length && xdata[0].length == ydata[0].length)
		{
			if(projection != null)
			{
				this.projectionString = projection;
				try
				{
					// Each row of projected x/y is inverted to longitude/latitude; on any
					// exception the error is logged and the projected values are kept, with
					// asLatLon left false.
					MapProjection pro = MapProjection.getProjection(projection);
					getNetcdfFile().addGlobalAttribute("projection", projection );
					double[][] lats = new double[xdata.length][xdata[0].length];
					double[][] lons = new double[xdata.length][ydata[0].length];
				
					for(int i = 0; i < ydata.length; i++)
					{
						pro.inverse(xdata[i],ydata[i], ydata[i].length, lons[i], lats[i]);
					}
					xdata = lons;
					ydata = lats;
					this.asLatLon = true;
				}catch(Exception e)
				{
					error("Error parsing Projection String,ignored...",e);
				}
			}
			// The grid is reduced to 1D axes: y from the first column of each row and x from the
			// whole first row, so a 3x4 grid gives 3 y values and 4 x values.
			this.yData = new double[ydata.length];
			for(int i = 0; i < ydata.length; i++)
			{
				yData[i] = ydata[i][0];
			}
			this.xData = xdata[0];
			// Each dimension takes its coordinate variable's name, so every axis variable shares
			// its dimension's name.
			yxdims[1] = new Dimension(xvar, xData.length,true);
			yxdims[0] = new Dimension(yvar, yData.length,true);

		}
		else
		{
			// Otherwise the first row of each array is used directly as that axis.
			this.xData = xdata[0];
			this.yData = ydata[0];
			yxdims[1] = new Dimension(xvar, xData.length,true);
			yxdims[0] = new Dimension(yvar, yData.length,true);
		}
	}

	// --------------------------------------------------------------------------

	public void setSwanData(Hashtable<String, Collection> data,Date startDate,final double exceptionValue) throws Exception
	{
		Iterator<String> it = data.keySet().iterator();
		double[] times = null;
		
		{
			// Only the year of startDate is kept: the origin becomes midnight on the first of
			// February of that year, in the default time zone, and both the units string and every
			// frame offset use it.
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			int year = cal.get(Calendar.YEAR);
			cal.clear();
			cal.set(year, Calendar.FEBRUARY, 1, 0, 0);
			startDate = cal.getTime();
			startTime = startDate.getTime();
		}
		
		// assignBathy calls assignCoords itself, so bathymetry implies coordinates; with neither
		// set, no y/x dimensions are declared.
		if(bathyData != null)
		{
			assignBathy();
		}
		else if(xData != null)
		{
			assignCoords();
		}
	
		Dimension recordDimension = addRecordDimension(SWAN_RECORD_VAR);

		Dimension[] recordDimensions = new Dimension[]
		{ recordDimension };
		// Every data variable is laid out as [time][y][x].
		Dimension[] dimensions2D = new Dimension[]
		{ recordDimension, yxdims[0],yxdims[1] };

		Variable timeVariable = getNetcdfFile().addVariable(SWAN_RECORD_VAR, DataType.DOUBLE, recordDimensions);
		StringBuffer buffer = new StringBuffer();
		buffer.append("seconds since ");
		// Units read "seconds since " followed by the ISO-formatted origin, matching the offsets
		// computed later from startTime.
		getNetcdfFile().addVariableAttribute(timeVariable.getName(), "units", isoFormatter.format(startDate, buffer, null).toString());
		getNetcdfFile().addVariableAttribute(timeVariable.getName(), "long_name", "Time");
		debug("setSwanData", "Assigned Seconds since as: " + startDate.toString() +" - "+startTime);
		
		// This first pass only declares variables, so every definition comes before the data
		// writes below; missing or empty lists are skipped in both passes, which keeps the passes
		// in step.
		while (it.hasNext())
		{
			String var = it.next();
			Collection dataList = data.get(var);
			if (dataList == null || dataList.isEmpty())
				continue;
			addSwanVariable(var, dataList, dimensions2D);

		}
		//now add coordinates
		int[] dims = new int[]{0,0};
		// Axis arrays are written from index 0, and the depth grid at {0,0} on whichever
		// dimensions assignBathy chose.
		if(bathyData != null)
		{
			addData(xvar, new int[]{0}, xData);
			addData(yvar, new int[]{0}, yData);

			// Centre axes exist only when assignBathy declared them; their values come from
			// DataUtilities.extractCentres applied to the node axes.
			if(bathyAtCellCentres && xyCentreDims != null)
			{
				double[] xx = DataUtilities.extractCentres(xData);
				double[] yy = DataUtilities.extractCentres(yData);
				addData(xvar+SWAN_CENTRE_POSTFIX, new int[]{0}, xx);
				addData(yvar+SWAN_CENTRE_POSTFIX, new int[]{0}, yy);
			}
			addData(bathyVar, dims, bathyData);
		}
		else if(xData != null)
		{
			dims = new int[]{0};
			addData(xvar, dims, xData);
			addData(yvar, dims, yData);
		}

		boolean first = true;
		// The same unchanged Hashtable key set is walked again, so variables come in the same
		// order as in the first pass.
		it = data.keySet().iterator();

		while (it.hasNext())
		{
			String var = it.next();
			Collection dataList = data.get(var);
			if (dataList == null || dataList.isEmpty())
				continue;

			//write the time var once, from the time frames of the first variable
			if(first)
			{
				Iterator itf = null;
				SWANOutputReader.Data d[] = null;

				// The time axis has one entry per frame of the first non-empty variable.
				times = new double[dataList.size()];
				itf = dataList.iterator();
				int ti = 0;
				while (itf.hasNext())
				{
					d = (SWANOutputReader.Data[]) itf.next();
					SWANOutputReader.Header header = d[0].getHeader();
					// Offsets come from the first entry's header, and long division truncates them
					// to whole seconds: a frame 3,600,500 ms after the origin is stored as 3600.0.
					times[ti] = (header.getTime().getTime() - startTime) / 1000;
					ti++;
				}
				first = false;
				int[] timedims = new int[]{0};
				addData(SWAN_RECORD_VAR, timedims, times);
			}
			addSwanData(var, dataList, exceptionValue);
		}
	}

	// --------------------------------------------------------------------------

	public void addSwanVariable(final String var, final Vector dataList) throws Exception
	{
		// Reuses the record dimension already in the file, so this overload only works once that
		// dimension and yxdims exist, as they do after setSwanData.
		Dimension recordDimension = getNetcdfFile().getUnlimitedDimension();
		Dimension[] dimensions2D = new Dimension[]
		{ recordDimension, yxdims[0],yxdims[1] };
		addSwanVariable(var, dataList, dimensions2D);
	}
	// --------------------------------------------------------------------------


	public void addSwanVariable(final String var, final Collection dataList,final Dimension[] dimensions2D) throws Exception
	{
		SWANOutputReader.Data[] d = null;
		//Assumption : data type is the same for all entries, so the first one is used
		d = (SWANOutputReader.Data[]) dataList.iterator().next();
		StringBuffer b = new StringBuffer();
		// The coordinates attribute lists the dimension names separated by spaces, with a trailing
		// space, for example "time y x ".
		for (int di = 0; di < dimensions2D.length; di++)
		{
			b.append(dimensions2D[di].getName() + " ");
		}
		if (d.length > 1)
		{
			//vector, we need twoo variables in x and y, we also add a scalar var with them
			Variable d1 = addVariable(var + SWAN_XCOMPONENT_POSTFIX, DataType.DOUBLE, dimensions2D);
			Variable d2 = addVariable(var + SWAN_YCOMPONENT_POSTFIX, DataType.DOUBLE, dimensions2D);
			Variable d3 = addVariable(var, DataType.DOUBLE, dimensions2D);
			SWANOutputReader.Header header = d[0].getHeader();
			getNetcdfFile().addVariableAttribute(d1.getName(), "units", StringSupport.canonical(header.getUnit()));
			getNetcdfFile().addVariableAttribute(d2.getName(), "units", StringSupport.canonical(header.getUnit()));
			getNetcdfFile().addVariableAttribute(d1.getName(), "long_name", header.getDescription() + " u component");
			getNetcdfFile().addVariableAttribute(d2.getName(), "long_name", header.getDescription() + " v component");
			getNetcdfFile().addVariableAttribute(d3.getName(), "units", StringSupport.canonical(header.getUnit()));
			getNetcdfFile().addVariableAttribute(d3.getName(), "long_name", header.getDescription());
			getNetcdfFile().addVariableAttribute(d3.getName(), "components", d1.getName()+","+d2.getName());
			getNetcdfFile().addVariableAttribute(d3.getName(), "vector_components", d1.getName()+","+d2.getName());
			getNetcdfFile().addVariableAttribute(d1.getName(), "coordinates", b.toString());
			getNetcdfFile().addVariableAttribute(d2.getName(), "coordinates", b.toString());
			getNetcdfFile().addVariableAttribute(d3.getName(), "coordinates", b.toString());


			// Each component header is checked only on the axis its isXComponent or isYComponent
			// flag marks: x size against yxdims[1], y size against yxdims[0]. A mismatch throws
			// before any data is written.
			if(yxdims != null)
			{
				if(header.isXComponent() && header.getXDimension() != yxdims[1].getLength())
				{
					throw new IllegalArgumentException("Writing SWAN NETCDF,the X variable: '" + d1.getName()+"' is not of requied size: " +header.getXDimension()+" != "+yxdims[1].getLength());
				}
				if(header.isYComponent() && header.getYDimension() != yxdims[0].getLength())
				{
					throw new IllegalArgumentException("Writing SWAN NETCDF,the Y variable: '" + d2.getName()+"' is not of requied size: " +header.getYDimension()+" != "+yxdims[0].getLength());
				}
				header = d[1].getHeader();
				if(header.isXComponent() && header.getXDimension() != yxdims[1].getLength())
				{
					throw new IllegalArgumentException("Writing SWAN NETCDF,the X variable: '" + d1.getName()+"' is not of requied size: " +header.getXDimension()+" != "+yxdims[1].getLength());
				}
				if(header.isYComponent() && header.getYDimension() != yxdims[0].getLength())
				{
					throw new IllegalArgumentException("Writing SWAN NETCDF,the Y variable: '" + d2.getName()+"' is not of requied size: " +header.getYDimension()+" != "+yxdims[0].getLength());
				}
			}

		} else
		{
			Variable d1 = addVariable(var, DataType.DOUBLE, dimensions2D);
			SWANOutputReader.Header header = d[0].getHeader();
			
			// An invalid unit is only traced; the units attribute is still written in canonical
			// form.
			if(!valid(header.getUnit()))
			{
				trace("not a valid unit for: "+d1.getName());
			}
			
			getNetcdfFile().addVariableAttribute(d1.getName(), "units", StringSupport.canonical(header.getUnit()));
			getNetcdfFile().addVariableAttribute(d1.getName(), "long_name", StringSupport.canonical(header.getDescription()));
			
			// Scalar frames must match the grid on both axes; for example, a header with x size 40
			// and y size 50 passes against 50 y rows and 40 x columns.
			if(yxdims != null)
			{
				if(header.getXDimension() != yxdims[1].getLength())
				{
					throw new IllegalArgumentException("Writing SWAN NETCDF,the X variable: '" + d1.getName()+"' is not of requied size: " +header.getXDimension()+" != "+yxdims[1].getLength());
				}
				if(header.getYDimension() != yxdims[0].getLength())
				{
					throw new IllegalArgumentException("Writing SWAN NETCDF,the Y variable: '" + d1.getName()+"' is not of requied size: " +header.getYDimension()+" != "+yxdims[0].getLength());
				}
			}
			getNetcdfFile().addVariableAttribute(d1.getName(), "coordinates", b.toString());
		}
	}

	// --------------------------------------------------------------------------

	public void addSwanData(final String var, final Collection dataList,final double exceptionValue) throws Exception
	{
		Iterator it = dataList.iterator();
		SWANOutputReader.Data d[] = null;
		// The origin {0,0,0} writes the whole series of frames for a variable in one call.
		int[] dims = new int[]
		{ 0, 0, 0 };

		// data1 collects scalar frames or x components, and data2 collects y components, one 2D
		// array per frame in iteration order.
		ArrayList<double[][]> data1 = new ArrayList<double[][]>();
		ArrayList<double[][]> data2 = new ArrayList<double[][]>();


		// With a positive mode each frame goes through DataUtilities.flip, and a Number[][] result
		// is converted to double[][].
		if (transposeData > 0)
		{
			while (it.hasNext())
			{
				d = (SWANOutputReader.Data[]) it.next();
				double[][] dd = null;
				Object oo = null;

				if (d.length > 1)
				{

					oo = DataUtilities.flip(d[0].getData(), transposeData);

					if(oo instanceof double[][])
						dd = (double[][])oo;
					else if(oo instanceof Number[][])
						dd = DataUtilities.toPrimitiveDoubleType((Number[][])oo);

					
					// Cells equal to exceptionValue become NaN before the frame is collected.
					if(exceptionValue != Double.NaN)
					{
						NumUtils.replace(dd, exceptionValue, Double.NaN);
					}
					data1.add(dd);

					oo = DataUtilities.flip(d[1].getData(), transposeData);

					if(oo instanceof double[][])
						dd = (double[][])oo;
					else if(oo instanceof Number[][])
						dd = DataUtilities.toPrimitiveDoubleType((Number[][])oo);
					else
						dd = null;
					
					if(exceptionValue != Double.NaN)
					{
						NumUtils.replace(dd, exceptionValue, Double.NaN);
					}
					data2.add(dd);
				} else
				{

					oo = DataUtilities.flip(d[0].getData(), transposeData);

					if(oo instanceof double[][])
						dd = (double[][])oo;
					else if(oo instanceof Number[][])
						dd = DataUtilities.toPrimitiveDoubleType((Number[][])oo);

					if(exceptionValue != Double.NaN)
					{
						NumUtils.replace(dd, exceptionValue, Double.NaN);
					}
					data1.add(dd);
				}
			}
		} else
		{
			// Without a transpose mode, frames are collected exactly as the reader returns them.
			while (it.hasNext())
			{
				d = (SWANOutputReader.Data[]) it.next();
				if (d.length > 1)
				{
					double[][] dd = d[0].getData();
					if(exceptionValue != Double.NaN)
					{
						NumUtils.replace(dd, exceptionValue, Double.NaN);
					}
					data1.add(dd);

					dd = d[1].getData();
					if(exceptionValue != Double.NaN)
					{
						NumUtils.replace(dd, exceptionValue, Double.NaN);
					}
					data2.add(dd);
				} else
				{
					double[][] dd = d[0].getData();
					if(exceptionValue != Double.NaN)
					{
						NumUtils.replace(dd, exceptionValue, Double.NaN);
					}
					data1.add(dd);
				}
			}

		}

		// Whether any y components were collected decides the output: vectors fill var_u and
		// var_v, scalars fill var, and each frame list becomes a [time][y][x] array.
		if (!data2.isEmpty())
		{
			addData(var + SWAN_XCOMPONENT_POSTFIX, dims, data1.toArray(new double[0][0][0]));
			addData(var + SWAN_YCOMPONENT_POSTFIX, dims, data2.toArray(new double[0][0][0]));
		} else
		{
			addData(var, dims, data1.toArray(new double[0][0][0]));
		}

	}

	// --------------------------------------------------------------------------

	protected void assignBathy() throws Exception
	{
		// Coordinates are declared first so that yxdims exist in the file before the depth grid is
		// matched against them.
		assignCoords();
		if(bathyVar == null || bathyData == null)
		{
			throw new IllegalStateException("Bathymetry must have been set before writting data!");
		}
		
		// Only the y length selects the case. With ny as the y length: rows equal to ny are used
		// as is, columns equal to ny are transposed, rows equal to ny-1 mean cell centres, and
		// columns equal to ny-1 mean both. For ny = 50, a 40x50 grid is transposed, a 49x39 grid
		// is cell-centred, and any other shape throws.
		if(yxdims[0].getLength() != bathyData.length)
		{
			if(yxdims[0].getLength() == bathyData[0].length)
			{
				Object o = DataUtilities.transpose(bathyData);
				if(o instanceof double[][])
					bathyData = (double[][])o;
				else if(o instanceof Number[][])
					bathyData = DataUtilities.toPrimitiveDoubleType((Double[][])o);
				else
					throw new IllegalStateException("Illegal type returned from transpose: "+o.getClass().getName());

			}
			else if(yxdims[0].getLength()-1 == bathyData.length)
			{
				this.bathyAtCellCentres = true;
			}
			else if(yxdims[0].getLength()-1 == bathyData[0].length)
			{
				this.bathyAtCellCentres = true;
				Object o = DataUtilities.transpose(bathyData);
				if(o instanceof double[][])
					bathyData = (double[][])o;
				else if(o instanceof Number[][])
					bathyData = DataUtilities.toPrimitiveDoubleType((Double[][])o);
				else
					throw new IllegalStateException("Illegal type returned from transpose: "+o.getClass().getName());

			}
			else
				throw new IllegalStateException("Bathymetry must have the same dimensions as the coordinate system! x to x:" + yxdims[1].getLength() + " != "+ bathyData[0].length+" and x to y:"+yxdims[0].getLength()+" != " +bathyData.length);
		}
	

		// Cell-centred depths get their own _centre dimensions and axis variables, each one
		// shorter than the node axes, with units following the same lat/lon or projected rule as
		// assignCoords.
		if(this.bathyAtCellCentres)
		{
			xyCentreDims = new Dimension[2];
			xyCentreDims[0] = new Dimension(yxdims[0].getName()+SWAN_CENTRE_POSTFIX, yxdims[0].getLength()-1,true);
			xyCentreDims[1] = new Dimension(yxdims[1].getName()+SWAN_CENTRE_POSTFIX, yxdims[1].getLength()-1,true);
			getNetcdfFile().addDimension(null, xyCentreDims[0]);
			getNetcdfFile().addDimension(null, xyCentreDims[1]);

			Dimension[] x = new Dimension[1];
			x[0] = xyCentreDims[1];
			Dimension[] y = new Dimension[1];
			y[0] = xyCentreDims[0];

			Variable xVar = addVariable(this.xvar+SWAN_CENTRE_POSTFIX, DataType.DOUBLE, x);
			Variable yVar = addVariable(this.yvar+SWAN_CENTRE_POSTFIX, DataType.DOUBLE, y);
			getNetcdfFile().addVariableAttribute(xVar.getName(), "axis", "X");
			getNetcdfFile().addVariableAttribute(yVar.getName(), "axis", "Y");

			if(asLatLon)
			{
				getNetcdfFile().addVariableAttribute(xVar.getName(), "units", "degrees_east");
				getNetcdfFile().addVariableAttribute(yVar.getName(), "units", "degrees_north");
			}
			else if(projectionString != null)
			{
				getNetcdfFile().addVariableAttribute(xVar.getName(), "units", "metres");
				getNetcdfFile().addVariableAttribute(yVar.getName(), "units", "metres");
				getNetcdfFile().addVariableAttribute(xVar.getName(), "projection", projectionString);
				getNetcdfFile().addVariableAttribute(yVar.getName(), "projection", projectionString);
			}
			Variable zVar = addVariable(this.bathyVar, DataType.DOUBLE, this.xyCentreDims);
			getNetcdfFile().addVariableAttribute(zVar.getName(), "axis", "Z");
			getNetcdfFile().addVariableAttribute(zVar.getName(), "units", "metre");
			getNetcdfFile().addVariableAttribute(zVar.getName(), "long_name", "Water Depth");

			// The positive attribute records the sign convention passed to setSwanBathymetry.
			if(this.bathyPositiveDown)
			{
				getNetcdfFile().addVariableAttribute(zVar.getName(), "positive", "down");
			}
			else
			{
				getNetcdfFile().addVariableAttribute(zVar.getName(), "positive", "up");
			}
		}
		else
		{
			// Node-aligned depths share the y/x dimensions of the coordinate variables.
			Variable zVar = addVariable(this.bathyVar, DataType.DOUBLE, this.yxdims);
			getNetcdfFile().addVariableAttribute(zVar.getName(), "axis", "Z");
			getNetcdfFile().addVariableAttribute(zVar.getName(), "units", "metre");
			getNetcdfFile().addVariableAttribute(zVar.getName(), "long_name", "Water Depth");
			if(this.bathyPositiveDown)
			{
				getNetcdfFile().addVariableAttribute(zVar.getName(), "positive", "down");
			}
			else
			{
				getNetcdfFile().addVariableAttribute(zVar.getName(), "positive", "up");
			}
		}
	}

	protected void assignCoords() throws Exception
	{
		// Requires setSwanCoords to have run; adds the shared y/x dimensions to the file and a 1D
		// axis variable on each.
		if(xvar == null || yvar == null || xData == null || yData == null)
		{
			throw new IllegalStateException("Coordinates must have been set before writting data!");
		}
		getNetcdfFile().addDimension(null, yxdims[0]);
		getNetcdfFile().addDimension(null, yxdims[1]);
		Dimension[] x = new Dimension[1];
		x[0] = yxdims[1];
		Dimension[] y = new Dimension[1];
		y[0] = yxdims[0];

		Variable xVar = addVariable(this.xvar, DataType.DOUBLE, x);
		Variable yVar = addVariable(this.yvar, DataType.DOUBLE, y);

		getNetcdfFile().addVariableAttribute(xVar.getName(), "axis", "X");
		getNetcdfFile().addVariableAttribute(yVar.getName(), "axis", "Y");
		
		// Units follow how the coordinates were obtained: degrees after a successful inverse,
		// metres plus the projection string when that string was stored but the inverse failed,
		// and none without a projection.
		if(asLatLon)
		{
			getNetcdfFile().addVariableAttribute(xVar.getName(), "units", "degrees_east");
			getNetcdfFile().addVariableAttribute(yVar.getName(), "units", "degrees_north");
			getNetcdfFile().addVariableAttribute(yVar.getName(), "long_name", "Latitude");
			getNetcdfFile().addVariableAttribute(xVar.getName(), "long_name", "Longitude");
			getNetcdfFile().addVariableAttribute(yVar.getName(), "coordinate_type", "latitude");
			getNetcdfFile().addVariableAttribute(xVar.getName(), "coordinate_type", "longitude");
		}
		else if(projectionString != null)
		{
			getNetcdfFile().addVariableAttribute(xVar.getName(), "units", "metres");
			getNetcdfFile().addVariableAttribute(yVar.getName(), "units", "metres");
			getNetcdfFile().addVariableAttribute(xVar.getName(), "projection", projectionString);
			getNetcdfFile().addVariableAttribute(yVar.getName(), "projection", projectionString);
			getNetcdfFile().addVariableAttribute(xVar.getName(), "long_name", "Easting");
			getNetcdfFile().addVariableAttribute(yVar.getName(), "long_name", "Northing");
			getNetcdfFile().addVariableAttribute(yVar.getName(), "coordinate_type", "Y");
			getNetcdfFile().addVariableAttribute(xVar.getName(), "coordinate_type", "X");
		}
	}

	// --------------------------------------------------------------------------

	public static void main(String[] args)
	{
		// Driver: args[0] is a SWAN output file and args[1] the netCDF path; variable hsign is
		// written on a grid of 100-unit cells from (0,0), sized from the first frame's header.
		if (args == null || args.length < 2)
		{
			throw (new IllegalArgumentException("A file name is needed for testing"));
		}

		SWANOutputReader reader = new SWANOutputReader(args[0]);
		reader.setName("hsign");
		reader.initialise();
		Collection c = reader.getVariable();

		SWANOutputReader.Data d[] = (SWANOutputReader.Data[]) c.iterator().next();
		GeoRectangularGrid grid = new GeoRectangularGrid(new GeoPoint(0.0, 0.0), d[0].getHeader().getXDimension(), d[0].getHeader().getYDimension(), 100.0, 100.0, 0.0);

		SWANNetCDFWriter netcdfwriter = new SWANNetCDFWriter(args[1]);
		Hashtable<String, Collection> t = new Hashtable<String, Collection>();
		t.put(reader.getName(), reader.getVariable());

		// Grid coordinates are passed with a projection string, so setSwanCoords attempts to
		// invert them to lat/lon before writing.
		netcdfwriter.setSwanCoords(grid.getXCoords(), grid.getYCoords(), "x", "y", "proj|stere,lon_0|118.17,lat_0|-20.344", false);

		try
		{
			netcdfwriter.setSwanData(t, reader.getStartTime(),Double.NaN);

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * Takes effect only if set before setSwanData; values above zero are passed to
	 * DataUtilities.flip for each frame.
	 */
	public void setTransposeData(int transposeData)
	{
		this.transposeData = transposeData;
	}

	@Override
	public String getFileType()
	{
		return FILETYPE[0];
	}
}
