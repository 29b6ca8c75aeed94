package au.jalrara.app.util;

import au.jalrara.app.text.StringSupport;

import java.lang.reflect.Array;

/**
 * Static helpers over double and int arrays of one to three dimensions, plus little-endian byte
 * conversions. The double methods skip NaN cells and return NaN when nothing is left. The int
 * methods return INT_NAN instead. The byte[] readers and writers are instance methods, so they
 * need a NumUtils object; the other methods are static.
 */
public class NumUtils {

  /**
   * Returned by the int min/max methods when there is nothing to scan. Because 0 is also a valid
   * int, a caller cannot tell "no value" from a real 0 by the return alone. It has to check for
   * emptiness itself.
   */
  public static int INT_NAN = 0;


  /**
   * Finds and return the minimum value in the provided array.
   * 
   * @param dval a reference to a one-dimensional array of <code>double</code> values
   * @return the minimum value in the provided array of values. If no minimum can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double min1D(double[] dval) {
    // A one-element array returns that element as it is.
    if (dval.length == 0) {
      return Double.NaN;
    } else if (dval.length < 2) {
      return dval[0];
    }
    double dd = dval[0];
    for (int i = 0; i < dval.length; i++) {
      if (!Double.isNaN(dval[i]) && !(dd <= dval[i])) {
        dd = dval[i];
      }
    }
    return dd;
  }


  /**
   * Finds and return the minimum and maximum value in the provided array.
   * 
   * @param dval a reference to a one-dimensional array of <code>double</code> values
   * @return the minimum and maxium value in the provided array of values. If no minimum can be
   *         found, <i>Double.NaN</i> is returned
   */
  public static double[] minMax1D(double[] dval) {
    // The result holds {min, max}; both stay NaN for an empty array.
    double[] dd = new double[] { Double.NaN, Double.NaN };

    if (dval.length == 0) {
      return dd;
    } else if (dval.length < 2) {
      return new double[] { dval[0], dval[0] };
    }

    dd[0] = dd[1] = dval[0];
    for (int i = 0; i < dval.length; i++) {
      if (!Double.isNaN(dval[i]) && !(dd[0] <= dval[i])) {
        dd[0] = dval[i];
      }
      if (!Double.isNaN(dval[i]) && !(dd[1] >= dval[i])) {
        dd[1] = dval[i];
      }
    }
    return dd;
  }


  /**
   * Finds and return the minimum value in the provided array.
   * 
   * @param dval a reference to a two-dimensional array of <code>double</code> values
   * @return the minimum value in the provided array of values. If no minimum can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double min2D(double[][] dval) {
    return min2D(dval, null);
  }

  /**
   * Finds and return the minimum value out of the selected values in the provided array.
   * 
   * @param dval a reference to a two-dimensional array of <code>double</code> values
   * @param section if not <code>null</code>, restrict the search for the minimum along the
   *        particular section defined in this 1-D integer array. For the moment only a one element
   *        array is supported (containing only an xindex)
   * @return the minimum value in the provided array of values. If no minimum can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double min2D(double[][] dval, int[] section) {
    if (dval.length == 0) {
      return Double.NaN;
    }
    // The width comes from row 0. Every other row must be at least that long or the inner loop
    // throws; extra entries in longer rows are ignored.
    int width = dval[0].length;
    if (dval.length < 2) {
      // A single row is handled as a 1D array.
      return min1D(dval[0]);
    } else if (width == 0) {
      return Double.NaN;
    }

    double dd;
    int ii, jj;

    if (section == null) {
      dd = dval[0][0];
      for (ii = 0; ii < dval.length; ii++) {
        for (jj = 0; jj < width; jj++) {
          // This is written as !(dd <= x) rather than dd > x so that a NaN starting value gets
          // replaced. Any comparison with NaN is false, so the negation is true and the first
          // non-NaN cell takes over. Example: first cell NaN, next cell 3.0, so dd becomes 3.0.
          // The result is NaN only when every scanned cell is NaN.
          if (!Double.isNaN(dval[ii][jj]) && !(dd <= dval[ii][jj])) {
            dd = dval[ii][jj];
          }
        }
      }
    } else {
      // Only section[0] is read; it is a column index into every row. A negative value throws, and
      // a value of width or more gives NaN.
      jj = section[0];
      if (jj >= width) {
        return Double.NaN;
      }
      dd = dval[0][jj];
      for (ii = 0; ii < dval.length; ii++) {
        // Same negated test as the full scan, so a NaN in row 0 of this column is replaced by the
        // first non-NaN value below it.
        if (!Double.isNaN(dval[ii][jj]) && !(dd <= dval[ii][jj])) {
          dd = dval[ii][jj];
        }
      }
    }

    return dd;
  }


  /**
   * Finds and return the minimum and maxium value out of the selected values in the provided array.
   * 
   * @param dval a reference to a two-dimensional array of <code>double</code> values
   * @param section if not <code>null</code>, restrict the search for the minimum along the
   *        particular section defined in this 1-D integer array. For the moment only a one element
   *        array is supported (containing only an xindex)
   * @return the minimum and maximum value in the provided array of values. If they cannot be found,
   *         <i>Double.NaN</i> values are returned
   */
  public static double[] minMax2D(double[][] dval, int[] section) {
    double[] dd = new double[] { Double.NaN, Double.NaN };

    if (dval.length == 0) {
      return dd;
    }
    int width = dval[0].length;
    if (dval.length < 2) {
      return minMax1D(dval[0]);
    } else if (width == 0) {
      return dd;
    }

    if (section == null) {
      dd[0] = dd[1] = dval[0][0];
      for (int ii = 0; ii < dval.length; ii++) {
        for (int jj = 0; jj < width; jj++) {
          if (!Double.isNaN(dval[ii][jj]) && !(dd[0] <= dval[ii][jj])) {
            dd[0] = dval[ii][jj];
          }
          if (!Double.isNaN(dval[ii][jj]) && !(dd[1] >= dval[ii][jj])) {
            dd[1] = dval[ii][jj];
          }
        }
      }
    } else {
      // Only section[0] is read. A column of width or more yields {NaN, NaN}.
      int jj = section[0];
      if (jj >= width) {
        return dd;
      }
      dd[0] = dd[1] = dval[0][jj];
      for (int ii = 0; ii < dval.length; ii++) {
        if (!Double.isNaN(dval[ii][jj]) && !(dd[0] <= dval[ii][jj])) {
          dd[0] = dval[ii][jj];
        }
        if (!Double.isNaN(dval[ii][jj]) && !(dd[1] >= dval[ii][jj])) {
          dd[1] = dval[ii][jj];
        }
      }
    }

    return dd;
  }


