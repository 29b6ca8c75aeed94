/*
 * Adds lookups by user to a generic principal list: one name, a position, or the first of several
 * names that matches.
 */
package au.jalrara.app.user;

import au.jalrara.app.security.PrincipalList;

import java.util.Collection;

public class UserList extends PrincipalList<User>  {

	public static final long serialVersionUID = 12345678901270L;
	
    
    public UserList() {
		super();
	}

    
    public UserList(Collection<User> arg0) {
		super(arg0);
	}

    public UserList(User[] arg0) {
        super(arg0);
    }
    
    
    public User getUser(String n) {
        return (User) getPrincipal(n);
    }
    
    
    public User userAt(int i) {
        return (User) elementAt(i);
    }
    
    
    /**
     * Tries each name in array order and returns the first user found, so for {"a", "b"} with only
     * "b" present the result is user "b"; an empty array or no match gives null.
     */
    public User getUser(String[] names) {
        User info = null;
        for (int i = 0; i < names.length; i++) {
            info = getUser(names[i]);
            if (info != null)
                break;
        }
        return info;
    }

}
