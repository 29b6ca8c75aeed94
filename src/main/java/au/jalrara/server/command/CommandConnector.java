/*
 * Contract for a two-way command channel: sending commands and errors, taking replies by name or
 * queued commands in order, removing queued commands, closing, and optional cloning.
 */
package au.jalrara.server.command;

import au.jalrara.server.ServerException;

import java.io.IOException;

public interface CommandConnector extends Runnable {

	public Command getReply(String cmdName) throws ServerException;

	public void sendCommand(String cmdName) throws ServerException;

	public void sendCommand(Command command) throws ServerException;

	public void sendError(String reply, String errorType, Exception ex)
			throws ServerException;

	public boolean close() throws ServerException;

	public boolean hasCommands();

	public boolean isClosed();

	public boolean isClonable();

	public CommandConnector getCloned() throws IOException;

	public Command getNextCommand() throws ServerException;

	public boolean removeLastCommand(Command c);

	public boolean removeCommands(String c);

	public String getConnectionDescription();

}
