/*
 * Shared constants for the library, held in an interface so that implementing classes such as
 * Loggable can use the names without qualifying them. It groups logging levels and their labels,
 * command strings, bit flags for actions and value attributes, configuration keys, command-line
 * flags, date patterns, text separators, geographic limits and time conversion factors. Most
 * fields are compile-time constants, which javac copies into every class that reads them, so
 * changing a value means recompiling those classes. Fields built by method calls or from array
 * elements, and the arrays themselves, are instead set when the interface is initialised.
 */
package au.jalrara.app;

/**
 * 
 * This class contains constants used within the library.
 * 
 */

public interface Constants {
    
	/**
	 * Unlike the literal constants below, this value comes from a call into ApplicationManager. It
	 * is therefore computed at run time when the interface is first initialised, rather than
	 * copied into callers at compile time.
	 */
	public static final String version = ApplicationManager.VERSIONFORMATTER.format(Version.VERSION); // current library version
	
	// output levels
	
	// logging level
    public static final int DEBUG 	= 512;
    /**
     * Each verbose level is a distinct power of two, from DEBUG at 2^9 (512) to SQL at 2^14
     * (16384). Levels can therefore be combined into one int by OR without losing any of them, for
     * example DEBUG | TRACE = 1536.
     */
    public static final int TRACE  	= 1024;
    public static final int METRIC  = 2048;
    public static final int USER  	= 4096;
    public static final int GUI  	= 8192;
    public static final int SQL  	= 16384;
    
    /**
     * The severity levels are also single bits, 8 through 256, all below the verbose ones, so the
     * value grows as severity falls: PANIC is 8 and MAJOR is 256. For example, WARN | ERROR gives
     * 96.
     */
    public static final int WARN   	= 64;
    public static final int ERROR  	= 32;
    public static final int FATAL  	= 16;
    public static final int PANIC  	= 8;
    public static final int INFO   	= 128;
    public static final int MAJOR   = 256;
    
    /**
     * The trailing space lets a code be appended directly, so ERRORCODE + 3 gives "ERRORCODE 3".
     */
    public static final String ERRORCODE = "ERRORCODE ";
    public static final String DEFAULT = "DEFAULT";

	/**
	 * There is one lower-case label for each of the twelve levels above, spelled as the level
	 * name.
	 */
	public static final String FATAL_LABEL="fatal";
	public static final String ERROR_LABEL="error";
	public static final String WARN_LABEL="warn";
	public static final String DEBUG_LABEL="debug";
	public static final String TRACE_LABEL="trace";
	public static final String METRIC_LABEL="metric";
	public static final String MAJOR_LABEL="major";
	public static final String INFO_LABEL="info";
	public static final String SQL_LABEL="sql";
	public static final String PANIC_LABEL="panic";
	public static final String USER_LABEL="user";
	public static final String GUI_LABEL="gui";
    
	// Indices for registration (get specifies smallest to get something
	//   put specifies largest to insert before)
	public static final int START = 1;
	/**
	 * These are distinct bits (1, 2, 4), so a combination such as START | END = 5 can be tested
	 * bit by bit.
	 */
	public static final int MIDDLE = 2;
	public static final int END = 4;
	
	// Status levels used when employing a Monitor process
	public static final int APPLY	 = 1;	// apply the runtime status currently during the process apply change/perform something, returns 1 for complete
	public static final int REVERT	 = 0;	// revert to the previous (default) runtime status, returns 0 for complete
	public static final int IGNORE = -1;	// retain the current runtime status when undertaking a process, returns -1 for complete

