/*
 * Reads a DataContainer's flat data one element per typed get call, asking the container for that
 * type's array on first use and keeping it in a field. The shared index starts at -1 and each
 * getter pre-increments it before reading, so successive calls walk the array from element 0
 * onward. Once an element has been read, calling a getter whose array has not been fetched yet
 * throws IllegalStateException; reset puts the index back to -1 but keeps every fetched array. The
 * index-based and Iterator methods return fixed values.
 */
package au.jalrara.dmpl.data.containers;

import au.jalrara.app.Loggable;
import au.jalrara.dmpl.data.accessors.DataIndexIterator;

/**
 * An extension of {@link DataIndexIterator} that can iterate over the data of a {@link DataContainer} in an efficient
 * manner.  
 * 
 *
 */
public class ContainerDataIndexIterator extends Loggable implements DataIndexIterator {

    /**
     * Source of every typed array; it is not re-read once an array of that type has been fetched.
     */
    private DataContainer container;
    /**
     * Per-type caches, filled lazily by the matching getter and kept across reset; transient, so
     * Java serialization skips them.
     */
    private transient double[] ddata;
    private transient float[] fdata;
    private transient short[] sdata;
    private transient int[] idata;
    private transient long[] ldata;
    private transient byte[] bydata;
    private transient boolean[] bodata;
    
    // Current absolute index
    private int index = -1;
    
    /**
     * Constructor
     * 
     * @param container
     */
    public ContainerDataIndexIterator(DataContainer container) {
        super();
        this.container = container;
    }

    /**
     * Not implemented, always returns 0.
     */
    public int absoluteIndex(int[] indices) {
        return 0;
    }

    /**
     * ibid
     */
    public boolean getBoolean() {
        // A positive index with no cached array of this type means another type is already being
        // read, so switching types mid-walk is refused.
        if (index > -1 && bodata == null) {
            throw new IllegalStateException("The Iterator cannot access different types of data during one iteration, reset first!");
        }
        // The first call of this type fetches the array once; later calls and calls after reset
        // reuse the same reference.
        if (bodata == null) {
            bodata = container.getBooleanData(); 
        }
        // Pre-increment: after construction or reset the first call reads element 0, the second
        // element 1; reading past the last element throws ArrayIndexOutOfBoundsException.
        return bodata[++index];
    }

    /**
     * ibid
     */
    public byte getByte() {
        if (index > -1 && bydata == null) {
            throw new IllegalStateException("The Iterator cannot access different types of data during one iteration, reset first!");
        }
        if (bydata == null) {
            bydata = container.getByteData(); 
        }
        // Same pattern as the other getters: the index is shared across types, so after a reset it
        // restarts at 0 whichever type is read.
        return bydata[++index];
    }

    /**
     * ibid
     */
    public double getDouble() {
        if (index > -1 && ddata == null) {
            throw new IllegalStateException("The Iterator cannot access different types of data during one iteration, reset first!");
        }
        if (ddata == null) {
            ddata = container.getDoubleData(); 
        }
        return ddata[++index];
    }

    /**
     * ibid
     */
    public float getFloat() {
        if (index > -1 && fdata == null) {
            throw new IllegalStateException("The Iterator cannot access different types of data during one iteration, reset first!");
        }
        if (fdata == null) {
            fdata = container.getFloatData(); 
        }
        return fdata[++index];
    }

    /**
     * ibid
     */
    public int getInt() {
        if (index > -1 && idata == null) {
            throw new IllegalStateException("The Iterator cannot access different types of data during one iteration, reset first!");
        }
        if (idata == null) {
            idata = container.getIntegerData(); 
        }
        return idata[++index];
    }

    /**
     * ibid
     */
    public long getLong() {
        if (index > -1 && ldata == null) {
            throw new IllegalStateException("The Iterator cannot access different types of data during one iteration, reset first!");
        }
        if (ldata == null) {
            ldata = container.getLongData(); 
        }
        return ldata[++index];
    }

    /**
     * ibid
     */
    public short getShort() {
        if (index > -1 && sdata == null) {
            throw new IllegalStateException("The Iterator cannot access different types of data during one iteration, reset first!");
        }
        if (sdata == null) {
            sdata = container.getShortData(); 
        }
        return sdata[++index];
    }

    /**
     * Not implemented, always returns 0.
     */
    public int relativeIndex(int[] indices) {
        return 0;
    }

    /**
     * ibid
     */
    public void reset() {
        // Only the position is cleared; cached arrays stay, so reading a type already fetched
        // before the reset does not ask the container again.
        index = -1; 
    }

    /**
     * Not implemented, always returns 0.
     */
    public long size() {
        return 0;
    }
    
    /**
     * Always returns false.
     * Use {@link ContainerDataIndexIterator#getDouble()} or {@link ContainerDataIndexIterator#getFloat()} etc. instead.
     */
    public boolean hasNext() {
        return false;
    }

    /**
     * Always returns null.
     * Use {@link ContainerDataIndexIterator#getDouble()} or {@link ContainerDataIndexIterator#getFloat()} etc. instead.
     */
    public Object next() {
        return null;
    }

    /**
     * Does nothing.
     * Use {@link ContainerDataIndexIterator#getDouble()} or {@link ContainerDataIndexIterator#getFloat()} etc. instead.
     */
    public void remove() {
        
    }
}
