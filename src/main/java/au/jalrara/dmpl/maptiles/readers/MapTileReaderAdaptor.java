package au.jalrara.dmpl.maptiles.readers;

import au.jalrara.app.Loggable;
import au.jalrara.dmpl.maptiles.MapTileReader;

import java.io.File;
import java.io.IOException;

/**
 * The class <code>MapTileReaderAdaptor</code> is a convenience adaptor for
 * implementing MapTileReaders. It provides a convenient implementation of the
 * close method.
 * 
 * 
 */
public abstract class MapTileReaderAdaptor extends Loggable implements
		MapTileReader
{
	/**
	 * The conversion factor between degrees and metres for the primary
	 * meridian.
	 */
	protected static final double DEGREES_TO_METRES = 111120.0;

	/**
	 * The path of the TileMap header file.
	 */
	protected String path;
	
	/**
	 * The base path of the TileMap header file, used to resolve relative paths.
	 */
	protected String basepath;
	
	/**
	 * Closes the file, as this is not used in this implementation it does nothing.
	 * 
	 * @throws IOException
	 *             If closing the file causes an exception.
	 */
	public void close() throws IOException
	{
		// Does Nothing
	}
	
	/**
	 * Locate the file referred to by the file path.
	 * 
	 * @param basepath The directory used to resolve a relative filename.
	 * @param filename The file to locate.
	 * @return The path of a file if it is located or null if it is not located. 
	 */
	protected String locateFilePath(String basepath, String filename)
	{
		// http: and dods: locations are returned without any existence check.
		if (filename.startsWith("http:") || filename.startsWith("dods:"))
			return filename;
		else if (new File(filename).exists())
			return filename;
		else
		{
			// A filename not found as given is tried relative to the header's directory. When
			// neither path exists, the result is null, and getMapTile turns that into a
			// FileNotFoundException.
			String filepath = basepath + "/" + filename;
			if (new File(filepath).exists())
				return filepath;
			else
				return null;
		}
	}	
}
