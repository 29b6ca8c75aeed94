package au.jalrara.dmpl.maptiles.readers;

import au.jalrara.app.text.StringSupport;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.maptiles.MapTile;
import au.jalrara.dmpl.maptiles.MapTileFactory;
import au.jalrara.dmpl.maptiles.MapTileIterator;
import au.jalrara.dmpl.maptiles.MapTileReader;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.server.command.Command;
import au.jalrara.server.command.CommandDecodeException;
import au.jalrara.server.command.CommandDecoder;
import au.jalrara.server.command.CommandDecoderConstants;
import au.jalrara.server.command.CommandInputStream;
import au.jalrara.server.command.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple tiled image file reader with support for nested maps.
 *
 */
public class NestedTiledImageReader extends MapTileReaderAdaptor {

	protected String						basepath;

	protected String path;
	
	protected ColourAxis colourAxis;

	protected ArrayList<MapTileFile>	mtTree;

	protected HashMap<Integer, MapTileFile>	mtMap =
			new HashMap<Integer, MapTileFile>();

	// Readers of the nested map tile files, keyed by map tile file id, so
	// that tile keys can be resolved back to the reader that produced them.

	protected HashMap<Integer, MapTileReader>	readers =
			new HashMap<Integer, MapTileReader>();

	
	/**
	 * Creates a new nested tiled image reader with a default colour axis.
	 */
	public NestedTiledImageReader() {
		this(new ColourAxis());
	}

	
	public NestedTiledImageReader(ColourAxis colourAxis) {
		this.colourAxis = colourAxis;
	}

	
	public ColourAxis getColourAxis() {
		return colourAxis;
	}
	
	
	/**
	 * Accepts a file only if its first line starts with "# NMT-1.0". An empty file, an empty first
	 * line or any IOException gives false.
	 */
	public static final boolean isValid(String name) {
		boolean isTiledFile = true;
		try {
			BufferedReader reader =
					new BufferedReader(new InputStreamReader(new FileInputStream(name)));
			String line = reader.readLine();
			if (line == null) {
				isTiledFile = false;
			} else {
				if (line.length() < 1) {
					isTiledFile = false;
				} else {
					if (!line.startsWith("# NMT-1.0")) {
						isTiledFile = false;
					}
				}
			}
			reader.close();
		} catch (IOException ex) {
			isTiledFile = false;
		}
		return isTiledFile;
	}

	
	@Override
	public void open(String path) throws IOException {
		assert path != null;
		this.path = path;
		// Nested map tile file names are resolved against this directory. File.getParent gives
		// null for a bare file name.
		basepath = new File(path).getParent();

		FileReader reader = new FileReader(path);
		CommandInputStream dc = new CommandInputStream(reader);
		try {
			while (dc.isCommandAvailable()) {
				Command c = dc.nextCommand();
				String cmdName = c.getName();

				// Each "nested-map-tiles" command replaces mtTree. Ids keep counting up from
				// mtMap, so the ids of an earlier command stay in mtMap.
				if (cmdName.equals("nested-map-tiles")) {
					CommandDecoder cd = new CommandDecoder(c);
					// Read the header...
					mtTree = decodeMapTileFiles(cd);
					cd.decodingComplete();
				} else {
					throw new CommandSyntaxException("Unexpected tag '" + cmdName
							+ "' in map tile image file.");
				}
			}

			// A file with no "nested-map-tiles" command is rejected here rather than failing later
			// in getExtent or getMapTileIterator.
			if (mtTree == null)
				throw new CommandSyntaxException("No nested map tile files were specified.");

		} catch (ParseException ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		} catch (CommandSyntaxException ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		} catch (CommandDecodeException ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		} catch (EOFException ex) {
			// The end of the file ends the commands; a file with no "nested-map-tiles" command
			// is still rejected.
			if (mtTree == null)
				throw new IOException("No nested map tile files were specified.");
		} finally {
			dc.close();
		}
	}


