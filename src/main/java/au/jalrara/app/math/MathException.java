package au.jalrara.app.math;

/**
 * Class for generating exceptions
 */

public class MathException extends Exception
{
   /** Constructs a MathException with the specified detail message */
   public MathException(String text) {
      // A checked exception, so callers must catch or declare it.
      super(text);
   }
}
