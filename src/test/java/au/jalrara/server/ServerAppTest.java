/*
 * Runs ServerApp's demo server and the ShutdownClient in separate JVMs, on ports chosen free at
 * run time, and talks to them over sockets. DemoOnPorts uses reflection to reach the demo's
 * anonymous subclass so that it listens on those ports. connect retries while the server is still
 * starting. One test takes the server through echo, status by client and by raw socket, and
 * shutdown; the others cover a port already in use and client argument errors. Every ServerProcess
 * started is stopped in a finally block so that no JVM outlives its test.
 */
package au.jalrara.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.JavaProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerAppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts the demo server of ServerApp.main (its anonymous subclass, through the same private
     * constructor) on the ports given instead of 2000 and 55600.
     */
    public static class DemoOnPorts {
        public static void main(String[] args) throws Exception {
            // Looks up the nested class by its binary name and its (int, int) constructor;
            // setAccessible is needed because that constructor is private.
            Constructor<?> c = Class.forName("au.jalrara.server.ServerApp$1").getDeclaredConstructor(int.class, int.class);
            c.setAccessible(true);
            // args[0] is the echo port and args[1] the shutdown port, the order in which the tests
            // pass them.
            c.newInstance(Integer.valueOf(args[0]), Integer.valueOf(args[1]));
        }
    }

    /**
     * Retries only on ConnectException, every 100 ms, and rethrows on the 302nd failure, so it
     * waits about 30 seconds for the server to start listening; any other error ends it at once.
     */
    static Socket connect(int port) throws Exception {
        for (int i = 0;; i++) {
            try {
                return new Socket("localhost", port);
            } catch (java.net.ConnectException e) {
                if (i > 300) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void demoServerEchoesAndOnlyTheShutdownMessageStopsIt() throws Exception {
        int port = ServerProcess.freePort(), sport = ServerProcess.freePort();
        // null means no extra classpath; the two ports follow as the main arguments.
        ServerProcess server = new ServerProcess(tmp.getRoot(), null, DemoOnPorts.class.getName(), "" + port, "" + sport);
        try {
            StringBuilder reply = new StringBuilder();
            try (Socket s = connect(port)) {
                Writer w = new OutputStreamWriter(s.getOutputStream());
                // Reading until readLine returns null only ends because the server closes the
                // connection after exit.
                w.write("hello\nexit\n");
                w.flush();
                BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String l; (l = r.readLine()) != null;)
                    reply.append(l).append('\n');
            }
            // Each line is echoed with a prefix, and exit is echoed too before the bye... and
            // closed lines.
            assertEquals("Test Runner received: hello\nTest Runner received: exit\nbye...\nclosed\n", reply.toString());

            // run in the background, so a reply that never comes fails the test instead of hanging it
            ServerProcess status = new ServerProcess(tmp.getRoot(), null, "au.jalrara.server.ShutdownClient",
                    "-u", "localhost", "-p", "" + sport, "-m", "status");
            try {
                // awaitExit returns false if the client has not ended within 60 seconds; the
                // client's output serves as the failure message.
                assertTrue(status.output(), status.awaitExit(60));
            } finally {
                // Kills the client if it is still hanging, whatever the assertion did.
                status.stop();
            }
            assertEquals(status.output(), 0, status.exitValue());
            assertTrue(status.output(), status.output().contains("RUNNING: listening on: " + port + " ..."));
            // A status request leaves the server running.
            assertTrue(server.output(), server.isAlive());

            // the server closes a status connection once the client has sent its last line
            try (Socket s = connect(sport)) {
                // With a 20-second read timeout, a connection the server never closes makes
                // readLine throw instead of hanging.
                s.setSoTimeout(20000);
                s.getOutputStream().write("status\n".getBytes());
                // Half-closes the socket, so the server sees end of input after the status line.
                s.shutdownOutput();
                BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                assertEquals("listening on: " + port + " ...", r.readLine());
                // null means the server closed its side after the single reply line.
                assertEquals(null, r.readLine());
            }

            // Without -m, the client asks the server to shut down; JavaProcess.run returns once it
            // has ended.
            JavaProcess stop = JavaProcess.run(tmp.getRoot(), "au.jalrara.server.ShutdownClient",
                    "-u", "localhost", "-p", "" + sport);
            assertEquals(stop.output, 0, stop.exitCode);
            assertTrue(server.output(), server.awaitExit(60));
            assertTrue(server.output(), server.output().contains("Shut down Server... done!"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverWhosePortIsTakenStopsByItself() throws Exception {
        // Holds a port open for the whole try block so that the demo cannot bind it; the server is
        // then expected to exit by itself.
        try (ServerSocket taken = new ServerSocket(0)) {
            ServerProcess server = new ServerProcess(tmp.getRoot(), null, DemoOnPorts.class.getName(),
                    "" + taken.getLocalPort(), "" + ServerProcess.freePort());
            try {
                assertTrue(server.output(), server.awaitExit(60));
                assertTrue(server.output(), server.output().contains("Shut down Server... done!"));
            } finally {
                server.stop();
            }
        }
    }

    @Test
    public void shutdownClientRefusesAnInvalidPortInsteadOfContactingTheDefault() throws Exception {
        // The non-numeric port must be refused before any connection is attempted.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.server.ShutdownClient",
                "-u", "localhost", "-p", "5560x", "-m", "status");
        assertTrue(p.output, p.output.contains("Invalid port: 5560x"));
        assertFalse(p.output, p.output.contains("Trying to contact"));
    }

    @Test
    public void shutdownClientWithoutServerExitsWithError() throws Exception {
        // A port that was free a moment ago, with nothing listening, so the client's connection
        // fails and it exits with 1.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.server.ShutdownClient",
                "-u", "localhost", "-p", "" + ServerProcess.freePort());
        assertEquals(p.output, 1, p.exitCode);
        assertTrue(p.output, p.output.contains("ConnectException"));
    }
}
