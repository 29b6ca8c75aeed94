/*
 * Keeps the name-to-value attributes of one shape in a Hashtable, plus a label and label location.
 * A repeated name replaces the earlier value, and Hashtable throws NullPointerException on a null
 * name or value.
 */
package au.jalrara.dmpl.geom.readers;

import au.jalrara.dmpl.geom.GeoPoint;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Shape attribute set: name-value pairs for each shape.
 *
 */
public class ShapeAttributeSet {
  // presume only shape components can have attributes
  private Hashtable atts = new Hashtable();
  private String label = "";
  private GeoPoint labelLocation = null;

  public ShapeAttributeSet() {
  }

  public int numberAttributes() {
    return atts.size();
  }

  /**
   * Builds fresh ShapeAttribute objects on every call, in Hashtable enumeration order, and returns
   * null rather than an empty array when the set has no attributes.
   */
  public ShapeAttribute[] getAttributes() {
    ShapeAttribute[] sa = null;
    int i = 0;
    if (atts.size() > 0) {
      sa = new ShapeAttribute[atts.size()];
      for (Enumeration ki = atts.keys(); ki.hasMoreElements(); ) {
        String key = (String) ki.nextElement();
        sa[i] = new ShapeAttribute(key, atts.get(key));
        i++;
      }

      return sa;
    } else {
      return sa;
    }
  }

  public boolean contains(String name) {
    return atts.containsKey(name);
  }

  public Object getAttributeByName(String name) {
    return atts.get(name);
  }

  public String getLabel() {
    return label;
  }

  public GeoPoint getLabelLocation() {
    return labelLocation;
  }

  protected void addLabel(String attValue) {
    this.label = attValue;
  }

  protected void addLabelLocation(GeoPoint attValue) {
    labelLocation = attValue;
  }

  protected void addAttribute(String attName, Object attValue) {
    atts.put(attName, attValue);
  }
}
