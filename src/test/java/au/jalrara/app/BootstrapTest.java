/*
 * Checks Bootstrap by starting it in a separate JVM through JavaProcess and reading its exit code
 * and combined output. A configuration file names the class to start with load-class, and the
 * arguments after the file name go to that class. BatchExporter's "Can't create animations for
 * files of type 'xyz'" message shows the class really ran with those arguments. The last test
 * encodes a configuration with --encodex, starts from the encoded copy, and restores the plain
 * file with --decodex.
 */
package au.jalrara.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.JavaProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BootstrapTest {

    /**
     * Each key=value entry ends in a newline. The other tests write their own files so they can
     * drop keys or name a class that does not exist.
     */
    private static final String CONFIG = "load-class=au.jalrara.media.BatchExporter\n"
            + "application-dir=/\nconfiguration=.\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes CONFIG as ISO-8859-1 into the temporary root, which is also the child's working
     * directory. This lets tests pass just the file name.
     */
    private File config() throws Exception {
        File f = tmp.newFile("batch.cfg");
        Files.write(f.toPath(), CONFIG.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    @Test
    public void startsTheConfiguredClassWithTheArgumentsAfterTheConfiguration() throws Exception {
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.app.Bootstrap",
                config().getName(), "-o", "out.xyz", "frames*.png");
        // The child's output is the failure message, so a failing run shows its log.
        assertEquals(p.output, 0, p.exitCode);
        assertTrue(p.output, p.output.contains("Can't create animations for files of type 'xyz'"));
    }

    @Test
    public void startsTheClassOfAConfigurationWithOnlyLoadClass() throws Exception {
        File f = tmp.newFile("only.cfg");
        Files.write(f.toPath(), "load-class=au.jalrara.media.BatchExporter\n".getBytes(StandardCharsets.ISO_8859_1));
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.app.Bootstrap", "only.cfg", "-o", "out.xyz", "f*.png");
        assertEquals(p.output, 0, p.exitCode);
        assertTrue(p.output, p.output.contains("Can't create animations for files of type 'xyz'"));
    }

    @Test
    public void withoutConfigurationPrintsTheMessage() throws Exception {
        // With no arguments Bootstrap prints its message and still exits with 0.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.app.Bootstrap");
        assertEquals(0, p.exitCode);
        assertEquals("This class requires a configuration!", p.output.trim());
    }

    @Test
    public void missingLoadClassExitsWithError() throws Exception {
        File f = tmp.newFile("bad.cfg");
        Files.write(f.toPath(), "load-class=au.jalrara.NoSuchClass\napplication-dir=/\nconfiguration=.\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.app.Bootstrap", "bad.cfg");
        // An unloadable load-class gives exit code 1, and the class-loading exception shows in the
        // output.
        assertEquals(1, p.exitCode);
        assertTrue(p.output, p.output.contains("ClassNotFoundException"));
    }

    @Test
    public void encodedConfigurationStartsAndDecodesBack() throws Exception {
        byte[] plain = Files.readAllBytes(config().toPath());
        // --encodex batch.cfg writes the encoded copy as xbatch.cfg, the same name with an "x" in
        // front.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.app.Bootstrap", "--encodex", "batch.cfg");
        assertEquals(p.output, 0, p.exitCode);
        File x = new File(tmp.getRoot(), "xbatch.cfg");
        assertTrue(x.exists());
        // The plain key text must not appear in the encoded bytes.
        assertFalse(new String(Files.readAllBytes(x.toPath()), StandardCharsets.ISO_8859_1).contains("load-class"));

        // Bootstrap accepts the encoded file directly, as it does a plain one.
        p = JavaProcess.run(tmp.getRoot(), "au.jalrara.app.Bootstrap", "xbatch.cfg", "-o", "out.xyz", "f*.png");
        assertTrue(p.output, p.output.contains("Can't create animations for files of type 'xyz'"));

        // Deleting the plain file first proves that --decodex writes batch.cfg again. The
        // following check then requires the rewritten file to match the original bytes exactly.
        assertTrue(new File(tmp.getRoot(), "batch.cfg").delete());
        p = JavaProcess.run(tmp.getRoot(), "au.jalrara.app.Bootstrap", "--decodex", "xbatch.cfg");
        assertEquals(p.output, 0, p.exitCode);
        assertArrayEquals(plain, Files.readAllBytes(new File(tmp.getRoot(), "batch.cfg").toPath()));
    }
}
