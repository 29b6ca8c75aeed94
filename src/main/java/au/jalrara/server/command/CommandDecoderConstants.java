/*
 * Flags for CommandDecoder lookups: whether an item must exist and whether one or many are
 * allowed.
 */
package au.jalrara.server.command;

/**
 * Command flag attribute values.
 * 
 * 
 */
public interface CommandDecoderConstants {

	public static final int OPTIONAL = 0;
	public static final int MANDATORY = 1;

	public static final int MULTIPLE = -1;
	public static final int SINGLE = 1;
}
