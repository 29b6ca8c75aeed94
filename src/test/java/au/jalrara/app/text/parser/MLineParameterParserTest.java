/*
 * Checks MLineParameterParser, whose line-count table lets a named value span several lines. That
 * value is kept as a ParserChunk.ComplexValue. An exclusion table makes the parser skip a key line
 * together with the given number of lines after it.
 */
package au.jalrara.app.text.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class MLineParameterParserTest {

    @Test
    public void valuesSpanTheirLineCount() throws Exception {
        Hashtable lines = new Hashtable();
        // "grid" is followed by 3 more lines that belong to its value.
        lines.put("grid", Integer.valueOf(3));
        Vector<String> src = new Vector<String>(Arrays.asList("grid 3 # rows", "1 2 3", "4 5 6", "nx 4"));
        MLineParameterParser p = new MLineParameterParser(new Vector(Arrays.asList("grid", "nx")), src, lines);
        p.initialise();
        ParserChunkList l = p.getResultChunks();
        Object grid = l.getValue("grid");
        assertTrue(grid instanceof ParserChunk.ComplexValue);
        // The value text is the header value "3" followed by the three rows, each ending in a line
        // separator. The trailing "# rows" is kept apart as the comment of "grid".
        assertEquals("3\n1 2 3\n4 5 6\n", grid.toString().replace(System.lineSeparator(), "\n"));
        assertEquals("# rows", l.getChunkByKey("grid").getComment("grid"));
        // Without an entry in the line-count table, "nx" takes a one-line value.
        assertEquals("4", l.getChunkByKey("nx").getStringValue("nx"));
    }

    @Test
    public void excludedKeysAreSkippedWithLineCounts() throws Exception {
        Hashtable lines = new Hashtable();
        lines.put("grid", Integer.valueOf(2));
        Hashtable exclusions = new Hashtable();
        // "block" is skipped together with 1 following line, so "nx 9" is swallowed and nx gets no
        // value.
        exclusions.put("block", Integer.valueOf(1));
        Vector<String> src = new Vector<String>(Arrays.asList("block", "nx 9", "grid 2", "1 2", "ny 5"));
        Vector params = new Vector(Arrays.asList("grid", "nx", "ny"));
        MLineParameterParser p = new MLineParameterParser(params, exclusions, src, lines);
        p.initialise();
        ParserChunkList l = p.getResultChunks();
        assertNull(l.getValue("nx"));
        assertEquals("2\n1 2\n", l.getValue("grid").toString().replace(System.lineSeparator(), "\n"));
        assertEquals("5", l.getChunkByKey("ny").getStringValue("ny"));
        // The constructor that also takes a comment marker gives the same result for this source.
        p = new MLineParameterParser(params, exclusions, src, "#", lines);
        p.initialise();
        assertNull(p.getResultChunks().getValue("nx"));
        assertEquals("5", p.getResultChunks().getChunkByKey("ny").getStringValue("ny"));
    }
}
