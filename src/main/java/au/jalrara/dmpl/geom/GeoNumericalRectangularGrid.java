/*
 * Holds a rectilinear grid whose node positions come from two coordinate arrays, one per axis, so
 * node (i, j) sits at (gx[i], gy[j]). The constructor takes the first node as origin and passes
 * the array lengths to setE1 and setE2. copy rebuilds both arrays from another grid of this class,
 * and the copy constructor and cloneGrid both rely on it. Extent, boundary and area use only the
 * first and last value of each axis. Coordinate and index conversions delegate to ArrayUtilities,
 * and the unvalidated variants turn any failure into null.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.util.ArrayUtilities;
import au.jalrara.app.util.Assert;
import au.jalrara.data.IndexSet;

import java.io.Serializable;

public class GeoNumericalRectangularGrid extends GeoGridBase implements Serializable {
  protected double[] gx = null, gy = null;

  public GeoNumericalRectangularGrid(GeoNumericalRectangularGrid grid) {
    copy(grid);
  }

  /**
   * Keeps the caller's arrays rather than copying them, so later changes to those arrays move the
   * grid. The assertion rejects empty arrays before gx[0] is read.
   */
  public GeoNumericalRectangularGrid(double[] gx, double[] gy) {
    Assert.that(gx.length != 0 && gy.length != 0);
    this.gx = gx;
    this.gy = gy;
    this.setOrigin(new GeoPoint(gx[0], gy[0]));
    this.setE1(gx.length);
    this.setE2(gy.length);
  }

  public Object clone() {
    return this.cloneGrid();
  }

  public GeoGrid cloneGrid() {
    return new GeoNumericalRectangularGrid(this);
  }

  /**
   * Builds a new grid from the chosen axis positions, in the order the index sets yield them; for
   * gx = {0, 2, 5} and x indices {0, 2}, the new x axis is {0, 5}.
   */
  public GeoGrid createSubGrid(IndexSet xs, IndexSet ys) {
    if ((!xs.isMonotonicallyIncreasing()) || (!ys.isMonotonicallyIncreasing())) {
      throw new IllegalArgumentException("Indices must be monotonically increasing");
    }
    // we only understand monotonically increasing indices
    double[] xx = new double[xs.length()], yy = new double[ys.length()];
    // The index sets are iterated in place, so each one is reset first to start from its first
    // index.
    xs.reset();
    int i = 0;
    while (xs.hasNext()) {
      xx[i] = gx[xs.next()];
      i++;
    }
    ys.reset();
    int j = 0;
    while (ys.hasNext()) {
      yy[j] = gy[ys.next()];
      j++;
    }
    return new GeoNumericalRectangularGrid(xx, yy);
  }

  private GeoNumericalRectangularGrid() {
  }

  public String toString() {
    String result = new String();
    result += "GeoNumericalRectangularGrid[x: " + this.gx.length + " points: {" + this.gx[0];
    if (this.gx.length > 1) {
      result += " ... " + this.gx[this.gx.length - 1];
    }
    result += "}, y: " + this.gy.length + " points:{" + this.gy[0];
    if (this.gy.length > 1) {
      result += " ... " + this.gy[this.gy.length - 1];
    }
    result += "}]";
    return result;
  }

  /**
   * Equal only to another grid of this class with the same axis lengths and the same values under
   * ==, so a grid holding NaN equals only itself.
   */
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GeoNumericalRectangularGrid)) {
      return false;
    }
    GeoNumericalRectangularGrid other = (GeoNumericalRectangularGrid) obj;

    if ((this.gx.length != other.gx.length) || (this.gy.length != other.gy.length)) {
      return false;
    }
    for (int i = 0; i < this.gx.length; i++) {
      if (this.gx[i] != other.gx[i]) {
        return false;
      }
    }

    for (int i = 0; i < this.gy.length; i++) {
      if (this.gy[i] != other.gy[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * The origin is the first node and the size is last minus first on each axis; gx = {0, 2, 5} and
   * gy = {1, 4} give an extent at (0, 1) of 5 by 3, and an area of 15.
   */
  public GeoExtent getExtent() {
    return new GeoExtent(this.gx[0], this.gy[0], this.gx[this.gx.length - 1] - this.gx[0],
        this.gy[this.gy.length - 1] - this.gy[0]);
  }

  public GeoPolygon getBoundary() {
    return new GeoPolygon(new double[] { gx[0], gx[gx.length - 1], gx[gx.length - 1], gx[0] },
        new double[] { gy[0], gy[0], gy[gy.length - 1], gy[gy.length - 1] }, 4);
  }

  public double calculateArea() {
    return (this.gx[this.gx.length - 1] - this.gx[0]) * (this.gy[this.gy.length - 1] - this.gy[0]);
  }

  /**
   * Accepts only another GeoNumericalRectangularGrid. The new arrays are sized by e1 and e2 as
   * just taken from the source and filled by System.arraycopy, so the two grids do not share
   * coordinate arrays.
   */
  public void copy(GeoGrid grid) {
    Assert.that(grid instanceof GeoNumericalRectangularGrid);
    GeoNumericalRectangularGrid ng = (GeoNumericalRectangularGrid) grid;
    this.setOrigin(ng.getOrigin());
    this.setE1(ng.getE1());
    this.setE2(ng.getE2());
    this.gx = new double[this.e1];
    this.gy = new double[this.e2];
    System.arraycopy(ng.gx, 0, this.gx, 0, this.e1);
    System.arraycopy(ng.gy, 0, this.gy, 0, this.e2);
  }

  public void rotate(double angle) {
  }

  public void move(double dx, double dy) {
  }

  /**
   * Builds a table of e2 rows by e1 columns in which every row repeats gx; with gx = {0, 2} and e2
   * = 3, there are three rows of {0, 2}.
   */
  public double[][] getXCoords() {
    double[][] ngx = new double[this.e2][this.e1];
    for (int j = 0; j < this.e2; j++) {
      for (int i = 0; i < this.e1; i++) {
        ngx[j][i] = this.gx[i];
      }
    }
    return ngx;
  }

  /**
   * Same shape, but row j is filled with gy[j], so every column repeats gy.
   */
  public double[][] getYCoords() {
    double[][] ngy = new double[this.e2][this.e1];
    for (int j = 0; j < this.e2; j++) {
      for (int i = 0; i < this.e1; i++) {
        ngy[j][i] = this.gy[j];
      }
    }
    return ngy;
  }

  public void rescaleAlongEdge(int edge, GeoPoint newEdge) {

  }

  /**
   * Any exception, including GridOutOfBoundsException from either axis, is swallowed and gives
   * null instead of a point.
   */
  public GeoPoint unvalidatedXYtoIJ(GeoPoint xy) {
    GeoPoint ij = null;
    try {
      double i = this.coordToIndex(this.gx, xy.getX());
      double j = this.coordToIndex(this.gy, xy.getY());
      ij = new GeoPoint(i, j);
    } catch (Exception e) {
    }
    return ij;
  }

  public GeoPoint unvalidatedIJtoXY(GeoPoint ij) {
    GeoPoint xy = null;
    try {
      double x = this.indexToCoord(this.gx, ij.getX());
      double y = this.indexToCoord(this.gy, ij.getY());
      xy = new GeoPoint(x, y);
    } catch (Exception e) {
    }
    return xy;
  }

  public PropertyEditor getPropertyEditor() {
    return new GridPropertyEditor(this);
  }

  /**
   * Only ArrayIndexOutOfBoundsException from the utility becomes GridOutOfBoundsException; any
   * other exception passes through unchanged.
   */
  protected double coordToIndex(double[] values, double coord) throws GridOutOfBoundsException {
    double index = Double.NaN;

    try {
      index = ArrayUtilities.miConvertValueToFractionalIndex(values, coord);
    } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
      throw new GridOutOfBoundsException("Could not convert value out of bounds.");
    }
    return index;
  }

  protected double indexToCoord(double[] values, double index) throws GridOutOfBoundsException {
    double coord = Double.NaN;

    try {
      coord = ArrayUtilities.convertFractionalIndexToValue(values, index);
    } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
      throw new GridOutOfBoundsException("Could not convert index out of bounds.");
    }

    return coord;
  }
}
