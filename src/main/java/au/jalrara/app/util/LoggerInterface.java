/*
 * Sets out what every logger registered with LogManager must do: write entries by origin, method,
 * message and level, with either a trace flag or a traceAtLevel threshold. A logger also flushes
 * and releases its output, accepts state listeners, and turns individual levels on or off by int
 * or by name.
 */
package au.jalrara.app.util;

import au.jalrara.app.Constants;
import au.jalrara.app.util.event.StateListener;

public interface LoggerInterface extends Constants
{
	void log(Object origin, String method, String message, int level, boolean trace, Throwable t);

	void log(Object origin, String method, String message[], int level, boolean trace, Throwable t);

	void log(String method, String message, int level, boolean trace, Throwable t);

	void log(Object origin, String method, String message, int level, int traceAtLevel, Throwable t);

	void error(Object origin, String message, int level, Throwable ex, boolean trace);

	void error(Object origin, String message, int level, Throwable ex, int traceAtLevel);

	void flush();

	void release();

	void removeStateListener(StateListener listener);

	void addStateListener(StateListener listener);

	boolean isUser();

	void setUser(boolean value);

	boolean isMajor();

	void setMajor(boolean value);

	boolean isWarn();

	void setWarn(boolean value);

	boolean isDebug();

	void setDebug(boolean value);

	boolean isInfo();

	void setInfo(boolean value);

	boolean isTrace();

	void setTrace(boolean value);

	boolean isMetric();

	void setMetric(boolean value);

	boolean isGUI();

	void setGUI(boolean value);

	boolean isError();

	void setError(boolean value);

	/**
	 * LogManager.switchLogLevel calls this on every logger once per comma-separated name.
	 */
	void switchLevel(String level);

	void enableLevel(String level);

	void disableLevel(String level);

	void enableLevel(int level);

	void disableLevel(int level);

	/**
	 * The loggable bases ask this of the default logger through isLevelEnabled.
	 */
	boolean isLevelEnabled(int level);
}
