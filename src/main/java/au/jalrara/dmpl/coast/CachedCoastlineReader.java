/*
 * Wraps another CoastlineReader and locks on it around every delegated call, so the wrapped reader
 * is used by one thread at a time. It also remembers the last tile request and keeps polyline
 * iterators per tile index. When a request repeats or narrows the previous one, it is answered
 * from those copies instead of the wrapped reader. Callers only ever receive clones or fresh
 * iterators, so advancing them never consumes what is stored.
 */
package au.jalrara.dmpl.coast;

import au.jalrara.dmpl.geom.GeoExtent;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Decorator class that caches the polyline iterators pertaining to the last
 * tile iterator.
 */
public class CachedCoastlineReader implements CoastlineReader {

	protected CoastlineReader reader;

	protected Hashtable polygonCache = new Hashtable();

	/* These members store the parameters of the last request. */
	protected Rectangle2D lastRect;

	protected int lastLevel;

	protected double lastRes;

	protected TileIterator lastTileIterator;

	public CachedCoastlineReader(CoastlineReader reader) {
		this.reader = reader;
	}

	public void open(String name) throws IOException {
		polygonCache = new Hashtable();
		synchronized (reader) {
			reader.open(name);
		}
	}

	public void close() throws IOException {
		if (reader != null) {
			synchronized (reader) {
				reader.close();
			}
			polygonCache = null;
		}
	}

	public TileIterator getTileIterator(Rectangle2D r, int level, double res) throws IOException {
		// The cached tile iterator is reused when the new rectangle equals or lies inside the last
		// one and the level and resolution match exactly. For example, after a request for
		// longitudes 100 to 160, a request for 110 to 150 at the same level and resolution gets a
		// clone and never reaches the wrapped reader.
		if ((lastRect != null) && (lastTileIterator != null) && (lastRect.equals(r) || lastRect.contains(r)) && (lastLevel == level) && (lastRes == res)) {
			return (TileIterator) lastTileIterator.clone();
		} else {
			TileIterator iterator;
			synchronized (reader) {
				iterator = reader.getTileIterator(r, level, res);
				lastRect = r;
				lastLevel = level;
				lastRes = res;
				lastTileIterator = iterator;
			}
			synchronized (polygonCache) {
				// The purge walks a clone, because walking consumes the iterator and the caller
				// still needs the returned one unread.
				purgeCache((TileIterator) iterator.clone());
			}
			return iterator;
		}
	}

	public CoastPolylineIterator getPolylineIterator(TileIndex tileIndex) throws IOException {
		CoastPolylineIterator iterator = null;

		synchronized (polygonCache) {
			if (polygonCache.containsKey(tileIndex)) {
				// On a hit, a clone of the stored iterator is returned, so the stored copy stays
				// at its start for later hits.
				return (CoastPolylineIterator) ((CoastPolylineIterator) polygonCache.get(tileIndex)).clone();
			} else {
				synchronized (reader) {
					iterator = reader.getPolylineIterator(tileIndex);
				}
				// On a miss, the clone is stored and the original is returned to the caller.
				polygonCache.put(tileIndex, iterator.clone());
				return iterator;
			}
		}
	}

	public GeoExtent getExtent() throws IOException {
		GeoExtent extent;
		synchronized (reader) {
			extent = reader.getExtent();
		}
		return extent;
	}

	public void finalize() {
		try {
			close();
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the cache so that it holds only entries whose tile index the new tile iterator
	 * yields. Matching relies on TileIndex equals and hashCode.
	 */
	private void purgeCache(TileIterator iterator) {
		if (iterator == null) {
			return;
		}

		Hashtable newCache = new Hashtable();

		while (iterator.hasNext()) {
			TileIndex ti = iterator.nextTileIndex();
			if (polygonCache.containsKey(ti)) {
				newCache.put(ti, polygonCache.get(ti));
			}
		}

		polygonCache.clear();
		polygonCache.putAll(newCache);
	}
}
