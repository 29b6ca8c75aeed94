package au.jalrara.dmpl.geom;

import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.data.accessors.DataIndexIterator;
import au.jalrara.dmpl.data.accessors.NetCDFAccessor;
import au.jalrara.dmpl.data.accessors.VariableAccessor;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.TransformFunction;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.text.ParseException;
import java.util.Arrays;

// TODO: Though this is a GeoShape, we are using a simple rectangle for this. Modify to accept a rotated coordinate system.

/**
 * A GeoDataImage represents a gridded region, typically of environmental data.
 * It acts as an image when visualised.
 */
public class GeoDataImageOld implements GeoImage
{
	protected Image cachedImage;
	protected byte [][] imageData;
	protected double scale;
	protected double offset;
	protected byte missingValue;
	protected GeoRectangle region;
	protected MapProjection proj;
	protected ColourAxis colourAxis;
	protected TransformFunction transform;
	protected String name;
	
	/**
	 * @param filename
	 * @param varName
	 * @param colourAxis
	 * @throws DataException
	 * @throws ParseException
	 */
	public GeoDataImageOld(String filename, String varName, ColourAxis colourAxis) throws DataException, ParseException
	{
		NetCDFAccessor accessor = new NetCDFAccessor(filename);
		VariableAccessor varAccessor  = accessor.createVariableAccessor();
		
		// Ensure this point has a data section to represent it and, if so, retrieve
		DataVariable dv = accessor.getVariableByName(varName);
		// If it does not support it, throw an exception.
		if (dv == null)
			throw new DataException(filename+" does not contain the variable '"+varName+"'.");
		DimensionInfoList dims = dv.getDimensions();
		
		IndexSet [] dimSets = null;
		if (dims != null)
		{
			dimSets = new IndexSet[dims.size()];
			for (int i=0; i<dimSets.length; i++)
				dimSets[i] = dims.dimensionAt(i).getIndexSet();
		}
		// The first dimension indexes rows and the second columns, so getHeight is dimension 0's
		// size and getWidth is dimension 1's.
		imageData = new byte[dims.dimensionAt(0).getSize()][dims.dimensionAt(1).getSize()];
		
		DataIndexIterator iterator = varAccessor.extractData(null, dimSets, dv, null);
		int [] index = new int[dims.size()];
		while (iterator.hasNext())
		{
			iterator.absoluteIndex(index);
			// Only the first two indices are used, so any further dimension collapses onto the
			// same cell and the last value read wins.
			this.imageData[index[0]][index[1]] = iterator.getByte();
		}
		
		this.name = getString(dv, "long_name");
		// (byte)NaN is 0, so without a missing_value attribute a stored 0 counts as missing.
		this.missingValue = (byte)getValue(dv, "missing_value");
		// Absent scale or offset attributes become NaN, which makes every decoded value NaN.
		this.scale = getValue(dv, "scale_factor");
		this.offset = getValue(dv, "add_offset");
		
		double x00 = getValue(dv, "x00");
		double y00 = getValue(dv, "y00");
		double dx = getValue(dv, "dx");
		double dy = getValue(dv, "dy");

		// For dx 0.5 and 360 columns, the region is 180 units wide.
		this.region = new GeoRectangle(x00, y00, dx*getWidth(), dy*getHeight());
		
		String projStr = getString(dv, "projection");
		this.proj = null;
		// "geographic" leaves proj null, which the rest of the class treats as plain
		// longitude/latitude.
		if (projStr != null && !projStr.equalsIgnoreCase("geographic"))
			this.proj = MapProjection.getProjection(projStr);

		accessor = null;
		
		String fileTransform = getString(dv, "transform");
		this.transform = TransformFunction.NO_TRANSFORM;
		// Only the exact string "log" selects LOG10. Any other value, or none, means no transform.
		if (fileTransform != null && fileTransform.equals("log"))
			this.transform = TransformFunction.LOG10;
		
		this.colourAxis = colourAxis;
		// With no axis supplied, the axis spans the smallest and largest decoded non-missing
		// values. If every pixel is missing, both limits stay NaN.
		if (this.colourAxis == null)
		{
			// This is a fudge, until we can use the actual axis scale for this dataset
			double l = Double.NaN;
			double u = Double.NaN;
			for (int j=0; j<this.getHeight(); j++)
				for (int i=0; i<this.getWidth(); i++)
					if (imageData[j][i] != missingValue)
					{
						// Decoding: raw 10 with scale 0.5 and offset 100 gives 105.
						double v = imageData[j][i]*this.scale+this.offset;
						if (Double.isNaN(l))
						{
							// Sets the initial lower and upper limits
							u = l = v;
						}
						else
						{
							if (v < l)
								l = v;
							if (v > u)
								u = v;
						}
					}
			this.colourAxis = new ColourAxis(l, u); 
		}
	}

