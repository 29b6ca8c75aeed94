/*
 * Serves coastline readers over RMI. main takes a host and a list of file names, sets the callback
 * host name, creates a registry on PORT and binds one server there under SERVER_TAG. For each
 * client request, getCoastlineReader checks the name against that list, opens a fresh
 * CoastlineRemoteReader and records who asked in serverData. When the reader loses its last
 * client, clientReleasedRemote closes it and drops the record. availFiles is static and filled
 * only by main, so main must run before any client calls.
 */
package au.jalrara.dmpl.coast.server;

import au.jalrara.dmpl.coast.CoastlineReader;
import au.jalrara.dmpl.util.RMIServer;
import au.jalrara.dmpl.util.SocketPorts;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

public class CoastlineRemoteServer extends UnicastRemoteObject implements
        CoastlineServer, RMIServer {
    private static final String VERSION = "1.001";
    /**
     * The version is part of the binding name, so a client built with another VERSION looks up a
     * different name.
     */
    private static final String SERVER_TAG = "CoastlineRemoteServer_"+VERSION;
    /**
     * Integer.getInteger falls back to the default when the property is missing or not an integer.
     */
    private static final int PORT = Integer.getInteger("coastline.server.port", SocketPorts.STANDARD_COASTLINE);
    private static String[] availFiles;

    /**
     * Maps each handed-out reader to its CoastInfo. Hashtable's own locking covers single calls,
     * and the synchronized blocks keep get-then-remove together.
     */
    private Hashtable serverData = new Hashtable();

    public class CoastInfo {
        CoastlineReader reader;

        String filename;

        String host;
    }

    /**
     * The UnicastRemoteObject superclass constructor exports the server, which can fail with
     * RemoteException.
     */
    public CoastlineRemoteServer() throws IOException {
    }

    public CoastlineReader getCoastlineReader(String name)
            throws IOException {

        boolean found = false;
        // Exact, case-sensitive match with no early exit. A null name matches nothing and is
        // rejected.
        for (int i = 0; i < availFiles.length; i++)
            if (availFiles[i].equals(name))
                found = true;

        if (found == false)
            throw new SecurityException("Coastline file '" + name
                    + "' is not available.");

        // Passing this as the RMIServer is what routes the reader's unreferenced callback to
        // clientReleasedRemote.
        CoastlineReader coastReader = new CoastlineRemoteReader(this);
        try {
            // Open failures reach the client as an unchecked SecurityException that carries only
            // the message.
            coastReader.open(name);
        } catch (IOException ex) {
            // open coastline file exception
            throw new SecurityException(ex.getMessage());
        }

        try {
            CoastInfo ci = new CoastInfo();
            ci.reader = coastReader;
            ci.filename = name;
            // getClientHost throws ServerNotActiveException outside a remote call. The catch below
            // then only logs it, and the reader is returned without an entry in serverData.
            ci.host = RemoteServer.getClientHost();
        synchronized (serverData) {
                serverData.put(coastReader, ci);
        }
        System.out.println("Using coastline file '" + ci.filename
                + "' for host (" + ci.host + ").");
        } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        return coastReader;
    }

    public void clientReleasedRemote(Remote remote) {
        // release the coastline info held for this client
        synchronized (serverData) {
        // The key is the reader itself, because unreferenced passes this.
        CoastInfo ci = (CoastInfo) serverData.get(remote);
            // just in case the client didn't formally close the stream
            // that will be released next garbage collection
        if (ci != null) {
            try {
                ci.reader.close();
            } catch (Exception ex) {
            }
            System.out.println("Released coastline file '" + ci.filename
                    + "' for host (" + ci.host + ").");
            serverData.remove(remote);
            remote = null;
        }

        }
        // Asks the JVM to collect and finalize released readers now, outside the lock, rather than
        // at some later collection.
        System.gc();
        System.runFinalization();
    }

    public String[] getAvailableFiles() throws IOException {
        return availFiles;
    }

    /**
     * For host "h" this gives "//h:1300/CoastlineRemoteServer_1.001" (the port is the setting
     * coastline.server.port, default 1300).
     */
    public static final String getCoastlineURL(String host) {
        // Uses the same PORT and SERVER_TAG that main binds with, so a lookup on this URL reaches
        // that server.
        return "//" + host + ":" + PORT + "/" + SERVER_TAG;
    }

    public static void main(String[] args) {
        // At least a host plus one file is required. For example, "h a.dat" gives host h and one
        // available file.
        if (args.length < 2) {
            System.err.println("Usage: CoastlineRemoteServer host file [f[...]]");
            System.exit(1);
        }

        try {
            String host = args[0];
            // the host name the exported readers give their clients to call back on
            System.setProperty("java.rmi.server.hostname", host);

            // Every argument after the host becomes an allowed file name, in the order given.
            availFiles = new String[args.length - 1];
            for (int i = 1; i < args.length; i++)
                availFiles[i - 1] = args[i];

            System.out.println("Starting coastline server v" + VERSION);
            System.out.println("host = " + host);
            System.out.println("port = " + PORT);
            System.out.println("Available files");
            for (int i = 0; i < availFiles.length; i++)
                System.out.println("  - " + availFiles[i]);
            System.out.println("");

            // create registry
            Registry registry = LocateRegistry.createRegistry(PORT);

            // create server instance
            CoastlineRemoteServer obj = new CoastlineRemoteServer();

            // register server
            registry.rebind(SERVER_TAG, obj);

        } catch (Exception e) {
            // Any startup failure, such as a port already in use, is printed and ends the process
            // with status 1.
            System.out
                    .println("Coastline server error: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }
}
