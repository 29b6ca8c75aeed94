/*
 * Models a grid of e1 by e2 points that starts at an origin, has cell spacing dx and dy, and is
 * rotated by an angle in degrees about the origin. Every mapping between grid indices (i, j) and
 * world coordinates uses the cached sine and cosine of that angle. Because of this,
 * computeConstants must run whenever the rotation is set or read back from a stream. The setters
 * fire a property change only when the value really changes, and rescaleAlongEdge resizes the grid
 * from a dragged edge point.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.util.Assert;
import au.jalrara.data.IndexSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *Determines a Grid of square or rectangular cells.
 *Rectangular grids require two datatypes, <code>dx</code> and <code>dy</code>,
 * to define the dimensions of each cell.
 */
public class GeoRectangularGrid extends GeoGridBase implements java.io.Serializable {
  
	final static public String DX = "rect.grid.dx";
	final static public String DY = "rect.grid.dy";
	final static public String ROTATION = "rect.grid.rotation";
	
	private double dx, dy;
	private double rotation;
  
	//sine and cosine of the rotation, recomputed whenever it changes
	private transient double sinth, costh;

	
  public GeoRectangularGrid() {
    super();
	
    computeConstants();
  }

  public GeoRectangularGrid(GeoRectangularGrid grid) {
    super();
	copy(grid);
	computeConstants();
  }

  /**
   * The origin is copied into a new GeoPoint, so moving the grid never changes the caller's point.
   */
  public GeoRectangularGrid(GeoPoint o, int e1, int e2, double dx, double dy, double rotation) {
    super();
	  
    this.origin = new GeoPoint(o.getX(), o.getY());
	setE1(e1);
	setE2(e2);
    this.e1 = e1;
    this.e2 = e2;
    this.dx = dx;
    this.dy = dy;
    setRotation(rotation);
    computeConstants();
  }

  public Object clone() {
    return cloneGrid();
  }

  public GeoGrid cloneGrid() {
    return new GeoRectangularGrid(this);
  }
  
  public GeoGrid createSubGrid(IndexSet xs, IndexSet ys) {
	try {  
		// The new origin is the world position of the lowest (i, j) index in the two sets, and the
		// size is the length of each set. Spacing and rotation are kept, and an out-of-bounds
		// index becomes an IllegalArgumentException.
		GeoPoint newOrigin = IJtoXY(new GeoPoint(xs.minimum(), ys.minimum()));
		return new GeoRectangularGrid(newOrigin, xs.length(), ys.length(), dx, dy, rotation);
	}
	catch( GridOutOfBoundsException ge) {
		throw new IllegalArgumentException(ge);
	}
  }

  public String toString() {
    return "GeoRectangularGrid[" + e1 + "x" + e2
      + " points, origin = " + origin + ", dx = " + dx + ", dy = " + dy
      + ", rotation = " + rotation + "deg]";
  }
  
