/*
 * Models one account as both a Principal and a BeanInfo. It holds the id, password, privilege set
 * id, names, directories and groups, keeps its roles inside a lazily made default group, and
 * describes its editable properties for bean tools. A user built with a UserManagerInterface
 * records that manager's creator id. From then on every guarded mutator demands a manager
 * reporting the same id, and the one-argument mutators, which pass null, throw on such a user.
 * Groups, the default group and the environment manager are created on first use and then reused.
 */
package au.jalrara.app.user;

import au.jalrara.app.Loggable;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.security.acl.NotOwnerException;

/**
 * 
 * This class represents a user of the system. 
 */

public class User extends Loggable implements java.security.Principal, BeanInfo
{
	/**
	 * Id held until one is assigned. The constructors that take no id pass it.
	 */
	public static final int UNSPECIFIED_USER_ID = -1;
	
	/**
	 * Stays UNSPECIFIED_USER_ID for users built by the name-only constructors or the constructors
	 * without an id, until setId assigns one.
	 */
	private int userId = UNSPECIFIED_USER_ID;
	
	public static final long serialVersionUID = 12345678901269L;
	
	/**
	 * Name of the role that getDefaultRole creates and looks up; it joins a literal with
	 * serialVersionUID, so every User instance holds the same value.
	 */
	private final String DEFAULTROLE = "DEFAULTROLE" + serialVersionUID;	
	
	private String password = null;
	/**
	 * Keeps PrivilegeSet.UNSPECIFIED_PRIVSET_ID when a name-only constructor is used;
	 * getDefaultRole builds its PrivilegeSet from this value.
	 */
	private int privSetId = PrivilegeSet.UNSPECIFIED_PRIVSET_ID;
	
	private String homeDir = null;
	private String tmpDir = null;
	private String currentDir = null;

    private String familyName = null; 
    private String firstName = null;	
    
    private GroupList groups = null;
    private Group defaultGroup;
    
    /**
     * Null means unguarded, so any caller may change the user; only the constructors taking a
     * UserManagerInterface set it, and nothing clears it.
     */
    private String creatorID = null;
    private UserEnvironmentManager userEnv;



	public User (String userName, String password, String description, int privSetId) {
		this(UNSPECIFIED_USER_ID,  userName,  password, description, privSetId);		
	}
    

	/**
	 * Writes the description through the superclass, which bypasses the guarded override;
	 * creatorID is still null at this point, because the creator constructors set it only after
	 * this one returns.
	 */
	public User(int userId, String userName, String password, String description, int privSetId) {
		this.userId = userId;
		this.setName(userName);
        this.password = password;
        super.setDescription(description);
        this.privSetId = privSetId;
	}	
	
	/**
	 * Leaves the id and privilege set id at their unspecified values and sets no creator id, so
	 * every setter works without a manager.
	 */
	protected User( String userName) {
		this.setName(userName);
	}	
	
	   
	/**
	 * Stores the manager's creator id after delegating, so later changes are accepted only through
	 * a manager reporting that same id.
	 */
	public User(UserManagerInterface creator, String userName, String password, String description, int privSetId) {
		this(UNSPECIFIED_USER_ID,  userName,  password, description, privSetId);	
		creatorID = creator.getCreatorId();
	}   
	
	public User(UserManagerInterface creator, int userId, String userName, String password, String description, int privSetId) {
		this(userId,  userName,  password, description, privSetId);	
		creatorID = creator.getCreatorId();
	}	
	
	protected User(UserManagerInterface creator, String userName) {
		this.setName(userName);
		creatorID = creator.getCreatorId();
	}	
	
	

    /**
     * Obtains the user Id for this user.
     *
     * @return    the user ID
     */
    public final int getId() {
        return userId;
    }
    