  /**
   * Finds and return the minimum value in the provided array.
   * 
   * @param dval a reference to a three-dimensional array of <code>double</code> values
   * @return the minimum value in the provided array of values. If no minimum can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double min3D(double[][][] dval) {
    return min3D(dval, null);
  }


  /**
   * Finds and return the minimum value out of the selected values in the provided array.
   * 
   * @param dval a reference to a three-dimensional array of <code>double</code> values
   * @param section if not <code>null</code>, restrict the search for the minimum along the
   *        particular section defined in this 1-D integer array. Either 1 (xindex) or 2
   *        (xindex, yindex) elements are used for the search.
   * @return the minimum value in the provided array of values. If no minimum can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double min3D(double[][][] dval, int[] section) {
    if (dval.length == 0) {
      return Double.NaN;
    }
    // There is no single-slab shortcut here. Every slab must have at least the sizes of dval[0]
    // and dval[0][0].
    final int width = dval[0].length;
    if (width == 0) {
      return Double.NaN;
    }
    final int depth = dval[0][0].length;
    if (depth == 0) {
      return Double.NaN;
    }

    int ii, jj, kk;
    double dd;
    if (section == null) {
      dd = dval[0][0][0];
      for (ii = 0; ii < dval.length; ii++) {
        for (jj = 0; jj < width; jj++) {
          for (kk = 0; kk < depth; kk++) {
            // The negated <= replaces a NaN in the first cell with the first non-NaN value found
            // anywhere in the cube.
            if (!Double.isNaN(dval[ii][jj][kk]) && !(dd <= dval[ii][jj][kk])) {
              dd = dval[ii][jj][kk];
            }
          }
        }
      }
    } else {
      // With one entry the second index is fixed and the first and third are scanned. With two or
      // more entries the second and third indices are fixed, only the first varies, and extra
      // entries are ignored. An empty section array throws, and the values are not bounds-checked.
      if (section.length == 1) {
        jj = section[0];
        dd = dval[0][jj][0];
        for (ii = 0; ii < dval.length; ii++) {
          for (kk = 0; kk < depth; kk++) {
            // Same NaN-tolerant test within the fixed second index.
            if (!Double.isNaN(dval[ii][jj][kk]) && !(dd <= dval[ii][jj][kk])) {
              dd = dval[ii][jj][kk];
            }
          }
        }
      } else {
        jj = section[0];
        kk = section[1];
        dd = dval[0][jj][kk];
        for (ii = 0; ii < dval.length; ii++) {
          // Same NaN-tolerant test along the first index only.
          if (!Double.isNaN(dval[ii][jj][kk]) && !(dd <= dval[ii][jj][kk])) {
            dd = dval[ii][jj][kk];
          }
        }
      }
    }

    return dd;
  }


  /**
   * Finds and return the maximum value in the provided array.
   * 
   * @param dval a reference to a one-dimensional array of <code>double</code> values
   * @return the maximum value in the provided array of values. If no maximum can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double max1D(double[] dval) {
    if (dval.length == 0) {
      return Double.NaN;
    } else if (dval.length < 2) {
      return dval[0];
    }
    double dd = dval[0];
    for (int i = 0; i < dval.length; i++) {
      // The negated >= lets a NaN first entry be replaced by the first real value. The result is
      // NaN only when every entry is NaN.
      if (!Double.isNaN(dval[i]) && !(dd >= dval[i])) {
        dd = dval[i];
      }
    }
    return dd;
  }


  /**
   * Finds and return the maximum value in the provided array.
   * 
   * @param dval a reference to a two-dimensional array of <code>double</code> values
   * @return the maximum value in the provided array of values. If no maximum can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double max2D(double[][] dval) {
    return max2D(dval, null);
  }


  /**
   * Finds and return the maximum value out of the selected values in the provided array.
   * 
   * @param dval a reference to a two-dimensional array of <code>double</code> values
   * @param section if not <code>null</code>, restrict the search for the maximum along the
   *        particular section defined in this 1-D integer array. For the moment only a one element
   *        array is supported (containing only an xindex)
   * @return the maximum value in the provided array of values. If no maximum can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double max2D(double[][] dval, int[] section) {
    if (dval.length == 0) {
      return Double.NaN;
    }
    int width = dval[0].length;
    if (dval.length < 2) {
      return max1D(dval[0]);
    } else if (width == 0) {
      return Double.NaN;
    }

    double dd;
    int ii, jj;

    if (section == null) {
      dd = dval[0][0];
      for (ii = 0; ii < dval.length; ii++) {
        for (jj = 0; jj < width; jj++) {
          // Negated test, as in max1D, so a NaN start value does not stick.
          if (!Double.isNaN(dval[ii][jj]) && !(dd >= dval[ii][jj])) {
            dd = dval[ii][jj];
          }
        }
      }
    } else {
      jj = section[0];
      if (jj >= width) {
        return Double.NaN;
      }
      dd = dval[0][jj];
      for (ii = 0; ii < dval.length; ii++) {
        // Same negated test, applied down the single selected column.
        if (!Double.isNaN(dval[ii][jj]) && !(dd >= dval[ii][jj])) {
          dd = dval[ii][jj];
        }
      }
    }

    return dd;
  }


  /**
   * Finds and return the mean value in the provided array.
   * 
   * @param dval a reference to a one-dimensional array of <code>double</code> values
   * @return the mean value in the provided array of values. If no mean can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double mean1D(double[] dval) {
    // NaN as ignoreval removes nothing extra: x != NaN is always true, so only the isNaN filter
    // drops values.
    return mean1D(dval, Double.NaN);
  }


  /**
   * Finds and return the mean value in the provided array.
   * 
   * @param dval a reference to a one-dimensional array of <code>double</code> values
   * @param ignoreval a <code>double</code> value to be ignored in the data
   * @return the mean value in the provided array of values. If no mean can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double mean1D(double[] dval, double ignoreval) {
    if (dval.length == 0) {
      return Double.NaN;
    } else if (dval.length < 2) {
      return dval[0] != ignoreval ? dval[0] : Double.NaN;
    }
    // Example: {2, -1, 4, NaN} with ignoreval -1 gives (2 + 4) / 2 = 3. If every entry is skipped,
    // 0.0 / 0 yields NaN.
    int vals = 0;
    double dd = 0;
    for (int i = 0; i < dval.length; i++) {
      if (!Double.isNaN(dval[i]) && dval[i] != ignoreval) {
        dd += dval[i];
        vals++;
      }
    }
    return dd / (vals);
  }


  /**
   * Finds and return the mean value in the provided array.
   * 
   * @param dval a reference to a two-dimensional array of <code>double</code> values
   * @return the mean value in the provided array of values. If no mean can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double mean2D(double[][] dval) {
    return mean2D(dval, Double.NaN);
  }


  /**
   * Finds and return the mean value out of the selected values in the provided array.
   * 
   * @param dval a reference to a two-dimensional array of <code>double</code> values
   * @param ignoreval a <code>double</code> value to be ignored in the data
   * @return the mean value in the provided array of values. If no mean can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double mean2D(double[][] dval, double ignoreval) {
    if (dval.length == 0) {
      return Double.NaN;
    }
    int width = dval[0].length;
    if (dval.length < 2) {
      return mean1D(dval[0], ignoreval);
    } else if (width == 0) {
      return Double.NaN;
    }

    double dd = 0;
    int ii, jj;

    // A single sum and count across all rows, so the result is the mean of all values, not the
    // mean of the row means.
    int vals = 0;
    for (ii = 0; ii < dval.length; ii++) {
      for (jj = 0; jj < width; jj++) {
        if (!Double.isNaN(dval[ii][jj]) && dval[ii][jj] != ignoreval) {
          dd += dval[ii][jj];
          vals++;
        }
      }
    }

    return dd / (vals);
  }


  /**
   * Finds and return the mean value in the provided array.
   * 
   * @param dval a reference to a three-dimensional array of <code>double</code> values
   * @return the mean value in the provided array of values. If no mean can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double mean3D(double[][][] dval) {
    return mean3D(dval, Double.NaN);
  }


  /**
   * Finds and return the mean value out of the selected values in the provided array.
   * 
   * @param dval a reference to a three-dimensional array of <code>double</code> values
   * @param ignoreval a <code>double</code> value to be ignored in the data
   * @return the mean value in the provided array of values. If no mean can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double mean3D(double[][][] dval, double ignoreval) {
    if (dval.length == 0) {
      return Double.NaN;
    }
    final int width = dval[0].length;
    if (width == 0) {
      return Double.NaN;
    }
    final int depth = dval[0][0].length;
    if (depth == 0) {
      return Double.NaN;
    }

    double dd = 0;
    int ii, jj, kk;
    int vals = 0;
    for (ii = 0; ii < dval.length; ii++) {
      for (jj = 0; jj < width; jj++) {
        for (kk = 0; kk < depth; kk++) {
          // One sum and count across the whole cube. With no counted cell the division gives NaN.
          if (!Double.isNaN(dval[ii][jj][kk]) && dval[ii][jj][kk] != ignoreval) {
            dd += dval[ii][jj][kk];
            vals++;
          }
        }
      }
    }
    return dd / (vals);
  }


  /**
   * Finds and return the maximum value in the provided array.
   * 
   * @param dval a reference to a three-dimensional array of <code>double</code> values
   * @return the maximum value in the provided array of values. If no maximum can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double max3D(double[][][] dval) {
    return max3D(dval, null);
  }


  /**
   * Finds and return the maximum value out of the selected values in the provided array.
   * 
   * @param dval a reference to a three-dimensional array of <code>double</code> values
   * @param section if not <code>null</code>, restrict the search for the maximum along the
   *        particular section defined in this 1-D integer array. Either 1 (xindex) or 2
   *        (xindex, yindex) elements are used for the search.
   * @return the maximum value in the provided array of values. If no maximum can be found,
   *         <i>Double.NaN</i> is returned
   */
  public static double max3D(double[][][] dval, int[] section) {
    if (dval.length == 0) {
      return Double.NaN;
    }
    final int width = dval[0].length;
    if (width == 0) {
      return Double.NaN;
    }
    final int depth = dval[0][0].length;
    if (depth == 0) {
      return Double.NaN;
    }

    int ii, jj, kk;
    double dd;

    if (section == null) {
      dd = dval[0][0][0];
      for (ii = 0; ii < dval.length; ii++) {
        for (jj = 0; jj < width; jj++) {
          for (kk = 0; kk < depth; kk++) {
            // The negated >= lets a NaN first cell be replaced by the first real value in the
            // cube.
            if (!Double.isNaN(dval[ii][jj][kk]) && !(dd >= dval[ii][jj][kk])) {
              dd = dval[ii][jj][kk];
            }
          }
        }
      }
    } else {
      if (section.length == 1) {
        jj = section[0];
        dd = dval[0][jj][0];
        for (ii = 0; ii < dval.length; ii++) {
          for (kk = 0; kk < depth; kk++) {
            if (!Double.isNaN(dval[ii][jj][kk]) && !(dd >= dval[ii][jj][kk])) {
              dd = dval[ii][jj][kk];
            }
          }
        }
      } else {
        jj = section[0];
        kk = section[1];
        dd = dval[0][jj][kk];
        for (ii = 0; ii < dval.length; ii++) {
          if (!Double.isNaN(dval[ii][jj][kk]) && !(dd >= dval[ii][jj][kk])) {
            dd = dval[ii][jj][kk];
          }
        }
      }
    }

    return dd;
  }


