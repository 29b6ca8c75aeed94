/*
 * Checks that a NaN in the first cell never becomes the starting minimum or maximum. With null
 * indexes, minMax2D scans every cell, so the values 2, 3 and 4 give {2, 4}. With index {0} it
 * reads column 0: NaN, 3 and 5 give {3, 5}.
 */
package au.jalrara.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumUtilsTest {

    @Test
    public void minAndMaxSkipANaNFirstCell() {
        double n = Double.NaN;
        assertArrayEquals(new double[] {2, 4}, NumUtils.minMax2D(new double[][] {{n, 2}, {3, 4}}, null), 0);
        assertArrayEquals(new double[] {3, 5}, NumUtils.minMax2D(new double[][] {{n, 2}, {3, 1}, {5, 1}}, new int[] {0}), 0);
        assertArrayEquals(new double[] {1, 5}, NumUtils.minMax1D(new double[] {n, 5, 1}), 0);
        assertEquals(1, NumUtils.min1D(new double[] {n, 5, 1}), 0);
    }

    @Test
    public void oneValueAndANaNStartStillGiveTheExtremes() {
        double n = Double.NaN;
        assertArrayEquals(new double[] {7, 7}, NumUtils.minMax1D(new double[] {7}), 0);
        // With indexes {0, 0}, the cells read are NaN and 3, so the maximum is 3.
        assertEquals(3, NumUtils.max3D(new double[][][] {{{n}}, {{3}}}, new int[] {0, 0}), 0);
    }
}
