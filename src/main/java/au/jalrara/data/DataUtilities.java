package au.jalrara.data;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.Assert;
import au.jalrara.app.util.NumUtils;
import au.jalrara.app.util.containers.IndexedProperties;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This class provides some utilities that are of common interest in the data interface layer
*/
public class DataUtilities extends Loggable implements DataConstants
{

  protected DataUtilities(){}

  /**
  * Logs an error message for the given class.
  */
  protected static void errorStatic(Class clazz, String mesg, Throwable e)
  {
    log(clazz, "", mesg, e, true, ERROR);
  }

  /**
  * Logs a debug message for the given class and method.
  */
  protected static void debugStatic(Class clazz, String me, String mesg)
  {
    log(clazz, me, mesg, null, false, DEBUG);
  }

  /**
   * Selectors for flip's dim: 1 reverses the first index, 2 the second and 3 the third.
   */
  public final static int FLIPHORIZONAL = 1;
  public final static int FLIPVERTICAL  = 2;
  public final static int FLIPDIAGONAL  = 3;

  /**
   * This is a shallow copy, so for nested arrays the copy shares its rows with src. A non-array
   * src makes Array.getLength throw IllegalArgumentException.
   */
  public static final Object cloneArray(Object src)
  {
    int length = Array.getLength(src);
    Object copy = Array.newInstance(src.getClass().getComponentType(),length);
    System.arraycopy(src, 0, copy, 0, length);
    return copy;
  }

  /** Converts an array of rank 1 to 3 into an array of the given value type */
  public static Object castArray(Object data, int dt)
  {
    if(data == null){return null;}
    int dims[] = new int[10];
    int ndims = 0;
    Class c = data.getClass();
    Object o = data;
    // The shape is read from element 0 at each level, so rows are assumed as long as the first,
    // and an empty array at any level throws ArrayIndexOutOfBoundsException.
    while (c.isArray()){dims[ndims++] = Array.getLength(o); o = Array.get(o, 0); c = o.getClass();}

    Assert.that(ndims != 0);
    Assert.that(ndims <= 3);

    //first look if trivial
    if(c == double.class && dt == DOUBLE)return data;
    if(c == float.class &&  dt == FLOAT)return data;
    if(c == short.class  && dt == SHORT)return data;
    if(c == int.class    && dt == INTEGER)return data;
    if(c == long.class   && dt == LONG)    return data;
    if(c == byte.class   && dt == BYTE)    return data;
    if(c == boolean.class && dt == BOOLEAN)return data;

    int[] newdims = new int[ndims];
    System.arraycopy(dims, 0, newdims, 0, ndims);
    Object newData = null;
    switch(dt)
    {
      case DOUBLE: newData = Array.newInstance(double.class,newdims); break;
      case FLOAT: newData = Array.newInstance(float.class,newdims);  break;
      case SHORT: newData = Array.newInstance(short.class,newdims);  break;
      case INTEGER: newData = Array.newInstance(int.class,newdims);    break;
      case LONG: newData = Array.newInstance(long.class,newdims);   break;
      case BYTE: newData = Array.newInstance(byte.class,newdims);   break;
      case BOOLEAN: newData = Array.newInstance(boolean.class,newdims);break;
      default: break;
    }
    switch (ndims)
    {
      case 1: DataUtilities.copyArray(data, newData); break;
      case 2:
      for(int i=0; i<newdims[0]; i++)
      DataUtilities.copyArray(Array.get(data, i), Array.get(newData, i));
      break;
      case 3:
      for(int i=0; i<newdims[0]; i++)
      {
        o = Array.get(data, i);
        Object no = Array.get(newData, i);
        for(int j=0; j<newdims[1]; j++)
        DataUtilities.copyArray(Array.get(o, j), Array.get(no, j));
      }
      break;
      default:break;
    }
    return newData;
  }

  /**
   * Returns a type code: 1 double, 2 float, 3 short, 4 int, 5 long, 6 byte, 8 boolean, 64 String,
   * 128 Date, 256 anything else and -1 for null. Arrays add 1024 and collections add 8192 to the
   * code of their first element, recursively. A double[] gives 1024 + 1 = 1025, a double[][] gives
   * 1024 + 1025 = 2049, and a collection of Strings gives 8192 + 64 = 8256. Only the first element
   * is inspected.
   */
  public static int extractValueType(Object data)
  {
    if (data == null) return -1;
    Class classType = data.getClass();
    if (classType == Double.TYPE || classType == Double.class) return DOUBLE;
    else if (classType == Float.TYPE || classType == Float.class) return FLOAT;
    else if (classType == Short.TYPE || classType == Short.class) return SHORT;
    else if (classType == Integer.TYPE || classType == Integer.class) return INTEGER;
    else if (classType == Long.TYPE || classType == Long.class) return LONG;
    else if (classType == Byte.TYPE || classType == Byte.class) return BYTE;
    else if (classType == Boolean.TYPE || classType == Boolean.class) return BOOLEAN;
    else if (classType == Date.class) return DATE;
    else if (classType == String.class) return STRING;
    else if (classType.isArray())
    {
      int l = Array.getLength(data);
      if(l > 0)
      {
        int type = extractValueType(Array.get(data, 0));
        // An array whose first element is null yields 1024 + (-1) = 1023.
        return ARRAY + type;
      } else return ARRAY;
    }
    else if (data instanceof Collection)
    {
      if(((Collection)data).isEmpty()) return LIST;
      else
      {
        int type = extractValueType(((Collection)data).iterator().next());
        return LIST + type;
      }
    }
    return OBJECT;
  }