    /**
     * Unlike the two-argument overload this skips the creator check, so subclasses can change the
     * id even on a guarded user.
     */
    protected final void setId(int  userId) {        
        this.userId = userId;
    }    
 
    
    /**
     * Obtains the privilege set Id for this user.
     *
     * @return    the privilege set ID
     */
    public final int getPrivilegeSetId() {
        return privSetId;
    }
    
    /**
     * Passes no manager, so it throws IllegalArgumentException on any user that has a creator id.
     */
    public final void setPrivilegeSetId(int  privSetId) {        
        setPrivilegeSetId(privSetId,  null);
    }
    
    /**
     * Check shared by every mutator that takes a manager: with creatorID null it passes; otherwise
     * m must be non-null and m.getCreatorId() must equal creatorID, or IllegalArgumentException is
     * thrown before anything changes. For example, creator id "A" with m reporting "B" throws.
     */
    public final void setPrivilegeSetId(int  privSetId, UserManagerInterface m) {    
		if (creatorID != null) {
			if (m == null || !this.creatorID.equals(m.getCreatorId())) {
				throw new IllegalArgumentException("Cannot update, illegal id!");
			}
		}			
		this.privSetId = privSetId;
	}           
    

    protected final void setId(int  userId, UserManagerInterface m ) {        
		if (creatorID != null) {
			if (m == null || !this.creatorID.equals(m.getCreatorId())) {
				throw new IllegalArgumentException("Cannot update, illegal id!");
			}
		}
    	this.userId = userId;
	}
    
    
    public final void setDescription(String d) {
        setDescription(d, null);
    }    

    /**
     * Obtains the password for this user.
     *
     * @return    a string with the user's password.
     */
    public String getPassword() {
        return password;
    }    
    
    public final void setPassword(String password) {
        setPassword(password, null);
    }  
    
    
    public final void setDescription(String desc, UserManagerInterface m) {
		if (creatorID != null) {
			if (m == null || !this.creatorID.equals(m.getCreatorId())) {
				throw new IllegalArgumentException("Cannot update, illegal id!");
			}
		}    		
		super.setDescription(desc);
	}    
    

    public final void setPassword(String password, UserManagerInterface m) {
		if (creatorID != null) {
			if (m == null || !this.creatorID.equals(m.getCreatorId())) {
				throw new IllegalArgumentException("Cannot update, illegal id!");
			}
		}    		
    	this.password = password;
	}
    

	
	/**
	 * Pulls the password, description, privilege set id and id from u into this user, in that
	 * order. Each setter repeats the check with the same m, so once the first check passes none of
	 * them fails it. A null u passes the check and then throws NullPointerException on
	 * u.getPassword().
	 */
	public final void update(User u, UserManagerInterface m) {
		if (creatorID != null) {
			if (m == null || !this.creatorID.equals(m.getCreatorId())) {
				throw new IllegalArgumentException("Cannot update, illegal id!");
			}
		}
		setPassword(u.getPassword(), m);
		setDescription(u.getDescription(), m);
		setPrivilegeSetId(u.getPrivilegeSetId(), m);
		setId(u.getId(), m);
	}	
    	
	/**
	 * Reverse of update: pushes this user's fields into u. Only this user's creator id is checked
	 * first. Each setter on u then checks u's own creator id against m, so on a mismatch
	 * u.setPassword throws before any field of u changes.
	 */
	public final void copy(User u, UserManagerInterface m) {
		if (creatorID != null) {
			if (m == null || !this.creatorID.equals(m.getCreatorId())) {
				throw new IllegalArgumentException("Cannot update, illegal id!");
			}
		}
		u.setPassword(this.getPassword(), m);
		u.setDescription(this.getDescription(),m);
		u.setPrivilegeSetId(this.getPrivilegeSetId(),m);
		u.setId(this.getId(), m);
	}	
	
	
	
    public String getWorkDir() {
        return currentDir ;
    }
    
    protected void setWorkDir(String dir) {
        currentDir = dir;
    }
    
    public String getHomeDir() {
        return homeDir ;
    }
    
