/*
 * Checks HTFReader on small survey files written to a temporary folder. Its main method runs in a
 * separate JVM and must exit with status 0 and print nothing; the same file is then read
 * in-process to check the block count, the depth values and validity. A second file checks that a
 * header value may itself contain colons.
 */
package au.jalrara.dmpl.data.readers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.JavaProcess;
import au.jalrara.dmpl.data.TestFiles;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HTFReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainReadsASurvey() throws Exception {
        // A leading blank line and a header line starting with ';' still make a valid HTF file, as
        // the isValidHTFFile check further down confirms.
        File f = TestFiles.text(tmp.newFile("s.htf"), "", ";HTF HEADER", "HTF VERSION: 2.0", "END OF HTF HEADER",
                "SOUNDING HEADER=1", "SOUNDING DATA", "[00000110010]", "-43.10 145.20 12.30", "END OF SOUNDING DATA");
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.data.readers.HTFReader", f.getPath());
        assertEquals(p.output, 0, p.exitCode);
        assertEquals("", p.output.trim());

        HTFReader r = new HTFReader();
        r.readData(f.getPath());
        assertEquals(1, r.getBlocks());
        assertArrayEquals(new double[] {12.3}, (double[]) r.getPrimitiveData("depth", 0, 1), 1e-9);
        assertTrue(HTFReader.isValidHTFFile(f.getPath()));
        // the header must open the file
        assertFalse(HTFReader.isValidHTFFile(TestFiles.text(tmp.newFile(), "SOUNDING DATA", "HTF HEADER").getPath()));
    }

    @Test
    public void lastFlagAndAColonInAHeaderValue() throws Exception {
        // the flags select LATITUDE and, last, DEPTH
        File f = TestFiles.text(tmp.newFile("t.htf"), "HTF HEADER", "SURVEY TITLE: Port survey: stage 2", "END OF HTF HEADER",
                "SOUNDING HEADER=1", "SOUNDING DATA", "[0000010001]", "-43.10 12.30", "END OF SOUNDING DATA");
        HTFReader r = new HTFReader();
        r.readData(f.getPath());
        assertArrayEquals(new double[] {12.3}, (double[]) r.getPrimitiveData("depth", 0, 1), 1e-9);
        // Only the first colon separates the name from the value, so the title keeps its own ':
        // stage 2'.
        assertEquals("Port survey: stage 2", r.getHeaderAttributes().getAttribute("SURVEY TITLE", true).getStringValue());
    }
}
