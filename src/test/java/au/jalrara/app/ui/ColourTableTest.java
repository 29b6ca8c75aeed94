/*
 * Exercises ColourTable in three ways: its command-line main printing a named table, tables read
 * from a text file through a RandomAccessFile, and ScaledColourTable mapping a value range onto
 * its colours. The file tables are checked for clamping past both ends, for interpolation between
 * entries, and for rejecting malformed input with ParseException.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColourTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainPrintsTheNamedTable() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream autoflushes, so everything main prints is already in the buffer when it is
        // read; the finally block restores the real System.out even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            // With -range 4 and -max 255, main prints four evenly spaced grey levels as bracketed
            // integer triples.
            ColourTable.main(new String[] {"-ct", "Black to White", "-range", "4", "-max", "255"});
            // This name differs from the first only in case. Without -max it prints fractions with
            // four decimals, and the second level is 127/255 ≈ 0.4980.
            ColourTable.main(new String[] {"-ct", "black to white", "-range", "2"});
        } finally {
            System.setOut(old);
        }
        // Line separators are normalised so the expected text is the same on every platform.
        assertEquals("[0,0,0]\n[63,63,63]\n[127,127,127]\n[191,191,191]\n0.0000 0.0000 0.0000\n0.4980 0.4980 0.4980\n",
                out.toString().replace(System.lineSeparator(), "\n"));
    }

    /**
     * Writes the text to a fresh temp file and builds a ColourTable from it. The file is closed by
     * try-with-resources before the table is used, so the tests rely on the constructor reading
     * everything it needs.
     */
    private ColourTable read(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            return new ColourTable(raf);
        }
    }

    @Test
    public void fileTableInterpolatesAndClampsAtTheEnds() throws Exception {
        // Two entries: value 0 is (0,0,1) and value 1 is (1,0,0) with alpha 0.5. The header
        // comment and the blank line carry no data.
        ColourTable t = read("# value r g b [a]\n0 0 0 1\n\n1 1 0 0 0.5\n");
        // -3 lies below the first entry and clamps to pure blue; 7 lies above the last and clamps
        // to red with alpha 127 (0.5 × 255 = 127.5, truncated).
        assertEquals(new Color(0, 0, 255), t.getColour(-3));
        assertEquals(new Color(255, 0, 0, 127), t.getColour(7));
        // Halfway between blue and red, red and blue each come out near 127; a tolerance of 1
        // allows for rounding either way.
        Color mid = t.getColour(0.5);
        assertEquals(127, mid.getRed(), 1);
        assertEquals(127, mid.getBlue(), 1);
    }

    @Test
    public void fileTableRejectsBadLines() throws Exception {
        // Each input must throw ParseException: only a comment, a line with three numbers, two
        // lines with the same value 0, and a non-numeric field. fail reports which input was
        // accepted.
        for (String bad : new String[] {"# empty\n", "0 0 0\n", "0 0 0 1\n0 1 1 1\n", "0 0 0 x\n"})
            try {
                read(bad);
                fail(bad);
            } catch (ParseException expected) {
            }
    }

    @Test
    public void scaledTableIsGreyHalfWay() {
        // Two grey entries, 0 and 255; with the range set to 0..10, the value 5 maps to the middle
        // grey 127.
        ScaledColourTable t = new ScaledColourTable("grey", new int[][] {{0}, {255}}, null);
        t.setRange(0, 10);
        assertEquals(new Color(127, 127, 127), t.getColour(5));
    }
}
