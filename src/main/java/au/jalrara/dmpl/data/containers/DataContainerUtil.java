/*
 * Static helpers that work on arrays through java.lang.reflect.Array. castArray measures a nested
 * primitive array of one to three levels, builds a rectangular array of the requested element type
 * and fills it row by row with copyArray. cloneObject unwraps single-element arrays and copies
 * boxed numbers and other arrays, using cloneArray for the latter. objectToString flattens nested
 * arrays into space-separated text.
 */
package au.jalrara.dmpl.data.containers;

import au.jalrara.app.util.Assert;
import au.jalrara.data.DataConstants;

import java.lang.reflect.Array;

/**
 * A utility class
 * 
 *
 */
public class DataContainerUtil {

    /**
     * Clones an array 
     * 
     * @param src
     * @return
     */
    protected static Object cloneArray(Object src) {
        // Copies only the outermost level: for a double[][] the new outer array holds the same
        // inner arrays as the source.
        int length = Array.getLength(src);
        Object aa = Array.newInstance(src.getClass().getComponentType(), length);
        System.arraycopy(src, 0, aa, 0, length);
        return aa;
    }

    /**
     * Casts array to a different datatype
     * 
     * @param data
     * @param dt
     * @return
     */
    public static Object castArray(Object data, int dt) {
        if (data == null) {
            return null;
        }
        // Room for up to ten nesting levels; deeper input overflows this array before the asserts
        // run.
        int[] dms = new int[10];
        int ndims = 0;

        Class dataClass = data.getClass();
        Object o = data;

        // Check the dimensionality and store dimensions in array !
        while (dataClass.isArray()) {
            dms[ndims++] = Array.getLength(o);
            o = Array.get(o, 0);
            dataClass = o.getClass();
        }

        // Input must be an array with one to three levels; a non-array leaves ndims at 0.
        Assert.that(ndims != 0);
        Assert.that(ndims <= 3);

        // TODO fix to deal with higher dimensional arrays

        // Return the data unchanged if it already has the requested type
        if (dataClass == double.class && dt == DataConstants.DOUBLE)
            return data;

        if (dataClass == float.class && dt == DataConstants.FLOAT)
            return data;

        if (dataClass == short.class && dt == DataConstants.SHORT)
            return data;

        if (dataClass == int.class && dt == DataConstants.INTEGER)
            return data;

        if (dataClass == long.class && dt == DataConstants.LONG)
            return data;

        if (dataClass == byte.class && dt == DataConstants.BYTE)
            return data;

        if (dataClass == boolean.class && dt == DataConstants.BOOLEAN)
            return data;

        // Create the new instance
        int[] newDims = new int[ndims];
        // Trims the recorded lengths to the levels actually found.
        System.arraycopy(dms, 0, newDims, 0, ndims);

        Object newData = null;
        // A dt not listed here leaves newData null.
        switch (dt) {
        case DataConstants.DOUBLE:
            // Array.newInstance with the dims array allocates every level at once, so {2, 3}
            // yields a rectangular double[2][3] sized from the first row.
            newData = Array.newInstance(double.class, newDims);
            break;
        case DataConstants.FLOAT:
            newData = Array.newInstance(float.class, newDims);
            break;
        case DataConstants.SHORT:
            newData = Array.newInstance(short.class, newDims);
            break;
        case DataConstants.INTEGER:
            newData = Array.newInstance(int.class, newDims);
            break;
        case DataConstants.LONG:
            newData = Array.newInstance(long.class, newDims);
            break;
        case DataConstants.BYTE:
            newData = Array.newInstance(byte.class, newDims);
            break;
        case DataConstants.BOOLEAN:
            newData = Array.newInstance(boolean.class, newDims);
            break;
        }

        // Copies innermost rows one at a time; a source row longer than row 0 overruns its target
        // row and throws.
        switch (ndims) {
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
     * @param from
     * @param to
     */
    private static void copyArray(Object from, Object to) {
        // Array.get boxes each element and Array.set unboxes and widens it, so an int 5 becomes
        // 5.0 in a double array, while a double written into an int array throws
        // IllegalArgumentException.
        int length = Array.getLength(from);
        for (int i = 0; i < length; i++) {
            Array.set(to, i, Array.get(from, i));
        }
    }

    /**
     * @param data
     * @return
     */
    public static Object cloneObject(Object data) {
        // Null is passed straight back.
        if (data == null) {
            return null;
        }

        Class dataClass = data.getClass();
        // A single-element array is unwrapped recursively, e.g. double[]{2.5} returns a Double of
        // 2.5 and double[][]{{1, 2}} returns a copy of the inner {1, 2}; other arrays get a
        // one-level copy.
        if (dataClass.isArray()) {
            // The first element is read only for a single-element array, so an empty array is
            // copied like any other.
            Object firstElement = Array.getLength(data) == 1 ? Array.get(data, 0) : null;
            //if array has 1 element decrease nestedness level.
            if (Array.getLength(data) == 1) {
                return cloneObject(firstElement);
            }
            return cloneArray(data);
        } else if (data instanceof Double) {
            // Each boxed type is rebuilt as a new instance of equal value.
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
            // Types not matched above, such as Byte or String, come back as the same reference.
            return data;
        }
    }

    /**
     * @param data
     * @return
     */
    public static String objectToString(Object data) {
        if (data == null)
            return "null";

        Class dataClass = data.getClass();
        if (dataClass.isArray()) {
            // Elements are joined with single spaces and nested arrays flatten recursively, e.g.
            // int[][]{{1, 2}, {3}} gives "1 2 3"; an empty array gives "".
            String stringArray = "";
            int length = Array.getLength(data);
            if (length > 0) {
                try {
                    for (int i = 0; i < length; i++) {
                        if (i > 0)
                            stringArray += " ";
                        stringArray += objectToString(Array.get(data, i));
                    }
                    return stringArray;
                } catch (Exception e) {
                    // Do nothing
                }
            }
            return stringArray;
        } else {
            // Every non-array value ends up as its toString text, with a String returned as is.
            if (data instanceof Number || data instanceof Boolean) {
                return data.toString();
            } else if (data instanceof String) {
                return ((String) data);
            } else {
                return data.toString();
            }
        }
    }

}
