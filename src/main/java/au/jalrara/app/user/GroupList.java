/*
 * A PrincipalList typed to Group. Its constructors take nothing, a collection or an array and pass
 * the groups to the superclass.
 */
package au.jalrara.app.user;

import au.jalrara.app.security.PrincipalList;

import java.util.Collection;

public class GroupList extends PrincipalList<Group>
{
    public final static long serialVersionUID = 12345678901271L;

    public GroupList()
    {}
    
    /**
     * @param groups
     */
    public GroupList(Collection<Group> groups)
    {
        super(groups);
    }

    /**
     * @param groups
     */
    public GroupList(Group[] groups)
    {
        super(groups);
    }
}
