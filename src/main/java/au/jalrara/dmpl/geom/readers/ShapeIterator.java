package au.jalrara.dmpl.geom.readers;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Makes the contents (shape information only), of a HashTable of 
 * ShapeGroup's easily iteratable via a standard Iterator interface.
 * 
 *
 */
public class ShapeIterator implements Iterator, Serializable  {
	protected int shapeType = -1;
	protected int currentIndex = -1;
	/**
	 * Snapshot of the matching groups taken at construction, so later changes to the table are not
	 * seen. Order follows the Hashtable enumeration, which is unspecified.
	 */
	protected Vector	v = new Vector();
	
	/**
	 * Creates an iterator for all shapes, from the specified hashtable, of a 
	 * single shapetype (specified by shapeType).
	 * 
	 * @param h The table of shape groups to iterate over.
	 * @param shapeType The type of shape to return.
	 */
    public ShapeIterator(Hashtable h, int shapeType) {
    	this.shapeType = shapeType;
        ShapeGroup se;
        
        //extract all shapes from h into a vector
        Enumeration e = h.elements();
        while(e.hasMoreElements()) {
            se = (ShapeGroup)e.nextElement();
            // A negative shapeType accepts every group.
            if((shapeType < 0) || (se.shapeType == shapeType)) {
            	v.addElement(se);
            }
        }
    }
    
    /**
     * Creates an iterator for all shapes, from the specified hashtable. 
     */
    public ShapeIterator(Hashtable h) {
    	this(h, -1);
    }
 
    public boolean hasNext() {
       if(currentIndex + 1 < v.size()) return true;
       else return false;
    }
    
    /**
     * Advances the iterator and returns the group's id rather than the group itself.
     */
    public int nextShape() {
    	ShapeGroup se = (ShapeGroup)next();
    	
    	if(se == null) {
    		throw new NoSuchElementException();
    	}
    	
    	return se.id;
    }
    
    public Object next() {
        currentIndex++;
        return v.elementAt(currentIndex);
    }
    
    public void remove() {
    	//NOOP
    }   
}
