package au.jalrara.dmpl.math;

import au.jalrara.app.math.Delaunay;
import au.jalrara.app.math.DelaunayWatson;
import au.jalrara.app.math.MathException;
import au.jalrara.app.util.Assert;
import au.jalrara.dmpl.geom.GeoCircle;
import au.jalrara.dmpl.geom.GeometryException;
import au.jalrara.dmpl.geom.GeometryUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Computes weights of grid nodes for a point from the Delaunay triangulation of the grid. Results
 * are stored in the public fields values and vertices, whose entries 0..n-1 are valid.
 */
public class NNCoordinates {
  //
  // Main API
  //

  public double[] values;

  public int[] vertices;

  public int n;

  //
  // INTERNALLY USED CONSTANTS
  //

  static final int nstart = 10;

  //
  // INTERNALLY USED VARIABLES
  //

  protected Delaunay delaunay = null;

  private double[] x = null;

  private double[] y = null;

  public boolean printed = false;

  //
  // INTERNALLY USED METHODS
  //

  public NNCoordinates() {
    n = 0;
    // Both arrays start at nstart slots; addVertice grows them only once n exceeds that.
    values = new double[nstart]; // We expect valences of up to 7-8 for 2D
    // triangulations
    vertices = new int[nstart];
  }

  /**
   * Returns the slot of vert, adding it at the end if it is new. A new slot always holds 0, either
   * as a reused slot cleared by calculate or as a fresh array element. Past nstart, each new
   * vertex reallocates and copies both arrays.
   */
  private int addVertice(int vert) {
    // Here, do the very LAME solution - linear search
    for (int i = 0; i < n; i++)
      if (vertices[i] == vert)
        return i;

    // Re-size the arrays and store the vertice
    n++;
    if (n > nstart) {
      int[] ve = new int[n];
      double[] va = new double[n];
      System.arraycopy(vertices, 0, ve, 0, n - 1);
      System.arraycopy(values, 0, va, 0, n - 1);

      vertices = ve;
      values = va;
    }

    vertices[n - 1] = vert;
    return n - 1;
  }

  /**
   * Accumulates, so a vertex shared by several triangles gets the sum of its contributions.
   */
  private void addValue(int vert, double val) {
    int i = addVertice(vert);
    values[i] += val;
  }

  private int vertexToIndex(int vert) {
    for (int i = 0; i < n; i++)
      if (vertices[i] == vert)
        return i;

    // Integer.MIN_VALUE is the "not present" marker; getValue turns it into NaN.
    return Integer.MIN_VALUE;
  }

  /**
   * Find the node coordinate value pertaining to the given node. For nodes that
   * are not part of the triangulation (outside of its convex hull), a NaN is
   * returned.
   * 
   * @param vert
   *          node code.
   * @return coordinate value.
   */
  public double getValue(int vert) {
    int i = vertexToIndex(vert);
    if (i == Integer.MIN_VALUE)
      return Double.NaN;
    else
      return values[i];
  }

  @Override
  public String toString() {
    String str = "NNCoordinates[";
    for (int i = 0; i < n; i++) {
      if (i > 0)
        str += ", ";
      str += "{" + vertices[i] + ", " + values[i] + "}";
    }
    str += "]";
    return str;
  }

  /**
   * Scales the weights to sum to 1, e.g. 2, 1, 1 become 0.5, 0.25, 0.25. With n == 0 nothing
   * changes.
   */
  private void normalize() {
    double sum = 0;
    for (int i = 0; i < n; i++)
      sum += values[i];
    for (int i = 0; i < n; i++)
      values[i] /= sum;
  }

  /**
   * Define the grid for interpolation (i.e. set the nodes for which we will
   * calculate coordinates weights). The added functionality is that the grid is
   * triangulated using the Delaunay algorithm. After a call to this method,
   * {@link #calculate(double, double)} is all you have to do to get the weights.
   * 
   * @param x
   *          x coordinates for the grid nodes.
   * @param y
   *          y coordinates for the grid nodes.
   * @throws MathException
   */
  public void setGrid(double[] x, double[] y) throws MathException {
    // The arrays are kept by reference. calculate reads node coordinates through them, indexed by
    // the triangle vertex numbers.
    this.x = x;
    this.y = y;
    // x and y must have the same length. calculate casts this to DelaunayWatson to read the
    // circumcircles.
    delaunay = new DelaunayWatson(new double[][] { x, y });
  }

