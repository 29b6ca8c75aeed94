/*
 * Runs TestCSW.main against a fresh catalogue server for each test. The server is given through
 * the csw.server system property, and everything main prints is captured. The output must begin
 * with the login and connection lines, hold both records' fields and end with the logout line.
 * After each test the property is cleared and the server stopped, so neither reaches other tests.
 */
package au.jalrara.dmpl.data.csw;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestCSWTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    CatalogueStandInProcess catalogue;

    @Before
    public void start() throws Exception {
        catalogue = new CatalogueStandInProcess(tmp.getRoot());
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("csw.server");
        catalogue.stop();
    }

    @Test
    public void mainLogsInConnectsAndListsTheCatalogueRecords() throws Exception {
        System.setProperty("csw.server", catalogue.url());
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Replacing System.out affects the whole JVM, so the original is put back in finally even
        // if main throws. Autoflush pushes each print into the buffer, and the encoding matches
        // the decoding below.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            TestCSW.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = captured.toString("UTF-8");
        assertTrue(text, text.startsWith("true true\ntrue\nLogin succeeded\nGathering datasets succeeded\n"));
        assertTrue(text, text.contains("title:Sea surface temperature\n"));
        // The private record's url leads to the disclaimer page, with id, file name and access as
        // query parameters.
        assertTrue(text, text.contains("url:" + catalogue.url()
                + "/geonetwork/srv/en/file.disclaimer?id=sst&fname=sst.txt&access=private\n"));
        assertTrue(text, text.contains("title:Soundings\n"));
        assertTrue(text, text.endsWith("Logged out successfully\n"));
    }
}