  public static void copyArray(Object from, Object to)
  {
    int length = Array.getLength(from);
    Class t = to.getClass().getComponentType();
    for(int i=0; i<length; i++)
    {
      Object v = Array.get(from, i);
      if(v instanceof Number && t == int.class)Array.setInt(to, i, ((Number)v).intValue());
      else if(v instanceof Number && t == short.class)Array.setShort(to, i, ((Number)v).shortValue());
      else if(v instanceof Number && t == long.class)Array.setLong(to, i, ((Number)v).longValue());
      else if(v instanceof Number && t == byte.class)Array.setByte(to, i, ((Number)v).byteValue());
      else if(v instanceof Number && t == float.class)Array.setFloat(to, i, ((Number)v).floatValue());
      else Array.set(to, i, v);
    }
  }

  public static Object cloneObject(Object data)
  {
    if(data == null)return null;
    Class cl = data.getClass();
    if(cl.isArray())
    {
      // A one-element array is unwrapped: cloning {5.0} yields a Double, not an array. Other
      // arrays, empty ones too, get a shallow copy.
      if(Array.getLength(data) == 1)return cloneObject(Array.get(data, 0));
      else return cloneArray(data);
    }
    else
    {
      // Boxed numbers and Booleans get new instances; all other objects are returned as they are.
      if(data instanceof Double)return new Double(((Double)data).doubleValue());
      else if(data instanceof Float)return new Float(((Float)data).floatValue());
      else if(data instanceof Integer)return new Integer(((Integer)data).intValue());
      else if(data instanceof Short)return new Short(((Short)data).shortValue());
      else if(data instanceof Long)return new Long(((Long)data).longValue());
      else if(data instanceof Boolean)return new Boolean(((Boolean)data).booleanValue());
      else return data; // never clone the rest
   }
  }

  /** Converts an object to a string; array elements are separated by blanks */
  public static String objectToString(Object data)
  {
    String stringArray;
    if (data == null) return "null";
    Class cl = data.getClass();
    if (cl.isArray())
    {
      stringArray = "";
      int length = Array.getLength(data);
      if (length > 0)
      {
        try
        {
          for (int i=0; i<length ; i++)
          {
            if (i > 0) stringArray += " ";
            // Nested arrays are flattened, so {{1.0, 2.0}, {3.0}} becomes "1.0 2.0 3.0".
            // Exceptions are swallowed and the text built so far is returned.
            stringArray += objectToString(Array.get(data, i));
          }
        }
        catch(Exception e) {}
      }
      return stringArray;
    }
    else if (data instanceof Number || data instanceof Boolean)
    return(data.toString());
    else if (data instanceof String)return((String) data);
    else return data.toString();
  }

  /**
  * Returns the actual Value of the selected Index
  *
  * it is expected that the input values progress linearly:
  * (i.e. : value[0] > .. < value[n-1] || value[n-1] > .. < value[0])
  *
  * @param values the values to search
  * @param selValue the value to find, which lies within or out of range of the values
  * @param inverted if set, the values are explored from the last to the first index
  * @return the corresponding value of the selected selValue or Double.NaN if no available value
  */
  public static double getActualValue(double[] values, double selValue, boolean inverted)
  {
    int i = getActualIndex(values, selValue, inverted);
    if (i>=0)
    {
      // An index past the end is clamped to the last value.
      if (i >= values.length) return values[values.length - 1];
      else return values[i];
    }
    return(Double.NaN);
  }

  /**
  * Returns an index that corresponds to a certain sel value
  *
  * it is expected that the input values progress linearly:
  *
  * @param values the values to search
  * @param selValue the value to find, which lies within or out of range of the values
  * @return index of the corresponding selected selValue or -1 if no available index exists
  */
  public static int getActualIndex(double[] values, double selValue)
  {
    // Direction is inferred from the end points only, and an empty array throws.
    return getActualIndex(values, selValue, values[0] > values[values.length - 1]);
  }

