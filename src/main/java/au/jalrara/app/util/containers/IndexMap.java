package au.jalrara.app.util.containers;

import au.jalrara.app.Constants;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Thread safe indexed Map implementation. Some of the methods in this class are marked final
 * and have called methods in turn so that subclasses can overload a simple set or smaller number of methods
 * to obtain the desired functionality. This handles the insertion and retrival of Map.Entry objects such that
 * subclasses do not need to worry.
 */

public class IndexMap<K,V> implements Map<K,V>, StateListener, Constants{

	/** Our entry for storing a value and ordering index */
	static protected class IndexedMapEntry<K,V> implements Map.Entry<K,V>, Comparable<IndexedMapEntry<K,V>>{
		/**
		 * Keys are never null because both constructors reject null. type stays -1 unless a type
		 * is given, and -1 is also what getType(Object) returns for a missing key.
		 */
		K m_key = null;
		V m_val = null;
		transient int type = -1;
		protected IndexedMapEntry(K key, V val){
			if(key==null) throw new IllegalArgumentException("Key cannot be null!");
			m_key = key;
			m_val = val;
		}
		protected IndexedMapEntry(K key, V val, int t){
			if(key==null) throw new IllegalArgumentException("Key cannot be null!");
			m_key = key;
			m_val = val;
			type = t;
		}
		public V getValue(){
			return m_val;
		}
		public K getKey(){
			return m_key;
		}
		public V setValue(V new_val){
			V old = m_val;
			m_val = new_val;
			return old;
		}
		protected int getType(){
			return type;
		}
		protected void setType(int t){
			type = t;
		}
		/**
		 * Equal to any Map.Entry, not only IndexedMapEntry, when both value and key match. type
		 * plays no part.
		 */
		public boolean equals(Object ent){
			if (!(ent instanceof Map.Entry))
				return false;
			Map.Entry entry = (Map.Entry) ent;
			if((m_val==null ? entry.getValue()==null : m_val.equals(entry.getValue())) && m_key.equals(entry.getKey()))
					return true; 
			return false;
		}
		/**
		 * Keys that are not Comparable make every entry compare as equal. Collections.sort is
		 * stable, so such entries keep their insertion order.
		 */
		public int compareTo(IndexedMapEntry<K,V> o){
			if(o==null) throw new NullPointerException("CompareTo cannot be null");
			if(!(m_key instanceof Comparable)) return 0;
			return ((Comparable)m_key).compareTo(o.getKey());
		}
		/**
		 * Key hash XOR value hash, with null counting as 0, which is the Map.Entry contract and
		 * pairs with equals.
		 */
		public int hashCode(){
			return (getKey()==null ? 0 : getKey().hashCode()) ^
		       (getValue() ==null ? 0 : getValue().hashCode());
		}
		/**
		 * The copy holds key and value only, so its type is back to -1. setValue on the copy does
		 * not write through to the entry stored in the map.
		 */
		public IndexedMapEntry<K,V> create(){
			return new IndexedMapEntry<K,V>(m_key, m_val);
		}
	}
	
	// Vector of our key value pairs.
	// Means we can sort or order as desired
	private Object m_lock = new Object();
	/**
	 * Index order is insertion order until sort() runs. put replaces values in place, so each key
	 * appears once. Every lookup is a linear scan. m_lock guards writes and getEntry. Index reads
	 * such as size, entryAt and keyIndexOf do not take it.
	 */
	private Vector<IndexedMapEntry<K,V>> m_keys = null;

	/**
	 * Only when true do keySet and entrySet register this map as a listener on the collections
	 * they return.
	 */
	private boolean m_stateaware = false;
   // Identification.
	protected String name = null;
	protected String description = null;

