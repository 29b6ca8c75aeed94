/*
 * A vector that holds only Role objects. Null is ignored and any other type is rejected. Lookups
 * go by role name through Role.getRole, and contains and removeElement accept either a Role or a
 * role name. clone copies each role through Role.clone.
 */
package au.jalrara.app.user;

import au.jalrara.app.util.containers.LoggableVector;

import java.util.Collection;

public class RoleList extends LoggableVector
{
    public final static long serialVersionUID = 12345678901272L;

    public RoleList() {}

    public RoleList(int initialCapacity)
    {
        super(initialCapacity);
    }

    public RoleList(int initialCapacity, int capacityIncrement)
    {
        super(initialCapacity,capacityIncrement);
    }

    public RoleList(Collection collection)
    {
        super(collection);
    }

    public RoleList(Role[] roles)
    {
        // Goes through add, so null elements are skipped and non-Role elements throw.
        for (int i = 0; i < roles.length; i++)
        {
            add(roles[i]);
        }
    }

    public Object clone()
    {
        RoleList list = new RoleList();
        for (int i = 0; i < size(); i++)
        {
            // Role.clone returns null on failure, and add skips a null, so the copy can have fewer
            // roles than this list.
            list.add(roleAt(i).clone());
        }
        return list;
    }

    public boolean add(Object o)
    {
        // Null is dropped and false is returned. Any other non-Role throws
        // IllegalArgumentException.
        if (o == null)
        {
            return false;
        }
        if (!(o instanceof Role))
        {
            throw new IllegalArgumentException("parametermust be of type Role: "+o.getClass().getName());
        }
        return super.add(o);
    }

    public void addElement(Object o)
    {
        // Goes through add so that the same type checks apply. The boolean result is dropped.
        add(o);
    }

    public boolean removeElement(Object o)
    {
        if (o instanceof Role)
        {
            // Vector removal uses Role.equals, so the first role with the same name is removed.
            return super.removeElement(o);
        }
        else if (o instanceof String)
        {
            // A name removes the first role found with that name, and false is returned if there
            // is none.
            Role role = getRole((String) o);
            if (role != null)
            {
                return super.removeElement(role);
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * getRole
     *
     * @param name String
     * @return Role
     */
    public Role getRole(String name)
    {
        return Role.getRole(this, name);
    }

    /**
     * roleAt
     *
     * @param i int
     * @return Role
     */
    public Role roleAt(int i)
    {
        return (Role) super.elementAt(i);
    }

    public boolean contains(Object o)
    {
        if (o instanceof Role)
        {
            return hasRole((Role) o);
        }
        else if (o instanceof RoleList)
        {
            RoleList rl = (RoleList) o;
            for (int i = 0; i < rl.size(); i++)
            {
                // True when any role of rl is present by name. An empty rl gives false.
                if (hasRole(rl.roleAt(i)))
                    return true;
            }
            return false;
        }
        else if (o instanceof String)
        {
            for (int i = 0; i < size(); i++)
            {
                // A role with a null name throws NullPointerException here.
                if (roleAt(i).getName().equals(o))
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * getRole
     *
     * @param names String[]
     * @return Role
     */
    public Role getRole(String[] names)
    {
        // Tries the names in array order and returns the first match, or null if none match or the
        // array is empty.
        Role info = null;
        for (int i = 0; i < names.length; i++)
        {
            info = Role.getRole(this,names[i]);
            if (info!=null)
            {
                return info;
            }
        }
        return info;
    }

    /**
     * hasRole
     *
     * @param r Role
     * @return boolean
     */
    public boolean hasRole(Role r)
    {
        // Looks the role up by r's name. If none is found, rr is null, Role.equals returns false
        // and so does this method.
        Role rr = getRole(r.getName());
        if (Role.applies(r, rr))
            return true;
        return false;
    }
}
