package au.jalrara.server.command;

import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * Turns a character stream into commands of the form: name { param = value; sub { ... } }.
 */
public class CommandInputStream {

	private StreamTokenizer st = null;
	private ProtoCommand pCommand = null;

	public CommandInputStream(Reader reader) {
		st = new StreamTokenizer(reader);
		// Later calls override earlier ones. Word characters are printable ASCII except ';', '=',
		// '{', '}' and '~'. Those, and any character above 126, reach addChar, where anything but
		// the four markers is a syntax error.
		st.resetSyntax();
		st.ordinaryChars(0, 255);
		st.wordChars('!', ':'); // all printable ASCII from '!' through to ':'
		st.wordChars('<', '<'); // the less than character
		st.wordChars('>', 'z'); // all printable ASCII from '>' through to 'z'
		st.wordChars('|', '|'); // the pipe character
		// Must follow the wordChars calls because '#' lies inside the '!'..':' range.
		st.commentChar('#'); // comment character
		st.whitespaceChars(0, 32); // All 'whitespace' characters (32 and below)
	}

	/**
	 * Drops the tokenizer and any pending command; the reader itself is not closed.
	 */
	public void close() {
		if (st != null) {
			st = null;
			pCommand = null;
		}
	}

	public boolean isCommandAvailable() throws CommandSyntaxException,
			EOFException, IOException {
		// Already a potential command
		if (pCommand != null)
			return true;

		// The scan either yields a complete command or throws, so at end of stream this throws
		// EOFException rather than returning false.
		pCommand = scanForProtoCommand();
		if (pCommand != null) {
			return true;
		}
		return false;
	}

	public Command nextCommand() throws CommandSyntaxException, EOFException,
			IOException {
		Command command = null;

		if (isCommandAvailable()) {
			command = pCommand.buildCommand();
			pCommand = null;
		}

		return command;
	}

	/*
	 * Scans for sequences of substrings that form a complete command.
	 */
	private ProtoCommand scanForProtoCommand()
			throws CommandSyntaxException, EOFException, IOException {

		try {
			ProtoCommand command = new ProtoCommand();

			for (;;) {
				if (command.isFinished()) {
					return command;
				}

				int token = st.nextToken();
				// Kept so syntax errors can report the line of the last token.
				command.setLineNumber(st.lineno());

				switch (token) {
					case StreamTokenizer.TT_WORD: // 'word'
						if (st.sval != null)
							command.addString(st.sval);
						else {
							return null;
						}
						break;
					case StreamTokenizer.TT_EOF: // end of stream
						// Raises a syntax error instead of the EOFException if braces are still
						// open. A partial command is discarded either way.
						command.finished();
						throw new EOFException("The stream has been closed.");
					default:
						command.addChar((char) st.ttype);
						break;
				}
			}
		} catch (SocketException se) {
			// Socket failures are reported as end of stream, so callers close the connection.
			throw new EOFException(se.getMessage());
		}
	}

	/**
	 * Test harness that parses "commands.inp" and prints each command.
	 */
	public static void main(String args[])
			throws Exception {
		FileReader reader = new FileReader("commands.inp");

		CommandInputStream dc = new CommandInputStream(reader);
		try {
			while (dc.isCommandAvailable()) {
				Command c = dc.nextCommand();

				if (c.getName().equals("create users")) {
					CommandDecoder decoder = new CommandDecoder(c);
					Command[] users = decoder.getSubCommands("user",
							CommandDecoderConstants.MANDATORY,
							CommandDecoderConstants.MULTIPLE);

					for (int i = 0; i < users.length; i++) {
						CommandDecoder ud = new CommandDecoder(users[i]);
						ud.getParameter("username", CommandDecoderConstants.MANDATORY);
						ud.getParameter("password", CommandDecoderConstants.MANDATORY);
						ud.decodingComplete();
					}

					decoder.decodingComplete();
				}

				c.print(new PrintWriter(System.out, true));
			}
		} catch (CommandSyntaxException ex) {
			System.out.println(ex.toString());
		} catch (CommandDecodeException ex) {
			System.out.println(ex.toString());
		} catch (EOFException e) {

		}
	}

