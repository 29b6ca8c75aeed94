/*
 * Remote contract through which clients list the served coastline files and get a reader for one
 * of them.
 */
package au.jalrara.dmpl.coast.server;

import au.jalrara.dmpl.coast.CoastlineReader;

import java.io.IOException;
import java.rmi.Remote;

public interface CoastlineServer extends Remote {
    public CoastlineReader getCoastlineReader(String name)
            throws IOException;

    public String[] getAvailableFiles() throws IOException;

}
