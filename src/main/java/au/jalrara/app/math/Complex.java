package au.jalrara.app.math;

/**
 * class to bundle together basic functionality for Complex numbers
 */
public class Complex {

  // constructors
  /**
   * Allocates a Complex number with real and imaginary parts initialised to
   * zero.
   */
  public Complex() {
    this(0.0, 0.0);
  }

  /**
   * Allocates a Complex number with the specified real and imaginary parts.
   * 
   * @param real the real part of the Complex number
   * @param imag the imaginary part of the Complex number
   */
  public Complex(double real, double imag) {
    this.real = real;
    this.imag = imag;
  }

  /**
   * Allocates a Complex number matching the supplied Complex number z. This is
   * useful for allocating a copy of a local Complex number variable.
   * 
   * @param z a pre-allocated Complex number
   */
  public Complex(Complex z) {
    this(z.real, z.imag);
  }

  // set
  /**
   * Sets the real and imaginary parts of a Complex number to the specified real
   * and imaginary parts.
   * 
   * @param real the real part
   * @param imag the imaginary part
   */
  public void set(double real, double imag) {
    this.real = real;
    this.imag = imag;
  }

  // addition
  /**
   * Arithmetically adds the real and imaginary parts of Complex number z to Complex number y and returns the sum.
   * 
   * @param y a pre-allocated Complex number
   * @param z a pre-allocated Complex number
   * @return the resulting Complex number
   */
  public static final Complex add(Complex y, Complex z) {
    return new Complex(y.real + z.real, y.imag + z.imag);
  }

  /**
   * Arithmetically adds the real and imaginary parts of Complex number z to this Complex number and stores the sum in this.
   * 
   * @param z a pre-allocated Complex number
   */
  public final void add(Complex z) {
    // Updates this in place, while the static add returns a new object and leaves both arguments
    // unchanged.
    real = real + z.real;
    imag = imag + z.imag;
  }

  /**
   * Arithmetically adds the double x to the real part of this Complex number and stores the sum in this.
   * 
   * @param x a double value
   */
  public final void add(double x) {
    real = real + x;
  }

  // subtraction
  /**
   * Arithmetically subtracts the real and imaginary parts of Complex number z from Complex number y and returns the difference.
   * 
   * @param y a pre-allocated Complex number
   * @param z a pre-allocated Complex number
   */
  public static final Complex sub(Complex y, Complex z) {
    return new Complex(y.real - z.real, y.imag - z.imag);
  }

  /**
   * Arithmetically subtracts the real and imaginary parts of Complex number z from this and returns this.
   * 
   * @param z a pre-allocated Complex number
   * @return this
   */
  public final Complex sub(Complex z) {
    real = real - z.real;
    imag = imag - z.imag;
    return this;
  }

  /**
   * Arithmetically subtracts the double x from the real part of this Complex number and returns this.
   * 
   * @param x a double value
   * @return this
   */
  public final Complex sub(double x) {
    // Only the real part changes, so the imaginary part is kept.
    real = real - x;
    return this;
  }

  // multiplication
  /**
   * Arithmetically multiplies the real and imaginary parts of Complex number z with the real and imaginary parts of Complex number y and returns the product.
   * 
   * @param y a pre-allocated Complex number
   * @param z a pre-allocated Complex number
   */
  public static final Complex mult(Complex y, Complex z) {
    return new Complex(y.real * z.real - y.imag * z.imag, y.imag * z.real + y.real * z.imag);
  }

  /**
   * Arithmetically multiplies the real and imaginary parts of this Complex number with the real and imaginary parts of Complex number z and returns this.
   * 
   * @param z a pre-allocated Complex number
   */
  public final Complex mult(Complex z) {
    // Both parts are computed into locals first because the imaginary part still needs the old
    // real part.
    double r = real * z.real - imag * z.imag;
    double i = imag * z.real + real * z.imag;
    real = r;
    imag = i;
    return this;
  }

  /**
   * Arithmetically multiplies the real and imaginary parts of this Complex number with the double x and returns this.
   * 
   * @param x a double value
   * @return this
   */
  public final Complex mult(double x) {
    real = real * x;
    imag = imag * x;
    return this;
  }

  // division
  /**
   * Arithmetically divides the real and imaginary parts of Complex number y by the real and imaginary parts of Complex number z and returns the quotient.
   * 
   * @param y a pre-allocated Complex number
   * @param z a pre-allocated Complex number
   */
  public static final Complex div(Complex y, Complex z) {
    // The denominator is |z|^2. A zero z gives NaN or Infinity parts rather than an exception.
    // Example: (1+2j)/(3+4j) = (11/25) + (2/25)j = 0.44 + 0.08j.
    return new Complex((y.real * z.real + y.imag * z.imag) / (z.real * z.real + z.imag * z.imag), (y.imag * z.real - y.real
        * z.imag)
        / (z.real * z.real + z.imag * z.imag));
  }

  /**
   * Arithmetically divides the real and imaginary parts of this Complex number by the real and imaginary parts of Complex number z and returns this.
   * 
   * @param z a pre-allocated Complex number
   * @return this
   */
  public final Complex div(Complex z) {
    // Locals keep the old real part available for the imaginary part. A zero z gives NaN or
    // Infinity rather than an exception.
    double r = (real * z.real + imag * z.imag) / (z.real * z.real + z.imag * z.imag);
    double i = (imag * z.real - real * z.imag) / (z.real * z.real + z.imag * z.imag);
    real = r;
    imag = i;
    return this;
  }

