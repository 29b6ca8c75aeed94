package au.jalrara.dmpl.proj;

import java.io.Serializable;

/**
 * This is a special UTM which uses "gda94" as the underlying Ellipsoid.
 * Australian Grid system.
 */
public class MGA extends UTM implements Serializable {

  public static final String PROJ_PREFIX  = "mga";

  /**
   * Constructor
   * @param zn the MGA zone
   */
  public MGA(int zn) {
    // true selects the southern form, the same flag the utm parser passes for south; the ellipsoid
    // is then replaced with gda94.
    super(zn, true);
    super.setEllipsoid(Ellipsoids.find("gda94"));
  }

  /**
   * Get string object.  This is a way of specifying the projection
   * parameters in a more generic format.  This information is used for
   * display purposes.
   *
   * @return the decoded projection parameters as a String.
   */
  @Override
public String toString() {
    // Only the zone is written; the mga parser rebuilds the rest from the zone.
    return new StringBuilder("proj="+PROJ_PREFIX+" zone=").append(getZone()).toString();
  }

}
