/*
 * Writes log lines to System.out and errors to System.err. Each log overload reaches write_log
 * only after doLevel(level) passes. It fires a state change event for the origin when
 * isWarn(level) holds, whether or not anything was written. The error methods write when
 * isWarn(level) holds and fire the event every time.
 */
package au.jalrara.app.util;

import java.io.PrintStream;

/**
 * Implementation of Logger based on System Out and System Error
 */
public class SystemLogger extends AbstractLogger
{
	protected PrintStream stdWriter = null;
	protected PrintStream errWriter = null;

	protected Exception m_initial_exception = null;

	/**
	 * The exception is stored before initialise runs, so that initialise can log it at ERROR with
	 * a stack trace once the writers are set.
	 */
	public SystemLogger( Exception e )
	{
		m_initial_exception = e;
		initialise();
	}

	public SystemLogger()
	{
		initialise();
	}

	protected void initialise()
	{
		stdWriter = System.out;
		errWriter = System.err;

		if( m_initial_exception != null )
		{
			log( this, "initialise", "SystemLogger created as a result of an error", ERROR, true, m_initial_exception );
		}
	}

	public void log( Object origin, String method, String[] message, int level, boolean trace, Throwable exception )
	{
		// Checking first avoids joining the message array for levels that are suppressed.
		if( doLevel( level ) )
		{
			log( ParserUtils.className( origin ), method, ParserUtils.arrayToString( message, " " ), level, trace,
					exception );
		}
	}

	public void log( String origin, String message, int level, boolean trace, Throwable exception )
	{
		// This form uses an empty method name.
		log( origin, "", message, level, trace, exception );
	}

	public void log( Object origin, String method, String message, int level, boolean trace, Throwable exception )
	{
		log( ParserUtils.className( origin ), method, message, level, trace, exception );
	}

	public void log( String origin, String method, String message, int level, boolean trace, Throwable exception )
	{
		if( doLevel( level ) )
		{
			write_log( origin, method, message, level, trace, exception );
		}

		if( isWarn( level ) )
		{
			// This overload passes the class name string to the event, while the Object overloads
			// pass the origin object.
			fireStateChangeEvent( origin );
		}
	}

	public void log( Object origin, String method, String message, int level, int traceAtLevel, Throwable exception )
	{
		if( doLevel( level ) )
		{
			// The stack trace is printed only when testLevel(traceAtLevel) holds.
			write_log( ParserUtils.className( origin ), method, message, level, testLevel( traceAtLevel ), exception );
		}

		if( isWarn( level ) )
		{
			fireStateChangeEvent( origin );
		}
	}

	public void error( Object origin, String message, int level, Throwable exception )
	{
		error( origin, message, level, exception, true );
	}

	public void error( Object origin, String message, int level, Throwable exception, boolean trace )
	{
		if( isWarn( level ) )
		{
			write_error( origin, "", message, level, exception, trace );
		}

		// Fired even when the level fails isWarn and nothing is written.
		fireStateChangeEvent( origin );
	}

	public void error( Object origin, String message, int level, Throwable exception, int traceAtLevel )
	{
		if( isWarn( level ) )
		{
			write_error( origin, "", message, level, exception, testLevel( traceAtLevel ) );
		}

		fireStateChangeEvent( origin );
	}

	public void flush()
	{
		stdWriter.flush();
		errWriter.flush();
	}

	public void release()
	{
		// Only flushes; System.out and System.err stay open.
		flush();
	}

	protected void write_log( String origin, String context, String message, int level, boolean trace,
			Throwable exception )
	{
		stdWriter.println( construct( origin, context, message, level, exception ) );

		// The stack trace goes to the same stream as the message line.
		if( trace && exception != null )
			exception.printStackTrace( stdWriter );
	}

	protected void write_error( Object origin, String context, String message, int level, Throwable exception,
			boolean trace )
	{
		errWriter.println( construct( origin, context, message, level, exception ) );

		if( exception != null && trace )
			exception.printStackTrace( errWriter );
	}
}