  /**
   * Calculate the coordinates and store them in the instance. Coordinates can
   * be retrieved with the {@link #getValue(int)} method. Note that you need to
   * set a grid before calling this method.
   * 
   * <p>
   * For every triangle whose circumcircle contains the point, the signed areas
   * spanned by the circumcentres of the circles through the point and each
   * pair of triangle vertices are added to the opposite vertices. The values
   * are then divided by their sum.
   * 
   * @param x x coordinate of the point.
   * @param y y coordinate of the point.
   */
  public void calculate(double x, double y) {
    // Fails unless setGrid has been called.
    Assert.that(delaunay != null);

    // start from an empty set of coordinates
    for (int i = 0; i < n; i++)
      values[i] = 0;
    // Reset only after the zeroing loop, which needs the old n. addValue relies on reused slots
    // being 0.
    n = 0;

    // Centers[i] and Radii[i] are taken as the circumcircle of triangle Tri[i].
    double[][] Centers = ((DelaunayWatson) delaunay).Centers;
    double[] Radii = ((DelaunayWatson) delaunay).Radii;
    int[][] Tri = delaunay.Tri;

    int N = Centers.length;

    for (int i = 0; i < N; i++) {
      GeoCircle cc = new GeoCircle(Centers[i][0], Centers[i][1], Radii[i]);
      if (cc.contains(x, y)) {

        // add new values to add to existing ones
        double cc_sign = 1;
        // The sign flips the contributions of clockwise triangles so every triangle adds with the
        // same orientation.
        if (GeometryUtilities.isCounterclockwiseTriplet(this.x[Tri[i][0]],
            this.y[Tri[i][0]], this.x[Tri[i][1]], this.y[Tri[i][1]],
            this.x[Tri[i][2]], this.y[Tri[i][2]])) {
          cc_sign = 1.0;
        } else {
          cc_sign = -1.0;
        }
        GeoCircle[] cc_new = new GeoCircle[3];
        for (int j = 0; j < 3; j++) {
          // cc_new[j] is the circle through the point and the two vertices other than vertex j.
          int ind1 = (j + 1) % 3, ind2 = (j + 2) % 3;
          int vert1 = Tri[i][ind1], vert2 = Tri[i][ind2];
          cc_new[j] = new GeoCircle(x, y, this.x[vert1], this.y[vert1],
              this.x[vert2], this.y[vert2]);
        }

        for (int j = 0; j < 3; j++) {
          int vert = Tri[i][j];
          int ind1 = (j + 1) % 3, ind2 = (j + 2) % 3;
          // Cross product, which is twice the signed area of the triangle formed by cc's centre
          // and the other two new centres. The factor 2 is common to all terms and cancels in
          // normalize.
          double det = (cc_new[ind1].getX() - cc.getX())
              * (cc_new[ind2].getY() - cc.getY())
              - (cc_new[ind2].getX() - cc.getX())
              * (cc_new[ind1].getY() - cc.getY());
          addValue(vert, det * cc_sign);
        }
      }
    }
    normalize();
  }

  //
  // MAIN STUFF
  //