  /**
  * @param t the value type
  * @return true if the type is a number type
  */
  public static boolean isNumberType(int t)
  {
    // Codes 1 to 7 count as numbers; boolean (8) and the container codes do not.
    if(NUMBER_MAX>=t && t>0)return true;
    else return false;
  }

  public static Number getNumber(int t, String value)
  {
    try
    {
      // Only codes 1 to 5 parse, so byte (6) falls through to the type error. Any parse failure is
      // reported as an invalid number.
      switch(t)
      {
        case DOUBLE: Double d = Double.valueOf(value); return d;
        case FLOAT: return Float.valueOf(value);
        case SHORT: return Short.valueOf(value);
        case INTEGER: return Integer.valueOf(value);
        case LONG: return Long.valueOf(value);
        default: break;
      }
    }
    catch(Exception e) {throw(new IllegalArgumentException("Not a valid Number: " + value));}
    throw(new IllegalArgumentException("Not a valid Number type: " + t));
  }

  /**
  * Returns the differences to the nearest neighbour values
  * of the position index <= val <= position index + 1 correspondingly,
  * @return the results in a double array as double :
  * { difference between the selected value and the value at the left,
  *   difference between the value at the right and the selected value,
  *   left index of the selected position -> (val >= value at value[index])
  * } or null if the value lies out of range
  */
  public static double[] getDiffsIndex(double[] values, double selValue, boolean decrease)
  {
    // In ascending order, values {0, 10, 20} with selValue 12 match the pair at index 1 and give
    // {2.0, 8.0, 1.0}. Only the first enclosing pair counts, so with repeated values the lowest
    // matching index wins.
    double min = 0, max = 0;
    int mit=-1;
    boolean off = false;
    if(values == null)return null;
    // A single value has no pair to scan. It matches only when equal; otherwise the ascending loop
    // never runs and null is returned.
    if(values.length == 1 && values[0] == selValue)return(new double[] {0, 0, 0});
    try
    {
      if(!decrease)
      {
        for(mit=0; mit<values.length-1; mit++)
        {
          min = values[mit];
          max = values[mit+1];
          if(selValue >= min && selValue <= max) {off = true; break;}
        }
      }
      else
      {
        // The descending scan pairs values[mit] with the preceding values[mit-1]. At mit 0 the
        // index -1 throws, the exception is swallowed and the result is null.
        for(mit=values.length-1; mit>=0; mit--)
        {
          min = values[mit];
          max = values[mit-1];
          if(selValue >= min && selValue <= max){ off = true; break;}
        }
      }
    }
    catch(Exception e){}
    if(!off){return null;}
    double diff0 = selValue - min;
    double diff1 = max - selValue;
    return(new double[] {diff0, diff1, mit});
  }

  /**
  * Returns the nearest neighbour index
  * @see getDiffsIndex method for the diff contributions
  * @return the value of the index
  */
  public static int getActualIndex(double[] values, double selValue, boolean decrease)
  {
    // Ties go to the left index. For ascending {0, 10, 20}, 12 gives diffs {2, 8} and returns 1,
    // while 17 gives {7, 3} and returns 2. For descending {20, 10, 0}, 12 returns 1 and 18 returns
    // 0.
    double[] minmaxdiff = getDiffsIndex(values, selValue, decrease);
    if(minmaxdiff == null)
    {
      // A value below the smallest one clamps to the index of the smallest value; any other miss
      // gives -1.
      if(decrease && selValue < values[values.length - 1])return(values.length - 1);
      else if(!decrease && selValue < values[0])return(0);
      else return -1;
    }
    // the nearer of the two neighbouring indices is returned
    int i = (int)minmaxdiff[2];
    if(Math.abs(minmaxdiff[0]) <= Math.abs(minmaxdiff[1]))return(i);
    else return(decrease ? i - 1 : i + 1);
  }

  /**
   * Returns the width of the first interval [vals[i-1], vals[i]] that contains ctime; if none
   * does, it returns the width of the first interval. For {0, 10, 30}, ctime 15 gives 20 and ctime
   * 40 gives 10. Fewer than two values give 0.
   */
  public static double getStepValue(double[] vals, long ctime)
  {
    if(vals == null || vals.length < 2)return 0;
    for(int i=1; i<vals.length; i++)
    {if(vals[i-1] <= ctime && vals[i] >= ctime)
    return Math.abs(vals[i]-vals[i-1]);}
    return Math.abs(vals[0] - vals[1]);
  }

