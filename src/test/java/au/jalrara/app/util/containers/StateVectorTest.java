/*
 * Checks that StateVector, with ensureCapacity on, grows when set is called past its end, fills
 * the gap with null and returns null as the previous element.
 */
package au.jalrara.app.util.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StateVectorTest {

    @Test
    public void settingPastTheEndWithEnsureCapacityGrowsTheVector() {
        StateVector<String> v = new StateVector<String>();
        v.add("a");
        v.setEnsureCapacity(true);
        assertNull(v.set(3, "d"));
        assertEquals(4, v.size());
        assertEquals("a", v.get(0));
        assertNull(v.get(2));
        assertEquals("d", v.get(3));
    }
}