  public static void main(String[] argv) throws MathException,
      GeometryException, RemoteException {
    boolean problem = false;
    int npoints = 0, l = 1;

    if (argv.length <= 0)
      problem = true;
    else {
      try {
        npoints = Integer.parseInt(argv[0]);
        if (argv.length > 1)
          l = Integer.parseInt(argv[1]);

        // Only labels 0 to 2 are accepted.
        if ((npoints < 1) || (l < 0) || (l > 2))
          problem = true;
      } catch (NumberFormatException exc) {
        problem = true;
      }
    }

    if (problem) {
      System.out.println("Usage: java au.jalrara.dmpl.math.NNCoordinates <npoints> [label]\n"
          + "npoints - The number of points to triangulate.\n"
          + "label - How to label the diagram:\n"
          + "  0 - No labels (default)\n"
          + "  1 - Triangle numbers\n" + "  2 - Vertex numbers");
      System.exit(1);
    }

    double[] xp = new double[npoints];
    double[] yp = new double[npoints];

    for (int i = 0; i < npoints; i++) {
      // Points lie in [0, 500) on both axes, matching the drawing area.
      xp[i] = 500 * Math.random();
      yp[i] = 500 * Math.random();
    }

    NNCoordinates nnc = new NNCoordinates();
    nnc.setGrid(xp, yp);

    System.out.print("Testing triangulation integrity...");
    if (nnc.delaunay.test(new double[][] { xp, yp }))
      System.out.println("OK");
    else
      System.out.println("FAILED!");

    // Captured by the anonymous component, so it must be a final copy.
    final int label = l;
    final int[][] tri = nnc.delaunay.Tri;

    JFrame frame = new JFrame();
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });

    final double[] s0 = xp;
    final double[] s1 = yp;
    final double[][] Centers = ((DelaunayWatson) nnc.delaunay).Centers;
    final double[] Radii = ((DelaunayWatson) nnc.delaunay).Radii;
    final double xcoord = 500 * Math.random();
    final double ycoord = 500 * Math.random();

    JComponent jc = new JComponent() {
      @Override
      public void paint(Graphics gr) {
        for (int i = 0; i < tri.length; i++) {
          int[] t = tri[i];
          gr.drawLine((int) s0[t[0]], (int) s1[t[0]], (int) s0[t[1]],
              (int) s1[t[1]]);
          gr.drawLine((int) s0[t[1]], (int) s1[t[1]], (int) s0[t[2]],
              (int) s1[t[2]]);
          gr.drawLine((int) s0[t[2]], (int) s1[t[2]], (int) s0[t[0]],
              (int) s1[t[0]]);
        }

        Color c = gr.getColor();
        gr.setColor(Color.red);
        for (int i = 0; i < Centers.length; i++) {
          // A 3-pixel marker centred on each circumcentre.
          gr.drawOval((int) Centers[i][0] - 1, (int) Centers[i][1] - 1, 3, 3);
          gr.drawOval((int) (Centers[i][0] - Radii[i]),
              (int) (Centers[i][1] - Radii[i]), (int) Radii[i] * 2 + 1,
              (int) Radii[i] * 2 + 1);
          if (label == 3) {
            int avgX = (int) Centers[i][0];
            int avgY = (int) Centers[i][1];
            gr.drawString("" + i, avgX - 4, avgY - 2);
          }

        }
        // Circumcircles containing the test point are redrawn in yellow, with their three new
        // circles in blue.
        gr.setColor(Color.yellow);

        for (int i = 0; i < Centers.length; i++) {
          GeoCircle cc = new GeoCircle(Centers[i][0], Centers[i][1], Radii[i]);
          if (cc.contains(xcoord, ycoord)) {
            // draw triangle number
            if (label == 3) {
              int avgX = (int) Centers[i][0];
              int avgY = (int) Centers[i][1];
              gr.drawString("" + i, avgX - 4, avgY - 2);
            }

            gr.drawOval((int) (Centers[i][0] - Radii[i]),
                (int) (Centers[i][1] - Radii[i]), (int) Radii[i] * 2 + 1,
                (int) Radii[i] * 2 + 1);
            Color c1 = gr.getColor();
            gr.setColor(Color.blue);
            GeoCircle[] cc_new = new GeoCircle[3];
            for (int j = 0; j < 3; j++) {
              int ind1 = (j + 1) % 3, ind2 = (j + 2) % 3;
              int vert1 = tri[i][ind1], vert2 = tri[i][ind2];
              cc_new[j] = new GeoCircle(xcoord, ycoord, s0[vert1], s1[vert1],
                  s0[vert2], s1[vert2]);
            }
            for (int j = 0; j < 3; j++) {
              gr.drawOval((int) (cc_new[j].getX() - cc_new[j].getRadius()),
                  (int) (cc_new[j].getY() - cc_new[j].getRadius()),
                  (int) cc_new[j].getRadius() * 2 + 1,
                  (int) cc_new[j].getRadius() * 2 + 1);
            }
            gr.setColor(c1);
          }
        }

        try {
          // Runs on every repaint. The printed flag limits console output to the first paint.
          nnc.calculate(xcoord, ycoord);
        } catch (Exception ex) {
          ex.printStackTrace();
          System.exit(1);
        }

        if (!nnc.printed) {
          nnc.printed = true;
          System.out.println(nnc);
        }

        // Restores the colour saved before the red circles.
        gr.setColor(c);
        if (label == 1) {
          gr.setColor(Color.black);
          for (int i = 0; i < tri.length; i++) {
            int t0 = tri[i][0];
            int t1 = tri[i][1];
            int t2 = tri[i][2];
            int avgX = (int) ((s0[t0] + s0[t1] + s0[t2]) / 3);
            int avgY = (int) ((s1[t0] + s1[t1] + s1[t2]) / 3);
            gr.drawString("" + i, avgX - 4, avgY);
          }
        } else if (label == 2) {
          for (int i = 0; i < s0.length; i++) {
            gr.drawString("" + i, (int) s0[i], (int) s1[i]);
          }
        }

        gr.setColor(Color.yellow);
        gr.fillOval((int) xcoord - 2, (int) ycoord - 2, 5, 5);

        gr.setColor(c);
      }
    };

    frame.getContentPane().add(jc);
    frame.setSize(new Dimension(510, 530));
    frame.setTitle("Triangulation results");
    frame.setVisible(true);
  }
}