  /**
   * Extracts the first column of data from a 2D grid.
   * 
   * @param vals a referenc to a 2D <code>double</code> array
   * @param col a column index, checked against the number of rows
   * @return a reference to a 1D <code>double</code> array running vertically along the first
   *         column or <code>null</code> if <i>col</i> is not less than the number of rows
   */
  public static double[] extractVertical(double[][] vals, int col) {
    if (col >= vals.length) {
      return null;
    }
    double[] dd = new double[vals.length];
    for (int i = 0; i < vals.length; i++) {
      dd[i] = vals[i][0];
    }
    return dd;
  }


  /**
   * Extracts a particular column of data from a 3D grid.
   * 
   * @param vals a referenc to a 3D <code>double</code> array
   * @param cols the index of the column in the data to extract (col[0], col[1])
   * @return a reference to a 1D <code>double</code> array running vertically along the selected
   *         column or <code>null</code> if the requested column index exceeds the array dimensions
   */
  public static double[] extractVertical(double[][][] vals, int[] cols) {
    // vals[0] is read before the checks, so an empty vals throws. cols[0] indexes the second
    // dimension and cols[1] the third. Both are checked only against the first slab, and negative
    // values are not checked.
    int width = vals[0].length;
    if (cols.length < 2 || cols[0] >= width || cols[1] >= vals[0][0].length) {
      return null;
    }
    double[] dd = new double[vals.length];
    for (int i = 0; i < vals.length; i++) {
      dd[i] = vals[i][cols[0]][cols[1]];
    }
    return dd;
  }


  /**
   * An int widened to double is never NaN, so the isNaN test always passes and only the comparison
   * decides. An empty array gives 0.
   */
  public static int min1D(int[] dval) {
    if (dval.length == 0) {
      return 0;
    } else if (dval.length < 2) {
      return dval[0];
    }
    int dd = dval[0];
    for (int i = 0; i < dval.length; i++) {
      if (!Double.isNaN(dval[i]) && dd > dval[i]) {
        dd = dval[i];
      }
    }
    return dd;
  }


  public static int min2D(int[][] dval) {
    return min2D(dval, null);
  }

  public static int min2D(int[][] dval, int[] section) {
    if (dval.length == 0) {
      return INT_NAN;
    }
    int width = dval[0].length;
    if (dval.length < 2) {
      return min1D(dval[0]);
    } else if (width == 0) {
      return INT_NAN;
    }

    int dd;
    int ii, jj;
    if (section == null) {
      dd = dval[0][0];
      for (ii = 0; ii < dval.length; ii++) {
        for (jj = 0; jj < width; jj++) {
          if (!Double.isNaN(dval[ii][jj]) && dd > dval[ii][jj]) {
            dd = dval[ii][jj];
          }
        }
      }
    } else {
      jj = section[0];
      if (jj >= width) {
        return INT_NAN;
      }
      dd = dval[0][jj];
      for (ii = 0; ii < dval.length; ii++) {
        if (!Double.isNaN(dval[ii][jj]) && dd > dval[ii][jj]) {
          dd = dval[ii][jj];
        }
      }
    }

    return dd;
  }


  public static int min3D(int[][][] dval) {
    return min3D(dval, null);
  }

  public static int min3D(int[][][] dval, int[] section) {
    if (dval.length == 0) {
      return INT_NAN;
    }
    final int width = dval[0].length;
    if (width == 0) {
      return INT_NAN;
    }
    final int depth = dval[0][0].length;
    if (depth == 0) {
      return INT_NAN;
    }

    int ii, jj, kk;
    int dd;
    if (section == null) {
      dd = dval[0][0][0];
      for (ii = 0; ii < dval.length; ii++) {
        for (jj = 0; jj < width; jj++) {
          for (kk = 0; kk < depth; kk++) {
            if (!Double.isNaN(dval[ii][jj][kk]) && dd > dval[ii][jj][kk]) {
              dd = dval[ii][jj][kk];
            }
          }
        }
      }
    } else {
      if (section.length == 1) {
        jj = section[0];
        dd = dval[0][jj][0];
        for (ii = 0; ii < dval.length; ii++) {
          for (kk = 0; kk < depth; kk++) {
            if (!Double.isNaN(dval[ii][jj][kk]) && dd > dval[ii][jj][kk]) {
              dd = dval[ii][jj][kk];
            }
          }
        }
      } else {
        jj = section[0];
        kk = section[1];
        dd = dval[0][jj][kk];
        for (ii = 0; ii < dval.length; ii++) {
          if (!Double.isNaN(dval[ii][jj][kk]) && dd > dval[ii][jj][kk]) {
            dd = dval[ii][jj][kk];
          }
        }
      }
    }

    return dd;
  }


