package au.jalrara.dmpl.proj;

import java.io.Serializable;
import java.text.ParseException;

public class Ellipsoid implements Serializable
{

	protected String name;

	protected double radius;

	protected double f;

	public Ellipsoid()
	{
		this.name = "wgs84";
		this.radius = 6378137;										// wgs84
		this.f = 0.0033528106647474805;
	}

	/**
	 * Configures a new named ellipsoid.
	 * 
	 * @param name
	 *            the ellipsoid name
	 * @param a
	 *            the semi-major axis in metres
	 * @param f
	 *            the flattening
	 */
	public Ellipsoid(String name, double a, double f)
	{
		this.name = name;
		this.radius = a;
		this.f = f;
	}

	public Ellipsoid(String name, String estr) throws ParseException
	{
		MapProjection.ProjHashtable ht = MapProjection.decode(estr);
		this.name = name;

		// Keys apply in order a, b, rf, es, and later ones overwrite f, so es wins over rf and b.
		// Without a, radius stays 0 and b divides by it.
		if (ht.containsKey("a"))
		{
			this.radius = ht.getDouble("a");
		}
		if (ht.containsKey("b"))
		{
			this.f = 1.0 - (ht.getDouble("b") / this.radius);
		}
		if (ht.containsKey("rf"))
		{
			this.f = 1.0 / ht.getDouble("rf");
		}
		if (ht.containsKey("es"))
		{
			final double ecc = ht.getDouble("es");
			// es is taken as the eccentricity squared: es = 0.1 gives f ≈
			// 0.051.
			this.f = 1.0 - Math.sqrt(1 - ecc);
		}
	}

	public String getName()
	{
		return name;
	}

	public double getMajorAxis()
	{
		return this.radius;
	}

	public double getFlattening()
	{
		return this.f;
	}

	/**
	 * For wgs84, f = 0.0033528 gives e² ≈ 0.0066944.
	 */
	public double getEccentricitySquared()
	{
		return 2 * f - f * f;
	}

	public String toString()
	{
		Ellipsoid e = Ellipsoids.find(name);
		// Exact double comparison, so only values identical to the table entry print as
		// ellps=name. Otherwise rf is printed, and it reads Infinity when f is 0.
		if ((e != null) && (e.f == f) && (e.radius == radius))
			return "ellps=" + name;
		return "a=" + radius + " rf=" + (1.0 / f);
	}
}
