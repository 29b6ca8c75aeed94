/*
 * Acts as the process-wide singleton that sets up the local user, detects the operating system and
 * Java version, holds configuration groups, and forwards policy checks. The constructor runs
 * initialise, which builds the LocalUser from system properties, picks a temporary directory and
 * invisible prefix by OS name, and parses java.version into static fields. Configuration lives in
 * a lazily created GroupedProperties keyed by group name: loadConfiguration fills a group from a
 * file, and evaluateConfiguration applies proxy or logging settings from it. The contextApp string
 * is shared state, because it names both the default configuration group and the user environment
 * that LocalUser returns. Policy, role, privilege and permission tests go to an optional
 * ContextPolicyManager and grant access when it is absent, while verifyCompatability denies.
 */
package au.jalrara.app;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.text.SequenceFormat;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.user.ContextPolicyManager;
import au.jalrara.app.user.PreferenceManagerInterface;
import au.jalrara.app.user.Role;
import au.jalrara.app.user.RoleList;
import au.jalrara.app.user.User;
import au.jalrara.app.user.UserEnvironmentManager;
import au.jalrara.app.util.ImageLoader;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.Logger;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.containers.GroupMap;
import au.jalrara.app.util.containers.GroupedProperties;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.acl.Permission;

public class ApplicationManager extends Loggable implements ContextPolicyManager, StateListener {

    /**
     * Singleton holder, filled lazily by getInstance; it stays null until the first call that
     * succeeds.
     */
    private static ApplicationManager _THIS = null;

    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final String PATH_SEPARATOR = System.getProperty("path.separator");

    public static final String TIME_ZONE = System.getProperty("user.timezone");

    public static final String MSWIN_FILE_SEPARATOR = "\\";

    public static final String NIX_FILE_SEPARATOR = "/";

    public static final String OS_ARCH = System.getProperty("os.arch");

    public static final String OS_VERSION = System.getProperty("os.version");

    public static final String OS_NAME = System.getProperty("os.name");

    /**
     * Chosen once at class load: an OS name that begins with "ms" in any case gets "del", and any
     * other name gets "rm -fR".
     */
    public static final String DEFAULT_DELETE = ApplicationManager.OS_NAME.toLowerCase().startsWith("ms") ? "del" : "rm -fR";

    /**
     * Overwritten by initialise: it becomes "." for OS names starting with Linux, Solaris or
     * MacOs, and stays empty for any other name.
     */
    public static String DEFAULT_INVISIBLE_PREFIX = "";

    public static String NIX_INVISIBLE_PREFIX = ".";

    public static String MSWIN_INVISIBLE_PREFIX = "Application Data/";

    /**
     * The Java version parts are parsed from java.version in initialise and stay 0 when a part
     * can't be read; they are static but read through the instance getters.
     */
    private static int JAVA_MAJOR_VERSION = 0;

    private static int JAVA_MINOR_VERSION = 0;

    private static int JAVA_RELEASE_VERSION = 0;

    public static final String DEFAULT_CONFIG_SUFFIX = ".properties";

    /**
     * Known configuration file suffixes, with DEFAULT_CONFIG_SUFFIX first.
     */
    public static final String[] CONFIG_SUFFICES = { DEFAULT_CONFIG_SUFFIX, ".cfg", ".ini", "conf", ".props" };

    /**
     * The file that the no-argument loadConfiguration reads into the "app-context" group.
     */
    private static String DEFAULT_FILENAME = "app.conf";

    /**
     * Optional delegate for the policy, role, privilege, permission and compatibility tests; while
     * it is null, those tests return fixed answers.
     */
    protected ContextPolicyManager policyContextManager = null;

    protected IndexedProperties configuration;

    protected GroupedProperties configurationGroups;

    public static SequenceFormat VERSIONFORMATTER = SequenceFormat.FORMAT3;

    /**
     * Built in initialise from user.name, user.home and user.dir; its environment is looked up by
     * the current contextApp.
     */
    private LocalUser currentUser = null;

    private User remoteUser = null;

    /**
     * When this is not valid, getAssignedWorkingDirectory falls back to the current user's work
     * directory.
     */
    private String assignedWorkingDirectory = null;

    private String contextApp = "app-context"; // private to each context (system-context or app-context)

    /**
     * Private, so other code reaches the object through getInstance; initialise runs before the
     * instance is stored.
     */
    private ApplicationManager() {
        initialise();
    }

