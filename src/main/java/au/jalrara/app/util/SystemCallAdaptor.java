/*
 * Runs external commands through Runtime.exec and returns their exit codes. The array forms put
 * runBatScript in front of the arguments when valid(runBatScript) holds, and pass the command
 * through NetIOUtils.conformToPlatform. The single-string form only conforms the string. Each
 * waiting method drains the process's standard output on a PrintStream thread, closes the process
 * input on Windows, waits for the process and then joins the reader. Output that no caller asked
 * for is logged as a warning, and the process is destroyed afterwards.
 */
package au.jalrara.app.util;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.util.containers.IndexedProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class SystemCallAdaptor extends Loggable
{
	/**
	 * Placed as element 0 of every array command when valid; the single-string executeCmd never
	 * uses it.
	 */
	private String runBatScript = null;

	protected SystemCallAdaptor() {}

	/**
	 * Output lines go to outStrs when it is given; otherwise they go into a local list that is
	 * reported as unexpected output. An ApplicationException from starting the process escapes
	 * before the try, so nothing is destroyed in that case.
	 */
	protected int executeCmd( String[] cmdarray, ArrayList<String> outStrs ) throws ApplicationException
	{
		int exitValue = -1;

		cmdarray = NetIOUtils.conformToPlatform( cmdarray );

		Process process = executeCmd( cmdarray );

		try
		{
			ArrayList<String> lines = null;
			Thread stream = null;

			if( outStrs != null )
			{
				stream = new PrintStream( process.getInputStream(), outStrs );
			}
			else
			{
				stream = new PrintStream( process.getInputStream(), lines = new ArrayList<String>() );
			}

			// The reader runs while the process executes, because a child whose output pipe fills
			// up blocks until someone reads it.
			stream.start();

			// On Windows the process input is closed explicitly
			if( ApplicationManager.isMSWIN() )
				try
				{
					process.getOutputStream().close();
				}
				catch( IOException ie )
				{
					error( ie );
				}

			process.waitFor();
			// Joining after waitFor means the reader has reached end of stream, so lines is
			// complete before it is checked.
			stream.join();

			if( lines != null && !lines.isEmpty() )
			{
				warn( "Process has produced unexpected output: " + ParserUtils.stringValueOf( lines ) );
			}

			exitValue = process.exitValue();
		}
		catch( InterruptedException ex )
		{
			error( "executeCmd", ex );
			throw new au.jalrara.app.exceptions.ApplicationException( ex );
		}
		finally
		{
			// Runs on every path that reached the try, including an interrupted wait, so the child
			// is always destroyed there.
			process.destroy();

			trace( "executeCmd", "return value: " + exitValue );
		}

		return exitValue;
	}

	protected Process executeCmd( String[] cmdarray ) throws ApplicationException
	{
		try
		{
			String[] cmds = cmdarray;

			// Example: with runBatScript "run.bat" and {"a","b"}, cmds becomes
			// {"run.bat","a","b"}.
			if( valid( runBatScript ) )
			{
				cmds = new String[ cmdarray.length + 1 ];
				cmds[ 0 ] = runBatScript;

				for( int i = 0; i < cmdarray.length; ++i )
				{
					cmds[ i + 1 ] = cmdarray[ i ];
				}
			}

			cmds = NetIOUtils.conformToPlatform( cmds );

			Process process = Runtime.getRuntime().exec( cmds );

			if( isLevelEnabled( METRIC ) )
			{
				metric( "executeCmd", ParserUtils.arrayToString( cmds, " " ) );
			}

			// The caller owns the returned process and must read its output, wait for it and
			// destroy it.
			return process;
		}
		catch( Exception ex )
		{
			throw new au.jalrara.app.exceptions.ApplicationException( ex );
		}
	}

	/**
	 * Follows the same flow as executeCmd with a null outStrs. Any exception is wrapped here, and
	 * destroy is skipped when no process was started.
	 */
	protected int executeCmdAndWait( String[] cmdarray ) throws ApplicationException
	{
		Process process = null;
		int exitValue;

		try
		{
			String[] cmds = cmdarray;
			if( valid( runBatScript ) )
			{
				cmds = new String[ cmdarray.length + 1 ];
				cmds[ 0 ] = runBatScript;

				for( int i = 0; i < cmdarray.length; ++i )
				{
					cmds[ i + 1 ] = cmdarray[ i ];
				}
			}

			cmds = NetIOUtils.conformToPlatform( cmds );

			process = Runtime.getRuntime().exec( cmds );

			if( isLevelEnabled( METRIC ) )
			{
				metric( "executeCmd", ParserUtils.arrayToString( cmds, " " ) );
			}

			ArrayList<String> lines = new ArrayList<String>();
			Thread stream = new PrintStream( process.getInputStream(), lines );
			stream.start();

			// On Windows the process input is closed explicitly
			if( ApplicationManager.isMSWIN() )
				try
				{
					process.getOutputStream().close();
				}
				catch( IOException ie )
				{
					error( ie );
				}

			process.waitFor();
			stream.join();

			if( !lines.isEmpty() )
			{
				warn( "Process has produced unexpected output: " + ParserUtils.stringValueOf( lines ) );
			}

			exitValue = process.exitValue();
		}
		catch( Exception ex )
		{
			throw new au.jalrara.app.exceptions.ApplicationException( ex );
		}
		finally
		{
			if( process != null )
			{
				process.destroy();
			}
		}

		return exitValue;
	}

	/**
	 * Runtime.exec(String) splits cmd on whitespace, so an argument that contains spaces cannot be
	 * passed this way.
	 */
	protected int executeCmd( String cmd ) throws ApplicationException
	{
		int exitValue = -1;
		Process process = null;

		try
		{
			cmd = NetIOUtils.conformToPlatform( cmd );

			trace( "executeCmd", "Exceuting command... " + cmd );

			process = Runtime.getRuntime().exec( cmd );

			ArrayList<String> lines = new ArrayList<String>();
			Thread stream = new PrintStream( process.getInputStream(), lines );
			stream.start();

			// On Windows the process input is closed explicitly
			if( ApplicationManager.isMSWIN() )
				try
				{
					process.getOutputStream().close();
				}
				catch( IOException ie )
				{
					error( ie );
				}

			process.waitFor();
			stream.join();

			if( !lines.isEmpty() )
			{
				warn( "Process has produced unexpected output: " + ParserUtils.stringValueOf( lines ) );
			}

			trace( "executeCmd", "Exceuted command: " + cmd );

			exitValue = process.exitValue();
		}
		catch( Exception ex )
		{
			throw new au.jalrara.app.exceptions.ApplicationException( ex );
		}
		finally
		{
			if( process != null )
			{
				process.destroy();
			}
		}

		return exitValue;
	}

	/**
	 * prop must be non-null. The output lines are joined with "\n", encoded in the platform
	 * default charset and loaded by prop.load. A load failure is raised only after the process has
	 * finished.
	 */
	protected int executeRunStatusCmd( String[] cmdarray, IndexedProperties prop ) throws ApplicationException
	{
		int exitValue = -1;
		ArrayList<String> lines = new ArrayList<String>();

		exitValue = executeCmd( cmdarray, lines );

		try
		{
			prop.load( new ByteArrayInputStream( ParserUtils.stringValueOf( lines, "\n" ).getBytes() ) );

			metric( "executeRunStatusCmd", "Return: " + prop.toString() );
		}
		catch( Exception ex )
		{
			throw new au.jalrara.app.exceptions.ApplicationException( ex );
		}

		return exitValue;
	}

	protected String getRunBatScript()
	{
		return runBatScript;
	}

	protected void setRunBatScript( String runBatScript )
	{
		this.runBatScript = runBatScript;
	}

	/**
	 * Gathers a stream as lines. A '\n' or '\r' closes a line and stays in it, so "a\r\nb\n" gives
	 * "a\r", "\n" and "b\n". Text after the last terminator is not added.
	 */
	public static class PrintStream extends Thread
	{
		InputStream in = null;
		ArrayList<String> lines;

		public PrintStream( InputStream is, ArrayList<String> target )
		{
			in = is;
			lines = target;
		}

		public void run()
		{
			try
			{
				int c = in.read();
				StringBuffer line = new StringBuffer();

				// Reading stops at the end of the stream.
				while( this != null && c != -1 )
				{
					// Each byte becomes one char without charset decoding.
					line.append( ( char ) c );

					if( c == '\n' || c == '\r' )
					{
						lines.add( line.toString() );
						line = new StringBuffer();
					}
					c = in.read();
				}
			}
			catch( IOException ie )
			{
				// An IOException ends collection quietly, keeping the lines gathered so far.
				;
			}
			catch( Exception e )
			{
				SystemCallAdaptor.log( PrintStream.class, "run", null, e, true, ERROR );
			}
		}
	}
}
