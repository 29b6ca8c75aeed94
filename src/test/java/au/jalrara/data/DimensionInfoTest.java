/*
 * Checks that cloning a DimensionInfoList yields dimensions equal to the original. The clones must
 * keep the unlimited, variable-length and shared flags given to the DimensionInfo constructor.
 */
package au.jalrara.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DimensionInfoTest {

    @Test
    public void aCopiedDimensionListKeepsTheDimensionFlags() {
        DimensionInfo time = new DimensionInfo("time", 4, true, true, false);
        DimensionInfoList copy = (DimensionInfoList) new DimensionInfoList(new DimensionInfo[] {time}).clone();
        DimensionInfo d = copy.dimensionAt(0);
        assertTrue(d.isUnlimited());
        assertTrue(d.isVariableLength());
        assertFalse(d.isShared());
        assertEquals(time, d);
    }
}
