/*
 * Runs CoastlineRemoteServer in a separate JVM for the whole class, and checks that a remote
 * reader from CoastUtilities gives the same extent, tiles and polylines as a local reader of the
 * same file. It also checks that the server logs use of the file and, after garbage collection on
 * the client, its release. Files not offered or not openable must be refused with
 * SecurityException. OnPort sets the port property in the child JVM before the server class loads,
 * and startServer sets the same property here so the client looks on that port; both are undone
 * after all tests.
 */
package au.jalrara.dmpl.coast.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.JavaProcess;
import au.jalrara.dmpl.coast.CoastPolyline;
import au.jalrara.dmpl.coast.CoastPolylineIterator;
import au.jalrara.dmpl.coast.CoastUtilities;
import au.jalrara.dmpl.coast.CoastlineReader;
import au.jalrara.dmpl.coast.TileIndex;
import au.jalrara.dmpl.coast.TileIterator;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.server.ServerProcess;

import java.io.File;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs CoastlineRemoteServer.main in its own JVM on a free port (the setting coastline.server.port,
 * given to this JVM too before CoastlineRemoteServer is loaded) offering the README's example
 * coastline and a file that does not exist.
 */
public class CoastlineRemoteServerTest {

    /**
     * basedir is a system property expected from the build; if it is absent, File treats the null
     * parent as none and the path is relative to the working directory.
     */
    private static final File MCF = new File(System.getProperty("basedir"), "example/coast/coast.mcf");

    private static final File MISSING = new File(System.getProperty("basedir"), "example/coast/missing.mcf");

    private static ServerProcess server;

    /** Sets the port, then runs the server's main. */
    public static class OnPort {
        public static void main(String[] args) {
            System.setProperty("coastline.server.port", args[0]);
            // The first argument is the port, and the rest is passed to the server's main
            // unchanged.
            CoastlineRemoteServer.main(Arrays.copyOfRange(args, 1, args.length));
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        String port = "" + ServerProcess.freePort();
        System.setProperty("coastline.server.port", port);
        // The child runs in the coastline's folder with the port, the host, the MCF file and the
        // missing file as arguments.
        server = new ServerProcess(MCF.getParentFile(), null, OnPort.class.getName(), port, "localhost",
                MCF.getPath(), MISSING.getPath());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        System.clearProperty("coastline.server.port");
    }

    /** The remote reader, once the server has registered. */
    private static CoastlineReader remote(String file) throws Exception {
        // Retries every 100 ms, about 30 seconds in all, while the server is still starting; if it
        // dies or time runs out, the assertion carries its output.
        for (int i = 0;; i++) {
            try {
                return CoastUtilities.getCoastlineReader("localhost", file);
            } catch (ConnectException | NotBoundException e) {
                if (i > 300 || !server.isAlive())
                    throw new AssertionError(server.output(), e);
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void remoteReaderGivesTheTilesAndPolylinesOfTheLocalReader() throws Exception {
        CoastlineReader remote = remote(MCF.getPath());
        CoastlineReader local = CoastUtilities.getCoastlineReader(MCF.getPath(), false);
        GeoExtent extent = local.getExtent();
        assertEquals(extent, remote.getExtent());
        int polylines = 0;
        TileIterator lt = local.getTileIterator(extent, CoastlineReader.ALL_LEVELS, 0);
        for (TileIterator rt = remote.getTileIterator(extent, CoastlineReader.ALL_LEVELS, 0); rt.hasNext();) {
            TileIndex tile = rt.nextTileIndex();
            // Both iterators must yield the same tile sequence, which the final hasNext check
            // completes.
            assertEquals(lt.nextTileIndex(), tile);
            CoastPolylineIterator lp = local.getPolylineIterator(tile);
            for (CoastPolylineIterator rp = remote.getPolylineIterator(tile); rp.hasNext(); polylines++) {
                CoastPolyline r = rp.nextCoastPolyline(), l = lp.nextCoastPolyline();
                assertEquals(l.getLevel(), r.getLevel());
                assertEquals(l.isClosed(), r.isClosed());
                assertArrayEquals(l.getCoastIndices(), r.getCoastIndices());
                assertEquals(l.npoints, r.npoints);
                // the polylines travel as shorts scaled to their extent
                for (int i = 0; i < l.npoints; i++) {
                    assertEquals(l.xpoints[i], r.xpoints[i], 1e-4);
                    assertEquals(l.ypoints[i], r.ypoints[i], 1e-4);
                }
            }
            assertTrue(!lp.hasNext());
        }
        assertTrue(!lt.hasNext());
        // The example coastline holds three polylines in total.
        assertEquals(3, polylines);
        local.close();
        remote.close();
        assertTrue(server.output(), server.output().contains("Using coastline file '" + MCF.getPath() + "' for host (127.0.0.1)."));

        // once the client lets go of the reader, the server forgets it
        remote = null;
        // Polls up to 300 times, forcing collection each time so that the client's release of the
        // remote object reaches the server.
        for (int i = 0; i < 300 && !server.output().contains("Released coastline file"); i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertTrue(server.output(), server.output().contains("Released coastline file '" + MCF.getPath() + "'"));
    }

    @Test
    public void fileNotOfferedOrNotOpenedIsRefused() throws Exception {
        try {
            // This file sits beside the example's folder but was not passed to the server.
            remote(new File(MCF.getParentFile(), "../geo/coast.txt").getPath());
            fail();
        } catch (SecurityException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("coast.txt' is not available."));
        }
        // offered, but it cannot be opened
        try {
            remote(MISSING.getPath());
            fail();
        } catch (SecurityException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("missing.mcf"));
        }
        assertTrue(server.isAlive());

        JavaProcess usage = JavaProcess.run(MCF.getParentFile(), CoastlineRemoteServer.class.getName(), "localhost");
        // A single argument makes main print its usage and exit with 1.
        assertEquals(usage.output, 1, usage.exitCode);
        assertTrue(usage.output, usage.output.contains("Usage: CoastlineRemoteServer host file"));
    }
}
