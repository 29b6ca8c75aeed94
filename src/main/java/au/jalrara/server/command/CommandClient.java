/*
 * Reads commands from a CommandInputStream on its own thread and queues them by name, while
 * callers send commands and collect replies. run() repeatedly calls receiveNextCommand, which
 * timestamps each command, moves error commands into errorStack and throws, and closes the client
 * at end of stream. getReply first takes a matching queued command and otherwise reads the stream
 * itself. getOldestValid drops entries older than MAX_STACK_TIME and returns the earliest one
 * left. The stack is shared between the run() thread and these callers.
 */
package au.jalrara.server.command;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.server.ServerException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Date;

public abstract class CommandClient extends Loggable
		implements Runnable, CommandDecoderConstants, CommandConnector {

	/**
	 * Milliseconds, compared against receive times taken from System.currentTimeMillis; 600000 ms
	 * is ten minutes.
	 */
	public static final long MAX_STACK_TIME = 600000; // ten minutes

	protected CommandInputStream in;
	protected CommandOutputStream out;

	/**
	 * Commands queued by run(), keyed by command name.
	 */
	protected IndexMap<String, Command> stack = new IndexMap<String, Command>();
	/**
	 * Received error commands, keyed by their error-cause parameter, or by last-error when it is
	 * absent.
	 */
	protected IndexMap<String, Command> errorStack = new IndexMap<String, Command>();

	protected boolean shutdown = false;

	/**
	 * Leaves both streams null, so isReady is false and run() only polls every 400 ms until
	 * shutdown is set.
	 */
	protected CommandClient() {
		super();
	}

	protected CommandClient(Reader reader, PrintWriter writer) {
		super();

		in = new CommandInputStream(reader);
		out = new CommandOutputStream(writer);
	}

	protected CommandClient(InputStream input, OutputStream output) {
		this(new CommandInputStream(new InputStreamReader(input)),
				new CommandOutputStream(new PrintWriter(output)));
	}

	protected CommandClient(CommandInputStream i, CommandOutputStream o) {
		in = i;
		out = o;
	}

	public CommandDecoder getDecodedReply(String cmdName) throws ServerException {
		return new CommandDecoder(getReply(cmdName));
	}

	@Override
	public Command getReply(String cmdName) throws ServerException {
		// A command that run() already queued under this name is handed out and removed before the
		// stream is read.
		if (stack.containsKey(cmdName)) {
			Command c = stack.get(cmdName);
			stack.remove(cmdName);
			return c;
		}

		// The name must match case-insensitively or the exchange is a protocol error; a null from
		// a closed stream is returned as is.
		Command cd = receiveNextCommand();
		if (cd != null && !cd.getName().equalsIgnoreCase(cmdName)) {
			throw new ServerException("Command protocol error. "
					+ "Expected to receive '" + cmdName + "' command, but got '"
					+ cd.getName() + "'.");
		}

		return cd;
	}

	@Override
	public void sendCommand(String cmdName) throws ServerException {
		sendCommand(new Command(cmdName));
	}

	@Override
	public void sendCommand(Command command) throws ServerException {
		// Locked on the output stream so commands sent from several threads are printed whole, one
		// after another.
		synchronized (out) {
			try {
				if (isLevelEnabled(METRIC))
					metric("sendCommand", command.toString());
				out.sendCommand(command);
			} catch (IOException ex) {
				throw new ServerException(ex);
			}
		}
	}

	public void sendError(String reply, String errorType, Exception ex)
			throws ServerException {
		if (isLevelEnabled(METRIC)) {
			metric("sendError: " + reply, "Error: " + errorType + ex.getMessage());
		}

		// error-type and message appear both as parameters and in a nested error sub-command; ex
		// must be non-null because its message is read unconditionally.
		Command cmd = new Command(reply);
		cmd.addParameter("error-type", errorType);
		cmd.addParameter("message", ex.getMessage());

		Command err = new Command("error");
		err.addParameter("error-type", errorType);
		err.addParameter("message", ex.getMessage());
		cmd.addCommand(err);

		sendCommand(cmd);
	}

	@Override
	public Command getNextCommand() throws ServerException {
		return getOldestValid();
	}

	@Override
	public boolean removeLastCommand(Command c) {
		if (!c.isRead())
			return false;

		int i = stack.valueIndexOf(c);
		if (i > -1) {
			stack.remove(i);
			return true;
		}
		return false;
	}

	@Override
	public boolean removeCommands(String c) {
		boolean removed = false;
		int i = stack.keyIndexOf(c);
		// Looks the key up again after each removal, so every entry with that name goes; returns
		// true if at least one did.
		while (i > -1) {
			stack.remove(i);
			i = stack.keyIndexOf(c);
			removed = true;
		}

		return removed;
	}

	public Command getOldestValid() throws ServerException {
		Command m1 = null;
		long now = (new Date()).getTime();

		for (int i = 0; i < stack.size(); i++) {
			Command m2 = stack.valueAt(i);
			if (m2 != null) {
				// An expired entry is removed in place and i steps back so the entry shifted into
				// slot i is still checked, e.g. one received 660000 ms ago exceeds 600000 and is
				// dropped.
				if ((now - m2.getReceived()) > MAX_STACK_TIME) {
					stack.remove(i);

					trace("getOldestValid", "Dumping command from stack: "
							+ m2.getName() + " received: " + new Date(m2.getReceived()));
					i--;
				} else {
					if (m1 != null) {
						// Strict comparison keeps the earlier-indexed command when timestamps are
						// equal.
						if (m1.getReceived() > m2.getReceived())
							m1 = m2;
					} else {
						m1 = m2;
					}
				}
			}
		}

		return m1;
	}

	protected boolean isReady() {
		if (in == null || out == null)
			return false;
		return true;
	}

	protected Command receiveNextCommand() throws ServerException {
		// Locked on the input stream so the run() thread and a direct getReply never read tokens
		// at the same time.
		synchronized (in) {
			try {
				// When no command is available this block is skipped and the method ends with the
				// no-response exception.
				if (in.isCommandAvailable()) {
					Command response = in.nextCommand();
					response.setReceived(System.currentTimeMillis());

					if (response.getName().equalsIgnoreCase("error")) {
						CommandParameter ec = response.getParameterByName("error-cause");
						CommandParameter message = response.getParameterByName("message");

						addError(ec != null ? ec.getStringValue() : "last-error",
								response);
						throw new ServerException(" " + message.getStringValue());
					} else {
						if (isLevelEnabled(METRIC)) {
							metric("receiveCommand",
									"Received: " + String.valueOf(response));
						}
						return response;
					}
				}
			} catch (CommandSyntaxException ex) {
				throw new ServerException(ex);
			} catch (EOFException eex) {
				log("receiveNextCommand", eex, DEBUG);
				close();
				return null;
			} catch (IOException ex) {
				log("receiveNextCommand", ex, DEBUG);
				close();
				return null;
			}
		}
		throw new ServerException("Received no response");
	}

	protected CommandDecoder receiveDecodedCommand() throws ServerException {
		return new CommandDecoder(receiveNextCommand());
	}

	@Override
	public boolean close() throws ServerException {
		// shutdown is set first, so the result is always true.
		shutdown = true;
		if (in != null)
			in.close();
		if (out != null)
			out.close();
		return shutdown;
	}

	@Override
	public boolean isClosed() {
		return shutdown;
	}

	@Override
	public boolean isClonable() {
		return false;
	}

	@Override
	public CommandConnector getCloned() throws IOException {
		return null;
	}

	protected void addError(String id, Command c) {
		errorStack.add(id, c);
	}

	@Override
	public boolean hasCommands() {
		return !stack.isEmpty();
	}

	@Override
	public String getConnectionDescription() {
		return "Stream Connection";
	}

	/**
	 * A null receive ends the thread; a ServerException closes the client, which sets shutdown and
	 * so also ends it.
	 */
	public void run() {

		while (true) {
			if (isReady()) {
				while (true) {
					try {
						Command c = receiveNextCommand();
						if (c == null)
							return;
						stack.add(c.getName(), c);
					} catch (ServerException se) {
						error(se, 1536);
						try {
							close();
						} catch (Exception e) {
							error(e, 1536);
						}
					}
					if (this.shutdown)
						return;
				}
			} else {
				// Not ready: wait 400 ms, then check again unless shutdown is set.
				try {
					Thread.sleep(400);
				} catch (Exception e) {
				}
				if (this.shutdown)
					return;
			}
		}
	}
}
