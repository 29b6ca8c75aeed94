/*
 * Shows one nested tiled image as several copies placed along the x axis. The constructor reads
 * the core reader's path and extent and builds one OffsetNestedTileImageReader per offset, keyed
 * by the offset's text. It widens the x range so that every copy fits, then closes the core
 * reader. getMapTileIterator puts the offset key in front of every tile key, and getMapTile strips
 * that prefix to send the rest of the key to the matching copy. Each copy shifts its nested files'
 * x bounds while decoding and opens MTI-format tiles through OffsetTiledImageReader. That reader
 * also shifts a Mercator central meridian by the same offset.
 */
package au.jalrara.dmpl.maptiles.readers;

import au.jalrara.app.text.StringSupport;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.data.containers.ImageData;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.data.handlers.NetCDFImageDataHandler;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.maptiles.MapTile;
import au.jalrara.dmpl.maptiles.MapTileFactory;
import au.jalrara.dmpl.maptiles.MapTileIterator;
import au.jalrara.dmpl.maptiles.MapTileReader;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.proj.Mercator;
import au.jalrara.server.command.Command;
import au.jalrara.server.command.CommandDecodeException;
import au.jalrara.server.command.CommandDecoder;
import au.jalrara.server.command.CommandDecoderConstants;
import au.jalrara.server.command.CommandInputStream;
import au.jalrara.server.command.CommandSyntaxException;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A map tile reader which combines several copies of a nested tiled image,
 * each shifted along the x axis by an offset.
 * */
public class RecurrentNestedTiledImageReader implements MapTileReader {
	
	public static final String DELIMITER = ":";
	/**
	 * String.valueOf(0.0) gives this same text, so the unshifted copy's key has the same form as
	 * the keys built from nonzero offsets.
	 */
	public static final String COREREADER = "0.0";

	private GeoExtent extent;
	private String path;
	/**
	 * Maps an offset's text to the copy shifted by that offset. A repeated offset value writes to
	 * the same key, so only one copy is kept for each value.
	 */
	private HashMap<String, MapTileReader> readers = new HashMap<String, MapTileReader>();

	/**
	 * Only the core reader's path and extent are used. Each copy, including the unshifted one,
	 * reopens that path.
	 */
	public RecurrentNestedTiledImageReader(MapTileReader corereader, double[] extent_offsets) {
		this.path=corereader.getPath();
		readers.put(COREREADER, new OffsetNestedTileImageReader(path, 0));
		GeoExtent extnt = corereader.getExtent();
		double width = extnt.width;
		double lower = extnt.x;
		double upper =  lower+width;
		double ll = lower;
		double lu = upper;
		for(int i=0;i<extent_offsets.length;i++){
			// A zero offset is skipped because the COREREADER entry already covers it.
			if(extent_offsets[i]!=0){
				readers.put(String.valueOf(extent_offsets[i]), new OffsetNestedTileImageReader(path, extent_offsets[i]));
				// Negative offsets can only lower the left edge and positive ones can only raise
				// the right edge. For example, x=100 and width=60 with offsets {-360, 360} give
				// ll=-260 and lu=520.
				if(extent_offsets[i] < 0)
					ll = Math.min(ll, lower + extent_offsets[i]);
				else
					lu = Math.max(lu, upper + extent_offsets[i]);
			}
		}
		// The y range and height come unchanged from the core extent; only x is widened. In the
		// example above the width becomes 780.
		this.extent = new GeoExtent(ll, extnt.y, lu-ll, extnt.height);
		// Any failure while closing the core reader is ignored, so construction still succeeds.
		try{
			corereader.close();
		}
		catch(Exception e){}
	}

	@Override
	public void close() throws IOException {
		Iterator it = readers.values().iterator();
		while(it.hasNext())
			((MapTileReader)it.next()).close();
		
	}

	@Override
	public GeoExtent getExtent() {
		return extent;
	}

