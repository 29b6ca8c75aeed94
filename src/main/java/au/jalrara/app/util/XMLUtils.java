package au.jalrara.app.util;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;

/**
 * XML helpers.
 */
public class XMLUtils {

  /**
   * The object written as java.beans XML, as bytes. An exception is no bean: it is written as made
   * from its message, e.g. new IOException("disk full").
   */
  public static byte[] encodeObject(Object o) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XMLEncoder encoder = new XMLEncoder(out);
    if (o instanceof Throwable)
      encoder.setPersistenceDelegate(o.getClass(), new PersistenceDelegate() {
        protected Expression instantiate(Object old, Encoder enc) {
          return new Expression(old, old.getClass(), "new", new Object[] {((Throwable) old).getMessage()});
        }
      });
    encoder.writeObject(o);
    encoder.close();
    return out.toByteArray();
  }
}
