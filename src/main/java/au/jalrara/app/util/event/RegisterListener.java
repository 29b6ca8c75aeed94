package au.jalrara.app.util.event;

/**
 * The <code>RegisterListener</code> is an interface for processing accordingly to registrations during runtime.
 * @see StateListener
 */

public interface RegisterListener extends StateListener { }