	@Override
	public MapTile getMapTile(String key) throws IOException {
		// The key must contain the delimiter. A key without it makes indexOf return -1, and
		// substring then throws StringIndexOutOfBoundsException.
		int i = key.indexOf(DELIMITER);
		String prefix = key.substring(0,i);
		if(readers.containsKey(prefix))
			return readers.get(prefix).getMapTile(key.substring(i+DELIMITER.length()));
		// A prefix that names no copy gives null rather than an exception.
		return null;
	}

	@Override
	public MapTileIterator getMapTileIterator(GeoExtent r, double resolution)
			throws IOException {
		Vector keyys = new Vector();		
		// Copies are visited in HashMap order, so the keys from different offsets come out in no
		// fixed order. Within one copy, the keys keep the order that copy gives them.
		Iterator it = readers.keySet().iterator();
		while(it.hasNext()){
			String key = (String) it.next();
			MapTileReader reader = readers.get(key); 
			MapTileIterator iterator = reader.getMapTileIterator(r, resolution);
			while(iterator.hasNext()){
				keyys.add(key+DELIMITER+iterator.next());
			}
		}
		String[] keys = new String[keyys.size()];
		for(int i=0;i<keyys.size();i++)
			keys[i] = (String)keyys.elementAt(i);
		return new MapTileIterator(keys, keyys.size());
	}

	@Override
	public void open(String path) throws IOException {
		// Every copy is reopened with the same path, and each one reparses it with its own offset.
		Iterator it = readers.values().iterator();
		while(it.hasNext())
			((MapTileReader)it.next()).open(path);
	}

	/**
	 * Rebuilds the nested-file tree with x bounds moved by offset, so tile matching and the extent
	 * work in shifted coordinates.
	 */
	protected class OffsetNestedTileImageReader extends NestedTiledImageReader {

		private double offset =0;
		MapTileReader reader;

