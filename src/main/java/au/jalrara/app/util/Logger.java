/*
 * Writes to files named at construction, falling back to the parent's streams when no output file
 * is given.
 */
package au.jalrara.app.util;

import java.io.File;
import java.io.PrintStream;

public class Logger extends SystemLogger
{
	String outFile = null;
	String errFile = null;

	public Logger()
	{
		super.initialise();
	}

	public Logger(String filename)
	{
		outFile = filename;
		initialise();
	}

	public Logger(String oFilename, String eFilename)
	{
		outFile = oFilename;
		errFile = eFilename;
		initialise();
	}

	public Logger(String oFilename, String eFilename, Exception e)
	{
		m_initial_exception = e;
		outFile = oFilename;
		errFile = eFilename;
		initialise();
	}

	@Override
	protected void initialise()
	{
		if (outFile == null)
			super.initialise();
		else
		{
			PrintStream opened = null;
			try
			{
				// A PrintStream on a File creates or truncates it, so earlier contents are lost;
				// with no error file, errors share the same stream.
				stdWriter = opened = new PrintStream(new File(outFile));
				if (errFile == null)
					errWriter = stdWriter;
				else
					errWriter = new PrintStream(new File(errFile));
			}
			catch (Exception e)
			{
				// Closes a half-opened output, restores the console streams and throws naming both
				// files, e.g. "Cannot open file: out.log | null".
				if (opened != null)
					opened.close();
				stdWriter = System.out;
				errWriter = System.err;
				throw new IllegalArgumentException(new StringBuilder("Cannot open file: ").append(outFile).append(" | ").append(errFile).toString());
			}
		}
	}
}
