package au.jalrara.dmpl.maptiles;

import java.util.ArrayList;
import java.util.List;

/**
 * The class <code>MapTileSetAdapter</code> provides a convenience class
 * for the creation of adapters that need to add elements to a
 * <code>MapTileSet</code> that is being generated asynchronously and will
 * provide any completion and error handling on completion.
 * 
 * <p>
 * In addition to providing the <code>MapTileSet</code> implementation
 * it holds a list of <code>MapTileSetListener</code>s that will be notified
 * when the <code>MapTileSet</code> is added to.
 * 
 */
public class MapTileSetAdapter implements MapTileSet
{
	private ArrayList<MapTile> mapTiles = new ArrayList<MapTile>();
	private ArrayList<MapTileSetListener> listeners = new ArrayList<MapTileSetListener>();
	private String errorMessage = null;
	/**
	 * IN_PROGRESS means assembly has not finished. setFinishedState asserts it still is, so a set
	 * must be reset before it can finish again.
	 */
	private int finishedState = IN_PROGRESS;

	/**
	 * Resets the MapTileSet
	 */
	public void reset()
	{
		// The tiles monitor also guards the error message and finished state. The error message is
		// cleared here, so it does not carry over into the next assembly.
		synchronized (mapTiles)
		{
			mapTiles.clear();
			errorMessage = null;
			finishedState = IN_PROGRESS;
		}
	}

	/**
	 * @return The <code>List</code> of <code>MapTile</code>s managed
	 * 		by this dataset.
	 */
	public List<MapTile> getMapTiles()
	{
		synchronized (mapTiles)
		{
			// Returns a copy so callers can iterate without holding the lock while tiles are added
			// or removed concurrently.
			return new ArrayList<MapTile>(mapTiles);
		}
	}

	/**
	 * Add a "MapTile" to this MapTileSet, notifying all listeners.
	 * 
	 * @param mt
	 *            The "MapTile" to add.
	 */
	public void addMapTile(MapTile mt)
	{
		synchronized (mapTiles)
		{
			assert (mt != null);
			assert (! mapTiles.contains(mt));
			mapTiles.add(mt);
		}
		// Listeners are notified after the tile lock is released, so a listener reading
		// getMapTiles may already see later changes.
		notifyMapTileAdded(mt);
	}

	/**
	 * Remove a "MapTile" from this MapTileSet, notifying all listeners.
	 * 
	 * @param mt
	 *            The "MapTile" to remove.
	 */
	public void removeMapTile(MapTile mt)
	{
		synchronized (mapTiles)
		{
			assert (mt != null);
			assert (mapTiles.contains(mt));
			mapTiles.remove(mt);
		}
		notifyMapTileRemoved(mt);
	}

	/**
	 * @return the current error message
	 */
	public String getErrorMessage()
	{
		synchronized (mapTiles)
		{
			return errorMessage;
		}
	}

	/**
	 * Sets the current error message for this tile set data adapter.
	 * 
	 * @param message
	 *            The message to set.
	 */
	public void setErrorMessage(String message)
	{
		synchronized (mapTiles)
		{
			this.errorMessage = message;
		}
	}

	/**
	 * @return the current state of the data set.
	 */
	public int getFinishedState()
	{
		synchronized (mapTiles)
		{
			return finishedState;
		}
	}

	/**
	 * Sets the finished state for the tile set. Note that this notifies all
	 * listeners of this change and thus this must be the last thing called on
	 * this tileset.
	 * 
	 * @param state
	 *            The state to set.
	 */
	public void setFinishedState(int state)
	{
		String message;
		synchronized (mapTiles)
		{
			assert (finishedState == IN_PROGRESS);
			this.finishedState = state;
			// Listeners run after the tile lock is released and receive whatever error message was
			// set beforehand. The message must therefore be set first.
			message = errorMessage;
		}
		notifyFinished(state, message);
	}

	/**
	 * Add a listener for the add operation
	 * 
	 * @param of
	 *            The listener to add.
	 */
	public void addMapTileDataListener(MapTileSetListener of)
	{
		synchronized (listeners)
		{
			assert (of != null);
			assert (! listeners.contains(of));
			listeners.add(of);
		}
	}

	/**
	 * Removes a listener for the add operation
	 * 
	 * @param of
	 *            The listener to remove.
	 */
	public void removeMapTileDataListener(MapTileSetListener of)
	{
		synchronized (listeners)
		{
			assert (of != null);
			assert (listeners.contains(of));
			listeners.remove(of);
		}
	}

	private void notifyMapTileAdded(MapTile mt)
	{
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.get(i).mapTileAdded(mt);
			}
		}
	}

	private void notifyMapTileRemoved(MapTile mt)
	{
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.get(i).mapTileRemoved(mt);
			}
		}
	}

	private void notifyFinished(int status, String message)
	{
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.get(i).mapTilesFinished(status, message);
			}
		}
	}
}