	// application / session commands
	public static final String COMMAND_ACTION = "ACTIONCOMMAND";
	// command prefix
	public static final String COMMAND_ACTION_PREFIX = "ACTIONCOMMAND_";	
	// File commands
	public static final String COMMAND_ACTION_COPY = COMMAND_ACTION_PREFIX + "COPY";
	/**
	 * Every command built here is COMMAND_ACTION_PREFIX plus a word, for example
	 * ACTIONCOMMAND_LOAD, so a startsWith test on the prefix picks these commands out of other
	 * strings. COMMAND_ACTION itself lacks the trailing underscore and fails that test.
	 */
	public static final String COMMAND_ACTION_LOAD = COMMAND_ACTION_PREFIX + "LOAD";
	public static final String COMMAND_ACTION_EDIT = COMMAND_ACTION_PREFIX + "EDIT"; 
	public static final String COMMAND_ACTION_PASTE = COMMAND_ACTION_PREFIX + "PASTE";
	public static final String COMMAND_ACTION_DELETE = COMMAND_ACTION_PREFIX + "DELETE";
	public static final String COMMAND_ACTION_CREATE = COMMAND_ACTION_PREFIX + "CREATE";
	public static final String COMMAND_ACTION_CLOSE = COMMAND_ACTION_PREFIX + "CLOSE"; 
	public static final String COMMAND_ACTION_OPEN = COMMAND_ACTION_PREFIX + "OPEN"; 
	public static final String COMMAND_ACTION_VIEW = COMMAND_ACTION_PREFIX + "VIEW"; 
	public static final String COMMAND_ACTION_QUIT = COMMAND_ACTION_PREFIX + "QUIT"; 
	// Save commands
	public static final String COMMAND_ACTION_SAVE = COMMAND_ACTION_PREFIX + "SAVE"; 
	public static final String COMMAND_ACTION_SAVEAS = COMMAND_ACTION_PREFIX + "SAVEAS"; 
	public static final String COMMAND_ACTION_SAVEALL = COMMAND_ACTION_PREFIX + "SAVEALL";
	public static final String COMMAND_ACTION_QUITSAVE = COMMAND_ACTION_PREFIX + "QUITSAVE"; 
	// progress commands:
	public static final String COMMAND_ACTION_CANCEL = COMMAND_ACTION_PREFIX + "CANCEL"; 
	public static final String COMMAND_ACTION_RELOAD = COMMAND_ACTION_PREFIX + "RELOAD"; 
	public static final String COMMAND_ACTION_REVERT = COMMAND_ACTION_PREFIX + "REVERT"; 
	public static final String COMMAND_ACTION_CONTINUE = COMMAND_ACTION_PREFIX + "CONTINUE";
	// modify parameters
	public static final String COMMAND_ACTION_ADD = COMMAND_ACTION_PREFIX + "ADD"; 
	public static final String COMMAND_ACTION_REMOVE = COMMAND_ACTION_PREFIX + "REMOVE";
	public static final String COMMAND_ACTION_SELECT = COMMAND_ACTION_PREFIX + "SELECT"; 
	public static final String COMMAND_ACTION_INSERTBEFORE = COMMAND_ACTION_PREFIX + "INSERTBEFORE";
	public static final String COMMAND_ACTION_INSERTAFTER = COMMAND_ACTION_PREFIX + "INSERTAFTER";
	// movement
	public static final String COMMAND_ACTION_FORWARD = COMMAND_ACTION_PREFIX + "FORWARD";
	public static final String COMMAND_ACTION_BACKWARD = COMMAND_ACTION_PREFIX + "BACKWARD";
	public static final String COMMAND_ACTION_UP= COMMAND_ACTION_PREFIX + "AC_UP";
	/**
	 * These four values, and COMMAND_LOGGING, are plain strings without COMMAND_ACTION_PREFIX, so
	 * a prefix test is false for them. COMMAND_ACTION_UP above is ACTIONCOMMAND_AC_UP and passes
	 * that test.
	 */
	public static final String COMMAND_ACTION_DOWN= "AC_DOWN";
	public static final String COMMAND_ACTION_SHOW= "AC_SHOW";
	public static final String COMMAND_ACTION_HIDE= "AC_HIDE";
	public static final String COMMAND_ACTION_STOP = "AC_STOP";
	//commands for specific components to pickup/respond
	public static final String COMMAND_LOGGING = "LOGGING"; // logging enabled/disabled
	public static final String COMMAND_ACTION_SHUTDOWN = COMMAND_ACTION_PREFIX + "SHUTDOWN";
	public static final String COMMAND_ACTION_LOGOUT = COMMAND_ACTION_PREFIX + "LOGOUT";
	public static final String COMMAND_ACTION_LOGIN = COMMAND_ACTION_PREFIX + "LOGIN";
	public static final String COMMAND_LOGFILE = COMMAND_ACTION_PREFIX + "LOGFILE"; // logfile selection
	/**
	 * The stored text is ACTIONCOMMAND_PROGESS exactly as written here, so matches must compare
	 * against this constant rather than a retyped literal.
	 */
	public static final String COMMAND_PROGRESS = COMMAND_ACTION_PREFIX + "PROGESS"; // progress to print to screen/display
	public static final String COMMAND_FINISHED = COMMAND_ACTION_PREFIX + "FINISHED"; // short command to indicate job finished 
	public static final String COMMAND_ENCRYPT = COMMAND_ACTION_PREFIX + "ENCRYPT"; // short command to encrypt password and username
	public static final String COMMAND_PRECEDENCE = COMMAND_ACTION_PREFIX + "PRECEDENCE"; // command intended to be higher then settings command
	
