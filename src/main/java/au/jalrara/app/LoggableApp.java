package au.jalrara.app;

import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.containers.IndexedProperties;

import java.io.File;
import java.io.FileInputStream;

/**
 * A executable class designed to enforce a namespace to all calling code
 * <br> and ensures that a common logging and tracing system is maintained
 */
public abstract class LoggableApp extends Loggable {

	private Args initargs;
	
	protected LoggableApp()	{
		super();
		ApplicationManager.getInstance(); // ref the app loader to create an instance
	}
	
	protected LoggableApp(final String[] args)	{
		this();
		initialiseArgs(args);
	}
	
	/**
	 * since all arguments should be 'paired'
	 *  initialise these values first and foremost *
	 * @param args
	 */
	protected void initialiseArgs (final String[] args) {
		// With null args nothing is read from the command line. init_conf is skipped, so neither a
		// config file nor a log class is applied.
		if (args == null)
			initargs = new Args();
		else {
			initargs = new Args(args);
			init_conf();
		}
	}
	
	protected Args getParameters() {
		return initargs;
	}
	
	/**
	 * perform some startup processes
	 * <br> 1. load config file
	 * <br> 2. set logger class
	 *  
	 *  @see ApplicationManager
	 */
	protected void init_conf()	{

		// The configuration is loaded before the logger is swapped, so failures while loading are
		// reported through the logger already in place.
		if (initargs.containsKey("-" + PARAM_CONFIG)) {
			load_conf(initargs.getProperty("-" + PARAM_CONFIG));
		}

		if (initargs.containsKey("-" + PARAM_LOGCLASS)) {
			LogManager.getInstance().release(LogManager.DEFAULT_LOGGER);

			LogManager.getInstance().add(LogManager.DEFAULT_LOGGER, initargs.getProperty("-" + PARAM_LOGCLASS));
		}
	}

	protected void load_conf(final String filename) {
		IndexedProperties props;

		File f = new File(filename);

		if (!f.exists())
			panic("Does not exist, configuration file: "+ filename);

		if (!f.canRead())
			panic("Cannot read configuration file: " + filename);

		// The file is loaded into the configuration held by ApplicationManager, not into a fresh
		// object.
		props = ApplicationManager.getInstance().getConfiguration();

		try {
			FileInputStream stream = new FileInputStream(f);

			props.load(stream);

			stream.close();
		}
		catch (Exception e) {
			panic(e);
		}
	}

	protected boolean isComment(String line) {
		// No trimming: a line with whitespace before "#" is not treated as a comment.
		return line.startsWith(DEFAULT_COMMENT);
	}

	protected boolean isConfig(String line) {
		// Prefix match, so a line starting "configuration" also counts.
		return line.startsWith(PARAM_CONFIG);
	}

	protected void switchLogLevel(String levels) {
		ApplicationManager.getInstance().switchLogLevel(levels);
	}

	protected void shutdown(int errorcode) {
		ApplicationManager.getInstance().shutdown(errorcode);
	}
	
}
