package au.jalrara.dmpl.maptiles;

import au.jalrara.dmpl.geom.GeoExtent;

import java.io.IOException;

/**
 * Reading an interface to indexed map tiles (for {@link MapPlotRegionGraphics}).
 */
public interface MapTileReader {

	/**
	 * Opens the specified URI (e.g. a local file or http address).
	 * 
	 * @param path
	 * @throws IOException (if the URI is inaccessible or not handled)
	 */
	void open(String path) throws IOException;
	
	/**
	 * Closes the URI if open. 
	 * 
	 * @throws IOException
	 */
	void close() throws IOException;
	
	/**
	 * The geo extent of the data contained in the source referred to by the URI (as given in
	 * {@link #open(String)}).
	 * 
	 * @return
	 */
	GeoExtent getExtent();
	
	/**
	 * A maptile iterator {@link MapTileIterator} that will iterate all the tile keys (as 
	 * {@link String} objects) for the specified geographic extent. The iterator should
	 * be orderd as row,col. 
	 * 
	 * @param extent
	 * @param resolution Maximum allowed resolution (e.g. m/pixel or deg/pixel)
	 * @return
	 * @throws IOException This method can fail is the reader cannot perform IO to
	 * 		deduce the keys (of course it can also fail for other reasons as well)
	 */
	MapTileIterator getMapTileIterator(GeoExtent extent, double resolution) throws IOException;
	
	/**
	 * The implementation must return the correct map tile, or null if the tile 
	 * at the key is not valid. This could be because it does not exist or it is
	 * not accessible etc.
	 * 
	 * @param key
	 * @return
	 */
	MapTile getMapTile(String key) throws IOException;
	
	/**
	 * A simple string representation of the source path.
	 * 
	 * @return
	 */
	String getPath();
	
}
