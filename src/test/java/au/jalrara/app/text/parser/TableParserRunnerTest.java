/*
 * Runs TableParserRunner as a thread over a small delimited file and checks the DefaultTableModel
 * it fills once the thread has been joined. The first test shows that comment lines and blank
 * lines give no rows, that a short row is padded with null, and that a longer row widens the
 * table. It also shows that the BusyEnabled callback gets true and then false. The second test
 * shows that only the given prefix marks a comment line.
 */
package au.jalrara.app.text.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import au.jalrara.app.util.event.BusyEnabled;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableParserRunnerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsRowsWideningTheTable() throws Exception {
        File f = tmp.newFile("table.csv");
        // Traced input: "# t,a,b" starts with the "#" prefix and is skipped, "1,2,3" becomes row
        // 0, "4,5" becomes row 1 with two null cells, the blank line adds no row, and "6,7,8,9"
        // becomes row 2 and widens the model to 4 columns.
        Files.write(f.toPath(), "# t,a,b\n1,2,3\n4,5\n\n6,7,8,9\n".getBytes(StandardCharsets.US_ASCII));
        DefaultTableModel model = new DefaultTableModel();
        final List<Boolean> busy = new ArrayList<Boolean>();
        TableParserRunner r = new TableParserRunner(model, f, ",", "#", new BusyEnabled() {
            public void setBusy(boolean b) {
                busy.add(b);
            }
        });
        r.start();
        // The join waits at most 10 seconds, so a runner that never finishes makes the asserts
        // below fail instead of hanging the build.
        r.join(10000);
        assertEquals(3, model.getRowCount());
        assertEquals(4, model.getColumnCount());
        assertArrayEquals(new Object[] {"4", "5", null, null}, model.getDataVector().get(1).toArray());
        assertEquals("9", model.getValueAt(2, 3));
        // Exactly one busy signal and one idle signal are expected for the whole parse, in that
        // order.
        assertEquals("[true, false]", busy.toString());
    }

    @Test
    public void skipsLinesStartingWithTheGivenCommentPrefix() throws Exception {
        File f = tmp.newFile("table.txt");
        // With "%" as the prefix, "% t a" is skipped but "#1 2" is kept, so "#1" lands in row 0,
        // column 0 and the model has 2 rows.
        Files.write(f.toPath(), "% t a\n#1 2\n3 4\n".getBytes(StandardCharsets.US_ASCII));
        DefaultTableModel model = new DefaultTableModel();
        // This is the four-argument constructor, with no busy callback.
        TableParserRunner r = new TableParserRunner(model, f, " ", "%");
        r.start();
        r.join(10000);
        assertEquals(2, model.getRowCount());
        assertEquals("#1", model.getValueAt(0, 0));
    }
}