	/*
	 * Represents a command that may or may not exist as a complete command. A
	 * ProtoCommand grows as more and more syntactically correct strings of
	 * characters are presented to it. At some point, a substring is presented
	 * which turns it into a complete command and the boolean finished flag is
	 * set. After this point, any further character is a syntax error.
	 * 
	 * 
	 */
	protected class ProtoCommand {
		private static final char OPEN_BLOCK = '{';
		private static final char CLOSE_BLOCK = '}';
		private static final char LINE_TERMINATOR = ';';
		private static final char ASSIGNMENT = '=';

		private boolean finished = false; // set when this command should be
		// ignored
		private String commandName = null;
		private ArrayList parameters = new ArrayList(); // a list of
		// ProtoParameters
		// that contain
		// parameter names and
		// values
		private ArrayList commands = new ArrayList(); // a list of
		// finished sub-commands
		private ArrayList history = new ArrayList();

		/**
		 * While a sub-command is open, all further input is forwarded to it.
		 */
		private ProtoCommand command = null; // used to keep a reference to one
		// of
		// the component sub-commands
		private ProtoParameter param = null; // the parameter currently being
		// built

		private String cmdName = null; // the name of this command
		private int lineno = 0; // -- since we can start anywhere in a line
		// we will
		// stamp each command line with it's line
		// location

		private ProtoCommand parent;
		/**
		 * Only 0 or 1 at this level, because nested braces are forwarded to the sub-command.
		 */
		private int countBraces = 0;

		public ProtoCommand() {

		}

		public ProtoCommand(ProtoCommand parent) {
			this.parent = parent;
		}

		public void setLineNumber(int lineno) {
			this.lineno = lineno;
			if (command != null)
				command.setLineNumber(lineno);
		}

		public void addChar(char c)
				throws CommandSyntaxException {
			// This function determines if the characters we have previously
			// seen
			// combined with this character forms a complete command or not. If
			// it does,
			// it does its housekeeping and sets a flag indicating that this
			// object
			// should now be ignored.

			if (isFinished()) {
				syntaxError("Unexpected trailing characters after command.");
			}

			switch (c) {
				case OPEN_BLOCK: // start this command or a sub command
					if (param != null)
						syntaxError("Unexpected opening brace ('{').");

					if (cmdName == null) {
						// The buffered words joined by single spaces become the name, so "create
						// users {" names the command "create users".
						cmdName = getHistory(true); // we are in the current
						// context now = the
						// name should be in the
						// history
						countBraces++;
					} else {
						// This is a sub command, so lets pass on the open block
						// to the sub command
						// After a successful run, we should have a sub command
						// to be added to the
						// result.

						if (command == null) {
							command = new ProtoCommand(this);
							if (getHistory(false).length() == 0) {
								syntaxError("No sub-command name was supplied.");
							}
							command.addString(getHistory(true));
							// The sub-command gets its name as one string, then this brace, so its
							// own first '{' sets that name.
							command.addChar(c); // push this character to set its
							// mind
						} else {
							command.addChar(c);
						}
					}
					break;
				case LINE_TERMINATOR: // end of a parameter
					if (command != null) {
						// we are in a sub command that needs to finish so pass
						// on the
						// line terminator
						command.addChar(c);
					} else {
						if (param == null)
							syntaxError("Unexpected line terminator (';').");

						// The value is the words since '=', joined by single spaces. "x = a   b;"
						// gives "a b". It is empty if nothing came between '=' and ';'.
						param.setStringValue(getHistory(true));
						parameters.add(param);
						param = null;
					}
					break;

				// \r\n is never passed on to this routine
				// even if it is, we treat it as any character
				// as there shouldn't exist a case where a return/newline is
				// seen
				default:
					syntaxError("Unexpected character ('" + c + "') found.");
					break;
				case ASSIGNMENT: // this is a parameter. The tricky bit is that
					// the next string onwards could be just about anything
					// we need to look at the prior history and take all of that
					// to be the parameter
					if (command != null) {
						// pass on the assignment
						command.addChar(c);
					} else {
						if (param != null)
							syntaxError("Unexpected assignment operator ('=')");

						param = new ProtoParameter();
						// The name is every word since the last ';' or '{' and may contain spaces.
						param.setName(getHistory(true));
					}
					break;
				case CLOSE_BLOCK:
					// either this means we are closing the current command
					// or we are closing the contained sub command
					if (param != null) {
						syntaxError("Unexpected closing brace ('}').");
					} else if (cmdName == null) {
						// A '}' before any '{'.
						syntaxError("Unbalanced braces ('{ }').");
					} else if (command != null) {
						command.addChar(c);
						// The sub-command is kept only once its own closing brace arrives.
						if (command.isFinished()) {
							commands.add(command);
							command = null;
						}
					} else {
						// this one is the last one
						countBraces--;
						// Words still buffered without a following '=' are silently dropped here.
						finished();
					}
					break;
			}
		}