    protected void setHomeDir(String dir) {
        homeDir = dir;
    }
    
    public String getTmpDir() {
        return tmpDir ;
    }    
    protected void setTmpDir(String dir) {
        tmpDir = dir;
    }
    
    
    
    
    /**
     * Builds a new User through the public five-argument constructor instead of super.clone. The
     * copy therefore has no creator id, groups, names, directories or environment manager, and its
     * roles start empty in a new default group.
     */
    public Object clone() {
        return new User(userId, getName(), password, getDescription(), privSetId);
    }
    
    
    /**
     * Created on first access, so callers get a list even after setGroups(null); the default group
     * is never placed in this list.
     */
    public GroupList getGroups() {
		if(groups == null){
			groups = new GroupList();
		}
        return groups;   
    }
    
    public void addGroup(Group g) {
        addGroup(g, null);
    }    
    
    
    protected final void setGroups(GroupList d) {
        setGroups(d, null);
    }    
    
    public final Role getRole(String n) {
    	return getRoles().getRole(n);
    }
    
    /**
     * Every role accessor reads the role list of the default group, so roles live apart from the
     * GroupList returned by getGroups.
     */
    public RoleList getRoles() {
       return getDefaultGroup().getRoleList();   
    }
    
    protected RoleList getALlRoles() {
    	return getDefaultGroup().getRoleList();
    }
    
    public int getNumberOfRoles() {
    	return getDefaultGroup().getRoleList().size();
	}
     
    public Role roleAt(int i) {
    	return getDefaultGroup().getRoleList().roleAt(i);
	}       
    
    
    public final void addRole(Role g) {
        addRole(g, null);
    }    
    
    
    protected final void setRoles(RoleList d) {
        setRoles(d, null);
    }
    
    
    /**
     * On the first call the default role is missing, so a Role backed by a new PrivilegeSet with
     * the current privilege set id is built and added. Later calls find and return that role, so a
     * later privilege set id change is not reflected. If construction throws NotOwnerException,
     * nothing is added, null is returned and the next call tries again.
     */
    public Role getDefaultRole() {
		Role r = null;
		if(!getRoles().contains(DEFAULTROLE)) {
				try {
					r = new Role(DEFAULTROLE, new PrivilegeSet(this.getPrivilegeSetId(), DEFAULTROLE, null, null), this);
					getRoles().add(r);
				} catch (NotOwnerException e) {
	
				}
		} else {
		   r =  getRole(DEFAULTROLE);
		}
		return r;
	}    
    
    
    public final void addGroup(Group g, UserManagerInterface m) {
		if (creatorID != null) {
			if (m == null || !this.creatorID.equals(m.getCreatorId())) {
				throw new IllegalArgumentException("Cannot update, illegal id!");
			}
		}
        getGroups().add(g);
    }
    
    
        
    protected final void setGroups(GroupList d,  UserManagerInterface m ) {
		if (creatorID != null) {
			if (m == null || !this.creatorID.equals(m.getCreatorId())) {
				throw new IllegalArgumentException("Cannot update, illegal id!");
			}
		}
    	groups = d;
    }        
  
    public final void addRole(Role g, UserManagerInterface m) {
		if (creatorID != null) {
			if (m == null || !this.creatorID.equals(m.getCreatorId())) {
				throw new IllegalArgumentException("Cannot update, illegal id!");
			}
		}
		getRoles().add(g);
    }    
    
    
    protected final void setRoles(RoleList d,  UserManagerInterface m ) {
		if (creatorID != null) {
			if (m == null || !this.creatorID.equals(m.getCreatorId())) {
				throw new IllegalArgumentException("Cannot update, illegal id!");
			}
		}
		getDefaultGroup().setRoleList(d);
    } 
    
    
    
    /**
     * Created once and named after the user's name at that moment; a later rename does not change
     * the group's name.
     */
    protected Group getDefaultGroup() {
    	if(defaultGroup == null ){
    		defaultGroup = new Group(getName(), "User Default Group", new RoleList());
    	}
		return defaultGroup;
	}
    
   
    