  /**
   * Returns the first value strictly greater than cval (fwd) or strictly smaller (backward),
   * scanning from the matching end. Order is judged from the first versus the last element. NaN
   * means there is none. For {1, 2, 3} and cval 2, forward gives 3 and backward gives 1.
   */
  public static double getNextValue(double[] vals, double cval, boolean fwd)
  {
    int n = vals.length, i=-1;
    // A single value is returned whatever cval and direction are; an empty array throws.
    if(n == 1)return(vals[0]);
    boolean inrs = vals[0] < vals[n - 1];

    if(fwd)
    {
      i = (inrs ? 0 : n - 1);
      while(vals[i] <= cval){
        if(inrs){if(++i==n)return(Double.NaN);}
        else{if(--i<0)return(Double.NaN);}
      }
    }
    else
    {
      i = (inrs ? n-1 : 0);
      while(cval <= vals[i]){
        if(inrs){if(--i<0)return(Double.NaN);}
        else{if(++i==n)return(Double.NaN);}
      }
    }
    return(vals[i]);
  }

  public static String[] splitVarName(String varname)
  {
    String[] name = new String[2];
    // StringTokenizer skips empty tokens, so "a::b" splits like "a:b" and ":b" comes back as {"",
    // ":b"}. Only the first two parts are kept, so "a:b:c" gives {"a", "b"}.
    StringTokenizer st = new StringTokenizer(varname, ":");
    int n = st.countTokens();
    if(n > 1)
    {
      String bn = st.nextToken();
      String vn = st.nextToken();
      name[0] = bn;
      name[1] = vn;
    }
    else {name[0] = "";name[1] = varname;}
    return(name);
  }

  public static String getDisplayName(String varname)
  {
    String vn=null;
    String name[] = new String[2];
    StringTokenizer st = new StringTokenizer(varname, ":");
    int n = st.countTokens();
    // Unlike splitVarName, only exactly two parts are split; "a:b:c" is returned whole.
    if(n == 2)
    {
      name[0] = st.nextToken();
      name[1] = st.nextToken();  // the 2nd is the display name
      vn = name[1];
    } else vn = varname;
    return(vn);
  }

  /**
  * Compares two data variables by their display and descriptive names, ignoring case
  * @param dv1 the first data variable
  * @param dv2 the second data variable
  */
  public static boolean isEqual(DataVariable dv1, DataVariable dv2)
  {
    boolean equal = false;
    // Descriptive names are compared only when the display names differ.
    String name1 = DataUtilities.getDisplayName(dv1.getName());
    String name2 = DataUtilities.getDisplayName(dv2.getName());
    if(name1.equalsIgnoreCase(name2)){equal = true;}
    else
    {
      name1 = DataUtilities.getDisplayName(dv1.getDescriptiveName());
      name2 = DataUtilities.getDisplayName(dv2.getDescriptiveName());
      if(name1.equalsIgnoreCase(name2)){equal = true;}
    }
    return(equal);
  }

  /**
  * @return true if the sets are considered equal, otherwise false
  */
  public static boolean isEqual(au.jalrara.data.IndexSet[] set1, au.jalrara.data.IndexSet[] set2)
  {
    boolean result = true;
    if(set1 == null || set2 == null || set1.length != set2.length)return false;
    for(int i=0; i<set1.length; i++)
    {
      // Order matters, because elements are compared at the same positions.
      if(set1[i].equals(set2[i])){}
      else{result = false; break;}
    }
    return(result);
  }

  /**
  * Sets all values of the array to the desired value
  * @param vals the array
  * @param val the value
  */
  public static void setTo(double[] vals, double val)
  {
    if(vals == null)return;
    // end is inclusive, hence length - 1.
    setTo(vals, val, 0, vals.length-1);
  }

  /**
  * Sets with indices from start to end values of the array to the desired value
  * @param vals the array
  * @param val the value
  * @param start the traversal indices
  * @param end the traversal indices
  */
  public static void setTo(double[] vals, double val, int start, int end)
  {
    NumUtils.setTo(vals, val, start, end);
  }

  /**
  * Converts any array of objects to a collection
  * @param arr the array of objects
  * @return a collection containing all objects, nested arrays as nested collections
  */
  public static Collection arrayToCollection(Object arr)
  {
    if(arr==null || !arr.getClass().isArray())return null;
    Vector v = new Vector();
    int ll = Array.getLength(arr);
    for(int i=0; i<ll; i++){
      Object el = Array.get(arr, i);
      // Nulls are kept so positions match the array; primitive elements are added boxed.
      if(el == null){v.add(el); continue;}
      if(el.getClass().isArray())v.add(DataUtilities.arrayToCollection(el));
      else v.add(el);
    }
    return(v);
  }

  /**
  * Creates a subset of double values with the extent of the set
  * @param vals the values
  * @param set the indices traversed
  * @return a sub-array <code>double[]</code>, contains only those elements defined by set
  */
  public static double[] getSubset(double[] vals, IndexSet set)
  {
    double[] d = new double[set.length()];
    // reset() rewinds the caller's set. Indices outside vals become NaN, and if the set yields
    // fewer indices than length(), the remaining slots stay 0.0.
    set.reset();
    for(int i=0; i<d.length && set.hasNext(); i++)
    {
      int ii = set.next();
      if(ii < 0 || ii >= vals.length)d[i]=Double.NaN;
      else d[i]=vals[ii];
    }
    return(d);
  }

