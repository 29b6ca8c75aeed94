package au.jalrara.dmpl.data;

/**
 * Interface containing general constants for file access.
 */
public interface FileConstants
{
	    /**
	     * These are names of delimiters, not the delimiter characters themselves.
	     */
	    String DELIMITER_SPACE = "space";
	    String DELIMITER_COMMA = "comma";
	    String DELIMITER_COLON = "colon";
	    String DELIMITER_WHITESPACE = "whitespace";
	    String DELIMITER_TAB = "tab";
}
