package au.jalrara.dmpl.maptiles;

import au.jalrara.app.util.Supervisor;
import au.jalrara.app.util.Worker;
import au.jalrara.app.util.event.WorkerListener;
import au.jalrara.dmpl.geom.GeoExtent;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * A generic wrapper for a {@link MapTileReader}. This only reads data when
 * a request for tiles in a particular spatial extent is made.
 * 
 * <p>
 * It's extremely tile type agnostic..
 */
public class MapTileAccessorAdapter implements MapTileAccessor, WorkerListener {

	private Supervisor supervisor = new Supervisor();
	private MapTileReader reader;
	/**
	 * One worker is created lazily and reused for every later extract.
	 */
	private MapTileAccessorWorker worker = null; // only handle one request at a time
	/**
	 * Bumped by the worker each time it applies a request; tiles and finish notices posted under an
	 * older value are dropped.
	 */
	private volatile int tileGeneration = 0;

	/**
	 * Creates a map tile reader wrapper.
	 * 
	 * @param reader the map tile source
	 */
	public MapTileAccessorAdapter(MapTileReader reader) {
		this.reader = reader;
		supervisor.addWorkerListener(this);
	}
	
	class RowCol {
		int row;
		int col;
	}
	
	/**
	 * Extracts the specified data tiles and stores them in the data store.
	 */
	public void extract(GeoExtent extent, double resolution, MapTileSet store) {
		
		// stop current activity
		cancel();
		
		// The store is cleared only after cancel() has returned, that is, after the worker has
		// dropped its previous iterator and set.
		store.reset(); // this could be getting cleared after the cancel has finished.
		
		try {
			// For a cached reader, this call also ages, refreshes and purges the cache.
			MapTileIterator tileIterator = reader.getMapTileIterator(extent, resolution);
			// hack - manage the cache
			if (reader instanceof CachedMapTileReader) {
				// Cached tiles go into the store on the calling thread. Only keys missing from the
				// cache are handed to the worker.
				ArrayList<String> unreadKeys = new ArrayList<String>();
				while (tileIterator.hasNext()) {
					String key = tileIterator.next();
					MapTile mapTile = ((CachedMapTileReader)reader).getCachedMapTile(key);
					if (mapTile != null) {
						store.addMapTile(mapTile);
					} else {
						unreadKeys.add(key);
					}
				}
				if (unreadKeys.size() > 0) {
					String tileKeys[] = new String[unreadKeys.size()];
					unreadKeys.toArray(tileKeys);
					tileIterator = new MapTileIterator(tileKeys, tileKeys.length);
				} else {
					// A null iterator means every tile came from the cache, so the store is marked
					// finished directly.
					tileIterator = null; // all dealt with
				}
			}
			
			if (tileIterator != null) {
				// The worker is created and registered with the supervisor only when some tile
				// actually has to be read.
				if (worker == null) {
					worker = new MapTileAccessorWorker();
					supervisor.addWorker(worker);
				}
				worker.extract(tileIterator, store);
			} else {
				// all sorted - all from cache
				store.setFinishedState(MapTileSet.FINISHED);
			}

		} catch (Exception e) {
			// the store is marked as errored
			store.setErrorMessage(e.getMessage());
			store.setFinishedState(MapTileSet.ERRORED);
		}
		
	}

	public void cancel() {
		if (worker != null)
			worker.cancel(); // stop reading current tiles (if for a different extent)
	}
	
	public boolean isFinished() {
		if (worker == null || worker.hasFinished()) 
			return true;
		return false;
	}

	/**
	 * Cleans up any open resources.
	 */
	public void cleanup() {
		if (worker != null) {
			worker.cancel(); // cancel any work
			worker.abort(); // this will finish the work as well
		}
	}
	
	/**
	 * Posted by the worker through invokeLater, so the store is changed on the Swing event thread.
	 */
	class NotifyAddMapTile implements Runnable {
		MapTileSet mapTileSet;
		MapTile mapTile;
		int generation;

		NotifyAddMapTile(MapTileSet mapTileSet, MapTile mapTile) {
			this.mapTileSet = mapTileSet;
			this.mapTile = mapTile;
			this.generation = tileGeneration;
		}

		public void run() {
			if (generation != tileGeneration)
				return;
			mapTileSet.addMapTile(mapTile);
		}
	}

	class NotifyFinished implements Runnable {
		MapTileSet mapTileSet;
		int state;
		String message;
		int generation = tileGeneration;

		NotifyFinished(MapTileSet mapTileSet, int state) {
			this.mapTileSet = mapTileSet;
			this.state = state;
			this.message = null;
		}

		NotifyFinished(MapTileSet mapTileSet, int state, String message) {
			this.mapTileSet = mapTileSet;
			this.state = state;
			this.message = message;
		}

