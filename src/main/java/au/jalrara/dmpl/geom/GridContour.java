/*
 * Traces contour lines over a grid of corner points whose values may be NaN where data is missing.
 * Each cell is split into up to four triangles that meet at a centre point, and each contour value
 * is linearly interpolated along the triangle edges. Each crossing pair becomes a two-point
 * ContourPolyline in a per-value Contours list. When labels are requested, joinSegments merges
 * touching segments and longer polylines get a label position and angle. Finally, empty lists and
 * null slots are dropped by copying into fresh Contours.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.app.math.MoreMath;

/**
 * Create contour lines for rectangular or triangular grids.
 * 
 */
public class GridContour
{

  /**
   * Trace contours for each of the given values over the grid; returns null if
   * no contours are found.
   */
  public static Contours[] trace(double[][] x, double[][] y,
      double[][] vals, double[] cvals, boolean label)
  {
    Contours[] cl = new Contours[cvals.length];
    // These corner and centre holders are shared by every cell, and all their fields are
    // overwritten before each use.
    PointValue bl = new PointValue();
    PointValue br = new PointValue();
    PointValue tl = new PointValue();
    PointValue tr = new PointValue();
    PointValue mid = new PointValue();
    double sum = 0;
    int n = 0;
    int nx = x.length;
    int ny = y[0].length;
    // The grid size is clipped to the size of vals, so every vals[i + 1][j + 1] read below stays
    // in range.
    if (x.length > vals.length)
      nx = vals.length;
    if (x[0].length > vals[0].length)
      ny = vals[0].length;
    int nxm1 = nx - 1;
    int nym1 = ny - 1;
    for (int c = 0; c < cvals.length; c++)
    {
      // The initial capacity is a tenth of the point count: a 100 by 50 grid starts each list at
      // 500.
      cl[c] = new Contours(cvals[c], (nx * ny) / 10);
    }
    for (int i = 0; i < nxm1; i++)
    {
      for (int j = 0; j < nym1; j++)
      {
        boolean blValid = !Double.isNaN(vals[i][j]);
        boolean brValid = !Double.isNaN(vals[i + 1][j]);
        boolean tlValid = !Double.isNaN(vals[i][j + 1]);
        boolean trValid = !Double.isNaN(vals[i + 1][j + 1]);
        if (blValid || brValid || tlValid || trValid)
        {
          // An edge takes part only when both of its corners are valid, so a triangle is never
          // built on a NaN value.
          boolean leValid = blValid && tlValid;
          boolean reValid = brValid && trValid;
          boolean teValid = tlValid && trValid;
          boolean beValid = blValid && brValid;
          bl.x = x[i][j];
          bl.y = y[i][j];
          bl.val = vals[i][j];
          br.x = x[i + 1][j];
          br.y = y[i + 1][j];
          br.val = vals[i + 1][j];
          tl.x = x[i][j + 1];
          tl.y = y[i][j + 1];
          tl.val = vals[i][j + 1];
          tr.x = x[i + 1][j + 1];
          tr.y = y[i + 1][j + 1];
          tr.val = vals[i + 1][j + 1];
          sum = 0;
          n = 0;
          if (blValid)
          {
            sum += bl.val;
            n++;
          }
          if (brValid)
          {
            sum += br.val;
            n++;
          }
          if (tlValid)
          {
            sum += tl.val;
            n++;
          }
          if (trValid)
          {
            sum += tr.val;
            n++;
          }
          // At least three valid corners are needed. The centre's position averages all four
          // corners, but its value averages only the valid ones: corner values 1, 2, 3 and NaN
          // give mid.val 2.
          if (n > 2)
          {
            mid.x = (bl.x + br.x + tl.x + tr.x) / 4.0;
            mid.y = (bl.y + br.y + tl.y + tr.y) / 4.0;
            mid.val = sum / n;
            for (int c = 0; c < cvals.length; c++)
            {
              double cv = cvals[c];
              if (leValid)
                findContoursInTriangle(cl[c], mid, tl,
                    bl, cv);
              if (beValid)
                findContoursInTriangle(cl[c], mid, bl,
                    br, cv);
              if (reValid)
                findContoursInTriangle(cl[c], mid, br,
                    tr, cv);
              if (teValid)
                findContoursInTriangle(cl[c], mid, tl,
                    tr, cv);
            }
          }
        }
      }
    }
    for (int c = 0; c < cvals.length; c++)
    {
      if (cl[c].size() != 0)
      {
        if (label)
        {
          // Each pass returns its number of merges, and passes repeat until one merges nothing.
          while (joinSegments(cl[c], 1e-10) > 0)
            ;
        }
        int nseg = cl[c].size();
        int maxContoursLength = 0;
        if (label)
        {
          for (n = 0; n < nseg; n++)
          {
            ContourPolyline cs = cl[c].getContourPolyline(n);
            if (cs != null && cs.npoints > maxContoursLength)
              maxContoursLength = cs.npoints;
          }
        }
        int labelPos = 2;
        for (n = 0; n < nseg; n++)
        {
          ContourPolyline cs = cl[c].getContourPolyline(n);
          if (cs != null && cs.npoints > 1 && label)
          {
            // Only polylines with more than four points, and more than a sixth as many points as
            // the longest, are labelled.
            if (cs.npoints > 4 && cs.npoints > maxContoursLength / 6)
            {
              // labelPos cycles 2, 3, 1 across labelled polylines, which staggers the labels. For
              // 20 points this gives indexes 9, 14 and then 4.
              int midIndex = ((labelPos * cs.npoints) / 4) - 1;
              cs.setLabelPosition(new GeoPoint(
                  cs.xpoints[midIndex],
                  cs.ypoints[midIndex]));
              double angle = 0;
              if (midIndex - 1 >= 0
                  && midIndex + 1 < cs.npoints)
              {
                double dx = cs.xpoints[midIndex + 1]
                    - cs.xpoints[midIndex - 1];
                double dy = cs.ypoints[midIndex + 1]
                    - cs.ypoints[midIndex - 1];
                // The arguments are (dx, dy), so the angle is measured from the y axis. Taking mod
                // as a remainder in [0, pi), a horizontal run with dx 1 and dy 0 gives pi/2, then
                // 5pi/2, then pi/2, and finally 0.
                angle = Math.atan2(dx, dy);
                angle = MoreMath.mod(
                    angle + (2 * Math.PI),
                    Math.PI);
                angle -= Math.PI / 2;
              }
              cs.setLabelAngle(angle);
              labelPos++;
              if (labelPos > 3)
                labelPos = 1;
            }
            else
            {
              // A polyline too short to label has its label position cleared.
              cs.setLabelPosition(null);
            }
          }
        }
      }
    }
    // Joined segments leave null slots, so only non-empty lists and non-null polylines are copied
    // into the result.
    Contours[] newCL = null;
    n = 0;
    for (int i = 0; i < cl.length; i++)
    {
      if (cl[i].size() != 0)
        n++;
    }
    if (n > 0)
    {
      newCL = new Contours[n];
      int j = 0;
      for (int i = 0; i < cl.length; i++)
      {
        n = cl[i].size();
        if (n != 0)
        {
          newCL[j] = new Contours(cl[i].getContourValue(), n);
          for (int k = 0; k < n; k++)
          {
            ContourPolyline cs = cl[i].getContourPolyline(k);
            if (cs != null)
            {
              newCL[j].addElement(cs);
            }
          }
          j++;
        }
      }
    }
    // Release the working list
    cl = null;
    return newCL;
  }