  /**
   * Arithmetically divides the real and imaginary parts of this Complex number by the double x and returns this.
   * 
   * @param x a double value
   * @return this
   */
  public final Complex div(double x) {
    real = real / x;
    imag = imag / x;
    return this;
  }

  /**
   * Checks if the real and imaginary parts of Complex number y are equal to the real and imaginary parts of the Complex number z.
   * 
   * @param y a pre-allocated Complex number
   * @param z a pre-allocated Complex number
   * @return true if both parts are equal
   */
  public static final boolean equals(Complex y, Complex z) {
    // The comparison is exact, so 0.1+0.2 differs from 0.3, a NaN part never matches, and 0.0
    // equals -0.0.
    if (y.real == z.real && y.imag == z.imag)
      return true;
    else
      return false;
  }

  /**
   * Checks if the real and imaginary parts of this Complex number are equal to the real and imaginary parts of the Complex number z.
   * 
   * @param z a pre-allocated Complex number
   * @return true if both parts are equal
   */
  public final boolean equals(Complex z) {
    // Same exact comparison as the static form, so rounding differences make values unequal.
    if (this.real == z.real && this.imag == z.imag)
      return true;
    else
      return false;
  }

  // elementary functions of z
  /**
   * Returns the absolute value of a Complex number z. <br>
   * <U>Definition:</U><br>
   * w =  <I>r</I> = sqrt ( zReal<SUP>2</SUP> + zImag<SUP>2</SUP>)
   * 
   * @param z a pre-allocated Complex number
   * @return the absolute value of z (modulus)
   */
  public static final double abs(Complex z) {
    // Squaring can overflow for large parts, e.g. a part of 1e200 gives Infinity.
    return Math.sqrt(z.real * z.real + z.imag * z.imag);
  }

  /**
   * Stores the Sine of Complex number z in this and returns this. <br>
   * <U>Definition:</U><br>
   * w = sin(zReal) cosh(zImag) + j cos(zReal) sinh(zImag)
   * 
   * @param z a pre-allocated Complex number
   * @return the Sine of z
   */
  public final Complex sin(Complex z) {
    // z must not be this, because real is overwritten before the next line reads z.real.
    real = Math.sin(z.real) * cosh(z.imag);
    imag = Math.cos(z.real) * sinh(z.imag);
    return this;
  }

  /**
   * Stores the Cosine of Complex number z in this and returns this. <br>
   * <U>Definition:</U><br>
   * w = cos(zReal) cosh(zImag) - j sin(zReal) sinh(zImag)
   * 
   * @param z a pre-allocated Complex number
   * @return the Cosine of z
   */
  public final Complex cos(Complex z) {
    // z must not be this, because real is overwritten before the next line reads z.real.
    real = Math.cos(z.real) * cosh(z.imag);
    imag = -Math.sin(z.real) * sinh(z.imag);
    return this;
  }

  /**
   * Stores the Tangent of Complex number z in this and returns this. <br>
   * <U>Definition:</U><br>
   * w = sin(z) / cos(z)
   * 
   * @param z a pre-allocated Complex number
   * @return the Tangent of z
   */
  public final Complex tan(Complex z) {
    // sine and cosine go to separate objects so one does not overwrite the other
    Complex s = new Complex().sin(z);
    // The sine is copied into this before dividing, so this ends up holding sin(z)/cos(z).
    Complex c = new Complex().cos(z);
    set(s.real, s.imag);
    return div(c);
  }

  /**
   * Returns the exponential of Complex number z. <br>
   * <U>Definition:</U><br>
   * w = e<SUP>zR</SUP> (cos(zI) + j sin(zI)), where j = sqrt(-1)
   * 
   * @param z a pre-allocated Complex number
   * @return the exponential of z
   */
  public final Complex exp(Complex z) {
    // z must not be this, because real is overwritten before the next line reads z.real and
    // z.imag.
    real = Math.exp(z.real) * Math.cos(z.imag);
    imag = Math.exp(z.real) * Math.sin(z.imag);
    return this;
  }

  // elementary functions of r
  /**
   * Returns the Sinh of double r. <br>
   * <U>Definition:</U><br>
   * w =  ((e<SUP>r</SUP>) - (e<SUP>-r</SUP>)) / 2
   * 
   * @param r a double value
   * @return the Sinh of r
   */
  public static final double sinh(double r) {
    // Math.exp overflows for |r| above about 709, giving an infinite result.
    return ((Math.exp(r) - Math.exp(-r)) / 2);
  }

  /**
   * Returns the Cosh of double r. <br>
   * <U>Definition:</U><br>
   * w =  ((e<SUP>r</SUP>) + (e<SUP>-r</SUP>)) / 2
   * 
   * @param r a double value
   * @return the Cosh of r
   */
  public static final double cosh(double r) {
    return ((Math.exp(r) + Math.exp(-r)) / 2);
  }

  public double real; // real part
  public double imag; // imaginary part
}
