/*
 * Checks ParameterParser, which splits "name value" lines into chunks. With names given, only
 * those names start chunks. Unnamed lines stay as raw lines in the chunk before them, and trailing
 * "#" comments are kept per name. Exclusion tables skip whole blocks. Other modes put all names in
 * one chunk or take every line as a parameter. Chunks can be written with writeData and read back
 * through readData.
 */
package au.jalrara.app.text.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.app.Constants;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParameterParserTest {

    /**
     * The text has a leading comment, three single-line values, a trailing comment on ny, a "temp"
     * block of two data rows that is not a named parameter, and dt.
     */
    static final String PARAMS = "# model setup\nnx 10\nny 20  # grid rows\ntitle Bass Strait run\ntemp 2\n1.5 2.5\n3.5 4.5\ndt 30\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Vector<String> names(String... n) {
        return new Vector<String>(Arrays.asList(n));
    }

    /**
     * Writes the text as US-ASCII into a fresh temporary file.
     */
    private File file(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    @Test
    public void parsesTheNamedParametersOfAFile() throws Exception {
        ParameterParser p = new ParameterParser(names("nx", "ny", "title", "dt"), file(PARAMS).getPath());
        p.initialise();
        ParserChunkList l = p.getResultChunks();
        // Each brace group is one chunk, and a leading empty group comes before the named values.
        // The title value keeps its inner spaces.
        assertEquals("{{}{nx=10}{ny=20}{title=Bass Strait run}{dt=30}}", l.valuesToString());
        // The comment keeps its "#" but not the spaces before it.
        assertEquals("# grid rows", l.getChunkByKey("ny").getComment("ny"));
        // lines that are no parameter stay with the chunk before them
        assertEquals(Arrays.asList("temp 2", "1.5 2.5", "3.5 4.5"), new Vector(l.getChunkByKey("title").getChunks()));
    }

    @Test
    public void exclusionsSkipTheirBlockAndNothingMore() throws Exception {
        Hashtable discard = new Hashtable();
        // The exclusion value for "temp" is a NumberLineReader, which here covers a block of two
        // columns. The values shown are the same as without the exclusion.
        discard.put("temp", new NumberLineReader(new Vector(), new String[] {"temp", "none"}, new int[] {2}, Constants.VALUE_DOUBLE, null, false,
                new boolean[] {false}));
        ParameterParser p = new ParameterParser(names("nx", "ny", "title", "dt"), discard, file(PARAMS));
        p.initialise();
        assertEquals("{{}{nx=10}{ny=20}{title=Bass Strait run}{dt=30}}", p.getResultChunks().valuesToString());

        // The same map is changed to a plain line count of 2 and parsing runs again.
        discard.put("temp", Integer.valueOf(2));
        p.initialise();
        assertEquals("{{}{nx=10}{ny=20}{title=Bass Strait run}{dt=30}}", p.getResultChunks().valuesToString());
    }

    @Test
    public void exclusiveAndIndiscriminateModes() throws Exception {
        ParameterParser p = new ParameterParser(names("dt", "nx"), file(PARAMS), true);
        p.initialise();
        // In exclusive mode all named values share one chunk, in file order: nx before dt, unlike
        // the order of the names given.
        assertEquals("{{nx=10dt=30}}", p.getResultChunks().valuesToString());
        // Without names every "name value" line becomes a parameter, the comment line is dropped,
        // and "two words" stays whole.
        p = new ParameterParser();
        p.setSource(new Vector<String>(Arrays.asList("a 1", "# comment", "b two words")));
        p.initialise();
        assertEquals("{{}{a=1}{b=two words}}", p.getResultChunks().valuesToString());
    }

    @Test
    public void writtenChunksParseBackAndBadInputIsRefused() throws Exception {
        ParameterParser p = new ParameterParser(names("nx", "title"), file("nx 10\ntitle Bass Strait\n").getPath());
        p.initialise();
        StringWriter w = new StringWriter();
        p.writeData(w, p.getResultChunks());
        // Text written by writeData, read back through a Reader, serves as the source of a new
        // parser and gives the same values.
        ParameterParser back = new ParameterParser(names("nx", "title"), p.readData(new StringReader(w.toString())));
        back.initialise();
        assertEquals("{{}{nx=10}{title=Bass Strait}}", back.getResultChunks().valuesToString());
        try {
            // An argument that is not a Reader gives a ParseException.
            p.readData("not a reader");
            fail();
        } catch (ParseException expected) {
        }
        try {
            // A missing source file is only found at initialise, which throws with a "Cannot read
            // File source" message.
            new ParameterParser(names("nx"), new File(tmp.getRoot(), "missing")).initialise();
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Cannot read File source"));
        }
        // Before initialise there are no results, so getResults is null.
        assertNull(new ParameterParser().getResults());
    }

    @Test
    public void aNameWithoutValueDoesNotStopTheParse() throws Exception {
        ParameterParser p = new ParameterParser();
        p.setSource(new Vector<String>(Arrays.asList("a 1", "b", "c 3")));
        p.initialise();
        // A bare name gets an empty value, and parsing goes on with the next line.
        assertEquals("{{}{a=1}{b=}{c=3}}", p.getResultChunks().valuesToString());
    }
}