  /**
   * Finds and return the maximum value in the provided array.
   * 
   * @param dval a reference to a one-dimensional array of <code>int</code> values
   * @return the maximum value in the provided array of values. If no maximum can be found,
   *         <i>INT_NAN</i> is returned
   */
  public static int max1D(int[] dval) {
    if (dval.length == 0) {
      return INT_NAN;
    } else if (dval.length < 2) {
      return dval[0];
    }
    int dd = dval[0];
    for (int i = 0; i < dval.length; i++) {
      if (!Double.isNaN(dval[i]) && dd < dval[i]) {
        dd = dval[i];
      }
    }
    return dd;
  }


  /**
   * Finds and return the maximum value in the provided array.
   * 
   * @param dval a reference to a two-dimensional array of <code>int</code> values
   * @return the maximum value in the provided array of values. If no maximum can be found,
   *         <i>INT_NAN</i> is returned
   */
  public static int max2D(int[][] dval) {
    return max2D(dval, null);
  }


  /**
   * Finds and return the maximum value out of the selected values in the provided array.
   * 
   * @param dval a reference to a two-dimensional array of <code>int</code> values
   * @param section if not <code>null</code>, restrict the search for the maximum along the
   *        particular section defined in this 1-D integer array. For the moment only a one element
   *        array is supported (containing only an xindex)
   * @return the maximum value in the provided array of values. If no maximum can be found,
   *         <i>INT_NAN</i> is returned
   */
  public static int max2D(int[][] dval, int[] section) {
    if (dval.length == 0) {
      return INT_NAN;
    }
    int width = dval[0].length;
    if (dval.length < 2) {
      return max1D(dval[0]);
    } else if (width == 0) {
      return INT_NAN;
    }

    int dd;
    int ii, jj;

    if (section == null) {
      dd = dval[0][0];
      for (ii = 0; ii < dval.length; ii++) {
        for (jj = 0; jj < width; jj++) {
          if (!Double.isNaN(dval[ii][jj]) && dd < dval[ii][jj]) {
            dd = dval[ii][jj];
          }
        }
      }
    } else {
      jj = section[0];
      if (jj >= width) {
        return INT_NAN;
      }
      dd = dval[0][jj];
      for (ii = 0; ii < dval.length; ii++) {
        if (!Double.isNaN(dval[ii][jj]) && dd < dval[ii][jj]) {
          dd = dval[ii][jj];
        }
      }
    }

    return dd;
  }


  /**
   * Finds and return the maximum value in the provided array.
   * 
   * @param dval a reference to a three-dimensional array of <code>int</code> values
   * @return the maximum value in the provided array of values. If no maximum can be found,
   *         <i>INT_NAN</i> is returned
   */
  public static int max3D(int[][][] dval) {
    return max3D(dval, null);
  }


  /**
   * Finds and return the maximum value out of the selected values in the provided array.
   * 
   * @param dval a reference to a three-dimensional array of <code>int</code> values
   * @param section if not <code>null</code>, restrict the search for the maximum along the
   *        particular section defined in this 1-D integer array. Either 1 (xindex) or 2
   *        (xindex, yindex) elements are used for the search.
   * @return the maximum value in the provided array of values. If no maximum can be found,
   *         <i>INT_NAN</i> is returned
   */
  public static int max3D(int[][][] dval, int[] section) {
    if (dval.length == 0) {
      return INT_NAN;
    }
    final int width = dval[0].length;
    if (width == 0) {
      return INT_NAN;
    }
    final int depth = dval[0][0].length;
    if (depth == 0) {
      return INT_NAN;
    }

    int ii, jj, kk;
    int dd;

    if (section == null) {
      dd = dval[0][0][0];
      for (ii = 0; ii < dval.length; ii++) {
        for (jj = 0; jj < width; jj++) {
          for (kk = 0; kk < depth; kk++) {
            if (!Double.isNaN(dval[ii][jj][kk]) && dd < dval[ii][jj][kk]) {
              dd = dval[ii][jj][kk];
            }
          }
        }
      }
    } else {
      if (section.length == 1) {
        jj = section[0];
        dd = dval[0][jj][0];
        for (ii = 0; ii < dval.length; ii++) {
          for (kk = 0; kk < depth; kk++) {
            if (!Double.isNaN(dval[ii][jj][kk]) && dd < dval[ii][jj][kk]) {
              dd = dval[ii][jj][kk];
            }
          }
        }
      } else {
        jj = section[0];
        kk = section[1];
        dd = dval[0][jj][kk];
        for (ii = 0; ii < dval.length; ii++) {
          if (!Double.isNaN(dval[ii][jj][kk]) && dd < dval[ii][jj][kk]) {
            dd = dval[ii][jj][kk];
          }
        }
      }
    }

    return dd;
  }


  /**
   * Extracts the first column of data from a 2D grid.
   * 
   * @param vals a referenc to a 2D <code>int</code> array
   * @param col a column index, checked against the number of rows
   * @return a reference to a 1D <code>int</code> array running vertically along the first
   *         column or <code>null</code> if <i>col</i> is not less than the number of rows
   */
  public static int[] extractVertical(int[][] vals, int col) {
    if (col >= vals.length) {
      return null;
    }
    int[] dd = new int[vals.length];
    for (int i = 0; i < vals.length; i++) {
      dd[i] = vals[i][0];
    }
    return dd;
  }


  /**
   * Extracts a particular column of data from a 3D grid.
   * 
   * @param vals a referenc to a 3D <code>int</code> array
   * @param cols the index of the column in the data to extract (col[0], col[1])
   * @return a reference to a 1D <code>int</code> array running vertically along the selected
   *         column or <code>null</code> if the requested column index exceeds the array dimensions
   */
  public static int[] extractVertical(int[][][] vals, int[] cols) {
    // Same index rules as the double version: vals must be non-empty and cols[0], cols[1] must be
    // non-negative.
    int width = vals[0].length;
    if (cols.length < 2 || cols[0] >= width || cols[1] >= vals[0][0].length) {
      return null;
    }
    int[] dd = new int[vals.length];
    for (int i = 0; i < vals.length; i++) {
      dd[i] = vals[i][cols[0]][cols[1]];
    }
    return dd;
  }

  /**
   * Makes a deep copy down dims levels. At the last level System.arraycopy copies primitives by
   * value but shares object references. Example: copyArray(double[3][4], 2) gives a new outer
   * array and three new rows; with dims 1 the rows are shared with the input. dims must be at
   * least 1 and no deeper than the nesting. Going past a primitive level makes Array.getLength
   * throw, and so does a null sub-array at a level being copied.
   */
  public static Object copyArray(Object array, final int dims) {
    final int length = Array.getLength(array);
    // The component type comes from the runtime class, so a double[][] input yields a double[][]
    // result whose elements can be stored with Array.set.
    Object newarray = Array.newInstance(array.getClass().getComponentType(), length);

    if (dims == 1) {
      System.arraycopy(array, 0, newarray, 0, length);
    } else {
      for (int i = 0; i < length; ++i) {
        Array.set(newarray, i, copyArray(Array.get(array, i), dims - 1));
      }
    }
    return newarray;
  }


  /**
   * Set all the values in a 2D array to the specified value.
   * 
   * @param data a reference to a 2D array
   * @param val the value to set to all values in the array
   */
  public static void setTo(double[][] data, double val) {
    if (data == null) {
      return;
    }
    for (int i = 0; i < data.length; i++) {
      // Each row is filled to its own length, so ragged rows are fully covered. A null row throws
      // when its length is read.
      setTo(data[i], val, 0, data[i].length - 1);
    }
  }


  /**
   * Set all the values in a 1D array to the specified value.
   * 
   * @param data a reference to a 1D array
   * @param val the value to set to all values in the array
   */
  public static void setTo(double[] data, double val) {
    if (data == null) {
      return;
    }
    setTo(data, val, 0, data.length - 1);
  }


