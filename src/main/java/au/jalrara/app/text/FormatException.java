/*
 * Checked exception that carries only a message text.
 */
package au.jalrara.app.text;

public class FormatException extends Exception {

    public FormatException(final String text) {
        super(text);
    }

}