	// additional/specific options
	public static final int ACTION_APP = 256;
	/**
	 * These options reuse bit values of the logging levels (256 equals MAJOR, 1024 equals TRACE),
	 * so they must be kept in a separate int from any level mask.
	 */
	public static final int ACTION_PREFERENCES =  1024;
	public static final int ACTION_ADMIN = 2048;
	public static final int ACTION_ALERTS = 4096;
	public static final int ACTION_DATA = 8192;
	
	// then for save component
	public static final int ACTION_COMMAND_SAVE = 256;
	/**
	 * The save-component flags mix low bits (SAVEAS 1, DISPOSE 2) with high bits from 256 to 2048.
	 */
	public static final int ACTION_COMMAND_REVERT = 512;
	public static final int ACTION_COMMAND_SAVEAS = 1;
	public static final int ACTION_COMMAND_CANCEL = 1024;
	public static final int ACTION_COMMAND_DISPOSE = 2;
	public static final int ACTION_COMMAND_RELOAD = 2048;
	
	/**
	 * ACTION_LOGOUT equals ACTION_COMMAND_SAVE | ACTION_COMMAND_SAVEAS (256 + 1), and ACTION_EXIT
	 * equals ACTION_COMMAND_SAVE | ACTION_COMMAND_DISPOSE (256 + 2). By value alone the two sets
	 * cannot be told apart, and a test for the 256 bit is true for both.
	 */
	public static final int ACTION_LOGOUT = 257;
	public static final int ACTION_EXIT = 258;
	
	public static final String ATTR_BACKUP = "backup";

	// -------------------------------------------------
	//   Default settings
	
	public static final String DEFAULT_BACKUP_SEPARATOR = ".";
	public static final String DEFAULT_BACKUP_SUFFIX = ".bak";

	// -------------------------------------------------
	//   Default classes
	
	public static final String DEFAULT_CONF_CLASS = "au.jalrara.app.DefaultConfigurationProvider";
	/**
	 * These are fully qualified class names held as strings, so the compiler does not check them.
	 * Renaming or moving one of these classes leaves its string naming a class that no longer
	 * exists.
	 */
	public static final String DEFAULT_LOG_CLASS = "au.jalrara.app.util.SystemLogger";
	public static final String DEFAULT_REMOTELOGCLASS = "au.jalrara.app.util.RemoteLogger"; 
	
	public static final String FORCE_UPDATE = "force update";
	
