/*
 * Named dimension with a length and three flags: unlimited, variable length and shared. Equality
 * and hashing use the name, the length and the first two flags, but not shared. The dimension
 * gives an index range from 0 to length - 1, and static helpers find a dimension by name or build
 * one index set per dimension of a list.
 */
package au.jalrara.data;

import java.io.Serializable;

public class DimensionInfo implements Cloneable, Serializable {

    protected String name;
    protected int length;
    private boolean unlimited = false;  //indicates if dimension is unlimited
    private boolean variable = false;  //indicates if dimension is variable length
    private boolean shared = true;  //indicates if dimension is shared among multiple variables

    /**
     * Leaves name null and length 0, with shared true and the other flags false.
     */
    public DimensionInfo() {

    }

    public DimensionInfo(String name, int length) {
        this.name = name;
        this.length = length;
    }

    public DimensionInfo(String name, int length, boolean isUnlimited, boolean isVariableLength, boolean isShared) {
        this.name = name;
        this.length = length;
        this.unlimited = isUnlimited;
        this.variable = isVariableLength;
        this.shared = isShared;
    }

    public final String getName() {
        return name;
    }

    public final int getSize() {
        return length;
    }

    public final void setSize(int size) {
        length = size;
    }

    /**
     * Name comparison is case-sensitive, unlike getDimension. The shared flag is ignored, so two
     * dimensions that differ only in sharing are equal.
     */
    public boolean equals(Object o) {
        if (o instanceof DimensionInfo) {
            DimensionInfo di = (DimensionInfo) o;
            if (getSize() == di.getSize() && getName().equals(di.getName()) && isUnlimited() == di.isUnlimited() && isVariableLength() == di.isVariableLength()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Uses the same fields as equals, so equal dimensions hash alike.
     */
    public int hashCode() {
        return java.util.Objects.hash(name, length, unlimited, variable);
    }

    public String toString() {
        return new StringBuilder("DimensionInfo[")
                .append(valueString())
                .append("]").toString();
    }

    /**
     * For example, "time:12"; a null name prints as "null".
     */
    public String valueString() {
        return new StringBuilder(String.valueOf(name)).append(":")
                .append(length).toString();
    }

    /**
     * Name, length and the unlimited, variable length and shared flags are copied.
     */
    public Object clone() {
        return new DimensionInfo(name, length, unlimited, variable, shared);
    }

    /**
     * Inclusive range of all valid indices; for example, length 12 gives 0 to 11.
     */
    public IndexSet getIndexSet() {
        return new RangeSet(0, length - 1);
    }

    /**
     * Returns null for a null list; otherwise returns one index set per dimension, in list order.
     */
    public static IndexSet[] getIndexSets(DimensionInfoList dims) {
        IndexSet[] dimSets = null;
        if (dims != null) {

            dimSets = new IndexSet[dims.size()];

            for (int i = 0; i < dims.size(); i++) {
                dimSets[i] = dims.dimensionAt(i).getIndexSet();
            }
            return dimSets;
        }

        return dimSets;

    }

    /**
     * @param min
     * @param max
     * @return True if the min and max specificed are valid subset
     */
    public boolean isSubset(int min, int max) {
        if (min > max) {
            return false;
        } else if (min < 0) {
            return false;
        } else if (max > length - 1) {
            return false;
        }

        return true;
    }

    /**
     * Matches names ignoring case and returns the first hit in list order, or null when there is
     * no list or no match.
     */
    public static final DimensionInfo getDimension(DimensionInfoList dims, String name) {

        if (dims != null) {
            DimensionInfo df = null;
            for (int i = 0; i < dims.size(); i++) {
                df = dims.dimensionAt(i);
                if (df.getName().equalsIgnoreCase(name)) {
                    return df;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }

    public boolean isVariableLength() {
        return variable;
    }

    public void setVariableLength(boolean variable) {
        this.variable = variable;
    }
}
