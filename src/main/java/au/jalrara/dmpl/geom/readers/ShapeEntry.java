package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.ui.TTProvider;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.dmpl.DMPLConstants;
import au.jalrara.dmpl.geom.GeoShape;
import au.jalrara.dmpl.geom.GeoShapeSet;

import java.awt.Point;

/**
 * ShapeEntry is a single element of a ShapeGroup, holding one GeoShape
 * and a label.
 *
 */
public class ShapeEntry implements DMPLConstants, TTProvider {
  /**
   * Stays -1 until set; ESRIShapeReader always passes 0.
   */
  protected int id = -1;

  String label = null;

  protected GeoShape shape = null;

  // the group this element is associated with
  protected transient ShapeGroup parent;

  /**
   * Constructor with no parameters.
   */
  public ShapeEntry() {
  }

  /**
   * This constructor allows you to create a shape element with an id, an
   * associated geo shape, a label and a parent group.
   */
  public ShapeEntry(int id, GeoShape sh, String l, ShapeGroup p) {
    this.id = id;
    // Goes through setGeoShape, so a GeoShapeSet is rejected by the constructor as well.
    setGeoShape(sh);
    this.label = l;
    this.parent = p;
  }

  /**
   * Returns the id of this element.
   */
  public int getId() {
    return id;
  }

  /**
   * Returns the parent group of this element.
   */
  public ShapeGroup getParent() {
    return parent;
  }

  /**
   * This method sets the id of this element.
   */
  public void setId(int id) {
    this.id = id;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * This method returns the geoshape associated with this element.
   */
  public GeoShape getGeoShape() {
    return shape;
  }

  /**
   * This method sets the geoshape associated with this element.
   */
  public void setGeoShape(GeoShape shape) {
    // Only single shapes are allowed. Null passes, because instanceof is false for null.
    if (shape instanceof GeoShapeSet) {
      throw new IllegalArgumentException(
              "The passed argument of a GeoShape cannot be a set of GeoShapes!"
              + " [" + shape.getClass().getName() + "]");
    }
    this.shape = shape;
  }

  /**
   * This method returns the tooltip text associated with this Shape.
   */
  public String getToolTipText(Point param) {
    // The label is returned whatever the point, and may be null.
    return label;
  }

  /**
   * This method returns the tooltip text associated with this Shape.
   */
  public String getToolTipText(int row, int col) {
    return label;
  }

  /**
   * Is this object able to provide tooltips?
   */
  public boolean hasTooltip() {
    // Tooltips exist only when ParserUtils.valid accepts the label; both tooltip getters return
    // that label.
    return ParserUtils.valid(label);
  }
}