	// parameter markers
	public static final String WORKSPACE = "workspace";
	public static final String RUNDIR = "rundir";
	public static final String OUTDIR = "outdir";
	public static final String OUTFILE = "outfile";
	public static final String INFILE = "infile";
	public static final String OWNER = "owner";
	public static final String PARENT = "parent";
	public static final String CHILD = "child";
	public static final String PEER = "peer";
	public static final String CONFIGURATION = "configuration";
	public static final String URL = "url";
	public static final String PATH = "path";
	public static final String CLASS = "class";
	public static final String ADDITIONAL = "additional"; // additional jars, sources and files (cp)
	public static final String CLASSPATH = "classpath";
	public static final String ENCRYPT = "encrypt";

	public static final String CONTEXT_START  = "[[";
	public static final String CONTEXT_END = "]]";

	/**
	 * CONTEXT_DESCRIPTION has the same value as DESCRIPTION below, "description". CONTEXT_VERSION
	 * also heads the last row of CONTEXT_VARMAP.
	 */
	public static final String CONTEXT_DESCRIPTION = "description";
	public static final String CONTEXT_VERSION = "version-update";
	
	// -------------------------------------------------

	/**
	 * Format for timestamp
	 */
	public static final String DEFAULT_TIMESTAMP_FORMAT_DOT=  "dd.MM.yyyy HH:mm:ss.S";
	/**
	 * The patterns use SimpleDateFormat letters: dd day, MM month, yyyy year, HH 24-hour clock and
	 * S milliseconds. The three families differ only in the date separator (dot, dash or slash),
	 * and the SIMPLE forms drop seconds and milliseconds.
	 */
	public static final String DEFAULT_SIMPLETIMESTAMP_FORMAT_DOT=  "dd.MM.yyyy HH:mm";
	public static final String DEFAULT_DATE_FORMAT_DOT= "dd.MM.yyyy";
	
	public static final String DEFAULT_TIMESTAMP_FORMAT_DASH=  "dd-MM-yyyy HH:mm:ss.S";
	public static final String DEFAULT_SIMPLETIMESTAMP_FORMAT_DASH=  "dd-MM-yyyy HH:mm";
	public static final String DEFAULT_DATE_FORMAT_DASH= "dd-MM-yyyy";
	
	public static final String DEFAULT_TIMESTAMP_FORMAT_SLASH=  "dd/MM/yyyy HH:mm:ss.S";
	public static final String DEFAULT_SIMPLETIMESTAMP_FORMAT_SLASH=  "dd/MM/yyyy HH:mm";
	public static final String DEFAULT_DATE_FORMAT_SLASH= "dd/MM/yyyy";
	
	public static final String DEFAULT_TIMESTAMP_FORMAT_NUMERIC=  "HHmmss.S";
	/**
	 * The year-first numeric date is eight digits with no separator, so as strings these dates
	 * sort in date order. The time pattern gives six digits, a dot, then the milliseconds.
	 */
	public static final String DEFAULT_DATE_FORMAT_NUMERIC= "yyyyMMdd";
	
	/**
	 * The z letter appends a time zone name after the slash-separated date.
	 */
	public static final String DEFAULT_DATEGMT_FORMAT = "dd/MM/yyyy z";
		
	/**
	 * With String.split, the first alternative consumes a comma plus any whitespace around it and
	 * the second consumes a run of whitespace, so "a , b  c" splits into a, b and c. A delimiter
	 * at the very start still yields an empty first element.
	 */
	public static final String DEFAULT_SPLIT_DELIMITERS = "[\\s]*,[\\s]*|\\s+"; // based on comma and/or spaces/tabs/etc
	
	public static final int DEFAULT_SCALE_LIMIT = 100;
	
	/**
	 * String defining the default comment character: "#"
	 */
	public static final String DEFAULT_COMMENT = "#";
	public static final String MATLAB_COMMENT = "%";
	/**
	 * The string and char forms hold the same symbol: one for startsWith on strings, the other for
	 * comparing a single char.
	 */
	public static final char DEFAULT_COMMENTCHAR = '#';
	public static final char MATLAB_COMMENTCHAR = '%';
	
