/*
 * Keeps named arrays in an IndexMap and returns them converted to boolean, int, double or String
 * arrays. put accepts only a non-null array object under a name that passes valid. Each getter
 * reads the stored array element by element through java.lang.reflect.Array into a fresh array of
 * the requested type. A getter returns null when the name is unknown or when any element cannot be
 * converted.
 */
package au.jalrara.app.util.containers;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.ParserUtils;

import java.lang.reflect.Array;

public class ArrayCollection extends Loggable {

  IndexMap<String, Object> collection = new IndexMap<>();

  /**
   * Stores the given array under the given name.
   * 
   * @param name - an identifier for the array (cannot be null or empty)
   * @param value - an array object
   */
  public void put( String name, Object value ) {
    if ( value == null || !value.getClass().isArray() ) {
      throw new IllegalArgumentException( "'value' must be of tpe array!" );
    }
    if ( !valid( name ) ) {
      throw new IllegalArgumentException( "'name' must be a valid string!" );
    }
    collection.put( name, value );
  }

  public boolean[] getAsBoolean( String name ) {
    Object val = collection.get( name );
    if ( val != null && val.getClass().isArray() ) {
      try {
        // Any conversion failure, including an element type the reflective getter rejects, is
        // caught below and yields null instead of a partly filled array.
        int length = Array.getLength( val );
        boolean[] result = new boolean[length];
        for ( int i = 0; i < length; i++ ) {
          // Array.getBoolean accepts only a boolean[]; any other array type, even an Object[] of
          // Booleans, throws and gives null.
          result[i] = Array.getBoolean( val, i );
        }
        return result;
      } catch ( Exception e ) {
        return null;
      }
    }
    return null;
  }

  public int[] getAsInteger( String name ) {
    Object val = collection.get( name );
    if ( val != null && val.getClass().isArray() ) {
      try {
        int length = Array.getLength( val );
        int[] result = new int[length];
        for ( int i = 0; i < length; i++ ) {
          // Array.getInt widens byte, short and char elements, so a char[] {'A'} gives {65}; a
          // long[], a double[] or an Integer[] makes it throw IllegalArgumentException, which
          // becomes a null result.
          result[i] = Array.getInt( val, i );
        }
        return result;
      } catch ( Exception e ) {
        return null;
      }
    }
    return null;
  }

  public double[] getAsDouble( String name ) {
    Object val = collection.get( name );
    if ( val != null && val.getClass().isArray() ) {
      try {
        int length = Array.getLength( val );
        double[] result = new double[length];
        for ( int i = 0; i < length; i++ ) {
          // Array.getDouble widens any numeric primitive, so a long[] {3} gives {3.0}; boolean[]
          // and Object[] arrays fail.
          result[i] = Array.getDouble( val, i );
        }
        return result;
      } catch ( Exception e ) {
        return null;
      }
    }
    return null;
  }

  public String[] getAsString( String name ) {
    Object val = collection.get( name );
    if ( val != null && val.getClass().isArray() ) {
      try {
        int length = Array.getLength( val );
        String[] result = new String[length];
        for ( int i = 0; i < length; i++ ) {
          result[i] = ParserUtils.canonical( Array.get( val, i ) );
        }
        return result;
      } catch ( Exception e ) {
        return null;
      }
    }
    return null;
  }

}
