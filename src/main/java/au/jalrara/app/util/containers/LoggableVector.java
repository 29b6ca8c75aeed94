package au.jalrara.app.util.containers;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

import java.util.Collection;
import java.util.Vector;

/**
 * Provides useful logging methods
 */
public class LoggableVector<V> extends Vector<V> implements Constants{

	/**
	 * 10 is the initial capacity, not a size limit.
	 */
	public LoggableVector(){
		this(10); // Start with a decent starting block.
	}
	/**
	 * Creates an empty vector with the specified initial capacity
	 * @param initialCapacity the initial capacity of the vector.
	 */
	public LoggableVector(int initialCapacity){
		// Initialise the vector as specific size for increased performance.
		super(initialCapacity);
	}
	/**
	 * Creates a new LoggableVector containing the elements of the supplied collection.
	 */
	public LoggableVector(Collection c){
		super(c);
	}
	public LoggableVector(int initialCapacity, int capacityIncrement){
		super(initialCapacity, capacityIncrement);
	}
	
	String m_name = null;
	public String getName(){
		return m_name;
	}
	public void setName(String n){
		m_name = n;
	}

	/**
	 * Passes false, unlike panic, which passes true.
	 */
	protected void shutdown(){
	  ApplicationManager.getInstance().shutdown(false);
	}
	/** 
	 * Add a message using the log level specified
	 */
	protected void log(String message, int level){
		// Logged with this vector as the source and an empty second argument.
		logger().log(this, "", message, level, false, null);
	}
	protected void error(String message){
		error(message, null);
	}
	protected void error(String message, Throwable excpt){
		// Error paths log at ERROR with the flag set and the exception attached. panic uses PANIC.
		logger().log(this, "", message, Constants.ERROR, true, excpt);
	}
	protected void error(Throwable excpt){
		logger().log(this, "", "Exception: ", Constants.ERROR, true, excpt);
	}
	protected void panic(Throwable excpt){
		// A null exception still logs the prefix, with an empty message after it.
		logger().log(this, "", "Fatal Error: "+(excpt!=null?excpt.getMessage():""), Constants.PANIC, true, excpt);
		ApplicationManager.getInstance().shutdown(true);
	}
	protected void panic(String messg){
		logger().log(this, "", "Fatal Error: "+messg, Constants.PANIC, false, null);
		ApplicationManager.getInstance().shutdown(true);
	}	
	/**
	 * Returns a reference to the application wide logger
	 */
	protected LoggerInterface logger(){
			// Looked up on every call rather than cached, so a logger swapped in LogManager is
			// picked up.
			return LogManager.getInstance().getLogger();
	}
	protected boolean isTrue(String s){
		return ParserUtils.isTrue(s);
	}
	protected boolean valid(Object s){
		return ParserUtils.valid(s);
	}
	protected String getCanonical(Object o){
		return valid(o) ? String.valueOf(o) : "";
	}

}
