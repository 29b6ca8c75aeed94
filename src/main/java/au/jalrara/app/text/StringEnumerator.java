package au.jalrara.app.text;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 Simple Enumeration of Strings.   <br>

 This enumeration of Strings given as String array.
 */
public class StringEnumerator implements Enumeration {
    private String[] table=null;
    private int index=0;

    /**
     Constructs an enumeration for given String array listing the elements in this
     array.
     @param tbl The string array to enumerate.
     */
    public StringEnumerator (String[] tbl) {
	// The array is copied so later changes to the caller's array do not affect the enumeration;
	// the strings themselves are shared. A null array throws NullPointerException.
	table =tbl.clone();
	index=0;
    }

    /**
     Tests if this enumeration contains more elements.
     @return true if there are more elements to enumerate.
     */
    public boolean hasMoreElements() {
	return (index < table.length);
    }

    /**
     Returns the next element of this enumeration if this enumeration object has at least one more element to provide.
     If there are no more elements, a NoSuchElementException will be thrown.
     @return The next Object element of this enumeration.
     @throws NoSuchElementException No more elements in enumeration
     */
    public Object nextElement() {
	// The index advances before the bound check, so every call after the end still increments it
	// and throws.
	index++;
	if (index>table.length)
	    throw new NoSuchElementException("StringEnumerator");
	return table[index-1];
    }

    /**
     Returns the next element of this enumeration as String.
     If there are no more elements, a NoSuchElementException will be thrown.
     @return The next String element of this enumeration.
     @throws NoSuchElementException No more elements in enumeration
     */
    public String nextString() {
	// The cast always holds because elements come from a String array; null elements are returned
	// as null.
	return (String)nextElement();
    }
}
