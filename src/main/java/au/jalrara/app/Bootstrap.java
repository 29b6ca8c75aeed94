/*
 * Starts a jarred application from a properties-style configuration file, chosen from the command
 * line or found among default names in the current directory. The root properties name the class
 * to load, its classpath and its working directory; a class loader is built from that classpath,
 * installed as the thread context loader and registered with ApplicationManager, and the class is
 * then instantiated through the best matching public constructor. If the configuration has a
 * version-update group, a VersionUpdateClient is configured and started on its own thread.
 */
package au.jalrara.app;

import au.jalrara.app.util.CollectionClassLoader;
import au.jalrara.app.util.CryptUtils;
import au.jalrara.app.util.ExportProvider;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.SuffixFilenameFilter;
import au.jalrara.app.util.containers.GroupedProperties;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.server.version.VersionMapper;
import au.jalrara.server.version.VersionUpdateClient;

import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

/**
 * This utility class is the main class in a jarred application and
 * has the task of building the correct classloading behaviour for
 * all the other classes in the application.  It starts by reading
 * in a configuration file, which may have the leading character
 * of 'x', indicating that it is encrypted using the static key
 * 'MYKEY'.  The root properties of the configuration are used to extract
 * the main start-up parameters such as the classpath and the
 * name of the class to instantiate.  The more detail config file
 * defines are either passed to the starting class or placed under
 * the control of the ApplicationManager.
 */
public class Bootstrap extends LoggableApp
{
    /**
     * If there is located a configuration file called one of
     * 'app','load' or 'default' in the current directory, it will be used.
     */
    public static String[] DEFAULTCONFIGS = {"app", "load", "default"};

	/**
	 * Key passed to every CryptUtils call in this class, both for the --encodex and --decodex
	 * commands and for reading or writing files whose names start with 'x'.
	 */
	private static final String MYKEY = "KEY_PLACEHOLDER";

    protected void initialise()
    {}

