/*
 * Checks LoggableApp's command-line options, -config and -logclass, by constructing empty
 * anonymous subclasses. It also checks how Args reads a bare flag. ApplicationManager and
 * LogManager are shared singletons, so each test undoes what it changed.
 */
package au.jalrara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.SystemLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggableAppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void configOptionLoadsIntoTheApplicationConfiguration() throws Exception {
        File cfg = tmp.newFile("app.cfg");
        Files.write(cfg.toPath(), "loggable-app-test=42\n".getBytes(StandardCharsets.ISO_8859_1));
        new LoggableApp(new String[] {"-config", cfg.getPath(), "input"}) {
        };
        // The file given to -config ends up in the shared application configuration. The key is
        // removed next so later tests do not see it.
        assertEquals("42", ApplicationManager.getInstance().getConfiguration().getProperty("loggable-app-test"));
        ApplicationManager.getInstance().getConfiguration().remove("loggable-app-test");
    }

    @Test
    public void unknownLogClassLeavesASystemLogger() {
        // A -logclass naming a class that cannot be found leaves the default SystemLogger in
        // place.
        new LoggableApp(new String[] {"-logclass", "no.such.Logger"}) {
        };
        try {
            assertTrue(LogManager.getInstance().getLogger() instanceof SystemLogger);
        } finally {
            // Releasing and re-adding DEFAULT_LOGGER restores the default registration even if the
            // assertion fails.
            LogManager.getInstance().release(LogManager.DEFAULT_LOGGER);
            LogManager.getInstance().add(LogManager.DEFAULT_LOGGER, LogManager.DEFAULT_CLASS);
        }
    }

    @Test
    public void aBareLogFlagLastOnTheLineIsAFlag() {
        // "-log" has no following value, so getValueAsBoolean reports it as set.
        assertTrue(new Args(new String[] {"input", "-log"}).getValueAsBoolean("-log"));
    }
}
