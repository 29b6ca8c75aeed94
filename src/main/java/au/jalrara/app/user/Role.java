/*
 * An ACL adaptor for a named role, optionally backed by a PrivilegeSet and owned by one principal
 * p. When privileges are supplied, each entry becomes a SimplePermission in one of p's two ACL
 * entries: keys with a true value go to the entry from getPositive, and keys with a false value go
 * to the one from getNegative. Changes to name, description and id are copied into the backing
 * PrivilegeSet. Equality is by name alone, and RoleList lookups depend on this.
 */
package au.jalrara.app.user;

import au.jalrara.app.security.AclAdaptor;
import au.jalrara.app.security.AclEntryImpl;
import au.jalrara.app.security.SimplePermission;
import au.jalrara.app.util.containers.ParameterSet;

import java.security.Principal;
import java.security.acl.NotOwnerException;
import java.util.Collection;
import java.util.Iterator;

/**
 *
 * The Role class is a subclass of AclAdaptor which acts as a wrapper for
 * the PrivilegeSet class
 */
public class Role extends AclAdaptor
{
    private PrivilegeSet privilegeSet = null;
    /**
     * The owning principal. It stays null for the id-only and name-only constructors.
     */
    private Principal p = null;
    public final static long serialVersionUID = 12345678901273L;
    private int roleId = PrivilegeSet.UNSPECIFIED_PRIVSET_ID;

    protected Role()
    {
    }

    /**
     * @param roleId int
     */
    public Role(int roleId)
    {
        this();
        this.roleId = roleId;
    }
    /**
     * @param name String
     */
    public Role(String name)
    {
        setName(name);
    }

    /**
     * @param name String
     * @param p Principal
     * @throws NotOwnerException
     */
    public Role(String name, Principal p) throws NotOwnerException
    {
        setName(name);
        if(p==null) throw new IllegalArgumentException("Principal must be valid!");
        this.p = p;
        // owners and map are inherited from AclAdaptor.
        owners.add(p);
    }

    /**
     * @param name String
     * @param set PrivilegeSet
     * @param p Principal
     * @throws NotOwnerException
     */
    public Role(String name, PrivilegeSet set, Principal p) throws NotOwnerException
    {
        // At this point privilegeSet is still null, so setName leaves the set's own name
        // unchanged.
        setName(name);
        this.privilegeSet = set;
        if(p==null) throw new IllegalArgumentException("Principal must be valid!");
        owners.add(p);
        this.p = p;

        if(set!=null)
        {
            // Loads the set's privileges into p's two ACL entries.
            addPermissions(set.getPrivileges(),p);
        }
    }

    /**
     * @return Object
     */
    public Object clone()
    {
        try
        {
            // A role without a principal is cloned through the name-only constructor, because the
            // three-argument constructor rejects a null principal. The privilege set is copied with doClone.
            if (p == null)
            {
                Role r = new Role(getName());
                r.privilegeSet = privilegeSet!=null?privilegeSet.doClone():null;
                return r;
            }
            // Goes through the full constructor, so the copy's ACL entries are rebuilt from the
            // cloned privileges. Any exception makes clone return null.
            return new Role(getName(), privilegeSet!=null?privilegeSet.doClone():null, p);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * getRole
     *
     * @param roles Collection
     * @param name String
     * @return Role
     */
    public static Role getRole(Collection<Role> roles, String name)
    {
        // A linear scan that returns the first role with an equal name, or null if there is none.
        // A role with a null name throws NullPointerException.
        for (Iterator<Role> it = roles.iterator(); it.hasNext();)
        {
            Role u = it.next();
            if (u.getName().equals(name))
            {
                return u;
            }
        }
        return null;
    }

    /**
     * @param dominant Role
     *
     * @param totest Role
     *
     * @return boolean
     */
    public static boolean applies(Role dominant, Role totest)
    {
        // True when the names match. A null totest gives false, and a null dominant throws
        // NullPointerException.
        return dominant.equals(totest);
    }

    /**
     * setPrivilegeSet
     *
     * @param pset PrivilegeSet
     */
    public void setPrivilegeSet(PrivilegeSet pset)
    {
        this.privilegeSet = pset;
        if(privilegeSet!=null)
        {
            // The set takes the role's name.
            privilegeSet.setName(getName());

            // remove previous (if any)
            map.remove(p);
            try
            {
                addPermissions(privilegeSet.getPrivileges(),p);
            }
            catch (NotOwnerException e)
            {
            }
        }
    }

    /**
     * setPrivileges
     *
     * @param prams ParameterSet
     */
    public void setPrivileges(ParameterSet prams)
    {
        // Unlike setPrivilegeSet, this adds to p's existing ACL entries without removing earlier
        // permissions. With no backing set, only the ACL entries change, and getPrivileges still
        // returns null.
        if(privilegeSet!=null) privilegeSet.setPrivileges(prams);
        if (prams != null)
        {
            try
            {
                addPermissions(prams,p);
            }
            catch (NotOwnerException e)
            {
            }
        }
    }

    /**
     * @return ParameterSet
     */
    public ParameterSet getPrivileges()
    {
        // Null when no privilege set is backing the role.
        return privilegeSet!=null?privilegeSet.getPrivileges():null;
    }

    /**
     * @param o Object
     *
     * @return boolean
     */
    public boolean equals(Object o)
    {
        // Compares names only, and accepts a plain String name too. A role with a null name is
        // never equal to anything.
        if (o instanceof Role)
        {
            if(getName()==null)
                return false;
            else if(getName().equals(((Role)o).getName()))
                return true;
            else
                return false;
        }
        if (o instanceof String)
        {
            if (getName() == null)
                return false;
            else if (getName().equals(o))
                return true;
            else
                return false;
        }
        return false;
    }
    
    /**
     * Fetches p's two entries and creates and registers any that are missing, then files each key
     * by its boolean value. Example: {read=true, write=false} adds read to pos and write to neg.
     */
    private void addPermissions(ParameterSet prams, Principal p) throws NotOwnerException
    {
        AclEntryImpl pos = getPositive(p);
        AclEntryImpl neg = getNegative(p);

        if(pos==null)
        {
            pos = new AclEntryImpl(p);
            addEntry(p, pos);
        }
        if(neg==null)
        {
            neg = new AclEntryImpl(p, true);
            addEntry(p, neg);
        }

        for (int i = 0; i < prams.size(); i++)
        {
            if (prams.getBoolean(i))
            {
                pos.addPermission(new SimplePermission(prams.keyAt(i)));
            }
            else
            {
                neg.addPermission(new SimplePermission(prams.keyAt(i)));
            }
        }
    }

    /**
     * @return int
     */
    public int getRoleId()
    {
        return roleId;
    }

    /**
     * @param roleId int
     */
    public void setRoleId(int roleId)
    {
        // The id is copied into the backing set.
        this.roleId = roleId;
        if(privilegeSet!=null)
            privilegeSet.setId(roleId);
    }

    public void setName(String name)
    {
        super.setName(name);
        if(privilegeSet!=null)
            privilegeSet.setName(name);
    }

    public void setDescription(String description)
    {
        super.setDescription(description);
        if(privilegeSet!=null)
            privilegeSet.setDescription(description);
    }
}
