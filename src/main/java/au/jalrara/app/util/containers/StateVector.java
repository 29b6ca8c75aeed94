package au.jalrara.app.util.containers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Simple state aware vector implementation.
 * It will fire state events when state changes occur
 * for the collection (e.g. new members)
 */
public class StateVector<E> extends Vector<E> implements Set<E>{
   private static final long serialVersionUID = 1234567890000112L;
   /**
    * Created on first use by listeners().
    */
   private Vector<StateListener> m_listeners = null;
   private boolean ensureCapacity = false;
   private boolean unique = false;

	/**
	 * Creates a new StateVector which can check for uniqueness
	 */
	public StateVector(boolean u){
		// Duplicates are allowed unless unique is true. The no-argument constructor leaves it
		// false.
		unique = u;
	}
	/**
	 * Creates an empty StateVector
	 */
	public StateVector(){
		super();
	}
	/**
	 * Creates an StateVector with the specified initial capacity
	 */
	public StateVector(int initialCapacity){
		super(initialCapacity);
	}
	public StateVector(Collection<? extends E> c){
		super(c);
	}
	public StateVector(int initialCapacity, int capacityIncrement){
		super(initialCapacity, capacityIncrement);
	}
	public StateVector(E[] list){
		this();
		append(list);
	}
	public StateVector(Iterator<E> it){
		this();
		append(it);
	}
	public void append(E[] list) {
		for(int i=0; i < list.length; i++){
			addElement(list[i]);
		}
	}
	public void append(Collection<E> collection){
		append(collection.iterator());
    }
	public void append(Iterator<E> it) {
		while(it.hasNext()) addElement(it.next());
	}
  /**
   * Adds the element if not already there
   * @return true if added otherwise false
   */
  public boolean add(E obj){
  	// The event fires before the element is stored, so listeners run while it is not yet in the
  	// vector. In unique mode a duplicate, found by equals, returns false and fires nothing.
  	if(isSetUnique()){
  		if(!this.contains(obj)){
  			fireStateChangeEvent(obj, StateEvent.ADDING);
  			return super.add(obj);  			
  		}else{
  			return false;
  		}
  	}
  	fireStateChangeEvent(obj, StateEvent.ADDING);
   	return super.add(obj); 
   }
 	/*
 	 * @see Vector#addElement(Object)
 	 */
   public synchronized void addElement(E obj){
   	// The trailing event after the branch fires on every call, including a duplicate that unique
   	// mode skipped.
   	if(isSetUnique()){
  		if(!this.contains(obj)){
  			fireStateChangeEvent(obj, StateEvent.ADDING);
  			super.addElement(obj); 			
  		}
  	}else{
  		fireStateChangeEvent(obj, StateEvent.ADDING);
  		super.addElement(obj);  		
  	}
   	fireStateChangeEvent(obj, StateEvent.ADDED); 
   }
   public synchronized void insertElementAt(E obj, int index){
     // Capacity is not size, so this branch appends at the end. With size 3 and index 7 the
     // element lands at index 3. A negative index also appends.
     if(isEnsureCapacity() && size() <= index){
      	ensureCapacity(index-1);
      	add(obj);
     }else if(index < 0){
      	add(obj);
     }else{
    	fireStateChangeEvent(obj, StateEvent.INSERTING);
      	super.insertElementAt(obj, index); 
     }
   	fireStateChangeEvent(obj, StateEvent.INSERTED); 
   }
 	/**
 	 * Attempts to replace the specified object with a new object
 	 * @return true if the replacement occurred otherwise false
 	 */
   public synchronized boolean replaceElement(E obj, E newobj){
   	// Go through list and find object and change it to obj
   	int i = indexOf(obj);
   	// Only the first element equal to obj is replaced.
   	if(i >=0){
   		set(i, newobj);
   		return true;
   	}
   	return false;
   }
  /**
   * Replaces an existing element with a new element.
   * If the index is negative then the element is added.
   * @return the replaced element as per Vector's set method. 
   */
  public synchronized E set(int index, E element){
  	// A negative index appends the element and returns null.
  	if(index<0){
  		add(element);
  		return null;
  	}
  	if(isEnsureCapacity() && index >= elementCount){
   		setSize(index+1); 
  	}
   	fireStateChangeEvent(element, StateEvent.INSERTING);
  	@SuppressWarnings("unchecked")
  	E old = (E)elementData[index];
  	elementData[index] = element;
  	fireStateChangeEvent(element, StateEvent.CHANGED);
  	super.set(index, element);
    return old;
  }
  protected void fireStateChangeEvent(Object c, int id){
  	// No event objects are built until a listener list exists.
  	if(hasListeners()){
  		StateEvent event = new StateEvent(id, this, c);
  		// The size is re-read each pass, so listeners added during dispatch are called too. All
  		// calls run on the caller's thread in registration order.
  		for(int i=0; i < listeners().size(); i++){
  			listener(i).stateChanged(event);
  		}
  	}
  }
  protected Vector<StateListener> listeners(){
  	return (m_listeners == null) ? m_listeners=new Vector<StateListener>() : m_listeners;
  }
  protected StateListener listener(int i){
  	return listeners().get(i);
  }
  public boolean hasListeners(){
  	return (m_listeners!=null)? true : false;
  }
  /**
   * The same listener added twice is notified twice.
   */
  public void addStateListener(StateListener listener){
  	listeners().add(listener);
  }	
  public void removeStateListener(StateListener listener){
  	// hasListeners is checked first so removal never creates the list.
  	if(hasListeners() && listeners().contains(listener)){
   		listeners().remove(listener);
  	}
  }
  /**
   * Checks if inserts into larger index that current size
   */
  public boolean isEnsureCapacity(){
  	return ensureCapacity;
  }
  /**
   * Sets whether inserts into larger index that current size
   * can be supported by setting ensuring the list has sufficient capacity
   */
  public void setEnsureCapacity(boolean b){
    ensureCapacity = b; 
  }
  public boolean isSetUnique(){
  	return unique;
  }
  /**
   * Sets whether duplicate objects are allowed or not
   */
  public void setUnique(boolean b){
  	unique = b;
  }

}
