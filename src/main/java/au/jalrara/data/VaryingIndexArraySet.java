/*
 * Accepts index arrays in any order, unlike its parent, and works out at construction whether the
 * entries strictly rise or strictly fall, along with the lowest and highest values. Iteration,
 * length and the element comparison in equals reuse the parent's array and cursor.
 */
package au.jalrara.data;

import au.jalrara.app.util.Assert;

/**
 * This is used to store the index information for a set of indices.
 */
public class VaryingIndexArraySet extends IndexArraySet {

    boolean decreasing = true;
    boolean increasing = true;
    int lowest = 0;
    int highest = 0;

    /**
     * inds needs at least one entry. Equal neighbours make both flags false, and the falling check
     * only runs when the entries do not rise. A single entry leaves both flags true, and [5, 3, 1]
     * is decreasing.
     */
    public VaryingIndexArraySet(int[] inds) {
        Assert.that(inds != null);
        this.indices = inds;
        current = -1;
        lowest = inds[0];
        highest = inds[0];
        for (int i = 1; i < inds.length; i++) {
            if (increasing) {
                increasing = inds[i] > inds[i - 1];
            }
            if (lowest > inds[i]) {
                lowest = inds[i];
            }
            if (highest < inds[i]) {
                highest = inds[i];
            }
        }
        if (!increasing) {
            for (int i = 1; i < inds.length && decreasing; i++) {
                decreasing = inds[i] < inds[i - 1];
            }
        } else if (inds.length > 1) {
            decreasing = false;
        }
    }

    public boolean isMonotonicallyIncreasing() {
        return increasing;
    }

    public boolean isMonotonicallyDecreasing() {
        return decreasing;
    }

    /**
     * Computed from absolute values: lowest 2 and highest 9 give 7.
     */
    public int range() {
        return Math.abs(highest) - Math.abs(lowest);
    }

    public boolean equals(IndexSet o) {
        if (!(o instanceof VaryingIndexArraySet)) {
            return false;
        }
        return super.equals(o);
    }
}
