/*
 * Checks that GroupedProperties reads properties text into a root set plus named groups, and
 * writes it back so it loads the same. It also checks that custom group delimiters and a value
 * postfix are honoured, and covers IndexedProperties defaults and case-insensitive lookup. Each
 * test builds its own instances and loads text through in, so the tests share no state.
 */
package au.jalrara.app.util.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;

import org.junit.Test;

public class GroupedPropertiesTest {

    private static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void loadsRootAndGroupsInOrder() throws Exception {
        GroupedProperties props = new GroupedProperties();
        props.load(in("# launcher\nload-class = a.B\nclasspath: lib\n\n"
                + "[[version-update]]\nhost localhost\nport=5\\\n5\n! comment\n[[other]]\nkey=v\\u00e9\\tx\n"));
        IndexedProperties root = props.getRootProperties();
        assertEquals("a.B", root.getProperty("load-class"));
        assertEquals("lib", root.getProperty("classpath"));
        assertEquals("load-class", root.getName(0));
        assertTrue(props.containsKey("version-update"));
        IndexedProperties vu = props.getProperties("version-update");
        assertEquals("localhost", vu.getProperty("host"));
        // The backslash at the end of "port=5" continues the value onto the next line, so 5 and 5
        // join to 55.
        assertEquals("55", vu.getProperty("port"));
        assertEquals("v\u00e9\tx", props.getProperties("other").getProperty("key"));
        // There are three entries though only two headers appear, so the root set counts as one;
        // "other" at index 2 shows that entries keep load order.
        assertEquals(3, props.size());
        assertEquals("other", props.keyAt(2));
    }

    @Test
    public void savedGroupsLoadBackTheSame() throws Exception {
        GroupedProperties props = new GroupedProperties();
        // The escaped spaces stay in the key and only the first = splits the line, so the value
        // keeps x=y.
        props.load(in("b=2\na=1\n[[g]]\nkey\\ with\\ space=x=y\n:c= lead\n"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        props.save(out);
        GroupedProperties back = new GroupedProperties();
        back.load(new ByteArrayInputStream(out.toByteArray()));
        IndexedProperties root = back.getRootProperties();
        // Root keys come back in file order, b then a, not sorted.
        assertEquals("b", root.getName(0));
        assertEquals("a", root.getName(1));
        assertEquals("x=y", back.getProperties("g").getProperty("key with space"));
        // The root plus group g gives two entries.
        assertEquals(2, back.size());
    }

    @Test
    public void keyOnlyLineAfterAHeaderHasAnEmptyValue() throws Exception {
        GroupedProperties props = new GroupedProperties();
        props.load(in("[[g]]\nverbose\n"));
        // A bare key under a group header reads as the empty string rather than null.
        assertEquals("", props.getProperties("g").getProperty("verbose"));
    }

    @Test
    public void namelistDelimitersAndPostfix() throws Exception {
        GroupedProperties props = new GroupedProperties();
        // A null context end with & as start and / as end lets &net open group net and a lone /
        // close it.
        props.setContextEndDel(null);
        props.setContextStartDel("&");
        props.setGroupEndDel("/");
        props.setGroupValuePostfix(",");
        props.load(in("&net\n a = 1,\n b = 2,3,\n/\n"));
        IndexedProperties net = props.getProperties("net");
        assertEquals("1", net.getProperty("a"));
        // Only the trailing postfix comma is removed, so "2,3," keeps its inner comma.
        assertEquals("2,3", net.getProperty("b"));

        net.setValuePostfix(",");
        net.setDoLastValuePostfix(false);
        StringWriter w = new StringWriter();
        net.store(w, null);
        // Every value but the last gets the postfix back, because doLastValuePostfix is false.
        // Line separators are normalised so the check holds on any platform.
        assertEquals("a=1,\nb=2,3\n", w.toString().replace(System.lineSeparator(), "\n"));
    }

    @Test
    public void defaultsFillMissingKeys() throws Exception {
        IndexedProperties defaults = new IndexedProperties();
        defaults.setProperty("a", "default-a");
        defaults.setProperty("b", "default-b");
        IndexedProperties props = new IndexedProperties();
        props.setProperty("a", "own-a");
        props.setDefaults(defaults);
        assertEquals("own-a", props.getProperty("a"));
        // b is absent from props itself and is served from the defaults.
        assertEquals("default-b", props.getProperty("b"));
        assertTrue(props.contains("b"));
        // contains looks through the defaults, while containsKey sees only props' own entries.
        assertFalse(props.containsKey("b"));
        assertEquals("x", props.getProperty("c", "x"));
        Enumeration names = props.propertyNames();
        // Names list own keys first, then default keys, with a listed only once.
        assertEquals(java.util.Arrays.asList("a", "b"), Collections.list(names));

        // setProperty returns the previous own value, and size counts only own entries.
        assertEquals("own-a", props.setProperty("a", "new"));
        assertEquals(1, props.size());
        // The true flag makes the lookup ignore case, while the plain lookup of "A" misses.
        assertEquals("new", props.getProperty("A", true));
        assertNull(props.getProperty("A"));
    }

    @Test
    public void groupDefaultsAreCopiedIn() throws Exception {
        GroupedProperties defaults = new GroupedProperties();
        defaults.load(in("[[g]]\nk=v\n"));
        GroupedProperties props = new GroupedProperties();
        props.setDefaultProperties(defaults);
        assertEquals("v", props.getProperties("g").getProperty("k"));
        // The default groups are copied into props, so containsKey sees g as its own.
        assertTrue(props.containsKey("g"));
    }
}