	/**
	 *-------------------------------------
	 *  Constants for commonly used strings
	 *-------------------------------------
	 */
	
	/**
	 * Line break strings
	 */
	public static final String NEWLINERETURN = "\n\r";
	/**
	 * NEWLINERETURN is a newline followed by a carriage return, the reverse order of NEWLINEWIN.
	 * NEWLINENX and NEWLINE hold the same single newline.
	 */
	public static final String NEWLINEWIN = "\r\n";
	public static final String NEWLINENX = "\n";
	public static final String NEWLINE = "\n";
    public static final String EMPTY = "";
    public static final String SPACE = " ";
    public static final String COMMA = ",";
    public static final String DOT = ".";
    public static final String TAB = "\t";
    public static final String COLON = ":";
    public static final String EQUALS = "=";
    public static final String SEMICOLON = ";";
    public static final String WILDCARD = "*";
    public static final String DQUOTE = "\"";
    public static final String SQUOTE = "\'";
    
    public static final char CHAR_DQUOTE = '\"';
    public static final char CHAR_SQUOTE = '\'';
    public static final char CHAR_COLON = ':';
    public static final char CHAR_EQUALS = '='; 

    /**
     * Arrays in an interface have final references only. Their elements can still be changed at
     * run time, and every user sees any such change.
     */
    public final static char[] OPERATORS = {'*', '/', '+', '-'};
    public final static String[] DELIMITERS = { COMMA, SPACE, TAB };
    /**
     * The two-character breaks come before the single carriage return and newline. A search that
     * tries the entries in order therefore takes a carriage return plus newline whole, instead of
     * stopping at its first character.
     */
    public final static String[] LINEBREAKS = { NEWLINERETURN, "\r\n", "\r", NEWLINE };
    
    /**
     * set index column supported
     */
    public static final String INDEX = "index";
    public static final String MANDATORY = "mandatory";
    
    /**
     * suffix separator
     */
    public static final String SUFFIX_SEPARATOR = DOT;
    public static final String KEY_SEPARATOR = "-";
    public static final String VALUE_SEPARATOR = ":";
    
    public static final String HTML_START = "<HTML>";
    public static final String HTML_END = "</HTML>";
    public static final String HTML_LBREAK = "<br>";
    public static final String HTML_PARASTART = "<p>";
    public static final String HTML_PARAEND = "</p>";
    
    /**
     * Timeseries Strings
     */
    public static final String TSCOLUMNS 		= "COLUMNS";
    public static final String TSCOLUMN 		= "COLUMN";
    /**
     * TSPREFIX begins with DEFAULT_COMMENT, so a line starting with ## also passes a
     * startsWith(DEFAULT_COMMENT) test such as LoggableApp.isComment. TSPREFIX must be checked
     * first to tell such lines apart.
     */
    public static final String TSPREFIX			= "##";
    
    /**	// recognised metadata
     *  columns/other
     */
    public static final String NAME ="name";
    public static final String LONGNAME ="long_name";
    public static final String UNITS ="units";
    public static final String COORDINATETYPE ="coordinate_type";
    public static final String FILLVAL = "fill_value";
    public static final String MISSINGVAL = "missing_value";
    public static final String DESCRIPTION = "description";
    public static final String LABEL = "label";
    
    /**
     * factory class
     */
    public static final String FACTORYCLASS = "factory-class";
    
    /**
     * param for switching to pre defined log_class
     */
    public static final String PLOG = "-log";
  