  /**
  * Extracts the extent of the values
  * @param vals the values
  * @return double array with two values { min, max }
  */
  public static double[] getExtent(double[] vals)
  {
    double[] minmax = new double[] {Double.NaN, Double.NaN};
    if(vals == null || vals.length <= 0)return(minmax);
    // NaNs in the middle never win a comparison, but a NaN first element keeps min NaN and a NaN
    // last element keeps max NaN.
    minmax[0] = vals[0]; minmax[1] = vals[vals.length - 1];
    for(int i=1; i<vals.length; i++)
    {
      if(minmax[0] > vals[i]){minmax[0] = vals[i];}
      if(minmax[1] < vals[i]){minmax[1] = vals[i];}
    }
    return(minmax);
  }

  /**
   * Transposes a matrix; arrays of a rank other than 2 are returned unchanged
   * @return a copy of the input with dimensions exchanged
  */
  public static Object transpose(Object inarray)
  {
    return(transpose(inarray, 1));
  }
  public static Object transpose(Object inarray, int dim)
  {
    Class<?> c = inarray.getClass();
    Object o = inarray;
    int r = 0;
    while (c.isArray())
    {
      r++;
      c = c.getComponentType();
    }
    int[] tr = new int[r];
    r = 0;
    o = inarray;
    c = o.getClass();
    while (c.isArray())
    {
      tr[r++] = Array.getLength(o);
      o = Array.get(o, 0); // the nth dimension depicted
      c = o.getClass();    // the component type
    }
    return(transpose(inarray, dim, tr));
  }

  /**
   * tr holds one length per level, each taken from element 0. Only rank 2 is transposed; any other
   * rank returns inarray itself, not a copy.
   */
  public static Object transpose(Object inarray, int dim, int[] tr)
  {
    int r = tr.length;
    if(r != 2)return inarray; // only rank 2 is transposed
    int[] nr = new int[r];
    Object o = inarray;
    r = 0;
    Class c = o.getClass();
    while ((c.isArray()) && (r < nr.length))
    {
      // Array.get boxes primitives, so c ends as the wrapper class and a double[][] input yields a
      // Double[][] result.
      o = Array.get(o, 0);
      c = o.getClass();          // the real nth dimension depicted
      r++;
    }
    // The shape is reversed, so a 2 x 3 input gives a 3 x 2 result with result[jj][j] =
    // input[j][jj].
    for(int i=0; i<nr.length; i++) nr[nr.length - 1 - i] = tr[i]; // reversed shape
    Object tmp = Array.newInstance(c, nr);

    for(int i=0; i<nr.length - 1; i++)
    {
      for(int j=0; j<tr[i]; j++)
      {
        o = Array.get(inarray, j);
        int l = Array.getLength(o);
        for(int jj=0; jj<l; jj++)
        {
          Object d = Array.get(tmp, jj);
          Array.set(d, j, Array.get(o, jj));
        }
      }
    }
    return tmp;
  }

