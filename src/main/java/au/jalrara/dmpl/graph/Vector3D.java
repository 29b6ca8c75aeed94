package au.jalrara.dmpl.graph;

import au.jalrara.dmpl.geom.GeoPoint3D;

/**
 * A class representing a geometric vector object.
 */
public class Vector3D extends GeoPoint3D {

  protected GeoPoint3D direction;
  /**
   * Defaults to 0.0, and getLength returns it as stored, with no fallback to the geometric
   * distance.
   */
  protected double length;

  /**
   * Contructor for a Vector object.
   * 
   * @param orig
   * @param dir
   */
  public Vector3D(GeoPoint3D orig, GeoPoint3D dir) {
    this(orig, dir, 0.0);
  }

  /**
   * Contructor for a Vector object.
   * 
   * @param orig
   * @param dir
   * @param l
   */
  public Vector3D(GeoPoint3D orig, GeoPoint3D dir, double l) {
    super(orig);
    this.setDirection(dir);
    this.setLength(l);
  }

  /**
   * Get the direction point of this vector.
   */
  public GeoPoint3D getDirection() {
    return direction;
  }

  /**
   * Set the direction end point of this vector.
   * 
   * @param direction
   */
  public void setDirection(GeoPoint3D direction) {
    this.direction = direction;
  }

  /**
   * Returns the length of the vector
   * 
   * @return The length of the vector
   */
  public double getLength() {
    return this.length;
  }

  /**
   * Assigns a new length to the vector
   * 
   * @param length
   *          The length of the vector
   */
  public void setLength(double length) {
    this.length = length;
  }

  /**
   * Get the origin point of this vector.
   */
  public GeoPoint3D getOrigin() {
    return (GeoPoint3D) this.clone();
  }

  /**
   * Set the origin point of this vector.
   * 
   * @param origin
   */
  public void setOrigin(GeoPoint3D origin) {
    // x, y and z are all copied from the given origin.
    x = origin.getX();
    y = origin.getY();
    z = origin.getZ();
  }
}
