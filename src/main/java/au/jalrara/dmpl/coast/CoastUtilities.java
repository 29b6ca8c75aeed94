package au.jalrara.dmpl.coast;

import au.jalrara.dmpl.coast.server.CoastlineRemoteServer;
import au.jalrara.dmpl.coast.server.CoastlineServer;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;

/**
 * Static methods for obtaining coastline reader implementations. This
 * abstraction allows any new implementations to be added in one place, and thus
 * provides support for legacy file formats.
 */
public class CoastUtilities {

	/**
	 * Returns an instance of a <code>CoastlineReader</code> suitable for
	 * reading <code>filename</code>. This implementation adds an instance of
	 * the caching decorator.
	 */
	public static final CoastlineReader getCoastlineReader(String filename) throws IOException {
		return getCoastlineReader(filename, true);
	}

	/**
	 * Returns an instance of a <code>CoastlineReader</code> suitable for
	 * reading <code>filename</code>. If <code>cached=true</code> then this
	 * implementation returns an instance of the caching decorator.
	 */
	public static final CoastlineReader getCoastlineReader(String filename, boolean cached) throws IOException {
		// Formats are tried in a fixed order and the first isValid that accepts the file wins, so
		// order matters when more than one check would accept it.
		CoastlineReader coastReader = null;
		if (TileCoastlineReader.isValid(filename)) {
			CoastlineReader internalCoastReader = new TileCoastlineReader();
			if (cached) {
				coastReader = new CachedCoastlineReader(internalCoastReader);
			} else {
				coastReader = internalCoastReader;
			}
		} else if (MultiTileCoastlineReader.isValid(filename)) {
			CoastlineReader internalCoastReader = new MultiTileCoastlineReader();
			if (cached) {
				coastReader = new CachedCoastlineReader(internalCoastReader);
			} else {
				coastReader = internalCoastReader;
			}
		} else if (OldMultiTileCoastlineReader.isValid(filename)) {
			CoastlineReader internalCoastReader = new OldMultiTileCoastlineReader();
			if (cached) {
				coastReader = new CachedCoastlineReader(internalCoastReader);
			} else {
				coastReader = internalCoastReader;
			}
		} else if (SimpleCoastlineReader.isValid(filename)) {
			// The simple reader is never wrapped in the caching decorator, even when cached is
			// true.
			coastReader = new SimpleCoastlineReader();
		}

		// Returns null when no reader accepts the file; any reader returned is already open.
		if (coastReader != null) {
			coastReader.open(filename);
		}

		return coastReader;
	}

	/**
	 * Returns an instance of a remote <code>CoastlineReader</code> listening on
	 * the server at <code>host</code> suitable for reading
	 * <code>filename</code>.
	 */
	public static final CoastlineReader getCoastlineReader(String host, String filename) throws NotBoundException, IOException {
		// get the remote interface
		if ((host == null) || (host.equals(""))) {
			// A null or empty host reads the file locally with the cached reader.
			return getCoastlineReader(filename);
		} else {
			// Looks the server up in the RMI registry on the host; NotBoundException is raised
			// when nothing is bound there.
			CoastlineServer coastServer = (CoastlineServer) Naming.lookup(CoastlineRemoteServer.getCoastlineURL(host));
			return coastServer.getCoastlineReader(filename);
		}
	}

}