  /**
   * Flips an array of rank up to 3 along one dimension
   * @param inarray the original array
   * @param dim the flipping dimension
   * @return a copy of the input flipped along the dimension
  */
  public static Object flip(Object inarray, int dim)
  {
    Class<?> c = inarray.getClass();
    Object o = inarray;
    int r = 0;
    while (c.isArray())
    {
      r++;
      c = c.getComponentType();
    }

    // A scalar, or an array whose rank is below dim, returns inarray itself rather than a copy.
    if(r == 0)return inarray;
    if((r < dim))return inarray;
    int[] tr = new int[r];
    r = 0;
    o = inarray;
    c = o.getClass();
    while (c.isArray())
    {
      tr[r++] = Array.getLength(o);
      o = Array.get(o, 0);
      c = o.getClass();     // the real nth dimension depicted
    }
    // Input must be rectangular, because tmp takes its whole shape from element 0 at each level.
    // As in transpose, primitive input yields wrapper arrays.
    Object tmp = Array.newInstance(c, tr);

    int h1, i, j, k;
    // A dim of 1 or less selects the first index. Rank 1 returns inarray unchanged here and in the
    // second-index branch.
    if(dim <= FLIPHORIZONAL) // first index is reversed (rows are turned upside down)
    {
      if(r==1)return inarray;
      if(r==2)
      {
        h1 = Array.getLength(inarray);
        for(i=0; i<h1; i++)
        {
          o = Array.get(inarray, i);
          // Row i goes to row h1 - 1 - i, so with 4 rows, row 0 becomes row 3.
          Object t = Array.get(tmp, h1 - 1 - i);
          int oi = Array.getLength(o);
          for(k=0; k<oi; k++) Array.set(t, k, Array.get(o, k));
        }
        return tmp;
      }
      if(r==3)
      {
        h1 = Array.getLength(inarray);
        for(i=0; i<h1; i++)
        {
          Object o0 = Array.get(inarray, i);
          Object t0 = Array.get(tmp, h1 - 1 - i);
          int o0i = Array.getLength(o0);
          for(j=0; j<o0i; j++)
          {
            o = Array.get(o0, j);
            Object t = Array.get(t0, j);
            int oi = Array.getLength(o);
            for(k=0; k<oi; k++) Array.set(t, k, Array.get(o, k));
          }
        }
        return tmp;
      } else throw new UnsupportedOperationException("Not yet implemented flipping ranks greater 3 !");
    }
    else if(dim == FLIPVERTICAL) // second index is reversed
    {
      if(r==1)return inarray;
      if(r==2)
      {
        h1 = Array.getLength(inarray);
        for(i=0; i<h1; i++)
        {
          o = Array.get(inarray, i);
          Object t = Array.get(tmp, i);
          int oi = Array.getLength(o);
          for(k=0; k<oi; k++) Array.set(t, oi - 1 - k, Array.get(o, k));
        }
        return tmp;
      }
      if(r==3)
      {
        h1 = Array.getLength(inarray);
        for(i=0; i<h1; i++)
        {
          Object o0 = Array.get(inarray, i);
          Object t0 = Array.get(tmp, i);
          int o0i = Array.getLength(o0);
          for(j=0; j<o0i; j++)
          {
            o = Array.get(o0, j);
            Object t = Array.get(t0, o0i - 1 - j);
            int oi = Array.getLength(o);
            for(k=0; k<oi; k++) Array.set(t, k, Array.get(o, k));
          }
        }
        return tmp;
      } else throw new UnsupportedOperationException("Not yet implemented flipping ranks greater 3 !");
    }
    else if(dim == FLIPDIAGONAL) // third index is reversed
    {
      if(r < 3)return inarray;
      h1 = Array.getLength(inarray);
      for(i=0; i<h1; i++)
      {
        Object o0 = Array.get(inarray, i);
        Object t0 = Array.get(tmp, i);
        int o0i = Array.getLength(o0);
        for(j=0; j<o0i; j++)
        {
          o = Array.get(o0, j);
          Object t = Array.get(t0, j);
          int oi = Array.getLength(o);
          for(k=0; k<oi; k++) Array.set(t, oi - 1 - k, Array.get(o, k));
        }
      }
      return tmp;
    }
    else throw new UnsupportedOperationException("Not yet implemented flipping dimensions greater 3 !");
  }

  public static double[] toPrimitiveDoubleType(Number[] args)
  {
    double[] d = new double[args.length];
    for(int i=0; i<args.length; i++)d[i] = args[i].doubleValue();
    return(d);
  }

  public static long[] toPrimitiveLongType(Number[] args)
  {
    long[] d = new long[args.length];
    for(int i=0; i<args.length; i++)d[i] = args[i].longValue();
    return(d);
  }

  public static int[] toPrimitiveIntType(Number[] args)
  {
    int[] d = new int[args.length];
    for(int i=0; i<args.length; i++)d[i] = args[i].intValue();
    return(d);
  }

  public static short[] toPrimitiveShortType(Number[] args)
  {
    short[] d = new short[args.length];
    for(int i=0; i<args.length; i++)d[i] = args[i].shortValue();
    return(d);
  }

  public static double[][] toPrimitiveDoubleType(Number[][] args)
  {
    // The rows allocated here are replaced by the converted rows, so ragged rows keep their own
    // lengths. An empty outer array throws on args[0].
    double[][] d = new double[args.length][args[0].length];
    for(int i=0; i<args.length; i++)d[i] = toPrimitiveDoubleType(args[i]);
    return(d);
  }

  public static long[][] toPrimitiveLongType(Number[][] args)
  {
    long[][] d = new long[args.length][args[0].length];
    for(int i=0; i<args.length; i++)d[i] = toPrimitiveLongType(args[i]);
    return(d);
  }

  public static int[][] toPrimitiveIntType(Number[][] args)
  {
    int[][] d = new int[args.length][args[0].length];
    for(int i=0; i<args.length; i++)d[i] = toPrimitiveIntType(args[i]);
    return(d);
  }

  public static short[][] toPrimitiveShortType(Number[][] args)
  {
    short[][] d = new short[args.length][args[0].length];
    for(int i=0; i<args.length; i++)d[i] = toPrimitiveShortType(args[i]);
    return(d);
  }

