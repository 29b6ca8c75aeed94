package au.jalrara.dmpl.proj;

/**
 * A forward projection from lat-lon to Albers Equal Area Conic, and the
 * inversion from maps in this projection to lat-lon coordinates.
 * 
 * <li>lat_1: First standard parallel
 * <li>lat_2: Second standard parallel
 * <li>lat_0: Latitude of false origin
 * <li>lon_0: Longitude of false origin
 */

public class AlbersEqualAreaConic extends LambertConformal
{

	public static final String PROJ_PREFIX = "alb";

	public static final String PROJ_PREFIX2 = "aea";

	/**
	 * Spherical earth radius in metres. forward and inverse use it and not the configured
	 * ellipsoid, which only toString reports.
	 */
	private static double R = 6371229.0;

	public AlbersEqualAreaConic(double cm, double phi1, double phi2)
	{
		super(cm, 0, phi1, phi2);
	}

	public AlbersEqualAreaConic(double cm, double phi0, double phi1, double phi2)
	{
		super(cm, phi0, phi1, phi2);
	}

	public AlbersEqualAreaConic(double cm, double phi0, double phi1, double phi2, double e, double n)
	{
		super(cm, phi0, phi1, phi2);
		setFalseCoords(new EastNorth(e, n));
	}

	public String toString()
	{
		String info = "proj=" + PROJ_PREFIX;
		info += " lon_0=" + getCentralMeridian();
		if (!computePhi0)
		{
			info += " lat_0=" + getOriginLatitude();
			info += " lat_1=" + getFirstStandardParallel();
			info += " lat_2=" + getSecondStandardParallel();
		}
		else
		{
			info += " lat_0=" + getFirstStandardParallel();
			info += " lat_1=" + getSecondStandardParallel();
		}
		info += " " + getEllipsoid();
		info += " x_0=" + fcoords.x;
		info += " y_0=" + fcoords.y;
		return info;
	}

	/**
	 * Lat-lon to Albers forward projection.
	 * 
	 * @param lons
	 * @param lats
	 * @param eastings
	 * @param northings
	 */
	@Override
	public void forward(double[] lons, double[] lats, int numcoords, int sfrom, int tfrom, double[] eastings,
			double[] northings)
	{
		for (int i = 0; i < numcoords; i++) // compute easting and northing for
		// each location point
		{
			// Inputs are degrees; the factor is pi/180. cm is subtracted from a radian longitude,
			// so it is held in radians.
			double lat = lats[sfrom + i] * DEG2RAD;
			double lon = lons[sfrom + i] * DEG2RAD;

			double theta = nn * (lon - cm);
			double rho = R * Math.sqrt(C - 2 * nn * Math.sin(lat)) / nn;
			eastings[tfrom + i] = fcoords.x + rho * Math.sin(theta);
			northings[tfrom + i] = fcoords.y + rho0 - rho * Math.cos(theta);
		}
	}

	/**
	 * Albers to lat-lon conversion.
	 * 
	 * @param eastings
	 * @param northings
	 * @param lons
	 * @param lats
	 */
	@Override
	public void inverse(double[] eastings, double[] northings, int numcoords, int sfrom, int tfrom, double[] lons,
			double[] lats)
	{
		for (int i = 0; i < numcoords; i++) // compute lat-lon for each
		// easting/northing point
		{
			// work in 'normalised' coordinates
			double ene = eastings[i + sfrom] - fcoords.x;
			double enn = northings[i + sfrom] - fcoords.y;
			// Offset of the point from the cone apex along the northing axis; rho0 is the
			// apex-to-origin radius.
			double enn0 = rho0 - enn;

			// When nn is negative (standard parallels south of the equator), both atan2 arguments
			// are flipped so theta keeps the sign forward gave it.
			double s = nn >= 0.0 ? 1 : -1;
			double theta = Math.atan2(s * ene, s * enn0);
			double rho = Math.sqrt(ene * ene + enn0 * enn0);
			// Reverses the forward rho formula to recover sin(lat); a point outside the projected
			// area makes the asin argument exceed 1 and yields NaN.
			double lat = Math.asin((C - Math.pow((rho * nn / R), 2)) / (2 * nn));
			lats[tfrom + i] = lat * RAD2DEG;
			// No wrapping is applied, so the longitude can fall outside -180..180.
			lons[tfrom + i] = (theta / nn + cm) * RAD2DEG;
		}
	}

	/**
	 * Computes the cone constant, C and rho0 from the standard parallels.
	 */
	@Override
	protected void calc_consts()
	{
		// nn is 0 when phi2 = -phi1, and rho0 and rho then divide by zero. The parallels must not
		// be symmetric about the equator.
		nn = 0.5 * (Math.sin(phi1) + Math.sin(phi2));
		if (computePhi0)
		{
			// The origin latitude is derived so that sin(phi0) equals the cone constant.
			phi0 = Math.asin(nn);
		}

		Math.cos(phi1);
		C = Math.pow(Math.cos(phi1), 2) + 2 * nn * Math.sin(phi1);
		rho0 = R * Math.sqrt(C - 2 * nn * Math.sin(phi0)) / nn;
	}
}
