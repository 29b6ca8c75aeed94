/*
 * Defines the permission names and numeric flags for user rights. The strings come in families: a
 * base name such as ALLOW_DELETE, plus derived names built by appending a suffix, e.g.
 * ALLOW_DELETE_GROUP_TYPE is "allow_delete-group". The long flags give each right its own bit from
 * 2^11 up to 2^41, above ALLOW_OFFSET, and a few combined flags add such bits together. Every
 * field of an interface is implicitly public, static and final, including the fields declared
 * without modifiers.
 */
package au.jalrara.app.user;

public interface UserConstants // user rights definitions
{
    public static final String STANDALONE_TYPE = "standalone";
    public static final String ISOLATED_TYPE = "isolated";

    public static final String ALLOW_SAVE = "allow_save";
    public final static String ALLOW = "allow";
    public final static  String ALLOW_MODIFY = "allow_modify";
    /**
     * Derived as ALLOW_MODIFY plus "-data", giving "allow_modify-data"; changing a base string
     * changes every name built from it.
     */
    public final static  String ALLOW_DATA_MOD_TYPE = ALLOW_MODIFY + "-data";    

    public final static  String ALLOW_EXTRACT = "allow_extract";
    public final static  String ALLOW_EXTRACT_DATA_TYPE = ALLOW_EXTRACT + "-data";
    
	public final static  String ALLOW_INTERACTIVE = "allow_interactive";
    public final static  String ALLOW_MANAGE = "allow_manage";
    public final static String ALLOW_MANAGE_USER_TYPE = ALLOW_MANAGE + "-user";
    public final static String ALLOW_MANGE_GROUP_TYPE = ALLOW_MANAGE + "group";
	public final static String ALLOW_MANAGE_PREF_TYPE = ALLOW_MANAGE + "-preferences";
	public final static String ALLOW_MANAGE_SYSTEM_TYPE = ALLOW_MANAGE + "-system";
    
    public static final String ALLOW_SAVE_PREF_TYPE = ALLOW_SAVE + "-preferences";
    /**
     * Joined with an underscore rather than a hyphen, so the value is "allow_debug", in the same
     * form as the base names.
     */
    public static final String ALLOW_DEBUG_TYPE = ALLOW + "_debug";
    
    public final static  String ALLOW_STOP = "allow_stop";  // stop a process or job
    public final static  String ALLOW_STOP_ALL_TYPE = ALLOW_STOP + "-all";
    
    public final static  String ALLOW_DELETE = "allow_delete";
    public final static  String ALLOW_DELETE_GROUP_TYPE = ALLOW_DELETE + "-group";
    public final static  String ALLOW_DELETE_ALL_TYPE = ALLOW_DELETE + "-all";
    
    // a chat type allows you to talk to anyone in your group
    public final static  String ALLOW_CHAT_TYPE = "allow_chat";
    public final static  String ALLOW_GROUP_CHAT_TYPE = ALLOW_CHAT_TYPE + "-group";
    public final static  String ALLOW_ALL_CHAT_TYPE = ALLOW_CHAT_TYPE + "-all";
    public final static  String ALLOW_REC_CHAT_TYPE =  ALLOW_CHAT_TYPE + "-receive";

    public final static  String ALLOW_MONITOR = "allow_monitor";
    public final static  String ALLOW_MON_CHAT_TYPE = ALLOW_MONITOR + "-chat";
    public final static  String ALLOW_MON_PRESENCE_TYPE = ALLOW_MONITOR + "-presents";

    public final static  String ALLOW_SSH_TYPE = "allow_ssh";
    public final static  String ALLOW_GUI = "allow_gui";
    
    public final static  String ALLOW_VIEW = "allow_view";
	public final static  String ALLOW_VIEW_DATA_TYPE = ALLOW_VIEW + "-data";
    public final static  String ALLOW_TEMPLATING_TYPE = "allow-templating";

    // creating a project/workflow
    public final static  String ALLOW_CREATE = "allow_create";
	public final static  String ALLOW_ONLY = "allow_only";
	// selecting a project/workflow
    public final static  String ALLOW_SELECTION = "allow_selection";

    public final static  String ALLOW_EDIT = "allow_edit";  // show me the edit panel	
    public final static  String ALLOW_EDIT_TIME_TYPE = ALLOW_EDIT + "-time";
    public final static String ALLOW_PREFERENCES_TYPE = "edit-preferences";
    public final static String ALLOW_EDIT_GROUPS_TYPE = "allow_edit-groups";
	public final static String ALLOW_EDIT_ROLES_TYPE = "allow_edit-roles";
	public final static String ALLOW_EDIT_PRIVILEGES_TYPE = "allow_edit-privilege-set";

