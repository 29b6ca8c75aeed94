package au.jalrara.app.math;

/**
 * A Delaunay triangulation of a set of planar samples. Tri holds one row per triangle with the
 * indices of its three samples; subclasses build it.
 */
public abstract class Delaunay
{
  /** Triangles, each the indices of three samples. */
  public int[][] Tri;

  /**
   * Checks the triangulation against the samples it was built from: each triangle names three
   * different samples and has an area, and no sample lies inside the circumcircle of a triangle.
   *
   * @param samples x in samples[0], y in samples[1]
   * @return true if the triangulation is a valid Delaunay triangulation of the samples
   */
  public boolean test(double[][] samples)
  {
    double[] x = samples[0];
    double[] y = samples[1];
    int n = x.length;
    if (Tri == null || y.length != n)
      return false;
    for (int t = 0; t < Tri.length; t++) {
      int[] v = Tri[t];
      if (v.length != 3)
        return false;
      for (int j = 0; j < 3; j++)
        if (v[j] < 0 || v[j] >= n || v[j] == v[(j + 1) % 3])
          return false;
      double ax = x[v[0]], ay = y[v[0]];
      double bx = x[v[1]], by = y[v[1]];
      double cx = x[v[2]], cy = y[v[2]];
      double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
      if (d == 0)
        return false;
      double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
      double ux = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d;
      double uy = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d;
      double r2 = (ax - ux) * (ax - ux) + (ay - uy) * (ay - uy);
      double tol = 1e-9 * r2;
      for (int i = 0; i < n; i++) {
        if (i == v[0] || i == v[1] || i == v[2])
          continue;
        double dx = x[i] - ux, dy = y[i] - uy;
        if (dx * dx + dy * dy < r2 - tol)
          return false;
      }
    }
    return true;
  }
}
