package au.jalrara.app.util;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;

/**
 * XML helpers.
 */
public class XMLUtils {

  /**
   * The object written as java.beans XML (the bean properties it exposes), as bytes.
   */
  public static byte[] encodeObject(Object o) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XMLEncoder encoder = new XMLEncoder(out);
    encoder.writeObject(o);
    encoder.close();
    return out.toByteArray();
  }
}
