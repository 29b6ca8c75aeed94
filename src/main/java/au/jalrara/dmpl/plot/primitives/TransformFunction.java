package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.math.MoreMath;

/**
 * Define axis transform functions.
 */
public abstract class TransformFunction {

  /**
   * Return x
   */
  public static final TransformFunction NO_TRANSFORM = new TransformFunction() {

    public final double forward(double x) {
      return x;
    }

    public final double inverse(double x) {
      return x;
    }

  };

  /**
   * Return log10(x)
   */
  public static final TransformFunction LOG10 = new TransformFunction() {

    public final double forward(double x) {
      return MoreMath.log10(x);
    }

    // Undoes forward, e.g. inverse(2) gives 100; forward is only meaningful for x > 0.
    public final double inverse(double x) {
      return Math.pow(10, x);
    }

  };
  
  /**
   * Return -x
   */
  public static final TransformFunction INVERSE = new TransformFunction() {

    public final double forward(double x) {
      // Negation is its own inverse, so both directions are the same; it reverses the axis
      // direction.
      return -1 * x;
    }

    public final double inverse(double x) {
      return -1 * x;
    }

  };

  /**
   * Transform x using the forward transform. Subclasses must implement this
   * method.
   */
  public abstract double forward(double x);

  /**
   * Transform using the inverse transform. Subclasses must implement this
   * method.
   */
  public abstract double inverse(double x);

  /**
   * Transform up to <code>N</code> values from <code>x</code> into
   * <code>y</code> using the forward function. Subclasses may implement this
   * for greater efficiency.
   */
  public void forward(double x[], int n, double y[]) {
    // Only the first n elements are used, so n must not exceed either array's length; x and y may
    // be the same array, since each element is read before it is written.
    for (int i = 0; i < n; i++)
      y[i] = forward(x[i]);
  }

  /**
   * Transform up to <code>N</code> values from <code>x</code> into
   * <code>y</code> using the inverse function. Subclasses may implement this
   * for greater efficiency.
   */
  public void inverse(double x[], int n, double y[]) {
    for (int i = 0; i < n; i++)
      y[i] = inverse(x[i]);
  }

}
