/*
 * Wraps a local CoastlineReader in an exported RMI object, so each client call goes straight to
 * the wrapped reader inside the server process. The server creates and opens one of these per
 * request. When the RMI runtime reports that no client holds a reference, unreferenced hands the
 * object back to the RMIServer, which closes it and forgets it. finalize closes it once more as a
 * fallback.
 */
package au.jalrara.dmpl.coast.server;

import au.jalrara.dmpl.coast.CoastPolylineIterator;
import au.jalrara.dmpl.coast.CoastlineReader;
import au.jalrara.dmpl.coast.MultiTileCoastlineReader;
import au.jalrara.dmpl.coast.TileIndex;
import au.jalrara.dmpl.coast.TileIterator;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.util.RMIServer;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

/**
 * Remote coastline reader that delegates to a local coastline reader
 */
public class CoastlineRemoteReader extends UnicastRemoteObject implements
        CoastlineReader, Runnable, Unreferenced, Serializable {
    private transient CoastlineReader reader;

    private transient RMIServer rmiServer;

    /**
     * The UnicastRemoteObject superclass constructor exports the object here, and may throw
     * RemoteException, which is an IOException.
     */
    public CoastlineRemoteReader(RMIServer rmiServer) throws IOException {
        this(rmiServer, new MultiTileCoastlineReader());
    }

    public CoastlineRemoteReader(RMIServer rmiServer, CoastlineReader reader)
            throws IOException {
        this.rmiServer = rmiServer;
        this.reader = reader;
    }

    /**
     * Opens the named coastline file.
     * 
     * @param name
     *            Name of the coastline file
     */
    public void open(String name) throws IOException {
        reader.open(name);
    }

    /**
     * Closes the underlying reader.
     */
    public void close() throws IOException {
        // Tolerates a null reader, which the two-argument constructor accepts, so finalize can
        // always call close.
        if (reader != null)
            reader.close();
    }

    public TileIterator getTileIterator(Rectangle2D r, int level, double res)
            throws IOException {
        return reader.getTileIterator(r, level, res);
    }

    public CoastPolylineIterator getPolylineIterator(TileIndex tileIndex)
            throws IOException {
        return reader.getPolylineIterator(tileIndex);
    }

    public GeoExtent getExtent() throws IOException {
        return reader.getExtent();
    }

    public void run() {
        // do nothing
    }

    /**
     * The RMI runtime calls this once no client holds a reference. With no server, nothing is
     * released.
     */
    public void unreferenced() {
        if (rmiServer != null)
            rmiServer.clientReleasedRemote(this);
    }

    public void finalize() {
        try {
            close();
        } catch (Exception ex) {
            // do nothing
        }
    }

}
