/*
 * A named principal with a description, a numeric id and an optional RoleList, with role lookups
 * by name.
 */
package au.jalrara.app.user;

import au.jalrara.app.Loggable;

import java.security.Principal;

public class Group extends Loggable implements Principal
{
    public final static long serialVersionUID = 12345678901274L;
    private String description;
    /**
     * -1 means that no id has been assigned.
     */
    private int groupId = -1;
    private RoleList roleList;

    public Group(String name, String description)
    {
        setName(name);
        setDescription(description);
    }

    public Group(String name, String description, RoleList rList)
    {
        this(name,description);
        this.roleList = rList;
    }
    
    private Group(int id, String name, String description)
    {
        setName(name);
        setDescription(description);
        setGroupId(id);
    }
    
    /**
     * The copy gets id, name and description only, so it has no role list.
     */
    public Object clone()
    {
        return new Group(groupId, getName(), description);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * getRole
     *
     * @param name String
     * @return Role
     */
    public Role getRole(String name)
    {
        // Throws NullPointerException when no role list is set, whereas hasRole returns false in
        // that case.
        return getRoleList().getRole(name);
    }
    
    public boolean hasRole(String name)
    {
        // False when no role list is set or when no role has that name.
        if (roleList!=null && roleList.getRole(name)!=null)
        {
            return true;
        }
        return false;
    }

    public RoleList getRoleList()
    {
        return roleList;
    }

    public void setRoleList(RoleList roleList)
    {
        this.roleList = roleList;
    }
    
    public int getNumberOfRoles()
    {
        // Zero when no role list is set.
        return roleList!=null?roleList.size():0;
    }

    public int getGroupId()
    {
        return groupId;
    }

    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

}
