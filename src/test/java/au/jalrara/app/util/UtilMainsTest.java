/*
 * Runs the main methods of ParserUtils and CryptUtils and checks the text they print to standard
 * output.
 */
package au.jalrara.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class UtilMainsTest {

    interface Main {
        void run() throws Exception;
    }

    /**
     * Swaps System.out for a buffer and restores it in finally, even if main throws. The
     * platform's line separator becomes a plain newline so the output can be split the same way on
     * every system.
     */
    static String out(Main m) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            m.run();
        } finally {
            System.setOut(old);
        }
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void parserUtilsPrintsThreeDistinctIds() throws Exception {
        // Three lines are expected, all distinct. Each must be two groups of 1 to 16 lowercase hex
        // digits joined by a dash.
        String[] ids = out(() -> ParserUtils.main(new String[0])).trim().split("\n");
        assertEquals(3, new HashSet<String>(Arrays.asList(ids)).size());
        for (String id : ids)
            assertTrue(id, id.matches("[0-9a-f]{1,16}-[0-9a-f]{1,16}"));
    }

    @Test
    public void cryptUtilsListsTheServerCipherSuites() throws Exception {
        // The output is expected to be a comma-separated list whose first suite name begins with
        // TLS_.
        String suites = out(() -> CryptUtils.main(new String[0]));
        assertTrue(suites, suites.startsWith("TLS_") && suites.contains(","));
    }
}