  /**
   * Set all the values in a 1D array to the specified value.
   * 
   * @param data a reference to a 1D array
   * @param val the value to set to all values in the array
   * @param start starting index in the data array
   * @param end ending index in the data array (inclusive)
   */
  public static void setTo(double[] data, double val, int start, int end) {
    if (data == null) {
      return;
    }
    // end is inclusive and neither bound is checked. start > end writes nothing, which is what
    // happens for an empty array, where end is -1.
    for (int i = start; i <= end; i++) {
      data[i] = val;
    }
  }


  /**
   * Replace all values of a particular type in the grid with a new value ("replace")
   * 
   * @param data a reference to a 1D array
   * @param val the value to be replaced
   * @param replace the new value the replaced items must be changed to
   */
  public static void replace(double[] data, double val, double replace) {
    if (data == null) {
      return;
    }
    for (int i = 0; i < data.length; i++) {
      // The == test means val = NaN never matches anything, because NaN is unequal to itself, so
      // NaN entries cannot be replaced this way. val = 0.0 also matches -0.0.
      if (data[i] == val) {
        data[i] = replace;
      }
    }
  }


  /**
   * Replace all values of a particular type in the grid with a new value ("replace")
   * 
   * @param data a reference to a 2D array
   * @param val the value to be replaced
   * @param replace the new value the replaced items must be changed to
   */
  public static void replace(double[][] data, double val, double replace) {
    if (data == null) {
      return;
    }
    for (int i = 0; i < data.length; i++) {
      // Null rows are skipped by the null check in the 1D overload.
      replace(data[i], val, replace);
    }
  }


  /**
   * Replace all values of a particular type in the grid with a new value ("replace")
   * 
   * @param data a reference to a 3D array
   * @param val the value to be replaced
   * @param replace the new value the replaced items must be changed to
   */
  public static void replace(double[][][] data, double val, double replace) {
    if (data == null) {
      return;
    }
    for (int i = 0; i < data.length; i++) {
      // Each slab goes through the 2D overload, so null slabs and rows at any level are skipped.
      replace(data[i], val, replace);
    }
  }

  public static double[] extractCentres(double[] data) {
    if (data.length < 2) {
      // With fewer than two points the same array is returned, not a copy, so writes to the result
      // also change the input.
      return data;
    }
    double[] d = new double[data.length - 1];
    double dd;
    for (int i = 0; i < data.length - 1; i++) {
      dd = (data[i + 1] - data[i]) / 2;
      // Midpoint written as a + (b - a) / 2. Example: {0, 2, 6} gives {1, 4}; n points always give
      // n - 1 centres.
      d[i] = data[i] + dd;
    }
    return d;
  }


  /**
   * Extracts either vertical or horisonal values <i>in between</i> points defined on a grid.
   * 
   * @param data a reference to a 2D array of data i.e. on a grid
   * @param vertical if <code>true</code>, extract vertical centers otherwise, horisontal
   * @return a reference to the newly allocated data array. the array will have only <i>n-1</i>
   *         values in the vertical or horisonal direction
   */
  public static double[][] extractCentres(double[][] data, boolean vertical) {
    if (vertical && data.length < 2) {
      return data;
    } else if (!vertical && (data.length == 0 || data[0].length < 2)) {
      return data;
    }

    if (vertical) {
      final double[][] d = new double[data.length - 1][data[0].length];
      for (int i = 0; i < data.length - 1; i++) {
        for (int j = 0; j < data[i].length; j++) {
          // Average of rows i and i + 1 in each column. The result has one row fewer and the width
          // of row 0. Example: rows {0, 10} and {4, 20} give {2, 15}.
          d[i][j] = data[i][j] + (data[i + 1][j] - data[i][j]) / 2;
        }
      }
      return d;
    } else {
      final double[][] d = new double[data.length][];
      for (int i = 0; i < data.length; i++) {
        // Each row goes through the 1D version, so a row with fewer than two values is shared with
        // the input rather than copied.
        d[i] = extractCentres(data[i]);
      }
      return d;
    }
  }


  /**
   * Calculate the sin (in radians) of a set of values
   * 
   * @param data a reference to a 1D array
   * @param start the index of the first value to extract
   * @param lastindex the last index i.e. the last value to calculate the sin() in array data
   * @return the result of the sin calculation
   */
  public static double[] sin(double[] data, int start, int lastindex) {
    // lastindex is inclusive. start 2 and lastindex 4 give three values, with d[0] = sin(data[2]).
    // lastindex = start - 1 gives an empty array; anything lower throws
    // NegativeArraySizeException.
    final double[] d = new double[lastindex - start + 1];
    for (int i = start; i <= lastindex; i++) {
      d[i - start] = Math.sin(data[i]);
    }
    return d;
  }


  /**
   * Calculate the cos (in radians) of a set of values
   * 
   * @param data a reference to a 1D array
   * @param start the index of the first value to extract
   * @param lastindex the last index i.e. the last value to calculate the cos() in array data
   * @return the result of the cos calculation
   */
  public static double[] cos(double[] data, int start, int lastindex) {
    // Same inclusive range and offset as sin: d[i - start] holds cos(data[i]).
    final double[] d = new double[lastindex - start + 1];
    for (int i = start; i <= lastindex; i++) {
      d[i - start] = Math.cos(data[i]);
    }
    return d;
  }


  /**
   * Calculate the sin (in radians) of a set of values
   * 
   * @param data a reference to a 2D array
   * @param xstart the index of the first value to extract along the "x" (horisontal) axis
   * @param xlastindex the last index in the "x" (horisontal) axis
   * @param ystart the index of the first value to extract along the "y" (vertical) axis
   * @param ylastindex the last index in the "y" (vertical) axis
   * @return the result of the sin calculation
   */
  public static double[][] sin(double[][] data, int xstart, int xlastindex, int ystart, int ylastindex) {
    // y is the first subscript (rows) and x the second (columns). The result always starts at
    // [0][0]. Example: x 1..2 and y 0..0 give a 1 x 2 array.
    final double[][] d = new double[ylastindex - ystart + 1][xlastindex - xstart + 1];
    for (int j = ystart; j <= ylastindex; j++) {
      for (int i = xstart; i <= xlastindex; i++) {
        d[j - ystart][i - xstart] = Math.sin(data[j][i]);
      }
    }
    return d;
  }


  /**
   * Calculate the cos (in radians) of a set of values
   * 
   * @param data a reference to a 2D array
   * @param xstart the index of the first value to extract along the "x" (horisontal) axis
   * @param xlastindex the last index in the "x" (horisontal) axis
   * @param ystart the index of the first value to extract along the "y" (vertical) axis
   * @param ylastindex the last index in the "y" (vertical) axis
   * @return the result of the cos calculation
   */
  public static double[][] cos(double[][] data, int xstart, int xlastindex, int ystart, int ylastindex) {
    final double[][] d = new double[ylastindex - ystart + 1][xlastindex - xstart + 1];
    for (int j = ystart; j <= ylastindex; j++) {
      for (int i = xstart; i <= xlastindex; i++) {
        d[j - ystart][i - xstart] = Math.cos(data[j][i]);
      }
    }
    return d;
  }


