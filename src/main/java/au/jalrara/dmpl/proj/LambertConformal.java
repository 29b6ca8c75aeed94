package au.jalrara.dmpl.proj;

import java.io.Serializable;

/**
 * Produces a Lambert Conformal Conic projection.
 * This projection supports accurate opoeration of both inverse and forward transformations.
 */
public class LambertConformal extends MapProjection implements Serializable {

  public static final String PROJ_PREFIX  = "lcc";
	/**
	 * All angles are held in radians; the constructors and setters convert from degrees and the
	 * getters convert back.
	 */
	protected double cm;
	protected double phi0;
	protected double phi1;
	protected double phi2;
	protected boolean computePhi0;
	
	private double e;
	private double e2;
	private double e4;
	private double e6;
	private double e8;
	double cosphi1;
	double cosphi2;
	double sinphi0;
	double sinphi1;
	double sinphi2;
	double m1;
	double m2;
	double t0;
	double t1;
	double t2;
	/**
	 * Cone constant n. Its sign sets which pole the cone opens toward, and inverse handles the
	 * sign.
	 */
	protected double nn;
	double F;
	protected double rho0;
	double A;
	double B;
	protected double C;
	double D;

	/**
	 * Construct a LambertConformal projector.
	 * @param cm central meridian, in degrees
	 * @param phi1 first standard parallel, in degrees
	 * @param phi2 second standard parallel, in degrees
	 */
	public LambertConformal(double cm, double phi1, double phi2) {
		this.cm = cm * DEG2RAD;
		this.phi1 = phi1 * DEG2RAD;
		this.phi2 = phi2 * DEG2RAD;
		// The origin latitude is derived in calc_consts as asin(nn), not taken from the caller.
		computePhi0 = true;
		calc_consts();
	}
	
	/**
	 * Construct a LambertConformal projector.
	 * @param cm central meridian, in degrees
	 * @param phi0 Origin latitude where scale is correct
	 * @param phi1 first standard parallel, in degrees
	 * @param phi2 second standard parallel, in degrees
	 */
	public LambertConformal(double cm, double phi0, double phi1, double phi2) {
		this.cm = cm * DEG2RAD;
		this.phi0 = phi0 * DEG2RAD;
		this.phi1 = phi1 * DEG2RAD;
		this.phi2 = phi2 * DEG2RAD;
		computePhi0 = false;
		calc_consts();
	}
	
	/**
	 * Return the longitude of the central meridian.
	 */
	public double getCentralMeridian() {return cm * RAD2DEG;}
	/**
	 * Set the central meridian.
	 * @param lng central meridian longitude
	 */
	public void setCentralMeridian(double lng) {cm = lng * DEG2RAD;calc_consts();}
		
  /**
   * Replaces the cone constant without recomputing F or rho0; any later calc_consts call
   * overwrites it.
   */
  protected void setNN(double nn) {
    this.nn = nn;
  }
	
	/**
	 * Return the origin latitude, where scale is true. 
	 */
	public double getOriginLatitude() {return phi0 * RAD2DEG;}
	/**
	 * Sets the latitude of projection origin.  The origin latitude is
	 * recomputed from the standard parallels, so this value is not used in
	 * carrying out the forward and reverse conversions.
	 */
	public void setOriginLatitude(double lat) {
		phi0 = lat * DEG2RAD;
		// Setting computePhi0 makes calc_consts replace the value just stored with asin(nn).
		computePhi0 = true;
    calc_consts();
	}
	
	/**
	 * Return the latitude of the first standard parallel.
	 */
	public double getFirstStandardParallel() {return phi1 * RAD2DEG;}
	/**
	 * Set the first standard parallel.
	 * @param lat first standard parallel
	 */
	public void setFirstStandardParallel(double lat) {phi1 = lat * DEG2RAD;calc_consts();}	
	
	/**
	 * Return the latitude of the second standard parallel.
	 */
	public double getSecondStandardParallel() {return phi2 * RAD2DEG;}
	/**
	 * Set the second standard parallel.
	 * @param lat second standard parallel
	 */
	public void setSecondStandardParallel(double lat) {phi2 = lat * DEG2RAD;calc_consts();}	
		