  public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof GeoRectangularGrid)) {
			return false;
		}
		GeoRectangularGrid other = (GeoRectangularGrid) obj;
		
		// Doubles are compared exactly, so grids that differ only by rounding are not equal.
		if (e1 == other.e1 && e2 ==other.e2 && origin.getX() == other.origin.getX() && origin.getY() == other.origin.getY() && dx == other.dx && dy == other.dy && rotation == other.rotation) {
			return true;
		}

		return false;
	}
  public GeoPolygon getBoundary() {
	    GeoPoint[] vertices = new GeoPoint[4];

	    // Corners are mapped at indices e1 and e2, not e1-1 and e2-1, so the polygon covers e1 by
	    // e2 whole cells, the same area calculateArea uses.
	    vertices[0] = new GeoPoint(unvalidatedIJtoXY(new GeoPoint (0,0)));
	    vertices[1] = new GeoPoint(unvalidatedIJtoXY(new GeoPoint (e1,0)));
	    vertices[2]  = new GeoPoint(unvalidatedIJtoXY(new GeoPoint (e1,e2)));
	    vertices[3] = new GeoPoint(unvalidatedIJtoXY(new GeoPoint (0,e2)));

	    return new GeoPolygon(vertices);
	  }

  public double calculateArea() {
	return dx * dy * e1 * e2;
  }

  
  public void copy(GeoGrid grid) {
    Assert.that(grid instanceof GeoRectangularGrid);
    GeoRectangularGrid rg = (GeoRectangularGrid) grid;
    setOrigin(rg.getOrigin());
    setE1(rg.getE1());
    setE2(rg.getE2());
    setDx(rg.getDx());
    setDy(rg.getDy());
    setRotation(rg.getRotation());
  }

  public double[][] getXCoords() {
    // Rows are indexed by j and columns by i. Each x is origin.x + i*dx*cos - j*dy*sin; at 90
    // degrees, x no longer changes along i and falls by dy for each row.
    double[][] x = new double[e2][e1];
    double xorigin = origin.getX();
    double dxcos = dx * costh;
    double dysin = dy * sinth;
    
    for(int j=0; j<e2; j++) {
      double tmp = -j*dysin + xorigin;
      for(int i=0; i<e1; i++)
        x[j][i] = i*dxcos + tmp;
    }

    return x;
  }

  public double[][] getYCoords() {
    double[][] y = new double[e2][e1];
    double yorigin = origin.getY();
    double dxsin = dx * sinth;
    double dycos = dy * costh;

    for(int j=0; j<e2; j++) {
      // Each y is origin.y + i*dx*sin + j*dy*cos, which matches the y part of unvalidatedIJtoXY.
      double tmp = j*dycos + yorigin;
      for(int i=0; i<e1; i++)
        y[j][i] = i*dxsin + tmp;
    }

    return y;
  }
  
  public double getDx() { return dx; }
  public void setDx(double dx) { 
	  Double oldValue = new Double(this.dx);
	  Double newValue = new Double(dx);
	  // Double.equals is used, so NaN counts as unchanged, while 0.0 and -0.0 count as different.
	  if( oldValue.equals(newValue)) return; 
	  this.dx = dx; 
	  changes.firePropertyChange(DX, oldValue, newValue);
  }

  public double getDy() { return dy; }
  public void setDy(double dy) {
	  Double oldValue = new Double(this.dy);
	  Double newValue = new Double(dy);
	  if( oldValue.equals(newValue)) return; 
	  this.dy = dy; 
	  changes.firePropertyChange(DY, oldValue, newValue);
  }

  public double getRotation() { return rotation; }
  public void setRotation(double rotation) { 
	  Double oldValue = new Double(this.rotation);
	  Double newValue = new Double(rotation);
	  if( oldValue.equals(newValue)) return; 
	  this.rotation = rotation; 
	  // The sine and cosine must be refreshed before listeners hear of the change, so that any
	  // coordinates they ask for already use the new angle.
	  computeConstants();
	  changes.firePropertyChange(ROTATION, oldValue, newValue);
  }

  public void rotate(double dangle) {
    setRotation(rotation+dangle);
  }

  /**
   * edge to be numbered thus:
   * 
   *   2
   * 3/ \1
   *   0
   *   
   * @param edge
   * @param newEdge
   * @return offsets of new origin (may be null)
   */
  public double[] rescaleAlongEdge(int edge, GeoPoint newEdge)
  {
    // Both the new point and the current edge centre are turned into the grid's unrotated frame,
    // relative to the origin, and only their difference along the edge's axis is used.
    double xdiff = newEdge.getX() - origin.getX();
    double ydiff = newEdge.getY() - origin.getY();
    double newX = xdiff*costh + ydiff*sinth;
    double newY = ydiff*costh - xdiff*sinth;
    
    GeoPoint oldEdge = getEdgeCentre(edge);
    xdiff = oldEdge.getX() - origin.getX();
    ydiff = oldEdge.getY() - origin.getY();
    double oldX = xdiff*costh + ydiff*sinth;
    double oldY = ydiff*costh - xdiff*sinth;

    xdiff = newX - oldX;
    ydiff = newY - oldY;

    double xoff=0, yoff=0;
    boolean changeOrigin = false;
    // Only BOTTOM and LEFT move the origin; TOP and RIGHT just grow or shrink the far side.
    switch(edge) {
      case TOP: yoff = ydiff; break;
      case RIGHT: xoff = xdiff; break;
      case BOTTOM: yoff = -ydiff; changeOrigin = true; break;
      case LEFT: xoff = -xdiff; changeOrigin = true; break;
         
    }


    // The span between first and last points grows by the offset. For example, with dx=10, e1=5
    // and xoff=25, the span becomes 40+25=65, and the new e1 is 1+(int)6.5=7.
    double xNewSize = dx * (e1-1) + xoff;
    double yNewSize = dy * (e2-1) + yoff;

    //a negative size cannot be rescaled to
    if(xNewSize < 0) return null;
    if(yNewSize < 0) return null;

    double offsets[] = null;

    if(changeOrigin) {
      offsets = new double[2];
      // The world-frame vector (-xoff, -yoff) rotated by the grid angle. This method does not move
      // the origin itself; the caller applies these offsets.
      offsets[1] = -xoff*sinth - yoff*costh;
      offsets[0] = -xoff*costh + yoff*sinth;
    }

    setE1(1 + (int)(xNewSize / dx));
    setE2(1 + (int)(yNewSize / dy));

    return offsets;
  }

  public void move(double dx, double dy) {
    doMove(dx, dy);
  }
  public void doMove(double dx, double dy) {
    origin.setLocation(origin.getX()+dx, origin.getY()+dy);
    computeConstants();
  }

  /**
   * doesn't validate result
   * @param xy
   * @return 
   */
  public GeoPoint unvalidatedXYtoIJ(GeoPoint xy) {
    double xdiff = xy.getX() - origin.getX();
    double ydiff = xy.getY() - origin.getY();
    // Inverse of unvalidatedIJtoXY: it rotates the offset back by the grid angle and divides by
    // the spacing, which can give fractional or out-of-range indices.
    double i = (xdiff*costh + ydiff*sinth)/dx;
    double j = (ydiff*costh - xdiff*sinth)/dy;
    return new GeoPoint(i, j);
  }
    
  /**
   * Does not validate result.
   * @param ij
   * @return point in same coordinates as origin
   */
  public GeoPoint unvalidatedIJtoXY(GeoPoint ij) {
    double si = ij.getX() * dx;
    double sj = ij.getY() * dy;
    return new GeoPoint(
      si*costh - sj*sinth + origin.getX(),
      si*sinth + sj*costh + origin.getY());
  }

  public PropertyEditor getPropertyEditor() {
	return new GridPropertyEditor(this);
  }

  protected void computeConstants() {
    sinth = Math.sin(rotation*Math.PI/180.0);
    costh = Math.cos(rotation*Math.PI/180.0);
  }

  /**
   * Only spacing and rotation are written here, and readObject must read them back in the same dx,
   * dy, rotation order.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
	out.writeDouble(dx);
	out.writeDouble(dy);
	out.writeDouble(rotation);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	  dx = in.readDouble();
	  dy = in.readDouble();
	  rotation = in.readDouble();
	  
	  // the transient values are not serialized and must be recomputed
	  computeConstants();
  }
}
