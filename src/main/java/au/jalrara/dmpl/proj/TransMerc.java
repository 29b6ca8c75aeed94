package au.jalrara.dmpl.proj;

import au.jalrara.dmpl.geom.GeoExtent;

import java.io.Serializable;

/**
 * Transverse Mercator projection. Used in common with UTM.
 */
public class TransMerc extends MapProjection implements Serializable {
	// Prefix used in the projection specification string
	public static final String PROJ_PREFIX = "tcc";

	private double cm; // central meridian in radians
	private double k0; // scale factor at central meridian
	private double e2, e4, e6; // eccentricity squared and its powers
	private double edash2; // second eccentricity squared
	private double mdF0, mdF1, mdF2, mdF3, mdF4; // meridian distance constants
	private double fpF0, fpF1, fpF2, fpF3, fpF4; // footpoint latitude
													// constants

	/**
	 * 
	 * @param cmerid
	 *            - Central meridian in degrees
	 * @param cmscalef
	 *            - Scale factor at the central meridian
	 */
	public TransMerc(double cmerid, double cmscalef) {
		// The ellipsoid has to be set before setCentralMeridian runs, because calc_consts reads
		// its flattening and radius.
		ellip = Ellipsoids.find("clark66");
		k0 = cmscalef;
		// This also runs calc_consts, so k0 and the ellipsoid must already be in place.
		setCentralMeridian(cmerid);
	}

	/**
	 * Get the central meridian in degrees east.
	 * 
	 * @return central meridian in degrees
	 */
	public double getCentralMeridian() {
		return cm * 180 / Math.PI;
	}

	/**
	 * Set the central meridian in degrees east
	 * 
	 * @param cmerid
	 *            the central meridian in degrees
	 */
	public void setCentralMeridian(double cmerid) {
		cm = cmerid * Math.PI / 180; // Degrees to radians
		calc_consts();
	}

	/**
	 * The eccentricity and series constants depend on the ellipsoid, so they are recomputed
	 * whenever it changes.
	 */
	public void setEllipsoid(Ellipsoid el) {
		super.setEllipsoid(el);
		calc_consts();
	}

	public void forward(double[] lons, double[] lats, int n, double[] easts, double[] norths) {
		forward(lons, lats, n, 0, 0, easts, norths);
	}

	public void inverse(double[] easts, double[] norths, int n, double[] lons, double[] lats) {
		inverse(easts, norths, n, 0, 0, lons, lats);
	}

	public void inverse(double[] easts, double[] norths, int n, int start, double[] lons, double[] lats) {
		inverse(easts, norths, n, start, start, lons, lats);
	}

	public void forward(double[] lons, double[] lats, int n, int start, double[] easts, double[] norths) {
		forward(lons, lats, n, start, start, easts, norths);
	}

