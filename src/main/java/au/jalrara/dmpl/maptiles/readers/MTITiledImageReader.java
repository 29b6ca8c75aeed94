package au.jalrara.dmpl.maptiles.readers;

import au.jalrara.app.Args;
import au.jalrara.app.text.SequenceFormat;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.data.containers.GeoDataImage;
import au.jalrara.dmpl.data.containers.ImageData;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.data.handlers.NetCDFImageDataHandler;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoRectangle;
import au.jalrara.dmpl.geom.GeometryUtilities;
import au.jalrara.dmpl.maptiles.MapTile;
import au.jalrara.dmpl.maptiles.MapTileIterator;
import au.jalrara.dmpl.maptiles.MapTileRenderProperties;
import au.jalrara.dmpl.maptiles.MapTileSet;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.util.Screen;
import au.jalrara.server.command.Command;
import au.jalrara.server.command.CommandDecodeException;
import au.jalrara.server.command.CommandDecoder;
import au.jalrara.server.command.CommandDecoderConstants;
import au.jalrara.server.command.CommandInputStream;
import au.jalrara.server.command.CommandOutputStream;
import au.jalrara.server.command.CommandSyntaxException;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.HashMap;

/**
 * The class <code>MTITiledImageReader</code> provides a reader for the Tiled
 * Image File (.mti) file format.
 * 
 * 
 */
public class MTITiledImageReader extends MapTileReaderAdaptor
{
	/**
	 * The suffix used for MTI Files.
	 */
	public static String MTI_SUFFIX = ".mti";

	/**
	 * The string identifying the MTI file format.
	 */
	public static String MTI_STRING = "MTI-";

	/**
	 * The command identifying a MTI declaration.
	 */
	public static String MTI_COMMAND = "map-tile-images";

	/**
	 * The lowest supported version of the MTI Format.
	 */
	public static int[] MTI_MIN_VERSION = { 1 };

	/**
	 * The highest supported version of the MTI Format.
	 */
	public static int[] MTI_MAX_VERSION = { 1, 2 };

	/**
	 * The current version of the file format, written into generated MTI
	 * headers.
	 */
	public static int[] MTI_CURRENT_VERSION = { 1, 1 };

	/**
	 * The number of columns in the file.
	 */
	protected int ncols;

	/**
	 * The number of rows in the file.
	 */
	protected int nrows;

	/**
	 * The tiled filenames accessed by column and row index.
	 */
	protected String[][] tileFilenames;

	/**
	 * The name of the NetCDF variable this reader uses as the height variable,
	 * and to populate the corresponding map tile data object.
	 */
	protected String varName;

	/**
	 * The projection in which all coordinates for tile boundaries are provided.
	 */
	protected MapProjection projection;

	/**
	 * The nominal resolution of the data set.
	 */
	protected double resolution;

	/**
	 * The minimum easting of the first column of tiles.
	 */
	protected double minX;

	/**
	 * The maximum easting of the last column of tiles.
	 */
	protected double maxX;

	/**
	 * The minimum northing of the first row of tiles.
	 */
	protected double minY;

	/**
	 * The maximum northing of the last row of tiles.
	 */
	protected double maxY;

	/**
	 * Flag indicating whether or not the coordinate system used in the tiled
	 * image dataset is relative to centre of the main map or independent of
	 * this. For example, relative could be local grid to main grid whereas
	 * absolute coordinates are standard lat/lon.
	 */
	protected boolean relativeCoordinate = true;

	/**
	 * The cache used to store already read in map tiles.
	 */
	protected HashMap<String, ImageMapTile> cache = new HashMap<String, ImageMapTile>();

