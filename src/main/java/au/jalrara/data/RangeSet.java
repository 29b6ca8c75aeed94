/*
 * Describes indices as a progression from start to end by stride, without storing them. The cursor
 * current sits one stride before start, so the first next() returns start; reset() and
 * deserialization restore that position. The two-argument constructor and the setters reorder
 * start and end through test(). The stride constructor keeps them as given, so a negative stride
 * can count downward.
 */
package au.jalrara.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * This is used to store the index information for a set of indices.
 */
public class RangeSet implements IndexSet, Serializable {
    private int start;
    private int end;
    private int stride;
    private transient int current;

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        this.current = this.start - stride;
    }

    public RangeSet(int index) {
        this.start = index;
        this.end = index;
        this.stride = 1;
        this.current = this.start - stride;
    }

    /**
     * test() swaps the bounds, so new RangeSet(5, 2) covers 2..5 with stride 1.
     */
    public RangeSet(int start, int end) {
        this.start = start;
        this.end = end;
        this.stride = 1;
        this.current = this.start - stride;
        test();
    }

    /**
     * No reordering happens here: new RangeSet(10, 0, -2) yields 10, 8, 6, 4, 2, 0.
     */
    public RangeSet(int start, int end, int stride) {
        this.start = start;
        this.end = end;
        this.stride = stride;
        this.current = this.start - stride;
    }

    public void reset() {
        current = start - stride;
    }

    /**
     * Advances first and checks afterwards, returning -1 once the cursor passes end in the
     * stride's direction.
     */
    public int next() {
        current += stride;
        if (stride > 0) {
            if (current > end) {
                return -1;
            }
        } else {
            if (current < end) {
                return -1;
            }
        }
        return current;
    }

    public boolean hasNext() {
        if (stride > 0 ? current + stride <= end : current + stride >= end) {
            return true;
        }
        return false;
    }

    /**
     * Integer division counts the steps that fit: start 0, end 9, stride 4 gives 9 / 4 + 1 = 3
     * values, namely 0, 4 and 8.
     */
    public int length() {
        return (end - start) / stride + 1;
    }

    public int range() {
        return (end - start + 1) * (stride > 0 ? 1 : -1);
    }

    public int minimum() {
        return Math.min(start, end);
    }

    public int maximum() {
        return Math.max(start, end);
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }

    public int stride() {
        return stride;
    }

    public String toString() {
        return "RangeSet: start=" + start + ", end=" + end + ", stride="
                + stride + ".";
    }

    /**
     * @param start
     *            the start to set
     */
    public void setStart(int start) {
        // current >= start means next() has already returned a value. After the change, test()
        // reorders the bounds and reset() moves the cursor before the new start.
        if (this.current >= this.start) {
            throw new IllegalStateException(
                    "The start cannot be set while iterating!");
        }
        this.start = start;
        test();
        reset();
    }

    /**
     * @param end
     *            the end to set
     */
    public void setEnd(int end) {
        // Unlike setStart, this leaves the cursor where it is.
        if (this.current >= start) {
            throw new IllegalStateException(
                    "The end cannot be set while iterating!");
        }
        this.end = end;
        test();
    }

    protected void test() {
        // Swap start and end so that start is not above end
        if (start > end) {
            int t = start;
            start = end;
            end = t;
        }
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof IndexSet)) {
            return false;
        } else {
            return equals((IndexSet) o);
        }
    }

    /**
     * Built from the same three fields that equals compares, so equal sets hash alike.
     */
    public int hashCode() {
        return 31 * (31 * start + end) + stride;
    }

    public boolean equals(IndexSet o) {
        if (!(o instanceof RangeSet)) {
            return false;
        }
        RangeSet ias = (RangeSet) o;
        if (ias.start != start || ias.end != end || ias.stride != stride) {
            return false;
        }
        return true;
    }

    public boolean isMonotonicallyIncreasing() {
        if (stride > 0) {
            return true;
        }
        return false;
    }

    public boolean isMonotonicallyDecreasing() {
        if (stride < 0) {
            return true;
        }
        return false;
    }

    /**
     * Creates a subset of this RangeSet, relative to the current RangeSet,
     *
     * @param minExpansion
     *            the minimum
     * @param maxExpansion
     *            the maximum
     * @return the new RangeSet
     */
    public RangeSet createSubset(int minExpansion, int maxExpansion) {
        // Shifts start by minExpansion and end by maxExpansion, but keeps the old start when the
        // shifted one would be 0 or below. Start 3, end 8 with (-2, 1) gives 1..9, and with (-3,
        // 1) gives 3..9. The result always has stride 1.
        if (start + minExpansion > 0) {
            return new RangeSet(start + minExpansion, end + maxExpansion);
        } else {
            return new RangeSet(start, end + maxExpansion);
        }
    }

    public int[] toArray() {
        int[] a = new int[length()];
        a[0] = start;
        for (int i = 1; i < length(); i++) {
            a[i] = a[i - 1] + stride;
        }

        return a;
    }
}
