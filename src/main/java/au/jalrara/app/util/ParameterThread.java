package au.jalrara.app.util;

import au.jalrara.app.util.containers.IndexMap;

/**
 * ParameterThread.java
 * 
 */
public class ParameterThread extends LoggableThread {

  /**
   * Parameters given at construction, kept here for subclasses to run with.
   */
  protected IndexMap params;
  
  /**
   * Constructor.
   * 
   * @param params IndexMap parameters to run thread with.
   */
  public ParameterThread(IndexMap params) {
    super();
    this.params = params;
  }
}