	/**
	 * Reads n points from index start and writes them from index startTarget. Input is in degrees;
	 * output has the false coordinates added. For lat 0 at the central meridian, A, tanlat and m
	 * are all 0, so the result is exactly (fcoords.x, fcoords.y).
	 */
	public void forward(double[] lons, double[] lats, int n, int start, int startTarget, double[] easts, double[] norths) {
		double hpi = Math.PI / 2.0;
		final double deg2rad = Math.PI / 180.0;
		for (int i = 0; i < n; i++) {
			double lat = lats[start + i];
			double lon = lons[start + i];
			// The range test is done in degrees, before conversion. Points outside 84S to 80N get
			// NaN in both outputs and are not projected.
			if (lat < -84 || lat > 80) {
				easts[i + startTarget] = Double.NaN;
				norths[i + startTarget] = Double.NaN;
				continue;
			}
			// Convert degrees to radians
			lat *= deg2rad;
			lon *= deg2rad;
			// Variables
			double x = 0;
			double y = 0;
			// Meridional distance of the latitude origin
			double M0 = 0.0;
			double M;
			double m;
			// Trig functions needed
			double coslat, sinlat, sinlat2, coslat2;
			// Further variables required by the projection
			double tanlat, N, C, C2, T, T2, A, A2, A3, A4, A5, A6;
			// Recompute latitude sines etc.
			coslat = Math.cos(lat);
			sinlat = Math.sin(lat);
			sinlat2 = sinlat * sinlat;
			coslat2 = coslat * coslat;
			// Special case for latitude = +/- PI/2
			if (lat != hpi && lat != -hpi) {
				tanlat = sinlat / coslat;
				N = ellip.radius / Math.sqrt(1.0 - e2 * sinlat2);
				T = tanlat * tanlat;
				T2 = T * T;
				C = edash2 * coslat2;
				C2 = C * C;
				A = (lon - cm) * coslat;
				A2 = A * A;
				A3 = A2 * A;
				A4 = A3 * A;
				A5 = A4 * A;
				A6 = A5 * A;
				x = A + (1.0 - T + C) * A3 / 6.0 + (5.0 - 18.0 * T + T2 + 72.0 * C - 58.0 * edash2) * A5 / 120.0;
				// Only x is scaled here. y is scaled by k0 below, after the meridional distance
				// has been added.
				x *= k0 * N;
				y = N
						* tanlat
						* (A2 / 2.0 + (5.0 - T + 9.0 * C + 4.0 * C2) * A4 / 24.0 + (61.0 - 58.0 * T + T2 + 600.0 * C - 330.0 * edash2)
								* A6 / 720.0);
			}
			/*
			 * Meridional distance
			 */
			m = mdF1 * lat;
			double sincoslat = sinlat * coslat;
			double sin2lat = 2.0 * sincoslat;
			// Uses sin 4x = 2 sin 2x cos 2x with cos 2x = 2cos^2 x - 1, which avoids another
			// Math.sin call.
			double sin4lat = sin2lat * (4.0 * coslat2 - 2.0);
			// Triple-angle identity applied to 2x: sin 6x = 3 sin 2x - 4 sin^3 2x.
			double sin6lat = 3 * sin2lat - 4 * sin2lat * sin2lat * sin2lat;

			m -= mdF2 * sin2lat;
			m += mdF3 * sin4lat;
			m -= mdF4 * sin6lat;
			// This must match meridianDistance(lat). Both evaluate the same series, so a change to
			// one must be made to the other.
			M = ellip.radius * m;
			/*
			 * M0 might be non-zero if the latitude origin was not at 0 degrees
			 */
			y = k0 * (M - M0 + y);
			// False easting and northing are added last, so the series terms stay relative to the
			// central meridian and the equator.
			easts[i + startTarget] = x + fcoords.x;
			norths[i + startTarget] = y + fcoords.y;

		}
	}

	/**
	 * Inverse of forward. There is no range test here, and the output is in degrees.
	 */
	public void inverse(double[] easts, double[] norths, int n, int start, int startTarget, double[] lons, double[] lats) {
		/*
		 * Inverse transformation of forward
		 */
		double rad2deg = 180d / Math.PI;

		for (int i = 0; i < n; i++) {
			/*
			 * Calculate the meridional distance.
			 */
			// The meridional distance for the latitude origin
			double M0 = 0.0;
			// The meridional distance for the northing coordinate
			double M = M0 + (norths[i + start] - fcoords.y) / k0;

			double phi1 = footpointLatitude(M);

			/*
			 * Compute intermediates values
			 */
			double tanlat;
			double coslat, sinlat;
			double sinlat2, coslat2;
			double N, R, T, C, D1;
			double T2, C2, D2, D3, D4, D5, D6;
			double lat, lon;

			coslat = Math.cos(phi1);
			sinlat = Math.sin(phi1);
			sinlat2 = sinlat * sinlat;
			coslat2 = coslat * coslat;
			tanlat = sinlat / coslat;

			N = ellip.radius / Math.sqrt(1.0 - e2 * sinlat2);
			R = ellip.radius * (1 - e2) / Math.pow(1.0 - e2 * sinlat2, 1.5);
			T = tanlat * tanlat;
			T2 = T * T;

			C = edash2 * coslat2;
			C2 = C * C;

			// Easting offset from the false easting, measured in units of k0 times N at the
			// footpoint latitude.
			D1 = (easts[i + start] - fcoords.x) / (N * k0);
			D2 = D1 * D1;
			D3 = D2 * D1;
			D4 = D3 * D1;
			D5 = D4 * D1;
			D6 = D5 * D1;

			lat = N * tanlat / R
					* (D2 / 2.0 - (5.0 + 3 * T + 10 * C - 4 * C2 - 9 * edash2) * D4 / 24.0 + (61.0 + 90 * T + 298.0 * C + 45.0 * T2
							- 252.0 * edash2 - 3.0 * C2)
							* D6 / 720.0);

			// The series gives a correction that is subtracted from the footpoint latitude.
			lat = phi1 - lat;

			lon = (D1 - (1.0 + 2 * T + C) * D3 / 6.0 + (5.0 - 2.0 * C + 28.0 * T - 3.0 * C2 + 8.0 * edash2 + 24.0 * T2) * D5 / 120.0)
					/ coslat;
			lats[i + startTarget] = lat * rad2deg;
			// The longitude is the central meridian plus the computed offset.
			lons[i + startTarget] = (cm + lon) * rad2deg;
		}
	}

