package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;

/**
 * This class is a relatively simple reference image object. At its core, the
 * class is a generic Java <code>Image</code> with a
 * <code>GeoRectangle</code> for storing geographical information.
 */
public class GeoJavaImage implements GeoImage
{
	protected Image image;
	protected GeoRectangle region;
	protected MapProjection proj;


	protected GeoJavaImage()
	{
	}


	/**
	 * Create a geo-referenced image.
	 * 
	 * @param filename
	 *            the name of the file to be loaded.
	 * @param region
	 *            the geographical location where this will be drawn, expressed
	 *            in degrees.
	 * @throws IOException
	 *             if the file could not be found.
	 */
	public GeoJavaImage(String filename, GeoRectangle region) throws IOException
	{
		image = GUIUtilities.getImage(filename);
		this.region = region;
		this.proj = null;
	}


	/**
	 * Create a geo-referenced image file.
	 * 
	 * @param filename
	 *            the name of the file to be loaded.
	 * @param region
	 *            the geographical location where this will be drawn, expressed
	 *            in degrees.
	 * @param proj
	 *            the projection that has been used for the source image.
	 * @throws IOException
	 *             if the file could not be found.
	 */
	public GeoJavaImage(String filename, GeoRectangle region, MapProjection proj) throws IOException
	{
		image = GUIUtilities.getImage(filename);
		this.region = region;
		this.proj = proj;
	}


	/**
	 * Create a geo-refernced image using an already loaded image.
	 * 
	 * @param region
	 *            the geographical location where this will be drawn, expressed
	 *            in degrees.
	 */
	public GeoJavaImage(Image image, GeoRectangle region)
	{
		this.image = image;
		this.region = region;
		this.proj = null;
	}


	/**
	 * Create a geo-refernced image using an already loaded image.
	 * 
	 * @param region
	 *            the geographical location where this will be drawn, expressed
	 *            in degrees.
	 * @param proj
	 *            the projection that has been used for the source image.
	 */
	public GeoJavaImage(Image image, GeoRectangle region, MapProjection proj)
	{
		this.image = image;
		this.region = region;
		this.proj = proj;
	}


	/**
	 * Always returns null.
	 */
	public GeoShape createIntersection(GeoExtent limits)
	{
		return null;
	}


	@Override
	public IndexSet[] extractInidces(GeoShape subset)
	{
		return null;
	}