    /**
     * Whichever overload runs first fixes the manager; later calls, including the one with
     * defaultContext, return it unchanged and ignore their argument.
     */
    public UserEnvironmentManager getUserEnvironment(){
    	if (userEnv == null){
    		userEnv = new UserEnvironmentManager(this);
    	}
    	return userEnv;
    }
    
    
    protected UserEnvironmentManager getUserEnvironment(String defaultContext){
    	if (userEnv == null){
    		userEnv = new UserEnvironmentManager(this, defaultContext);
    	}
    	return userEnv;
    }
    
    
      



	public String getFamilyName() {
		return familyName;
	}


	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}


	public String getFirstName() {
		return firstName;
	}


	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	
	/**
	 * Two users are equal when their ids and names match; creator ids are compared only when
	 * valid(creatorID) holds for this instance.
	 */
	public boolean equals(Object another) {
        if ( !(another instanceof User) ) {
            return false;
        }

        User u = (User) another;

        if (getId() != u.getId()) {
		  return false;
		}

		if (!getName().equals(u.getName())) {
		  return false;
		}
		
	    if ( valid(creatorID) && !creatorID.equals(u.creatorID) )  {
	        return false;
	     }		

        return true;
    }

	
	/*
	  * Get the BeanDescriptor for the properties
	  * @return the BeanDescriptor
	  */
	BeanDescriptor bdescriptor = null;
	/**
	 * Made once from the runtime class, so a subclass instance reports its subclass.
	 */
	public BeanDescriptor getBeanDescriptor() {
		if(bdescriptor == null) {
			bdescriptor = new BeanDescriptor(this.getClass());
		}
		return bdescriptor;
	}

	/**
	  * Get the PropertyDescriptors for the properties
	  * If we don't know the properties, 
      *                return null.
	  * @return the PropertyDescriptors
	  */
	PropertyDescriptor[] pDescriptors = null;
	/**
	 * Built on the first successful call and then cached. If a named getter or setter cannot be
	 * found, the IntrospectionException is logged through error, null is returned and the next
	 * call tries again.
	 */
	public  PropertyDescriptor[] getPropertyDescriptors()
	{
		try {
			if(pDescriptors == null) {
				// The directory setters are protected, so those descriptors are read-only.
				pDescriptors = new PropertyDescriptor[] {
								new PropertyDescriptor("User Name",  User.class,"getName", "setName"),
								new PropertyDescriptor("Password",  User.class,"getPassword", "setPassword"),    
								new PropertyDescriptor("First Name",  User.class,"getFirstName", "setFirstName"),  
								new PropertyDescriptor("Family Name",  User.class,"getFamilyName", "setFamilyName"),  
								new PropertyDescriptor("Description", User.class, "getDescription", "setDescription" ),   
								new PropertyDescriptor("Working Directory",  User.class,"getWorkDir", null),
								new PropertyDescriptor("Home Directory",  User.class,"getHomeDir", null),        
								new PropertyDescriptor("Temporary Directory",  User.class,"getTmpDir", null)        
								};	
			}
			return pDescriptors;
		} catch (java.beans.IntrospectionException ipe) {
			error(ipe);
			return null;
		}
	}         
	
    /**
     * Returning null from these BeanInfo methods tells the Introspector to work that information
     * out by its own analysis.
     */
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        return null; 
    }
    // Property indexes
    public int getDefaultPropertyIndex()
    {
        return 0;  // User Name
    }
    public int getDefaultEventIndex()
    { 
        return -1;   // no event is the default
    }
    public MethodDescriptor[] getMethodDescriptors()
    { 
        return null;
    }
    public BeanInfo[] getAdditionalBeanInfo()
    {
        return null; 
    }
    public Image getIcon(int iconKind)
    {
         return null;
    }
        

	
}
