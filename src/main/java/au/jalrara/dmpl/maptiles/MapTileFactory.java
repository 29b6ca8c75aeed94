package au.jalrara.dmpl.maptiles;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.dmpl.DMPLConstants;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.maptiles.readers.MTITiledImageReader;
import au.jalrara.dmpl.maptiles.readers.NestedTiledImageReader;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * A factory class for generating instances of map tile readers and related objects.
 */
public class MapTileFactory extends Loggable implements DMPLConstants {

	/**
	 * Created on the first getInstance(), which also reads the configuration groups and opens any
	 * configured sources.
	 */
	private static MapTileFactory _THIS = null;

	private Vector<Class> readerclasses = new Vector<Class>();

	/**
	 * Returns the singleton.
	 */
	public static MapTileFactory getInstance() {
		return (_THIS != null) ? _THIS : (_THIS = new MapTileFactory());
	}

	/**
	 * Simple initialization. This will add default readers, and also initialize any class based
	 * readers through the context properties.
	 */
	private MapTileFactory() {
		
		String r = null;
		
		IndexedProperties p = ApplicationManager.getInstance()
			.getConfigurationGroup("dmpl-context");
		// A comma-separated list of class names, trimmed. For example, "a.B, c.D" registers two
		// classes.
		if (p != null && p.contains("maptile-readers")) {
			r = p.getProperty("maptile-readers");
			String[] readers = r.split(",");
			for (int i = 0; i < readers.length; i++)
				addReaderClass(readers[i].trim());
		}
		
		// maptile readers
		p = ApplicationManager.getInstance()
			.getConfigurationGroup("maptiles-sources");
		if (p != null) {
			for (int i = 0; i < p.size(); i++) {
				
				// Each entry value is "class path", split on single spaces. The key names the
				// reader for the feature manager. Only the first two tokens are used, so a path
				// containing a space is cut at that space.
				String[] r0 = p.getProperty(i).split(" ");
				String k = p.keyAt(i);
				
				// read class in
				Class c = addReaderClass(r0[0]);

				// If the class was rejected, c is null, the exception is logged and the source
				// is skipped.
				if (r0.length > 1) {
					try {
						MapTileReader mr = (MapTileReader)c.newInstance();
						mr.open(r0[1]);
						
						DMPLFeatureManager.getInstance().addMapTileReader(k, mr);
						
					} catch(Exception e) {
						error("Opening map tile source failed: " + k, e);
					}
				}
			
			}
		}
		
	}

	/**
	 * Adds a map tile reader class for file/URL recognition. If the class is not
	 * a valid map tile reader the class will not be added.
	 * 
	 * @param classname
	 * @return The class that was added, null if the required class was not found or was not
	 *         compatible.
	 */
	public Class addReaderClass(String classname) {

		Class c = null;

		// get the class
		try {
			c = ApplicationManager.getClassLoader().loadClass(classname);
		} catch (Exception e) {
			error("Creating class failed: " + classname, e);
			return null;
		}

		// check class is valid - must implement MapTileReader
		if (!MapTileReader.class.isAssignableFrom(c)) {
			error("Class is not of type 'MapTileReader': " + c.getName());
			return null;
		}

		// check class is valid - must implement isValid method
		try {
			// This checks only that a public isValid(String) exists. getMapTileReader invokes it
			// with no target and accepts only a Boolean true.
			c.getMethod("isValid", String.class);
		} catch (Exception e) {
			error("Ignoring entry, Class does not implement the static method 'isValid(String)': "
					+ c.getName());
			return null;
		}

		// ok we can now add the map tile reader
		readerclasses.add(c);
		return c;
	}

	/**
	 * Returns an Map reader based on the path given. This can be a file path or a URL.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 *             if no appropriate reader was found for the path or if the path is not accessible
	 */
	public final MapTileReader getMapTileReader(String path) throws IOException {
		MapTileReader reader = null;

		// The built-in readers are tried before the configured classes, and the first one that
		// accepts the path is used.
		if (MTITiledImageReader.isValid(path)) {

			reader = new MTITiledImageReader();

		} else if (NestedTiledImageReader.isValid(path)) {

			reader = new NestedTiledImageReader();

		} else if (!readerclasses.isEmpty()) {

			Object[] args = new Object[] { path };
			for (int i = 0; i < readerclasses.size(); i++) {
				try {
					Class r = readerclasses.elementAt(i);
					Method m = r.getMethod("isValid", String.class);
					// A null target works only for a static method. Any failure is logged and the
					// next class is tried.
					Object bb = m.invoke(null, args);
					if (bb instanceof Boolean && ((Boolean)bb).booleanValue() == true) {
						// Requires a public no-argument constructor.
						reader = (MapTileReader)r.newInstance();
						break;
					}
				} catch (Exception e) {
					error(e);
				} // failed
			}
		}

		if (reader == null) {
			throw new IOException("Unknown tiled reader file format");
		}

		// let reader throw IOException if it cant open path
		reader.open(path);

		// return ok
		return reader;
	}

	/**
	 * Returns an Map tile wrapper based on the path given.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 *             if no appropriate reader was found for the path or if the path is not accessible
	 */
	public final MapTileAccessor getMapTileAccessor(String path) throws IOException {
		return getMapTileAccessor(getMapTileReader(path));
	}

	/**
	 * Returns an Map tile wrapper based on the {@link MapTileReader} given.
	 * 
	 * @param reader
	 * @return
	 */
	public final MapTileAccessor getMapTileAccessor(MapTileReader reader) {
		// A new adapter is created on each call. No caching reader is inserted here.
		return new MapTileAccessorAdapter(reader);
	}

	/**
	 * Gets the default {@link MapTileSet} implementation.
	 * 
	 * @return
	 */
	public final MapTileSet getMapTileSet() {
		return new MapTileSetAdapter();
	}

}
