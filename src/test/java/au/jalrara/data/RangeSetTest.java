/*
 * Checks RangeSet iteration: a descending set starts from its first bound, while minimum and
 * maximum ignore direction. Calling setStart on a fresh set moves the first value returned,
 * whether the new start is below or inside the original range.
 */
package au.jalrara.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangeSetTest {

    @Test
    public void descendingSetIteratesFromItsStart() {
        RangeSet down = new RangeSet(10, 0, -1);
        assertTrue(down.hasNext());
        assertEquals(10, down.next());
        assertEquals(0, down.minimum());
        assertEquals(10, down.maximum());
    }

    @Test
    public void freshSetTakesANewStart() {
        RangeSet r = new RangeSet(5, 10);
        r.setStart(2);
        assertEquals(2, r.next());
        r = new RangeSet(5, 10);
        r.setStart(7);
        assertEquals(7, r.next());
    }
}
