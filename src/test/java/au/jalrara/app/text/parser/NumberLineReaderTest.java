/*
 * Checks NumberLineReader, which reads blocks of a "key rows" header line followed by that many
 * lines of numbers. Each key's rows go into an int or double array of that key's column count. The
 * constructor arguments are the source lines, the keys, the column count per key, the value type,
 * a null argument, a merge flag and a mandatory flag per key. The result is read through
 * getResult.
 */
package au.jalrara.app.text.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.app.Constants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NumberLineReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps the given lines in the Vector that the reader and parsers take as a source.
     */
    static Vector<String> lines(String... l) {
        return new Vector<String>(Arrays.asList(l));
    }

    @Test
    public void readsEachKeyIntoItsTypedArray() {
        // "depth 2" announces two rows of two columns and "temp 2" two rows of one column. "end"
        // is the last key in the list, has no column count, and closes the data.
        NumberLineReader r = new NumberLineReader(lines("depth 2", "1 10", "2 20", "temp 2", "15", "16", "end"),
                new String[] {"depth", "temp", "end"}, new int[] {2, 1}, Constants.VALUE_INTEGER, null, false, new boolean[] {true, false});
        assertEquals(2, r.getResult().size());
        // With VALUE_INTEGER the result entries are int[][] arrays, one entry per key.
        assertArrayEquals(new int[][] {{1, 10}, {2, 20}}, (int[][]) r.getResult().get(0));
        assertArrayEquals(new int[][] {{15}, {16}}, (int[][]) r.getResult().get(1));

        r = new NumberLineReader(lines("temp 2", "15.5", "NaN", "end"), new String[] {"temp", "end"}, new int[] {1}, Constants.VALUE_DOUBLE, null,
                false, new boolean[] {true});
        double[][] t = (double[][]) r.getResult().get(0);
        assertEquals(15.5, t[0][0], 0);
        // "NaN" reads as Double.NaN in double mode.
        assertTrue(Double.isNaN(t[1][0]));
    }

    @Test
    public void mergedColumnsSitSideBySide() {
        // With merging on, a single array holds each row's columns side by side. Key a's two
        // columns come first, then b's one, so row 0 is 1, 2, 5.
        NumberLineReader r = new NumberLineReader(lines("a 2", "1 2", "3 4", "b 2", "5", "6", "end"), new String[] {"a", "b", "end"},
                new int[] {2, 1}, Constants.VALUE_DOUBLE, null, true, new boolean[] {true, true});
        assertArrayEquals(new double[][] {{1, 2, 5}, {3, 4, 6}}, (double[][]) r.getResult().get(0));
    }

    @Test
    public void aRedirectLineNamesTheFileToRead() throws Exception {
        File data = tmp.newFile("data.txt");
        Files.write(data.toPath(), "a 1\n7 8\nend\n".getBytes(StandardCharsets.US_ASCII));
        // The line "file <path>" names the file whose lines are read instead, and the "# moved"
        // line before it is passed over.
        NumberLineReader r = new NumberLineReader(lines("# moved", "file " + data.getPath()), new String[] {"a", "file"},
                new int[] {2}, Constants.VALUE_DOUBLE, null, false, new boolean[] {false});
        assertArrayEquals(new double[][] {{7, 8}}, (double[][]) r.getResult().get(0));
    }

    @Test
    public void missingMandatoryKeysAreRefused() {
        try {
            // Key a is mandatory but absent, so the constructor throws. With the same input made
            // optional, the result is simply empty.
            new NumberLineReader(lines("x 1", "1"), new String[] {"a", "end"}, new int[] {1}, Constants.VALUE_DOUBLE, null, false, new boolean[] {true});
            fail();
        } catch (IllegalArgumentException expected) {
        }
        NumberLineReader r = new NumberLineReader(lines("x 1", "1"), new String[] {"a", "end"}, new int[] {1}, Constants.VALUE_DOUBLE, null, false,
                new boolean[] {false});
        assertEquals(0, r.getResult().size());
    }

    @Test
    public void aMissingMandatoryKeyBeforeTheClosingLineIsRefused() {
        try {
            new NumberLineReader(lines("x 1", "1", "end"), new String[] {"a", "end"}, new int[] {1}, Constants.VALUE_DOUBLE, null, false,
                    new boolean[] {true});
            fail();
        } catch (IllegalArgumentException expected) {
            // The message lists the keys reported as missing in brackets.
            assertEquals("Resource does not contain required keys! [end]", expected.getMessage());
        }
    }

    @Test
    public void moveNextSkipsAKeyBlock() {
        NumberLineReader r = new NumberLineReader(new Vector(), new String[] {"temp", "none"}, new int[] {1}, Constants.VALUE_DOUBLE, null, false,
                new boolean[] {false});
        Vector<String> l = lines("x", "temp 3", "1", "2", "3", "y");
        // From the "temp 3" header at index 1, moveNext skips the header and its 3 rows, landing
        // on "y" at 5. From "x", which is no key, it moves one line.
        assertEquals(5, r.moveNext(l, 1));
        assertEquals(1, r.moveNext(l, 0));
    }

    @Test
    public void anAbsentOptionalFirstKeyLeavesItsSlotEmpty() {
        NumberLineReader r = new NumberLineReader(lines("b 2", "5", "6"), new String[] {"a", "b"}, new int[] {2, 1}, Constants.VALUE_DOUBLE, null,
                false, new boolean[] {false, true});
        // With merging off, the first result entry is b's 2 by 1 array when optional a is absent.
        assertArrayEquals(new double[][] {{5}, {6}}, (double[][]) r.getResult().get(0));
        r = new NumberLineReader(lines("b 1", "5"), new String[] {"a", "b"}, new int[] {2, 1}, Constants.VALUE_DOUBLE, null, true,
                new boolean[] {false, true});
        // With merging on, a's two columns are filled with NaN before b's column.
        assertArrayEquals(new double[][] {{Double.NaN, Double.NaN, 5}}, (double[][]) r.getResult().get(0));
    }
}
