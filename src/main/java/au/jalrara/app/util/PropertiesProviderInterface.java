package au.jalrara.app.util;

import au.jalrara.app.Constants;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.app.util.containers.TypedProperties;

/**
 * PropertiesProviderInterface.java
 * 
 * Properties can be made available as a global system service if the interfaceis implemented and a
 * controller instance is created and added to the globals environment.
 * 
 * Most instances of the application are likely to have an applications.properties file that contains
 * an index of watched properties.
 * 
 */
public interface PropertiesProviderInterface extends Constants {

  /**
   * Get an index property file based on it's path.
   * 
   * @param key String
   * @param create boolean create if not exists
   * 
   * @return Properties null if not found
   */
  public IndexedProperties getProperties(String key, boolean create);
  

  /**
   * Get an index property file based on it's path.
   * 
   * @param key String
   * 
   * @return IndexProperties null if not found
   */
  public IndexedProperties getProperties(String key);


  /**
   * Get an index property file based on it's path.
   * 
   * @param key String
   * @param create boolean create if not exists
   * 
   * @return Properties null if not found
   */
  public TypedProperties getTypedProperties(String key, boolean create);
  

  /**
   * Get an index property file based on it's path.
   * 
   * @param key String
   * 
   * @return IndexProperties null if not found
   */
  public TypedProperties getTypedProperties(String key);



  /**
   * Declared without a key or a result, so a caller cannot pick which property file is saved and
   * gets no return value telling whether saving worked; an implementation must report failure
   * another way.
   */
  public void saveProperties();


  /**
   * Check if a property is being managed by the properties controller.
   * 
   * @param key String
   * 
   * @return boolean
   */
  public boolean isManaged(Object key);
}