    /**
     * Command line arguments
     */
    public static final String CMD_PARAM_START = "-";
    /**
     * Each flag starts with CMD_PARAM_START but is written as a full literal, so changing
     * CMD_PARAM_START would not change these values.
     */
    public static final String PA= "-a";
    public static final String PB= "-b";
    public static final String PC= "-c";
    public static final String PD= "-d";
    public static final String PE= "-e";
    public static final String PF= "-f"; // file name
    public static final String PI= "-i";
    public static final String PK= "-k";
    public static final String PL= "-l"; // original log_level
    public static final String PN= "-n";
    public static final String PO= "-o"; // log_class (original); conf_class
    public static final String PR= "-r"; //-r: read only (loaded config)
    public static final String PS= "-s"; // inputs/selection/switch
    public static final String PU= "-u";
    public static final String PV= "-v";
    public static final String PW= "-w";
    public static final String PX= "-x";
    public static final String PZ= "-z";
    public static final String PCONF= "-conf";
       
    public static final String PHHOST= "-host";
    public static final String PPORT= "-port";
    
    /**
     * Command line arguments (paired parameters)
     */
    public static final String PARAM_LOGCLASS = "logclass";

    /**
     * LoggableApp looks these two keys up with a dash in front, as -config and -logclass, whereas
     * its isConfig matches lines starting with the bare word config.
     */
    public static final String PARAM_CONFIG = "config";
    
    /** 
     * Attributes
     */
    public static final int EDITABLE    = (int) Math.pow(2, 11); // editable
    /**
     * These attribute flags run from 2^11 to 2^16 (2048 to 65536). Because they are built with
     * Math.pow they are not compile-time constants, so they cannot be used as switch case labels.
     * The double result is exact at these sizes, so the int cast loses nothing.
     */
    public static final int MULTIPLE    = (int) Math.pow(2, 12); // multiple options/scalar allowed
    public static final int INMUTABLE   = (int) Math.pow(2, 13); // nochangable
    public static final int EXCLUSIVE   = (int) Math.pow(2, 14);
    public static final int TOGGLE      = (int) Math.pow(2, 15);
    public static final int ORDERED     = (int) Math.pow(2, 16);
  	
    // base value for attributes
    public static final int OFFSET = 10;
    
    /**
     * Generic attribute position definitions, the position of that attribute in an int
     */
    public static final int VALUE_FLOAT			= 8; // group of numeric values are real number from a discrete set (map to dropdown)
    /**
     * The value kinds are 0 or single bits from 1 to 128 and can be combined by OR, for example
     * VALUE_LONG | VALUE_UNSIGNED = 36. VALUE_NONE (0) sets no bit, so a bit test never finds it.
     */
    public static final int VALUE_DOUBLE		= 16; // group of numeric values are double precision real number
    public static final int VALUE_LONG			= 32; // group of numeric values are integers 
    public static final int VALUE_STRING		= 64; // is a string

    public static final int VALUE_UNSIGNED		= 4; // is a number defined as unsigned
    public static final int VALUE_INTEGER		= 2; // is a number defined as domain
    public static final int VALUE_NONE			= 0; // no special requirements
    public static final int VALUE_PROTOTYPE		= 1; // prototyping choice (requires a defined choice)
    public static final int VALUE_BOOLEAN 		= 128; // is a boolean expression
    
    // for complex object not specifiable by other attributes
    public static final int VALUE_SINGLE = 256;
    /**
     * These continue the bit series up to 2048. VALUE_NUMBER has the same value as EDITABLE, so
     * value kinds and attributes must not share one int.
     */
    public static final int VALUE_LIST = 512;
    public static final int VALUE_COMPLEX = 1024; // is a composite / map
    public static final int VALUE_NUMBER = 2048; // represents a number
  
    /**
     * RAD2DEG is 180 divided by pi and DEG2RAD is pi divided by 180. A double keeps only about 17
     * significant digits, so the rest of each literal is rounded away. For example, 90 * DEG2RAD
     * is about 1.5708.
     */
    public static final double RAD2DEG=57.2957795130823208767981548141051703324054724665643215491602438612028471483215525194855585473913884135721721238569760677537553836534184581415513461819696952202897415723441959225198397181400599877430661465;
    public static final double DEG2RAD=0.0174532925199432957692369076848861271344287188854172545609719144;

