package au.jalrara.dmpl.maptiles;

/**
 * The interface <code>MapTileSetListener</code> defines the interface for
 * notification of additon of new <code>MapTile</code>s to a
 * <code>MapTileSet</code>.
 * 
 * 
 */
public interface MapTileSetListener
{
	/**
	 * Notification that a new "MapTile" has been added to a MapTileSet.
	 * 
	 * @param mt The mapTile added.
	 */
	void mapTileAdded(MapTile mt);
	
	/**
	 * Notification that a map tile that was in a MapTileSet has been removed
	 * from it.
	 * 
	 * @param mt
	 *            The MapTile removed from the MapTileSet
	 */
	void mapTileRemoved(MapTile mt);

	/**
	 * Notification that the assembly of the dataset has finished indicating the
	 * state and, if the error message is set, any message.
	 * 
	 * @param state The state in which the assembly completed.
	 * @param errorMessage A descriptive error message if the state indicates
	 * failure.
	 */
	void mapTilesFinished(int state, String errorMessage);
}
