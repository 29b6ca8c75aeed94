/*
 * Checks that ParameterSet stores typed values as text and reads each back in its form, and that
 * it keeps keys in insertion order. It must throw IllegalArgumentException for missing or
 * unparsable values and convert relative-time strings to seconds. SectionParameters is checked for
 * a section name on top of the same printing.
 */
package au.jalrara.app.util.containers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class ParameterSetTest {

    @Test
    public void parametersReadBackInTheirForms() {
        ParameterSet ps = new ParameterSet();
        // An empty set reports null keys, not an empty array.
        assertNull(ps.getParameterSetKeys());
        ps.setParameterAsInt("nx", 10);
        ps.setParameterAsDouble("dt", 0.5);
        ps.setParameterAsBoolean("on", true);
        ps.setParameterAsDate("epoch", new Date(0));
        ps.setParameterAsRelativeTime("step", 7200);
        ps.setParameter("uri", "file:/tmp/x");
        assertEquals(10, ps.getParameterAsInt("nx"));
        assertEquals(0.5, ps.getParameterAsDouble("dt"), 0);
        assertEquals(true, ps.getParameterAsBoolean("on"));
        // The Date is kept as formatted text, and the next line parses it back to millisecond 0.
        assertEquals("1970-01-01 00:00:00", ps.getParameter("epoch"));
        assertEquals(0L, ps.getParameterAsDate("epoch").getTime());
        assertEquals(7200.0, ps.getParameterAsRelativeTime("step"), 0);
        assertEquals("file", ps.getParameterAsURI("uri").getScheme());
        assertArrayEquals(new String[] {"nx", "dt", "on", "epoch", "step", "uri"}, ps.getParameterSetKeys());
        // toString wraps each pair in braces inside one outer pair.
        assertEquals("{{nx=10}{dt=0.5}", ps.toString().substring(0, 16));
    }

    @Test
    public void badOrMissingParametersThrow() {
        ParameterSet ps = new ParameterSet(Collections.singletonMap("dt", "0.5"));
        // Each case must throw: "0.5" is neither an int nor a date, "none" is absent, and "soon"
        // has no number.
        for (Runnable bad : new Runnable[] {() -> ps.getParameterAsInt("dt"), () -> ps.getParameterAsString("none"),
                () -> ps.getParameterAsDate("dt"), () -> ps.getParameterAsURI("none"),
                () -> ParameterSet.convertToRelativeTime("soon")})
            try {
                bad.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
    }

    @Test
    public void relativeTimeScalesByTheUnitsFirstLetter() {
        // 1.5 days is 1.5 × 86400 = 129600 seconds, 2 h is 2 × 3600 = 7200, and 1.5 minutes is 1.5
        // × 60 = 90.
        assertEquals(129600.0, ParameterSet.convertToRelativeTime("1.5 days"), 0);
        assertEquals(7200.0, ParameterSet.convertToRelativeTime("2 h"), 0);
        assertEquals(90.0, ParameterSet.convertToRelativeTime("1.5 minutes"), 0);
        // An unrecognised unit, or no unit at all, leaves the number unscaled.
        assertEquals(3.0, ParameterSet.convertToRelativeTime("3 Weeks"), 0);
        assertEquals(3.0, ParameterSet.convertToRelativeTime("3"), 0);
    }

    @Test
    public void createAndSectionsKeepTheirOwnInstances() {
        ParameterSet ps = new ParameterSet();
        // Given a ParameterSet, create hands back that same instance.
        assertSame(ps, ParameterSet.create(ps));
        SectionParameters grid = new SectionParameters("grid");
        grid.setProperty("nx", "4");
        grid.setProperty("ny", "5");
        assertEquals("grid", grid.getSectionName());
        // A section prints only its pairs, not its name.
        assertEquals("{{nx=4}{ny=5}}", grid.toString());
    }
}
