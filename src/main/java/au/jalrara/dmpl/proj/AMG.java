package au.jalrara.dmpl.proj;

import java.io.Serializable;

/**
 * Australian Map Grid: a UTM grid on the agd66 ellipsoid.
 */
public class AMG extends UTM implements Serializable
{

	public static final String PROJ_PREFIX = "amg";

	/**
	 * Creates a new AMG grid of the specified zone number.
	 * 
	 * @param zone
	 *            the zone number
	 */
	public AMG(int zone)
	{
		super(zone, true);

		// Replaces the ellipsoid the UTM constructor set. agd66 is in the Ellipsoids table, so
		// find returns non-null here.
		super.setEllipsoid(Ellipsoids.find("agd66"));

	}

	public String toString()
	{
		String info = "proj=" + PROJ_PREFIX;
		info += " zone=" + getZone();
		return info;
	}
}