	/**
	 * Encode the LambertConformal to the standard map projection string format.
	 * @see MapProjection
	 */
	public String toString() {
		String info = "proj="+PROJ_PREFIX;
		info += " lon_0="+getCentralMeridian();
		if (!computePhi0) {
			info += " lat_0=" + getOriginLatitude();
			info += " lat_1=" + getFirstStandardParallel();
			info += " lat_2=" + getSecondStandardParallel();
		} else {
			info += " lat_0=" + getFirstStandardParallel();
			info += " lat_1=" + getSecondStandardParallel();
		}
		info += " "+getEllipsoid();
    info += " x_0="+fcoords.x;
    info += " y_0="+fcoords.y;
		return info;
	}

	/**
	 * Set the Ellipsoid and recompute the projection constants.
	 * @param el ellipsoid object
	 */
	public void setEllipsoid(Ellipsoid el) {
		super.setEllipsoid(el);
		calc_consts();
	}
	
	/**
	 * Must rerun whenever the ellipsoid, a standard parallel, the central meridian or the origin
	 * changes, and each setter here calls it. Equal standard parallels give a tangent cone, where
	 * nn is the sine of that parallel.
	 */
	protected void calc_consts() {
		// Squared eccentricity from flattening: e2 = 2f - f*f, about 0.00669438 for f =
		// 1/298.257223563.
		e2 = 2.0 * ellip.f - ellip.f * ellip.f;
		e = Math.sqrt(e2);
		e4 = e2*e2;
		e6 = e2*e2*e2;
		e8 = e4*e4;
		cosphi1 = Math.cos(phi1);
		cosphi2 = Math.cos(phi2);
		sinphi1 = Math.sin(phi1);
		sinphi2 = Math.sin(phi2);
		double x;
		x = 1.0 - e2 * sinphi1 * sinphi1;
		m1 = cosphi1 / Math.sqrt(x);
		x = 1.0 - e2 * sinphi2 * sinphi2;
		m2 = cosphi2 / Math.sqrt(x);
		// t is tan(pi/4 - phi/2) with the ellipsoid correction, written as the square root of its
		// square.
		x = (1.0 - sinphi1)/(1.0+sinphi1) * Math.pow((1.0 + e * sinphi1)/(1.0 - e * sinphi1), e);
		t1 = Math.sqrt(x);
		x = (1.0 - sinphi2)/(1.0+sinphi2) * Math.pow((1.0 + e * sinphi2)/(1.0 - e * sinphi2), e);
		t2 = Math.sqrt(x);
		nn = (phi1 == phi2) ? sinphi1 : Math.log(m1/m2)/Math.log(t1/t2);
		if (computePhi0) {
			// With a computed origin, sin(phi0) equals the cone constant.
			sinphi0 = nn;
			phi0 = Math.asin(sinphi0);
		} else {
			sinphi0 = Math.sin(phi0);
		}
		x = (1.0 - sinphi0)/(1.0+sinphi0) * Math.pow((1.0 + e * sinphi0)/(1.0 - e * sinphi0), e);
		t0 = Math.sqrt(x);
		F = m1/(nn * Math.pow(t1, nn));
		rho0 = ellip.radius * F * Math.pow(t0, nn);
		double oA = e2/2.0+5.0*e4/24.0+e6/12.0+13.0*e8/360.0;
		double oB = 7.0*e4/48.0+29.0*e6/240.0+811.0*e8/11520.0;
		double oC = 7.0*e6/120.0+81.0*e8/1120.0;
		double oD = 4279.0*e8/161280.0;
		// Folds the series in sin 2x, sin 4x, sin 6x and sin 8x into sin 2x times a cubic in cos
		// 2x. It uses sin 4x = 2 sin 2x cos 2x, sin 6x = sin 2x (4 cos^2 2x - 1) and sin 8x = sin
		// 2x (8 cos^3 2x - 4 cos 2x), and inverse evaluates the cubic in nested form.
		A = oA - oC;
		B = 2.0 * oB - 4.0 * oD;
		C = 4.0 * oC;
		D = 8.0 * oD;
	}

