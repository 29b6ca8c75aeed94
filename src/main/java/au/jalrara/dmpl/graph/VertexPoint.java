package au.jalrara.dmpl.graph;

import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPoint3D;

import java.io.Serializable;

/**
 * //:~ VertexPoint This class represents a vertex at a given x-y coordinate
 * location.
 */
public class VertexPoint
    extends Vertex implements Serializable {

  // The vertex coordinate
  protected GeoPoint coord = new GeoPoint();
  /**
   * Null until set; only the setters assign these.
   */
  protected GeoPoint posWidth = null;
  protected GeoPoint negWidth = null;

  double width = 0.0;
  double height = 0.0;

  /**
   * When false, setLocation, setWidth, setPosWidth and setNegWidth do nothing. Constructors and
   * setMutable still change state.
   */
  boolean mutable = true;

  /**
   * Default constructor
   */
  public VertexPoint() {
    super();

  }

  /**
   * Constructor
   * 
   * @param ident
   *          vertex identifier
   */
  public VertexPoint(int ident) {
    super(ident);

  }

  /**
   * Constructor for a vertex associated with an identifier and a coordinate
   * location.
   * 
   * @param x
   *          horizontal coordinate
   * @param y
   *          vertical coordinate
   * @param ident
   *          vertex identifier
   */
  public VertexPoint(int ident, double x, double y) {
    this(ident);
    // Only the coordinates are copied into this vertex's own point.
    coord.setLocation(x, y);
  }

  /**
   * Constructor for a vertex associated with an specific vertex identifier.
   * 
   * @param ident
   *          vertex identifier
   * @param p
   *          the coordinates of the vertex
   */
  public VertexPoint(int ident, GeoPoint p) {
    this(ident);
    // p's x and y are copied; p itself is not kept.
    coord.setLocation(p.getX(), p.getY());
  }

  /**
   * Clone constructor
   * 
   * @param v
   *          the Vertex to be cloned
   */
  public VertexPoint(VertexPoint v) {
    // Copies adjacencies, location and width. Height, posWidth, negWidth and mutable keep their
    // defaults. The copy is still mutable at this point, so setLocation applies.
    super(v);
    setLocation(v.coord);
    width = v.width;
  }

  public VertexPoint(int ident, double x, double y, double w) {
    this(ident);
    this.coord.setLocation(x, y);
    this.width = w;
  }

  public VertexPoint(int ident, double x, double y, double w, double h) {
    this(ident, x, y, w);
    this.height = h;
  }

  public VertexPoint(int ident, GeoPoint p, double w) {
    this(ident);
    this.coord.setLocation(p.getX(), p.getY());
    this.width = w;
    // A 3D point's z becomes the height.
    if (p instanceof GeoPoint3D) {
      this.height = ((GeoPoint3D) p).getZ();
    }
  }

  public VertexPoint(VertexPoint v, double w) {
    super(v);
    setLocation(v.coord);
    this.width = w;
  }

  public VertexPoint(VertexPoint v, double w, double h) {
    this(v, w);
    this.height = h;
  }

  /**
   * Creates a clone of this VertexPoint
   * 
   */
  @Override
  public Object clone() {
    return new VertexPoint(this);
  }

  /** Return the x-y location of this vertex. */
  public final GeoPoint getLocation() {
    // Returns the internal point, not a copy. Changing it moves this vertex whatever the mutable
    // flag says.
    return coord;
  }

  /** Set the x-y location of this vertex. */
  public final void setLocation(GeoPoint c) {
    if (this.isMutable())
      this.coord.setLocation(c.getX(), c.getY());
  }

  /** Return the x coordinate of this vertex. */
  public final double getX() {
    return coord.getX();
  }

  /** Return the y coordinate of this vertex. */
  public final double getY() {
    return coord.getY();
  }

  public double getWidth() {
    return width;
  }

  public void setWidth(double w) {
    if (this.isMutable())
      width = w;
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + "[" + this.getX() + ":" + this.getY() + ":" + this.width + "]";
  }

  public GeoPoint getNegWidth() {
    return negWidth;
  }

  public void setNegWidth(GeoPoint negWidth) {
    if (this.isMutable()) {
      this.negWidth = negWidth;
    }
  }

  public GeoPoint getPosWidth() {
    return posWidth;
  }

  public void setPosWidth(GeoPoint posWidth) {
    if (this.isMutable()) {
      this.posWidth = posWidth;
    }
  }

  public boolean isMutable() {
    return mutable;
  }

  public void setMutable(boolean mutable) {
    this.mutable = mutable;
  }
}
