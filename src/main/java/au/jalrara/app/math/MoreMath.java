package au.jalrara.app.math;

import au.jalrara.app.util.ArrayUtilities;

import java.util.Comparator;
import java.util.Vector;

// some handy math functions
public class MoreMath  {
  public static double sinh(double u) {
    double expu = Math.exp(u);
    return (0.5*(expu - 1.0/expu)) ;
  }
  public static double cosh(double u) {
    double expu = Math.exp(u);
    return (0.5*(expu + 1.0/expu));
  }
  public static double tanh(double u) {
    double expu = Math.exp(u);
    return ((expu - 1.0/expu)/(expu + 1.0/expu));
  }
  public static double log10(double u) {
    // u <= 0 gives NaN or -Infinity.
    return (Math.log10(u));
  }
  public static double mod( double x, double y ) {
    // The cast truncates toward zero, so the result keeps the sign of x, e.g. mod(-30, 360) = -30.
    int n = (int)(x/y) ;
    return x - n*y ; 
  }
  /** 
   * Helper method to calculate azimuth (angle with respect to y = north)
   * @param dx delta x 
   * @param dy delta y
   * @return angle with respect to y-axis in degrees
   */
  public static double azimuth( double dx, double dy ) {
     // This converts a counterclockwise angle from +x into a clockwise bearing from north.
     // Example: dx=1, dy=0 gives 450-0 = 90, and dx=0, dy=1 gives 360, which mod maps to 0. The
     // input is always 270..630, so the result lies in [0, 360). A zero vector returns 0.
     return ( dx*dx + dy*dy  > 0.0 ) 
      ? mod( 450.0 - Math.atan2(dy,dx)*Constants.RAD2DEG, 360.0 )
      : 0.0 ;
  }
  /**
   * User-defined round-up. Value of param should be positive for round up
   * behaviour but roundUp accommodates negative as well.
   * @param v the value to be rounded to integer
   * @return v rounded away from zero to an integer
   */
  public static final int roundUp(double v) {
      if (v < 0.0) {
          // Adding just under 1 and then truncating rounds away from zero, e.g. 2.1 gives 3 while
          // 2.0 stays 2.
          return (int)(v - 0.99999999999999);
      } else {
          return (int)(v + 0.99999999999999);
      }
  }
  /**
   * Static method to calculate the median of a set of input values
   * @param values the set of values
   * @return the median of the set as a double
   */
  public static final double getMedian(Vector values) {
      Comparator c = new Comparator() {
          public int compare(Object o1, Object o2) {
              double d1 = ((Number)o1).doubleValue();
              double d2 = ((Number)o2).doubleValue();
              if (d1 == d2) {
                  return 0;
              } else if (d1 > d2) {
                  return 1;
              } else {
                  return -1;
              }
          }
      };
      // The elements are read from values afterwards, relying on the sort having ordered them. An
      // empty vector makes elementAt throw.
      ArrayUtilities.sort(values, c);
      double d1 = ((Number)values.elementAt(values.size() / 2)).doubleValue();
      if ((values.size() % 2) != 0) {
        return d1;
      } else {
        // For an even count the two middle values are averaged, e.g. [1,2,3,4] uses indices 2 and
        // 1 to give 2.5.
        double d2 = ((Number)values.elementAt((values.size() / 2) - 1)).doubleValue();
        return (d1+d2)/2.0;
      }
  }
  public static final double getCeiling(double v) {
      if (v == 0)
          return 0;
      if (v < 0) {
          // Rounds away from zero to a power of ten, e.g. 234 gives 1000.
          double pow10 = Math.pow(10.0,Math.ceil(log10(-v)));
          return -pow10*Math.ceil(-v/pow10);
      }
      double pow10 = Math.pow(10.0,Math.ceil(log10(v)));
      return pow10*Math.ceil(v/pow10);
  }
  public static final double getPowerCeiling(double x, double y) {
      // Multiplies x by itself |ceil(y)| times. A negative y gives the reciprocal.
      int ay = (int)((y < 0.0)? Math.floor(-y) : Math.ceil(y));
      double val = 1.0;
      for (int i = 0; i < ay; i++) {
          val *= x;
      }
      return (y < 0.0)? 1.0/val : val;
  }
  public static final double getPowerFloor(double x, double y) {
      int ay = (int)((y < 0.0)? Math.ceil(-y) : Math.floor(y));
      double val = 1.0;
      for (int i = 0; i < ay; i++) {
          val *= x;
      }
      return (y < 0.0)? 1.0/val : val;
  }
  public static final double getLog10Ceiling(double x) {
    // Example: 500 has log10 of about 2.7, which becomes 3 and gives 1000.
    return getPowerCeiling(10.0, log10(x)) ;
  }
  public static final double getLog10Floor(double x) {
    return getPowerFloor(10.0, log10(x)) ;
  }
  public static final double getFloor(double v) {
      if (v == 0)
          return 0;
      if (v < 0) {
          double pow10 = Math.pow(10.0,Math.floor(log10(-v)));
          return -pow10*Math.floor(-v/pow10);
      }
      // Keeps one leading digit, e.g. 234 gives 200.
      double pow10 = Math.pow(10.0,Math.floor(log10(v)));
      return pow10*Math.floor(v/pow10);
  }
  public static final double getStep(double v) {
      if (v == 0) 
          return 0;
      double absValue = Math.abs(v);
      double exp = Math.pow(10.0,Math.floor(log10(absValue)));
      double mant = absValue/exp;
      // Snaps the mantissa to 1, 2, 5 or 10, e.g. 0.0045 gives 0.005.
      if (mant < 1.4) {
          mant = 1.0;
      } else if (mant < 3.2) {
          mant = 2.0;
      } else if (mant < 7.1) {
          mant = 5.0;
      } else {
          mant = 10.0;
      }
      return (v > 0.0)? mant*exp : -mant*exp;
      
  }
  /**
   * Static method to calculate the next major tick size below current major tick size
   */
  public static final double stepDown(double v) {
      if (v == 0) 
          return 0;
      double absValue = Math.abs(v);
      double exp = Math.pow(10.0,Math.floor(log10(absValue)));
      double mant = absValue/exp;
      // Only leading digits 1, 2 and 5 move down a step. Other mantissas are kept as they are.
      if ((int)mant == 1) {
          mant = 0.5;
      } else if ((int)mant == 2) {
          mant = 1.0;
      } else if ((int)mant == 5) {
          mant = 2.0;
      } else if ((int)mant == 10) {
          mant = 5.0;
      }
      return (v > 0.0)? mant * exp : -mant * exp;
  }
  /**
   * Static method to calculate the next major tick size above current major tick size
   */
  public static final double stepUp(double v) {
      if (v == 0) 
          return 0;
      double absValue = Math.abs(v);
      double exp = Math.pow(10.0,Math.floor(log10(absValue)));
      double mant = absValue/exp;
      // Follows the 1-2-5 sequence, e.g. 20 gives 50 and 50 gives 100.
      if ((int)mant == 1) {
          mant = 2.0;
      } else if ((int)mant == 2) {
          mant = 5.0;
      } else if ((int)mant == 5) {
          mant = 10.0;
      } else if ((int)mant == 10) {
          mant = 20.0;
      }
      return (v > 0.0)? mant * exp : -mant * exp;
  }
  /**
   * Static method to round a number
   */
  public static final double round(double v) {
      if (v == 0) 
          return 0;
      double absValue = Math.abs(v);
      double exp = Math.pow(10.0,Math.floor(log10(absValue)));
      double mant = absValue/exp;
      // Keeps one significant digit, e.g. 347 gives 300.
      mant = Math.round(mant);
      return (v > 0.0)? mant * exp : -mant * exp;
  }
  /**
   * Static method to round a number; a non-negative min caps the rounding step at 10^min
   */
  public static final double round(double v, int min) {
      if (v == 0) 
          return 0;
      double absValue = Math.abs(v);
      double fac = Math.floor(log10(absValue));
      // With min >= 0 the rounding step is capped at 10^min, e.g. round(347, 1) gives 350. A
      // negative min applies no cap.
      if ((min >= 0) && (fac >= min)) {
          fac = min;
      }
      double exp = Math.pow(10.0,fac);
      double mant = absValue/exp;
      mant = Math.round(mant);
      return (v > 0.0)? mant * exp : -mant * exp;
  }
}
