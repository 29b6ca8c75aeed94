package au.jalrara.dmpl.containers;

import au.jalrara.app.util.Assert;
import au.jalrara.data.DataUtilities;
import au.jalrara.data.IndexSet;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * This is the abstract class used on all implementations of variable data.
 * Every container has a data type, dimensions and a set of components.
 *
 */
public abstract class DataContainerAdaptor implements DataContainer {
    /**
     * The dimensions of this data. The length of this array is the
     * rank of the data. If it is null then the rank is zero.
     */
    protected int dims[] = null;

    /**
     * The list of components.
     */
    protected Vector components = new Vector();

    /**
     * The type of data in the container.
     */
    protected int dataType = 0;

    /**
     * Construct and empty container.
     * @param dataType The data type
     */
    protected DataContainerAdaptor(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Construct a new container.
     * @param dataType The data type
     * @param d The dimensions
     * @param ncomps The number of components
     */
    protected DataContainerAdaptor(int dataType, int[] d, int ncomps) {
        // The caller's array is copied, so later changes to it do not alter this container's
        // dimensions. The data type and dimensions are set before setNumberComponents, so
        // createComponent already sees them.
        dims = d != null ? d.clone() : null;
        this.dataType = dataType;
        setNumberComponents(ncomps);
    }

    /**
     * Copy the container.
     * @param newdc The new container
     */
    protected void copy(DataContainer newdc) {
        // The target gets a copy of the dimensions array. The component objects themselves are
        // shared with the target because Vector.clone copies only the list. They are appended
        // after any components the target already holds.
        newdc.setDataType(dataType);
        newdc.setDimensions(dims != null ? dims.clone() : null);
        Vector v = (Vector) components.clone();

        for (int i = 0; i < v.size(); i++) {
            newdc.addComponent((DataComponent) v.elementAt(i));
        }
    }

    /**
     * Create a new component of the corresponding data type.
     * @return A new component
     */
    protected abstract DataComponent createComponent();

    public abstract Object clone();

    /**
     * Get the rank of the container.
     * @return The rank
     */
    public int rank() {
        // A null dims array means rank zero.
        return dims != null ? dims.length : 0;
    }

    /**
     * Get the dimensions.
     * @return The dimensionss
     */
    public int[] getDimensions() {
        // Returns a copy, so callers cannot change this container's dimensions through it.
        return dims != null ? dims.clone() : null;
    }

    /**
     * Set the dimensions.
     * @param d The dimensions
     */
    public void setDimensions(int[] d) {
        // The array is stored as given, without copying. A caller that later modifies it changes
        // this container's dimensions.
        dims = d;
    }

    /**
     * Get the data type.
     * @return The data type
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * Set the data type.
     * @param type The data type
     */
    public void setDataType(int type) {
        dataType = type;
    }

    /**
     * Get the number of components.
     * @return The number of components
     */
    public int numberComponents() {
        // A null list counts as zero components.
        return components != null ? components.size() : 0;
    }

    /**
     * Get the number of components.
     * @return The number of components
     */
    public int getNumberComponents() {
        return numberComponents();
    }

    /**
     * Set the number of components.
     * @param ncomps The number of components
     */
    public synchronized void setNumberComponents(int ncomps) {
        // A negative count fails the assertion. A count of zero leaves an empty list.
        Assert.that(ncomps>=0);
        // Replaces the whole list, so any existing components are discarded, not kept or resized.
        components = new Vector();

        for (int i = 0; i < ncomps; i++) {
            addComponent();
        }
    }

    /**
     * Add a component.
     */
    public synchronized void addComponent() {
        // The subclass decides the concrete component type through createComponent.
        components.addElement(createComponent());
    }

    /**
     * Add a component
     * @param comp The component
     */
    public synchronized void addComponent(DataComponent comp) {
        components.addElement(comp);
    }

    /**
     * Remove a component.
     * @param comp The component number
     */
    public synchronized void removeComponent(int comp) {
        // Components after the removed one shift down by one index. An index out of range makes
        // Vector throw ArrayIndexOutOfBoundsException.
        components.removeElementAt(comp);
    }

    /**
     * Is this a vector?
     * @return <code>true</code> if the container is a vector
     */
    public boolean isVector() {
        // A single component is not a vector. Zero components are not one either.
        return numberComponents() > 1;
    }

    // Static methods

    /**
     * Create a variable.
     * @param d The dimensions
     * @param dataType The data type
     * @param ncomps The number of components
     * @return The new container
     */
    public static DataContainer create(int[] d, int dataType, int ncomps) {
        // Only ranks 0 to 3 are accepted. A longer dimensions array throws before any container is
        // built.
        if ((d != null) && ((d.length < 0) || (d.length > 3))) {
            throw new RuntimeException(
                "Can only create variables with 0 to 3 dimensions.");
        }

        // A null dimensions array and an empty one both produce a rank-0 container.
        if (d == null) {
            return Data0D.create(dataType, ncomps);
        } else {
            switch (d.length) {
            case 0:
                return Data0D.create(dataType, ncomps);

            case 1:
                return Data1D.create(dataType, d[0], ncomps);

            case 2:
                return Data2D.create(dataType, d[0], d[1], ncomps);

            case 3:
                return Data3D.create(dataType, d[0], d[1], d[2], ncomps);

            default:
                // Not reached, because the length check above already rejects other ranks.
                return null;
            }
        }
    }

    /**
     * Get the given component.
     * @param comp The component
     * @return The component
     */
    public DataComponent getComponent(int comp) {
        return (DataComponent) components.elementAt(comp);
    }

    /**
     * Get the a subset of this data.
     *
     * @param indexSet Define which indices in each dimension to keep. The size of the array
     *        should be equal to the DataContainer dimensionality. If the array
     *        itself is <code>null</code> no index subsetting is done.
     * @param componentIndices The component indices of the components to keep.
     *        If <code>null</code> then no components are removed.
     * @return The new data
     */
    public DataContainer getSubset(IndexSet[] indexSet, int[] componentIndices) {
        // All changes are made on a clone, so this container is left unchanged.
        DataContainer newData = (DataContainer) clone();

        // Find which components need to be removed
        if (componentIndices != null) {
            int[] unwanted = new int[newData.numberComponents()];
            int nunwanted = 0;

            // Scans from the last index down, so unwanted holds indices in descending order.
            // Requested indices outside the range are ignored, duplicates are harmless, and an
            // empty array marks every component as unwanted.
            for (int i = newData.numberComponents() - 1; i >= 0; i--) {
                boolean found = false;

                for (int j = 0; !found && (j < componentIndices.length); j++) {
                    if (componentIndices[j] == i) {
                        found = true;
                    }
                }

                if (!found) {
                    unwanted[nunwanted] = i;
                    nunwanted++;
                }
            }

            // Remove the unwanted components starting from the last so
            // the indexing is not messed
            for (int i = 0; i < nunwanted; i++) {
                // Removing the highest indices first keeps the pending lower ones valid. For
                // example, with 4 components and keep {1}, unwanted is {3, 2, 0}, and only the
                // original component 1 survives.
                newData.removeComponent(unwanted[i]);
            }
        }

        // Get the new data
        if (indexSet != null) {
            Vector v = new Vector();

            // Each kept component is replaced by its subset, in the same order.
            for (int i = 0, n = newData.numberComponents(); i < n; i++) {
                newData.addComponent(newData.getComponent(0).getSubset(indexSet));
                newData.removeComponent(0);
            }
        }

        // Fix the dimensions
        int[] dms = newData.getComponent(0).getDimensions();
        // The dimensions are read from the first component, so at least one component must remain
        // or getComponent(0) throws.
        newData.setDimensions(dms != null ? dms.clone() : null);

        return newData;
    }

    /**
     * Get a subset.
     * @param indexSet The set of indices to keep
     * @return The subset
     */
    public DataContainer getDataSubset(IndexSet[] indexSet) {
        // Keeps every component.
        return getSubset(indexSet, null);
    }

    /**
     * Get a subset.
     * @param componentIndicies The components to keep
     * @return The subset
     */
    public DataContainer getComponentSubset(int[] componentIndicies) {
        // Keeps every index in every dimension.
        return getSubset(null, componentIndicies);
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public double getDouble0D(int c) {
        // The component must be rank 0, otherwise the cast throws ClassCastException. The same
        // applies to the other 0D getters.
        return ((DataComponent0D) getComponent(c)).getDouble();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public float getFloat0D(int c) {
        return ((DataComponent0D) getComponent(c)).getFloat();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public int getInteger0D(int c) {
        return ((DataComponent0D) getComponent(c)).getInteger();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public long getLong0D(int c) {
        return ((DataComponent0D) getComponent(c)).getLong();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public short getShort0D(int c) {
        return ((DataComponent0D) getComponent(c)).getShort();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public byte getByte0D(int c) {
        return ((DataComponent0D) getComponent(c)).getByte();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public boolean getBoolean0D(int c) {
        return ((DataComponent0D) getComponent(c)).getBoolean();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public double[] getDouble1D(int c) {
        // The component must be rank 1, otherwise the cast throws ClassCastException.
        return ((DataComponent1D) getComponent(c)).getDouble();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public float[] getFloat1D(int c) {
        return ((DataComponent1D) getComponent(c)).getFloat();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public int[] getInteger1D(int c) {
        return ((DataComponent1D) getComponent(c)).getInteger();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public long[] getLong1D(int c) {
        return ((DataComponent1D) getComponent(c)).getLong();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public short[] getShort1D(int c) {
        return ((DataComponent1D) getComponent(c)).getShort();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public byte[] getByte1D(int c) {
        return ((DataComponent1D) getComponent(c)).getByte();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public boolean[] getBoolean1D(int c) {
        return ((DataComponent1D) getComponent(c)).getBoolean();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public double[][] getDouble2D(int c) {
        // The component must be rank 2, otherwise the cast throws ClassCastException.
        return ((DataComponent2D) getComponent(c)).getDouble();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public float[][] getFloat2D(int c) {
        return ((DataComponent2D) getComponent(c)).getFloat();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public int[][] getInteger2D(int c) {
        return ((DataComponent2D) getComponent(c)).getInteger();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public long[][] getLong2D(int c) {
        return ((DataComponent2D) getComponent(c)).getLong();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public short[][] getShort2D(int c) {
        return ((DataComponent2D) getComponent(c)).getShort();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public byte[][] getByte2D(int c) {
        return ((DataComponent2D) getComponent(c)).getByte();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public boolean[][] getBoolean2D(int c) {
        return ((DataComponent2D) getComponent(c)).getBoolean();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public double[][][] getDouble3D(int c) {
        // The component must be rank 3, otherwise the cast throws ClassCastException.
        return ((DataComponent3D) getComponent(c)).getDouble();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public float[][][] getFloat3D(int c) {
        return ((DataComponent3D) getComponent(c)).getFloat();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public int[][][] getInteger3D(int c) {
        return ((DataComponent3D) getComponent(c)).getInteger();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public long[][][] getLong3D(int c) {
        return ((DataComponent3D) getComponent(c)).getLong();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public short[][][] getShort3D(int c) {
        return ((DataComponent3D) getComponent(c)).getShort();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public byte[][][] getByte3D(int c) {
        return ((DataComponent3D) getComponent(c)).getByte();
    }

    /**
     * Get component c values
     * @param c the component
     *
     * @return values for the component
     */
    public boolean[][][] getBoolean3D(int c) {
        return ((DataComponent3D) getComponent(c)).getBoolean();
    }

    /**
     * Clone an array.
     *
     * @param src The source array
     * @return A cloned array
     */
    protected static Object cloneArray(Object src) {
        int length = Array.getLength(src);
        // The new array keeps the source's element type. Only one level is copied, so for a
        // double[][] the row arrays are shared with the source.
        Object aa = Array.newInstance(src.getClass().getComponentType(),
                length);
        System.arraycopy(src, 0, aa, 0, length);

        return aa;
    }

    /**
     * Cast (and convert) an "object" to a specific type.
     *
     * @param data The generic object
     * @param dt The type to be cast to
     * @return The cast data
     */
    public static Object castArray(Object data, int dt) {
        // Handle a null input
        if (data == null) {
            return null;
        }

        // Records the length at each nesting level, with room for at most 10 levels.
        int dms[] = new int[10];
        int ndims = 0;
        Class dataClass = data.getClass();
        Object o = data;

        // Follows only the first element at each level, so it assumes non-empty, rectangular
        // arrays. A zero-length level throws from Array.get, and a null first element throws on
        // getClass.
        while (dataClass.isArray()) {
            dms[ndims++] = Array.getLength(o);
            o = Array.get(o, 0);
            dataClass = o.getClass();
        }

        // Scalars (rank 0) and arrays deeper than 3 levels are rejected.
        Assert.that(ndims != 0);
        Assert.that(ndims <= 3);

        // See if the data is already in the correct format
        // (type codes: 1 double, 2 float, 3 short, 4 int, 5 long, 6 byte, 8 boolean)
        if (((dataClass == (Double.TYPE))) && (dt == DOUBLE)) {
            // When no conversion is needed, the same array is returned, not a copy.
            return data;
        } else if (((dataClass == (Float.TYPE)) ) && (dt == FLOAT)) {
            return data;
        } else if (((dataClass == (Short.TYPE)) ) && (dt == SHORT)) {
            return data;
        } else if (((dataClass == (Integer.TYPE) )) && (dt == INTEGER)) {
            return data;
        } else if (((dataClass == (Long.TYPE))) && (dt == LONG)) {
            return data;
        } else if (((dataClass == (Byte.TYPE) )) && (dt == BYTE)) {
            return data;
        } else if (((dataClass == (Boolean.TYPE) )) && (dt == BOOLEAN)) {
            return data;
        }

        // We need to convert the data

        // Create the new array
        int[] newDims = new int[ndims];
        // Trims the recorded lengths to the actual rank so newInstance builds an array of that
        // rank.
        System.arraycopy(dms, 0, newDims, 0, ndims);

        Object newData = null;

        // An unlisted type code leaves newData null, so the copy step below throws.
        switch (dt) {
        case DOUBLE:
            newData = Array.newInstance(Double.TYPE, newDims);

            break;

        case FLOAT:
            newData = Array.newInstance(Float.TYPE, newDims);

            break;

        case SHORT:
            newData = Array.newInstance(Short.TYPE, newDims);

            break;

        case INTEGER:
            newData = Array.newInstance(Integer.TYPE, newDims);

            break;

        case LONG:
            newData = Array.newInstance(Long.TYPE, newDims);

            break;

        case BYTE:
            newData = Array.newInstance(Byte.TYPE, newDims);

            break;

        case BOOLEAN:
            newData = Array.newInstance(Boolean.TYPE, newDims);

            break;
        }

        // Copy the data
        switch (ndims) {
        // copyArray works on one level only, so ranks 2 and 3 walk down to the innermost arrays
        // first.
        case 1:

            copyArray(data, newData);

            break;

        case 2:

            for (int i = 0; i < newDims[0]; i++) {
                copyArray(Array.get(data, i), Array.get(newData, i));
            }

            break;

        case 3:

            for (int i = 0; i < newDims[0]; i++) {
                Object oa = Array.get(data, i);
                Object na = Array.get(newData, i);

                for (int j = 0; j < newDims[1]; j++) {
                    copyArray(Array.get(oa, j), Array.get(na, j));
                }
            }

            break;
        }

        return newData;
    }

    /**
     * Copy an array.
     * @param from the source data
     * @param to the destination data
     */
    private static void copyArray(Object from, Object to) {
        // The destination length is not checked. A source longer than the destination throws from
        // Array.set. Numbers are narrowed to the destination's type, as DataUtilities does.
        DataUtilities.copyArray(from, to);
    }

    /**
     * Clone the date ignoring the dimensionality of the
     * values. This is useful when trying to decide whether
     * two sets of values are the same.
     * @param data The values to be cloned
     * @return The cloned data
     */
    public static Object cloneObject(Object data) {
        if (data == null) {
            return null;
        }

        Class dataClass = data.getClass();

        if (dataClass.isArray()) {
            // The first element is read only for a single-element array, so an empty array is
            // copied like any other.
            Object firstElement = Array.getLength(data) == 1 ? Array.get(data, 0) : null;

            if (Array.getLength(data) == 1) {
                // Single-element arrays are unwrapped recursively. For example, {5.0}, {{5.0}} and
                // 5.0 all yield a Double 5.0, which is what makes the comparison ignore
                // dimensionality.
                return cloneObject(firstElement);
            } else {
                // Longer arrays are copied only one level deep.
                return cloneArray(data);
            }
        } else {
            if (data instanceof Double) {
                return new Double(((Double) data).doubleValue());
            } else if (data instanceof Float) {
                return new Float(((Float) data).floatValue());
            } else if (data instanceof Integer) {
                return new Integer(((Integer) data).intValue());
            } else if (data instanceof Short) {
                return new Short(((Short) data).shortValue());
            } else if (data instanceof Long) {
                return new Long(((Long) data).longValue());
            } else if (data instanceof Boolean) {
                return new Boolean(((Boolean) data).booleanValue());
            } else {
                // Types not listed above, such as Byte or String, are returned as the same object.
                return data;
            }
        }
    }

    /**
     * Convert the given object to a String, ignoring the dimensionality.
     * @param data The data
     * @return The generated string
     */
    public static String objectToString(Object data) {
        if (data == null) {
            return "null";
        }

        Class dataClass = data.getClass();

        if (dataClass.isArray()) {
            // Nested arrays are flattened and joined with single spaces. For example, int {{1, 2},
            // {3}} gives "1 2 3", and an empty array gives "".
            String s = "";
            int length = Array.getLength(data);

            if (length > 0) {
                // An exception stops the loop and the partial string built so far is returned.
                try {
                    for (int i = 0; i < length; i++) {
                        if (i > 0) {
                            s += " ";
                        }

                        s += objectToString(Array.get(data, i));
                    }
                } catch (Exception e) {
                } // Ignore

            }

            return s;
        } else if ((data instanceof Number) || (data instanceof Boolean)) {
            return data.toString();
        } else if (data instanceof String) {
            return (String) data;
        } else {
            return data.toString();
        }
    }
}