    public static final double[] LONGITUDE_LIMITS180 = {-180, 180};
    public static final double[] LATITUDE_LIMITS90 = {-90, 90};
    
    /**
     * Each extent is the upper limit minus the lower: 90 - (-90) = 180 for latitude and 180 -
     * (-180) = 360 for longitude. Because they read array elements while the interface
     * initialises, they are not compile-time constants.
     */
    public static final double LATITUDE_EXTENT90 = LATITUDE_LIMITS90[1] - LATITUDE_LIMITS90[0];
    public static final double LONGITUDE_EXTENT180 = LONGITUDE_LIMITS180[1] - LONGITUDE_LIMITS180[0];
		
    // for longitude limits projected to range [0, 360]
    public static final double[] LONGITUDE_LIMITS360 = {0, 360};
    public static final double LONGITUDE_EXTENT360 = 360.0;
    
    /**
     * The default limits refer to the very same arrays as the 180 and 90 forms, not copies, so
     * writing an element through either name changes both.
     */
    public static final double[] LONGITUDE_LIMITS = LONGITUDE_LIMITS180;
    public static final double[] LATITUDE_LIMITS = LATITUDE_LIMITS90;
    public static final double LATITUDE_EXTENT = LATITUDE_EXTENT90;
    public static final double LONGITUDE_EXTENT = LONGITUDE_EXTENT180;
  
    // date conversion values
    public static final int ONESECOND_MILLISECONDS = 1000;
    public static final int MIN2SECONDS = 60;
    public static final int ONEMINUTE_MILLISECONDS = 60000;
    public static final int HOUR2SECONDS = 60 * 60;
    /**
     * DAY2SECONDS is 24 * 3600 = 86400 and DAY2MILLISECONDS is 86,400,000, well within int. Int
     * arithmetic overflows past 2,147,483,647, however, so 25 * DAY2MILLISECONDS already wraps to
     * a negative number and longer spans need a long operand.
     */
    public static final int DAY2SECONDS = 24 * HOUR2SECONDS; 
    public static final int DAY2MILLISECONDS = 1000 * DAY2SECONDS;
    
    /**
     * MIN2MILLISECONDS is 60000, the same as ONEMINUTE_MILLISECONDS, and HOUR2MILLSECONDS below is
     * 60 * 60000 = 3,600,000.
     */
    public static final int MIN2MILLISECONDS = 60 * ONESECOND_MILLISECONDS;

    public static final int HOUR2MILLSECONDS = 60 * MIN2MILLISECONDS;
    
    /**
     * SECONDS_PER_DAY and SECONDS_PER_HOUR repeat DAY2SECONDS (86400) and HOUR2SECONDS (3600)
     * under other names.
     */
    public static final int SECONDS_PER_DAY = 60 * 60 * 24;
    public static final int SECONDS_PER_HOUR = 60 * 60;

    // web proxy settings
    
    public static final String WEB_PROXY_USED = "use-web-proxy";
	public static final String WEB_PROXY_SERVER = "web-proxy-server";
	public static final String WEB_PROXY_PORT = "web-proxy-port";
    
    
	    // unit glyphs
	
    public static final String UNIT_SHORT_DEGREE =  Character.toString((char) 176);
    public static final String UNIT_SHORT_DOLLAR =  Character.toString('$'); // note $ is Dollar [U+0024]
    /**
     * Glyphs written as char literals depend on javac reading this file in the encoding it was
     * saved in. A mismatch changes the resulting strings.
     */
    public static final String UNIT_SHORT_POUND =  Character.toString('£');
    public static final String UNIT_SHORT_YEN =  Character.toString('¥');
    public static final String SHORT_HALF =  Character.toString('½');
    public static final String SHORT_QUARTER =  Character.toString('¼');
    public static final String SHORT_3QUARTER =  Character.toString('¾');
    public static final String SHORT_COPYRIGHT =  Character.toString('©');
    public static final String SHORT_REGISTERED =  Character.toString('®');
    public static final String SHORT_MICRO =  Character.toString('µ');
    public static final String SHORT_PLUSMINUS = Character.toString('±');
    /**
     * Glyphs given as numeric casts take the char of that code point, whatever the source
     * encoding.
     */
    public static final String SHORT_SUPERONE =  Character.toString((char) 185);
    public static final String SHORT_SUPERTWO =  Character.toString((char) 178);
    public static final String SHORT_SUPERTHREE =  Character.toString((char) 179);
    public static final String SHORT_DIAMETER = Character.toString('Ø');
    
