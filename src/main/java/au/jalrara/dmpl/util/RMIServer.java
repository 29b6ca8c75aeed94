package au.jalrara.dmpl.util;

import java.rmi.Remote;

/**
 * Implemented by servers that hand Remote objects to clients and need to be told when a client
 * releases one.
 */
public interface RMIServer {

  /**
   * Releases a Remote link from a client. This is a hook to call to notify
   * the server that a remote link from a client has been relinquished.
   */
  public void clientReleasedRemote(Remote r);

  }
