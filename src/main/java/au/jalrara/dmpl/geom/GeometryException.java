package au.jalrara.dmpl.geom;

import au.jalrara.data.DataException;

/**
 * General exception during geometry operations.
 *
 *
 */
public class GeometryException extends DataException
{
  /**
   * Construct an exception.
   *
   * @param text The exception text.
   */
  public GeometryException(String text)
  {
    super(text);
  }

  /**
   * Construct an exception.
   *
   * @param ex
   */
  public GeometryException(Exception ex)
  {
    // Wraps a lower-level exception so it propagates as a DataException.
    super(ex);
  }
}