	/**
	 * Returns true if this reader can open and determine the structure of the
	 * specified file.
	 * 
	 * @param path
	 *            The path of the file to access.
	 * 
	 * @return True if the file is valid for reading.
	 */
	public final static boolean isValid(String path)
	{
		// A file is accepted when its first non-blank line starts with the version entry built
		// from MTI_MIN_VERSION. A missing or unreadable file also yields false rather than an
		// exception.
		boolean isTiledFile = true;
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(
					new FileInputStream(path)));
			String line;
			// Skip blank lines up to the first non-blank line or end of file.
			while ((line = r.readLine()) != null && line.trim().length() == 0)
			{
			}
			;
			if (line == null) isTiledFile = false;
			else if (line.length() < 1) isTiledFile = false;
			else if (!line.startsWith(constructVersionEntry(MTI_MIN_VERSION)))
				isTiledFile = false;
			r.close();
		} catch (IOException ex)
		{
			isTiledFile = false;
		}
		return isTiledFile;
	}

	/**
	 * Loads the MTI Header file and parses it, storing the information in this
	 * reader.
	 * 
	 * @param path
	 *            The path to the file.
	 * 
	 * @throws IOException
	 *             If something goes wrong accessing the file.
	 */
	public void open(String path) throws IOException
	{
		assert (path != null);
		this.path = path;
		File plf = new File(path);
		this.basepath = plf.getParent();
		FileReader pfr = new FileReader(path);
		CommandInputStream dc = new CommandInputStream(pfr);
		try
		{
			while (dc.isCommandAvailable())
			{
				// First command should be the block command,
				// get next command from header/dos data file...
				Command c = dc.nextCommand();
				String cmdName = c.getName();
				// Every top-level command must be the map-tile-images block. Any other tag aborts
				// the read with an IOException.
				if (!cmdName.equals(MTI_COMMAND))
					throw new CommandSyntaxException("Unexpected tag '"
							+ cmdName + "' in map tile image file.");
				else
				{
					CommandDecoder cd = new CommandDecoder(c);
					ncols = new Integer(cd.getParameterValue("ncols"));
					nrows = new Integer(cd.getParameterValue("nrows"));
					varName = cd.getParameterValue("variable-name");
					// Sized from the header before the tile sub-commands are read. Entries for
					// tiles not listed stay null.
					tileFilenames = new String[ncols][nrows];
					projection = MapProjection.getProjection(cd
							.getParameterValue("projection"));
					resolution = new Double(cd.getParameterValue("resolution"));
					minX = new Double(cd.getParameterValue("min-x"));
					maxX = new Double(cd.getParameterValue("max-x"));
					minY = new Double(cd.getParameterValue("min-y"));
					maxY = new Double(cd.getParameterValue("max-y"));
					// Coordinates default to relative. Only an explicit "absolute", in any case,
					// switches to geographic bounds.
					if (cd.contains("coordinates")
							&& cd.getParameter("coordinates")
									.getStringValue().equalsIgnoreCase(
											"absolute"))
						relativeCoordinate = false;

					Command[] tiles = cd.getSubCommands("tile", CommandDecoderConstants.MANDATORY,
							CommandDecoderConstants.MULTIPLE);
					for (int i = 0; i < tiles.length; i++)
					{
						CommandDecoder cd2 = new CommandDecoder(tiles[i]);
						int col = new Integer(cd2.getParameterValue("column"));
						int row = new Integer(cd2.getParameterValue("row"));
						// Column and row are 1-based in the file and stored 0-based. For example,
						// column 1, row 3 goes to [0][2].
						tileFilenames[col - 1][row - 1] = cd2
								.getParameterValue("filename");
						cd2.decodingComplete();
					}
					cd.decodingComplete();
				}
			}
		} catch (ParseException ex)
		{
			// Decoding failures are rethrown as IOException carrying only the message, so callers
			// handle a single exception type.
			throw new IOException(ex.getMessage());
		} catch (CommandSyntaxException ex)
		{
			throw new IOException(ex.getMessage());
		} catch (CommandDecodeException ex)
		{
			throw new IOException(ex.getMessage());
		} catch (EOFException ex)
		{
			// End of the header file reached.
		} finally
		{
			dc.close();
		}
	}

	/**
	 * Closes the file.
	 * 
	 * @throws IOException
	 *             If closing the file causes an exception.
	 */
	public void close() throws IOException
	{
		// NetCDF tiles are only left open long enough to read data
		// so the close will not need to do anything.
	}

	/**
	 * Gets the specified tile in the tile map set.
	 * 
	 * @param tileKey
	 *            The key for the tile, in the form <row number>:
	 *            <column number>.
	 * @throws IOException
	 *             Thrown when there is a problem getting the given tile.
	 */
	public MapTile getMapTile(String tileKey) throws IOException
	{
		try
		{
			String[] fields = StringSupport.split(tileKey, ":", 2);
			assert (fields.length == 2);
			// The key is "row:col" with 0-based indices, as produced by getMapTileIterator. The
			// array itself is indexed column first.
			int row = new Integer(fields[0]).intValue();
			int col = new Integer(fields[1]).intValue();
			// A tile whose filename is "n/a" has no data, and null is returned instead of a tile.
			if (tileFilenames[col][row] == null
					|| tileFilenames[col][row].equalsIgnoreCase("n/a"))
				return null;
			String filename = locateFilePath(basepath, tileFilenames[col][row]);
			if (filename == null)
				throw new FileNotFoundException(
						"Unable to open the map tile file '"
								+ tileFilenames[col][row] + "'.");
			trace("getMapTile", "Atempting to open tile: " + tileKey + " at: "
					+ filename);
			DataHandler dhand = DataHandlerFactory.getDataHandler(filename);
			if (dhand instanceof NetCDFImageDataHandler)
			{
				// Use data handler...
				// Read in all data...
				dhand.init();
				NetCDFImageDataHandler imageHandler = (NetCDFImageDataHandler) dhand;
				DataVariable var = dhand.getVariable(varName);
				// Requests the full index range of every dimension of the variable. Together with
				// frame 0 below, this reads one whole frame.
				RangeSet[] dimset = new RangeSet[var.getDimensions().size()];
				for (int i = 0; i < dimset.length; i++)
					dimset[i] = new RangeSet(0, var.getDimensions().dimensionAt(
							i).getSize() - 1);
				// Currently only single frames of the image dataset are imported
				// for use with tiles.
				ImageData data = imageHandler.getImageData(new DataViewRequest(
						var.getName(), new RangeSet(0), dimset,
						DataViewRequest.HORIZONTAL_VIEW));
				return createImageTile(tileKey, data, var,
						imageHandler.getRegion(var), imageHandler.getProjection());
			} else
				throw new DataException("'" + filename
						+ "' is not an image file as expected.");
		} catch (DataException ex)
		{
			// Data errors are rethrown as IOException, matching the other failures of this method.
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Create a image map tile for this reader.
	 * 
	 * @param tileKey
	 *            The tile key.
	 * @param data
	 *            The data for the tile.
	 * @param var
	 *            The data variable served by the tile.
	 * @param region
	 * 			  The region geographical extents of the map tile. 
	 * @param proj
	 * 			  The projection of the map tile.
	 * 
	 * @return The MapTile object which can graphically represent the tile data.
	 */
	protected ImageMapTile createImageTile(String tileKey, ImageData data, DataVariable var, GeoRectangle region, MapProjection proj)
	{
		return new ImageMapTile(tileKey, data, var, region, proj);
	}

	/**
	 * Gets the extent of the map data set.
	 * 
	 * @return The extent of the map data set.
	 */
	public GeoExtent getExtent()
	{
		// Relative bounds are in the header projection and are converted to geographic. Absolute
		// bounds are returned unchanged, as origin plus width and height.
		if (relativeCoordinate)
			return GeometryUtilities.getGeogExtent(new GeoExtent(minX, minY,
					maxX - minX, maxY - minY), projection);
		else
			return new GeoExtent(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Returns the iterator of maptile keys which should be used for a given map
	 * and scale.
	 * 
	 * @param extent
	 *            The spatial extent of the current map.
	 * @param res
	 *            The scale of the map.
	 * @return The iterator which provides the tiles for the current extent and
	 *         at the given scale.
	 * @throws IOException
	 *             If there is a problem accessing the file.
	 */
	public MapTileIterator getMapTileIterator(GeoExtent extent, double res)
			throws IOException
	{
		int r1, r0, c1, c0;
		int n, m, k;

		GeoExtent pr = extent;
		/*
		 * If the current extent of the map uses a different coordinate system
		 * from the geographic (lat/lon) then it needs to be converted before
		 * the intersection with the extent of the tiles can be calculated.
		 * (which is always in the same coordinate system as the map data
		 * referred to by the tiles.
		 */
		if (relativeCoordinate)
			pr = GeometryUtilities.getProjExtent(pr, projection);
		// Get the row/column range to cover the current extent...
		c0 = (int) Math.floor((ncols - 1) * (pr.getMinX() - minX)
				/ (maxX - minX));
		// Tile indices scale over ncols - 1 intervals. For example, with ncols 4, minX 0 and maxX
		// 400, an extent from 150 to 250 gives c0 = floor(1.125) = 1 and c1 = ceil(1.875) = 2.
		c1 = (int) Math.ceil((ncols - 1) * (pr.getMaxX() - minX)
				/ (maxX - minX));
		r0 = (int) Math.floor((nrows - 1) * (pr.getMinY() - minY)
				/ (maxY - minY));
		r1 = (int) Math.ceil((nrows - 1) * (pr.getMaxY() - minY)
				/ (maxY - minY));
		// The swap keeps the range ordered even if the conversion has reversed min and max.
		if (c0 > c1)
		{
			int t = c0;
			c0 = c1;
			c1 = t;
		}
		if (r0 > r1)
		{
			int t = r0;
			r0 = r1;
			r1 = t;
		}
		// Ensure a margin ...
		c0--;
		// One extra tile is added on each side, then clamped. In the example above, 1..2 widens to
		// 0..3, and with ncols 4 it stays 0..3.
		c1++;
		r0--;
		r1++;
		// Constrain to valid ranges...
		c0 = Math.min(Math.max(c0, 0), ncols - 1);
		c1 = Math.min(Math.max(c1, 0), ncols - 1);
		r0 = Math.min(Math.max(r0, 0), nrows - 1);
		r1 = Math.min(Math.max(r1, 0), nrows - 1);
		// Now get the actual range...
		n = Math.abs(r1 - r0 + 1);
		m = Math.abs(c1 - c0 + 1);
		// After clamping, both counts are at least 1.
		if ((n * m) < 0)
			throw new IllegalArgumentException("Extent: " + extent
					+ " does not lead to valid ranges [ 0 > " + (n * m));
		String[] tileKeys = new String[n * m];
		k = 0;
		for (int j = 0; j < n; j++)
		{
			for (int i = 0; i < m; i++)
			{
				int col = c0 + i;
				int row = r0 + j;
				// Keys are row-major and 0-based, in the "row:col" form that getMapTile parses.
				tileKeys[k] = row + ":" + col;
				k++;
			}
		}

		return new MapTileIterator(tileKeys, tileKeys.length);
	}

	/**
	 * The map tile object is an image tile and is only responsible for drawing
	 * its data.
	 * 
	 * 
	 */
	protected class ImageMapTile implements MapTile, ImageObserver
	{
		/**
		 * The map tile key.
		 */
		private String key;

		/**
		 * The image data.
		 */
		private ImageData imageData;

		/**
		 * The data variable being viewed.
		 */
		private DataVariable dataVariable;



		/**
		 * The geographical extents of the image data.
		 */
		private GeoRectangle region;

		/**
		 * The map projection .
		 */
		private MapProjection proj;

		/**
		 * The repsective fully populated geo data image.
		 */
		private GeoDataImage image = null;

		/**
		 * Creates a new ImageMapTile object.
		 * 
		 * @param key
		 *            The map tile key.
		 * @param imageData
		 *            The image data of the tile.
		 * @param dataVariable
		 *            The data variable being viewed.
		 * @param region
		 *            The geographical extents of the image data.
		 * @param proj
		 *            The map projection of the tile.
		 */
		public ImageMapTile(String key, ImageData imageData,
				DataVariable dataVariable, GeoRectangle region,
				MapProjection proj)
		{
			this.key = key;
			this.imageData = imageData;
			this.dataVariable = dataVariable;
			this.region = region;
			this.proj = proj;
		}

		/**
		 * Draws the tile. The image data is remapped to the projection of the
		 * map plot region graphics and drawn into the screen bounds of its
		 * extent, using the colour axis and limits of the render properties.
		 * Nothing is drawn unless the render properties are
		 * TiledImageRenderProperties.
		 * 
		 * @param g
		 *            graphics context.
		 * @param mg
		 *            map plot region graphics to be used to draw this tile.
		 * @param mq
		 * 				The map tile attributes used in rendering.
		 * @throws PlotException
		 */
		public void draw(Graphics g, MapPlotRegionGraphics mg, MapTileRenderProperties mq)
				throws PlotException
		{
			if (mq != null && mq instanceof TiledImageRenderProperties)
			{
				TiledImageRenderProperties prefs = (TiledImageRenderProperties)mq;
				GeoDataImage image = new GeoDataImage(imageData, dataVariable,
						prefs.getColourAxis(), region, proj);
				// Each draw builds a fresh image from the colour axis in the render properties.
				// The cached image field is not used for drawing.
				image = image.remap(mg.getProjection());
				GeoExtent e = image.getExtent();
				GeoPoint p2d = mg.toScreen(new GeoPoint(e.getMinX(),
						e.getMinY()));
				Point p1 = Screen.toDevice(p2d);
				p2d = mg.toScreen(new GeoPoint(e.getMaxX(), e.getMaxY()));
				Point p2 = Screen.toDevice(p2d);
				// Screen y grows downward, so the top edge comes from the max corner. For example,
				// p1 (10,200) and p2 (110,100) give x 10, y 100, width 101, height 101, with both
				// corners included.
				Rectangle screenBounds = new Rectangle(p1.x, p2.y, p2.x - p1.x
						+ 1, p1.y - p2.y + 1);
				Image si = image.getImage(prefs.getLower(), prefs.getUpper());
				g
						.drawImage(si, screenBounds.x, screenBounds.y,
								screenBounds.width, screenBounds.height, this);
				// Releases the resources of the drawn image. A new one is created on the next
				// draw.
				si.flush();
			}
		}

		/**
		 * Gets the height property of the tile at the given point.
		 * 
		 * @param pt
		 *            The point in map coordinates.
		 * 
		 * @return The properties at the point, or null if there is no value.
		 */
		public IndexedProperties get(GeoPoint pt)
		{
			// The point is forward projected before lookup. A NaN value yields null rather than a
			// property set.
			double value = getValue(pt,1);
			IndexedProperties ip = null;
			if (! Double.isNaN(value))
			{
				ip = new IndexedProperties();
				ip.add("height",value + " m" );
			}
			return ip;
		}

		/**
		 * Gets the image value at a point. A transition of 1 projects the
		 * point forward, -1 inverse projects it, any other value uses the
		 * point as given.
		 */
		public double getValue(GeoPoint pt, int projZone)
		{
			GeoDataImage image = getGeoDataImage();
			// Without a projection, the point is always used as given, whatever projZone says.
			if (projZone == 1 && proj != null)
			{
				GeoPoint en = new GeoPoint();
				proj.forward(pt,en);
				return image.getValueByXY(en.getX(), en.getY());
			}
			else if (projZone == -1 && proj != null)
			{
				GeoPoint en = new GeoPoint();
				proj.inverse(pt,en);
				return image.getValueByXY(en.getX(), en.getY());
			}
			else
			{
				return image.getValueByXY(pt.getX(), pt.getY());
			}
		}

		/**
		 * Gets the a generic object based on an extent. If there is no tile
		 * defined over the given extent ... null is returned.
		 * 
		 * @param extent
		 *            The extent to get the key for.
		 * 
		 * @return The generic tile object over the given extent.
		 */
		public Object get(GeoExtent extent)
		{
			GeoDataImage image = getGeoDataImage();
			Object o = null;
			GeoExtent translatedExtent = new GeoExtent();
			GeoPoint enll = new GeoPoint();
			GeoPoint enur = new GeoPoint();
			GeoPoint xy = new GeoPoint(extent.getMinX(), extent.getMinY());
			proj.forward(xy, enll);
			xy = new GeoPoint(extent.getMaxX(), extent.getMaxY());
			proj.forward(xy, enur);
			translatedExtent.setExtent(enll, enur);
			System.out.println("" + translatedExtent);
			System.out.println("" + region);
			imageData.getHeight();
			image.getDimensions();

			if (!region.intersects(translatedExtent)) return null;
			new GeoExtent(region
					.createIntersection((Rectangle2D) translatedExtent));
			return o;
		}

		/**
		 * Returns the centre point of the region of this data item.
		 * 
		 * @return geographical point for the centre of the region of data.
		 */
		public GeoPoint getRegionCentre()
		{
			return getGeoDataImage().getRegionCentre();
		}

		/**
		 * Returns the geographical point for the centre of a cell.
		 * 
		 * @param cellPosition
		 *            for the position of the cell.
		 * 
		 * @return geographical point for the centre of the cell.
		 */
		public GeoPoint getRegionCellCentre(GeoPoint cellPosition)
		{
			return getGeoDataImage().getRegionCellCentre(cellPosition);
		}

		/**
		 * Gets the extent of the region (in geographical coordinates).
		 * 
		 * @return the extent of the plot data.
		 */
		public GeoExtent getRegionExtent()
		{
			return getGeoDataImage().getExtent();
		}

		/**
		 * Empty image update.
		 */
		public boolean imageUpdate(Image img, int infoflags, int x, int y,
				int width, int height)
		{
			// Under the ImageObserver contract, returning true asks for further updates of the
			// image.
			return true;
		}

		/**
		 * Gets the GeoDataImage object for this map tile or constructs and
		 * retrieves it if it has not already been created.
		 * 
		 * @return The GeoDataImage which backs the map tile.
		 */
		private GeoDataImage getGeoDataImage()
		{
			if (image == null)
				image = new GeoDataImage(imageData, dataVariable,
						new ColourAxis(),
						region, proj);
			return image;
		}
	}

	/**
	 * The class <code>NotifyAddMapTile</code> is used to notify map tile
	 * added event operations.
	 * 
	 * 
	 */
	class NotifyAddMapTile implements Runnable
	{
		MapTileSet mapTileSet;
		MapTile mapTile;

		NotifyAddMapTile(MapTileSet mapTileSet, MapTile mapTile)
		{
			this.mapTileSet = mapTileSet;
			this.mapTile = mapTile;
		}

		public void run()
		{
			mapTileSet.addMapTile(mapTile);
		}
	}

	/**
	 * The class <code>NotifyFinished</code> is used to notify finished
	 * operations.
	 * 
	 * 
	 */
	class NotifyFinished implements Runnable
	{
		MapTileSet mapTileSet;
		int state;
		String message;

		NotifyFinished(MapTileSet mapTileSet, int state)
		{
			this.mapTileSet = mapTileSet;
			this.state = state;
			message = null;
		}

		NotifyFinished(MapTileSet mapTileSet, int state, String message)
		{
			this.mapTileSet = mapTileSet;
			this.state = state;
			this.message = message;
		}

		public void run()
		{
			// The message must be set before the state, because setFinishedState passes the
			// current message to listeners.
			mapTileSet.setErrorMessage(message);
			mapTileSet.setFinishedState(state);
		}
	}

	/**
	 * @return Returns the full path of the file this reader is reading.
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Constructs the version entry line for MTI headers.
	 * 
	 * @param versions
	 *            The versions to include as supported format versions.
	 * 
	 * @return The MTI version indicator entry.
	 */
	public static String constructVersionEntry(int[] versions)
	{
		return "# " + MTI_STRING + SequenceFormat.FORMAT2.format(versions);
	}

	/**
	 * Generates an MTI header file for an image dataset.
	 * 
	 * @param args
	 *            The command line arguments.
	 */
	public static void main(String args[])
	{
		Args lin = new Args(args);

		int ncols = 0, nrows = 0;
		String varname = "height", format = "#0_#0", output = "", suffix = "", path = "";
		if (!lin.contains("-c"))
		{
			System.out.println("Require argument -c columns");
			// A missing required argument prints a notice and exits with status 0.
			System.exit(0);
		} else
			ncols = lin.getInteger("-c");
		if (!lin.contains("-r"))
		{
			System.out.println("Require argument -r rows");
			System.exit(0);
		} else
			nrows = lin.getInteger("-r");
		if (!lin.contains("-f"))
		{
			System.out.println("Require argument -f number format string");
			System.exit(0);
		} else
			format = lin.getProperty("-f");
		if (!lin.contains("-o"))
		{
			System.out.println("Require argument -o file");
			System.exit(0);
		}
		if (!lin.contains("-x"))
		{
			System.out.println("Require argument -x suffix");
			System.exit(0);
		} else
			suffix = lin.getProperty("-x");
		if (lin.contains("-p"))
			path = lin.getProperty("-p");
		SequenceFormat formatter = new SequenceFormat(format);
		output = lin.getOutput();
		// The .mti suffix is appended when absent, so "tiles" becomes "tiles.mti".
		if (!output.endsWith(MTI_SUFFIX)) output += MTI_SUFFIX;
		int[] tm = new int[2];
		String filename;
		try
		{
			PrintWriter w = new PrintWriter(new FileWriter(output));
			// The version line comes first, because isValid checks the first non-blank line.
			w.println(constructVersionEntry(MTI_CURRENT_VERSION));
			w.println();
			CommandOutputStream dc = new CommandOutputStream(w);
			Command c = new Command(MTI_COMMAND);
			c.addParameter("ncols", ncols);
			c.addParameter("nrows", nrows);
			c.addParameter("variable-name", varname);
			c.addParameter("projection", "proj|merc,lon_0|135");
			// These placeholders must be replaced with numbers before open can parse the file.
			c.addParameter("resolution", "<TODO>");
			c.addParameter("min-x", "<TODO>");
			c.addParameter("max-x", "<TODO>");
			c.addParameter("min-y", "<TODO>");
			c.addParameter("max-y", "<TODO>");
			c.addParameter("coordinates", "<TODO>");
			// Columns and rows are written 1-based, as open expects. Each filename is formatted
			// from the pair {column, row} plus the suffix.
			for (int i = 1; i <= ncols; i++)
				for (int j = 1; j <= nrows; j++)
				{
					Command sc = new Command("tile");
					sc.addParameter("column", i);
					sc.addParameter("row", j);
					tm[0] = i;
					tm[1] = j;
					filename = NetIOUtils.conformPath(path,
							formatter.format(tm) + suffix);
					sc.addParameter("filename", filename);
					c.addCommand(sc);
				}
			dc.sendCommand(c);
			w.flush();
			w.close();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