    /**
     * The standard entry point: the first argument is the configuration
     * file.
     */
    public static void main(String[] args)
    {
        File conf = null;
		// Candidates are tried in DEFAULTCONFIGS order and, for each base name, in CONFIG_SUFFICES
		// order; the first existing file wins, and resetting conf to null keeps a missing last
		// candidate from being used.
		if (args == null || args.length <= 0) {
            for(int i = 0; i < Bootstrap.DEFAULTCONFIGS.length; i++) {
                for(int j = 0; j < ApplicationManager.CONFIG_SUFFICES.length; j++) {
                    conf = new File(Bootstrap.DEFAULTCONFIGS[i] + ApplicationManager.CONFIG_SUFFICES[j]);
                    if(conf.exists()) {
                        // Setting both counters to their limits ends the inner and the outer loop
                        // together.
                        i = Bootstrap.DEFAULTCONFIGS.length;
                        j = ApplicationManager.CONFIG_SUFFICES.length;
                    }
                    else
                        conf = null;
                }
            }
		}
		else {
			// Only the exact pair "--encodex file" or "--decodex file" runs a command and exits;
			// any other two arguments fall through, with args[0] taken as the configuration.
			if (args.length == 2) {
				if ("--encodex".equals(args[0])) {
					CryptUtils.encodeX(args[1], MYKEY);
					System.exit(0);
				}
				else if ("--decodex".equals(args[0])) {
					CryptUtils.decodeX(args[1], MYKEY);
					System.exit(0);
				}
			}
			conf = new File(args[0]);
		}

		// Reached when no default file exists; the process ends with status 0.
		if (conf == null) {
			System.out.println("This class requires a configuration!");
			System.exit(0);
        }

        GroupedProperties props = new GroupedProperties();

        try {
            IndexedProperties dprops;
			FileInputStream confIn = new FileInputStream(conf);
			try {
				if (conf.getName().startsWith("x")) {
					props.load(CryptUtils.createXInput(confIn, MYKEY));
				}
				else {
					props.load(confIn);
				}
			}
			finally {
				// Closed in finally so a failing load still releases the file.
				confIn.close();
			}
            props.setDatasource(conf.getAbsolutePath());

            dprops = props.getRootProperties();
            String clazz     = dprops.getProperty("load-class");
            String confArgs  = dprops.getProperty("configuration");
            String classpath = dprops.getProperty("classpath");
            String appdir    = dprops.getProperty("application-dir");
            if (valid(appdir))
                appdir = NetIOUtils.makeAbsoluteDir(appdir, "/");
            URL[] jars = null;
            // An inline classpath takes precedence over classpath-file; with neither, the loader
            // gets an empty URL list.
            if (valid(classpath)) {
                jars = readClassPath(classpath, appdir);
            }
            else if (dprops.contains("classpath-file")) {
				jars = readClassPathFile(
					NetIOUtils.makeAbsoluteDir(
					    dprops.getProperty("classpath-file"), appdir), appdir);
			}
            else {
				jars = new URL[0];
            }
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            // A CollectionClassLoader gets a parentless URLClassLoader added to its collection and
            // stays the loader used below; any other system loader becomes the parent of a new
            // URLClassLoader.
            if (cl instanceof CollectionClassLoader) {
				URLClassLoader classLoader = new URLClassLoader(jars, null);
			    ((CollectionClassLoader)cl).addClassLoader(classLoader);
			}
            else {
                cl = new URLClassLoader(jars, cl);
            }
            // Installed before the application class is loaded so that its own lookups through
            // ApplicationManager or the context loader see the same jars.
            ApplicationManager.setClassLoader(cl);
            Thread.currentThread().setContextClassLoader(cl);

            Class appClass = Class.forName(clazz, true, cl);
            ApplicationManager.getInstance().setAssignedWorkingDirectory(appdir);

            Constructor[] constructors = appClass.getConstructors();
            Constructor consNull = null;
            Constructor consParam = null;
            Constructor consArray = null;

            Object clazzInstance = null;
            GroupedProperties mprops = null;
            if (valid(confArgs))
                confArgs = NetIOUtils.makeAbsoluteDir(confArgs, appdir);
            // A Map constructor is preferred over a String[] constructor, which is preferred over
            // a no-argument one; if several constructors fit one kind, the last one returned by
            // getConstructors is kept.
            for(int i = 0; i < constructors.length; i++) {
                Class[] parameters = constructors[i].getParameterTypes();
                if (parameters.length == 0)
                    consNull = constructors[i];
                else if (parameters.length == 1) {
                    // isAssignableFrom accepts any supertype of String[], so a constructor taking
                    // Object or Object[] is also taken as the array constructor and is never
                    // considered for Map.
                    if (parameters[0].isAssignableFrom(String[].class))
                        consArray = constructors[i];
                    else if (parameters[0].isAssignableFrom(Map.class))
                        consParam = constructors[i];
                }
            }
            if (consParam != null) {
				mprops = new GroupedProperties();
                if (valid(confArgs))
                    props.load(confArgs);
                clazzInstance = consParam.newInstance(props);
            }
            else if (consArray != null) {
				String[] constructorArgs;
				// args[0] was the configuration file. With args {"app.cfg", "-v"} the result is
				// {confArgs, "-v"} when confArgs is valid, or {"-v"} when it is not; {"app.cfg"} alone
				// gives {confArgs} or {}.
				if (args != null && args.length > 1) {
				    if (valid(confArgs)) {
					    constructorArgs = new String[args.length];
					    constructorArgs[0] = confArgs;
						for (int i = 1; i < args.length; i++) {
							constructorArgs[i] = args[i];
						}
				    }
				    else {
					    constructorArgs = new String[args.length-1];
						for (int i = 1; i < args.length; i++) {
							constructorArgs[i-1] = args[i];
						}
				    }
			    }
				else
				    constructorArgs = valid(confArgs) ? new String[]{confArgs} : new String[0];
                // Wrapping the array in Object[] makes it the single constructor argument instead
                // of being spread as varargs.
                clazzInstance = consArray.newInstance(new Object[]{constructorArgs});
            }
            else if (consNull != null)
                clazzInstance = appClass.newInstance();
			else {
				// The process ends with status 0 here as well.
				System.out.println("No matching constructor found in '" + clazz + "'!");
				System.exit(0);
			}

            if (props.containsKey("version-update")) {
				VersionUpdateClient client;
				// An instance that is a VetoableChangeListener is handed to the update client.
				if (clazzInstance instanceof VetoableChangeListener)
				    client = new VersionUpdateClient((VetoableChangeListener)clazzInstance);
				else
				    client = new VersionUpdateClient();

				// The version-update group is copied into its own properties and registered with
				// ApplicationManager under the same name.
				IndexedProperties vprops = new IndexedProperties();
				vprops.update(props.get("version-update"));
				ApplicationManager.getInstance().getConfigurations().add(
				                          "version-update", vprops);
				if (vprops.containsKey("version-map")) {
				    GroupedProperties parserMap = new GroupedProperties();
				    String filename = vprops.getProperty("version-map");
				    MapsExporter exporter;
					File file = new File(filename);
					// The map file is opened relative to appdir, while the 'x' test uses only its
					// file name; the exporter writes back to the same resolved path, encrypted
					// exactly when the map was read encrypted.
					FileInputStream mapIn = new FileInputStream(NetIOUtils.conformPath(appdir, filename));
					try {
						if (file.getName().startsWith("x")) {
							parserMap.load(CryptUtils.createXInput(mapIn, MYKEY));
							exporter = new MapsExporter(NetIOUtils.conformPath(appdir, filename), true);
						}
						else {
							parserMap.load(mapIn);
							exporter = new MapsExporter(NetIOUtils.conformPath(appdir, filename), false);
						}
					}
					finally {
						mapIn.close();
					}
				    parserMap.setDatasource(filename);
				    VersionMapper mapper = new VersionMapper(parserMap);
				    mapper.setExportStream(exporter, true);
				    client.setElementParser(mapper);
				}
				// The update client receives the resolved classpath file and the configuration
				// path, which is null when no configuration property was given.
				if (dprops.contains("classpath-file") && valid(dprops.getProperty("classpath-file"))) {
					vprops.setProperty("version-cp-file", NetIOUtils.makeAbsoluteDir(
					                         dprops.getProperty("classpath-file"), appdir));
				}
				vprops.setProperty("version-appconfig", confArgs);
				// The client runs on a separate thread, so main returns while updates continue.
				new Thread(client).start();
			}
        }
        catch(Exception e) {
            // Any failure in loading, class resolution or construction prints the stack trace and
            // ends with status 1.
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Entries of the path string are resolved against appdir and filtered by
     * SuffixFilenameFilter.JARTYPE.
     */
    protected static URL[] readClassPath(String classpath, String appdir)
    {
        return NetIOUtils.readPathString(classpath, appdir, SuffixFilenameFilter.JARTYPE);
    }

    /**
     * Same as readClassPath, but the entries are read from the named file.
     */
    protected static URL[] readClassPathFile(String classpathfile, String appdir)
    {
        return NetIOUtils.readPathFile(classpathfile, appdir, SuffixFilenameFilter.JARTYPE);
    }

	/**
	 * Supplies the VersionMapper with a stream that writes back to the version map file in the
	 * format it was read in.
	 */
	private static class MapsExporter implements ExportProvider {
		boolean enc = false;
		String path;

		MapsExporter(String path, boolean encrypted) {
			enc = encrypted;
			this.path = path;
		}

		/**
		 * Every call opens a new FileOutputStream on the path, which replaces the file's content;
		 * the caller owns and must close the returned stream.
		 */
		public OutputStream getExportStream()
		{
			try {
				if (enc)
					return CryptUtils.createXOutput(new FileOutputStream(path), MYKEY);
				else
					return new FileOutputStream(path);
			}
			catch (FileNotFoundException fe) {
				// A file that cannot be opened yields null rather than an exception.
				return null;
			}
		}
	}
}