	/**
	 * Pushes each source pixel to its nearest destination cell, then fills empty cells from their
	 * hit neighbours.
	 */
	@Override
	public GeoImage remap(MapProjection newProj, BusyListener blistener)
	{
		//
		// Remap image
		//
		GeoExtent geogExtent = GeometryUtilities.getGeogExtent(getRegion(), getProjection());
		GeoExtent newExtent = GeometryUtilities.getProjExtent(geogExtent, newProj);

		if (blistener != null) blistener.busyStatus(new BusyEvent(this, BusyEvent.BUSY, "Converting Image", 0));

		// Load the original image.
		ImageLoader loader = new ImageLoader(blistener, getImage());
		int width = loader.getWidth();
		int height = loader.getHeight();
		// PixelGrabber fills these as default-model ARGB ints, row-major, with a scan length of
		// width.
		int[] origPixels = new int[width * height];
		int[] remappedPixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(getImage(), 0, 0, width, height, origPixels, 0, width);
		try
		{
			pg.grabPixels();
		}
		catch (InterruptedException e)
		{
			GUIUtilities.displayMessage("An error occured when remapping the image.");
			return null;
		}
		// A grab can end aborted without throwing, so the status has to be checked as well.
		if ((pg.getStatus() & ImageObserver.ABORT) != 0)
		{
			GUIUtilities.displayMessage("An error occured when remapping the image.");
			return null;
		}

		// Check if we need to remap it at all
		if (getProjection() == newProj || //
				(getProjection() != null && newProj != null && getProjection().toString().equals(newProj.toString())))
		{
			if (blistener != null) blistener.busyStatus(new BusyEvent(this, BusyEvent.IDLE, "Converting Image", 0));
			return this;
		}
		if (blistener != null) blistener.busyStatus(new BusyEvent(this, BusyEvent.LONGBUSY, "Converting Image", 0));

		// Figure out the data bounds
		GeoRectangle origExtent = getRegion();
		double[] ox = new double[width];
		double[] oy = new double[width];
		double[] tx = new double[width];
		double[] ty = new double[width];
		double[] tlat = new double[width];
		double[] tlon = new double[width];
		// Maps a destination coordinate to a column or row. The y scale is negative because row 0
		// holds max Y. For example, width 100, minX 10 and extent width 50 give xgrad 2 and xoff
		// -20, so x = 35 maps to column 50.
		double xgrad = width / newExtent.getWidth();
		double xoff = -newExtent.getMinX() * xgrad;
		double ygrad = -height / newExtent.getHeight();
		double yoff = height - 1 - newExtent.getMinY() * ygrad;

		// Loopy for each data point - painful

		double dx, dy;

		// Initialise the source coordinates.
		dx = origExtent.getWidth() / width;
		dy = origExtent.getHeight() / height;

		for (int i = 0; i < width; i++)
			ox[i] = origExtent.getMinX() + i * dx;

		// rowOffsets[j] is j * width. This needs a height of at least 1.
		int[] rowOffsets = new int[height];

		rowOffsets[0] = 0;
		for (int j = 1; j < height; j++)
			rowOffsets[j] = rowOffsets[j - 1] + width;

		// Starts at max Y because source row 0 is the top.
		double y = origExtent.getMaxY();
		for (int j = 0; j < height; j++)
		{
			if (blistener != null)
			{
				// With a height of 1 this is 0 / 0.0, which gives NaN and casts to 0.
				int percent = (int) (100 * j / (double) (height - 1));
				blistener.busyStatus(new BusyEvent(this, BusyEvent.LONGBUSY, "Converting Image", percent));
			}

			for (int i = 0; i < width; i++)
				oy[i] = y;

			// Convert the coordinates
			double[] nx, ny; // Final coordinates
			double[] lon = ox;
			double[] lat = oy;

			// A null projection leaves coordinates as they are, on both the source and target
			// side.
			if (getProjection() != null)
			{
				getProjection().inverse(ox, oy, width, tlon, tlat);
				lon = tlon;
				lat = tlat;
			}

			nx = lon;
			ny = lat;
			if (newProj != null)
			{
				newProj.forward(lon, lat, width, tx, ty);
				nx = tx;
				ny = ty;
			}

			// Now add the values to the destination image.
			for (int i = 0; i < width; i++)
			{
				// The cast truncates toward zero, so values in (-1, 0) still land in column 0 or
				// row 0.
				int ii = (int) (nx[i] * xgrad + xoff);
				int jj = (int) (ny[i] * ygrad + yoff);
				if (ii < 0 || ii > width - 1 || jj < 0 || jj > height - 1) continue;

				// A later source pixel overwrites an earlier one hitting the same cell. Cells that
				// are never hit stay 0.
				remappedPixels[ii + rowOffsets[jj]] = origPixels[i + rowOffsets[j]];
			}

			y -= dy;
		}

		// The original buffer is reused for output. Filling reads only remappedPixels, so filled
		// cells never feed other fills.
		int[] newPixels = origPixels;
		System.arraycopy(remappedPixels, 0, newPixels, 0, remappedPixels.length);

		//
		// Fill every zero space with data from a neighbouring pixel, if available.
		//

		if (blistener != null) blistener.busyStatus(new BusyEvent(this, BusyEvent.LONGBUSY, "Interpolating Image", 0));

		int ii, jj, iii, jjj;
		int pixel, avg_red, avg_green, avg_blue, percent;
		int cell = 0;
		int nn, dist, min_dist, closest;
		// Room for a full 3x3 neighbourhood. The centre cell is always 0, so at most 8 are used.
		int[] reds = new int[9];
		int[] greens = new int[9];
		int[] blues = new int[9];
		for (int j = 0; j < height; j++)
		{
			if (blistener != null)
			{
				percent = (int) (100 * j / (double) (height - 1));
				blistener.busyStatus(new BusyEvent(this, BusyEvent.LONGBUSY, "Interpolating image", percent));
			}

			// cell advances with i across rows, so it always equals rowOffsets[j] + i.
			for (int i = 0; i < width; i++, cell++)
			{
				// Zero means unfilled, so a source pixel whose ARGB value is 0 is also treated as
				// a hole.
				if (remappedPixels[cell] != 0) continue;

				// Get all hit neighbours.
				nn = 0;
				for (jj = -1; jj <= 1; jj++)
				{
					jjj = j + jj;
					if (jjj < 0 || jjj > height - 1) continue;
					for (ii = -1; ii <= 1; ii++)
					{
						iii = i + ii;
						if (iii < 0 || iii > width - 1) continue;
						pixel = remappedPixels[rowOffsets[jjj] + iii];
						if (pixel != 0)
						{
							reds[nn] = (pixel >> 16) & 255;
							greens[nn] = (pixel >> 8) & 255;
							blues[nn] = pixel & 255;
							nn++;
						}
					}
				}
				// Interpolate (or not) as appropriate.
				if (nn == 0) continue;
				if (nn == 1)
				{
					// Alpha is forced opaque, because the neighbour's alpha was not kept.
					newPixels[cell] = 0xff000000 | (reds[0] << 16) | (greens[0] << 8) | blues[0];
					continue;
				}

				// Get the mean pixel value.
				avg_red = 0;
				avg_green = 0;
				avg_blue = 0;
				for (int k = 0; k < nn; k++)
				{
					avg_red += reds[k];
					avg_green += greens[k];
					avg_blue += blues[k];
				}
				avg_red /= nn;
				avg_green /= nn;
				avg_blue /= nn;

				// Now get the closest colour from the neighbourhood
				closest = -1;
				// The start value exceeds the largest possible distance of 765, so the first
				// neighbour always sets closest. The fill uses an existing neighbour colour
				// nearest the mean by summed channel difference, not the mean itself. Ties keep
				// the earlier neighbour.
				min_dist = 256 * 256 * 256;
				for (int k = 0; k < nn; k++)
				{
					dist = (avg_red - reds[k]);
					if (dist < 0) dist = -dist;
					// ii is reused here as scratch for the channel difference.
					ii = (avg_green - greens[k]);
					if (ii < 0) ii = -ii;
					dist += ii;

					ii = (avg_blue - blues[k]);
					if (ii < 0) ii = -ii;
					dist += ii;

					if (dist < min_dist)
					{
						min_dist = dist;
						closest = k;
					}
				}
				newPixels[cell] = 0xff000000 | (reds[closest] << 16) | (greens[closest] << 8) | blues[closest];
			}
		}

		MemoryImageSource newSource = new MemoryImageSource(width, height, newPixels, 0, width);
		Image newImage = Toolkit.getDefaultToolkit().createImage(newSource);

		if (blistener != null) blistener.busyStatus(new BusyEvent(this, BusyEvent.IDLE, "Interpolating Image", 100));

		return new GeoJavaImage(newImage, newExtent, newProj);
	}


