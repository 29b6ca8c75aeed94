package au.jalrara.app.util;

/**
 * Registerable.java
 * 
 * A registerable object can be refer to the generic container of a Map to recover specific context
 * information. For example, DataColumns registered in a DataSet.
 * 
 */
public interface Registerable {

  /**
   * @return
   */
  public int getId();

  /**
   * @param key
   * 
   * @return int the index (or Id) in the register.
   */
  public int getContextId(String key);


  /**
   * @param key
   * 
   * @return Object
   */
  public Object getContextData(String key);
}
