/*
 * Checks StringSupport's main demo output, its turning of wildcard patterns into regular
 * expressions, and its splitting with a piece limit.
 */
package au.jalrara.app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StringSupportTest {

    @Test
    public void mainPrintsItsSplits() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped for a buffer, with autoflush, and restored in finally.
        System.setOut(new PrintStream(out, true));
        try {
            StringSupport.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Line separators are turned into "\n" so the expected text holds on every platform.
        assertEquals("Number: -1.4488\nUnit:  m/s2\none,two,three\none,two,three\nfirst,second/third\n",
                out.toString().replace(System.lineSeparator(), "\n"));
    }

    @Test
    public void wildcardsBecomeRegularExpressions() {
        // The wildcard becomes ".*" and the literal dot is escaped, so "*.gif" matches only names
        // ending in ".gif".
        assertEquals(".*\\.gif", StringSupport.fixRegPattern("*.gif", "*"));
        assertEquals("frame.*\\.png", StringSupport.fixRegPattern("frame*.png", "*"));
        assertEquals("plain", StringSupport.fixRegPattern("plain", "*"));
        // With a limit of 2, the text after the first "/" stays whole, inner space included.
        assertArrayEquals(new String[] {"a", "b c"}, StringSupport.split("a/b c", "/", 2));
    }

    @Test
    public void aTrailingWildcardOrDelimiterIsHandled() {
        assertEquals("frame.*", StringSupport.fixRegPattern("frame*", "*"));
        // The trailing space gives no empty third piece.
        assertArrayEquals(new String[] {"a", "b"}, StringSupport.split("a b ", 2));
    }
}
