/*
 * Fixed port numbers, one per socket service, shared by implementing classes.
 */
package au.jalrara.dmpl.util;

public interface SocketPorts {

  static final int COOE = 1299;
  static final int STANDARD_COASTLINE = 1300;
  static final int DISPERSION = 1301;

	}
