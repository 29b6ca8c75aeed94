/*
 * Empty abstract Iterator base that adds no members.
 */
package au.jalrara.dmpl.data.views;

import java.util.Iterator;

public abstract class DataViewIterator implements Iterator {
	
}
