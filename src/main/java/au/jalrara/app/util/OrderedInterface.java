/*
 * Gives objects a settable integer order that OrderedComperator sorts ascending.
 */
package au.jalrara.app.util;

/**
 * OrderedInterface.java 
 * 
 */
public interface OrderedInterface {

  public int getOrder();
  
  public void setOrder(int order);
}
