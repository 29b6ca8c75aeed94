/*
 * Holds indices in whatever order they arrive, in a Vector<Integer>, and updates the minimum, the
 * maximum and two monotonic flags as each index is added. Iteration uses a cursor that starts at
 * -1 and is pre-incremented by next(), which returns -1 once the indices run out.
 */
package au.jalrara.data;

import java.util.Vector;

/**
 * This is used to store the index information for a set of indices.
 */
public class RandomIndexSet implements IndexSet {
    Vector<Integer> indices;
    protected transient int current;
    /**
     * Both flags start true, and an index equal to its predecessor clears neither. So [3, 3]
     * counts as both increasing and decreasing, while [1, 3, 2] is neither.
     */
    boolean increasing = true;
    boolean decreasing = true;
    /**
     * These hold -1 and Integer.MAX_VALUE only until the first index is added.
     */
    protected transient int min = -1;
    protected transient int max = Integer.MAX_VALUE;

    public RandomIndexSet() {
        indices = new Vector<Integer>();
        current = -1;
    }

    /**
     * A null or empty array gives an empty set. Otherwise the first value seeds min and max, and
     * each later value is compared with its predecessor.
     */
    public RandomIndexSet(int[] indices) {
        this();
        if (indices == null || indices.length < 1) {
            return;
        }
        this.indices.add(indices[0]);
        min = indices[0];
        max = indices[0];
        for (int i = 1; i < indices.length; i++) {
            this.indices.add(indices[i]);
            if (indices[i] < indices[i - 1]) {
                increasing = false;
            }
            if (indices[i] > indices[i - 1]) {
                decreasing = false;
            }
            if (min > indices[i]) {
                min = indices[i];
            }
            if (max < indices[i]) {
                max = indices[i];
            }
        }

        current = -1;
    }

    public boolean isMonotonicallyIncreasing() {
        return increasing;
    }

    public boolean isMonotonicallyDecreasing() {
        return decreasing;
    }

    public void reset() {
        current = -1;
    }

    public int next() {
        if (!hasNext()) {
            return -1;
        }
        return indices.elementAt(++current);
    }

    public boolean hasNext() {
        if (current + 1 < length()) {
            return true;
        }
        return false;
    }

    public int length() {
        return indices.size();
    }

    /**
     * Inclusive span of the values seen: [4, 1, 9] gives 9 - 1 + 1 = 9.
     */
    public int range() {
        return max - min + 1;
    }

    public int minimum() {
        return min;
    }

    public int maximum() {
        return max;
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof IndexSet)) {
            return false;
        } else {
            return equals((IndexSet) o);
        }
    }

    public int hashCode() {
        return indices.hashCode();
    }

    /**
     * Matches only another RandomIndexSet with the same length, bounds and entries in the same
     * order.
     */
    public boolean equals(IndexSet o) {
        if (!(o instanceof RandomIndexSet)) {
            return false;
        }
        RandomIndexSet ias = (RandomIndexSet) o;
        if (ias.length() != length()) {
            return false;
        }
        if (ias.maximum() != maximum() || ias.minimum() != minimum()) {
            return false;
        }
        for (int i = 0; i < length(); i++) {
            if (!indices.elementAt(i).equals(ias.indices.elementAt(i))) {
                return false;
            }
        }
        return true;
    }

    public int[] toArray() {
        int[] ints = new int[length()];
        for (int i = 0; i < length(); i++) {
            ints[i] = indices.elementAt(i);
        }
        return ints;
    }

    /**
     * Compares the new index only with the last one stored, so adding 7 after 5 clears decreasing;
     * once a flag is cleared it stays cleared.
     */
    public void add(int index) {
        if (indices.isEmpty()) {
            indices.add(index);
            max = index;
            min = index;
            return;
        }
        if (decreasing && indices.lastElement() < index) {
            decreasing = false;
        }
        if (increasing && indices.lastElement() > index) {
            increasing = false;
        }
        if (min > index) {
            min = index;
        }
        if (max < index) {
            max = index;
        }
        indices.add(index);
    }

}
