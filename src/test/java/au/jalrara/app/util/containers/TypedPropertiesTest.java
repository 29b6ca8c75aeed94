/*
 * Checks that TypedProperties reads typed values from a properties file and writes each type as
 * text that reads back. Text that does not fit the type must be rejected without changing the
 * stored value. Copies must keep type codes, and entries must print and store in insertion order.
 */
package au.jalrara.app.util.containers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TypedPropertiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTypedValuesFromAFile() throws Exception {
        File f = tmp.newFile("typed.properties");
        // The file holds numbers, an upper-case boolean, a colour name, a name-style-size font, a
        // time in seconds and an empty value.
        Files.write(f.toPath(), "# typed\nwidth=12\nratio=0.25\nvisible=TRUE\ncolour=red\nfont=Serif-bold-14\nwhen=1.5\nempty=\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        TypedProperties t = new TypedProperties(f.getPath());
        assertEquals(f.getPath(), t.getOriginFile());
        assertEquals(12, t.getInteger("width"));
        assertEquals(0.25, t.getDouble("ratio"), 0);
        assertTrue(t.getBoolean("visible"));
        assertEquals(Color.red, t.getColor("colour"));
        assertEquals(new Font("Serif", Font.BOLD, 14), t.getFont("font"));
        // Dates are held as seconds, so 1.5 reads as 1500 milliseconds.
        assertEquals(1500L, t.getDate("when").getTime());
        // empty and missing keys read as zero, false or null
        assertEquals(0, t.getInteger("empty"));
        assertFalse(t.getBoolean("missing"));
        assertNull(t.getDate("missing"));
    }

    @Test
    public void typedSettersStoreTextThatReadsBack() {
        TypedProperties t = new TypedProperties();
        t.setStringArray("names", new String[] {"a", "b c"});
        assertArrayEquals(new String[] {"a", "b c"}, t.getStringArray("names"));
        // getStringArray still returns "b c" as one element while getString shows the elements
        // joined by spaces, so the array form keeps its boundaries.
        assertEquals("a b c", t.getString("names"));
        t.setDate("start", new Date(2500));
        // 2500 milliseconds is written as 2.5 seconds.
        assertEquals("2.5", t.getProperty("start"));
        t.setFont("f", new Font("Dialog", Font.BOLD | Font.ITALIC, 9));
        assertEquals("Dialog-bolditalic-9", t.getProperty("f"));
        t.setColor("c", new Color(255, 0, 0));
        // Alpha comes first, then red, green and blue in hex, so 255, 255, 0, 0 gives ffff0000.
        assertEquals("ffff0000", t.getProperty("c"));
        t.setDouble("d", "1e3");
        // A valid double is kept exactly as written, not reformatted.
        assertEquals("1e3", t.getProperty("d"));
        t.setBoolean("b", "TRUE");
        // Boolean text is normalised to lower case.
        assertEquals("true", t.getProperty("b"));
        // 1.5 is not an integer and 40000 is above the short maximum of 32767; x is not a double
        // and maybe is not a boolean.
        for (Runnable bad : new Runnable[] {() -> t.setInteger("i", "1.5"), () -> t.setShort("s", "40000"),
                () -> t.setDouble("d", "x"), () -> t.setBoolean("b", "maybe")})
            try {
                bad.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        // The rejected setDouble left the earlier 1e3 in place.
        assertEquals("1e3", t.getProperty("d"));
    }

    @Test
    public void savedColourReadsBack() {
        TypedProperties t = new TypedProperties();
        t.setColor("c", new Color(10, 20, 30, 40));
        // The alpha of 40 survives the round trip along with the colour.
        assertEquals(new Color(10, 20, 30, 40), t.getColor("c"));
    }

    @Test
    public void copyKeepsTypeCodesAndStoreWritesInOrder() throws Exception {
        TypedProperties t = new TypedProperties();
        t.setInteger("n", 4);
        t.setString("s", "x y");
        TypedProperties copy = t.copyInto(new TypedProperties());
        assertEquals(t.getPropertyType("n"), copy.getPropertyType("n"));
        assertEquals(t.getPropertyType("s"), copy.getPropertyType("s"));
        StringWriter w = new StringWriter();
        copy.store(w, null);
        // store with a null comment writes only the pairs, in insertion order, with the space in
        // the value left unescaped.
        assertEquals("n=4\ns=x y\n", w.toString().replace(System.lineSeparator(), "\n"));
    }

    @Test
    public void printsItsPropertiesAsParameterSetDoes() {
        TypedProperties t = new TypedProperties();
        t.setBoolean("value 1", false);
        t.setDouble("value 10", 10.0);
        // value 1 precedes value 10 as inserted, printed in the same braced form as
        // ParameterSet.toString.
        assertEquals("{{value 1=false}{value 10=10.0}}", t.toString());
    }
}