		public void run() {
			// a cancelled extract leaves no set to notify, and a later request replaces it
			if (mapTileSet == null || generation != tileGeneration)
				return;
			mapTileSet.setErrorMessage(message);
			mapTileSet.setFinishedState(state);
		}
	}

	/**
	 * Runs the tile readers in a worker thread.
	 */
	class MapTileAccessorWorker implements Worker {

		// request codes
		private static final int NONE = 0;
		private static final int CANCEL = 1;
		private static final int NEW_EXTRACT = 2;

		/**
		 * Handshake: a caller sets the code while holding requestLock, and the worker applies it
		 * and sets it back to NONE. The caller sleeps in 2 ms steps until then, so requests are
		 * handled one at a time.
		 */
		private volatile int requestCode = NONE;
		private Object requestLock = new Object() {
		};
		MapTileIterator newIterator = null;
		MapTileSet newMapTileSet = null;

		/**
		 * Values used here: Worker.IN_PROGRESS (running), Worker.ABORTED and Worker.FINISHED (stopped).
		 */
		private volatile int runState = Worker.IN_PROGRESS;

		// current
		private MapTileIterator iterator = null;
		private MapTileSet mapTileSet;
		private volatile boolean finishedExtract = true;

		/**
		 * Start extracting tiles from the iterator.
		 * 
		 * @param iterator
		 * @param mapTileSet
		 */
		public void extract(MapTileIterator iterator, MapTileSet mapTileSet) {
			// NEW REQUEST
			synchronized (requestLock) {
				newIterator = iterator;
				newMapTileSet = mapTileSet;
				// request new extract even if one is running
				requestCode = NEW_EXTRACT;
				// wait for request to be carried out
				while (requestCode != NONE) {
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		/**
		 * Cancels the current extraction and waits for its completion.
		 */
		public void cancel() {
			synchronized (requestLock) {
				requestCode = CANCEL;
				// wait for request to be carried out
				while (requestCode != NONE) {
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		public boolean hasFinished() {
			return finishedExtract;
		}

		public boolean isInProgress() {
			return !hasFinished();
		}

		public void abort() {
			runState = Worker.ABORTED;
		}

		public int getWorkState() {
			return runState;
		}

		public void work(int workerId) {
			while (runState == Worker.IN_PROGRESS) {
				// another extract to complete, or a new request
				if (!finishedExtract && iterator != null && iterator.hasNext()) {
					String tileKey = iterator.next();

					// read the tile via the reader
					try {
						MapTile mapTile = reader.getMapTile(tileKey);
						// A tile read while a request is pending is dropped rather than added to a
						// set that is about to be replaced.
						if (requestCode == NONE && mapTile != null) {
							SwingUtilities.invokeLater(new NotifyAddMapTile(mapTileSet, mapTile));
						}
					} catch (IOException ex) {
						ex.printStackTrace();
						SwingUtilities
								.invokeLater(new NotifyFinished(mapTileSet, MapTileSet.ERRORED,
										"Error accessing the image tile  (" + tileKey + ")."));
						// An IO error ends the current extract. The remaining keys are not read.
						finishedExtract = true;
					}
				} else {
					// every tile read: the set is told once, unless a request replaces it
					if (!finishedExtract && requestCode == NONE)
						SwingUtilities.invokeLater(new NotifyFinished(mapTileSet, MapTileSet.FINISHED));
					finishedExtract = true;
				}

				// check requests
				if (requestCode != NONE) {
					switch (requestCode) {
					case CANCEL:
						iterator = null;
						mapTileSet = null;
						finishedExtract = true;
						break;
					case NEW_EXTRACT:
						iterator = newIterator;
						mapTileSet = newMapTileSet;
						finishedExtract = false;
						break;
					}
					// flick to last state
					tileGeneration++;
					requestCode = NONE;
				}

				if (finishedExtract) { // nothing to do - rest
					// When idle, new requests are noticed within about 50 ms.
					try {Thread.sleep(50);} catch(InterruptedException ex){}
				}

			}

			// tidy up
			if (runState == Worker.IN_PROGRESS)
				runState = Worker.FINISHED; // stopped
			switch (runState) {
			case Worker.ABORTED:
				// After a CANCEL, mapTileSet is null, so this notification does nothing.
				SwingUtilities.invokeLater(new NotifyFinished(mapTileSet, MapTileSet.ABORTED));
				break;
			case Worker.FINISHED:
				SwingUtilities.invokeLater(new NotifyFinished(mapTileSet, MapTileSet.FINISHED));
				break;
			}
		}

	}
	
	public MapTileReader getMapTileReader() {
		return reader;
	}

	public void workerAdded(int workerId, Worker worker) {}

	public void workerFinished(int workerId, Worker worker) {
		supervisor.removeWorker(worker);
	}

	public void workerRemoved(int workerId, Worker worker) {}
	
}
