/*
 * Base for keyed registries backed by an IndexMap that can be read by key or by position; the
 * constructor calls initialise, so subclasses can register entries during construction.
 */
package au.jalrara.app.util;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexMap;

public class Manager<K, V> extends Loggable
{
	private IndexMap<K, V> m_elements = null;

	protected Manager()
	{
		initialise();
	}

	protected void initialise()
	{
	}

	protected void clear()
	{
		if (m_elements != null)
			m_elements.clear();
	}

	protected void add(K key, V element)
	{
		elements().put(key, element);
	}

	protected Object element(K key)
	{
		return elements().get(key);
	}

	protected Object elementAt(int index)
	{
		return elements().valueAt(index);
	}

	protected Object keyAt(int index)
	{
		return elements().keyAt(index);
	}

	protected int size()
	{
		return elements().size();
	}

	/**
	 * Creates the map on first use, so add, size and lookups never see null.
	 */
	protected IndexMap<K, V> elements()
	{
		if (m_elements == null)
			m_elements = new IndexMap<K, V>();
		return m_elements;
	}
}
