/*
 * Keeps an ordered list of DimensionInfo entries and finds them by position or by name. Name
 * lookups scan from the front and return the first hit; getDimensionIndex and the static array
 * helper ignore case, while getDimension(String) needs an exact match. As a result, setDimension
 * finds an existing entry ignoring case, but containsDimension needs the exact spelling. Writes go
 * through setDimensionAt or setDimension, which either overwrite a slot in place or append.
 * createRangeSet and createSimple turn the list into per-dimension index ranges or sizes, in list
 * order.
 */
package au.jalrara.data;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.containers.LoggableVector;

import java.util.Collection;

public class DimensionInfoList extends LoggableVector<DimensionInfo> implements Cloneable {
    public static final long serialVersionUID = 12345678901240L;

    public DimensionInfoList() {
        super();
    }

    public DimensionInfoList(int initialCapacity) {
        super(initialCapacity);
    }

    public DimensionInfoList(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    public DimensionInfoList(Collection c) {
        super(c);
    }

    /**
     * Appends the array's entries one by one in their order; d must not be null.
     */
    public DimensionInfoList(DimensionInfo[] d) {
        for (int i = 0; i < d.length; i++) {
            add(d[i]);
        }
    }

    public DimensionInfo dimensionAt(int i) {
        return super.elementAt(i);
    }

    public DimensionInfo getLastDimension() {
        return super.elementAt(size() - 1);
    }

    /**
     * Writes at position index. Below elementCount the slot is overwritten, exactly elementCount
     * appends, and anything above throws. With three entries, index 1 replaces the second, 3 adds
     * a fourth, and 4 throws with the message "4 > 3".
     */
    public synchronized void setDimensionAt(int index, DimensionInfo elem) {
        if (index > this.elementCount) {
            throw new ArrayIndexOutOfBoundsException(String.valueOf(index)
                    + " > " + String.valueOf(this.elementCount));
        }
        if (index < this.elementCount) {
            elementData[index] = elem;
        } else {
            add(elem);
        }
    }

    public synchronized void setDimension(DimensionInfo elem) {
        setDimension(elem.getName(), elem);
    }

    /**
     * Replaces the entry whose name matches name ignoring case, or appends elem when none does.
     * With an entry named "Time", passing "time" overwrites it and keeps its position.
     */
    public synchronized void setDimension(String name, DimensionInfo elem) {
        int index = getDimensionIndex(name);
        if (index < 0) {
            add(elem);
        } else {
            elementData[index] = elem;
        }
    }

    /**
     * Tries each name in the order given and returns the first exact-case match, so names earlier
     * in the array win. Returns null when nothing matches or names is empty.
     */
    public DimensionInfo getDimension(String[] names) {
        DimensionInfo p = null;
        for (int i = 0; i < names.length; i++) {
            p = getDimension(names[i]);
            if (p != null) {
                break;
            }
        }
        return p;
    }

    /**
     * Builds a new list of the entries whose names ParserUtils.isElementOf does not find in names.
     * Null entries are skipped and list order is kept; getSubset below is the complement.
     */
    public DimensionInfoList getSubsetExclude(String[] names) {
        DimensionInfoList p = new DimensionInfoList();
        DimensionInfo vi;
        for (int i = 0; i < size(); i++) {
            vi = dimensionAt(i);
            if (vi != null) {
                if (!ParserUtils.isElementOf(vi.getName(), names)) {
                    p.add(vi);
                }
            }
        }
        return p;
    }

    public DimensionInfoList getSubset(String[] names) {
        DimensionInfoList p = new DimensionInfoList();
        DimensionInfo vi;
        for (int i = 0; i < size(); i++) {
            vi = dimensionAt(i);
            if (vi != null) {
                if (ParserUtils.isElementOf(vi.getName(), names)) {
                    p.add(vi);
                }
            }
        }
        return p;
    }

    /**
     * Unlike getDimension(String[]), priority here follows list order: the first entry whose name
     * is in names is returned, whatever its place in names, or null if none.
     */
    public DimensionInfo getFirst(String[] names) {
        DimensionInfo p = null;
        DimensionInfo vi;
        for (int i = 0; i < size(); i++) {
            vi = dimensionAt(i);
            if (vi != null) {
                if (ParserUtils.isElementOf(vi.getName(), names)) {
                    return vi;
                }
            }
        }
        return p;
    }

    /**
     * Compares the name field ignoring case; a null array yields null.
     */
    public final static DimensionInfo getDimension(DimensionInfo[] dims,
                                                   String d) {
        if (dims != null) {
            for (int i = 0; i < dims.length; i++) {
                if (dims[i].name.equalsIgnoreCase(d)) {
                    return dims[i];
                }
            }
        } else {
            return null;
        }
        return null;
    }

    public DimensionInfo getDimension(String d) {
        return getDimension(d, true);
    }

    /**
     * Fills a new list with each entry's clone() rather than the same entry objects.
     */
    public Object clone() {
        DimensionInfoList newObject = new DimensionInfoList();
        for (int i = 0; i < size(); i++) {
            newObject.add((DimensionInfo) this.dimensionAt(i).clone());
        }
        return newObject;
    }

    /**
     * Returns the position of the first entry whose name equals d ignoring case, or -1;
     * setDimension relies on this to choose between replacing and appending.
     */
    public int getDimensionIndex(String d) {
        DimensionInfo p = null;
        for (int i = 0; i < size(); i++) {
            p = dimensionAt(i);
            if (p.getName().equalsIgnoreCase(d)) {
                return i;
            }
        }
        return -1;
    }

    public DimensionInfo getDimension(String d, boolean casesensitive) {
        DimensionInfo p = null;
        if (casesensitive) {
            for (int i = 0; i < size(); i++) {
                p = dimensionAt(i);
                if (p.getName().equals(d)) {
                    return p;
                }
            }
        } else {
            for (int i = 0; i < size(); i++) {
                p = dimensionAt(i);
                if (p.getName().equalsIgnoreCase(d)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Gives each dimension a RangeSet over all its indices, from 0 to getSize() - 1, so a
     * dimension of size 4 yields 0..3 with stride 1.
     */
    public RangeSet[] createRangeSet() {
        RangeSet[] rset = new RangeSet[size()];
        for (int i = 0; i < rset.length; i++) {
            rset[i] = new RangeSet(0, dimensionAt(i).getSize() - 1);
        }
        return rset;
    }

    public int[] createSimple() {
        int[] rset = new int[size()];
        for (int i = 0; i < rset.length; i++) {
            rset[i] = dimensionAt(i).getSize();
        }
        return rset;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(ParserUtils.getClassName(getClass().getName()));
        sb.append("[");
        for (int i = 0; i < size(); i++) {
            sb.append(dimensionAt(i).valueString() + ",");
        }
        sb.append("]");
        if (isEmpty()) {
            return sb.toString();
        }
        // drop the trailing "," and "]" before closing the list
        return sb.substring(0, sb.length() - 2) + "]";
    }

    /**
     * Equal when the other object is a DimensionInfoList of the same size and each entry here is
     * contained in it, so order does not matter. hashCode sums the entry hashes, which is likewise
     * independent of order.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DimensionInfoList)) {
            return false;
        }
        DimensionInfoList dl = (DimensionInfoList) o;
        if (size() != dl.size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!dl.contains(dimensionAt(i))) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int h = 0;
        for (int i = 0; i < size(); i++) {
            h += dimensionAt(i).hashCode();
        }
        return h;
    }

    public boolean contains(Object o) {
        return super.contains(o);
    }

    public boolean containsDimension(String s) {
        if (getDimension(s) != null) {
            return true;
        }
        return false;
    }

}