	@Override
	public void close() throws IOException {
		for (MapTileReader reader : readers.values())
			reader.close();
		readers.clear();
	}

	
	// Returns an envelope which is the union of all the envelopes in the
	// supporting data sources.
	public GeoExtent getExtent() {
		// If we don't have any extents that's probably because we don't have a
		// valid image...
		assert mtTree != null;
		// Seeded from the first top-level file, so mtTree must hold at least one entry. Adding
		// that extent again in buildExtent leaves the union unchanged.
		GeoExtent e = new GeoExtent(mtTree.get(0).extent);
		buildExtent(e, mtTree);
		return e;
	}


	// Keys have the form "<map tile file id>:<nested reader key>".
	public MapTile getMapTile(String key) throws IOException {
		// Example: "2:3:4" goes to reader 2 as key "3:4". The reader must already be cached by
		// getMapTileIterator, so keys only resolve after an iterator call has created their
		// reader.
		String[] fields = StringSupport.split(key, ":", 3);
		Integer readerId = new Integer(fields[0]);
		String nestedReaderKey = fields[1] + ":" + fields[2];
		assert readers.containsKey(readerId);
		MapTileReader reader = readers.get(readerId);
		return reader.getMapTile(nestedReaderKey);
	}

	
	// A method used internally to help build an extent which covers all
	// supporting map tile files
	private void buildExtent(GeoExtent e, ArrayList<MapTileFile> files) {
		// Files decoded with no "map-tiles" sub-commands can have null children.
		if (files == null)
			return;
		for (int i = 0; i < files.size(); i++) {
			e.add(files.get(i).extent);
			buildExtent(e, files.get(i).children);
		}
	}

	
	// Collects the tile keys of all map tile files matching the extent and
	// resolution, prefixed with the id of the map tile file.
	public MapTileIterator getMapTileIterator(final GeoExtent r, final double res)
			throws IOException {

		// Find all the files that intersect this one.
		ArrayList<MapTileFile> files = findMapTileFilePath(mtTree, r, res);

		ArrayList<String> newKeys = new ArrayList<String>();
		for (int i = 0; i < files.size(); i++) {
			MapTileFile file = files.get(i);
			MapTileReader reader = null;
			Integer id = new Integer(file.id);

			// Nested readers are created on first use and cached by file id for later iterator and
			// getMapTile calls.
			if (readers.containsKey(id)) {
				reader = readers.get(id);
			} else {
				String filename = locateFilePath(basepath, file.filename);

				if (filename == null) {
					throw new FileNotFoundException("Unable to open the map tile file '"
							+ file.filename + "'.");
				} else {
					reader = MapTileFactory.getInstance().getMapTileReader(filename);
					readers.put(id, reader);
				}
			}

			// Build the iterator and add it to the collection.
			MapTileIterator iterator = reader.getMapTileIterator(r, res);

			while (iterator.hasNext()) {
				String key = iterator.next();
				// The file id prefix lets getMapTile route the key back to this reader.
				newKeys.add(file.id + ":" + key);
			}
		}

		if (newKeys.size() > 0) {
			String keys[] = new String[newKeys.size()];
			newKeys.toArray(keys);
			return new MapTileIterator(keys, keys.length);
		} else {
			// An empty result still returns an iterator, built from a null key array.
			return new MapTileIterator(null, 0);
		}
	}

	
	// Find all the appropriate map tile files and return them in a specific
	// order, starting with the least information dense and moving all the way
	// to the most specific.

	protected ArrayList<MapTileFile> findMapTileFilePath(ArrayList<MapTileFile> files,
			GeoExtent extent, double res) {
		// Top-level files are filtered only by intersection, not by threshold. A file is replaced
		// by its children only when their union covers the whole extent.
		ArrayList<MapTileFile> path = new ArrayList<MapTileFile>();

		for (int i = 0; files != null && i < files.size(); i++) {
			MapTileFile file = files.get(i);
			if (file.extent.intersects(extent)) {
				ArrayList<MapTileFile> childPath = new ArrayList<MapTileFile>();
				if (!addNestedMapTileFiles(file.children, extent, res, childPath)) {
					// If the child files don't cover the extent then use this
					// file instead...
					path.add(file);
				} else {
					// If the child files cover the extent then use their
					// paths instead
					path.addAll(childPath);
				}
			}
		}
		return path;
	}

	
	// This method finds child map tile files and returns true if the extent
	// is completely contained when combining the MapTileFiles in the list.