  /** @return an array of the indices that make up the set (independent of the dimension)  */
  public static int[] extractIndices(IndexSet set)
  {
    int det[] = new int[set.length()];
    set.reset();
    int i=0;
    while(set.hasNext())
    {
      det[i] = set.next();
      i++;
    }
    return(det);
  }

  public static double[] extractCentres(double[] data)
  {
    return NumUtils.extractCentres(data);
  }

  /**
  * Averages face related velocities and orientation angles to the cell centres
  * and rotates the velocities accordingly.
  * @param datau the u velocities on the left/right faces
  * @param datav the v velocities on the bottom/top faces
  * @param theta_left the orientation angles of the left/right faces
  * @param theta_back the orientation angles of the bottom/top faces
  * @return an array { u, v } of the rotated centre velocities
  */
  public static Object[] calculateCentreValues(double[][] datau, double[][] datav, double[][] theta_left, double[][] theta_back)
  {
    // Only the row counts of velocities and angles are checked against each other, not the column
    // counts.
    if(!(datau.length == theta_left.length && datav.length == theta_back.length))
    {
      throw(new IllegalArgumentException( "Dimensions are expected to reflect the distribution of of horizontal and vertical faces!"));
    }

    // Cell counts are taken as one less than the row count of datau and the column count of datav.
    int ny= datau.length - 1;
    int nx= datav[0].length - 1;
    double[][] dumeans=null, dvmeans=null, cosleftfaceAngles=null, cosrightfaceAngles=null, cosbottomfaceAngles=null, costopfaceAngles=null, sinleftfaceAngles=null, sinrightfaceAngles=null, sinbottomfaceAngles=null, sintopfaceAngles=null;

    // Identify all indices to compute :
    int[] iuleft = new int[] { 0, 0, nx,ny };        // u (left face)
    // The right-face range is the left-face range shifted by one in its first and third entries;
    // top versus bottom shifts the second and fourth. These are the sums of the two faces; the
    // rotation below halves them to their mean.
    int[] iuright = new int[] {      1, 0, nx+1,ny }; // u (right face)
    dumeans = NumUtils.add(datau, datau, iuleft, iuright, 1.0);

    int[] iutop = new int[] {     0, 1, nx, ny+1 };   // v (top face)
    int[] iubottom = new int[] {   0, 0, nx, ny };      // v (bottom face)
    dvmeans = NumUtils.add(datav, datav, iubottom, iutop, 1.0);

    //---face angles-----
    cosleftfaceAngles=NumUtils.cos(theta_left, 0, nx,0, ny);
    cosrightfaceAngles=NumUtils.cos(theta_left, 1,	nx +1, 0, ny);
    cosbottomfaceAngles=NumUtils.cos(theta_back,  0, nx, 0, ny);
    costopfaceAngles=NumUtils.cos(theta_back, 0,	nx, 1,	ny +1);

    sinleftfaceAngles=NumUtils.sin(theta_left, 0,	nx, 0, ny);
    sinrightfaceAngles=NumUtils.sin(theta_left, 1, nx +1,0, ny);
    sinbottomfaceAngles=NumUtils.sin(theta_back, 0,	nx, 0,ny);
    sintopfaceAngles=NumUtils.sin(theta_back, 0, nx, 1, ny +1 );

    double[][] cosfaceMeans = NumUtils.add(cosleftfaceAngles,cosrightfaceAngles);
    cosfaceMeans=NumUtils.add(cosfaceMeans,cosbottomfaceAngles);

    // The sums of the four face cosines (and sines); the rotation below divides them by 4.
    cosfaceMeans=NumUtils.add(cosfaceMeans, costopfaceAngles	);

    double[][] sinfaceMeans= NumUtils.add(sinleftfaceAngles,sinrightfaceAngles);
    sinfaceMeans=NumUtils.add(sinfaceMeans,sinbottomfaceAngles);
    sinfaceMeans=NumUtils.add(sinfaceMeans, sintopfaceAngles );

    // rotate to U,V vector; the factor 0.125 = 0.5 * 0.25 turns the face sums into means
    double[][] u= NumUtils.subtract (NumUtils.multiply(dumeans, cosfaceMeans, 0.125), NumUtils.multiply(dvmeans, sinfaceMeans, 0.125));
    // Together with u this is a rotation by the mean face angle: u = U cos - V sin and v = U sin +
    // V cos.
    double[][] v= NumUtils.add( NumUtils.multiply(dvmeans, cosfaceMeans, 0.125), NumUtils.multiply(dumeans, sinfaceMeans, 0.125));

    return(new Object[] {  u, v });
  }