	/**
	 * Creates an empty map of strings which can be accessed via a name
	 */
	public IndexMap(){
		this(10); // Start with a decent starting block.
	}
	/**
	 * Creates an empty map of strings which can be accessed via a name
	 * @param blockSize the block size to use when storing values.
	 */
	public IndexMap(int blockSize){
		// Initialise the vector as specific size for increased performance.
		m_keys = new Vector<IndexedMapEntry<K,V>>(blockSize);
	}
	/**
	 * Creates a new IndexMap and copies each string/key pair into this map.
	 */
	public IndexMap(IndexMap<K,V> map){
		// this() must run first so m_keys exists before the copy.
		this();
		putIndexMap(map);	
	}
	/**
	 * Creates a new IndexMap and copies each string/key pair into this map.
	 */
	public IndexMap(Map<? extends K,? extends V> map){
		this();
		putAll(map);	
	}
	/**
	 * Removes all entries
	 */
	public void clear(){
		synchronized(m_lock){
			m_keys.clear();
		}
	}
	/** 
	 * Checks if there is an entry for this key
	 */
	public boolean containsKey(Object key){
		if(keyIndexOf(key) > -1) return true;
		return false;
	}	
	/** 
	 * Checks if the supplied value exists for any entry
	 */
	public boolean containsValue(Object val){
		if(valueIndexOf(val) > -1) return true;
		return false;
	}	
	/**
	 * Retrieves the key for the enumerated entry.
	 * @param index the enumerated entry (i.e. 0 -> total number of entries)
	 */
	public K keyAt(int index){
		return entryAt(index).getKey();
	}
	/**
	 * Retrieves the index of for key.
	 if it is not found then -1 will be returned.
	 */
	public int keyIndexOf(Object key){
		// Stored keys are never null, so a null key gives -1 rather than an exception. The first
		// match in index order wins.
		for(int i=0; i < size(); i++){
			if(entryAt(i).getKey().equals(key))
				return i;
		}	
		return -1;
	}
	/**
	 * Retrieves the value for the enumerated entry.
	 * @param index starts at 0
	 */
	public V valueAt(int index){	
		return entryAt(index).getValue();
	}
	/**
	 * Retrieves the index for the enumerated entry.
	 if it is not found then -1 will be returned.
	 */
	public int valueIndexOf(Object val){
		for(int i=0; i < size(); i++){
			// Returns the first entry in index order whose value matches, so later duplicates are
			// never reported.
			V v = entryAt(i).getValue();
			if(v==null ? val==null : v.equals(val))
				return i;
		}	
		return -1;
	}
	/**
	 * Sets the value for the enumerated entry.
	 * @param val 
	 * @param index starts at 0
	 */
	protected void setValueAt(V val, int index){
		synchronized(m_lock){
			// Replace the value for the enumerated entry.
			entryAt(index).setValue(val); 
		}
	}
	/**
	 * Sets the value for the enumerated entry.
	 * @param val 
	 * @param index starts at 0
	 */
	protected void setValueAt(V val, int index, int type){
		synchronized(m_lock){
			// Replace the value for the enumerated entry.
			IndexedMapEntry<K,V> entry = entryAt(index);
			entry.setValue(val);
			entry.setType(type); 
		}
	}
	/**
	 * Retrieves the associated string pair  (& type) for the enumerated entry.
	 */
	protected final IndexedMapEntry<K,V> entryAt(int index){
		// An index outside 0..size()-1 throws from Vector.elementAt. The returned entry is the
		// live stored object, not a copy.
		return m_keys.elementAt(index);
	}
	/** 
	 * Retrieves the associated string pair  (& type) for the specified key.
	 */
	protected final IndexedMapEntry<K,V> getEntry(Object key){
		// Returns the stored entry itself, so changes made through it show up in the map.
		synchronized(m_lock){
			for(int i=0; i < size(); i++){
				IndexedMapEntry<K,V> entry = entryAt(i);
				if(entry.getKey().equals(key)) return entry;
			}
		 	return null;
		}	
	}
	/**
	 * Sort elements in the ascending order of their key values
	 */
	public void sort(){
		synchronized(m_lock){
			try{
				// Exceptions from comparing keys, such as keys of mixed types, are swallowed, and
				// the caller gets no signal.
				Collections.sort(m_keys);
			}catch(Exception e){}
		}
	}
	protected final int getType(Object key){
		IndexedMapEntry<K,V> entry = getEntry(key);
		if (entry != null)
			return entry.getType();
		return -1;
	}
	/** 
	 * Retrieves the value entry for the specified key.
	 */
	public V get(Object key){
		IndexedMapEntry<K,V> entry = getEntry(key);
		if (entry != null)
			return entry.getValue();
		return null;
	}
	/**
	 * Returns a flag indicating whether the map contains any entries.
	 */
	public boolean isEmpty(){
		return m_keys.isEmpty();
	}
	/**
	 * Appends the supplied key and value pair to this map
	 * return the previuos value linked to this key
	 */	
	public Object add(K key, V val){
		return put(key, val);
	}
	/**
	 * Adds a string/key pair to the the map or updates the current entry if it exists.
	 * return the previous value linked to this key
	 */	
	public V put(K key, V val){
		// The key is checked before the lock is taken. An existing key keeps its index and has its
		// value replaced. A new key is appended, so its index becomes size()-1. The return is the
		// previous value, or null for a new key.
		V obj = null;
		if(!valid(key))
			throw new IllegalArgumentException("Key mustbe a valid object and for Strings consist of non-whitespace characters!");
		synchronized(m_lock){
			for(int i=0; i < size(); i++){
				IndexedMapEntry<K,V> entry = entryAt(i);
				if(entry.getKey().equals(key)){
					obj = entry.getValue();
					entry.setValue(val);
					return obj;
				}
			}
			// Entries created here carry type -1.
			m_keys.add(new IndexedMapEntry<K,V>(key, val));
			return obj;		
		}
	} 	
	/**
	 * Adds a string/pair  (& type)  to the the map or updates the current entry if it exists.
	 */	
	protected final V put(K key, V val, int type){
		V obj = null;
		if(!valid(key))
			throw new IllegalArgumentException("Key mustbe a valid object and for Strings consist of non-whitespace characters!");
		synchronized(m_lock){
			for(int i=0; i < size(); i++){
				IndexedMapEntry<K,V> entry = entryAt(i);
				if(entry.getKey().equals(key)){
					obj = entry.getValue();
					entry.setValue(val);
					// Afterwards the entry's type always equals the argument. For example, stored
					// 2 with argument 5 gives 5, and stored -1 with argument -1 leaves it -1.
					if(entry.getType() < 0 || entry.getType()!=type)
						entry.setType(type);
					return obj;
				}
			}
			m_keys.add(new IndexedMapEntry<K,V>(key, val, type));
			return obj;
		}
	}	
	/** 
	 * This method removes from the list the map entry which represents the given key.<br>
	 * The value for this entry is returned.
	 */
	public V remove(Object key){		
		// Removal shifts later entries down one. Removing index 1 of three entries moves index 2
		// to 1.
		synchronized(m_lock){
			for(int i=0; i < size(); i++){
				IndexedMapEntry<K,V> entry = entryAt(i);
				if(entry.getKey().equals(key)){
					V obj = entry.getValue();
					m_keys.removeElementAt(i);
					return obj;
				}
			}
			return null;
		}
	}
	/**  
	 * This method removes from the list the map entry for the given index.
	 */
	public void remove(int index){
		synchronized(m_lock){
			// A negative index is ignored. An index of size() or more throws from Vector.
			if(index >= 0)
				m_keys.removeElementAt(index);
		}
	}
	/**
	 * Returns the number of p-tuples stored in the map
	 */
	public int size(){
		return m_keys.size();
	}
	/**
	 * Adds all entries of the specified map
	 */
	public void putAll(Map<? extends K,? extends V> map){
		// Entries go in through put one at a time, so each key is validated and insertion follows
		// the source map's key iteration order.
		Iterator<? extends K> it = map.keySet().iterator();
		K key;
		while(it.hasNext()){
			key = it.next();
			put(key, map.get(key));
		}
	}
	/**
	 * Adds all entries of the specified map
	 */
	public void putIndexMap(IndexMap<K,V> map){
		// Copies in the source's index order. The source is read without taking its lock.
		for(int i=0; i < map.size(); i++)
			put(map.keyAt(i), map.valueAt(i));
	}
	
