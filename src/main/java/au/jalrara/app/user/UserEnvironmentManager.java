package au.jalrara.app.user;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.containers.GroupMap;
import au.jalrara.app.util.containers.GroupedProperties;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is the intermediator between the Application and User-Environment.
 * Essentially, the environment is a form of file store and this class provides
 * the mechanism and tools to manage that store.
 * 
 */
public class UserEnvironmentManager extends Loggable {

	// Core properties for user application configuration by group
	protected GroupMap<String, GroupMap> configurationGroups;
	// Core properties for user application configuration
	protected IndexedProperties configuration;
	protected User user;
	protected String defaultPath = "csiro";
	protected String defaultContext = null;
	protected boolean invisible = true;
	protected PreferenceManagerInterface preferenceManager = null;
	protected PropertyChangeSupport propertyChangeSupport = null;
	protected DecimalFormat decimalFormat = new DecimalFormat();
	protected DateFormat DEFAULT_TIMESTAMPLONG = new SimpleDateFormat(
			"'Date:' dd MMM yyyy' 'HH:mm:ss' 'z");
	protected DateFormat DEFAULT_TIMESTAMPSHORT = new SimpleDateFormat(
			"dd/MM/yyyy' 'HH:mm:ss");
	/**
	 * formatTime always uses these active formats, which start as the defaults and can be replaced
	 * through the setters.
	 */
	protected DateFormat dateFormatLong = DEFAULT_TIMESTAMPLONG;
	protected DateFormat dateFormatShort = DEFAULT_TIMESTAMPSHORT;

	/**
	 * Both constructors reject a null user because every path is built from that user's home
	 * directory. They then load with no name fragments, so every entry in the application
	 * directory is read into the root group map.
	 */
	protected UserEnvironmentManager(User user) {
		if (user == null) {
			throw new IllegalArgumentException("User cannot be invalid!");
		}
		this.user = user;
		load((String) null, (String) null);
	}

	protected UserEnvironmentManager(User user, String defaultCnxt) {
		if (user == null) {
			throw new IllegalArgumentException("User cannot be invalid!");
		}
		this.user = user;
		// This must be set before load runs, because the first getGroupMap call names the root map
		// after this context. Changing the context later does not rename that map.
		this.defaultContext = defaultCnxt;
		load((String) null, (String) null);
	}

	public void setDefaultDirectory(String relative_path) {
		this.defaultPath = relative_path;
	}

	public String getDefaultDirectory() {
		return defaultPath;
	}

	public void setContextName(String gn) {
		defaultContext = gn;
	}

	public void setPropertiesName(String gn) {
		getProperties().setName(gn);
	}

	protected GroupMap<String, GroupMap> getGroupMap() {
		GroupMap map;
		if (configurationGroups == null) {
			configurationGroups = map = new GroupMap<String, GroupMap>(
					defaultContext);
		} else {
			map = configurationGroups;
		}
		return map;
	}

	public GroupedProperties getGroupedProperties() {
		return (GroupedProperties) getGroupMap().getDefaultGroup(
				GroupedProperties.class);
	}

	public boolean hasGroupMap(String context) {
		return getGroupMap().containsKey(context);
	}

	public GroupMap getGroupMap(String context) {
		return getGroupMap(context, false);
	}

	public void addGroupMap(String context, GroupMap map) {
		getGroupMap().add(context, map);
	}

	/**
	 * With create set, a missing context is added as GroupedProperties. Otherwise this only looks
	 * the context up and never adds a group.
	 */
	public GroupMap getGroupMap(String context, boolean create) {
		if (create) {
			return getGroupMap(context, GroupedProperties.class);
		}
		return getGroupMap().get(context);
	}

	/**
	 * A new group is added only when the context is absent; an existing group is returned whatever
	 * its class. If the class is null, or it cannot be instantiated or cast, a plain GroupMap is
	 * added instead, and the failure is logged.
	 */
	public GroupMap getGroupMap(String context, Class instanceOfGroupMap) {
		if (!getGroupMap().containsKey(context)) {
			GroupMap map = null;
			if (instanceOfGroupMap != null) {
				try {
					map = (GroupMap) instanceOfGroupMap.newInstance();
					map.setName(context);
					getGroupMap().add(context, map);
					return map;
				} catch (Exception e) {
					error("Failed creating instance!!", e);
				}
			}
			map = new GroupMap<String, IndexMap>(context);
			map.setName(context);
			getGroupMap().add(context, map);
			return map;
		} else {
			return getGroupMap().get(context);
		}
	}