  /**
   * Performs the addition of the 2 arrays over their entire index range and returns the result as
   * a new array <i>D = data1 + data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] add(double[][] data1, double[][] data2) {
    return add(data1, data2, 1.0);
  }


  /**
   * Performs the addition of the 2 arrays over their entire index range and returns the result as
   * a new array <i>D = data1 + factor * data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param factor a factor to multiply <i>data2</i> with
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] add(double[][] data1, double[][] data2, double factor) {
    // Full range as [xmin, ymin, xmax, ymax] = [0, 0, columns - 1, rows - 1]. The width comes from
    // row 0, so data1 needs at least one row. The same array serves as both index ranges.
    int[] indices = new int[] { 0, 0, data1[0].length - 1, data1.length - 1 };
    return add(data1, data2, indices, indices, factor);
  }


  /**
   * Performs the addition of the 2 arrays over the specified index range and returns the result as
   * a new array <i>D = data1 + factor * data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param xstart the index of the first value to extract along the "x" (horisontal) axis
   * @param xlastindex the last index in the "x" (horisontal) axis
   * @param ystart the index of the first value to extract along the "y" (vertical) axis
   * @param ylastindex the last index in the "y" (vertical) axis
   * @param factor a factor to multiply <i>data2</i> with
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] add(double[][] data1, double[][] data2, int xstart, int xlastindex, int ystart, int ylastindex, double factor) {
    int[] indices = new int[] { xstart, ystart, xlastindex, ylastindex };
    return add(data1, data2, indices, indices, factor);
  }


  /**
   * Performs the addition of the 2 arrays over the specified index range and returns the result as
   * a new array <i>D = data1 + factor * data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param indices1 this array defines the indices of <i>data1</i> to consider for the
   *        operation. It specifies 4 indices: [xmin, ymin, xmax, ymax], which specify the
   *        boundaries of <i>data1</i> to consider in the operation
   * @param indices2 this array defines the index range used for <i>data2</i>. It specifies 4
   *        indices: [xmin, ymin, xmax, ymax]. Must be of the same shape as <i>indices1</i>!
   * @param factor a factor to multiply <i>data2</i> with
   * @return a reference to the newly allocated array containing the desired operation outcome
   * @throws IllegalArgumentException if the indices are missing, too short or of different shape
   */
  public static double[][] add(double[][] data1, double[][] data2, int[] indices1, int[] indices2, double factor) {
    if (indices1 == null || indices2 == null || indices1.length < 4 || indices2.length < 4) {
      throw new IllegalArgumentException("Provided indices must be valid an at least of length 4");
    } else if (indices1[3] - indices1[1] != indices2[3] - indices2[1] || indices1[2] - indices1[0] != indices2[2] - indices2[0]) {
      throw new IllegalArgumentException("Provided indices must be of the same shape!");
    }

    // The result is (ymax - ymin + 1) rows by (xmax - xmin + 1) columns, indexed from 0 whatever
    // the range offsets.
    final double[][] d = new double[indices1[3] - indices1[1] + 1][indices1[2] - indices1[0] + 1];
    int i = 0, j = 0, i1, j1, i2, j2;

    for (j1 = indices1[1], j2 = indices2[1]; j1 <= indices1[3] && j2 <= indices2[3]; j1++, j2++) {
      // i restarts at 0 for every row and j advances once per row. Since both ranges have equal
      // extents, the paired loop conditions end together.
      for (i = 0, i1 = indices1[0], i2 = indices2[0]; i1 <= indices1[2] && i2 <= indices2[2]; i1++, i2++) {
        d[j][i] = data1[j1][i1] + data2[j2][i2] * factor;
        i++;
      }
      j++;
    }

    return d;
  }


  /**
   * Performs the subtraction of the 2 arrays over their entire index range and returns the result
   * as a new array <i>D = data1 - data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] subtract(double[][] data1, double[][] data2) {
    return subtract(data1, data2, 1.0);
  }


  /**
   * Performs the subtraction of the 2 arrays over their entire index range and returns the result
   * as a new array <i>D = data1 - factor * data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param factor a factor to multiply <i>data2</i> with
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] subtract(double[][] data1, double[][] data2, double factor) {
    // Same full-range index layout as add.
    int[] indices = new int[] { 0, 0, data1[0].length - 1, data1.length - 1 };
    return subtract(data1, data2, indices, indices, factor);
  }


  /**
   * Performs the subtraction of the 2 arrays over the specified index range and returns the result
   * as a new array <i>D = data1 - factor * data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param xstart the index of the first value to extract along the "x" (horisontal) axis
   * @param xlastindex the last index in the "x" (horisontal) axis
   * @param ystart the index of the first value to extract along the "y" (vertical) axis
   * @param ylastindex the last index in the "y" (vertical) axis
   * @param factor a factor to multiply <i>data2</i> with
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] subtract(double[][] data1, double[][] data2, int xstart, int xlastindex, int ystart, int ylastindex, double factor) {
    int[] indices = new int[] { xstart, ystart, xlastindex, ylastindex };
    return subtract(data1, data2, indices, indices, factor);
  }


  /**
   * Performs the subtraction of the 2 arrays over the specified index range and returns the result
   * as a new array <i>D = data1 - factor * data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param indices1 this array defines the indices of <i>data1</i> to consider for the
   *        operation. It specifies 4 indices: [xmin, ymin, xmax, ymax], which specify the
   *        boundaries of <i>data1</i> to consider in the operation
   * @param indices2 this array defines the index range used for <i>data2</i>. It specifies 4
   *        indices: [xmin, ymin, xmax, ymax]. Must be of the same shape as <i>indices1</i>!
   * @param factor a factor to multiply <i>data2</i> with
   * @return a reference to the newly allocated array containing the desired operation outcome
   * @throws IllegalArgumentException if the indices are missing, too short or of different shape
   */
  public static double[][] subtract(double[][] data1, double[][] data2, int[] indices1, int[] indices2, double factor) {
    if (indices1 == null || indices2 == null || indices1.length < 4 || indices2.length < 4) {
      throw new IllegalArgumentException("Provided indices must be valid an at least of length 4");
    } else if (indices1[3] - indices1[1] != indices2[3] - indices2[1] || indices1[2] - indices1[0] != indices2[2] - indices2[0]) {
      // Same extent-only shape check as add.
      throw new IllegalArgumentException("Provided indices must be of the same shape!");
    }

    final double[][] d = new double[indices1[3] - indices1[1] + 1][indices1[2] - indices1[0] + 1];
    int i = 0, j = 0, i1, j1, i2, j2;

    for (j1 = indices1[1], j2 = indices2[1]; j1 <= indices1[3] && j2 <= indices2[3]; j1++, j2++) {
      for (i = 0, i1 = indices1[0], i2 = indices2[0]; i1 <= indices1[2] && i2 <= indices2[2]; i1++, i2++) {
        d[j][i] = data1[j1][i1] - data2[j2][i2] * factor;
        i++;
      }
      j++;
    }

    return d;
  }


