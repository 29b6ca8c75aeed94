package au.jalrara.dmpl.maptiles;

import au.jalrara.dmpl.geom.GeoExtent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Caching map tile reader. The map tiles accessed through this reader are cached.
 * Each time an iterator is fetched the cached tiles age, tiles covered by the
 * iterator are refreshed and tiles that are too old are purged.
 */
public class CachedMapTileReader implements MapTileReader {

	private MapTileReader reader = null;
	
	/**
	 * Maps tile key to entry. Every read and write of this map happens inside synchronized(cache).
	 */
	private HashMap<String, MapTileEntry> cache = new HashMap<String, MapTileEntry>();
	/**
	 * Age counts calls to getMapTileIterator, not time. An entry not covered by any iterator
	 * request is dropped on the 50th such call after it was created or last covered.
	 */
	private int maxAge = 50;
	
	public CachedMapTileReader(MapTileReader reader) {
		assert reader != null;
		// Stacking one cache on another is rejected only when assertions are enabled.
		assert !(reader instanceof CachedMapTileReader);
		this.reader = reader;
	}

	/* (non-Javadoc)
	 * @see au.jalrara.dmpl.maptiles.MapTileReader#open(java.lang.String)
	 */
	public void open(String path) throws IOException {
		reader.open(path);
	}

	/* (non-Javadoc)
	 * @see au.jalrara.dmpl.maptiles.MapTileReader#close()
	 */
	public void close() throws IOException {
		reader.close();
	}

	/* (non-Javadoc)
	 * @see au.jalrara.dmpl.maptiles.MapTileReader#getExtent()
	 */
	public GeoExtent getExtent() {
		return reader.getExtent();
	}
	
	/**
	 * This only returns a cached tile, if it exists, it does not fetch
	 * the tile from the reader if it is not in the cache. Used by
	 * {@link MapTileAccessorAdapter} to pick up tiles already read.
	 * 
	 * @param key
	 * @return The cached tile or null if it is not cached.
	 */
	public MapTile getCachedMapTile(String key) {
		MapTile tile = null;
		synchronized(cache) {
			tile = null;
			if (cache.containsKey(key))
				tile = cache.get(key).getTile();
		}
		return tile;
	}

	/* (non-Javadoc)
	 * @see au.jalrara.dmpl.maptiles.MapTileReader#getMapTile(java.lang.String)
	 */
	public MapTile getMapTile(String key) throws IOException {
		MapTile tile = null;
		synchronized(cache) {
			tile = null;
			if (cache.containsKey(key))
				tile = cache.get(key).getTile();
			else {
				// A null from the reader is cached as well, so later calls for this key return
				// null without asking the reader again.
				tile = reader.getMapTile(key);
				cache.put(key, new MapTileEntry(tile));
			}
		}
		return tile;
	}

	/* (non-Javadoc)
	 * @see au.jalrara.dmpl.maptiles.MapTileReader#getMapTileIterator(au.jalrara.dmpl.geom.GeoExtent, double)
	 */
	public MapTileIterator getMapTileIterator(GeoExtent extent, double resolution)
			throws IOException {
		// The wrapped reader is queried outside the lock. Only the cache bookkeeping below holds
		// it.
		MapTileIterator iterator = reader.getMapTileIterator(extent, resolution);;
		synchronized(cache) {
			// Order matters: age everything, reset the covered keys to 0, then purge. This way a
			// key covered by this request always survives the purge.
			ageCache();
			if (iterator != null) {
				// The keys are walked on a copy that starts at the first key, so the iterator
				// returned to the caller is not advanced.
				MapTileIterator tmpIterator = new MapTileIterator(iterator);
				// keep these in cache
				while (tmpIterator.hasNext()) {
					String key = tmpIterator.next();
					if (cache.containsKey(key)) {
						MapTileEntry entry = cache.get(key);
						entry.reborn();
					}
				}
			}
			purgeCache();
		}
		return iterator;
	}

	private void ageCache() {
		Iterator<String> it = cache.keySet().iterator();
		while (it.hasNext()) {
			MapTileEntry i = cache.get(it.next());
			i.birthday();
		}
	}
	
	/**
	 * Removes all entries that have reached the maximum age.
	 */
	private void purgeCache() {
		// The map is rebuilt from a copy rather than removing entries during keySet iteration,
		// which would throw ConcurrentModificationException.
		HashMap<String, MapTileEntry> tmpCache = new HashMap<String, MapTileEntry>();
		Iterator<String> it = cache.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			MapTileEntry mte = cache.get(key);
			if (mte.getAge() < maxAge)
				tmpCache.put(key, mte);
		}
		cache.clear();
		it = tmpCache.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			cache.put(key, tmpCache.get(key));
		}
	}
	
	/**
	 * An internal class for storing old data. Old map tiles are purged
	 * from the cache. A tile is refreshed if it is accessed before it gets
	 * too old.
	 */
	protected class MapTileEntry {
		private MapTile tile;
		private int age;
		
		public MapTileEntry(MapTile tile) {
			this.tile = tile;
			this.age = 0;
		}
		
		public MapTile getTile() {
			return tile;
		}
		
		public int getAge() {
			return age;
		}
		
		public void reborn() {
			age = 0;
		}
		
		public void birthday() {
			age++;
		}
	}

	/* (non-Javadoc)
	 * @see au.jalrara.dmpl.maptiles.MapTileReader#getPath()
	 */
	public String getPath() {
		return reader.getPath();
	}

}