    /**
     * The USER_ names are written out in full rather than built from a base constant, so they do
     * not follow changes to ALLOW_EDIT.
     */
    public final static  String USER_MODIFY = "allow_edituser";
	public final static  String USER_PREFERENCES = "allow_edituser-preferences";
    public final static  String USER_GROUP = "allow_edituser-group";
    public final static  String USER_PRIVILEGES = "allow_edituser-privileges";
    public final static  String USER_PRIVILEGESET = "allow_edituser-privilege-set";
    public final static  String USER_POLICY = "allow_edituser-policy";
	public final static  String USER_CREATE = "user-create";
    
    
    
	public final static  String USERS = "users";
	public final static  String USER = "user";        

    

    /**
     * Bits 0 to 10 stay free, because the first flag uses exponent ALLOW_OFFSET + 1; only the
     * combined flags below put the small values 1 and 2 there.
     */
    final int ALLOW_OFFSET = 10;
    /**
     * Math.pow returns a double that holds every power of two up to 2^41 exactly, so the cast
     * loses nothing; this flag is 2^11 = 2048. Because of the method call these fields are not
     * compile-time constants: they are set when the interface is initialized and cannot serve as
     * switch case labels.
     */
    final long ALLOW_MOD_FLAG = (long)Math.pow(2, (ALLOW_OFFSET+1)); 
    final long ALLOW_INTERACTIVE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 2));      
    final long ALLOW_SAVE_PREF_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 3));           
    final long ALLOW_DEBUG_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 4));               
    final long ALLOW_DELETE_ALL_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 5));         
    final long ALLOW_CHAT_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 6));               
    final long ALLOW_MANAGE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 7));     
    final long ALLOW_UPDATE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 8));     

    /**
     * Exponent ALLOW_OFFSET + 9 is not skipped, because ALLOW_TEMPLATING_FLAG below takes it; each
     * exponent from 11 to 41 belongs to exactly one flag.
     */
    final long ALLOW_SSH_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 10));                          

    final long ALLOW_ALL_CHAT_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 11));         
    final long ALLOW_RECORD_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 12));         
    final long ALLOW_MONITOR_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 13));                  
    final long ALLOW_PRESENCE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 14));           
    final long ALLOW_VIEW_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 15));      
              
    final long ALLOW_DELETE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 16));

    final long ALLOW_STOP_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 17));
    final long ALLOW_START_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 18));
    final long ALLOW_CREATE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 19));   
    final long ALLOW_COPY_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 20));        
    final long ALLOW_USER_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 21));    
    final long ALLOW_GROUP_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 22));        
    final long ALLOW_DATA_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 23));     
    final long ALLOW_SUSPEND_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 24));  
    final long ALLOW_RESUME_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 25));      
    
    final long ALLOW_TEMPLATING_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 9));         
    
    final long ALLOW_GROUP_CREATE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 26));
    final long ALLOW_GROUP_DELETE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 27)); 
    final long ALLOW_GROUP_UPDATE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 28));     
    final long ALLOW_ANY_CREATE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 29)); 
    final long ALLOW_ANY_DELETE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 30)); 
    /**
     * Highest single flag, 2^41, well inside the 63 value bits of a long.
     */
    final long ALLOW_ANY_UPDATE_FLAG = (long)Math.pow(2,(ALLOW_OFFSET + 31)); 
 
    
    /**
     * Adds distinct bits, so + acts like |: 2^31 + 2^17 + 1 = 2147614721. Every single flag is a
     * multiple of 2048, so the trailing 1 makes this value odd and unlike any plain sum of single
     * flags.
     */
    final long ALLOW_MANAGE_USER_FLAG = ALLOW_USER_FLAG + ALLOW_MANAGE_FLAG + 1;
    /**
     * Same pattern with 2: 2^32 + 2^17 + 2 = 4295098370, which also keeps it apart from
     * ALLOW_MANAGE_USER_FLAG in its low bits.
     */
    final long ALLOW_MANGE_GROUP_FLAG = ALLOW_GROUP_FLAG + ALLOW_MANAGE_FLAG + 2;

    /**
     * Carries no low marker, so this is exactly ALLOW_GROUP_FLAG | ALLOW_DELETE_FLAG, and a mask
     * test for either bit matches it.
     */
    final long ALLOW_DELETE_GROUP_FLAG = ALLOW_GROUP_FLAG + ALLOW_DELETE_FLAG;
    final long ALLOW_GROUP_CHAT_FLAG = ALLOW_GROUP_FLAG + ALLOW_CHAT_FLAG;
    
    
	/**
	 * Written without modifiers, yet like every interface field it is public static final.
	 */
	String CONTEXT_USER = "USER_CONTEXT";
   

}
