package au.jalrara.app.util.containers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class <code>VectorIterator</code> is a simple implementation
 * of the <code>Iterator</code> interface. This class operates on a
 * <code>java.util.Vector</code> instance.
 * @see java.util.Iterator
 */
public class VectorIterator<V> implements Iterator<V>,Serializable, Cloneable {
    /**
     * Index of the last element returned. It is -1 before the first forward read and size() before
     * the first backward read. Because it is transient, readObject resets it.
     */
    private transient int count = -1;

    /** Vector to read from. */
    protected Vector<V> v=null;
    boolean backwards=false;
    
    /**
     * Copies the collection, while the Vector constructor shares the given vector.
     */
    public VectorIterator(Collection<V> c) {v=new Vector<V>(c);}
    /** Constructor.
    * @param v the Vector to read from.
    */
    public VectorIterator(Vector<V> v) { this.v=v;}

    /**
     * The clone starts at the beginning in forward mode, whatever the position or direction of
     * this iterator.
     */
    public Object clone() {return new VectorIterator<V>((Vector<V>)v.clone());}
    
    public void copy(VectorIterator<V> vi) {
        v = (Vector<V>)vi.v.clone();
        reset();
    }
    /**
     * Return True, if more objects from the vector can be read.
     * @return True, if more objects from the vector can be read.
     */
    public boolean hasNext() {
	    return backwards?(count-1>=0):(count+1 < v.size());
	}

    /**
     * Return the next value read from the vector.
     * @return the next value read from the vector.
     */
    public V next() {return v.elementAt(backwards?--count:++count);}

    /**
     * Removal is not supported.
     * @throws UnsupportedOperationException always.
     */
    public void remove() {throw new UnsupportedOperationException();}

    /**
     * Resets the iterator to the first object in the vector, or to
     * the very end if <code>setBackwards(true)</code> has been invoked.
     * First vector object can be read if backward mode is disabled.
     */
    public void reset() {count = backwards?v.size():-1;}

    /**
     * Reverse the order of iteration to read from the end of the
     * vector to the beginning. Only takes effect while the iterator is at its start position.
     * @param b whether to read in backwards mode.
     */
    public void setBackwards(boolean b) {
        // The direction changes only at the start position of the current mode; otherwise the call
        // is ignored.
        if (backwards || count == -1) {
            if (backwards && count != v.size()) return;
            backwards = b;
            reset();
        }
	};

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(v);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Only the vector is written, so backwards comes back false and iteration restarts
        // forward.
        v = (Vector)in.readObject();
        reset();
    }

}
