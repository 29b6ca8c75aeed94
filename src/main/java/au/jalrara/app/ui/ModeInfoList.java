package au.jalrara.app.ui;

import au.jalrara.app.util.containers.LoggableVector;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class captures a User Mode collection.
 */
public class ModeInfoList extends LoggableVector
{
	public static final long serialVersionUID = 12345678901267L;

	/**
	 * Default ctor.
	 */
	public ModeInfoList()
	{
		super();
	}

	/**
	 * Ctor to add the ModeInfo elements of a collection.
	 */
	public ModeInfoList(Collection collection)
	{
		// A null or empty collection gives an empty list. Elements that are not ModeInfo are
		// skipped silently, whereas add(Object) would throw.
		this();
		if (collection != null && collection.size() > 0)
		{
			Iterator it = collection.iterator();
			while (it.hasNext())
			{
				Object o = it.next();
				if (o instanceof ModeInfo)
				{
					super.add(o);
				}
			}
		}
	}

	/**
	 * Ctor with an array based in the contents.
	 * @param modeInfos ModeInfo[]
	 */
	public ModeInfoList(ModeInfo[] modeInfos)
	{
		super();
		// Elements go through super.add, so null entries are kept here although add(Object)
		// rejects them. A null array throws NullPointerException.
		for (int i = 0; i < modeInfos.length; i++)
		{
			super.add(modeInfos[i]);
		}
	}

	/**
     * Ctor with an initial capacity.
     * @param initialCapacity int
     */
	public ModeInfoList(int initialCapacity)
	{
		super(initialCapacity);
	}

    /**
     * Ctor with an initial capacity and capacity increment.
     * @param initialCapacity int
     * @param capacityIncrement int
     */
	public ModeInfoList(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}
	
	/**
	 * Make a copy of the ModeInfoList object.
	 * @return Object
	 */
	@Override
	public Object clone()
	{
		ModeInfoList list = new ModeInfoList();
		for (int i = 0; i < size(); i++)
		{
			// Each ModeInfo is cloned, but every clone still shares its RoleList with the
			// original.
			list.add(modeInfoAt(i).clone());
		}
		return list;
	}

	/**
	 * Add a mode info to the list if the parameter is of the correct type.
	 * @param o Object
	 * @return boolean true if the mode info was added.
	 */
	@Override
	public boolean add(Object o)
	{
		//
		// If null don't add.
		//
		if (o == null) return false;
		
		//
		// If o is not a ModeInfo throw exception.
		//
		if (!(o instanceof ModeInfo))
		{
			// A non-null value of the wrong type is rejected with an exception, unlike null, which
			// only returns false.
			throw new IllegalArgumentException("parameter must be of type ModeInfo: " + o.getClass().getName());
		}
		
		return super.add(o);
	}

	/**
	 * Add the specified mode info to this list.
	 * NB: this method just calls the add(Object o) method.
	 * @param o Object
	 */
	@Override
	public void addElement(Object o)
	{
		// This is routed through add(Object) so it applies the same null and type checks.
		add(o);
	}
	
	/**
	 * Remove the specified element.
	 * If an object of type String is passed, the contained ModeInfo whose name equals
	 * that String is removed.
	 * If an object that is not a String or of type ModeInfo is passed then no action will be taken and
	 * false will be returned.
	 * @return boolean true if the element was removed.
	 */
	@Override
	public boolean removeElement(Object o)
	{
		ModeInfo i;
		//
		// Can just pass the ModeInfo on.
		//
		if (o instanceof ModeInfo) return super.removeElement(o);
		
		//
		// If it's a String return the result of removeElement(ModeInfo) of 
		// a ModeInfo contained within this list with its name equal to the String. 
		//
		if (o instanceof String)
		{
			// Only the first mode with that name is removed.
			i = getModeInfo((String)o);
			if (i != null)
			{
				return super.removeElement(i);
			}
		}
		else return false;
		
		//
		// No matching ModeInfo was found.
		//
		return false;
	}	
	
	/**
	 * Get the named element if it exists.
	 * @param n String
	 * @return ModeInfo
	 */
	public ModeInfo getModeInfo(String n)
	{
		for (Iterator it=iterator(); it.hasNext();)
		{
			ModeInfo u = (ModeInfo)it.next();
			// The first mode with an exact, case-sensitive name match wins. A null n matches
			// nothing.
			if (u != null && n != null && n.equals(u.getName())) return u;
		}

		return null;
	}

	/**
	 * Return the ModeInfo at the specified index.
	 * @param i int
	 * @return ModeInfo
	 */
	public ModeInfo modeInfoAt(int i)
	{
		return (ModeInfo)super.elementAt(i);
	}


	/**
	 * Return the first ModeInfo that matches one of the specified names.
	 * @param n String[]
	 * @return ModeInfo
	 */
	public ModeInfo getModeInfo(String[] n)
	{
		ModeInfo info = null;
		
		// Names are tried in array order, so an earlier name takes priority over a later one even
		// if its mode sits later in the list.
		for (int i = 0; i < n.length; i++)
		{
			info = getModeInfo(n[i]);
			if (info != null) break;
		}
		
		return info;
	}
}
