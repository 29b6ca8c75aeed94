package au.jalrara.dmpl.maptiles;

import au.jalrara.dmpl.geom.GeoExtent;

/**
 * Supplies one or more tiles to a {@link MapTileDataLayer}.
 * Typically this will be a wrapper for a {@link MapTileReader}.
 */
public interface MapTileAccessor {

	/**
	 * Gets the underlying the map tile reader.
	 * 
	 */
	MapTileReader getMapTileReader();

	/**
	 * Extracts all the tiles at a particular spatial extent.
	 * 
	 * <p>
	 * The {@link MapTileSet} will be populated as appropriate.
	 * 
	 * @param extent The extent to be covered
	 * @param resolution The maximum resolution required (m/pixel or degree/pixel)
	 * @param store The store to be updated
	 */
	void extract(GeoExtent extent, double resolution, MapTileSet store);

	/**
	 * Attempts to cancel any current extract.
	 */
	void cancel();
	
	/**
	 * Flags the finished state. If true, this indicates that the
	 * most recent extract has terminated, otherwise it is in progress.
	 * 
	 * @return
	 */
	public boolean isFinished();

	/**
	 * Attempts to cleanup any open buffers or other resources.
	 */
	void cleanup();

}
