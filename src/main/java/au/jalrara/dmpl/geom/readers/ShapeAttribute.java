/*
 * Holds one name and value that cannot be changed after construction; getValueClass gives null for
 * a null value.
 */
package au.jalrara.dmpl.geom.readers;

/**
 * Shape attribute.
 *
 */
public class ShapeAttribute {
  // some private vars
  private String attName = null;
  private Object attValue = null;

  public ShapeAttribute(String attName, Object attValue) {
    this.attName = attName;
    this.attValue = attValue;
  }

  public String getName() {
    return attName;
  }

  public Object getValue() {
    return attValue;
  }

  public Class getValueClass() {
    return attValue != null ? attValue.getClass() : null;
  }
}
