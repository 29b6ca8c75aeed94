package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.util.Assert;
import au.jalrara.data.IndexSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A class representing a block of data on a polar coordinates pixel grid with
 * square pixels.
 * 
 */
public class GeoSquareCellPolarGrid extends GeoGridBase implements Serializable
{
  /**
   * Property code for the angle of the arc subtended by this polar grid.
   */
  public static final String ARC = "square.polar.grid.arc";

  /**
   * Property code for the minimum radius grid.
   */
  public static final String RMIN = "square.polar.grid.rmin";

  /**
   * Property code for the rotation of the grid.
   */
  public static final String ROTATION = "square.polar.grid.rotation";

  /**
   * The angle of the arc we warp this grid onto.
   */
  private double arc;

  /**
   * Minimum radius grid.
   */
  private double rmin;

  /**
   * Rotation of the grid (degrees anticlockwise, default 0).
   */
  private double rotation;

  /**
   * The rotation in radians.
   */
  private transient double radrot;

  /**
   * The grid spacing along the arc of the polar grid, in radians.
   */
  private transient double radcellarc;

  /**
   * Saves computing the same log(rmin) value.
   */
  private transient double logrmin;

  /**
   * Fills in the derived radian and log values even for the default state, so the transient fields
   * are never left unset.
   */
  public GeoSquareCellPolarGrid()
  {
    computeConstants();
  }

  /**
   * @param grid
   */
  public GeoSquareCellPolarGrid(GeoSquareCellPolarGrid grid)
  {
    copy(grid);
  }