  /**
   * Performs the multiplication of the 2 arrays over their entire index range and returns the
   * result as a new array <i>D = data1 * data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] multiply(double[][] data1, double[][] data2) {
    return multiply(data1, data2, 1.0);
  }


  /**
   * Performs the multiplication of the 2 arrays over their entire index range and returns the
   * result as a new array <i>D = factor * data1 * data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param factor a factor to multiply the usual outcome with
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] multiply(double[][] data1, double[][] data2, double factor) {
    // Same full-range index layout as add.
    int[] indices = new int[] { 0, 0, data1[0].length - 1, data1.length - 1 };
    return multiply(data1, data2, indices, indices, factor);
  }


  /**
   * Performs the multiplication of the 2 arrays over the specified index range and returns the
   * result as a new array <i>D = factor * data1 * data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param xstart the index of the first value to extract along the "x" (horisontal) axis
   * @param xlastindex the last index in the "x" (horisontal) axis
   * @param ystart the index of the first value to extract along the "y" (vertical) axis
   * @param ylastindex the last index in the "y" (vertical) axis
   * @param factor a factor to multiply the usual outcome with
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] multiply(double[][] data1, double[][] data2, int xstart, int xlastindex, int ystart, int ylastindex, double factor) {
    int[] indices = new int[] { xstart, ystart, xlastindex, ylastindex };
    return multiply(data1, data2, indices, indices, factor);
  }


  /**
   * Performs the multiplication of the 2 arrays over the specified index range and returns the
   * result as a new array <i>D = factor * data1 * data2</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param indices1 this array defines the indices of <i>data1</i> to consider for the
   *        operation. It specifies 4 indices: [xmin, ymin, xmax, ymax], which specify the
   *        boundaries of <i>data1</i> to consider in the operation
   * @param indices2 this array defines the index range used for <i>data2</i>. It specifies 4
   *        indices: [xmin, ymin, xmax, ymax]. Must be of the same shape as <i>indices1</i>!
   * @param factor a factor to multiply the usual outcome with
   * @return a reference to the newly allocated array containing the desired operation outcome
   * @throws IllegalArgumentException if the indices are missing, too short or of different shape
   */
  public static double[][] multiply(double[][] data1, double[][] data2, int[] indices1, int[] indices2, double factor) {
    if (indices1 == null || indices2 == null || indices1.length < 4 || indices2.length < 4) {
      throw new IllegalArgumentException("Provided indices must be valid an at least of length 4");
    } else if (indices1[3] - indices1[1] != indices2[3] - indices2[1] || indices1[2] - indices1[0] != indices2[2] - indices2[0]) {
      throw new IllegalArgumentException("Provided indices must be of the same shape!");
    }

    final double[][] d = new double[indices1[3] - indices1[1] + 1][indices1[2] - indices1[0] + 1];
    int i = 0, j = 0, i1, j1, i2, j2;

    for (j1 = indices1[1], j2 = indices2[1]; j1 <= indices1[3] && j2 <= indices2[3]; j1++, j2++) {
      for (i = 0, i1 = indices1[0], i2 = indices2[0]; i1 <= indices1[2] && i2 <= indices2[2]; i1++, i2++) {
        // factor scales the product: 2 * 3 with factor 0.5 gives 3.
        d[j][i] = data1[j1][i1] * data2[j2][i2] * factor;
        i++;
      }
      j++;
    }

    return d;
  }


  /**
   * Performs the vector magnitude calculation of the 2 arrays over their entire index range and
   * returns the result as a new array <i>D = sqrt(data1^2 + data2^2)</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] sqrt(double[][] data1, double[][] data2) {
    return sqrt(data1, data2, 1.0);
  }


  /**
   * Performs the vector magnitude calculation of the 2 arrays over their entire index range and
   * returns the result as a new array <i>D = factor * sqrt((data1^2) + (data2^2))</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param factor a factor to multiply the usual outcome with
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] sqrt(double[][] data1, double[][] data2, double factor) {
    int[] indices = new int[] { 0, 0, data1[0].length - 1, data1.length - 1 };
    return sqrt(data1, data2, indices, indices, factor);
  }


  /**
   * Performs the vector magnitude calculation of the 2 arrays over the specified index range and
   * returns the result as a new array <i>D = factor * sqrt((data1^2) + (data2^2))</i>.
   * 
   * @param data1 a reference to 2D array containing the first dataset
   * @param data2 a reference to 2D array containing the second dataset (must have at least the same
   *        spatial index range!)
   * @param indices1 this array defined the indices of <i>data1</i> to consider for the operation.
   *        It specifies 4 indices: [xmin, ymin, xmax, ymax], which specify the boundaries of
   *        <i>data1</i> to consider in the operation
   * @param indices2 this array defines the index range used for <i>data2</i>. It specifies 4
   *        indices: [xmin, ymin, xmax, ymax]. Must be of the same shape as <i>indices1</i>!
   * @param factor a factor to multiply the usual outcome with
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] sqrt(double[][] data1, double[][] data2, int[] indices1, int[] indices2, double factor) {
    // indices1 and indices2 are used without a length or shape check, so arrays shorter than four
    // entries throw here.
    final double[][] d = new double[indices1[3] - indices1[1] + 1][indices1[2] - indices1[0] + 1];
    int i = 0, j = 0, i1, j1, i2, j2;

    for (j1 = indices1[1], j2 = indices2[1]; j1 <= indices1[3] && j2 <= indices2[3]; j1++, j2++) {
      for (i = 0, i1 = indices1[0], i2 = indices2[0]; i1 <= indices1[2] && i2 <= indices2[2]; i1++, i2++) {
        // factor scales after the square root: 3 and 4 with factor 2 give 10.
        d[j][i] = Math.sqrt(data1[j1][i1] * data1[j1][i1] + (data2[j2][i2] * data2[j2][i2])) * factor;
        i++;
      }
      j++;
    }

    return d;
  }


  /**
   * Returns the vector direction (in degrees) of the vector defined by the 2 arrays over their
   * entire index range.
   * 
   * @param data1 a reference to 2D array containing the U (or X) axis components
   * @param data2 a reference to 2D array containing the V (or Y) axis components. Must have at
   *        least the same spatial index range!
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] vectorDir(double[][] data1, double[][] data2) {
    // Full range as in add. data1 supplies the first atan2 argument and data2 the second.
    int[] indices = new int[] { 0, 0, data1[0].length - 1, data1.length - 1 };
    return vectorDir(data1, data2, indices, indices);
  }


  /**
   * Returns the vector direction (in degrees) of the vector defined by the 2 arrays over the
   * specified index range.
   * 
   * @param data1 a reference to 2D array containing the U (or X) axis components
   * @param data2 a reference to 2D array containing the V (or Y) axis components. Must have at
   *        least the same spatial index range!
   * @param indices1 this array defined the indices of <i>data1</i> to consider for the operation.
   *        It specifies 4 indices: [xmin, ymin, xmax, ymax], which specify the boundaries of
   *        <i>data1</i> to consider in the operation
   * @param indices2 this array defines the index range used for <i>data2</i>. It specifies 4
   *        indices: [xmin, ymin, xmax, ymax]. Must be of the same shape as <i>indices1</i>!
   * @return a reference to the newly allocated array containing the desired operation outcome
   */
  public static double[][] vectorDir(double[][] data1, double[][] data2, int[] indices1, int[] indices2) {
    // indices1 and indices2 are used without a length or shape check, so arrays shorter than four
    // entries throw here.
    final double[][] d = new double[indices1[3] - indices1[1] + 1][indices1[2] - indices1[0] + 1];
    int i = 0, j = 0, i1, j1, i2, j2;

    for (j1 = indices1[1], j2 = indices2[1]; j1 <= indices1[3] && j2 <= indices2[3]; j1++, j2++) {
      for (i = 0, i1 = indices1[0], i2 = indices2[0]; i1 <= indices1[2] && i2 <= indices2[2]; i1++, i2++) {
        // Math.atan2 returns radians in [-pi, pi], so after conversion to degrees the added 180
        // puts every result in [0, 360]. Example: data1 = 1 and data2 = 0 give 90 degrees, stored
        // as 270. data1 = 0 and data2 = 1 give 0, stored as 180. Both zero also gives 180.
        d[j][i] = (Math.atan2(data1[j1][i1], data2[j2][i2]) * 180.0 / Math.PI) + 180;
        i++;
      }
      j++;
    }

    return d;
  }


