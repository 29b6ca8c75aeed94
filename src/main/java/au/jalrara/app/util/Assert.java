package au.jalrara.app.util;

import au.jalrara.app.Loggable;

/**
 * Static checks that log and then throw a RuntimeException on failure.
 */
public class Assert extends Loggable {

	/**
	 * Global switch read on every call. When false, every check does nothing, including the null
	 * check.
	 */
	public static boolean active = true;

	/**
	 * Method fail.
	 * @param message
	 */
	private static final void fail(String message) {
		// The message is appended only when it is non-empty, so null and "" give the bare prefix.
		String m = "Assertion failed:";
		if ((message != null) && (message.length() > 0)) {
			m += (" " + message);
		}
		RuntimeException ex = new RuntimeException(m);
		// The exception is logged before it is thrown, so a caller that catches it still leaves a
		// log entry.
		log(Assert.class, "fail", "", ex, true, PANIC);
		throw ex;
	}

	/**
	 * Method that
	 * @param b
	 */
	public static final void that(boolean b) {
		that(b, null);
	}

	/**
	 * Method that
	 * @param b
	 * @param message
	 */
	public static final void that(boolean b, String message) {
		if (active && (b == false)) {
			fail(message);
		}
	}

	/**
	 * Method that
	 * @param s
	 */
	public static final void that(short s) {
		that(s, null);
	}

	/**
	 * Method that
	 * @param s
	 * @param message
	 */
	public static final void that(short s, String message) {
		// Numeric overloads treat zero as false and any other value as true.
		if (active && (s == 0)) {
			fail(message);
		}
	}

	/**
	 * Method that
	 * @param i
	 */
	public static final void that(int i) {
		that(i, null);
	}

	/**
	 * Method that
	 * @param i
	 * @param message
	 */
	public static final void that(int i, String message) {
		if (active && (i == 0)) {
			fail(message);
		}
	}

	/**
	 * Method that
	 * @param lng
	 */
	public static final void that(long lng) {
		that(lng, null);
	}

	/**
	 * Method that
	 * @param lng
	 * @param message
	 */
	public static final void that(long lng, String message) {
		if (active && (lng == 0)) {
			fail(message);
		}
	}

	/**
	 * Method that
	 * @param f
	 */
	public static final void that(float f) {
		that(f, null);
	}

	/**
	 * Method that
	 * @param f
	 * @param message
	 */
	public static final void that(float f, String message) {
		// -0.0 equals 0 and also fails. NaN does not equal 0 and passes.
		if (active && (f == 0)) {
			fail(message);
		}
	}

	/**
	 * Method that
	 * @param dbl
	 */
	public static final void that(double dbl) {
		that(dbl, null);
	}

	/**
	 * Method that
	 * @param dbl
	 * @param message
	 */
	public static final void that(double dbl, String message) {
		if (active && (dbl == 0)) {
			fail(message);
		}
	}

	/**
	 * Method that
	 * @param ref
	 */
	public static final void that(Object ref) {
		that(ref, null);
	}

	/**
	 * Method that
	 * @param ref
	 * @param message
	 */
	public static final void that(Object ref, String message) {
		// Fails only on null.
		if (active && (ref == null)) {
			fail(message);
		}
	}
}
