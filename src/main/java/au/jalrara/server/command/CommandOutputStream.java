/*
 * Prints each command to a PrintWriter; close only drops the writer reference and does not close
 * the writer.
 */
package au.jalrara.server.command;

import java.io.IOException;
import java.io.PrintWriter;

public class CommandOutputStream {

	private PrintWriter writer;

	public CommandOutputStream(PrintWriter writer) {
		this.writer = writer;
	}

	public void close() {
		writer = null;
	}

	public void sendCommand(Command command) throws IOException {
		command.print(writer);
	}
}