	/**
	 * Get an IndexedProperties object for accessing users application
	 * persistence. If one does not exist will create a new one and return for
	 * latter updating.
	 * 
	 * @return an instance of class IndexedProperties.
	 */
	public IndexedProperties getProperties() {
		// The flat store is created unnamed on first use. save() writes it only once it has a
		// valid name, for example one set through setPropertiesName.
		IndexedProperties properties;
		if (configuration == null) {
			configuration = properties = new IndexedProperties();
		} else {
			properties = configuration;
		}
		return properties;
	}

	/**
	 * Query if this manager has any properties.
	 * 
	 * @return true if there is a valid configuration and is not empty, false
	 *         otherwise.
	 */
	public boolean hasProperties() {
		if (configuration == null || configuration.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Query if this manager has any grouped properties configured.
	 * 
	 * @return true if there is a valid configuration and is not empty, false
	 *         otherwise.
	 */
	public boolean hasGroupedProperties() {
		if (configurationGroups == null || configurationGroups.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * @return the invisible
	 */
	public boolean isInvisible() {
		return invisible;
	}

	/**
	 * @param invisible
	 *            the invisible to set
	 */
	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	/**
	 * Return path to user's application directory.
	 * 
	 * @return String path to a file.
	 */
	public String getUserApplicationPath() {
		// When invisible, the hidden prefix is prepended to the directory name. load builds the
		// same path itself, so both places must change together.
		return NetIOUtils.conformPath(
				user.getHomeDir(),
				isInvisible() ? ApplicationManager.getLocalHiddenPrefix()
						+ defaultPath : defaultPath);
	}

	/**
	 * Saves the current application configuration into the relevant user
	 * directory.
	 */
	public void save() {
		// The path where all configuration files are stored.
		String path = getUserApplicationPath();
		File f = new File(path);
		// make the directory if it doesn't exist
		if (!f.exists()) {
			try {
				// mkdir creates only the last directory level and reports failure by returning
				// false, not by throwing.
				f.mkdir();
			} catch (Exception e) {
				error(e, true);
				return;
			}
		}

		// Store flat configuration store only if there are entries in there.
		if (hasProperties()) {
			try {
				// Flat configuration store is identified by its supplied name.
				// If named properly then this is used for defining the file
				// name.
				if (valid(configuration.getName())) {
					String fullpath = NetIOUtils.conformPath(path,
							configuration.getName(), ".properties");
					// Keeps one backup of the existing file before it is overwritten.
					NetIOUtils.backup(fullpath, 1); // backup existing options
					FileWriter writer = new FileWriter(fullpath);
					try {
						configuration.store(writer, null);
					} finally {
						writer.close();
					}
				}
			} catch (Exception e) {
				error(e, true);
			}
		}

		// Store grouped configuration store only if there are entries in there.
		if (hasGroupedProperties()) {
			try {
				if (!getGroupMap().isEmpty()) {
					// With a context set, only the top-level group whose name equals it is
					// written, into a subdirectory named after it, and other groups on disk are
					// left untouched. Without a context the whole root map is written under the
					// application path.
					if (defaultContext != null) {
						for (int i = 0; i < getGroupMap().size(); i++) {
							GroupMap map = getGroupMap().groupAt(i);
							// Just save this active configuration group without
							// affecting others.
							if (defaultContext.equals(map.getName())) {
								save(map, NetIOUtils.conformPath(path,
										defaultContext));
							}
						}
					} else {
						// Store everything under application configuration
						// store path.
						save(getGroupMap(), path);
					}
				}
			} catch (Exception e) {
				error(e, true);
			}
		}
	}

	/**
	 * Load user environment configuration resources into the manager. There are
	 * two sources of configuration. For simple properties style entries loaded
	 * and accessed through the IndexedProperties class and secondly through a
	 * group structure that accesses simple and complex properties sets through
	 * the GroupedProperties class. In either case the inputs identify the file
	 * name fragments (ie without path or suffix) that the entry starts with. The
	 * manager will attempt to located all matching entries and load as valid
	 * configuration entries. If any filename is null or empty then the
	 * respective method is not attempted.
	 * 
	 * @param properties
	 *            the name fragment for simple property entries.
	 * @param groupProperties
	 *            the name fragment for grouped property entries.
	 */
	public void load(String properties, String groupProperties) {
		try {
			// lookup environment store
			String path = NetIOUtils
					.conformPath(
							user.getHomeDir(),
							isInvisible() ? ApplicationManager
									.getLocalHiddenPrefix() + defaultPath
									: defaultPath);
			trace(new StringBuilder("testing user env: ").append(path)
					.toString());
			File fp = null;
			File f = new File(path);
			// A name fragment is first tried as an exact file name, then with each configured
			// suffix in order. The first file that exists wins, and fp stays null if none exists.
			if (valid(properties)) {
				fp = new File(NetIOUtils.conformPath(path, properties));
				if (!fp.exists()) { // try the configured suffixes
					for (int j = 0; j < ApplicationManager.CONFIG_SUFFICES.length; j++) {
						fp = new File(NetIOUtils.conformPath(path, new StringBuilder(
								properties).append(
								ApplicationManager.CONFIG_SUFFICES[j])
								.toString()));
						if (fp.exists())
							break;
						else
							fp = null;
					}
				}

				// prepare the configured properties with that name
				configuration = new IndexedProperties(properties);
				// load general configuration options
				if (fp != null) {
					try {
						FileInputStream in = new FileInputStream(fp);
						try {
							configuration.load(in);
						} finally {
							in.close();
						}
					} catch (Exception e) {
						error(e, true);
					}
				}
			}

			if (valid(groupProperties)) {
				fp = new File(NetIOUtils.conformPath(path, groupProperties));
				if (!fp.exists()) { // try the configured suffixes
					for (int j = 0; j < ApplicationManager.CONFIG_SUFFICES.length; j++) {
						fp = new File(NetIOUtils.conformPath(path, new StringBuilder(
								groupProperties).append(
								ApplicationManager.CONFIG_SUFFICES[j])
								.toString()));
						if (fp.exists())
							break;
						else
							fp = null;
					}
				}

				if (fp != null) {
					try {
						load(getGroupMap(), fp);
					} catch (Exception e) {
						error(e, true);
					}
				}
			} else if (f.exists()) {
				// if there is a directory then load everything inside this
				// context
				String[] names = f.list();
				// cycle through directory entries
				for (int i = 0; names != null && i < names.length; i++) {
					if (names[i].endsWith(".bak"))
						continue;
					// if there are directories then read them too
					try {
						fp = new File(NetIOUtils.conformPath(path,
								names[i]));
						trace(new StringBuilder("testing user env entry: ")
								.append(fp.getAbsolutePath()).toString());
						load(getGroupMap(), fp);
					} catch (Exception e) {
						error(e, true);
					}
				}
				if (names == null || names.length == 0) {
					trace(new StringBuilder("It seems this dir is empty: ")
							.append(f.getAbsolutePath()).toString());
				}

			} else {
				trace(new StringBuilder("It seems this path does not exist: ")
						.append(f.getAbsolutePath()).toString());
			}

		} catch (Exception e) {
			error(e, true);
		}
	}

	/**
	 * The group key is the file name with its path and suffix removed. Files become
	 * GroupedProperties leaves and directories become nested maps.
	 */
	protected static void load(GroupMap<String, GroupMap> map, File fp)
			throws Exception {
		String name = NetIOUtils.chopSuffix(NetIOUtils
				.parseFileName(fp.getAbsolutePath()));
		if (fp.isFile()) {
			map.add(name, loadFile(fp, name));

		} else {
			map.add(name, loadDir(fp, name));
		}
	}

	/**
	 * Load environment file.
	 * 
	 * @param fp
	 *            File object.
	 * @param name
	 *            preferred name for configuration.
	 * @return GroupedProperties object.
	 * @throws Exception
	 *             if the file cannot be read or parsed.
	 */
	protected static GroupedProperties loadFile(File fp, String name)
			throws Exception {
		FileInputStream stream = new FileInputStream(fp);
		GroupedProperties props = new GroupedProperties();
		props.setName(name);
		try {
			props.load(stream);
		} finally {
			stream.close();
		}
		// save the data source
		props.setDatasource(fp.getAbsolutePath());
		return props;
	}

	/**
	 * Load the specified directory and all the files/sub-directories found
	 * within it, skipping backup files.
	 * 
	 * @param fp
	 *            File object that specifies the directory to load.
	 * @param name
	 *            preferred name for configuration group.
	 * @return GroupMap object.
	 * @throws Exception
	 *             if an entry cannot be read or parsed.
	 */
	protected static GroupMap loadDir(File fp, String name) throws Exception {
		// cycle through sub-dir entries
		String[] list = fp.list();
		// Each subdirectory becomes its own nested GroupMap, so the nesting depth follows the
		// directory tree.
		GroupMap map = new GroupMap<String, IndexMap>(name);
		for (int i = 0; i < list.length; i++) {
			// if there are directories then read them too
			if (!list[i].endsWith(".bak")) {
				File f = new File(NetIOUtils.conformPath(fp.getAbsolutePath(),
						list[i]));
				String n = NetIOUtils.chopSuffix(NetIOUtils.parseFileName(f
						.getAbsolutePath()));
				if (f.isDirectory()) {
					map.add(n, loadDir(f, n));
				} else {
					map.add(n, loadFile(f, n));
				}
			}
		}
		return map;
	}

	/**
	 * Writes the map tree back in the layout loadDir reads. Property leaves become files with the
	 * first configured suffix, and nested GroupMaps become subdirectories named after the group. A
	 * leaf with no valid name takes the parent map's name, so two such leaves write to the same
	 * file and the later one wins.
	 */
	protected static void save(GroupMap<String, GroupMap> map, String baseDir)
			throws Exception {
		File fb = new File(baseDir);
		if (!fb.exists()) {
			fb.mkdirs();
		}
		for (int i = 0; i < map.size(); i++) {
			IndexMap m = map.groupAt(i);
			if (m instanceof GroupedProperties) {
				String s = NetIOUtils
						.conformPath(
								baseDir,
								valid(m.getName()) ? m.getName() : map
										.getName(),
								ApplicationManager.CONFIG_SUFFICES[0]);
				// One backup of the previous file is kept before writing.
				NetIOUtils.backup(s, 1);
				PrintWriter writer = new PrintWriter(s);
				try {
					((GroupedProperties) m).save(writer);
				} finally {
					writer.close();
				}
			} else if (m instanceof IndexedProperties) {
				String s = NetIOUtils
						.conformPath(
								baseDir,
								valid(m.getName()) ? m.getName() : map
										.getName(),
								ApplicationManager.CONFIG_SUFFICES[0]);
				NetIOUtils.backup(s, 1);
				PrintWriter writer = new PrintWriter(s);
				try {
					((IndexedProperties) m).store(writer, "");
				} finally {
					writer.close();
				}
			} else if (m instanceof GroupMap) {
				save((GroupMap) m,
						NetIOUtils.conformPath(baseDir, m.getName()));
			}
		}
	}

	public PreferenceManagerInterface getPreferenceManager() {
		return preferenceManager;
	}

	public void setPreferenceManager(
			PreferenceManagerInterface preferenceManager) {
		this.preferenceManager = preferenceManager;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		addPropertyChangeListener(null, l);
	}

	/**
	 * A null or empty property name registers the listener for all properties; any other name
	 * registers it for that property only. The support object is created on the first
	 * registration, so firing events before then does nothing.
	 */
	public void addPropertyChangeListener(String property,
			PropertyChangeListener l) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		if (valid(property)) {
			propertyChangeSupport.addPropertyChangeListener(property, l);
		} else {
			propertyChangeSupport.addPropertyChangeListener(l);
		}
	}

	/**
	 * With an empty name, only listeners registered for all properties are removed.
	 */
	public void removePropertyChangeListener(String property,
			PropertyChangeListener l) {
		// nothing to do
		if (propertyChangeSupport == null)
			return;
		if (valid(property)) {
			propertyChangeSupport.removePropertyChangeListener(property, l);
		} else {
			propertyChangeSupport.removePropertyChangeListener(l);
		}
	}

	/**
	 * Report a bound property update to any registered listeners. No event is
	 * fired if old and new values are equal and non-null.
	 * 
	 * @param propertyName
	 *            The programmatic name of the property that was changed.
	 * @param oldValue
	 *            The old value of the property.
	 * @param newValue
	 *            The new value of the property.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.firePropertyChange(propertyName, oldValue,
					newValue);
		}
	}

	/**
	 * Report an int bound property update to any registered listeners. No event
	 * is fired if old and new values are equal.
	 * 
	 * This is merely a convenience wrapper around the more general
	 * firePropertyChange method that takes Object values.
	 * 
	 * @param propertyName
	 *            The programmatic name of the property that was changed.
	 * @param oldValue
	 *            The old value of the property.
	 * @param newValue
	 *            The new value of the property.
	 */
	protected void firePropertyChange(String propertyName, int oldValue,
			int newValue) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.firePropertyChange(propertyName, oldValue,
					newValue);
		}
	}

	/**
	 * Report a boolean bound property update to any registered listeners. No
	 * event is fired if old and new values are equal.
	 * 
	 * This is merely a convenience wrapper around the more general
	 * firePropertyChange method that takes Object values.
	 * 
	 * @param propertyName
	 *            The programmatic name of the property that was changed.
	 * @param oldValue
	 *            The old value of the property.
	 * @param newValue
	 *            The new value of the property.
	 */
	protected void firePropertyChange(String propertyName, boolean oldValue,
			boolean newValue) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.firePropertyChange(propertyName, oldValue,
					newValue);
		}
	}

	/**
	 * Fire an existing PropertyChangeEvent to any registered listeners. No event
	 * is fired if the given event's old and new values are equal and non-null.
	 * 
	 * @param evt
	 *            The PropertyChangeEvent object.
	 */
	protected void firePropertyChange(PropertyChangeEvent evt) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.firePropertyChange(evt);
		}
	}

	public String formatTime(Date date) {
		return formatTime(date, 0);
	}

	public String formatTime(Date date, TimeZone zone) {
		return formatTime(date, zone, 0);
	}

	// type 0 selects the short format, any other value the long format
	public String formatTime(Date date, int type) {
		if (type == 0) {
			return getDateFormatShort().format(date);
		}
		return getDateFormatLong().format(date);
	}

	/**
	 * The shared format's zone is swapped only for this call and put back afterwards. Other
	 * callers therefore keep the format's own zone.
	 */
	public String formatTime(Date date, TimeZone zone, int type) {
		if (type == 0) {
			TimeZone currentZ = getDateFormatShort().getTimeZone();
			getDateFormatShort().setTimeZone(zone);
			String s = getDateFormatShort().format(date);
			getDateFormatShort().setTimeZone(currentZ);
			return s;
		}
		TimeZone currentZ = getDateFormatLong().getTimeZone();
		getDateFormatLong().setTimeZone(zone);
		String s = getDateFormatLong().format(date);
		getDateFormatLong().setTimeZone(currentZ);
		return s;
	}

	/**
	 * Only the plain decimal format is applied; no currency symbol is added.
	 */
	public String formatCurrency(double value) {
		return decimalFormat.format(value);
	}

	public String formatPoint(Point2D p) {
		return p.toString();
	}

	/**
	 * The distance is scaled before formatting. For example, d 2.5 with factor 1000 formats 2500
	 * and appends " metres".
	 */
	public String formatCascadeDistance(double d, double factor) {
		double metres = d * factor;
		return new StringBuilder(String.valueOf(decimalFormat.format(metres)))
				.append(" metres").toString();
	}

	/**
	 * A format for long date stamp including time and time zone.
	 */
	public DateFormat getDateFormatLong() {
		return dateFormatLong;
	}

	public void setDateFormatLong(DateFormat dateFormatLong) {
		this.dateFormatLong = dateFormatLong;
	}

	/**
	 * A format for short date stamp including time with date in leading
	 * position.
	 */
	public DateFormat getDateFormatShort() {
		return dateFormatShort;
	}

	public void setDateFormatShort(DateFormat dateFormatShort) {
		this.dateFormatShort = dateFormatShort;
	}
}