	/**
	 * Reproject (forward) a list of Longitude/Latitude pairs to 
	 * Easting/Northing pairs.
	 */
	public void forward(double lons[], double lats[], int npts, double easts[], double norths[]) {
		forward(lons, lats, npts, 0, 0, easts, norths);
	}

	/**
	 * Reproject (inverse) a list of Easting/Northing pairs to 
	 * Longitude/Latitude pairs.
	 */
	public void inverse(double easts[], double norths[], int npts, double lons[], double lats[]) {
    inverse(easts, norths, npts, 0, 0, lons, lats);
	}

	/**
	 * Reproject (inverse) a list of Easting/Northing pairs to 
	 * Longitude/Latitude pairs.
	 */
	public void inverse(double easts[], double norths[], int npts, int startSource, double lons[], double lats[]) {
    inverse(easts, norths, npts, startSource, startSource, lons, lats);
	}

	/**
	 * Reproject (forward) a list of Longitude/Latitude pairs to 
	 * Easting/Northing pairs.
	 */
	public void forward(double lons[], double lats[], int npts, int startSource, double easts[], double norths[]) {
    forward(lons, lats, npts, startSource, startSource, easts, norths);
	}

	/**
	 * Reproject (forward) a list of Longitude/Latitude pairs to 
	 * Easting/Northing pairs.
	 */
	public void forward(double lons[], double lats[], int npts, int startSource, int startTarget, double easts[], double norths[]) {
		double lat,lon,theta,rho,t,sinlat,esinlat;
		for (int i=0;i<npts;i++) {
			lat = lats[startSource+i] * DEG2RAD;
			lon = lons[startSource+i] * DEG2RAD;
			// The longitude difference is used as given and is not wrapped into -180..180.
			theta = nn * (lon - cm);
			sinlat = Math.sin(lat);
			esinlat = e*sinlat;
			t = Math.sqrt((1.0 - sinlat)/(1.0+sinlat) * Math.pow((1.0 + esinlat)/(1.0 - esinlat), e));
			rho = ellip.radius * F * Math.pow(t, nn);
			// Results are offset by the false coordinates, and northing is measured from the
			// origin radius rho0.
			easts[startTarget+i] = rho * Math.sin(theta) + fcoords.x;
			norths[startTarget+i] = rho0 - rho * Math.cos(theta) + fcoords.y;
		}
	}

	/**
	 * Reproject (inverse) a list of Easting/Northing pairs to 
	 * Longitude/Latitude pairs.
	 */
	public void inverse(double easts[], double norths[], int npts, int startSource, int startTarget, double lons[], double lats[]) {
		double theta,rho,t,s,x,y,cosphi,sinphi,phi;
		double hpi = Math.PI/2.0;
		for (int i=0;i<npts;i++) {
			// For a negative cone constant both rho and the atan2 arguments are negated, so theta
			// lands in the right quadrant.
			s = nn >= 0.0 ? 1:-1;
			x = easts[startSource+i] - fcoords.x;
			y = rho0 - (norths[startSource+i] - fcoords.y);
			rho = s * Math.sqrt(x*x + y*y);
			t = Math.pow((rho/(ellip.radius * F)), (1.0/nn));
			theta = Math.atan2(s*x,s*y);
			// This gives the conformal latitude from t; the next step adds the series correction
			// to reach geodetic latitude.
			phi = hpi - 2.0 * Math.atan(t);
			sinphi = Math.sin(2.0 * phi);
			cosphi = Math.cos(2.0 * phi);
			phi += sinphi * (A + cosphi * (B + cosphi * (C + D * cosphi)));
			lats[startTarget+i] = phi * RAD2DEG;
			// Longitudes are returned unnormalized, as cm plus theta/nn in degrees.
			lons[startTarget+i] = (theta/nn + cm) * RAD2DEG;
		}
	}

}