  /**
   * Trace contours for a single value over the grid; returns null if none are
   * found.
   */
  public final static Contours trace(double[][] x, double[][] y,
      double[][] vals, double cval, boolean label)
  {
    // Only one value is traced, so any non-null result has exactly one element.
    Contours[] cl = trace(x, y, vals, new double[] { cval }, label);
    if (cl != null)
      return cl[0];
    return null;
  }

  /**
   * Adds at most one segment to cl, where the contour cval crosses the triangle p1, p2, p3.
   */
  private final static void findContoursInTriangle(Contours cl,
      PointValue p1, PointValue p2, PointValue p3, double cval)
  {
    PointValue where = new PointValue();
    double x[] = new double[3];
    double y[] = new double[3];
    int n;
    // Trivial case
    if (p1.val == p2.val && p2.val == p3.val)
      return;
    // Avoid funny geometric degeneracies where a point lies on a line
    // between two other points.
    if ((cval == p1.val && cval == p2.val)
        || (cval == p1.val && cval == p3.val)
        || (cval == p2.val && cval == p3.val))
    {
      // When the contour value equals two vertex values, it is nudged off that edge: 0 becomes
      // 1e-12, and 5 becomes 5 * (1 + 1e-12). The nudged value is the one stored in the polyline.
      if (cval == 0)
      {
        cval += 1e-12;
      }
      else
      {
        cval *= 1 + 1E-12;
      }
    }
    n = 0;
    if (contourBetween(p1, p2, cval, where))
    {
      // contourBetween writes into the shared holder where, so each crossing is copied out before
      // the next call.
      x[n] = where.x;
      y[n] = where.y;
      n++;
    }
    if (contourBetween(p2, p3, cval, where))
    {
      x[n] = where.x;
      y[n] = where.y;
      n++;
    }
    if (contourBetween(p3, p1, cval, where))
    {
      x[n] = where.x;
      y[n] = where.y;
      n++;
    }
    // Two distinct crossings form the segment. Two equal crossings mean the contour only touches a
    // vertex, and nothing is added.
    if (n == 2 && (x[0] != x[1] || y[0] != y[1]))
    {
      cl.addElement(new ContourPolyline(cval, x[0], y[0], x[1],
          y[1]));
    }
    else
      if (n == 3)
      {
        // Three crossings occur when the contour passes through a vertex, which is then counted on
        // both edges that meet there. The duplicate point is dropped, keeping the two distinct
        // ends.
        if ((x[0] == x[1] && y[0] == y[1]))
        {
          cl.addElement(new ContourPolyline(cval, x[1], y[1],
              x[2], y[2]));
        }
        else
          if ((x[0] == x[2] && y[0] == y[2]))
          {
            cl.addElement(new ContourPolyline(cval, x[0],
                y[0], x[1], y[1]));
          }
          else
            if ((x[1] == x[2] && y[1] == y[2]))
            {
              cl.addElement(new ContourPolyline(cval, x[0],
                  y[0], x[1], y[1]));
            }
      }
  }

