/*
 * Holds a fixed table of named reference ellipsoids, each given by its semi-major axis in metres
 * and its flattening, and looks one up by name; Ellipsoid.toString and the AMG constructor both
 * resolve names through find.
 */
package au.jalrara.dmpl.proj;

public class Ellipsoids
{
	/**
	 * Several names share identical parameters, such as agd66, agd84 and aust_ntl, and the sphere
	 * entry has zero flattening, so its eccentricity squared is 0.
	 */
	protected final static Ellipsoid ellipsoids[] = new Ellipsoid[] {
			new Ellipsoid("agd66", 6378160, 0.003352891869237217),
			new Ellipsoid("agd84", 6378160, 0.003352891869237217),
			new Ellipsoid("gda94", 6378137, 0.00335281069344662),
			new Ellipsoid("wgs66", 6378145, 0.0033528918900400926),
			new Ellipsoid("wgs72", 6378135, 0.003352779470017551),
			new Ellipsoid("wgs84", 6378137, 0.0033528106647474805),
			new Ellipsoid("sphere", 6370997, 0.0),
			new Ellipsoid("merit", 6378137, 0.0033528131778969143),
			new Ellipsoid("grs80", 6378137, 0.003352810682317694),
			new Ellipsoid("iau76", 6378140, 0.0033528131778969143),
			new Ellipsoid("airy", 6377563.396, 0.003340850521903549),
			new Ellipsoid("mod_airy", 6377340.189, 0.0033405848470725343),
			new Ellipsoid("aust_ntl", 6378160, 0.003352891869237217),
			new Ellipsoid("grs67", 6378160, 1.0 / 298.2471674270),
			new Ellipsoid("bessel", 6377397.155, 0.003342773182174806),
			new Ellipsoid("bess_nam", 6377483.865, 0.003342773182174806),
			new Ellipsoid("clrk66", 6378206.4, 0.0033900753039287908),
			new Ellipsoid("clark66", 6378206.4, 0.0033900753039287908),
			new Ellipsoid("clrk80", 6378249.145, 0.003407546283849287),
			new Ellipsoid("everest", 6377276.3452, 0.003324449302868544),
			new Ellipsoid("hough", 6378270.0, 0.0033670033600020017),
			new Ellipsoid("intl", 6378388.0, 0.003367003367003367),
			new Ellipsoid("krass", 6378245.0, 0.003352329869259135),
			new Ellipsoid("mercury", 6378166.0, 0.0033523298600256295),
			new Ellipsoid("mod_ever", 6377304.063, 0.0033244492955894693),
			new Ellipsoid("mod_merc", 6378150.0, 0.0033523298600692097),
			new Ellipsoid("new_intl", 6378157.5, 0.003352896192983603),
			new Ellipsoid("SEasia", 6378155.0, 0.0033523298665522586),
			new Ellipsoid("walbeck", 6376896.0, 0.0033027280513905754)
	};

	/**
	 * A linear search compares names case-insensitively and returns the shared table instance, so
	 * find("SPHERE") returns the sphere entry; a null or unknown name matches nothing and yields
	 * null.
	 */
	public static final Ellipsoid find(String ename)
	{
		for (int i = 0; i < ellipsoids.length; i++)
			if (ellipsoids[i].getName().equalsIgnoreCase(ename))
				return ellipsoids[i];
		return null;
	}
}