    /**
     * Bootstrap / loader methods:
     */
    public static final String BOOTSTRAP_CONFIG = "configuration";
    /**
     * BOOTSTRAP_CONFIG and BOOTSTRAP_CLASSPATH hold the same text as CONFIGURATION and CLASSPATH,
     * so in one map they address the same entry.
     */
    public static final String BOOTSTRAP_JVMARGS = "jvm-args";
    public static final String BOOTSTRAP_CLASS = "load-class";
    public static final String BOOTSTRAP_CLASSPATH = "classpath";
    public static final String BOOTSTRAP_CPFILE = "classpath-file";
    public static final String BOOTSTRAP_WORKDIR = "application-dir";
    
    // initiator initial args
    
    public static final String LOCAL_INET_ADDRESS = "local-init-address";
    public static final String LOCAL_INET_NAME = "local-init-name";
    public static final String LOCAL_INET_PORT = "local-init-port";
    
    public static final String REMOTE_INET_ADDRESS = "remote-init-address";
    public static final String REMOTE_INET_NAME = "remote-init-name";
    public static final String REMOTE_INET_PORT = "remote-init-port";
    
    // added constraints
    public static final String ALLOW_LOCAL_TYPE = "allow_local";
    public static final String ALLOW_REMOTE_TYPE = "allow_remote";
    public static final String ALLOW_REMOTEONLY_TYPE = "allow_remote_only"; // requires explicit offer
    public static final String ALLOW_OUTPUT_SELECTION_TYPE = "allow_output_selection";
    public static final String FORCE_LOCALONLY_TYPE = "force_local_only";
    public static final String FORCE_MANAGEMENT_TYPE = "force_management";
    public static final String ALLOW_COMPONENT_EXPORT_TYPE = "allow_visual-component-export"; // export to other GUI
    
    /**
     * Each row starts with a key and lists the variable keys grouped under it; the rows for
     * sounds, preferences, communication and version hold only their key. The context names are
     * declared further down. Being compile-time constants referenced through Constants, their
     * values are already in place when this array is built.
     */
    public static final String[][] CONTEXT_VARMAP = { 
		{Constants.CONTEXT_APP, COMMAND_LOGGING, COMMAND_LOGFILE },
		{Constants.CONTEXT_SYSTEM, WEB_PROXY_USED, WEB_PROXY_SERVER, WEB_PROXY_PORT },
		{Constants.CONTEXT_SOUNDS },
		{Constants.CONTEXT_PREF },
		{Constants.CONTEXT_COMM },
		{CONTEXT_VERSION },
	};
	
	/**
	 * CONTEXT_DEVELOPMENT, CONTEXT_SCIENCE, CONTEXT_UI, CONTEXT_STORE and CONTEXT_STAGE_ have no
	 * row in CONTEXT_VARMAP above.
	 */
	public static final String CONTEXT_SYSTEM = "system-context";
	public static final String CONTEXT_APP = "app-context";
	public static final String CONTEXT_SOUNDS = "sounds-context";
	public static final String CONTEXT_DEVELOPMENT = "development-context";
	public static final String CONTEXT_SCIENCE = "science-context";
	public static final String CONTEXT_UI = "ui-context";
	public static final String CONTEXT_PREF = "preferences-context";
	public static final String CONTEXT_STORE = "store-context";
	public static final String CONTEXT_COMM = "communication-context";
	public static final String CONTEXT_STAGE_ = "stage_";

}