	/**
	 * 
	 * @param imageData
	 * @param scale
	 * @param offset
	 * @param transform
	 * @param missingValue
	 * @param colourAxis
	 * @param region
	 */
	public GeoDataImageOld(byte [][] imageData, double scale, double offset,
			TransformFunction transform, byte missingValue, ColourAxis colourAxis,
			GeoRectangle region)
	{
		this(imageData, scale, offset, transform, missingValue, colourAxis, region, null);
	}

	/**
	 * 
	 * @param imageData
	 * @param scale
	 * @param offset
	 * @param transform
	 * @param missingValue
	 * @param colourAxis
	 * @param region
	 * @param proj
	 */
	public GeoDataImageOld(byte [][] imageData, double scale, double offset,
			TransformFunction transform, byte missingValue, ColourAxis colourAxis,
			GeoRectangle region, MapProjection proj)
	{
		this.imageData = imageData;
		this.scale = scale;
		this.offset = offset;
		this.transform = transform;
		this.missingValue = missingValue;
		this.colourAxis = colourAxis;
		this.region = region;
		this.proj = proj;
	}
	
	public byte [][] getImageData()
	{
		return imageData;
	}
	
	public final int getWidth()
	{
		// Width is read from row 0, so all rows are taken to have equal length.
		return this.imageData != null?this.imageData[0].length:0;
	}

	public final int getHeight()
	{
		return this.imageData != null?this.imageData.length:0;
	}
	
	/**
	 * Returns the true data value at the specified x,y grid reference
	 * of the object.
	 * @param i % width
	 * @param j % height
	 */
	public final double getValueByIJ(int i, int j)
	{
		// Out-of-grid indices yield NaN, just as missing pixels do.
		if (i >= 0 && i < getWidth() && j >= 0 && j < getHeight())
		{
			if (imageData[j][i] == missingValue)
				return Double.NaN;
			else
				return imageData[j][i]*this.scale+this.offset;
		}
		else
			return Double.NaN;
	}

	// TODO: fix: this does not look right. Shouldn't model both x/y and i/j coordinates
	public final double getValueByXY(double x, double y)
	{
		double x0 = region.getX();
		double y0 = region.getY();
		double x1 = x0+region.getWidth();
		double y1 = y0+region.getHeight();
		
		// Maps x linearly onto columns 0..width-1. The int cast truncates toward zero, so a point
		// just left of x0 still gives column 0.
		int i = (int)((this.getWidth()-1)*(x-x0)/(x1-x0));
		int j = (int)((this.getHeight()-1)*(y-y0)/(y1-y0));
		return this.getValueByIJ(i, j);
	}
	
	public byte getMissingValue()
	{
		return this.missingValue;
	}
	
	public double getScaleFactor()
	{
		return this.scale;
	}
	public double getOffset()
	{
		return this.offset;
	}
	public TransformFunction getTransformFunction()
	{
		return this.transform;
	}
	public ColourAxis getColourAxis()
	{
		return this.colourAxis;
	}
	
	public GeoRectangle getRegion()
	{
		return region;
	}
	
	public MapProjection getProjection()
	{
		return proj;
	}
	
