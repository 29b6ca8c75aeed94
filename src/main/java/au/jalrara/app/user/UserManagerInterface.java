package au.jalrara.app.user;

import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.exceptions.VetoException;
import au.jalrara.app.util.containers.ParameterSet;

import java.util.Collection;
import java.util.Map;

/**
 * Contract for a user store in which users, groups, roles and privilege sets are all addressed by
 * int identifiers. Implementations that do not support an operation can extend UserManagerAdaptor,
 * which answers with 0, false or null.
 */
public interface UserManagerInterface extends UserConstants {
    
	/**
	 * When called through UserManagerAdaptor.createUser(User), the fourth argument receives the
	 * user's privilege set id. The return value is the identifier of the new user.
	 */
	int createUser(String userName, String password, String description,
			int privSetId) throws ApplicationException, VetoException;

	/**
	 * Returns the identifier of the created user, as produced by the four-argument form in
	 * UserManagerAdaptor.
	 */
	int createUser(User user) throws ApplicationException, VetoException;

	void deleteUser(int userId) throws ApplicationException;

	void updateUser(User user) throws ApplicationException, VetoException;

	User getUser(int userId) throws ApplicationException;

	User getUser(String name) throws ApplicationException;

	/**
	 * Returns the same users as getUsers, but as an array.
	 */
	User[] getUsersAsArray() throws ApplicationException;

	UserList getUsers() throws ApplicationException;

	void updatePreferences(int userId, Map preferences)
			throws ApplicationException, VetoException;

	/**
	 * Return the configured preferences.
	 * 
	 * @param userId
	 * @throws ApplicationException
	 */
	ParameterSet getPreferences(int userId) throws ApplicationException;

	/**
	 * Return the context dependent privilege set for the given context security
	 * identifiers. These are represented by primary and requesting identifiers.
	 * 
	 * @param primaryId
	 * @param requestingId
	 */
	long getContextPrivileges(int primaryId, int requestingId);

    /**
     * Add a privilege set to the manager. Returns the identifier for the set.
     * 
     * @param name
     * @param description
     * @param privileges
     * @throws ApplicationException
     */
    int createPrivilegeSet(String name, String description, Map privileges) throws ApplicationException;
    
    /**
     * Update privilege set in the Source.
     * 
     * @param privileges
     * @throws ApplicationException
     */
	void updatePrivilegeSet(PrivilegeSet privileges) throws ApplicationException;

	/**
	 * Get all privilege set in the Source.
	 * 
	 */
	PrivilegeSet[] getPrivilegeSets() throws ApplicationException;

	/**
	 * Get the privilege set for the given identifier.
	 * 
	 */
	PrivilegeSet getPrivilegeSet(int privSetId) throws ApplicationException;

	/**
	 * Add user to system.
	 * 
	 * @param cnxt
	 * @throws ApplicationException
	 */
	void registerUser(UserContext cnxt) throws ApplicationException;
	
	/**
	 * Remove user from system.
	 * 
	 * @param cnxt
	 * @throws ApplicationException
	 */
	void deregisterUser(UserContext cnxt) throws ApplicationException;

	/**
	 * Get the open or current context session by current user.
	 * 
	 * @param userId
	 *            the user identifier
	 * @return the collection of user contexts for the given user id
	 * 
	 */
	Collection<UserContext> getOpenRegisteredUser(int userId)
			throws ApplicationException;
	
	public String getCreatorId();

	/**
	 * Query the intersection of groups shared among all the users listed in
	 * userIds.
	 * 
	 * @param userIds 
	 * @return group list
	 */
	GroupList getSharedGroups(int[] userIds) throws ApplicationException;

	/**
	 * Get the explicit groups which the given user is a member.
	 *
	 * @param userId
	 * @throws ApplicationException
	 */
	GroupList getGroups(int userId) throws ApplicationException;

	/**
	 * Get the roles defined for the given user.
	 * 
	 * @param userId
	 * @throws ApplicationException
	 */
	RoleList getRoles(int userId) throws ApplicationException;

	/**
	 * Remove the user from the given group.
	 * 
	 * @param groupId
	 * @param userId
	 * @throws ApplicationException
	 */
	boolean removeUserFromGroup(int groupId, int userId)
			throws ApplicationException;

	/**
	 * Add the user to the given group.
	 * 
	 * @param groupId
	 * @param userId
	 * @throws ApplicationException
	 */
	boolean addUserToGroup(int groupId, int userId) throws ApplicationException;
	
	/**
	 * Remove a privilege set from manager. Does not remove any attached
	 * pritivileges from entities like users and groups.
	 * 
	 * @param setId
	 * @throws ApplicationException
	 */
	boolean removePrivilegeSet(int setId) throws ApplicationException;

	/**
	 * Remove the role from the given group.
	 * 
	 * @param groupId
	 * @param roleId
	 * @throws ApplicationException
	 */
	boolean removeRoleFromGroup(int groupId, int roleId)
			throws ApplicationException;

	/**
	 * Add the role to the given group.
	 * 
	 * @param groupId
	 * @param roleId
	 * @throws ApplicationException
	 */
	boolean addRoleToGroup(int groupId, int roleId)
			throws ApplicationException;
}
