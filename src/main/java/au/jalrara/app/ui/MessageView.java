package au.jalrara.app.ui;

import java.util.Date;

/**
 * Interface for a view that supports message output.
 * 
 */
public interface MessageView {
	/**
	 * Add a serious error to output.
	 */
	public void error(Date time, String message);

	/**
	 * Add a warning message to the output.
	 */
	public void warning(Date time, String message);

	/**
	 * Add an info message to the output.
	 */
	public void info(Date time, String message);
	
	/**
	 * Add a message to the output indicating progress for time consuming operations.
	 */
	public void progress(Date time, String message);

	/**
	 * Add a informational message to the output.
	 */
	public void message(Date time, String message);
}