	/**
	 * Remaps this GeoImage to be compatible with the specified projection.
	 * @param newProj
	 * @param pDialog
	 */
	public GeoImage remap(MapProjection newProj, BusyListener pDialog)
	{
		GeoExtent geogExtent = GeometryUtilities.getGeogExtent(this.getRegion(), this.getProjection());
		GeoExtent newExtent = GeometryUtilities.getProjExtent(geogExtent, newProj);

		// Remap this GeoImage to the new projection
		byte[][] origPixels = this.getImageData();
		int width = this.getWidth();
		int height = this.getHeight();
		byte[][] remappedPixels = new byte[height][width];
		for (int j=0; j<height; j++)
			Arrays.fill(remappedPixels[j], this.getMissingValue());

		// Returns this object itself when both projections are the same instance, both null, or
		// print the same.
		if (this.getProjection() == newProj || ((this.getProjection() != null && newProj != null 
				&& this.getProjection().toString().equals(newProj.toString()))))
		{
			return this;
		}
		
		GeoRectangle origExtent = this.getRegion();
		double [] ox = new double[width];
		double [] oy = new double[width];
		double [] tx = new double[width];
		double [] ty = new double[width];
		double [] tlat = new double[width];
		double [] tlon = new double[width];


		// Pixel offsets
		double xgrad = (width)/newExtent.getWidth();
		double xoff = -newExtent.getMinX()*xgrad;

		// The gradient is positive so larger y gives a larger row index; y at the extent minimum
		// lands on row 0.
		double ygrad = height/newExtent.getHeight();
		double yoff = -newExtent.getMinY()*ygrad;

		double dx = origExtent.getWidth()/width;
		double dy = origExtent.getHeight()/height;
		
		for (int i=0; i<ox.length; i++)
			ox[i] = origExtent.getMinX()+i*dx;

		// Source rows are walked from the bottom, so source row j is sampled at its centre,
		// minY + (j+0.5)*dy.
		double y = origExtent.getMinY()+dy/2;

		for (int j=0; j<height; j++)
		{
			for (int i=0; i<width; i++)
				oy[i] = y;
				
			double [] lon = ox;
			double [] lat = oy;
			// A null projection means coordinates are already longitude/latitude, so that step is
			// skipped; the same holds for newProj.
			if (this.getProjection() != null)
			{
				this.getProjection().inverse(ox, oy, width, tlon, tlat);
				lon = tlon;
				lat = tlat;
			}
			double [] nx = lon;
			double [] ny = lat;
			if (newProj != null)
			{
				newProj.forward(lon, lat, width, tx, ty);
				nx = tx;
				ny = ty;
			}
			for (int i=0; i<width; i++)
			{
				// Source pixels are scattered forward into the new grid: points landing outside it
				// are dropped, and a later source pixel overwrites an earlier one that lands in
				// the same cell.
				int ii = (int)(nx[i]*xgrad+xoff);
				int jj = (int)(ny[i]*ygrad+yoff);
				if (ii >= 0 && ii <= width-1 && jj >= 0 && jj <= height-1)
					remappedPixels[jj][ii] = origPixels[j][i];
			}
			y += dy;
		}
			
		// Gap filling writes to this copy and reads only remappedPixels, so a filled pixel never
		// feeds its neighbours and the result does not depend on scan order.
		byte [][] newPixels = new byte[height][width];
		for (int j=0; j<height; j++)
			System.arraycopy(remappedPixels[j], 0, newPixels[j], 0, width);

		// Interpolate missing Values
		byte [] values = new byte[9];
		byte mv = this.getMissingValue();
		for (int j=0; j<height; j++)
		{
			for (int i=0; i<width; i++)
			{
				// If this pixel is missing, then replace it with the neighbour value
				// closest to the average of its neighbours (excluding the pixel of course)
				if (remappedPixels[j][i] == mv)
				{
					// Search neighbours
					int nn = 0;
					for (int jj=-1; jj<=1; jj++)
					{
						int jjj = j+jj;
						if (jjj >= 0 && jjj <= height-1)
						{
							for (int ii=-1; ii<=1; ii++)
							{
								int iii = i+ii;
								if (iii >= 0 && iii <= width-1)
								{
									byte pixel = remappedPixels[jjj][iii];
									if (pixel != mv)
									{
										values[nn] = pixel;
										nn++;
									}
								}
							}
						}
					}
					// A pixel with no valid neighbour stays missing.
					if (nn == 0)
						continue;
					else if (nn == 1)
					{
						newPixels[j][i] = values[0];
						continue;
					}
					else
					{
						// Calculate the average
						int v = 0;
						for (int k=0; k<nn; k++)
							v = v+values[k];
						// Integer division truncates toward zero: values 3 and 4 average to 3,
						// values -3 and -4 to -3.
						v = v/nn;
						
						// Search for closest match
						int closest = -1;
						// A byte difference is at most 255, so the first neighbour always replaces
						// this. Ties keep the earliest neighbour in scan order.
						int min_dist = 0x01000000; // Big enough
						for (int k=0; k<nn; k++)
						{
							int rd = (v-values[k]);
							if (rd < 0) rd = -rd;
							int d = rd;
							if (d < min_dist)
							{
								min_dist = d;
								closest = k;
							}
						}
						newPixels[j][i] = values[closest];
					}
				}
			}
		}

		// Create a new image with the remapped data matrix data
		return new GeoDataImageOld(newPixels,
				this.getScaleFactor(), this.getOffset(),
				this.getTransformFunction(), this.getMissingValue(),
				this.getColourAxis(), newExtent, newProj);
	}
	
