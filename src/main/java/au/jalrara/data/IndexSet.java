package au.jalrara.data;

import java.io.Serializable;

/**
 * This is used to store the index information for a set of indices.
 */
public interface IndexSet extends Serializable {

    /**
     * Ordered integer indices, walked like an iterator with reset, hasNext and next.
     */
    public void reset();

    public int next();

    public boolean hasNext();

    public int length();

    public int range();

    public int minimum();

    public int maximum();

    public boolean equals(IndexSet o);

    public boolean isMonotonicallyIncreasing();

    public boolean isMonotonicallyDecreasing();

    public int[] toArray();
}