  /**
   * @param o
   * @param e1
   * @param e2
   * @param arc
   * @param rmin
   * @param rotation
   */
  public GeoSquareCellPolarGrid(GeoPoint o, int e1, int e2, double arc,
      double rmin, double rotation)
  {
    // The origin is copied, so later changes to o do not move this grid.
    origin = new GeoPoint(o.getX(), o.getY());
    this.e1 = e1;
    this.e2 = e2;
    this.arc = arc;
    this.rmin = rmin;
    this.rotation = rotation;
    // Must run after all fields are set, because radcellarc depends on both arc and e1.
    computeConstants();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#clone()
   */
  public Object clone()
  {
    return cloneGrid();
  }

  /*
   * (non-Javadoc)
   * 
   * @see au.jalrara.dmpl.geom.GeoGrid#cloneGrid()
   */
  public GeoGrid cloneGrid()
  {
    return new GeoSquareCellPolarGrid(this);
  }

  /**
   * Sub grids are not supported for this grid type.
   * 
   * @see au.jalrara.dmpl.geom.GeoGrid#createSubGrid(au.jalrara.data.IndexSet,
   *      au.jalrara.data.IndexSet)
   */
  public GeoGrid createSubGrid(IndexSet blockax, IndexSet blockay)
  {
    // Callers get null rather than an exception and must check for it.
    return null;
  }

  public String toString()
  {
    // The outer radius is rmin * exp(radcellarc * (e2 - 1)). For example, arc 90 and e1 10 give 10
    // degrees (0.1745 rad) per cell, and rmin 1 with e2 5 gives about 2.01.
    return new StringBuilder("RectangularGrid[").append(e1).append("x").append(
        e2).append(" points, origin = ").append(origin).append(", r = {").append(
        rmin).append(" ... ").append(rmin * Math.exp(radcellarc * (e2 - 1)))
        .append("}, theta = {0 ...").append(arc).append("deg}, rotation = ")
        .append(rotation).append("deg]").toString();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    if (obj == null)
      return false;
    if (this == obj)
      return true;
    if (!(obj instanceof GeoSquareCellPolarGrid))
      return false;
    GeoSquareCellPolarGrid other = (GeoSquareCellPolarGrid) obj;
    boolean sameOrigin = (origin == other.origin)
        || ((origin != null) && (other.origin != null)
            && (origin.getX() == other.origin.getX())
            && (origin.getY() == other.origin.getY()));
    if ((e1 == other.e1) && (e2 == other.e2) && sameOrigin
        && (arc == other.arc) && (rmin == other.rmin)
        && (rotation == other.rotation))
    {
      return true;
    }
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see au.jalrara.dmpl.geom.GeoGrid#getBoundary()
   */
  public GeoPolygon getBoundary()
  {
    // The polygon has 2 * e1 vertices: the inner arc runs clockwise from the rotation angle, then
    // the outer arc runs back, so the ring closes without crossing.
    double x[] = new double[e1 * 2];
    double y[] = new double[e1 * 2];

    // The inner arc
    for (int i = 0; i < e1; i++)
    {
      // The angle decreases with i, so column 0 lies at the rotation angle and the columns run
      // clockwise.
      double theta = (radrot - (i * radcellarc));
      x[i] = origin.getX() + (rmin * Math.cos(theta));
      y[i] = origin.getY() + (rmin * Math.sin(theta));
    }

    // The outer arc, swinging back
    double rmax = rmin * Math.exp(radcellarc * (e2 - 1));
    for (int i = 0; i < e1; i++)
    {
      double theta = (radrot - ((e1 - 1 - i) * radcellarc));
      x[e1 + i] = origin.getX() + (rmax * Math.cos(theta));
      y[e1 + i] = origin.getY() + (rmax * Math.sin(theta));
    }
    return new GeoPolygon(x, y, e1 * 2);
  }

  /**
   * Calculate the area of this grid as the annular sector between the minimum
   * and maximum radii.
   */
  public double calculateArea()
  {
    double rmax = rmin * Math.exp(radcellarc * (e2 - 1));
    // This is the sector area (rmax^2 - rmin^2) * theta / 2, where theta = radcellarc * (e1 - 1),
    // which is the arc in radians.
    return ((rmax * rmax) - (rmin * rmin)) * radcellarc * (e1 - 1) / 2.0;
  }

  /**
   * Copy the values from an source of the same type.
   * 
   * @param grid
   */
  public void copy(GeoGrid grid)
  {
    Assert.that(grid instanceof GeoSquareCellPolarGrid);
    GeoSquareCellPolarGrid scpg = (GeoSquareCellPolarGrid) grid;
    setOrigin(scpg.getOrigin());
    setE1(scpg.getE1());
    setE2(scpg.getE2());
    setArc(scpg.getArc());
    setMinimumRadius(scpg.getMinimumRadius());
    setRotation(scpg.getRotation());
  }

  /*
   * (non-Javadoc)
   * 
   * @see au.jalrara.dmpl.geom.GeoGrid#getXCoords()
   */
  public double[][] getXCoords()
  {
    // Arrays are indexed [j][i], with the radial ring first and the angular column second.
    double x[][] = new double[e2][e1];
    double xorigin = origin.getX();
    for (int j = 0; j < e2; j++)
    {
      // Each ring is exp(radcellarc) times the previous one, so the radial step is about r *
      // radcellarc, the same as the arc step, which keeps the cells square.
      double r = rmin * Math.exp(radcellarc * j);
      for (int i = 0; i < e1; i++)
      {
        x[j][i] = xorigin + (r * Math.cos(radrot - (i * radcellarc)));
      }
    }
    return x;
  }

  /*
   * (non-Javadoc)
   * 
   * @see au.jalrara.dmpl.geom.GeoGrid#getYCoords()
   */
  public double[][] getYCoords()
  {
    double y[][] = new double[e2][e1];
    double yorigin = origin.getY();
    for (int j = 0; j < e2; j++)
    {
      double r = rmin * Math.exp(radcellarc * j);
      for (int i = 0; i < e1; i++)
      {
        y[j][i] = yorigin + (r * Math.sin(radrot - (i * radcellarc)));
      }
    }
    return y;
  }

  /**
   * Perform a rotation of the grid around the origin. This does NOT wrap around
   * so you can turn it all the way around if you like. The angle is specified
   * in degrees anticlockwise.
   */
  public void rotate(double angle)
  {
    setRotation(rotation + angle);
  }

  /**
   * Get the angle of the arc subtended by this polar grid.
   * 
   * @return Returns the arc.
   */
  public double getArc()
  {
    return arc;
  }

  /**
   * @param arc
   *          The arc to set.
   */
  public void setArc(double arc)
  {
    Double oldValue = new Double(this.arc);
    Double newValue = new Double(arc);
    // Double.equals compares bit patterns, so NaN counts as unchanged and -0.0 differs from 0.0.
    // An unchanged value fires no event.
    if (oldValue.equals(newValue))
      return;
    this.arc = arc;
    // Constants are recomputed before the event fires, so listeners see consistent derived values.
    computeConstants();
    changes.firePropertyChange(ARC, oldValue, newValue);
  }

  /**
   * Get the minimum radius of this polar grid.
   * 
   * @return Returns the rmin.
   */
  public double getMinimumRadius()
  {
    return rmin;
  }

  /**
   * Set the minimum radius of this polar grid.
   * 
   * @param rmin
   *          The rmin to set.
   */
  public void setMinimumRadius(double rmin)
  {
    Double oldValue = new Double(this.rmin);
    Double newValue = new Double(rmin);
    if (oldValue.equals(newValue))
      return;
    this.rmin = rmin;
    computeConstants();
    changes.firePropertyChange(RMIN, oldValue, newValue);
  }

  /**
   * Get the rotation for the grid.
   * 
   * @return Returns the rotation.
   */
  public double getRotation()
  {
    return rotation;
  }

  /**
   * Set the rotation for the grid.
   * 
   * @param rotation
   *          The rotation to set.
   */
  public void setRotation(double rotation)
  {
    Double oldValue = new Double(this.rotation);
    Double newValue = new Double(rotation);
    if (oldValue.equals(newValue))
      return;
    this.rotation = rotation;
    computeConstants();
    changes.firePropertyChange(ROTATION, oldValue, newValue);
  }

  /*
   * (non-Javadoc)
   * 
   * @see au.jalrara.dmpl.geom.GeoGrid#rescaleAlongEdge(int,
   *      au.jalrara.dmpl.geom.GeoPoint)
   */
  public void rescaleAlongEdge(int edge, GeoPoint newEdge)
  {
    double xdiff = newEdge.getX() - origin.getX();
    double ydiff = newEdge.getY() - origin.getY();

    switch (edge)
    {
    // The distance is squared here, hence the 0.5 * log. Choosing e2 this way puts the last ring
    // at or just inside newEdge, with at least 2 rings.
    case TOP:
      xdiff = newEdge.getX() - origin.getX();
      ydiff = newEdge.getY() - origin.getY();
      // Squared distance from the origin
      double r = (xdiff * xdiff) + (ydiff * ydiff);
      // n2 = (0.5 * log(r) - log(rmin)) / radcellarc + 1
      int newE2 = (int) (((0.5 * Math.log(r)) - logrmin) / radcellarc) + 1;
      newE2 = (newE2 > 1) ? newE2 : 2;
      setE2(newE2);
      break;
    case RIGHT:
      // Keeps the cell angle dArc and changes the column count to reach newEdge clockwise from the
      // rotation. For example, arc 90 and e1 10 give dArc 10; a point at -45 degrees gives 45, so
      // e1 becomes 5 and arc becomes 40.
      double dArc = arc / (e1 - 1);
      double newAngle = Math.atan2(ydiff, xdiff);
      double newArc = angleDifference(rotation, newAngle * 180 / Math.PI);
      while (newArc < 0)
        newArc += 360;
      int newE1 = (int) (newArc / dArc) + 1;
      newE1 = (newE1 > 1) ? newE1 : 2;
      setE1(newE1);
      // setE1 must come first: setArc then recomputes radcellarc with the new e1, which keeps dArc
      // as the cell angle.
      setArc(dArc * (newE1 - 1));
      break;
    case BOTTOM:
      // Only rmin changes here. e2 stays fixed, so the outer radius scales with it.
      r = Math.sqrt((xdiff * xdiff) + (ydiff * ydiff));
      setMinimumRadius(r);
      break;
    case LEFT:
      // Moves the start edge to newEdge's angle and adjusts the arc to keep the far edge fixed. A
      // start edge that moves anticlockwise makes rotDiff negative and the arc larger.
      dArc = arc / (e1 - 1);
      newAngle = Math.atan2(ydiff, xdiff) * 180 / Math.PI;
      double rotDiff = angleDifference(rotation, newAngle);
      if ((newAngle >= 0) && (arc - rotDiff < 0))
      {
        // When the wrap would leave a negative arc, rotDiff drops by whole turns until it is not
        // positive.
        for (; rotDiff > 0; rotDiff -= 360.0)
          ;
      }
      else if ((newAngle < 0) && (arc - rotDiff > 360))
      {
        // When the wrap would leave an arc beyond a full turn, rotDiff rises by whole turns until
        // it is not negative.
        for (; rotDiff < 0; rotDiff += 360.0)
          ;
      }
      newArc = arc - rotDiff;
      newE1 = (int) (newArc / dArc) + 1;
      newE1 = (newE1 > 1) ? newE1 : 2;
      setE1(newE1);
      setArc(dArc * (newE1 - 1));
      // Rotation takes the raw atan2 angle, which lies in (-180, 180] degrees.
      setRotation(newAngle);
      break;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * au.jalrara.dmpl.geom.GeoGrid#unvalidatedXYtoIJ(au.jalrara.dmpl.geom.GeoPoint)
   */
  public GeoPoint unvalidatedXYtoIJ(GeoPoint xy)
  {
    double xdiff = xy.getX() - origin.getX();
    double ydiff = xy.getY() - origin.getY();
    double r2 = (xdiff * xdiff) + (ydiff * ydiff);

    double th = Math.atan2(ydiff, xdiff);
    // This brings th into (radrot - 2pi, radrot], so i is never negative while radcellarc is
    // positive and stays within one turn.
    while (th > radrot)
      th -= (2 * Math.PI);
    while (th <= radrot - (2 * Math.PI))
      th += (2 * Math.PI);

    double i = (radrot - th) / radcellarc;
    // This inverts r = rmin * exp(radcellarc * j). The indices are fractional and unchecked, and a
    // point at the origin gives j = -infinity.
    double j = ((0.5 * Math.log(r2)) - logrmin) / radcellarc;
    return new GeoPoint(i, j);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * au.jalrara.dmpl.geom.GeoGrid#unvalidatedIJtoXY(au.jalrara.dmpl.geom.GeoPoint)
   */
  public GeoPoint unvalidatedIJtoXY(GeoPoint ij)
  {
    double i = ij.getX();
    double j = ij.getY();
    double r = rmin * Math.exp(radcellarc * j);
    double th = radrot - (i * radcellarc);
    return new GeoPoint(origin.getX() + (r * Math.cos(th)), origin.getY()
        + (r * Math.sin(th)));
  }

  /*
   * (non-Javadoc)
   * 
   * @see au.jalrara.dmpl.geom.GeoGrid#getPropertyEditor()
   */
  public PropertyEditor getPropertyEditor()
  {
    return new GridPropertyEditor(this);
  }

  /**
   * Compute the angle difference between a1 and a2 in degrees, after bringing
   * negative angles into the positive range.
   * 
   * @param a1
   *          The first angle.
   * @param a2
   *          The second angle.
   * @return a1 - a2 in degrees.
   */
  public static double angleDifference(double a1, double a2)
  {
    // Only negative angles are raised; values of 360 or more are left as they are. For example,
    // angleDifference(-90, 30) = 270 - 30 = 240.
    while (a2 < 0)
      a2 += 360;
    while (a1 < 0)
      a1 += 360;
    return a1 - a2;
  }

  /**
   * Recompute the derived radian and logarithm values.
   */
  protected void computeConstants()
  {
    // When rmin is 0, logrmin keeps its previous value instead of becoming log(0).
    if (rmin != 0)
      logrmin = Math.log(rmin);
    radrot = rotation * (Math.PI / 180.0);
    // The per-cell angle in radians, for example arc 90 and e1 10 give 0.1745. An e1 of 1 divides
    // by zero.
    radcellarc = (arc / (e1 - 1)) * (Math.PI / 180.0);
  }

  /**
   * Write the arc, rmin and rotation to the stream.
   * 
   * @param out
   * @throws IOException
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // The write order must match readObject. The transient fields are not written.
    out.writeDouble(arc);
    out.writeDouble(rmin);
    out.writeDouble(rotation);
  }

  /**
   * Read the arc, rmin and rotation from the stream and derive constants.
   * 
   * @param in
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    arc = in.readDouble();
    rmin = in.readDouble();
    rotation = in.readDouble();
    // Superclass state is restored before this runs, so e1 is set when the constants are derived.
    computeConstants();
  }
}