    /**
     * Starts as this class's own loader; getInstance loads the class through whatever loader is
     * set here.
     */
    protected static ClassLoader classLoader = ApplicationManager.class.getClassLoader();

    public static ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * The set Operation is just a convenience for classLoader not null testing, it will fall back to default loading.
     */
    public static void setClassLoader(ClassLoader cl) {
        if ( cl == null ) {
            classLoader = ApplicationManager.class.getClassLoader();
        }
        else {
            classLoader = cl;
        }
    }

    /**
     * Returns the cached instance, or on the first call loads this class through the current
     * classLoader and creates it reflectively. Any exception in that step returns null instead of
     * propagating, so callers must handle null.
     */
    public static ApplicationManager getInstance() {
        try {
            return _THIS == null ? (_THIS = (ApplicationManager) ApplicationManager.getClassLoader().loadClass("au.jalrara.app.ApplicationManager").newInstance()) : _THIS;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * shutdown the Application immediately
     */
    public void shutdown() {
        shutdown(false);
    }

    /**
     * shutdown the Application immediately
     * pass true if you hit an error
     */
    public void shutdown(boolean error) {
        // Error shutdowns log at WARN and normal ones at MAJOR. The logs are released before the
        // user environment is saved, and the environment is saved only on a normal exit; the exit
        // code is 1 for an error and 0 otherwise.
        log("Shutting Down ...", (error ? WARN : MAJOR));
        LogManager.release();
        if (!error) {
            getCurrentUser().getUserEnvironment().save();
        }
        System.exit(error ? 1 : 0);
    }

    /**
     * shutdown the Application immediately
     * pass a non zero code if you hit an error
     */
    public void shutdown(int error) {
        // Any positive code logs at WARN, but only exactly 0 saves the user environment. A
        // negative code logs at MAJOR, skips the save, and is passed to System.exit unchanged.
        log("Shutting Down ...", (error > 0 ? WARN : MAJOR));
        LogManager.release();
        if (error == 0) {
            getCurrentUser().getUserEnvironment().save();
        }
        System.exit(error);
    }

    /**
     * shutdown the Application immediately
     * simply bypass everthing and release any log
     */
    public void shutdownNoTouch() {
        // Only logs and releases the logs; the user environment is not saved and the exit code is
        // always 0.
        log("Shutting Down ...", "(not touching environment)", INFO);
        LogManager.release();
        System.exit(0);
    }

    protected void initialise() {
        // Limits logging to these levels at start-up; a -log argument or the LOGGING configuration
        // entry can switch them later.
        switchLogLevel("panic,fatal,warn,error");
        //      Create current user, but don't initialise it
        currentUser = new LocalUser(System.getProperty("user.name"));
        currentUser.setHomeDir(System.getProperty("user.home"));
        currentUser.setWorkDir(System.getProperty("user.dir"));
        // The temporary directory is picked by OS name prefix. Linux and Solaris use /tmp. MacOs
        // tries a tmp folder under home and falls back to the work directory if that throws. Every
        // other name uses the work directory and an empty prefix.
        if (OS_NAME.startsWith("Linux") || OS_NAME.startsWith("Solaris")) {
            currentUser.setTmpDir("/tmp");
            ApplicationManager.DEFAULT_INVISIBLE_PREFIX = ".";
        }
        else if (OS_NAME.startsWith("MacOs")) {
            try {
                // The result of mkdir is ignored; only an exception switches to the work-directory
                // fallback.
                new java.io.File(NetIOUtils.conformPath(currentUser.getHomeDir(), "tmp")).mkdir();
                currentUser.setTmpDir(NetIOUtils.conformPath(currentUser.getHomeDir(), "tmp"));
            }
            catch (Exception e) {
                currentUser.setTmpDir(currentUser.getWorkDir());
            }
            ApplicationManager.DEFAULT_INVISIBLE_PREFIX = ".";
        }
        else {
            currentUser.setTmpDir(currentUser.getWorkDir());
            ApplicationManager.DEFAULT_INVISIBLE_PREFIX = "";
        }
        log(this, "init", "Started on: " + OS_NAME + " at:" + Formatting.timestamp(), INFO);
        log(this, "init", "Home dir: " + currentUser.getHomeDir() + " - work dir: " + currentUser.getWorkDir(), INFO);
        String ver = System.getProperty("java.version");
        log(this, "init", "Java spec version: " + ver, INFO);
        // With exactly two parts, only the major version is set, from the first part. With fewer
        // than two, nothing is set and a message is logged. Three or more parts go through the
        // branch below.
        String vers[] = StringSupport.split(ver, ".");
        if (vers.length < 3 && vers.length > 1) {
            ApplicationManager.JAVA_MAJOR_VERSION = Integer.valueOf(vers[0]).intValue();
        }
        else if (vers.length < 2) {
            log(this, "init", "Java version could not be parsed!", INFO);
        }
        else {

            // A leading "1" is skipped. For example, "1.8.0_202" gives major 8; the next part
            // "0_202" is then split on "_" into minor 0 and release 202. "11.0.2" gives major 11
            // and minor 0, with the release left at 0.
            int start = 0; // java numbering //       1.2.#.# // new sun jdk numbering #.#.#_#

            if ("1".equals(vers[start])) {
                start++;
            }
            ApplicationManager.JAVA_MAJOR_VERSION = Integer.valueOf(vers[start++]).intValue();
            vers = StringSupport.split(vers[start], "_");
            if (vers.length < 2) {
                // no release part after '_'
                try {
                    ApplicationManager.JAVA_MINOR_VERSION = Integer.valueOf(vers[0]).intValue();
                }
                catch (Exception e) {
                }
            }
            else {
                ApplicationManager.JAVA_MINOR_VERSION = Integer.valueOf(vers[0]).intValue();
                ApplicationManager.JAVA_RELEASE_VERSION = Integer.valueOf(vers[1]).intValue();
            }
        }
    }

    /**
     * Logs under the given class with the fixed method label "-static", no throwable and no stack
     * trace.
     */
    public void log(int level, Class clazz, String message) {
        log(clazz, "-static", message, null, false, level);
    }

    public void log(int level, Class clazz, String method, String message) {
        log(clazz, method, message, null, false, level);
    }

    public void error(Class clazz, String message, Throwable t, boolean trace) {
        log(clazz, "-static", message, t, trace, ERROR);
    }

    /**
     * Logs at PANIC, then exits with code 1 through shutdown(true), so the user environment is not
     * saved.
     */
    public void panic(String msg) {
        log(getClass(), "-static", "Fatal Error: " + msg, null, false, PANIC);
        shutdown(true);
    }

    public void switchLogLevel(String levels) {
        LogManager.getInstance().switchLogLevel(levels);
    }

    public boolean isLevelEnabled(int level) {
        return logger().isLevelEnabled(level);
    }

    /**
     * Loads DEFAULT_FILENAME into the literal "app-context" group, which does not follow
     * setContext.
     */
    protected boolean loadConfiguration() {
        return loadConfiguration("app-context", DEFAULT_FILENAME);
    }

    public boolean loadConfiguration(String finame, boolean replace) {
        return loadConfiguration("app-context", finame, replace);
    }

    /**
     * Loads the file into the named group and returns true. Any exception while fetching the group
     * or loading it logs a warning, seeds the default entry and returns false.
     */
    public boolean loadConfiguration(String group, String finame, boolean replace) {
        if (replace) {
            try {
                getConfigurationGroup(group).load(finame);
                return true;
            }
            catch (Exception e) {
                log("Loading Configuration " + finame + " faild; " + e.getMessage(), WARN);
                createDefaultConfiguration();
                return false;
            }
        }
        // With replace false, the load outcome of the two-argument overload is returned.
        return loadConfiguration(group, finame);

    }

    /**
     * Fetches the group without asking for it to be created, then loads the file into it; any
     * exception leads to the same warning, default entry and false result.
     */
    protected boolean loadConfiguration(String group, String finame) {
        try {
            getConfigurationGroup(group).load(finame);
            return true;
        }
        catch (Exception e) {
            log("Loading Configuration " + finame + " faild; " + e.getMessage(), WARN);
            // The default entry goes into the contextApp group, which need not be the group that
            // failed to load.
            createDefaultConfiguration();
            return false;
        }
    }

    /**
     * Applies the settings of the given configuration group.
     * @param group
     */
    public void evaluateConfiguration(String group) {
        // For "system-context", the proxy is set only when use-web-proxy is exactly "true" and
        // both web-proxy-server and web-proxy-port are present; otherwise nothing changes.
        if ("system-context".equals(group)) {
            IndexedProperties prop = getConfigurationGroup(group);
            // maybe in private space
            if (prop == null) {
                // check if local, example preload app context information
                GroupMap gm = getCurrentUser().getUserEnvironment().getGroupMap(contextApp, null);
                // Looks up the copy stored in the user's environment under contextApp, without
                // creating the group.
                GroupedProperties map = (GroupedProperties) gm.getGroup(contextApp, GroupedProperties.class);
                prop = map.getProperties(group, false);
            }
            if (prop != null && prop.containsKey("use-web-proxy") && prop.getProperty("use-web-proxy").equals("true")) {
                String webProxyServer = prop.getProperty("web-proxy-server");
                String webProxyPort = prop.getProperty("web-proxy-port");
                if (webProxyServer != null && webProxyPort != null) {
                    NetIOUtils.setWebProxy(webProxyServer, webProxyPort);
                }
            }
        }
        else if ("app-context".equals(group)) {
            // For "app-context", this may open an extra action-command log file and switch the log
            // levels.
            IndexedProperties prop = getConfigurationGroup(group);
            // maybe in private space
            if (prop != null) {
                if (prop.contains("ACTIONCOMMAND_LOGFILE", true)) {
                    String log = prop.getProperty("ACTIONCOMMAND_LOGFILE", true);
                    // Parent folders of the log file are created first so the Logger can open it;
                    // a bare file name has no parent and is used as given.
                    java.io.File f = new java.io.File(log);
                    f = f.getParentFile();
                    if (f != null && !f.exists()) {
                        f.mkdirs();
                    }
                    // The new Logger is registered under DEFAULT_LOGGER.
                    LogManager.getInstance().add(LogManager.DEFAULT_LOGGER, new Logger(log));
                }
                // LOGGING holds a comma-separated level list in the form switchLogLevel takes,
                // such as "panic,fatal,warn,error".
                if (prop.contains("LOGGING", true)) {
                    String log = prop.getProperty("LOGGING", true);
                    switchLogLevel(log);
                }
            }
            // check if local, example preload app context information
            else {
                // When there is no app-context group, the private copy is only looked up and
                // reported in a warning; nothing is applied.
                GroupMap gm = getCurrentUser().getUserEnvironment().getGroupMap(contextApp, null);
                GroupedProperties map = (GroupedProperties) gm.getGroup(contextApp, GroupedProperties.class);
                prop = map.getProperties(group, false);
                warn("evaluateConfiguration", "What to do  with private group: " + group + " \n" + prop);
            }
        }
        else {
            // Any other group name only produces a warning.
            warn("evaluateConfiguration", "What to do  with: " + group);
        }
    }

    public IndexedProperties getConfiguration() {
        // Uses the group named by the current contextApp and asks for it to be created if missing;
        // the entry helpers below all act on this group.
        return getConfigurationGroup(contextApp, true);
    }

    public IndexedProperties getConfiguration(Class propType) {
        return getConfigurationGroup(contextApp, propType);
    }

    public Object removeConfigurationEntry(String name) {
        return getConfiguration().remove(name);
    }

    public Object addConfigurationEntry(String name, String content) {
        return getConfiguration().put(name, content);
    }

    public String getConfigurationEntry(String name) {
        return (String) getConfiguration().get(name);
    }

    protected void createDefaultConfiguration() {
        // Seeds a single entry, backup=true, in the current context group.
        getConfiguration().put("backup", "true");
    }

    public GroupedProperties getConfigurations() {
        // Created on first use with the contextApp value at that moment; later setContext calls
        // don't rename it.
        return configurationGroups == null ? (configurationGroups = new GroupedProperties(contextApp)) : configurationGroups;
    }

    public IndexedProperties getConfigurationGroup(String group) {
        return getConfigurationGroup(group, false);
    }

    public IndexedProperties getConfigurationGroup(String group, Class propType) {
        return getConfigurations().getProperties(group, propType);
    }

    public IndexedProperties getConfigurationGroup(String group, boolean create) {
        return getConfigurations().getProperties(group, create);
    }

    public boolean hasConfigurationGroup(String group) {
        return getConfigurations().containsKey(group);
    }

    protected IndexedProperties addConfigurationGroup(String group) {
        // Replaces any existing group of that name with a new, empty one.
        IndexedProperties p = new IndexedProperties();
        getConfigurations().put(group, p);
        return p;
    }

    public boolean hasUserGroupedProperties() {
        // Each link is checked, so this returns false instead of throwing when the user or the
        // environment is missing.
        if (currentUser != null && currentUser.getUserEnvironment() != null && currentUser.getUserEnvironment().hasGroupedProperties()) {
            return true;
        }
        return false;
    }

    public GroupedProperties getUserGroupedProperties() {
        // Only the user is null-checked here; call hasUserGroupedProperties first if the
        // environment may be absent.
        return (currentUser != null ? currentUser.getUserEnvironment().getGroupedProperties() : null);
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public PreferenceManagerInterface getPreferenceManager() {
        if (currentUser != null) {
            return currentUser.getUserEnvironment().getPreferenceManager();
        }
        return null;
    }

    public boolean hasPreferenceManager() {
        if (currentUser != null && currentUser.getUserEnvironment() != null && currentUser.getUserEnvironment().getPreferenceManager() != null) {
            return true;
        }
        return false;

    }

    /**
     *  Test local policy permissions
     */
    public boolean testPolicy(String item) {

        // The visual-component-export policy is granted outright whenever TRACE logging is
        // enabled, before any delegate is asked.
        if ("allow_visual-component-export".equals(item) && isLevelEnabled(TRACE)) {
            return true;
        }

        if (policyContextManager != null) {
            return policyContextManager.testPolicy(item);
        }
        // With no delegate, every policy is granted.
        return true;
    }

    /**
     * Test General Policy permission
     * @param item
     * @param context
     */
    public boolean testPolicy(String item, String context) {
        if (policyContextManager != null) {
            return policyContextManager.testPolicy(item, context);
        }
        return true;
    }

    /**
     * (Server role policy)
     * @param context
     */
    public boolean testRole(Role context) {
        if (policyContextManager != null) {
            return policyContextManager.testRole(context);
        }
        return true;
    }

    /**
     * (Server role policy)
     * @param role
     */
    public boolean testRole(RoleList role) {
        if (policyContextManager != null) {
            return policyContextManager.testRole(role);
        }
        return true;
    }

    /**
     * (Server role policy)
     * @param priv
     */
    public boolean testPrivilege(String priv) {
        if (policyContextManager != null) {
            return policyContextManager.testPrivilege(priv);
        }
        return true;
    }

    public boolean verifyCompatability(Object o) {
        if (policyContextManager != null) {
            return policyContextManager.verifyCompatability(o);
        }
        // With no delegate, compatibility is denied, which is the opposite of the other tests'
        // default.
        return false;
    }

    /**
     * (Extended access control Permission)
     * @param perm
     */
    public boolean testPermission(Permission perm) {
        if (policyContextManager != null) {
            return policyContextManager.testPermission(perm);
        }
        return true;
    }

    public ContextPolicyManager getPolicyContextManager() {
        return policyContextManager;
    }

    public void setPolicyContextManager(ContextPolicyManager policyContextManager) {
        this.policyContextManager = policyContextManager;
    }

    public synchronized long getMemoryUse() {
        return 0L;
    }

    public void stateChanged(StateEvent event) {
        if (event == null) {
            return;
        }
        if (event.isTimeout() && "ACTIONCOMMAND_SHUTDOWN".equals(event.getContext())) {
            shutdown(true);
        }
    }

    public String getUserLocalAppPath() {
        // The folder named by contextApp inside the user's application path.
        return NetIOUtils.conformPath(getCurrentUser().getUserEnvironment().getUserApplicationPath(), contextApp);
    }

    public String getUserLocalHiddenPath() {
        // On Linux-type systems the hidden root is "." under home; elsewhere it is "Application
        // Data/" under home.
        return NetIOUtils.conformPath(getCurrentUser().getHomeDir(), isLinuxType() ? ApplicationManager.NIX_INVISIBLE_PREFIX : ApplicationManager.MSWIN_INVISIBLE_PREFIX);
    }

    public String getUserLocalTmpPath() {
        // "tmp" is joined straight onto the prefix, which gives ".tmp" under home on Linux-type
        // systems and "Application Data/tmp" elsewhere.
        return NetIOUtils.conformPath(getCurrentUser().getHomeDir(), (isLinuxType() ? ApplicationManager.NIX_INVISIBLE_PREFIX : ApplicationManager.MSWIN_INVISIBLE_PREFIX) + "tmp");
    }

    public static String getLocalHiddenPrefix() {
        return isLinuxType() ? ApplicationManager.NIX_INVISIBLE_PREFIX : ApplicationManager.MSWIN_INVISIBLE_PREFIX;
    }

    //
    // operating system recognition
    //

    public static boolean isMSWIN() {
        // Any system not recognised as Mac OS X, Linux or Solaris counts as Windows.
        return !ApplicationManager.isLinuxType();
    }

    public static boolean isLinuxType() {
        if (isMacOSX() || isLinux() || isUnix()) {
            return true;
        }
        return false;
    }

    public static boolean isSolaris() {
        if (OS_NAME.indexOf("Solaris") > -1) {
            return true;
        }
        return false;
    }

    public static boolean isUnix() {
        // Solaris is the only Unix that is recognised.
        return isSolaris();
    }

    public static boolean isLinux() {
        if (OS_NAME.indexOf("Linux") > -1) {
            return true;
        }
        return false;
    }

    /**
     * @return Returns the JAVA_MAJOR_VERSION.
     */
    public int getJavaMajorVersion() {
        return ApplicationManager.JAVA_MAJOR_VERSION;
    }

    /**
     * @return Returns the JAVA_MINOR_VERSION.
     */
    public int getJavaMinorVersion() {
        return ApplicationManager.JAVA_MINOR_VERSION;
    }

    /**
     * @return Returns the JAVA_RELEASE_VERSION.
     */
    public int getJavaReleaseVersion() {
        return ApplicationManager.JAVA_RELEASE_VERSION;
    }

    public static boolean isMacOSX() {
        // "Mac" and an upper-case "X" must both occur anywhere in the name, as in "Mac OS X".
        if (OS_NAME.indexOf("Mac") > -1 && OS_NAME.indexOf("X") > -1) {
            return true;
        }
        return false;
    }

    /**
     * Opens the protected directory setters to the manager, and ties getUserEnvironment to the
     * manager's contextApp so each call reflects the latest setContext.
     */
    protected class LocalUser extends User {

        protected LocalUser(String username) {
            super(username);
        }

        protected void setWorkDir(String currentDir) {
            super.setWorkDir(currentDir);
        }

        protected void setHomeDir(String currentDir) {
            super.setHomeDir(currentDir);
        }

        protected void setTmpDir(String currentDir) {
            super.setTmpDir(currentDir);
        }

        public UserEnvironmentManager getUserEnvironment() {
            return super.getUserEnvironment(contextApp);
        }
    }

    public User getRemoteUser() {
        return remoteUser;
    }

    public void setRemoteUser(User remoteUser) {
        this.remoteUser = remoteUser;
    }

    /**
     * Get any assigned work directory, falling back to the current user's work directory
     */
    public String getAssignedWorkingDirectory() {
        // An assigned directory that fails valid falls back to the current user's work directory.
        return (!valid(assignedWorkingDirectory)) ? getCurrentUser().getWorkDir() : assignedWorkingDirectory;
    }

    public void setAssignedWorkingDirectory(String assignedWorkingDirectory) {
        info("setAssignedWorkingDirectory", "assigning work dir: " + assignedWorkingDirectory);
        this.assignedWorkingDirectory = assignedWorkingDirectory;
    }

    /**
     * Changes the group that getConfiguration uses, the environment LocalUser returns and the
     * paths built from it; an existing GroupedProperties keeps the name it was created with.
     */
    public void setContext(String app) {
        info("setContext", app);
        contextApp = app;
    }

    /**
     * Default ImageLoader backed by the AWT Toolkit; files are loaded through their absolute path
     * string.
     */
    private class ToolkitImageLoader implements ImageLoader {

        public Image loadImage(URL url) throws IOException {
            return Toolkit.getDefaultToolkit().createImage(url);
        }

        public Image loadImage(File file) throws IOException {
            return loadImage(file.getAbsolutePath());
        }

        public Image loadImage(String path) throws IOException {
            return Toolkit.getDefaultToolkit().createImage(path);
        }
    }

    protected ImageLoader imageLoader = null;

    public ImageLoader getImageLoader() {
        // Created lazily, so after setImageLoader(null) the next call builds a new Toolkit loader.
        return (imageLoader == null ? (imageLoader = new ToolkitImageLoader()) : imageLoader);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