	public Image getImage()
	{
		// Flush an existing cached version if it exists...
		flush();
		
		// Generate an image out of the current data...
		int [] newPixels = new int[this.getWidth()*this.getHeight()];
		
		// Generate an offset map for the specified transform function...
		int [] colourIndex = new int[256];

		// Builds a colour for every possible byte value, indexed by raw+128: raw -128 maps to slot
		// 0, raw 127 to slot 255.
		int j = 0;
		for (int i=-128; i<=127; i++, j++)
		{
			// The missing value maps to ARGB 0, which is fully transparent.
			if (i == missingValue)
				colourIndex[j] = 0; // Transparent
			else
			{
				// With a transform, the decoded value passes through its inverse before the colour
				// lookup.
				if (transform == TransformFunction.NO_TRANSFORM)
					colourIndex[j] = colourAxis.getColour(i*scale+offset).getRGB();
				else
					colourIndex[j] = colourAxis.getColour(transform.inverse(i*scale+offset)).getRGB();
			}
		}

		int k = 0;
		// Rows are emitted last to first, so row 0 is drawn at the bottom and y increases upward
		// on screen.
		for (j=this.getHeight()-1; j>=0; j--)
		{
			for (int i=0; i<this.getWidth(); i++)
				newPixels[k++] = colourIndex[imageData[j][i]+128];
		}
		
		MemoryImageSource newSource = new MemoryImageSource(this.getWidth(), this.getHeight(), newPixels, 0, this.getWidth());
		cachedImage = Toolkit.getDefaultToolkit().createImage(newSource);
		return cachedImage;
	}
	
	/**
	 * Flushes any cached image associated with this object
	 */
	public void flush()
	{
		if (cachedImage != null)
		{
			cachedImage.flush();
			cachedImage = null;
		}
	}
	
	public GeoExtent getExtent()
	{
		return new GeoExtent(this.getRegion());
	}
	
	public GeoPolygon getBoundary()
	{
		return this.getRegion().getBoundary();
	}

	/**
	 * The area is in the region's coordinate units, so degrees squared when unprojected.
	 */
	public double calculateArea()
	{
		final GeoRectangle rect = this.getRegion();
		return rect.getWidth()*rect.getHeight();
	}
	
	public int rank()
	{
		// 2D fixed size feature
		return 2;
	}
	
	public DimensionInfo[] getDimensions()
	{
		// e1 counts columns (width) and e2 rows (height).
		DimensionInfo e1DimInfo = new DimensionInfo("e1", this.getWidth());
		DimensionInfo e2DimInfo = new DimensionInfo("e2", this.getHeight());
		return new DimensionInfo[]{e1DimInfo, e2DimInfo};
	}
	
	/**
	 * Detects whether the file specified is indeed an understandable raster source.
	 * @param filename
	 */
	public static final boolean isValidImage(final String filename)
	{
		try
		{
			// Any exception while opening the file means the source is not understood.
			NetCDFAccessor source = new NetCDFAccessor(filename);
			source = null;
			return true;
		}
		catch (Exception ex)
		{
			// Source is not understood, we must return false here.
			return false;
		}
	}

	public String toString()
	{
		return this.name != null?this.name:"GeoDataImage";
	}
	
	/**
	 * Absent, invalid or non-numeric attributes give NaN instead of an exception.
	 */
	private double getValue(DataVariable dv, String name)
	{
		try
		{
			AttributeInfo ai = dv.getAttribute(name);
			if (!AttributeInfo.isValid(ai))
				return Double.NaN;
			return ai.getNumericValue().doubleValue();
		}
		catch (Exception ex)
		{
			return Double.NaN;
		}
	}

	/**
	 * Absent or non-string attributes give null.
	 */
	private String getString(DataVariable dv, String name)
	{
		try
		{
			AttributeInfo ai = dv.getAttribute(name);
			if (!AttributeInfo.isValid(ai))
				return null;
			return (String)ai.getValue();
		}
		catch (Exception ex)
		{
			return null;
		}
	}

@Override
public GeoShape createIntersection(GeoExtent limits) {
	return null;
}

@Override
public IndexSet[] extractInidces(GeoShape subset) {
	return null;
}

}