		public void addString(String str)
				throws CommandSyntaxException {
			// This function initially buffers all the string characters that
			// are passed into it
			// until either a protoParameter or a subcommand starts

			if (command != null)
				command.addString(str);
			else
				addToHistory(str);
		}

		public boolean isFinished() {
			return finished;
		}

		public void finished()
				throws CommandSyntaxException {
			// At end of stream an open sub-command is told to finish, and it fails on its own open
			// brace.
			if (command != null && !command.isFinished()) {
				// pass this command on in case it needs to finish
				command.finished();
			} else if (countBraces != 0) {
				syntaxError("Unbalanced braces ('{ }')");
			}
			finished = true;
		}

		/**
		 * Sub-commands are added before parameters. Values pass through Command.unicodeToText.
		 */
		public Command buildCommand() {
			Command command = new Command(cmdName);
			for (int i = 0; i < commands.size(); i++) {
				ProtoCommand pc = (ProtoCommand) commands.get(i);
				Command subCommand = pc.buildCommand();
				command.addCommand(subCommand);
			}
			for (int i = 0; i < parameters.size(); i++) {
				ProtoParameter pp = (ProtoParameter) parameters.get(i);
				command.addParameter(new CommandParameter(pp.getName(), Command.unicodeToText(pp.getStringValue())));
			}
			return command;
		}

		private String getHistory(boolean clear) {
			return getHistory(clear, ' ');
		}

		/**
		 * Separators go only between entries, never after the last one.
		 */
		private String getHistory(boolean clear, char sep) {
			StringBuffer str = new StringBuffer();
			for (int i = 0; i < history.size(); i++) {
				str.append(history.get(i));
				if (i + 1 < history.size())
					str.append(sep);
			}
			if (clear)
				history.clear();
			return str.toString();
		}

		private void addToHistory(String str) {
			history.add(str);
		}

		private void syntaxError(String str)
				throws CommandSyntaxException {
			throw new CommandSyntaxException(str, lineno);
		}
	}

	protected class ProtoParameter {

		private String name = null;
		private String strValue = null;

		public void setName(String name) {
			this.name = name;
		}

		public void setStringValue(String value) {
			this.strValue = value;
		}

		public String getName() {
			return name;
		}

		public String getStringValue() {
			return strValue;
		}

		protected void debugPrint(PrintStream os, int level) {
			for (int i = 0; i < level; i++)
				os.print("  ");
			os.println(name + " = " + strValue + ";");
		}

		public void debugPrint(PrintStream os) {
			debugPrint(os, 0);
		}
	}
}
