package au.jalrara.server.command;

/**
 * Thrown by the command parser when it encounters an invalid command. The exception can throw the
 * line number of the invalid command from the stream.
 */
public class CommandSyntaxException extends Exception {

    private int lineno;

    /**
     * Construct a <tt>CommandSyntaxException</tt> with the specified detail message.
     * 
     * @param s the detail message
     */
    public CommandSyntaxException(String s) {
        super(s);
        // -1 marks that there is no line number, so toString falls back to the default exception
        // text.
        lineno = -1;
    }

    /**
     * Construct a <tt>CommandSyntaxException</tt> with the specified detail message and integer.
     * 
     * @param s the detail message
     * @param lineno the line number of the command causing the error
     */
    public CommandSyntaxException(String s, int lineno) {
        super(s);
        this.lineno = lineno;
    }

    /**
     * Returns the string object of exception. Adds the line number if an integer was specified in
     * the constructor.
     * 
     * @return The formatted string object.
     */
    @Override
    public String toString() {
        if (lineno < 0) return super.toString();
        // With a line number the class name is dropped, e.g. "Line: 12 Error: bad token".
        return "Line: " + lineno + " Error: " + super.getMessage();
    }
}