	public String toString() {
		String info = "proj=" + PROJ_PREFIX;
		info += " lon_0=" + getCentralMeridian();
		info += " k_0=" + k0;
		info += " " + getEllipsoid();
		info += " x_0=" + fcoords.x;
		info += " y_0=" + fcoords.y;
		return info;
	}

	// Initialization of constants
	private void calc_consts() {
		// e2 = 2f - f^2. mdF0 already includes the radius, while mdF1 to mdF4 do not; the meridian
		// distance multiplies by the radius separately.
		e2 = 2 * ellip.f - ellip.f * ellip.f;
		// Second eccentricity squared
		edash2 = e2 / (1.0 - e2);
		e4 = e2 * e2;
		e6 = e2 * e2 * e2;
		// Precalculate mdF0, mdF1...
		mdF0 = ellip.radius * (1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256);
		mdF1 = (1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256);
		mdF2 = (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024);
		mdF3 = (15 * e4 / 256 + 45 * e6 / 1024);
		mdF4 = (35.0 / 3072 * e6);
		// Precalculate footpoint latitude constants
		double e2sq = Math.sqrt(1 - e2);
		// e1 = (1 - sqrt(1 - e2)) / (1 + sqrt(1 - e2)) is the base of the footpoint latitude
		// series below.
		double e1 = (1 - e2sq) / (1 + e2sq);
		// e1 2
		double e1_2 = e1 * e1;
		// e1 3
		double e1_3 = e1_2 * e1;
		// e1 4
		double e1_4 = e1_3 * e1;

		fpF0 = (3 * e1 / 2 - 27 * e1_3 / 32);
		fpF1 = (21 * e1_2 / 16 - 55 * e1_4 / 32);
		fpF2 = (151.0 / 96 * e1_3);
		fpF3 = (1097 * e1_4 / 512);
	}

	/**
	 * Returns the extent in which the projection is considered valid.
	 */
	public GeoExtent getValidExtent() {
		// Longitudes within 90 degrees of the central meridian, clipped to -180..180. For example,
		// a meridian of 147 gives 57 to 180, a width of 123. The height of 164 reaches from 84S to
		// 80N.
		double cmerid = getCentralMeridian();
		double validRange = 90.0;
		double min = Math.max(cmerid - validRange, -180.0);
		double max = Math.min(cmerid + validRange, 180.0);
		// latitude range 84S - 80N
		return new GeoExtent(min, -84.0, max - min, 164);
	}

	// Computes the meridional distance for Latitude phi
	private double meridianDistance(double phi) {
		double m = mdF1 * phi;
		m -= mdF2 * Math.sin(2 * phi);
		m += mdF3 * Math.sin(4 * phi);
		m -= mdF4 * Math.sin(6 * phi);
		return ellip.radius * m;
	}

	// Calculates the footpoint latitude for the meridional distance M
	private double footpointLatitude(double M) {
		// M divided by the scaled meridian constant gives mu. The series then corrects mu to the
		// latitude, so M = 0 returns 0.
		double mu = M / mdF0;
		double phi = mu;
		phi += fpF0 * Math.sin(2 * mu);
		phi += fpF1 * Math.sin(4 * mu);
		phi += fpF2 * Math.sin(6 * mu);
		phi += fpF3 * Math.sin(8 * mu);

		return phi;
	}
}
