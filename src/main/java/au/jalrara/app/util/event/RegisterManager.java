package au.jalrara.app.util.event;

/**
 * The <code>RegisterManager</code> is an interface for registering
 * <code>RegisterListener</code>s.
 */

public interface RegisterManager {

  /**
   * Register a RegisterListener with this manager.
   * @param rl the listener to register.
   */
  public void register(RegisterListener rl);

  /**
   * Deregister a RegisterListener from this manager.
   * @param rl the listener to deregister.
   */
  public void deregister(RegisterListener rl);

}
