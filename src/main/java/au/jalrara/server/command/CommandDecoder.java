package au.jalrara.server.command;

import au.jalrara.app.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wraps one command and marks each parameter or sub-command it hands out, so decodingComplete can
 * report anything left unread. Only direct children are checked; nested commands need their own
 * decoder.
 */
public class CommandDecoder implements CommandDecoderConstants {

	// A command to decode
	private Command command;

	public CommandDecoder(Command command) {
		this.command = command;
	}

	public Command getCommand() {
		return command;
	}

	public Command getSubCommand(String cmdName) throws CommandDecodeException {
		return getSubCommand(cmdName, MANDATORY);
	}

	public Command getSubCommand(String cmdName, int availability)
			throws CommandDecodeException {
		// With SINGLE the array is either null, when an optional command is absent, or holds
		// exactly one element.
		Command[] cmds = getSubCommands(cmdName, availability, SINGLE);
		if (cmds != null)
			return cmds[0];
		return null;
	}

	public Command[] getSubCommands(String cmdName, int availability,
			int nOccurances) throws CommandDecodeException {
		Assert.that(availability == OPTIONAL || availability == MANDATORY);
		Assert.that(nOccurances == SINGLE || nOccurances == MULTIPLE);

		// A null result is treated as none found.
		Command[] cmds = command.getSubCommandsByName(cmdName);
		if (cmds != null) {
			switch (nOccurances) {
				case SINGLE:
					// More than one match fails even when the command is optional.
					if (cmds.length != 1) {
						throw new CommandDecodeException(command, "Multiple '" + cmdName
								+ "' sub-commands. Only one expected.");
					}
					cmds[0].mark();
					break;
				case MULTIPLE:
					for (int i = 0; i < cmds.length; i++)
						cmds[i].mark();
					break;
			}
		} else {
			if (availability == MANDATORY) {
				throw new CommandDecodeException(command, "Could not locate the command '"
						+ cmdName + "'.");
			}
		}
		return cmds;
	}

	public String getParameterValue(String prmName) throws CommandDecodeException {
		// Mandatory lookup, so this never dereferences null.
		return getParameter(prmName, MANDATORY).getStringValue();
	}

	public CommandParameter getParameter(String prmName)
			throws CommandDecodeException {
		return getParameter(prmName, MANDATORY);
	}

	public CommandParameter getParameter(String prmName, int availability)
			throws CommandDecodeException {
		Assert.that(availability == OPTIONAL || availability == MANDATORY);

		// First, try and find this value from a command string
		CommandParameter p = command.getParameterByName(prmName);
		if (p != null) {
			p.mark();
		} else {
			if (availability == MANDATORY) {
				throw new CommandDecodeException(command, "Could not locate the parameter '"
						+ prmName + "'.");
			}
		}
		return p;
	}

	public CommandParameter[] getParameters(String prmName, int availability,
			int nOccurances) throws CommandDecodeException {
		CommandParameter[] prms = null;
		Assert.that(availability == OPTIONAL || availability == MANDATORY);
		Assert.that(nOccurances == SINGLE || nOccurances == MULTIPLE);

		// Try and gather parameters from the command string.
		ArrayList prmList = new ArrayList();
		for (int i = 0; i < command.numberParameters(); i++) {
			// Parameter names match ignoring case here.
			if (command.getParameterByIndex(i).getName().equalsIgnoreCase(prmName)) {
				prmList.add(command.getParameterByIndex(i));
			}
		}

		if (prmList.size() > 0) {
			// Extract the prms that we found
			prms = new CommandParameter[prmList.size()];
			for (int i = 0; i < prmList.size(); i++) {
				prms[i] = (CommandParameter) prmList.get(i);
			}

			switch (nOccurances) {
				case SINGLE:
					// Duplicates fail even when the parameter is optional.
					if (prms.length != 1) {
						throw new CommandDecodeException(command, "Multiple '" + prmName
								+ "' parameters in the command. Only one expected.");
					} else {
						prms[0].mark();
					}
					break;
				case MULTIPLE:
					for (int i = 0; i < prms.length; i++)
						prms[i].mark();
					break;
			}
		} else {
			if (availability == MANDATORY) {
				throw new CommandDecodeException(command, "Could not locate the parameter '"
						+ prmName + "'.");
			}
		}

		return prms;
	}

	public void decodingComplete() throws CommandDecodeException {

		// Check that we have extracted all commands and parameters.
		StringBuffer unused = new StringBuffer();
		CommandParameter[] parameters = command.getParameters();
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				if (!parameters[i].isMarked()) {
					unused.append("   CommandParameter: " + parameters[i].getName() + "\n");
				}
			}
		}

		Command[] subCommands = command.getSubCommands();
		if (subCommands != null) {
			for (int i = 0; i < subCommands.length; i++)
				if (!subCommands[i].isMarked()) {
					unused.append("   Command: " + subCommands[i].getName() + "\n");
				}
		}

		if (unused.length() > 0) {
			throw new CommandDecodeException(command, "Unexpected commands/parameters\n"
					+ unused.toString());
		}
	}

	/**
	 * Clears marks on direct children so the same command can be decoded again.
	 */
	public void reset() {
		CommandParameter[] parameters = command.getParameters();
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++)
				parameters[i].clearMark();
		}

		Command[] subCommands = command.getSubCommands();
		if (subCommands != null) {
			for (int i = 0; i < subCommands.length; i++)
				subCommands[i].clearMark();
		}
	}

	/**
	 * Unlike the getters, this does not mark the parameter.
	 */
	public boolean contains(String prmName) {
		if (command.getParameterByName(prmName) != null)
			return true;
		return false;
	}

	/**
	 * Export a commands parameters to a map.
	 * 
	 * @param cmd The command to export from.
	 * @return The resulting map.
	 */
	public static Map exportParameters(Command cmd) {
		HashMap m = new HashMap();
		exportParameters(cmd, m);
		return m;
	}

	/**
	 * Export a commands parameters to a map.
	 * 
	 * @param cmd The command to export from.
	 * @param m The map to output to.
	 */
	public static void exportParameters(Command cmd, Map m) {
		for (int i = 0; i < cmd.numberParameters(); i++) {
			CommandParameter cmdp = cmd.getParameterByIndex(i);
			// With duplicate names, the later value overwrites the earlier one.
			m.put(cmdp.getName(), cmdp.getStringValue());
		}
	}

	/**
	 * Export a commands parameter values to a collection.
	 * 
	 * @param cmd The command to export from.
	 * @param c The collection to output to.
	 */
	public static void exportParameters(Command cmd, Collection c) {
		for (int i = 0; i < cmd.numberParameters(); i++) {
			c.add(cmd.getParameterByIndex(i).getStringValue());
		}
	}

	/**
	 * Import a local map into a command.
	 * 
	 * @param cmd The command to import into.
	 * @param m The map of parameters to import.
	 */
	public static void importParameters(Command cmd, Map m) {
		Iterator it = m.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			cmd.addParameter(String.valueOf(key), String.valueOf(m.get(key)));
		}
	}

	/**
	 * Import a collection into a command as unnamed parameters.
	 * 
	 * @param cmd The command to import into.
	 * @param c The collection of parameters to import.
	 */
	public static void importParameters(Command cmd, Collection c) {
		Iterator it = c.iterator();
		while (it.hasNext()) {
			// Unnamed parameters get an empty name.
			cmd.addParameter("", String.valueOf(it.next()));
		}
	}
}
