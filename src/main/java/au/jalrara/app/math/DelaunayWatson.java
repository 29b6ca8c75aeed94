package au.jalrara.app.math;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delaunay triangulation by Watson's algorithm: the samples are inserted one by one into a
 * triangle that encloses them all; the triangles whose circumcircle holds the new sample are
 * removed and the hole is filled with triangles fanning out from it. The triangles that still use
 * a corner of the enclosing triangle are dropped at the end.
 */
public class DelaunayWatson extends Delaunay
{
  /** Circumcentre (x, y) of triangle Tri[i]. */
  public double[][] Centers;

  /** Circumcircle radius of triangle Tri[i]. */
  public double[] Radii;

  /**
   * @param samples x coordinates in samples[0], y coordinates in samples[1]
   * @throws MathException if the arrays differ in length, there are fewer than three samples, or
   *           the samples are all on one line
   */
  public DelaunayWatson(double[][] samples) throws MathException
  {
    if (samples == null || samples.length < 2 || samples[0].length != samples[1].length)
      throw new MathException("DelaunayWatson: samples must hold x and y arrays of equal length");
    double[] sx = samples[0];
    double[] sy = samples[1];
    int n = sx.length;
    if (n < 3)
      throw new MathException("DelaunayWatson: at least 3 samples are needed");

    double minX = sx[0], maxX = sx[0], minY = sy[0], maxY = sy[0];
    for (int i = 1; i < n; i++) {
      minX = Math.min(minX, sx[i]);
      maxX = Math.max(maxX, sx[i]);
      minY = Math.min(minY, sy[i]);
      maxY = Math.max(maxY, sy[i]);
    }
    double size = Math.max(maxX - minX, maxY - minY);
    if (size == 0 || Double.isNaN(size) || Double.isInfinite(size))
      throw new MathException("DelaunayWatson: samples have no extent");
    double midX = (minX + maxX) / 2, midY = (minY + maxY) / 2;

    // The samples, then the three corners of the enclosing triangle at n, n+1, n+2.
    double[] x = new double[n + 3];
    double[] y = new double[n + 3];
    System.arraycopy(sx, 0, x, 0, n);
    System.arraycopy(sy, 0, y, 0, n);
    double big = 100 * size;
    x[n] = midX - big;     y[n] = midY - big;
    x[n + 1] = midX + big; y[n + 1] = midY - big;
    x[n + 2] = midX;       y[n + 2] = midY + big;

    List<double[]> tris = new ArrayList<double[]>(); // {a, b, c, ux, uy, r2}
    tris.add(circle(x, y, n, n + 1, n + 2));

    for (int p = 0; p < n; p++) {
      if (isDuplicate(x, y, p))
        continue;
      // The edges of the removed triangles that only one of them has bound the hole.
      Map<Long, int[]> boundary = new HashMap<Long, int[]>();
      for (int t = tris.size() - 1; t >= 0; t--) {
        double[] tr = tris.get(t);
        double dx = x[p] - tr[3], dy = y[p] - tr[4];
        if (dx * dx + dy * dy < tr[5]) {
          int a = (int) tr[0], b = (int) tr[1], c = (int) tr[2];
          toggle(boundary, a, b);
          toggle(boundary, b, c);
          toggle(boundary, c, a);
          tris.remove(t);
        }
      }
      for (int[] e : boundary.values())
        tris.add(circle(x, y, e[0], e[1], p));
    }

    List<double[]> kept = new ArrayList<double[]>();
    for (double[] tr : tris)
      if (tr[0] < n && tr[1] < n && tr[2] < n)
        kept.add(tr);
    if (kept.isEmpty())
      throw new MathException("DelaunayWatson: the samples are collinear");

    Tri = new int[kept.size()][3];
    Centers = new double[kept.size()][2];
    Radii = new double[kept.size()];
    for (int i = 0; i < kept.size(); i++) {
      double[] tr = kept.get(i);
      Tri[i][0] = (int) tr[0];
      Tri[i][1] = (int) tr[1];
      Tri[i][2] = (int) tr[2];
      Centers[i][0] = tr[3];
      Centers[i][1] = tr[4];
      Radii[i] = Math.sqrt(tr[5]);
    }
  }

  /** True if sample p stands where an earlier sample stands (it is then left out). */
  private static boolean isDuplicate(double[] x, double[] y, int p)
  {
    for (int i = 0; i < p; i++)
      if (x[i] == x[p] && y[i] == y[p])
        return true;
    return false;
  }

  /**
   * Adds the directed edge a-b to the hole boundary, or removes it when its reverse is already
   * there (the edge between two removed triangles).
   */
  private static void toggle(Map<Long, int[]> boundary, int a, int b)
  {
    long reverse = ((long) b << 32) | a;
    if (boundary.remove(reverse) == null)
      boundary.put(((long) a << 32) | b, new int[] { a, b });
  }

  /** A triangle with its circumcentre and squared radius, vertices ordered counter-clockwise. */
  private static double[] circle(double[] x, double[] y, int a, int b, int c)
  {
    double ax = x[a], ay = y[a], bx = x[b], by = y[b], cx = x[c], cy = y[c];
    double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
    if (d < 0) {
      int t = b; b = c; c = t;
      double tx = bx; bx = cx; cx = tx;
      double ty = by; by = cy; cy = ty;
      d = -d;
    }
    double ux, uy, r2;
    if (d == 0) {
      // Three points on one line: a circle no point falls in, so the triangle is never removed
      // by a later sample. It can only arise from samples in line with a removed cavity edge.
      ux = Double.NaN;
      uy = Double.NaN;
      r2 = Double.NaN;
    } else {
      double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
      ux = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d;
      uy = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d;
      r2 = (ax - ux) * (ax - ux) + (ay - uy) * (ay - uy);
    }
    return new double[] { a, b, c, ux, uy, r2 };
  }
}
