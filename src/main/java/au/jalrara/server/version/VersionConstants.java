/*
 * Holds the shared names and numbers for version handling: property keys and command names built
 * on one prefix, numeric element type codes, a timeout with its step, and the separators
 * VersionMapper uses to find a version inside a file name.
 */
package au.jalrara.server.version;

import au.jalrara.app.Constants;

/**
 * Defined Constants to use in supporting a Version Encoder
 */
public interface VersionConstants extends Constants{
        /**
         * Prefix joined onto most names below, so VERSION_URL is "version-url"; VERSION_KEEP and
         * APPROOTDIR_REPLACEVAR do not use it.
         */
        public String VERSION = "version-";
    
    public String VERSION_URL  = VERSION+"url";
    
    public String VERSION_PORT = VERSION+"port";
    
    public String VERSION_CONTEXT = VERSION+"context";
    
    public String VERSION_BACKUP = VERSION+"backuplevel";
    
    public String VERSION_DIRS = VERSION+"dirs";
        
    public String VERSION_EXTLIBDIRS = VERSION+"extlib-dir";
    
    public String VERSION_RESDIRS = VERSION+"res-dir";
        
    public String VERSION_DATADIRS = VERSION+"data-dir";
    
    public String VERSION_CONFDIRS = VERSION+"conf-dir";
    
    public String VERSION_BINDIRS = VERSION+"bin-dir";
    
    public String VERSION_KEY = VERSION+"key";    
    
    public String VERSION_ROOTDIR = VERSION+"rootdir";

    public String VERSION_DOCDIRS = VERSION+"doc-dir";

    public String VERSION_KEEP = "VERSION_KEEP";
    
    public String VERSION_APPCONFIG = VERSION+"appconfig";
    
    public String VERSION_MAP = VERSION+"map";
    public String VERSION_COMMAND_HELLO = VERSION+"hello";
    
    /** The version accept command name */
    public String VERSION_COMMAND_ACCEPT = VERSION+"accept";

    /** The version list command name */
    public String VERSION_COMMAND_LIST = VERSION+"list";
    
    public String VERSION_COMMAND_CP = VERSION+"cp";
    public String VERSION_COMMAND_SYSTEM = VERSION+"system";
    public String VERSION_COMMAND_ORIGIN = VERSION+"origin";
    /**
     * Built on VERSION_COMMAND_CP, giving "version-cp-file".
     */
    public String VERSION_COMMAND_CP_FILE = VERSION_COMMAND_CP+"-file";

    public String APPROOTDIR_REPLACEVAR = "APP_ROOT_DIR";
    
    
    public int EXTERNAL_TYPE = 1;
    public int SUPPORT_TYPE = 2;
    
    public int RESOURCE_TYPE = 64;
    public int LIB_TYPE = 128;
    /**
     * 129 equals LIB_TYPE plus EXTERNAL_TYPE, and DOC_TYPE 66 equals RESOURCE_TYPE plus
     * SUPPORT_TYPE.
     */
    public int EXTLIB_TYPE = 129;
    public int BIN_TYPE = 256;
    public int CONF_TYPE = 512;
    public int DATA_TYPE = 1024;
    public int DOC_TYPE = 66;
    
    /**
     * TIMEOUT is thirty times TIMESTEP.
     */
    public int TIMEOUT = 30000;
    public int TIMESTEP = 1000;
    
    
    public String VERSION_ELEMENT_SEPARATOR = ";";
    
    /**
     * In "lib-1.2.jar" the version lies between the last '-' and the last '.', so
     * VersionMapper.extractVersion returns "1.2".
     */
    public char VERSION_NAME_ID_SEPARATOR = '-';
    public char VERSION_ID_SUFFIX_SEPARATOR = '.';
    
        
        
}
