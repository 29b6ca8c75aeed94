/*
 * Builds a two-component 2 by 3 double container and checks two ways of cutting it with one pair
 * of index sets. getDataSubset trims every component to the same rows and columns. getSubset also
 * keeps only the components whose indices it is given.
 */
package au.jalrara.dmpl.containers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;

import org.junit.Test;

public class DataContainerAdaptorTest {

    @Test
    public void subsetsCutTheKeptComponents() {
        DataContainer d = DataContainerAdaptor.create(new int[] {2, 3}, DataConstants.DOUBLE, 2);
        ((Double2D) d.getComponent(0)).setData(new double[][] {{1, 2, 3}, {4, 5, 6}});
        ((Double2D) d.getComponent(1)).setData(new double[][] {{7, 8, 9}, {10, 11, 12}});
        // The assertions show RangeSet(1) keeping index 1 and RangeSet(1, 2) keeping indices 1
        // through 2. On the first component, row 1 columns 1..2 gives 5 and 6.
        IndexSet[] sets = {new RangeSet(1), new RangeSet(1, 2)};

        DataContainer all = d.getDataSubset(sets);
        assertEquals(2, all.numberComponents());
        assertArrayEquals(new int[] {1, 2}, all.getDimensions());
        assertArrayEquals(new double[] {5, 6}, ((double[][]) all.getComponent(0).getData())[0], 0);
        assertArrayEquals(new double[] {11, 12}, ((double[][]) all.getComponent(1).getData())[0], 0);

        // Index 1 picks the second component, so the one kept holds 11 and 12, not 5 and 6.
        DataContainer second = d.getSubset(sets, new int[] {1});
        assertEquals(1, second.numberComponents());
        assertArrayEquals(new double[] {11, 12}, ((double[][]) second.getComponent(0).getData())[0], 0);
    }
}
