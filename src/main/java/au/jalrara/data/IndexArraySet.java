/*
 * Wraps an int array whose entries never decrease and walks it with a cursor. current starts at -1
 * and next() pre-increments it, so the first call returns indices[0]. reset() and deserialization
 * both put the cursor back to -1.
 */
package au.jalrara.data;

import au.jalrara.app.util.Assert;

import java.io.Serializable;

/**
 * This is used to store the index information for a set of indices.
 */
public class IndexArraySet implements IndexSet, Serializable {
    protected int[] indices = null;
    protected transient int current;

    protected IndexArraySet() {
    }

    /**
     * Asserts the array is non-null and non-decreasing, then keeps that same array; toArray hands
     * out a clone instead.
     */
    public IndexArraySet(int[] inds) {
        Assert.that(inds != null);
        for (int i = 1; i < inds.length; i++) {
            Assert.that(inds[i] >= inds[i - 1]);
        }
        this.indices = inds;
        current = -1;
    }

    /**
     * Fixed answers that rest on the constructor's ordering check; the varying subclass overrides
     * both.
     */
    public boolean isMonotonicallyIncreasing() {
        return true;
    }

    public boolean isMonotonicallyDecreasing() {
        return false;
    }

    public void reset() {
        current = -1;
    }

    /**
     * current is transient and would come back as 0, which would skip the first index, so it is
     * set back to -1.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        current = -1;
    }

    public int next() {
        if (!hasNext()) {
            return -1;
        }
        return indices[++current];
    }

    public boolean hasNext() {
        if (current + 1 < indices.length) {
            return true;
        }
        return false;
    }

    public int length() {
        return indices.length;
    }

    /**
     * Span from first to last entry inclusive: [2, 5, 9] gives 8.
     */
    public int range() {
        return indices[indices.length - 1] - indices[0] + 1;
    }

    public int minimum() {
        return indices[0];
    }

    public int maximum() {
        return indices[indices.length - 1];
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof IndexSet)) {
            return false;
        } else {
            return equals((IndexSet) o);
        }
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(indices);
    }

    /**
     * Only another IndexArraySet, subclasses included, can match. After that, the lengths,
     * endpoints and every entry are compared in order.
     */
    public boolean equals(IndexSet o) {
        if (!(o instanceof IndexArraySet)) {
            return false;
        }
        IndexArraySet ias = (IndexArraySet) o;
        if (ias.indices.length != indices.length) {
            return false;
        }
        if (indices.length > 0 && (ias.maximum() != maximum() || ias.minimum() != minimum())) {
            return false;
        }
        for (int i = 0; i < length(); i++) {
            if (indices[i] != ias.indices[i]) {
                return false;
            }
        }
        return true;
    }

    public int[] toArray() {
        return indices.clone();
    }
}
