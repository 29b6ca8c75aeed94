/*
 * A named set of privileges stored as a ParameterSet, with an id, an optional principal and a
 * negative flag, declared as an AclEntry. The constructors wrap the given privileges in a new
 * ParameterSet, whereas setPrivileges stores the object passed in. doClone rebuilds a set from id,
 * name, description and privileges. The inner Privilege type matches a privilege string against a
 * String or the text of another Permission.
 */
package au.jalrara.app.user;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.ParameterSet;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Map;

public class PrivilegeSet extends Loggable implements AclEntry
{
    /**
     * Id value meaning that no id has been assigned, also used by Role for its default roleId.
     */
    public static final int UNSPECIFIED_PRIVSET_ID = -1;
    private int privSetId = UNSPECIFIED_PRIVSET_ID;
    private ParameterSet privileges;
    /**
     * Can only be turned on, through setNegativePermissions.
     */
    private boolean isNegative = false;
    /**
     * Can be set only once, through setPrincipal.
     */
    private Principal principal = null;

    public PrivilegeSet(String name, String description, ParameterSet privileges)
    {
        this.privSetId = UNSPECIFIED_PRIVSET_ID;
        this.setName(name);
        this.setDescription(description);
        // Wraps the argument in a new ParameterSet instead of storing the object passed in.
        this.setPrivileges(new ParameterSet(privileges));
    }
    
    /**
     *
     * @param privSetId int
     * @param name String
     * @param description String
     * @param map Map
     */
    public PrivilegeSet(int privSetId, String name, String description, Map map)
    {
        this.privSetId = privSetId;
        setDescription(description);
        this.setName(name);
        this.setPrivileges(new ParameterSet(map));
    }

    /**
     * @return int
     */
    public int getId()
    {
        return privSetId;
    }
    
    /**
     * @param id
     */
    public void setId(int id)
    {
        this.privSetId = id;
    }

    /**
     *
     * @return ParameterSet - the privileges in this set-object
     */
    public ParameterSet getPrivileges()
    {
        // Creates an empty set on first use, so this never returns null.
        if(privileges==null)
        {
            privileges = new ParameterSet();
        }
        return privileges;
    }

    /**
     * set the privileges
     * the supplied set is not cloned!
     * it is therefore NOT advisable to use the same set in more than one PrivilegeSet
     * @param privileges ParameterSet
     */
    public void setPrivileges(ParameterSet privileges)
    {
        this.privileges = privileges;
    }


    public PrivilegeSet doClone()
    {
        // Goes through the Map constructor, so the copy holds its own ParameterSet object. The
        // principal and the negative flag are not carried over.
        return new PrivilegeSet(this.getId(), getName(), getDescription(), getPrivileges());
    }

    public boolean setPrincipal(Principal user)
    {
        // When a principal is already set, it is kept and false is returned.
        if(principal!=null)
        {
            return false;
        }
        principal = user;
        return true;
    }

    public Principal getPrincipal()
    {
        return principal;
    }

    public void setNegativePermissions()
    {
        isNegative = true;
    }

    public boolean isNegative()
    {
        return isNegative;
    }

    public boolean addPermission(Permission permission)
    {
        return false;
    }

    public boolean removePermission(Permission permission)
    {
        return false;
    }

    public boolean checkPermission(Permission permission)
    {
        return false;
    }

    public Enumeration<Permission> permissions()
    {
        return null;
    }

    public String toString()
    {
        return super.toString();
    }
    
    public Object clone()
    {
        return null;
    }

    /**
     * A Permission identified by the string priv.
     */
    protected class Privilege implements Permission
    {
        String priv = null;

        public boolean equals(Object another)
        {
            // Never equal while PrivilegeSet.valid rejects priv.
            if (!PrivilegeSet.valid(priv)) return false;

            if (another instanceof String)
            {
                return priv.equals(another);
            }
            if (another instanceof Permission)
            {
                // A Permission is compared by its toString text.
                return priv.equals(another.toString());
            }
            return false;
        }

        public String toString()
        {
            return priv;
        }
    }

}