	/** Returns a collection (or set of keys/associations) */
	public Set<K> keySet(){
		// A snapshot of the keys at call time. Changing the returned set only affects this map
		// through stateChanged, and only when state aware.
		StateVector<K> keys = new StateVector<K>();
		for(int i=0; i < size(); i++)
			keys.add(entryAt(i).getKey());
		if(isStateAware())
			keys.addStateListener(this);
		return keys;
	}

	/** Returns a collection (or set of values) associated with the keys */
	public Set<Entry<K,V>> entrySet(){
		StateVector<Entry<K,V>> vals = new StateVector<Entry<K,V>>();
		for(int i=0; i < size(); i++)
			vals.add(entryAt(i).create());
		if(isStateAware())
			vals.addStateListener(this);
		return vals;
	}	
	/** 
	 * Provdes an enumeration over the keys.
	 * See also keySet for a safer objects in the case of multithreading.
	 */
	 public Enumeration<K> keyEnumeration(){
		// A snapshot, so later puts or removes do not disturb the enumeration.
		Vector<K> keys = new Vector<K>();
		for(int i=0; i < size(); i++)
			keys.add(entryAt(i).getKey());
		return  keys.elements();
	}
	 /**
	 * Returns the collection of keys as an array.
	 */
  public K[] keyArray(Object[] type){
		Vector<K> keys = new Vector<K>();
		for(int i=0; i < size(); i++)
			keys.add(entryAt(i).getKey());
		// Follows the Collection.toArray(T[]) rule: the given array is filled if it is large
		// enough, otherwise a new array of the same runtime type is returned.
		return keys.toArray((K[])type);
	}
	/**
	 * Provdes access to the list of values.
	 */
	 public Collection<V> values(){
		 // A detached copy, so changes to it do not reach the map.
		 Vector<V> vals = new Vector<V>();
		 for(int i=0; i < size(); i++)
			 vals.add(entryAt(i).getValue());
		 return vals;
	 }
	/** Should only be called if the object IS actually state aware **/
	 public void stateChanged(StateEvent obj){
		// Entry sources are matched by key. A removal event whose source is itself a key removes
		// that key.
		if(obj.getSource() instanceof IndexedMapEntry){
			IndexedMapEntry<K,V> entry = (IndexedMapEntry<K,V>)obj.getSource();
			// Ensure the entry still exists
			if(!containsKey(entry.getKey())) return;
			if(obj.isRemoved()){ // Remove all associated from the value listener.
				remove(entry.getKey());
			}else if(obj.isChanged()){ // Change the value to make it consistent
				IndexedMapEntry<K,V> stored = getEntry(entry.getKey());
				// Copies the event entry's value into the stored entry at that key's current
				// index.
				if(stored != null) stored.setValue(entry.getValue());
			}
		}else if(obj.isRemoved()){
			if(containsKey(obj.getSource())){
				remove(obj.getSource());
			}
		}
	 }
	 
	 /***
	  * Checks whether the map is aware of state changes in value entries
	  */
	 public boolean isStateAware(){
		 return m_stateaware;
	 }
	 /**
	  *  Sets the state of the IndexMap to be aware of any state changes in the values contained by this class
	  */
	 public void setStateAware(boolean b){
		 m_stateaware = b;
	 }
	 protected IndexedMapEntry<K,V> createEntry(K k, V v, int type){
		 return new IndexedMapEntry<K,V>(k,v,type);
	 }
	 protected IndexedMapEntry<K,V> createEntry(K k, V v){
		 return new IndexedMapEntry<K,V>(k,v);
	 }
	 public String getName(){return name;}
	 public void setName(String name){ this.name = name; }
	 public String getDescription(){ return description; }
	 public void setDescription(String description){ this.description = description; }
	 
	 protected boolean isTrue(String s){
			return ParserUtils.isTrue(s);
		}
		protected boolean valid(Object s){
			return ParserUtils.valid(s);
		}
		protected String getCanonical(Object o){
			// Values that fail valid become the empty string, never "null".
			return valid(o) ? String.valueOf(o) : "";
		}
}
