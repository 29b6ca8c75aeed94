package au.jalrara.dmpl.coast;

import au.jalrara.dmpl.geom.GeoExtent;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.Remote;

/**
 * An interface for reading and accessing data from a coast file containing
 * coast (land/water boundaries) data.
 */
public interface CoastlineReader extends Remote, Serializable {

	/**
	 * Level value meaning tiles of every level; CoastlineDataLayer requests with it.
	 */
	public static final int ALL_LEVELS = -1;

	public void open(String name) throws IOException;

	public void close() throws IOException;

	public TileIterator getTileIterator(Rectangle2D ext, int level, double threshold) throws IOException;

	public CoastPolylineIterator getPolylineIterator(TileIndex tileIndex) throws IOException;

	public GeoExtent getExtent() throws IOException;

}