  /**
   * Convert the provided string array to a double array by converting each String in the array
   * representation of a <code>double</code> value.
   * 
   * @param vals a reference to a String array
   * @return a reference to new double array containing the translated input values or
   *         <code>null</code> if the input array is <code>null</code>
   * @throws IllegalArgumentException if a double value cannot be parsed from any of the values in
   *           the vals array
   */
  public static double[] toDouble(String vals[]) {
    if (vals == null) {
      return null;
    }

    final double[] values = new double[vals.length];
    for (int i = 0; i < vals.length; i++) {
      try {
        // Double.valueOf itself ignores surrounding whitespace and accepts forms such as "NaN" and
        // "Infinity". A null element throws inside the try and is reported as "Cannot parse:
        // null". The caught exception is not attached as the cause.
        values[i] = Double.valueOf(vals[i]);
      } catch (Exception e) {
        throw new IllegalArgumentException("Cannot parse: " + vals[i]);
      }
    }
    return values;
  }


  /**
   * Maps a signed byte value to 0..255: -1 becomes 255, -128 becomes 128, and 0..127 are
   * unchanged. Only inputs in -128..127 land in that range; -300, for instance, gives -44.
   */
  public static int readLEByte(final int b) {
    return ((b < 0) ? 256 + b : b);
  }


  public static short readLEShort(final short v) {
    // Swaps the two bytes. Masking with 0xff removes the sign bits that >> copies in for negative
    // values. Example: 0x1234 becomes 0x3412. 0x00FF becomes 0xFF00, which the short cast turns
    // into -256.
    return (short) ((((v >> 8) & 0xff) << 0) + (((v >> 0) & 0xff) << 8));
  }


  public static int readLEInt(final int v) {
    // Reverses the byte order: 0x11223344 becomes 0x44332211. The four terms occupy separate bit
    // ranges, so + acts like |. The last term may set the sign bit, which is part of the intended
    // bit pattern.
    return ((((v >> 24) & 0xff) << 0) + (((v >> 16) & 0xff) << 8) + (((v >> 8) & 0xff) << 16) + (((v >> 0) & 0xff) << 24));
  }


  public static double readLEDouble(final long v) {
    // Reverses all eight bytes and then reinterprets the bits as an IEEE 754 double. The & 0xff
    // after each arithmetic shift drops the copied sign bits of a negative long.
    return Double.longBitsToDouble(((((v >> 56) & 0xff) << 0) + (((v >> 48) & 0xff) << 8) + (((v >> 40) & 0xff) << 16) + (((v >> 32) & 0xff) << 24) + (((v >> 24) & 0xff) << 32) + (((v >> 16) & 0xff) << 40) + (((v >> 8) & 0xff) << 48) + (((v >> 0) & 0xff) << 56)));
  }


  /**
   * w[0] is the low byte and w[1] the high byte. The mask on w[0] keeps a negative byte from
   * sign-extending over the high bits, so {0xFF, 0x00} reads 255, not -1. The short cast makes
   * {0x00, 0x80} read -32768. Entries past w[1] are ignored.
   */
  public final short readLEShort(final byte[] w) {
    return (short) (((w[1] & 0xff) << 8) | (w[0] & 0xff));
  }


  /**
   * Same bits as readLEShort but kept in an int, so {0x00, 0x80} reads 32768. The range is
   * 0..65535.
   */
  public final int readLEUnsignedShort(final byte[] w) {
    return ((w[1] & 0xff) << 8) | (w[0] & 0xff);
  }


  /**
   * char is an unsigned 16-bit type, so this gives the same value as readLEUnsignedShort.
   */
  public final char readLEChar(final byte[] w) {
    return (char) (((w[1] & 0xff) << 8) | (w[0] & 0xff));
  }


  public int readLEInt(final byte[] w) {
    // w[3] needs no mask: the sign-extension bits it carries are shifted past bit 31 by << 24 and
    // drop out. The three lower bytes must be masked or a negative byte would set the higher bits.
    // w needs at least four entries.
    return ((w[3] << 24) | ((w[2] & 0xff) << 16) | ((w[1] & 0xff) << 8) | (w[0] & 0xff));
  }


  public final long readLELong(final byte[] w) {
    // Each byte is cast to long before shifting, because an int shift uses only the low five bits
    // of its count, so an int shifted by 32 would not move at all. w[7] is left unmasked for the
    // same reason as w[3] in readLEInt.
    return (( ((long) w[7] << 56) | (((long) w[6] & 0xff) << 48) | (((long) w[5] & 0xff) << 40) | (((long) w[4] & 0xff) << 32) | (((long) w[3] & 0xff) << 24) | (((long) w[2] & 0xff) << 16) | (((long) w[1] & 0xff) << 8) | ((long) w[0] & 0xff)));
  }


  public final float readLEFloat(final byte[] w) {
    // Reinterprets the four bytes as float bits; no numeric conversion happens.
    return Float.intBitsToFloat(readLEInt(w));
  }


  /**
   * Reads eight bytes little-endian through readLELong, with w[0] least significant.
   */
  public final double readDouble(final byte[] w) {
    return Double.longBitsToDouble(readLELong(w));
  }


  public final void writeLEShort(final int v, final byte[] w) {
    // The (byte) cast keeps the lowest eight bits, so only the low 16 bits of v are stored.
    // Example: 0x12345 writes {0x45, 0x23}.
    w[0] = (byte) (v);
    w[1] = (byte) (v >> 8);
  }


  public final void writeLEChar(final int v, final byte[] w, final int offset) {
    // Writes w[offset] and w[offset + 1], so w needs at least offset + 2 entries.
    w[offset] = (byte) (v);
    w[offset + 1] = (byte) (v >> 8);
  }


  public final void writeLEChar(final int v, final byte[] w) {
    writeLEChar(v, w, 0);
  }


  public final void writeLEInt(final int v, final byte[] w) {
    // w[0] gets the least significant byte, which makes this the inverse of readLEInt(byte[]).
    w[0] = (byte) (v);
    w[1] = (byte) (v >> 8);
    w[2] = (byte) (v >> 16);
    w[3] = (byte) (v >> 24);
  }


  public final void writeLELong(final long v, final byte[] w) {
    // Inverse of readLELong. Other entries of w are left untouched.
    w[0] = (byte) (v);
    w[1] = (byte) (v >> 8);
    w[2] = (byte) (v >> 16);
    w[3] = (byte) (v >> 24);
    w[4] = (byte) (v >> 32);
    w[5] = (byte) (v >> 40);
    w[6] = (byte) (v >> 48);
    w[7] = (byte) (v >> 56);
  }


  public final void writeLEFloat(final float v, final byte[] w) {
    // Float.floatToIntBits maps every NaN to a single bit pattern, so NaN payloads do not survive
    // a write and read; readLEFloat still returns a NaN.
    writeLEInt(Float.floatToIntBits(v), w);
  }


  public final void writeLEDouble(final double v, final byte[] w) {
    // Double.doubleToLongBits collapses NaNs the same way.
    writeLELong(Double.doubleToLongBits(v), w);
  }


  /**
   * Writes two bytes per UTF-16 char at index 2 * i, with no length prefix or terminator. w must
   * hold 2 * s.length() bytes, and bytes beyond that are left as they were. Example: "AB" writes
   * {0x41, 0, 0x42, 0}.
   */
  public final void writeChars(final String s, final byte[] w) {
    final int len = s.length();
    for (int i = 0; i < len; i++) {
      writeLEChar(s.charAt(i), w, i * 2);
    }
  }
  
  public static double[] parse(String s, final String delimiter) {
    final String[] ss = StringSupport.split(s, delimiter);
    final double[] d = new double[ss.length];
    
    for (int i = 0; i < ss.length; i++) {
      try {
        d[i] = Double.valueOf(ss[i].trim());
      } catch (Exception e) {
        d[i] = Double.NaN;
      }
    }
    
    return d;
  }
}
