package au.jalrara.dmpl.graph;

import au.jalrara.dmpl.geom.GeoPoint;

/**
 * A class representing a geometric vector object.
 */
public class Vector2D extends GeoPoint {

  protected GeoPoint direction;
  /**
   * NaN means no length is assigned. getLength then falls back to the distance from the origin to
   * the direction point.
   */
  protected double length = java.lang.Double.NaN;

  /**
   * Contructor for a Vector object.
   * 
   * @param orig
   * @param dir
   */
  public Vector2D(GeoPoint orig, GeoPoint dir) {
    // Length 0.0 is assigned here, not NaN, so getLength returns 0.0 until another length is set.
    this(orig, dir, 0.0);
  }

  /**
   * Contructor for a Vector object.
   * 
   * @param orig
   * @param dir
   * @param l
   */
  public Vector2D(GeoPoint orig, GeoPoint dir, double l) {
    // The origin is held in this object's own inherited coordinates.
    super(orig);
    this.setDirection(dir);
    this.setLength(l);
  }

  /**
   * Get the direction point of this vector.
   */
  public GeoPoint getDirection() {
    return direction;
  }

  /**
   * Set the direction end point of this vector.
   * 
   * @param direction
   */
  public void setDirection(GeoPoint direction) {
    this.direction = direction;
  }

  /**
   * Returns the length of the vector
   * 
   * @return The length of the vector
   */
  public double getLength() {
    // NaN never compares equal to itself, so isNaN is needed; an == test would never match.
    if (java.lang.Double.isNaN(this.length))
      return distance(this.getDirection());
    else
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
  public GeoPoint getOrigin() {
    return (GeoPoint) this.clone();
  }

  /**
   * Set the origin point of this vector.
   * 
   * @param origin
   */
  public void setOrigin(GeoPoint origin) {
    x = origin.getX();
    y = origin.getY();
  }

  /**
   * Translates the length value of this vector using the ratio between the
   * geometric length and the assigned length of the given vector.
   */
  public void
      translateValue(Vector2D translateFrom) {
    double d = translateFrom.distance(translateFrom.getDirection());
    // Example: translateFrom spans 10 with an assigned length of 5, giving a ratio of 2. A vector
    // here spanning 3 then gets length 6. A zero assigned length makes the ratio infinite or NaN.
    double ratio = d / translateFrom.getLength();
    this.setLength(distance(this.getDirection()) * ratio);
  }

  /**
   * Gets the X component of this vector
   */
  public double lengthX() {

    // Measured from the direction point back to the origin. Origin x 5 and direction x 2 give 3.
    return this.getX() - this.getDirection().getX();
  }

  /**
   * Gets the Y component of this vector
   */
  public double lengthY() {

    return this.getY() - this.getDirection().getY();
  }

  /**
   * Gets the X component of this vector, the return value is reduced by the
   * input parameter subtraction.
   */
  public double lengthX(double less) {

    double lx = this.length;

    double distance = this.distance(getDirection());

    double dx = this.lengthX();

    // We know that:
    // cos(theta) = dx/distance
    // then theta = cos^-1(dx/distance)
    // lx = cos(theta) * (distance - less)

    double cos = dx / distance;
    // Example: distance 5, dx 3 and less 1 give 3/5 * 4 = 2.4. A zero distance gives NaN.
    lx = cos * (distance - less);

    return lx;
  }

  /**
   * Gets the Y component of this vector, the return value is reduced by the
   * input parameter subtraction.
   */
  public double lengthY(double less) {

    double ly = this.length;

    double distance = this.distance(getDirection());

    double dy = this.lengthY();

    // We know that:
    // cos(theta) = dy/distance
    // then theta = cos^-1(dy/distance)
    // ly = cos(theta) * (distance - less)

    double cos = dy / distance;
    // Example: distance 5, dy 4 and less 2 give 4/5 * 3 = 2.4.
    ly = cos * (distance - less);

    return ly;
  }

  /**
   * Intersection test of two Vector instances; currently always returns false.
   * 
   * @return boolean
   */
  public boolean
      intersects(Vector2D translateFrom) {

    return false;
  }

}
