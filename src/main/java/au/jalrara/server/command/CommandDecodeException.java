package au.jalrara.server.command;

/**
 * This exception is thrown when a problem is encountered when attempting to
 * make retrieve commands from a command context using the CommandDecoder.
 * 
 */
public class CommandDecodeException extends Exception {

	private Command context;

	public CommandDecodeException(String message) {
		super(message);
		context = null;
	}

	public CommandDecodeException(Command context, String message) {
		super(message);
		this.context = context;
	}

	public Command getCommandContext() {
		return context;
	}

	/**
	 * Prefixes the path from the root command down to the context, for example "/create
	 * users/user".
	 */
	public String toString() {
		if (context == null)
			return super.toString();
		String cmdpath = "";
		Command c = context;
		while (c != null) {
			cmdpath = "/" + c.getName() + cmdpath;
			c = c.getParent();
		}
		return "Command: " + cmdpath + ", Error: " + super.getMessage();
	}
}
