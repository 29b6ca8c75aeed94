/*
 * Exception that holds its message in its own field and returns it from both getMessage and
 * toString.
 */
package au.jalrara.dmpl.text.param;

public class ParameterException extends Exception {
  String message;

  /**
   * Constructor
   */
  public ParameterException(String msg) { message = msg; }

  public String toString() { return message; }

  public String getMessage() { return message; }

}
