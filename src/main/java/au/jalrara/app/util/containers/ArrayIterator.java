package au.jalrara.app.util.containers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * Only the array reference is serialized because writeObject writes nothing else. After
 * deserialization the iterator runs forward from the first element, whatever its direction or
 * position was.
 */
public class ArrayIterator< V > implements Iterator< V >, Serializable {
  private transient int count = -1;
  private transient int length = 0;
  private int type = -1;
  private Object array = null;
  private Class elementClass;
  boolean backwards = false;

  public ArrayIterator( Object arr ) {
    array = arr;
    init();
  }

  public ArrayIterator( Object arr, boolean back ) {
    array = arr;
    backwards = back;
    init();
  }

  protected void init() {
    if ( array == null ) {
      throw new IllegalArgumentException( "Argument array cannot be null!" );
    }
    if ( !array.getClass().isArray() ) {
      throw new IllegalArgumentException( "Argument array must be of type array!" );
    }
    length = Array.getLength( array );
    if ( length == 0 ) {
      throw new IllegalArgumentException( "Argument array of zero length are not permitted!" );
    }
    // Element 0 must be non-null, or this throws NullPointerException. The zero-length check above
    // guarantees index 0 exists.
    elementClass = Array.get( array, 0 ).getClass();
    reset();
  }

  /**
   * Returns <tt>true</tt> if the iteration has more elements. (In other words, returns <tt>true</tt> if <tt>next</tt> would
   * return an element rather than throwing an exception.)
   * 
   * @return <tt>true</tt> if the iterator has more elements.
   */
  @Override
  public boolean hasNext() {
    // count is the index of the last returned element. It starts at -1 going forward, or at length
    // going backwards.
    return backwards ? count - 1 >= 0 : count + 1 < length;
  }

  /**
   * Returns the next element in the iteration.
   * 
   * @return the next element in the iteration.
   */
  @Override
  @SuppressWarnings( "unchecked" )
  public V next() {
    // There is no hasNext check, so reading past either end throws ArrayIndexOutOfBoundsException
    // from Array.get.
    return (V) Array.get( array, backwards ? --count : ++count );
  }

  /**
   * Removing elements is not supported.
   * 
   * @exception UnsupportedOperationException always.
   */
  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  public void reset() {
    count = backwards ? length : -1;
  }

  /**
   * The direction can change only while the iterator is still at its reset position. After the
   * first next() the call is silently ignored.
   */
  public void setBackwards( boolean b ) {
    if ( !backwards && count != -1 ) {
      return;
    }
    if ( backwards && count != length ) {
      return;
    }
    backwards = b;
    reset();
  }

  private void writeObject( ObjectOutputStream out ) throws IOException {
    out.writeObject( array );
  }

  private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
    array = in.readObject();
    init();
  }
}