  /**
   * Returns true, and sets at, when val lies between the two end values, ends included. A flat
   * edge never matches. For end values 2 and 6 with val 3, frac is 0.25, a quarter of the way from
   * p1.
   */
  private final static boolean contourBetween(PointValue p1,
      PointValue p2, double val, PointValue at)
  {
    double frac;
    if (p1.val == p2.val)
      return false;
    if (val < p1.val && val < p2.val)
      return false;
    if (val > p1.val && val > p2.val)
      return false;
    frac = (val - p1.val) / (p2.val - p1.val);
    at.x = p1.x + ((p2.x - p1.x) * frac);
    at.y = p1.y + ((p2.y - p1.y) * frac);
    at.val = val;
    return true;
  }

  /**
   * Makes one pairwise pass that merges polyline j into polyline i wherever an end of j meets an
   * end of i within gap. Polylines with more than two points whose own ends meet are treated as
   * closed and skipped. Returns the number of merges.
   */
  private final static int joinSegments(Contours cl, double gap)
  {
    int joins = 0;
    int n = cl.size();
    if (n == 0)
      return joins;
    for (int i = 0; i < n; i++)
    {
      ContourPolyline csi = cl.getContourPolyline(i);
      if (csi != null && csi.npoints >= 2)
      {
        double sxi = csi.xpoints[0];
        double syi = csi.ypoints[0];
        double exi = csi.xpoints[csi.npoints - 1];
        double eyi = csi.ypoints[csi.npoints - 1];
        if (csi.npoints > 2)
        {
          if (GeometryUtilities.equalPoints(sxi, syi, exi, eyi, gap))
          {
            continue;
          }
        }
        for (int j = i + 1; j < n; j++)
        {
          ContourPolyline csj = cl.getContourPolyline(j);
          if (csj != null && csj.npoints >= 2)
          {
            double sxj = csj.xpoints[0];
            double syj = csj.ypoints[0];
            double exj = csj.xpoints[csj.npoints - 1];
            double eyj = csj.ypoints[csj.npoints - 1];
            if (csj.npoints > 2)
            {
              if (GeometryUtilities.equalPoints(sxj, syj, exj, eyj, gap))
              {
                continue;
              }
            }
            if (GeometryUtilities.equalPoints(sxj, syj, exi, eyi, gap))
            {
              // The start of j meets the end of i. The point j shares with i is passed over so it
              // is not repeated.
              csi.addPoints(csj.xpoints, csj.ypoints, 1, csj.npoints - 1, true);
              // The merged slot is set to null, and later readers skip null entries.
              cl.setElementAt(null, j);
              joins++;
            }
            else
            {
              if (GeometryUtilities.equalPoints(sxj, syj, sxi, syi, gap))
              {
                // The start of j meets the start of i. Reversing j first lets its points attach at
                // the start of i.
                csj.reverse();
                csi.addPoints(csj.xpoints, csj.ypoints, 0, csj.npoints - 1,
                    false);
                cl.setElementAt(null, j);
                joins++;
              }
              else
              {
                if (GeometryUtilities.equalPoints(exj, eyj, exi, eyi, gap))
                {
                  // The end of j meets the end of i. Reversing j turns that end into its start
                  // before it is appended.
                  csj.reverse();
                  csi.addPoints(csj.xpoints, csj.ypoints, 1, csj.npoints - 1,
                      true);
                  cl.setElementAt(null, j);
                  joins++;
                }
                else
                {
                  if (GeometryUtilities.equalPoints(exj, eyj, sxi, syi, gap))
                  {
                    csi.addPoints(csj.xpoints, csj.ypoints, 0, csj.npoints - 1,
                        false);
                    cl.setElementAt(null, j);
                    joins++;
                  }
                }
              }
            }
          }
        }
      }
    }
    return joins;
  }
}