	/**
	 * @return the image.
	 */
	public Image getImage()
	{
		return image;
	}


	/**
	 * @return the bounding rectangle of the image.
	 */
	public GeoRectangle getRegion()
	{
		return region;
	}


	/**
	 * @return the projection.
	 */
	public MapProjection getProjection()
	{
		return proj;
	}


	/**
	 * Frees up any resources used by the image.
	 */
	public void flush()
	{
		image.flush();
	}


	/**
	 * Returns the extent which encloses this shape.
	 */
	public GeoExtent getExtent()
	{
		return new GeoExtent(getRegion());
	}


	/**
	 * Return this shape's boundary as a polygon.
	 */
	public GeoPolygon getBoundary()
	{
		return getRegion().getBoundary();
	}


	/**
	 * @return the area of the rectangle in degrees.
	 */
	public double calculateArea()
	{
		GeoRectangle rect = getRegion();
		// Area is in the region's own units, with no projection applied.
		return rect.getWidth() * rect.getHeight();
	}


	/**
	 * @return 2.
	 */
	public int rank()
	{
		return 2;
	}


	public DimensionInfo[] getDimensions()
	{
		ImageLoader loader = new ImageLoader(null, getImage());
		int width = loader.getWidth();
		int height = loader.getHeight();

		// Uses the raw pixel count, unlike GeoGridBase, which passes the size minus one.
		DimensionInfo e1DimInfo = new DimensionInfo("e1", width);
		DimensionInfo e2DimInfo = new DimensionInfo("e2", height);

		return new DimensionInfo[]
		{ e1DimInfo, e2DimInfo };
	}
}
