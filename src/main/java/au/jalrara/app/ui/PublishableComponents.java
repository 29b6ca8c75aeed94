/*
 * Implemented by types that accept a ComponentPublisher through a setter.
 */
package au.jalrara.app.ui;

public interface PublishableComponents {
	public void setComponentPublisher(ComponentPublisher cp);
}
