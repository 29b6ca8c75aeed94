package au.jalrara.server.version;

import java.util.Map;

/**
 * Version Factory provides an element Encoder/Decoder for the translation of values to Versioned values
 */
public interface VersionFactory {

    /**
     * Defines a user that can obtain an instance of a specific versioned element context
     */
    public interface VersionElementFactory extends VersionConstants{

        /**  Sets the default context and version mapping list for this factory. If context is null/empty it 
         *  overrides the default set to a value in the mapping list. If the list is null the mapping list is 
         *  NOT overriden, but simply null. This is intended to override all down stream entries if needed.
         *  
         * @param context The default context name
         * @param versionMapping a list of versions to context mappings
         * @param parms a set of parameters which may be required by the context
         */
        public void setRequstContext(Map context, Map versionMapping, Map parms);

        /**
         * Assembles the newer versioned entries for the given path and element type.
         * 
         * @param path the path of the element
         * @param factoryType the element type
         * @return the newer entries
         */
        public String[] assembleNewer(String path, int factoryType);
    }
    
    /**
     * Returns the element factory for the given context.
     * 
     * @param context the context name
     * @return the element factory
     */
    public VersionElementFactory getInstance(String context);
 
    /**
     * Sets the configuration of this factory.
     * 
     * @param configProperties the configuration properties
     */
    public void setConfiguration(Map configProperties);
    
    /**
     * Tests if this factory is encrypted.
     * 
     * @return true if encrypted
     */
    public boolean isEncrypted();
}