		/**
		 * offset must be set before open, because open calls the overridden decodeMapTileFiles,
		 * which reads it. A failed open is only printed, which leaves mtTree unset.
		 */
		public OffsetNestedTileImageReader(String path, double offset) {
			this.offset = offset;
			try {
				open(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Matches the base decoding except that offset is added to min-x and max-x.
		 */
		@Override
		protected ArrayList<NestedTiledImageReader.MapTileFile> decodeMapTileFiles(CommandDecoder cd)
				throws ParseException, CommandSyntaxException, CommandDecodeException,
				EOFException {
			ArrayList<NestedTiledImageReader.MapTileFile> files = null;

			Command nested[] = cd.getSubCommands("map-tiles", CommandDecoderConstants.OPTIONAL,
					CommandDecoderConstants.MULTIPLE);

			if (nested != null) {
				files = new ArrayList<NestedTiledImageReader.MapTileFile>();

				for (int i = 0; i < nested.length; i++) {
					CommandDecoder cd2 = new CommandDecoder(nested[i]);
					// Ids are given depth-first, starting at 1, and a parent takes its id before
					// its children. For example, two top-level files with one child each get ids 1
					// and 3, and the children get 2 and 4.
					int id = mtMap.size() + 1;

					NestedTiledImageReader.MapTileFile mti = new NestedTiledImageReader.MapTileFile();
					mti.id = id;
					mti.filename = cd2.getParameterValue("filename");
					mti.threshold = (new Double(cd2.getParameterValue("threshold")))
							.doubleValue() / 111120.0;

					double minX = new Double(cd2.getParameterValue("min-x")).doubleValue() + offset;
					double maxX = new Double(cd2.getParameterValue("max-x")).doubleValue() + offset;
					double minY = new Double(cd2.getParameterValue("min-y")).doubleValue();
					double maxY = new Double(cd2.getParameterValue("max-y")).doubleValue();
					mti.extent = new GeoExtent(minX, minY, maxX - minX, maxY - minY);
					files.add(mti);
					mtMap.put(new Integer(id), mti);

					mti.children = decodeMapTileFiles(cd2);
					cd2.decodingComplete();
				}
				return files;
			} else {
				return files;
			}
		}

		@Override
		public MapTileIterator getMapTileIterator(final GeoExtent r, final double res)
				throws IOException {

			// Find all the files that intersect this one.
			ArrayList<NestedTiledImageReader.MapTileFile> files = findMapTileFilePath(
					mtTree, r, res);

			ArrayList<String> newKeys = new ArrayList<String>();
			for (int i = 0; i < files.size(); i++) {
				NestedTiledImageReader.MapTileFile file = files.get(i);
				MapTileReader reader = null;
				Integer id = new Integer(file.id);

				// Here readers resolves to the inherited Integer-keyed map of nested-file readers,
				// not the outer offset-keyed map.
				if (readers.containsKey(id)) {
					reader = readers.get(id);
				} else {
					String filename = locateFilePath(basepath, file.filename);

					if (filename == null) {
						throw new FileNotFoundException(
								"Unable to open the map tile file '" + file.filename
										+ "'.");
					} else {
						// Files that pass the MTI check get a reader that applies this copy's
						// offset. Any other format comes from the factory with no shift.
						if (OffsetTiledImageReader.isValid(filename)) {
							reader = new OffsetTiledImageReader(offset, filename);
						} else {
							reader = MapTileFactory.getInstance().getMapTileReader(
									filename);
						}
						readers.put(id, reader);
					}
				}

				// Build the iterator and add it to the collection.
				MapTileIterator iterator = reader.getMapTileIterator(r, res);

				while (iterator.hasNext()) {
					String key = iterator.next();
					newKeys.add(file.id + ":" + key);
				}
			}

			if (newKeys.size() > 0) {
				String keys[] = new String[newKeys.size()];
				newKeys.toArray(keys);
				return new MapTileIterator(keys, keys.length);
			} else {
				return new MapTileIterator(null, 0);
			}
		}
	}


	// ----------------------------------------------------------------------
	// Inner classes which support offset tiled image files.
	// ----------------------------------------------------------------------

	/**
	 * Defines a tile map image which uses NetCDF image files to support the
	 * data represented, shifted along the x axis by an offset. This tiled
	 * format supports 4 bounding box attributes which are: (1) Min X (2) Max X
	 * (3) Min Y (4) Max Y
	 * 
	 * 
	 */
	protected class OffsetTiledImageReader extends MTITiledImageReader {

		double offset;

		protected OffsetTiledImageReader(double offset) {
			this.offset = offset;
		}

		protected OffsetTiledImageReader(double offset, String filename) throws IOException {
			this(offset);
			open(filename);
		}

		/**
		 * Reads a single map-tile-images header. Reaching end of file simply ends the loop, and
		 * parse errors are rethrown as IOException.
		 */
		@Override
		public void open(String path) throws IOException {
			assert path != null;

			this.path = path;
			basepath = new File(path).getParent();

			FileReader reader = new FileReader(path);
			CommandInputStream dc = new CommandInputStream(reader);
			try {
				while (dc.isCommandAvailable()) {
					Command c = dc.nextCommand();
					String cmdName = c.getName();

					if (cmdName.equals("map-tile-images")) {
						CommandDecoder cd = new CommandDecoder(c);
						// Read the header...
						ncols = new Integer(cd.getParameterValue("ncols"));
						nrows = new Integer(cd.getParameterValue("nrows"));
						varName = cd.getParameterValue("variable-name");
						tileFilenames = new String[ncols][nrows];
						projection = MapProjection.getProjection(cd
								.getParameterValue("projection"));
						// Only a Mercator projection is rebuilt, with its central meridian moved
						// by offset. Any other projection is used as it was read.
						if (projection instanceof Mercator) {
							projection = new Mercator(
									((Mercator) projection).getCentralMeridian() + offset);
						}

						resolution = new Double(cd.getParameterValue("resolution")).doubleValue();
						minX = new Double(cd.getParameterValue("min-x")).doubleValue();
						maxX = new Double(cd.getParameterValue("max-x")).doubleValue();
						minY = new Double(cd.getParameterValue("min-y")).doubleValue();
						maxY = new Double(cd.getParameterValue("max-y")).doubleValue();
						// Read as the MTI reader reads it, so that decodingComplete accepts it.
						if (cd.contains("coordinates")
								&& cd.getParameter("coordinates").getStringValue()
										.equalsIgnoreCase("absolute"))
							relativeCoordinate = false;

						// At least one tile entry is required. The column and row in the file are
						// 1-based, and they are converted to 0-based indexes when stored.
						Command tiles[] = cd.getSubCommands("tile", CommandDecoderConstants.MANDATORY,
								CommandDecoderConstants.MULTIPLE);

						for (int i = 0; i < tiles.length; i++) {
							CommandDecoder cd2 = new CommandDecoder(tiles[i]);
							int col = new Integer(cd2.getParameterValue("column"))
									.intValue();
							int row = new Integer(cd2.getParameterValue("row")).intValue();
							tileFilenames[col - 1][row - 1] = cd2
									.getParameterValue("filename");
							cd2.decodingComplete();
						}
						cd.decodingComplete();
					} else {
						throw new CommandSyntaxException("Unexpected tag '" + cmdName
								+ "' in map tile image file.");
					}
				}
			} catch (ParseException ex) {
				throw new IOException(ex.getMessage());
			} catch (CommandSyntaxException ex) {
				throw new IOException(ex.getMessage());
			} catch (CommandDecodeException ex) {
				throw new IOException(ex.getMessage());
			} catch (EOFException ex) {

			} finally {
				dc.close();
			}
		}

		/**
		 * The key holds two 0-based indexes separated by the delimiter. The first indexes the
		 * second array dimension and the second indexes the first, matching how the keys are read
		 * below.
		 */
		@Override
		public MapTile getMapTile(String key) throws IOException {
			try {
				String[] fields = StringSupport.split(key, DELIMITER, 2);
				assert fields.length == 2;

				int row = new Integer(fields[0]).intValue();
				int col = new Integer(fields[1]).intValue();

				// A tile left out of the header, or one marked "n/a", has no image, so null is
				// returned.
				if (tileFilenames[col][row] == null
						|| tileFilenames[col][row].equalsIgnoreCase("n/a"))
					return null;

				String filename = locateFilePath(basepath, tileFilenames[col][row]);

				if (filename == null) {
					throw new FileNotFoundException(
							"Unable to open the map tile file '" + tileFilenames[col][row]
									+ "'.");
				} else {
					DataHandler dataHandler = DataHandlerFactory.getDataHandler(filename);
					if (dataHandler instanceof NetCDFImageDataHandler) {

						dataHandler.init();
						NetCDFImageDataHandler imageHandler = (NetCDFImageDataHandler) dataHandler;

						DataVariable dataVariable = ((NetCDFImageDataHandler) dataHandler)
								.getVariable(varName);

						// Asks for every index along every dimension of the variable, from 0 to
						// size-1, so the whole image is read.
						RangeSet[] dimset = new RangeSet[dataVariable.getDimensions()
								.size()];
						for (int i = 0; i < dimset.length; i++)
							dimset[i] = new RangeSet(0, dataVariable.getDimensions()
									.dimensionAt(i).getSize() - 1);
						ImageData data = imageHandler.getImageData(new DataViewRequest(
								dataVariable.getName(), new RangeSet(0), dimset,
								DataViewRequest.HORIZONTAL_VIEW));
						return createImageTile(key, data, dataVariable,
								imageHandler.getRegion(dataVariable), projection);
					} else {
						throw new DataException("'" + filename
								+ "' is not an image file as expected.");
					}
				}
			} catch (DataException ex) {
				throw new IOException(ex.getMessage());
			}
		}
	}

	/**
	 * Returns the core reader's path, which is also the path every copy opened.
	 */
	@Override
	public String getPath() {
		return path;
	}
	
}
