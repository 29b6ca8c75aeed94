package au.jalrara.dmpl.maptiles;

import java.util.List;

/**
 * A set of {@link MapTile} objects and change parameters (as follows):
 * 
 *  <ol>
 *  <li>Adding the same tile before a {@link #reset()} is done should not 
 *  result in the tile being added more than once (i.e. a set)</li>
 *  <li>Adding a tile should also state whether it has already been added</li>
 *  <li>The reset should clear all existing tiles</li>
 *  <li>Each set should have a state so operations on it are performed correctly 
 *  (e.g. <em>InProgress ,Finished, Aborted etc</em>)</li>
 *  <li>The set should have the ability to send notifications to listeners when the
 *  basic data set changes</li>
 *  <li>Tiles can be removed</li>
 *  <li>The set should be unmodifiable</li>
 *  </ol>
 * 
 * The semantics of a {@link MapTileSet} are computed for the max size possible
 * in terms of tile objects. 
 */
public interface MapTileSet {

	/**
	 * Indicates that the current extraction of tiles is in progress.
	 */
	int IN_PROGRESS = 0;
	
	/**
	 * Indicates that the current extraction of tiles is finished normally.
	 */
	int FINISHED = 1;
	
	/**
	 * Indicates that the current extraction of tiles was aborted by
	 * cancellation.
	 */
	int ABORTED = 2;
	
	/**
	 * Indicates that the current extraction of tiles has terminated
	 * due to an error.
	 */
	int ERRORED = 3;
	
	/**
	 * Gets an immutable list of tile objects.
	 * 
	 * @return List of {@link MapTile} objects.
	 */
	List<MapTile> getMapTiles();

	/**
	 * Resets the TileStore - this should remove all objects from the store.
	 */
	void reset();
	
	/**
	 * Adds a tile object to the store - this should fail is the tile is already
	 * in the store.
	 * 
	 * @param tile
	 */
	void addMapTile(MapTile tile);
	
	/**
	 * Removes a tile from the store - this should fail if the tile is not in
	 * the store.
	 * 
	 * @param tile
	 */
	void removeMapTile(MapTile tile);
	
	/**
	 * Sets the finished state of a data set. A set is finished if the tiles from the
	 * extraction process have completed with {@link MapTileSet#FINISHED}, {@link MapTileSet#ABORTED} or
	 * {@link MapTileSet#ERRORED}. 
	 * 
	 * @param state The state of the store
	 * @see {@link MapTileSet#FINISHED}
	 * @see {@link MapTileSet#ABORTED}
	 * @see {@link MapTileSet#ERRORED}
	 */
	void setFinishedState(int state);
	
	/**
	 * Gets the finished state of the store.
	 * 
	 * @return
	 */
	int getFinishedState();
	
	/**
	 * Sets the error message for this store. Normally the error message
	 * will be set concurrently with the state being set to {@link MapTileSet#ERRORED}
	 * by whatever is extracting the tiles.
	 * 
	 * @param message
	 */
	void setErrorMessage(String message);
	
	/**
	 * Gets any current error message.
	 * 
	 * @return
	 */
	String getErrorMessage();
	
	/**
	 * Adds a tile data listener to the store. 
	 * 
	 * @param listener
	 */
	void addMapTileDataListener(MapTileSetListener listener);
	
	/**
	 * Removes the tile data listener from the store.
	 * 
	 * @param listener
	 */
	void removeMapTileDataListener(MapTileSetListener listener);
}