	private boolean addNestedMapTileFiles(ArrayList<MapTileFile> files,
			GeoExtent extent, double res, ArrayList<MapTileFile> path) {
		// A child qualifies when res is at or below its threshold and it intersects the extent. If
		// a child's own children don't cover the extent, the child is added before its partial
		// children. This keeps coarser files ahead of finer ones.
		GeoExtent nestedExtents = null;

		for (int i = 0; files != null && i < files.size(); i++) {
			MapTileFile file = files.get(i);

			// If this file is at the level of precision required and it
			// intersects the extent given, then use it...
			if ((res <= file.threshold) && (file.extent.intersects(extent))) {
				if (nestedExtents == null) {
					nestedExtents = new GeoExtent(file.extent);
				} else {
					nestedExtents.add(file.extent);
				}

				ArrayList<MapTileFile> childPath = new ArrayList<MapTileFile>();
				if (!addNestedMapTileFiles(file.children, extent, res, childPath)) {
					// If the child files don't cover the extent then add this
					// file to the path as well...
					path.add(file);
				}

			
				path.addAll(childPath);

				// Stops at the first child that completes coverage, so later qualifying siblings
				// are skipped.
				if (nestedExtents.contains(extent))
					break;
			}
		}

		// If we have some nested extents which contain the extents, then return
		// "true" otherwise "false".
		if ((nestedExtents != null) && nestedExtents.contains(extent)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * One entry of the nested file tree. The threshold has already been divided by 111120.0, and
	 * the extent is stored as origin plus width and height.
	 */
	class MapTileFile {
		int id;
		String filename;
		double threshold;
		GeoExtent extent;
		ArrayList<MapTileFile> children;
	}

	
	protected ArrayList<MapTileFile> decodeMapTileFiles(CommandDecoder cd)
			throws ParseException, CommandSyntaxException, CommandDecodeException,
			EOFException {
		ArrayList<MapTileFile> files = null;

		Command nested[] = cd.getSubCommands("map-tiles", CommandDecoderConstants.OPTIONAL,
				CommandDecoderConstants.MULTIPLE);

		if (nested != null) {
			files = new ArrayList<MapTileFile>();

			for (int i = 0; i < nested.length; i++) {
				CommandDecoder cd2 = new CommandDecoder(nested[i]);
				// Ids start at 1 and are unique across all nesting levels. They are assigned depth
				// first: with two top-level files where the first has one child, the ids are 1,
				// child 2, then 3.
				int id = mtMap.size() + 1;

				MapTileFile mti = new MapTileFile();
				mti.id = id;
				mti.filename = cd2.getParameterValue("filename");
				// Example: a threshold of 1111.2 becomes 0.01, the unit compared with res in
				// addNestedMapTileFiles.
				mti.threshold = (new Double(cd2.getParameterValue("threshold")))
						.doubleValue() / 111120.0;

				double minX = new Double(cd2.getParameterValue("min-x")).doubleValue();
				double maxX = new Double(cd2.getParameterValue("max-x")).doubleValue();
				double minY = new Double(cd2.getParameterValue("min-y")).doubleValue();
				double maxY = new Double(cd2.getParameterValue("max-y")).doubleValue();
				// Example: min-x 110, max-x 155 gives x 110 and width 45.
				mti.extent = new GeoExtent(minX, minY, maxX - minX, maxY - minY);
				files.add(mti);
				// Registered before the children are decoded so that the children take the
				// following ids.
				mtMap.put(new Integer(id), mti);

				mti.children = decodeMapTileFiles(cd2);
				cd2.decodingComplete();
			}
			return files;
		} else {
			return files;
		}
	}


	/**
	 * Returns the path used to open this tiled image.
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

				
}
