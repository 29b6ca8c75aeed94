/*
 * Provides a do-nothing UserManagerInterface: every instance method returns false, 0 or null, or
 * does nothing, except createUser(User), which delegates to the four-argument createUser and then
 * calls getUser. A subclass can override only the operations its store supports and inherit these
 * defaults for the rest. The class also holds static helpers that need no instance: one reads a
 * properties file into a TypedProperties, and three map between privilege set ids and names by
 * linear search over an array or a Vector.
 */
package au.jalrara.app.user;

import au.jalrara.app.Loggable;
import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.exceptions.VetoException;
import au.jalrara.app.util.containers.ParameterSet;
import au.jalrara.app.util.containers.TypedProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

public class UserManagerAdaptor extends Loggable implements UserManagerInterface {

    public UserManagerAdaptor() {
        super();
    }

    public UserManagerAdaptor(String name) {
        super(name);
    }
    
    
    public UserManagerAdaptor(String name, String desc) {
        super(name, desc);
    }
    
    
    public boolean addRoleToGroup(int groupId, int roleId) {
        return false;
    }

    public boolean addUserToGroup(int groupId, int userId) {
        return false;
    }

    public int createPrivilegeSet(String name, String description, Map privileges) throws ApplicationException {
        return 0;
    }

    /**
     * Unpacks name, password, description and privilege set id into the four-argument createUser,
     * so a subclass that overrides only that form also serves this one; the id returned is
     * whatever that form returns, 0 here.
     */
    public int createUser(User user) throws ApplicationException, VetoException {
        int uid = createUser(user.getName(), user.getPassword(), user.getDescription(), user.getPrivilegeSetId());
        user = getUser(uid);
        return uid;
    }

    public int createUser(String userName, String password, String description, int privSetId) throws ApplicationException, VetoException {
        return 0;
    }

    public void deleteUser(int userId) throws ApplicationException {}

    public void deregisterUser(UserContext cnxt)
            throws ApplicationException {}

    public long getContextPrivileges(int primaryId, int requestingId) {
        return 0;
    }

    public String getCreatorId() {
        return null;
    }

    public GroupList getGroups(int userId) {
        return null;
    }

    public Collection<UserContext> getOpenRegisteredUser(int userId) throws ApplicationException {
        return null;
    }

    public ParameterSet getPreferences(int userId) throws ApplicationException {
        return null;
    }

    public PrivilegeSet getPrivilegeSet(int privSetId) throws ApplicationException {
        return null;
    }

    public PrivilegeSet[] getPrivilegeSets() throws ApplicationException {
        return null;
    }

    public RoleList getRoles(int userId) {
        return null;
    }

    public GroupList getSharedGroups(int[] userIds) {
        return null;
    }

    public User getUser(int userId) throws ApplicationException {
        return null;
    }

    public User getUser(String name) throws ApplicationException {
        return null;
    }

    public User[] getUsersAsArray() throws ApplicationException {
        return null;
    }

    public UserList getUsers() throws ApplicationException {
        return null;
    }

    public void registerUser(UserContext cnxt) throws ApplicationException {}

    public boolean removePrivilegeSet(int setId) {
        return false;
    }

    public boolean removeRoleFromGroup(int groupId, int roleId) {
        return false;
    }

    public boolean removeUserFromGroup(int groupId, int userId) {
        return false;
    }

    public void updatePreferences(int userId, Map preferences) throws ApplicationException, VetoException {}

    public void updatePrivilegeSet(PrivilegeSet privileges) throws ApplicationException {}

    public void updateUser(User user) throws ApplicationException, VetoException {}
    
    
    /**
     * Opens the file by path, so a missing file fails with an IOException before any loading; the
     * finally block closes the stream even when load throws.
     */
    public static final TypedProperties loadProperties(String configFile) throws IOException {
        TypedProperties configParameters = new TypedProperties();
        FileInputStream in = new FileInputStream(configFile);
        try {
            configParameters.load(in);
        } finally {
            in.close();
        }
        return configParameters;
    }
    
    
    /**
     * Returns the name of the first set whose id matches, so for ids {3, 7} and psId 7 the second
     * set's name comes back; null when no id matches or the array is empty.
     */
    public static final String getPrivilegeSetNameById(int psId, PrivilegeSet[] ps) {
        for (int i = 0; i < ps.length; i++) {
            if(ps[i].getId() == psId) return ps[i].getName();
        }
        
        return null;
    }
    
    
    /**
     * Same first-match rule as the array form, reading entries in index order with elementAt.
     */
    public static final String getPrivilegeSetNameById(int psId, Vector<PrivilegeSet> ps) {
        for (int i = 0; i < ps.size(); i++) {
            PrivilegeSet pset = ps.elementAt(i);
            if(pset.getId() == psId) return pset.getName();
        }
        return null;
    }


    /**
     * Name matching uses equals, so it is case-sensitive; -1 is returned when nothing matches,
     * e.g. "Admin" against a single set named "admin".
     */
    public static final int getPrivilegeSetIdByName(String psName, PrivilegeSet[] ps) {
        for (int i = 0; i < ps.length; i++) {
            if(ps[i].getName().equals(psName)) return ps[i].getId();
        }
        return -1;
    }
}
