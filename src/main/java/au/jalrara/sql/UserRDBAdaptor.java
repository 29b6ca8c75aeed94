package au.jalrara.sql;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.exceptions.ExceptionCollection;
import au.jalrara.app.exceptions.VetoException;
import au.jalrara.app.user.ContextPolicyManager;
import au.jalrara.app.user.Group;
import au.jalrara.app.user.GroupList;
import au.jalrara.app.user.PrivilegeSet;
import au.jalrara.app.user.Role;
import au.jalrara.app.user.RoleList;
import au.jalrara.app.user.User;
import au.jalrara.app.user.UserContext;
import au.jalrara.app.user.UserList;
import au.jalrara.app.user.UserManagerInterface;
import au.jalrara.app.util.Base64;
import au.jalrara.app.util.containers.ParameterSet;
import au.jalrara.sql.util.SQLParser;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

/**
 * An adaptor class for querying user details, and storing them in a 
 * relational database.
 *
 */
@SuppressWarnings("deprecation")
public class UserRDBAdaptor     
    extends SQLParser
    implements UserManagerInterface {

  public static final String DEFAULT_SQL = "au/jalrara/sql/user.sql";
  
  String connectionString = null;
  
  ContextPolicyManager policyManager = null;
  
  ParameterSet defaultPreferences = null;
 
  /**
   * Create a userspace connection pool for the given connection string.
   */
  public UserRDBAdaptor(final String connectionString) {
    RDBConnectionManager.getInstance().addPool(
          connectionString,
          "USER_CONTEXT");
  }

  /**
   * Create a userspace connection pool for the given connection string using
   * the specified JDBC driver.
   */
  public UserRDBAdaptor(final String connectionString, String driver) {
    this.connectionString = connectionString;
    RDBConnectionManager.getInstance().addPool(
          connectionString,
          "USER_CONTEXT",
          driver);
  }

  /**
   * Create a userspace connection pool for the given connection string. The
   * policy manager provides additional checks on user creation and update.
   */
  public UserRDBAdaptor(final String connectionString, ContextPolicyManager policyManager) {
    this(connectionString);
    this.policyManager = policyManager;
  }

  /**
   * Create a userspace connection pool for the given connection string using
   * the specified JDBC driver. The policy manager provides additional checks
   * on user creation and update.
   */
  public UserRDBAdaptor(final String connectionString, String driver, ContextPolicyManager policyManager) {
    this(connectionString, driver);
    this.policyManager = policyManager;
  }
 
  /**
   * Adds the user with the name, password, description and privilege set
   * details held by the given user.
   */
  public int createUser(User u)
      throws au.jalrara.app.exceptions.ApplicationException, VetoException {
    int uid = createUser(u.getName(), u.getPassword(), u.getDescription(), u.getPrivilegeSetId());
    u = getUser(uid);
    return uid;
  }
  

  public int createUser(
      final String userName,
            final String password,
            final String description,
            final int privSetId) 
            throws au.jalrara.app.exceptions.ApplicationException, VetoException {

    //If we have a context policy manager then ask the user policy on the
    //user name.
    if(policyManager != null) {
      if(!policyManager.testPolicy("username", userName)) {
        throw new VetoException("Cannot create user: '"+userName+"'");
      }
      
      if(!policyManager.testPolicy("userpassword", password)) {
        throw new VetoException("Cannot create user: '"+userName+"' with this password");
      }
    }
    
    Connection connection = null;
    Statement stat = null;
    try {
        //Create a connection
        connection =
          RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
      
        //Build up the sequence insert process
        //get a sequence number from the Sequence table
        int newUserID =
          createSequence(
            getUserTable(), getSequenceTable(), connection);
        
        String sql =
          createInsertQuery(
              getUserTable(),
              new String[] {
                  getUserIdCol(),
                  getNameCol(),
                  getUserPasswdCol(),
                  getDescriptionCol(),
                  getPrivSetIdCol()},
              new String[] {
                  newUserID + "",
                  quote(userName),
                  quote(Base64.encodeBytes(password.getBytes())),
                  quote(description),
                  privSetId + ""});
  
        stat = connection.createStatement();
        stat.executeUpdate(sql);
        closeStatement(stat);
      
        createDefaultRole(newUserID, connection);
        close(connection, null);
        return newUserID;
    }
    catch(Exception e) {
          closeQuietly(connection, stat);
          throw new ApplicationException(e);
    }
  }
  
  public void deleteUser(final int userId) throws ApplicationException {
    //Create a connection
    Connection connection =
      RDBConnectionManager.getInstance().getConnection(
          "USER_CONTEXT");

    Statement stat = null;
    try {
      connection.setAutoCommit(false);
      stat = connection.createStatement();
      String sql = createDeleteQuery(getUserGroupTable(), 
          new String[][] {
          new String[] {getUserIdCol(), userId+""}
      });
      stat.executeUpdate(sql);
      sql = createDeleteQuery(getUserPreferenceTable(), 
          new String[][] {
          new String[] {getUserIdCol(), userId+""}
      });
      stat.executeUpdate(sql);

      sql = createDeleteQuery(getUserGroupMembersTable(), 
          new String[][] {
          new String[] {getUserIdCol(), userId+""}
      });
      stat.executeUpdate(sql);

      sql = createDeleteQuery(getUserTable(), 
          new String[][] {
          new String[] {getUserIdCol(), userId+""}
      });
      stat.executeUpdate(sql);
      connection.commit();
      close(connection, stat);
    }
    catch(Exception e) {
      try {
        connection.rollback();
      }catch(Exception ee) { ExceptionCollection col = new ExceptionCollection(); col.addException(e); col.addException(ee); throw new ApplicationException(col);}
      finally { closeQuietly(connection, stat); }
      throw new ApplicationException(e);
    }
  }
  
  public void updateUser(User user) throws ApplicationException, VetoException {
    //If we have a context policy manager then ask the user policy on the
    //user name.
    if(policyManager != null) {
      if(!policyManager.testPolicy("username", user.getName())) {
        throw new VetoException("Cannot update user: '"+user.getName()+"'");
      }
      
      if(!policyManager.testPolicy("userpassword", user.getPassword())) {
        throw new VetoException("Cannot update user with this password, password does not meet minimum requirements!");
      }
    }
    
    //Create a connection
    Connection connection = null;
    try {
      connection = RDBConnectionManager.getInstance().getConnection("USER_CONTEXT");
    
      String sql = createUpdateQuery(
            getUserTable(),
            new String[] {
                getUserPasswdCol(),
                getDescriptionCol()},
            new String[] {
                getUserIdCol()});
      PreparedStatement pstatement = connection.prepareStatement(sql);
      pstatement.setString(1, Base64.encodeBytes(user.getPassword().getBytes()));
      pstatement.setString(2, user.getDescription());
      pstatement.setInt(3, user.getId());
      pstatement.execute();
      close(connection, pstatement);
    }
    catch(Exception e) {
      try {
        connection.rollback();
      }catch(Exception ee) { ExceptionCollection col = new ExceptionCollection(); col.addException(e); col.addException(ee); throw new ApplicationException(col);}
      throw new ApplicationException(e);
    }
  }
        
  public User getUser(final int userId) throws ApplicationException {
    Connection connection = null;
    Statement stat = null;
    try {
      //Create a connection
      connection =
        RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
        
      String sql =
        "select * from "+getUserTable() +
        " where " +
        getUserIdCol() + "=" + String.valueOf(userId);
      stat = connection.createStatement();
      ResultSet set = stat.executeQuery(sql);
      User u = null;
      if(set.next()) {
        u = populateUser(set);
      }
      close(connection, stat);
      return u;
    }
    catch(SQLException e) {
      closeQuietly(connection, stat);
      throw new ApplicationException(e);
    }
  }
  
  public User getUser(final String name) throws ApplicationException {
    try {
      //Create a connection
      Connection connection =
        RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
        
      String sql =
        "select * from "+getUserTable() +
        " where " +
        getNameCol() + "=" + quote(name) + " and " + getEndDateCol() +" is null";
      Statement stat = connection.createStatement();
      ResultSet set = stat.executeQuery(sql);
      User u = null;
      if(set.next()) {
        u = populateUser(set);
      }
      close(connection, stat);
      return u;
    }
    catch(SQLException e) {
      throw new ApplicationException(e);
    }
  }
  
  public UserList getUsers() throws ApplicationException {
    try {
      Connection connection =
        RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
        
      String sql =
        "select * from "+getUserTable() +
        " where " + getEndDateCol() + " is null";
      Statement stat = connection.createStatement();
      ResultSet set = stat.executeQuery(sql);
      UserList users = new UserList();
      while(set.next()) {
        users.add(populateUser(set));
      }
      close(connection, stat);
      return users;
    }
    catch(SQLException e) {
      throw new ApplicationException(e);
    }
  }
  
  public User [] getUsersAsArray() throws ApplicationException {
    UserList users = getUsers();
    if(users != null) {
      return users.toArray(new User[0]);
    }
    else {
      return null;
    }
  }
  
  /**
   * Stores the given preferences of the user; each replaces the stored value of its name.
   */
  public void updatePreferences(final int userId, Map preferences) throws ApplicationException, VetoException {
    Connection connection =
      RDBConnectionManager.getInstance().getConnection(
          "USER_CONTEXT");
    try {
      connection.setAutoCommit(false);
      PreparedStatement delete = connection.prepareStatement(
          createDeleteQuery(getUserPreferenceTable(),
              new String[][] {
              new String[] {getUserIdCol(), "?"},
              new String[] {getNameCol(), "?"}
          }));
      PreparedStatement insert = connection.prepareStatement(
          createInsertQuery(getUserPreferenceTable(),
              new String[] {getUserIdCol(), getNameCol(), getValueCol()},
              new String[] {"?", "?", "?"}));
      for(Object o : preferences.entrySet()) {
        Map.Entry entry = (Map.Entry)o;
        delete.setInt(1, userId);
        delete.setString(2, entry.getKey().toString());
        delete.executeUpdate();
        insert.setInt(1, userId);
        insert.setString(2, entry.getKey().toString());
        insert.setString(3, entry.getValue() != null ? entry.getValue().toString() : null);
        insert.executeUpdate();
      }
      connection.commit();
      closeStatement(delete);
      close(connection, insert);
    }
    catch(Exception e) {
      try {
        connection.rollback();
      }catch(Exception ee) { ExceptionCollection col = new ExceptionCollection(); col.addException(e); col.addException(ee); throw new ApplicationException(col);}
      throw new ApplicationException(e);
    }
  }
  
  public ParameterSet getPreferences(int userId) throws ApplicationException {
    try {
      Connection connection =
          RDBConnectionManager.getInstance().getConnection(
              "USER_CONTEXT");
      ParameterSet set = new ParameterSet();
      Statement statement = connection.createStatement();
      if(defaultPreferences == null) {
          defaultPreferences = new ParameterSet();
        String sql = "select "+ getNameCol() + "," +getValueCol() +
            " from "+ getUserDefaultPreferenceTable();
        ResultSet rset = statement.executeQuery(sql);
        while(rset.next()) {
            defaultPreferences.add(rset.getString(1), rset.getString(2));
        }
        rset.close();
      }
      set.setDefaults(defaultPreferences);

      String sql = "select "+ getNameCol() + "," +getValueCol() +
          " from "+ getUserPreferenceTable() + " where " +
          getUserIdCol() + "=" + userId;
      ResultSet rset = statement.executeQuery(sql);
      while(rset.next()) {
          set.add(rset.getString(1), rset.getString(2));
      }
      rset.close();
      close(connection, statement);
      return set;
    }
    catch(Exception e) {
      throw new ApplicationException(e);
    }
  }
  
  public Role getRole(int role_id) throws ApplicationException {
    Connection connection =
      RDBConnectionManager.getInstance().getConnection(
          "USER_CONTEXT");
    
    Role r = null;
    try {
      Statement statement = connection.createStatement();
      String sql = "select * from role where role_id="+role_id;
      ResultSet rset = statement.executeQuery(sql);
      if(rset.next()) {
        r = populateRole(rset);
      }
      
      this.getPrivilegeSet(role_id);
      close(connection, statement);
    }
    catch(Exception e) {
      error(e);
      throw new ApplicationException(e);
    }
    return r;
  }
  
  /**
   * Adds a role with the given privileges; its privilege set has the role's id. Returns the id.
   */
  public int createRole(final String name, final String description, final Map privileges) throws ApplicationException {
    Connection connection =
      RDBConnectionManager.getInstance().getConnection(
          "USER_CONTEXT");
    try {
      connection.setAutoCommit(false);
      int roleId = createSequence("role", getSequenceTable(), connection);
      PreparedStatement statement = connection.prepareStatement(
          createInsertQuery("role",
              new String[] {getRoleIdCol(), getNameCol(), getDescriptionCol()},
              new String[] {"?", "?", "?"}));
      statement.setInt(1, roleId);
      statement.setString(2, name);
      statement.setString(3, description);
      statement.executeUpdate();
      closeStatement(statement);
      insertPrivileges(roleId, privileges, connection);
      connection.commit();
      close(connection, null);
      return roleId;
    }
    catch(Exception e) {
      try {
        connection.rollback();
      }catch(Exception ee) { ExceptionCollection col = new ExceptionCollection(); col.addException(e); col.addException(ee); throw new ApplicationException(col);}
      throw new ApplicationException(e);
    }
  }
  
  /**
   * Lists each privilege for the set in the default privilege table and holds its value in the
   * privilege table.
   */
  private void insertPrivileges(final int setId, final Map privileges, Connection connection) throws SQLException {
    PreparedStatement listed = connection.prepareStatement(
        createInsertQuery(getPrivilegeValueTable(),
            new String[] {getPrivSetIdCol(), getNameCol()},
            new String[] {"?", "?"}));
    PreparedStatement valued = connection.prepareStatement(
        createInsertQuery(getPrivilegeTable(),
            new String[] {getPrivSetIdCol(), getNameCol(), getValueCol()},
            new String[] {"?", "?", "?"}));
    for(Object o : privileges.entrySet()) {
      Map.Entry entry = (Map.Entry)o;
      listed.setInt(1, setId);
      listed.setString(2, entry.getKey().toString());
      listed.executeUpdate();
      valued.setInt(1, setId);
      valued.setString(2, entry.getKey().toString());
      valued.setString(3, entry.getValue() != null ? entry.getValue().toString() : null);
      valued.executeUpdate();
    }
    closeStatement(listed);
    closeStatement(valued);
  }

  /**
   * Deletes the rows of the table whose id column holds the id; returns their number.
   */
  private int delete(final String table, final String idCol, final int id, Connection connection) throws SQLException {
    PreparedStatement statement = connection.prepareStatement(
        createDeleteQuery(table,
            new String[][] {
            new String[] {idCol, "?"}
        }));
    statement.setInt(1, id);
    int count = statement.executeUpdate();
    closeStatement(statement);
    return count;
  }

  /**
   * Updates the name and description of the role and, when it holds a privilege set, replaces
   * the privileges of its set.
   */
  public void updateRole(Role r) throws ApplicationException {
    updateRole(r.getRoleId(), r.getName(), r.getDescription(), r.getPrivileges());
  }

  /**
   * Updates the name and description of the role of the given id; with privileges, they replace
   * those of its set.
   */
  private void updateRole(final int roleId, final String name, final String description, final Map privileges) throws ApplicationException {
    Connection connection =
      RDBConnectionManager.getInstance().getConnection(
          "USER_CONTEXT");
    try {
      connection.setAutoCommit(false);
      PreparedStatement statement = connection.prepareStatement(
          createUpdateQuery("role",
              new String[] {getNameCol(), getDescriptionCol()},
              new String[] {getRoleIdCol()}));
      statement.setString(1, name);
      statement.setString(2, description);
      statement.setInt(3, roleId);
      statement.executeUpdate();
      closeStatement(statement);
      if(privileges != null) {
        delete(getPrivilegeTable(), getPrivSetIdCol(), roleId, connection);
        delete(getPrivilegeValueTable(), getPrivSetIdCol(), roleId, connection);
        insertPrivileges(roleId, privileges, connection);
      }
      connection.commit();
      close(connection, null);
    }
    catch(Exception e) {
      try {
        connection.rollback();
      }catch(Exception ee) { ExceptionCollection col = new ExceptionCollection(); col.addException(e); col.addException(ee); throw new ApplicationException(col);}
      throw new ApplicationException(e);
    }
  }
  
  /**
   * A privilege set is kept as the role of its id (a Role wraps its PrivilegeSet and shares its
   * id, name and description).
   */
  public int createPrivilegeSet(String name, String description, Map privileges) throws ApplicationException {
    return createRole(name, description, privileges);
  }

  /**
   * Updates the name, description and privileges of the set (those of the role of its id).
   */
  public void updatePrivilegeSet(PrivilegeSet privileges) throws ApplicationException {
    updateRole(privileges.getId(), privileges.getName(), privileges.getDescription(), privileges.getPrivileges());
  }

  /**
   * Get all privilege sets, named and described as the roles of their ids.
   */
  public PrivilegeSet [] getPrivilegeSets() throws ApplicationException {
    try {
      Connection connection =
        RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
      Statement statement = connection.createStatement();
      ResultSet rset = statement.executeQuery("select * from role");
      Vector<PrivilegeSet> sets = new Vector<PrivilegeSet>();
      while(rset.next()) {
        PrivilegeSet set = getPrivilegeSet(rset.getInt(getRoleIdCol()));
        set.setName(rset.getString(getNameCol()));
        set.setDescription(rset.getString(getDescriptionCol()));
        sets.add(set);
      }
      close(connection, statement);
      return sets.toArray(new PrivilegeSet[0]);
    }
    catch(SQLException e) {
      throw new ApplicationException(e);
    }
  }

  /**
   * Removes the set, its privileges and the role of its id; groups keep their rows for it.
   * Returns true when the set was there.
   */
  public boolean removePrivilegeSet(final int setId) throws ApplicationException {
    Connection connection =
      RDBConnectionManager.getInstance().getConnection(
          "USER_CONTEXT");
    try {
      connection.setAutoCommit(false);
      delete(getPrivilegeTable(), getPrivSetIdCol(), setId, connection);
      delete(getPrivilegeValueTable(), getPrivSetIdCol(), setId, connection);
      boolean removed = delete("role", getRoleIdCol(), setId, connection) > 0;
      connection.commit();
      close(connection, null);
      return removed;
    }
    catch(Exception e) {
      try {
        connection.rollback();
      }catch(Exception ee) { ExceptionCollection col = new ExceptionCollection(); col.addException(e); col.addException(ee); throw new ApplicationException(col);}
      throw new ApplicationException(e);
    }
  }

  /**
   * Get the PrivilegeSet stored under the specified privilege set id.
   */
  public PrivilegeSet getPrivilegeSet(int privSetId) throws ApplicationException {
    Connection connection =
      RDBConnectionManager.getInstance().getConnection(
           "USER_CONTEXT");
    
    //Empty parameter set
    ParameterSet set = new ParameterSet();
    try {
      Statement statement = connection.createStatement();
      StringBuffer b = new StringBuffer();
      b.append("select distinct ");

      //Join the default privilege values with the privileges of this set
      b.append(getPrivilegeValueTable()); b.append("."); b.append(getPrivSetIdCol()); b.append(",");
      b.append(getPrivilegeValueTable()); b.append("."); b.append(getNameCol()); b.append(",");
      b.append(getPrivilegeValueTable()); b.append("."); b.append(getDescriptionCol()); b.append(",");
      b.append(getPrivilegeValueTable()); b.append("."); b.append(getPrivSetIdCol()); b.append(",");
      b.append(getPrivilegeTable()); b.append("."); b.append(getValueCol()); b.append(" as privVal from ");
      b.append(getPrivilegeValueTable()); b.append(",");
      b.append(getPrivilegeTable()); b.append(" where ");
      b.append(getPrivilegeTable()); b.append("."); b.append(getPrivSetIdCol()); b.append("=");
      b.append(getPrivilegeValueTable()); b.append("."); b.append(getPrivSetIdCol()); b.append(" and ");
      b.append(getPrivilegeTable()); b.append("."); b.append(getNameCol()); b.append("=");
      b.append(getPrivilegeValueTable()); b.append("."); b.append(getNameCol()); b.append(" and ");
      b.append(getPrivilegeTable()); b.append("."); b.append(getPrivSetIdCol()); b.append("=");
      b.append(privSetId);
      ResultSet rset = statement.executeQuery(b.toString());
      while(rset.next()) {
        populatePrivileges(rset, set);
      }
      close(connection, statement);
      //Return the populated set
      return new PrivilegeSet(privSetId, null, null, 
        set);
    }
    catch(Exception e) {
      error(e);
      throw new ApplicationException(e);
    }
  }

  /**
   * Stores an open session of the user: its origin hash, internet address and name and start
   * date (the context object is not stored).
   */
  public void registerUser(UserContext cnxt) throws ApplicationException {
    try {
      Connection connection =
        RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
      PreparedStatement statement = connection.prepareStatement(
          createInsertQuery(getUserSessionTable(),
              new String[] {getUserIdCol(), getOriginCol(), getINETAddressCol(), getINETNameCol(), getStartDateCol()},
              new String[] {"?", "?", "?", "?", "?"}));
      statement.setInt(1, cnxt.getUserId());
      statement.setString(2, cnxt.getOriginHash());
      statement.setString(3, cnxt.getInetAddress());
      statement.setString(4, cnxt.getInetName());
      statement.setTimestamp(5, cnxt.getStartDate() != null ? new Timestamp(cnxt.getStartDate().getTime()) : null);
      statement.executeUpdate();
      close(connection, statement);
    }
    catch(SQLException e) {
      throw new ApplicationException(e);
    }
  }

  /**
   * Removes the session of the user with the context's origin hash.
   */
  public void deregisterUser(UserContext cnxt) throws ApplicationException {
    try {
      Connection connection =
        RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
      PreparedStatement statement = connection.prepareStatement(
          createDeleteQuery(getUserSessionTable(),
              new String[][] {
              new String[] {getUserIdCol(), "?"},
              new String[] {getOriginCol(), "?"}
          }));
      statement.setInt(1, cnxt.getUserId());
      statement.setString(2, cnxt.getOriginHash());
      statement.executeUpdate();
      close(connection, statement);
    }
    catch(SQLException e) {
      throw new ApplicationException(e);
    }
  }

  /**
   * Returns the open sessions of the user, as registered.
   */
  public Collection<UserContext> getOpenRegisteredUser(final int user) throws ApplicationException {
    try {
      Connection connection =
        RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
      PreparedStatement statement = connection.prepareStatement(
          "select * from " + getUserSessionTable() + " where " + getUserIdCol() + "=?");
      statement.setInt(1, user);
      ResultSet rset = statement.executeQuery();
      Vector<UserContext> contexts = new Vector<UserContext>();
      while(rset.next()) {
        UserContext c = new UserContext(user, rset.getString(getOriginCol()),
            rset.getString(getINETAddressCol()), rset.getString(getINETNameCol()));
        c.setStartDate(rset.getTimestamp(getStartDateCol()));
        contexts.add(c);
      }
      close(connection, statement);
      return contexts;
    }
    catch(SQLException e) {
      throw new ApplicationException(e);
    }
  }
  
  public String getCreatorId() {
    return null;
  }
  
  /**
   * Return the groups of which every one of the given users is a member.
   */
  public GroupList getSharedGroups(final int [] userIds) throws ApplicationException {
    StringBuffer b = new StringBuffer(getGroupsQuery());
    b.append(" and "); b.append(getUserGroupMembersTable()); b.append("."); b.append(getUserIdCol()); b.append(" in (");
    for(int i = 0; i < userIds.length; i++) {
      b.append(i > 0 ? ",?" : "?");
    }
    b.append(") group by ");
    b.append(getUserGroupTable()); b.append("."); b.append(getGroupIdCol()); b.append(",");
    b.append(getUserGroupTable()); b.append("."); b.append(getNameCol()); b.append(",");
    b.append(getUserGroupTable()); b.append("."); b.append(getDescriptionCol());
    b.append(" having count(*)=?");
    int [] values = new int[userIds.length + 1];
    System.arraycopy(userIds, 0, values, 0, userIds.length);
    values[userIds.length] = userIds.length;
    return getGroups(b.toString(), values);
  }

  /**
   * Return all of the groups assigned to a user.
   */
  public GroupList getGroups(int userId) throws ApplicationException {
    return getGroups(getGroupsQuery() + " and " + getUserGroupMembersTable() + "." + getUserIdCol() + "=?",
        new int[] {userId});
  }

  /**
   * Return the roles given to the groups of which the user is a member, each granting or
   * denying the user the privileges of its set.
   */
  public RoleList getRoles(final int userId) throws ApplicationException {
    StringBuffer b = new StringBuffer();
    b.append(getGroupRolesTable()); b.append("."); b.append(getGroupIdCol()); b.append(" in (select ");
    b.append(getUserGroupTable()); b.append("."); b.append(getGroupIdCol()); b.append(" from ");
    b.append(getUserGroupTable()); b.append(","); b.append(getUserGroupMembersTable()); b.append(" where ");
    b.append(getUserGroupTable()); b.append("."); b.append(getGroupIdCol()); b.append("=");
    b.append(getUserGroupMembersTable()); b.append("."); b.append(getGroupIdCol()); b.append(" and ");
    b.append(getUserGroupMembersTable()); b.append("."); b.append(getUserIdCol()); b.append("=?)");
    return getRoles(b.toString(), userId, getUser(userId));
  }

  public boolean removeUserFromGroup(final int groupId, final int userId) throws ApplicationException {
    return update(createDeleteQuery(getUserGroupMembersTable(),
        new String[][] {
        new String[] {getGroupIdCol(), "?"},
        new String[] {getUserIdCol(), "?"}
    }), groupId, userId) > 0;
  }
  public boolean addUserToGroup(final int groupId, final int userId) throws ApplicationException {
    return update(createInsertQuery(getUserGroupMembersTable(),
        new String[] {getGroupIdCol(), getUserIdCol()},
        new String[] {"?", "?"}), groupId, userId) > 0;
  }

  public boolean removeRoleFromGroup(final int groupId, final int roleId) throws ApplicationException {
    return update(createDeleteQuery(getGroupRolesTable(),
        new String[][] {
        new String[] {getGroupIdCol(), "?"},
        new String[] {getRoleIdCol(), "?"}
    }), groupId, roleId) > 0;
  }

  public boolean addRoleToGroup(final int groupId, final int roleId) throws ApplicationException {
    return update(createInsertQuery(getGroupRolesTable(),
        new String[] {getGroupIdCol(), getRoleIdCol()},
        new String[] {"?", "?"}), groupId, roleId) > 0;
  }

  /**
   * Creates the user's default group, named after the user and with the user as its member;
   * the roles given to it are the user's roles.
   */
  protected void createDefaultRole(int userId, Connection con)
    throws ApplicationException {
    try {
      con.setAutoCommit(false);
      int groupId = createSequence(getUserGroupTable(), getSequenceTable(), con);
      PreparedStatement statement = con.prepareStatement(
          "select " + getNameCol() + " from " + getUserTable() + " where " + getUserIdCol() + "=?");
      statement.setInt(1, userId);
      ResultSet rset = statement.executeQuery();
      rset.next();
      String name = rset.getString(1);
      closeStatement(statement);

      statement = con.prepareStatement(
          createInsertQuery(getUserGroupTable(),
              new String[] {getGroupIdCol(), getUserIdCol(), getNameCol(), getDescriptionCol()},
              new String[] {"?", "?", "?", "?"}));
      statement.setInt(1, groupId);
      statement.setInt(2, userId);
      statement.setString(3, name);
      statement.setString(4, "User Default Group");
      statement.executeUpdate();
      closeStatement(statement);

      statement = con.prepareStatement(
          createInsertQuery(getUserGroupMembersTable(),
              new String[] {getGroupIdCol(), getUserIdCol()},
              new String[] {"?", "?"}));
      statement.setInt(1, groupId);
      statement.setInt(2, userId);
      statement.executeUpdate();
      closeStatement(statement);
      con.commit();
    }
    catch(SQLException e) {
      throw new ApplicationException(e);
    }
  }

  /**
   * The groups joined with their members, for a condition on the members to be appended.
   */
  private String getGroupsQuery() {
    StringBuffer b = new StringBuffer("select ");
    b.append(getUserGroupTable()); b.append("."); b.append(getGroupIdCol()); b.append(",");
    b.append(getUserGroupTable()); b.append("."); b.append(getNameCol()); b.append(",");
    b.append(getUserGroupTable()); b.append("."); b.append(getDescriptionCol()); b.append(" from ");
    b.append(getUserGroupTable()); b.append(","); b.append(getUserGroupMembersTable()); b.append(" where ");
    b.append(getUserGroupTable()); b.append("."); b.append(getGroupIdCol()); b.append("=");
    b.append(getUserGroupMembersTable()); b.append("."); b.append(getGroupIdCol());
    return b.toString();
  }

  /**
   * Reads the groups the query selects with the given values, each with its roles.
   */
  private GroupList getGroups(String sql, int [] values) throws ApplicationException {
    try {
      Connection connection =
        RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
      PreparedStatement statement = connection.prepareStatement(sql);
      for(int i = 0; i < values.length; i++) {
        statement.setInt(i + 1, values[i]);
      }
      ResultSet rset = statement.executeQuery();
      GroupList groups = new GroupList();
      while(rset.next()) {
        int id = rset.getInt(getGroupIdCol());
        Group g = new Group(rset.getString(getNameCol()), rset.getString(getDescriptionCol()),
            getRoles(getGroupRolesTable() + "." + getGroupIdCol() + "=?", id, null));
        g.setGroupId(id);
        groups.add(g);
      }
      close(connection, statement);
      return groups;
    }
    catch(SQLException e) {
      throw new ApplicationException(e);
    }
  }

  /**
   * Reads the roles given to groups under the condition on the group role table with the given
   * value; with a user, each role holds its privilege set for that user.
   */
  private RoleList getRoles(String condition, int value, User user) throws ApplicationException {
    try {
      Connection connection =
        RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
      PreparedStatement statement = connection.prepareStatement(
          "select distinct role.* from role," + getGroupRolesTable() + " where role." + getRoleIdCol() +
          "=" + getGroupRolesTable() + "." + getRoleIdCol() + " and " + condition);
      statement.setInt(1, value);
      ResultSet rset = statement.executeQuery();
      RoleList roles = new RoleList();
      while(rset.next()) {
        Role r = populateRole(rset);
        if(user != null) {
          Role ur = new Role(r.getName(), getPrivilegeSet(r.getRoleId()), user);
          ur.setRoleId(r.getRoleId());
          ur.setDescription(r.getDescription());
          r = ur;
        }
        roles.add(r);
      }
      close(connection, statement);
      return roles;
    }
    catch(Exception e) {
      throw new ApplicationException(e);
    }
  }

  /**
   * Closes the statement and returns the connection, logging a failure to do so.
   */
  private void closeQuietly(Connection connection, Statement statement) {
    if(connection == null) {
      return;
    }
    try {
      close(connection, statement);
    }
    catch(Exception e) {
      error(e);
    }
  }

  /**
   * Runs an insert or delete taking two ids; returns the number of rows changed.
   */
  private int update(String sql, int first, int second) throws ApplicationException {
    try {
      Connection connection =
        RDBConnectionManager.getInstance().getConnection(
            "USER_CONTEXT");
      PreparedStatement statement = connection.prepareStatement(sql);
      statement.setInt(1, first);
      statement.setInt(2, second);
      int count = statement.executeUpdate();
      close(connection, statement);
      return count;
    }
    catch(SQLException e) {
      throw new ApplicationException(e);
    }
  }
  
  public long getContextPrivileges(final int primaryId, final int requestingId) {
    return Long.MAX_VALUE;
  }

  /**
   * Get the table used to store default roles which are assigned to users.
   */
  protected String getDefaultRoleTable() { return "user_default_role"; }

  /**
   * Get the table in which user records are stored.
   */
  protected String getUserTable() { return "user";}

  /**
   * Get the table in which a user's preferences are stored.
   */
  protected String getUserPreferenceTable() { return "user_preferences"; }

  /**
   * Get the table in which the users' open sessions are stored.
   */
  protected String getUserSessionTable() { return "user_session"; }

  /**
   * Get the table in which a user's preference blobs stored under SQL blob areas are stored.
   */
  protected String getUserPreferenceBlobsTable() { return "user_preference_blobs"; }

  /**
   * Get the table in which a users default roles are stored.
   */
  protected String getUserDefaultRoleTable() { return "user_default_role"; }
  
  /**
   * Get the table in which a users assigned roles are stored.
   */
  protected String getUserRoleTable() { return "user_role"; }

  /**
   * Get the table in which a users assigned groups are stored.
   */
  protected String getUserGroupTable() { return "user_group"; }

  /**
   * Get the table in which group memberships are stored.
   */
  protected String getUserGroupMembersTable() { return "user_group_members"; }

  /**
   * Get the table used to store sequences.
   */
  protected String getSequenceTable() {  return "user_sequence";  }

  /**
   * Get the table in use for default privileges.
   */
  protected String getPrivilegeValueTable() { return "default_privilege";  }
  
  /**
   * Get the table in use for privileges.
   */
  protected String getPrivilegeTable() { return "privilege";  }

  /**
   * Get the table in use for roles and groups.
   */
  protected String getGroupRolesTable() { return "user_group_role";  }

  protected String getUserDefaultPreferenceTable() { return"user_default_preferences"; }

  protected String getRoleIdCol() { return "role_id"; }

  /**
   * Get the group id column name.
   */
  protected String getGroupIdCol() { return "group_id"; }

  protected String getValueCol() { return "value"; }
  protected String getValueTypeCol() { return "value_type"; }
  protected String getMimeTypeCol() { return "mime_type"; }
  
  /**
   * Get the name of a column in which user names are stored.
   */
  protected String getNameCol() { return "name"; }

  /**
   * Get the name of a column in which user ids are stored.
   */
  protected String getUserIdCol() { return "user_id"; }

  /**
   * Get the column in which user passwords are stored.
   */
  protected String getUserPasswdCol() { return "password"; }
  
  /**
   * Get the description column name.
   */
  protected String getDescriptionCol() { return "description"; }

  /**
   * Get the id column name for a privilege set.
   */
  protected String getPrivSetIdCol() { return "priv_set_id"; }

  /**
   * Get the user preference id.
   */
  protected String getPreferenceIdCol() { return "preference_id"; }

  protected String getOriginCol() { return "originHash"; }

  protected String getINETAddressCol() { return "inetAddress"; }

  protected String getINETNameCol() { return "inetName"; }

  protected String getContextCol() { return "context"; }
  
  protected String getStartDateCol() { return "startDate"; }
  protected String getEndDateCol() { return "endDate"; }
  protected String getTypeCol() { return "type"; }

  /**
   * Returns true if the user database exists. If it does not and create is
   * set, the database is created from the default SQL script.
   */
  public static boolean testRDBExist(final boolean create) {
    Connection c = null;
    Statement s = null;
    try {
      c = RDBConnectionManager.getInstance().getConnection("USER_CONTEXT");
      if(c == null) {
        return false;
      }
      else {
        s = c.createStatement();
        ResultSet set = s.executeQuery("Select * from user");
        s.close();
        RDBConnectionManager.getInstance().closeConnection(c);
        if(set == null) {
          return false;
        }
        else {
          return true;
        }
      }
    }
    catch(Exception e) {
      try { if(s != null) s.close(); } catch(Exception se) { se.printStackTrace(); }
      try { if(c != null) RDBConnectionManager.getInstance().closeConnection(c); } catch(Exception ce) { ce.printStackTrace(); }
      if(c != null && create) {
        try { 
            URL u = ApplicationManager.getClassLoader().getResource(DEFAULT_SQL);
            if(u != null) {
              RDBConnectionManager.getInstance().executeUrl("USER_CONTEXT", u);
              return true;
            }
            return false;
        } catch(Exception se) { se.printStackTrace(); return false; }
      }
      else
        return false;
    }
  }
  
  protected PrivilegeSet populatePrivilege(ResultSet set) throws SQLException {
      PrivilegeSet u = null;
    return u;
  }
        
  protected ParameterSet populateParameterSet(ResultSet set) throws SQLException {
      ParameterSet u = null;
    return u;
  }
  protected User populateUser(ResultSet set) throws SQLException {
    int id = set.getInt(getUserIdCol());
    String name = set.getString(getNameCol());
    String passw = set.getString(getUserPasswdCol());
    String desc = set.getString(getDescriptionCol());
    int setId = set.getInt(getPrivSetIdCol());
    return new User(this, id, name, new String(Base64.decode(passw)), desc, setId);
  }
  
  protected void populatePrivileges(ResultSet rset, ParameterSet set) throws SQLException {
    set.add(rset.getString(getNameCol()), rset.getString("privVal"));
  }

  protected Role populateRole(ResultSet rset) throws SQLException {
    int id = rset.getInt(getRoleIdCol());
    Role r = new Role(id);
    r.setName(rset.getString(getNameCol()));
    r.setDescription(rset.getString(getDescriptionCol()));
    return r;
  }

  public static void main(String [] args) {
    try {
      ApplicationManager.getInstance().switchLogLevel("+debug,+trace,+sql");
      //Registered as the constructors register it, so they open the primed store
      RDBConnectionManager.getInstance().addPool(
              "jdbc:hsqldb:file:./user/test",
              "USER_CONTEXT");


      //Prime the test database
      URL url = ApplicationManager.getInstance().getClassLoader().getResource(DEFAULT_SQL);
      RDBConnectionManager.getInstance().executeUrl(
          "USER_CONTEXT",
          url,
          null);
      url = ApplicationManager.getInstance().getClassLoader().getResource("au/jalrara/sql/individual.sql");
      RDBConnectionManager.getInstance().executeUrl(
          "USER_CONTEXT",
          url,
          null);
    }
    catch(Exception se) {
      se.printStackTrace();
    }
  }

}