  /** Takes two arrays on input and returns the directions and amplitudes of the vector */
  public static double[][] calculateDirectionVector(double[] x, double[] y)
  {
    if(x == null || y == null || x.length != y.length)return null;
    double[][] dirAmp = new double[2][];
    dirAmp[0] = new double[x.length];
    dirAmp[1] = new double[x.length];
    for(int i=0; i<x.length; i++)
    {
      // atan2 takes x first, so the angle is measured from the y axis towards x and then shifted
      // by 180 into 0 to 360. (0, 1) gives 180, (1, 0) gives 270 and (0, -1) gives 360.
      dirAmp[0][i] = Math.atan2(x[i], y[i]) * 180 / Math.PI + 180;
      // The amplitude is the Euclidean length, so (3, 4) gives 5.
      dirAmp[1][i] = Math.sqrt(x[i] * x[i] + y[i] * y[i]);
    }
    return(dirAmp);
  }

  public static void main(String[] args)
  {
    (new DataUtilities()).testFlip();
  }

  protected void testFlip()
  {
    double[][][] data =
    new double[][][] {
        { { 1.0,1.0,2.0,3.0,4.0,5.0 }, { 2.0,2.0,2.0,3.0,4.0,5.0 }, { 3.0,3.0,2.0,3.0,4.0,5.0 } },
        { { 2.0,1.0,2.0,3.0,4.0,5.0 }, { 3.0,2.0,2.0,3.0,4.0,5.0 }, { 4.0,3.0,2.0,3.0,4.0,5.0 } },
        { { 3.0,1.0,2.0,3.0,4.0,5.0 }, { 4.0,2.0,2.0,3.0,4.0,5.0 }, { 5.0,3.0,2.0,3.0,4.0,5.0 } },
        { { 4.0,1.0,2.0,3.0,4.0,5.0 }, { 5.0,2.0,2.0,3.0,4.0,5.0 }, { 6.0,3.0,2.0,3.0,4.0,5.0 } }
    };
    // The results are discarded, so this only runs each branch on a 4 x 3 x 6 array.
    flip(data, FLIPHORIZONAL);
    flip(data, FLIPVERTICAL);
    flip(data, FLIPDIAGONAL);
  }

  // GEOMETRY --------------------------------------------------------------------------------------
  /**
  * @param lon the value to test the limits of
  * @return the lon value within the range defined by LONGITUDE_LIMITS
  */
  public static double verifyLongitude(double lon)
  {
    // The value wraps by one extent per step, so the loop count grows with the distance outside
    // the limits. NaN passes through unchanged.
    while(lon < LONGITUDE_LIMITS[0]){lon += LONGITUDE_EXTENT;}
    while(lon > LONGITUDE_LIMITS[1]){lon -= LONGITUDE_EXTENT;}
    return lon;
  }

  /**
  * @param lat the value to test the limits of
  * @return the lat value within the range defined by LATITUDE_LIMITS
  */
  public static double verifyLatitude(double lat)
  {
    while(lat < LATITUDE_LIMITS[0]){lat += LATITUDE_EXTENT;}
    while(lat > LATITUDE_LIMITS[1]){lat -= LATITUDE_EXTENT;}
    return lat;
  }

  /** Creates a data variable based on the set of dynamic choices */
  public static DataVariable createDataVariable(IndexedProperties set)
  {
    DataVariable dv = null;
    // The name comes from the set itself when valid, otherwise from its "name" property.
    if(valid(set.getName())) dv = DataVariable.createSimple(set.getName(), true);
    else dv = DataVariable.createSimple(set.getProperty("name"), true);
    if(dv == null) return null;
    for(int i=0; i<set.size(); i++){
      String key = set.keyAt(i);
      // Every property becomes an attribute, except one keyed by the variable's own name.
      if(!dv.getName().equals(key))dv.getAttributes().addAttribute(key, set.getProperty(i));
    }
    return(dv);
  }

  /** Reads up to endline lines of blank delimited numbers from the file */
  public static double[][] readFromFile(String file, int endline)
  {
    return(readFromFile(file, 0, endline, " "));
  }

  /** Reads up to endline - startline lines of delimited numbers from the file */
  public static double[][] readFromFile(String file, int startline, int endline, String delimiter)
  {
    // Any failure, such as a missing file, an unparsable line or a negative line count, yields
    // null. If the file ends early, the remaining rows stay null.
    double[][] d = null;
    try
    {
      File f = new File(file);
      if(!f.exists())return null;
      LineNumberReader reader = new LineNumberReader(new FileReader(f));
      try
      {
        for(int k=0; k<startline && reader.readLine() != null; k++){}
        reader.setLineNumber(startline);
        d = new double[endline-startline][];
        String l = reader.readLine();
        int i = 0;
        while(i<d.length && l!= null)
        {
          d[i] = NumUtils.parse(l, delimiter);
          l = reader.readLine();
          i++;
        }
      }
      finally{reader.close();}
      return(d);
    }
    catch(Exception e){return(null);}
  }
}
