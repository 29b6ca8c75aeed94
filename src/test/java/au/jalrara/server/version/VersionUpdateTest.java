/*
 * Tests the version update system at three levels: whole processes, a server worker on a loopback
 * socket, and the mapper and client used on their own. The end-to-end test runs a separate version
 * server and a separate launcher process against an application folder built in a temporary
 * directory, then checks the rewritten classpath file. The worker tests feed hello and list
 * commands to a VersionUpdateServerWorker backed by RenamingFactory, an in-test factory whose
 * captured fields are checked afterwards. Files are written and read as ISO-8859-1, and @After
 * clears the supervisor and closes any listener.
 */
package au.jalrara.server.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.JavaProcess;
import au.jalrara.app.util.Supervisor;
import au.jalrara.app.util.containers.GroupedProperties;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.server.ServerProcess;
import au.jalrara.server.command.Command;
import au.jalrara.server.command.RemoteCommandClient;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionUpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Supervisor supervisor = new Supervisor();

    private ServerSocket listener;

    @After
    public void stop() throws Exception {
        supervisor.removeAllWorkers();
        if (listener != null)
            listener.close();
    }

    /**
     * Resolves the path under the temporary root, creates missing parent folders, and returns the
     * file so callers can pass its path on.
     */
    private File write(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    /**
     * Uses the same ISO-8859-1 charset as write, so text read back compares byte for byte with
     * text written.
     */
    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), StandardCharsets.ISO_8859_1);
    }

    /** An application folder whose launcher configuration asks the version server on the port. */
    private void writeApplication(int port) throws Exception {
        String app = new File(tmp.getRoot(), "app").getAbsolutePath();
        write("app/lib/demo-1.0.jar", "demo 1.0");
        write("app/lib/tools-2.0.jar", "tools 2.0");
        write("app/classpath.cfg", "lib/demo-1.0.jar\nlib/tools-2.0.jar\n");
        write("app/app.cfg", "load-class=java.lang.Object\napplication-dir=" + app
                + "\nconfiguration=app.cfg\nclasspath-file=classpath.cfg\n\n[[version-update]]\n"
                + "version-url=localhost\nversion-port=" + port + "\nversion-key=demo-client\n"
                + "version-context=demo\nversion-rootdir=" + app + "\n");
    }

    @Test
    public void launcherUpdatesTheApplicationFromTheVersionServer() throws Exception {
        // the README's example factory, compiled from example/version
        File classes = tmp.newFolder("factory");
        // The source path is resolved against the basedir system property, so this test depends on
        // the build setting that property.
        File source = new File(System.getProperty("basedir"), "example/version/FolderVersionFactory.java");
        // Compiles the factory against the test classpath into the factory folder; a result of 0
        // means the compile succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
                "-cp", System.getProperty("java.class.path"), source.getPath()));
        // The repository offers one newer version (1.1) and one older version (0.9) of demo, so
        // the expected classpath shows that only the newer one is taken.
        write("repository/demo-1.1.jar", "demo 1.1");
        write("repository/demo-0.9.jar", "demo 0.9");
        write("server.cfg", "repository=" + new File(tmp.getRoot(), "repository").getAbsolutePath() + "\n");

        int port = ServerProcess.freePort();
        writeApplication(port);
        // The compiled factory folder is passed to the server process, so that -factory-class can
        // name FolderVersionFactory; the shutdown port is a second free port.
        ServerProcess server = new ServerProcess(tmp.getRoot(), classes.getPath(),
                "au.jalrara.server.version.VersionUpdateServer", "-port", "" + port,
                "-port_shutdown", "" + ServerProcess.freePort(), "-factory-class", "FolderVersionFactory",
                "-conf", "server.cfg");
        try {
            // Waits for the server's startup line that reports the port, then polls the port
            // itself.
            server.awaitOutput("server port:  " + port);
            // Retries a plain connect every 100 ms and rethrows after about 300 failures, so the
            // launcher starts only once the port accepts connections.
            for (int i = 0;; i++) {
                try {
                    new Socket("localhost", port).close();
                    break;
                } catch (java.net.ConnectException e) {
                    if (i > 300) throw e;
                    Thread.sleep(100);
                }
            }
            // in the background, so an update client left waiting fails the test instead of hanging it
            ServerProcess launcher = new ServerProcess(tmp.getRoot(), null, "au.jalrara.app.Bootstrap", "app/app.cfg");
            try {
                // The process output is the failure message, so a launcher that does not exit in
                // time shows what it printed.
                assertTrue(launcher.output(), launcher.awaitExit(120));
            } finally {
                launcher.stop();
            }
            assertEquals(launcher.output(), 0, launcher.exitValue());
            // demo-1.0 is replaced by demo-1.1 in place, and tools-2.0 has no newer entry so it is
            // kept; the server output is the message on failure.
            assertEquals(server.output(), "lib/demo-1.1.jar\nlib/tools-2.0.jar\n", read("app/classpath.cfg"));
            assertEquals("demo 1.1", read("app/lib/demo-1.1.jar"));
            // Confirms the launcher's version-key reached the server, as shown by the server's
            // log.
            assertTrue(server.output().contains("version-key = demo-client;"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void launcherWithoutVersionServerLeavesTheApplicationAlone() throws Exception {
        // A free port with nothing listening, so the launcher cannot reach a version server; it
        // must still exit with 0 and leave the classpath file unchanged.
        writeApplication(ServerProcess.freePort());
        JavaProcess launcher = JavaProcess.run(tmp.getRoot(), "au.jalrara.app.Bootstrap", "app/app.cfg");
        assertEquals(launcher.output, 0, launcher.exitCode);
        assertEquals("lib/demo-1.0.jar\nlib/tools-2.0.jar\n", read("app/classpath.cfg"));
    }

    @Test
    public void serverWithAFactoryThatCannotBeMadeExitsWithError() throws Exception {
        // The repository setting is only there for the config to load; failure comes from the
        // factory class that cannot be found.
        write("server.cfg", "repository=.\n");
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.server.version.VersionUpdateServer",
                "-port", "" + ServerProcess.freePort(), "-port_shutdown", "" + ServerProcess.freePort(),
                "-factory-class", "NoSuchFactory", "-conf", "server.cfg");
        // Exit code 1 together with the quoted message is the expected failure when the factory
        // cannot be created.
        assertEquals(p.output, 1, p.exitCode);
        assertTrue(p.output, p.output.contains("Failed to create instance of 'VersionFactory'"));
    }

    /** Offers "<name>-new.jar" for entries ending in "-old.jar", keeps the rest. */
    static class RenamingFactory implements VersionFactory, VersionFactory.VersionElementFactory {
        /**
         * Records the context passed to getInstance, so the test can check it came from the hello.
         */
        String context;
        /**
         * Captured from setRequstContext; the appconfig map is ignored.
         */
        Map system, origin;

        /**
         * One object serves as both the factory and its element factory, so whatever the worker
         * configures lands in the fields the test reads.
         */
        public VersionElementFactory getInstance(String context) {
            this.context = context;
            return this;
        }

        public void setConfiguration(Map configProperties) {
        }

        public boolean isEncrypted() {
            return false;
        }

        public void setRequstContext(Map system, Map appconfig, Map origin) {
            this.system = system;
            this.origin = origin;
        }

        public String[] assembleNewer(String path, int type) {
            if (!path.endsWith("-old.jar"))
                return null;
            String name = path.replace("-old.jar", "-new.jar");
            return new String[] {name, "http://localhost/" + type + "/" + name.substring(name.lastIndexOf('/') + 1)};
        }
    }

    /**
     * Same polling as in the command tests: 300 tries 50 ms apart, then an AssertionError.
     */
    private static Command awaitReply(RemoteCommandClient client, String name) throws Exception {
        for (int i = 0; i < 300; i++) {
            Command c = client.getReply(name);
            if (c != null)
                return c;
            Thread.sleep(50);
        }
        throw new AssertionError("no reply '" + name + "'");
    }

    @Test(timeout = 60000)
    public void workerAnswersHelloAndListsThroughTheFactory() throws Exception {
        // Final so the accept thread can hand it to the worker while the test keeps the reference
        // to inspect its captured fields.
        final RenamingFactory factory = new RenamingFactory();
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    // An IOException, for example from the listener closing before a connection
                    // arrives, is swallowed, so the thread just ends.
                    supervisor.addWorker(new VersionUpdateServerWorker(listener.accept(), factory));
                } catch (IOException e) {
                }
            }
        }.start();
        RemoteCommandClient client = new RemoteCommandClient("localhost", listener.getLocalPort());
        try {
            // a hello without a list only echoes the key
            Command hello = new Command("version-hello");
            hello.addParameter("version-hello", "demo");
            hello.addParameter("version-key", "k1");
            client.sendCommand(hello);
            // With no sub-commands the reply carries only the echoed key and nothing else.
            Command reply = awaitReply(client, "version-hello");
            assertEquals("k1", reply.getParameterByName("version-hello").getStringValue());
            assertEquals(0, reply.numberSubCommands());

            Command list = new Command("version-list");
            // The sub-command name is the element type, and each parameter has an empty name with
            // a path as its value.
            Command libs = new Command("128");
            libs.addParameter("", "file:/app/lib/demo-old.jar");
            libs.addParameter("", "file:/app/lib/tools-2.0.jar");
            list.addCommand(libs);
            // The same hello is sent again, now with list, system and origin sub-commands
            // attached.
            hello.addCommand(list);
            Command sys = new Command("version-system");
            sys.addParameter("os.name", "TestOS");
            hello.addCommand(sys);
            Command origin = new Command("version-origin");
            origin.addParameter("local-init-address", "127.0.0.1");
            hello.addCommand(origin);
            client.sendCommand(hello);
            // This time the answer comes under version-list, holding one set per type that maps
            // each path to a URL or to VERSION_KEEP.
            reply = awaitReply(client, "version-list");
            Command set = reply.getSubCommandsByName("128")[0];
            assertEquals(2, set.numberParameters());
            assertEquals("http://localhost/128/demo-new.jar", set.getParameterByName("file:/app/lib/demo-new.jar").getStringValue());
            assertEquals("VERSION_KEEP", set.getParameterByName("file:/app/lib/tools-2.0.jar").getStringValue());
            assertEquals("demo", factory.context);
            assertEquals("TestOS", factory.system.get("os.name"));
            // The origin map receives the hello's version-key together with the parameters of
            // version-origin.
            assertEquals("k1", factory.origin.get("version-key"));
            assertEquals("127.0.0.1", factory.origin.get("local-init-address"));

            // a later list on the same connection is answered by the hello's factory
            Command more = new Command("version-list");
            Command conf = new Command("512");
            conf.addParameter("", "file:/app/etc/app-old.jar");
            more.addCommand(conf);
            client.sendCommand(more);
            set = awaitReply(client, "version-list").getSubCommandsByName("512")[0];
            assertEquals("http://localhost/512/app-new.jar", set.getParameterByName("file:/app/etc/app-new.jar").getStringValue());
        } finally {
            client.close();
        }
    }

    @Test
    public void mapperKeepsTheNewerStoredVersion() {
        GroupedProperties map = new GroupedProperties();
        map.getProperties("lib", true).setProperty("foo.jar", "2.0");
        VersionMapper mapper = new VersionMapper(map);
        mapper.setContext("lib");
        assertEquals("lib/foo.jar", mapper.exportData("lib/foo-1.5.jar"));
        assertEquals("2.0", map.getProperties("lib").getProperty("foo.jar"));
        mapper.exportData("lib/foo-2.1.jar");
        assertEquals("2.1", map.getProperties("lib").getProperty("foo.jar"));
    }

    @Test
    public void clientDownloadsEveryMappedFile() throws Exception {
        GroupedProperties map = new GroupedProperties();
        map.getProperties("version-conf-dir", true).setProperty("a.cfg", "1.0");
        map.getProperties("version-conf-dir").setProperty("b.cfg", "1.0");
        VersionUpdateClient client = new VersionUpdateClient();
        client.setElementParser(new VersionMapper(map));
        IndexMap<String, String> files = new IndexMap<String, String>();
        // c.cfg is not in the map, so it is not downloaded
        for (String name : new String[] {"a", "b", "c"})
            files.add(new File(tmp.getRoot(), name + "-1.1.cfg").getPath(), write("new/" + name, name + " 1.1").getPath());
        client.downloadResource(files, "version-conf-dir");
        assertEquals("a 1.1", read("a.cfg"));
        assertEquals("b 1.1", read("b.cfg"));
    }

    @Test
    public void clientDownloadsOnlyIntoItsApplicationFolder() throws Exception {
        VersionUpdateClient client = new VersionUpdateClient();
        client.appdir = new File(tmp.getRoot(), "app").getPath();
        write("app/lib/demo-1.0.jar", "demo 1.0");
        write("notes.txt", "my notes");
        IndexMap<String, String> files = new IndexMap<String, String>();
        files.add(new File(tmp.getRoot(), "app/lib/demo-1.1.jar").toURI().toString(), write("new/demo", "demo 1.1").getPath());
        files.add(new File(tmp.getRoot(), "notes.txt").getPath(), write("new/notes", "other notes").getPath());
        // A null group with no element parser set, so only the appdir rule decides what is
        // written.
        client.downloadResource(files, null);
        assertEquals("demo 1.1", read("app/lib/demo-1.1.jar"));
        assertEquals("my notes", read("notes.txt"));
    }

    @Test(timeout = 60000)
    public void workerAnswersAListBeforeAnyHello() throws Exception {
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    supervisor.addWorker(new VersionUpdateServerWorker(listener.accept(), new RenamingFactory()));
                } catch (IOException e) {
                }
            }
        }.start();
        RemoteCommandClient client = new RemoteCommandClient("localhost", listener.getLocalPort());
        try {
            Command list = new Command("version-list");
            Command libs = new Command("128");
            libs.addParameter("", "file:/app/lib/demo-old.jar");
            list.addCommand(libs);
            client.sendCommand(list);
            assertEquals(0, awaitReply(client, "version-list").numberSubCommands());
        } finally {
            client.close();
        }
    }
}
