/*
 * Watches a temporary file with FileMonitor and collects every line it passes to its observers.
 * Lines already in the file when the monitor starts must be published too. The test expects blank
 * and whitespace-only lines to be dropped. The list is copy-on-write because the monitor's thread
 * adds lines while the test thread reads them.
 */
package au.jalrara.app.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMonitorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void append(File f, String text) throws Exception {
        try (FileWriter w = new FileWriter(f, true)) {
            w.write(text);
        }
    }

    /**
     * Waits at most 100 rounds of 50 ms and then returns quietly; the assertions decide success.
     */
    private static void waitFor(List<?> l, int n) throws Exception {
        for (int i = 0; i < 100 && l.size() < n; i++)
            Thread.sleep(50);
    }

    @Test
    public void publishesTheLinesAddedToTheFile() throws Exception {
        File f = tmp.newFile("watch.log");
        append(f, "first\nsecond\n");
        FileMonitor fm = new FileMonitor(f, 50);
        final List<Object> lines = new CopyOnWriteArrayList<Object>();
        fm.addObserver((Observer) (o, line) -> lines.add(line));
        fm.start();
        try {
            waitFor(lines, 2);
            append(f, "\n   \nthird\n");
            waitFor(lines, 3);
            // Extra time lets any unexpected further lines arrive, so the exact comparison can
            // catch them.
            Thread.sleep(200);
            assertEquals("[first, second, third]", lines.toString());
        } finally {
            // The monitor is cancelled even when an assertion fails, so its thread does not
            // outlive the test.
            fm.doCancel();
        }
    }
}
