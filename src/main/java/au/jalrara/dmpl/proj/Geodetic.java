package au.jalrara.dmpl.proj;

import au.jalrara.app.math.Constants;

/**
* A class that implements the geodetic formula for points on an 
* ellipsoid.
* This class contains methods for the computation of compuing the distance
* between two points on an ellipsoid and for the conversion between two
* sets of coordinates by one of the two methods 
* stemming from the solution of the differential equation for minimum 
* distance paths (Robbins and Sodano). 
* All methods are expressed as static methods since 
* no model state is required for any of them
*/

public class Geodetic implements Constants 
{
  /**
   * Series cut-off for inverseRobbins: a further term is added only while the last one added was
   * larger than this many metres.
   */
  protected static final double EABS = 0.0001;
  /**
   * Second cut-off for inverseRobbins, on the last term's size relative to f1 * sig. Both limits
   * must be exceeded for the series to continue.
   */
  protected static final double EPROP = 1.0e-9;
  
  /**
   * Built as (longitude, latitude), as getDxFromDLambda shows, so this point lies on the equator
   * at longitude 90, not at a geographic pole.
   */
  public static final LatLong FALSEPOLE =	new LatLong(90.0, 0.0);
  
  /**Returns the distance in metres between two points on the ellipsoid
   * using the method of Robbins
   * @param p1 the first point
   * @param h1 the heoght of the first point
   * @param p2 the second point
   * @param h2 the height of the second point
   * @param ellip the ellipsoid
   * @return the distance
   */
  public static final double inverseRobbins(LatLong p1, double h1, LatLong p2, double h2, Ellipsoid ellip)
  {
    double x1 = p1.getLongitudeAsRadians();
    double y1 = p1.getLatitudeAsRadians();
  
    double x2 = p2.getLongitudeAsRadians();
    double y2 = p2.getLatitudeAsRadians();
  
    double a = ellip.getMajorAxis();
    double ecs = ellip.getEccentricitySquared();
  
    // Second eccentricity squared, e'^2 = e^2 / (1 - e^2).
    double   eps = ecs / (1.0 - ecs);
  
    double sp1 = Math.sin (y1);
    double sp2 = Math.sin (y2);
  
    // Prime-vertical radius of curvature N at each latitude, in the units of the major axis.
    double f1 = a / Math.sqrt (1.0 - ecs * sp1 * sp1);
    double f2 = a / Math.sqrt (1.0 - ecs * sp2 * sp2);
  
    double cp1 = Math.cos (y1);
  
    double cdl = Math.cos (x2 - x1);
    double sdl = Math.sin (x2 - x1);
  
    double t = ((1.0 - ecs) * sp2 + ecs * sp1 * f1 / f2) / Math.cos (y2);
    
    double tau1 = (cp1 * t) - (sp1 * cdl);
    double chi = Math.sqrt ((tau1 * tau1) + (sdl * sdl));
    double sig = Math.asin (chi / Math.sqrt (1.0 + (t * t)));
    double caz = tau1 / chi;
  
    // dum is cos(lat1) times the cosine of the azimuth, and h2a = e'^2 * dum^2. Every later term
    // uses h2a.
    double dum = cp1 * caz;
    double h2a = (dum * dum) * eps;
    double dum1 = f1 * sig;
    double dums = dum1;
    double sigp = sig * sig;
    // First correction relative to f1 * sig. The factor 0.1666... is 1/6, and the later factors
    // are 1/8, 1/120 and 1/48.
    double dum3 = -sigp * h2a * (1.0 - h2a) * 0.16666666666666666;
    double dum2 = dum1 * dum3;
    dums += dum2;
  
    // Each further term is computed only when the previous term was above EABS metres and above
    // EPROP relative, so short lines stop after one or two terms.
    if (Math.abs (dum2) > EABS &&
        Math.abs (dum3) > EPROP)
    {
      sigp = sigp * sig;
      double gh =  sp1 * dum * eps;
      dum3 = 0.125 * sigp * gh * (1.0 - 2.0 * h2a);
      dum2 = dum1 * dum3;
      dums += dum2;
  
      if (Math.abs (dum2) > EABS &&
          Math.abs (dum3) > EPROP)
      {
          sigp = sigp * sig;
          double g2 = sp1 * sp1 * eps;
          dum3 = sigp * (h2a * (4.0 - 7.0 * h2a) -
                            3.0 * g2 * (1.0 - 7.0 * h2a)) * 0.008333333333333333;
          dum2 = dum1 * dum3;
          dums += dum2;
  
          if (Math.abs (dum2) > EABS &&
              Math.abs (dum3) > EPROP)
          {
              sigp = sigp * sig;
              dum3 = -sigp * gh * 0.020833333333333332;
              dum2 = dum1 * dum3;
              dums += dum2;
          }
      }
    }
  
    // Scales by 1 + mean height / mean N. For example, heights of 100 and 300 m with N near 6.4e6
    // m enlarge the distance by about 1 part in 32000.
    dums *= 1 + (h1 + h2) / (f1 + f2);
    // Adds the height difference as a perpendicular leg. With both heights zero the result is just
    // |dums|.
    return Math.sqrt (dums * dums + (h1 - h2) * (h1 - h2));
  }
  /** Given a location on the ellipsoid with an azimuth, and a distance
  * compute the location a distance along another point.
  * This is a direct solution to the geodetic problem using the Sodano/Sodanos 
  * method
  * @param p1 the initial location
  * @param azd1 the initial azimuth of the solution
  * @param s the distance along the solution
  * @param ellip the earth ellipsoid
  * @return the location of the destination point
  */
  public static final LatLong sodanos(LatLong p1, double azd1, double s, Ellipsoid ellip)
  {
    double x1 = p1.getLongitudeAsRadians();
    double y1 = p1.getLatitudeAsRadians();
  
    double a = ellip.getMajorAxis();
    double e2 = ellip.getEccentricitySquared();
  
    // The azimuth is given in degrees. Its sine is the east component, so 0 heads north and 90
    // heads east, as getDPhiFromDy and getDLambdaFromDx use it.
    double az1 = azd1 * DEG2RAD;
  
    double e4 = e2*e2,e22 = e2/2;
    double e24 = e2/4;
    // k = 1 - b/a is the flattening, because b/a = sqrt(1 - e^2). Below, b is the semi-minor axis.
    double k = 1 - Math.sqrt(1 - e2);
    double k2 = k*k;
  
    double b = a*(1-k);
    
    // Reduced latitude, with tan(beta) = (1 - k) tan(latitude). The second atan2 argument is
    // positive, so beta stays within [-90, 90] degrees.
    double beta1 = Math.atan2(Math.tan(y1),1/(1-k));
    double sinbeta1 = Math.sin(beta1);
    double sin2beta1 = sinbeta1*sinbeta1;
    double cosbeta1 = Math.cos(beta1);
    double saz = Math.sin(az1);
    double caz = Math.cos(az1);
    // cosbeta0 stays the same along the whole line and scales the longitude correction further
    // down.
    double cosbeta0 = cosbeta1*saz;
    
    double g = cosbeta1*caz;
    double m1 = (1+e22*sin2beta1)*(1-cosbeta0*cosbeta0);
    // First estimate of the arc on an auxiliary sphere of radius b. Terms term1 to term5 refine it
    // with e^2 and e^4 corrections.
    double phis = s/b;
    double sinphis = Math.sin(phis);
    double cosphis = Math.cos(phis);
    double cos2phis = cosphis*cosphis;
    double a1 = (1+e22*sin2beta1)*(sin2beta1*cosphis + g*sinbeta1*sinphis);
    double term1 = a1 * (-e22*sinphis);
    double term2 = m1 * (-e24*phis + (e24*sinphis*cosphis));
    double term3 = a1*a1 * (5*e4/8*sinphis*cosphis);
    double term4 = m1*m1*(11*e4/64*phis - 13*e4/64*sinphis*cosphis - e4/8*phis*cos2phis + 5*e4/32*sinphis*cos2phis*cosphis);
    double term5 = a1*m1*(3*e4/8*sinphis + e4/4*phis*cosphis - 5*e4/8*sinphis*cos2phis);
  
    double phi0 = phis + term1 + term2 + term3 + term4 + term5;
    double sinphi0 = Math.sin(phi0);
    double cosphi0 = Math.cos(phi0);
    // v is the longitude change on the auxiliary sphere. omega below converts it to the ellipsoid.
    double v = Math.atan2(sinphi0*saz,cosbeta1*cosphi0 - sinbeta1*sinphi0*caz);
    
    term1 = -k*phis;
    term2 = a1*(3*k2/2 * sinphis);
    term3 = m1*(3*k2/4*phis-3*k2/4*sinphis*cosphis);
    double omega = v + (term1 + term2 + term3)*cosbeta0;
    
    double sinbeta2 = sinbeta1*cosphi0 + g*sinphi0;
    term1 = cosbeta0;
    term2 = g*cosphi0-sinbeta1*sinphi0;
    // Taken as a root, so it is never negative. At a pole it is zero, and atan2 of the resulting
    // infinite ratio still gives +/-90 degrees.
    double cosbeta2 = Math.sqrt(term1*term1 + term2*term2);
    
    // The longitude is x1 + omega without wrapping, so it may fall outside [-180, 180]. The
    // latitude converts the reduced value back to geodetic.
    return new LatLong(RAD2DEG*(x1+omega), RAD2DEG * Math.atan2(sinbeta2/cosbeta2, (1-k)));      
  }
  
  /** The solution to the inverse geodetic problem for computing
  * the distance between two points on an ellipsoid using the
  * Sodano/Sodanos technique
  * @param p1 the first point
  * @param p2 the second point
  * @param ellip the earth ellipsoid
  * @return the distance in metres
  */
  public static final double inverseSodanos(LatLong p1, LatLong p2, Ellipsoid ellip)
  {
      double x1 = p1.getLongitudeAsRadians();
      double y1 = p1.getLatitudeAsRadians();
      double x2 = p2.getLongitudeAsRadians();
      double y2 = p2.getLatitudeAsRadians();
    
      double a = ellip.getMajorAxis();
      double e2 = ellip.getEccentricitySquared();
  
      double k = 1 - Math.sqrt(1 - e2);
      // Series coefficients in powers of the flattening k, truncated at k^2.
      double f1 = k+k*k,f2 = (k*k)/2,f3 = (k+k*k)/2, f4 = (k*k)/8,f5 = (k*k)/16;
      double beta1 = Math.atan2(Math.tan(y1), 1.0/(1.0-k));
      double beta2 = Math.atan2(Math.tan(y2), 1.0/(1.0-k));
      double sinbeta1 = Math.sin(beta1);
      double sinbeta2 = Math.sin(beta2);
      double cosbeta1 = Math.cos(beta1);
      double cosbeta2 = Math.cos(beta2);
  
      double omega = x2-x1;
      double sinomega = Math.sin(omega);
      double cosomega = Math.cos(omega);
  
      double b = a*(1-k);
      
      double term1 = sinomega*cosbeta2;
      double term2 = sinbeta2*cosbeta1 - sinbeta1*cosbeta2*cosomega;
      // sinphi is the sine of the arc between the two reduced-latitude points on the auxiliary
      // sphere.
      double sinphi = Math.sqrt(term1*term1 + term2*term2);
      double cosphi = sinbeta1*sinbeta2 + cosbeta1*cosbeta2*cosomega;
      double phi = Math.atan2(sinphi, cosphi);
      double tanphi = sinphi/cosphi; 
      
      if (phi == 0.0) return 0.0;
      // c is the sine of the azimuth where the line crosses the equator, and m = 1 - c^2.
      double c = cosbeta1*cosbeta2*sinomega/sinphi, m = 1-c*c;
  
      term1 = phi*(1+f1);
      term2 = sinbeta1*sinbeta2 * (f1*sinphi - f2*phi*phi/sinphi);
      double term3 = m * (-phi*f3 - f3*sinphi*cosphi + f2*phi*phi/tanphi);
      double term4 = sinbeta1*sinbeta2*(sinbeta1*sinbeta2) * ( -f2*sinphi*cosphi);
      double term5 = m*m * (f5*phi + f5*sinphi*cosphi - f2*phi*phi/tanphi - f4*sinphi*cosphi*cosphi*cosphi);
      double term6 = sinbeta1*sinbeta2*m*(f2*phi*phi/sinphi + f2*sinphi*cosphi*cosphi);
    
      // The bracket is an angle in radians on the auxiliary sphere. Multiplying by the semi-minor
      // axis b gives metres.
      return b * (term1 + term2 + term3 + term4 + term5 + term6); // distance s
  }
  
  /** Return an array of two values for the initial and final azimuth
  * for the computed geodetic line between two points
  * @param p1 the initial point
  * @param p2 the second point
  * @param ellip the reference ellipsoid
  * @return the array of azimuths [az1,az2]
  */
  public static double[] inverseSodanosAngles(LatLong p1, LatLong p2, Ellipsoid ellip)
  {
    double x1 = p1.getLongitudeAsRadians();
    double y1 = p1.getLatitudeAsRadians();
    double x2 = p2.getLongitudeAsRadians();
    double y2 = p2.getLatitudeAsRadians();
  
    // Only e^2 is needed here, because the azimuths do not depend on the ellipsoid's size.
    double e2 = ellip.getEccentricitySquared();
    double k = 1 - Math.sqrt(1 - e2);
    double f1 = k+k*k,f2 = (k*k)/2;
    double beta1 = Math.atan2(Math.tan(y1), 1.0/(1.0-k));
    double beta2 = Math.atan2(Math.tan(y2), 1.0/(1.0-k));
    double sinbeta1 = Math.sin(beta1);
    double sinbeta2 = Math.sin(beta2);
    double cosbeta1 = Math.cos(beta1);
    double cosbeta2 = Math.cos(beta2);
  
    double omega = x2-x1;
    double sinomega = Math.sin(omega);
    double cosomega = Math.cos(omega);
  
    double term1 = sinomega*cosbeta2;
    double term2 = sinbeta2*cosbeta1 - sinbeta1*cosbeta2*cosomega;
    double sinphi = Math.sqrt(term1*term1 + term2*term2);
    double cosphi = sinbeta1*sinbeta2 + cosbeta1*cosbeta2*cosomega;
    double phi = Math.atan2(sinphi, cosphi);
    double tanphi = sinphi/cosphi; 
    double c = cosbeta1*cosbeta2*sinomega/sinphi, m = 1-c*c;
  
    term1 = f1 * phi;
    term2 = sinbeta1*sinbeta2 * (-f2*sinphi - k*k*phi*phi/sinphi);
    double z = m * (-5*f2/2*phi + f2/2*sinphi*cosphi + k*k*phi*phi/tanphi);
    
    // v corrects the longitude difference from the ellipsoid to the auxiliary sphere before the
    // spherical triangle is solved.
    double v = omega + c * (term1 + term2 + z);
    double sinv = Math.sin(v);
    double cosv = Math.cos(v);
    // Both azimuths come from atan2 in degrees, in [-180, 180]. az2 is the direction of the line
    // at p2.
    double az1 = RAD2DEG * Math.atan2(sinv*cosbeta2, sinbeta2*cosbeta1 - cosv*sinbeta1*cosbeta2);
    double az2 = RAD2DEG * Math.atan2(sinv*cosbeta1, sinbeta2*cosbeta1*cosv - sinbeta1*cosbeta2);
    return new double[]{az1,az2};    
  }
  
  /**
  * Return the distance to the great circle between two points on the
  * sphere - this is for comparison to the more refined computation 
  * for ellipsoids
  * @param p1 point one
  * @param p2 point two
  * @return the distance in metres between the two points
  */
  public static final double gcDistance(LatLong p1, LatLong p2)
  {
    double x1 = p1.getLongitudeAsRadians();
    double y1 = p1.getLatitudeAsRadians();
  
    double x2 = p2.getLongitudeAsRadians();
    double y2 = p2.getLatitudeAsRadians();
  
    // Exactly equal points return zero here, since rounding could push the acos argument just
    // above 1 and give NaN.
    if (x1 == x2 && y1 == y2) return 0.0;
  
    // if ellipsoid is a sphere
    final double a = 6366707.019493707;
    // Spherical law of cosines with a fixed radius, so no ellipsoid is consulted.
    double c = Math.acos(Math.sin(y1)*Math.sin(y2)+Math.cos(y1)*Math.cos(y2)*Math.cos(x2-x1));
    return a * c;
  }

  /**Return the distance to the forward point when moving from the
  * point lambda degrees along a parallel
  * @param p the current point
  * @param dlambda the change in longitude
  * @return the distance to the forward point
  */
  public static final double getDxFromDLambda(LatLong p, double dlambda)
  {
    // The constructor takes (longitude, latitude). The step is in degrees, and the distance is
    // measured on the "sphere" ellipsoid, which is looked up on every call.
    LatLong fp = new LatLong((p.getLongitude() + dlambda), p.getLatitude());
    return Geodetic.inverseSodanos(p, fp, Ellipsoids.find("sphere")); 
  }
  
  /**Return the distance to the forward point when moving from the
  * point dphi parallels along a meridian
  * @param p the current point
  * @param dphi the change in parallel
  * @return the distance to the forward point
  */
  public static final double getDyFromDPhi(LatLong p, double dphi)
  {
    LatLong fp = new LatLong(p.getLongitude(), p.getLatitude() + dphi);
    return Geodetic.inverseSodanos(p, fp, Ellipsoids.find("sphere")); 
  }

  /**Return the change in longitude to reach a distance point dx along the
  * east/west direction
  * @param p the current point
  * @param dx the distance along the east direction
  * @return the change in longitude 
  */
  public static final double getDLambdaFromDx(LatLong p, double dx)
  {
    LatLong fp = Geodetic.sodanos(p, 90.0, dx, Ellipsoids.find("sphere")); 
    return fp.getLongitude() - p.getLongitude();
  }

  /**Return the change in latitude to reach a distance dy along the
  * north/south direction
  * @param p the current point
  * @param dy the distance along the north direction
  * @return the change in latitude 
  */
  public static final double getDPhiFromDy(LatLong p, double dy)
  {
    LatLong fp = Geodetic.sodanos(p, 0.0, dy, Ellipsoids.find("sphere")); 
    return fp.getLatitude() - p.getLatitude();
  }

  /**Return the change in latitude to reach a distance dy along the
  * north/south direction from the false pole
  * @param dy the distance from the false pole
  * @return the change in latitude 
  */
  public static final double getFPoleDPhiFromDy(double dy)
  {
    LatLong fp = Geodetic.sodanos(FALSEPOLE, 0.0, dy, Ellipsoids.find("sphere")); 
    return fp.getLatitude() - FALSEPOLE.y;
  }

  /**Return the change in longitude to reach a distance dx along the
  * east/west direction from the false pole
  * @param dx the distance from the false pole
  * @return the change in longitude 
  */
  public static final double getFPoleDLambdaFromDx(double dx)
  {
    LatLong fp = Geodetic.sodanos(FALSEPOLE, 90.0, dx, Ellipsoids.find("sphere")); 
    return fp.getLongitude() - FALSEPOLE.x;
  }
  
  /**Rotate a point into the coordinate system of a repositioned pole
  * @param e the point to rotate
  * @param p the repositioned pole
  * @return the rotated point
  */
  public static final LatLong forwardSphericalRotation(LatLong e, LatLong p)
  {
    double[] lon = new double[]{e.getLongitude()};
    double[] lat = new double[]{e.getLatitude()};
    // The input arrays also serve as output. This works because each index is read before it is
    // written.
    forwardSphericalRotation(lon, lat, 1, p, lon, lat);
    return new LatLong(lon[0], lat[0]);
  }
    
  /**Rotate points into the coordinate system of a repositioned pole
  * @param elons the input longitude array
  * @param elats the input latitude array
  * @param n the number of points in elons and elats
  * @param p the repositioned pole
  * @param alons the output array for transformed longitudes
  * @param alats the output array for transformed latitudes
  */
  public static final void forwardSphericalRotation(double[] elons, double[] elats, int n,
                       LatLong p, double[] alons, double[] alats)
  {
    double plon = p.getLongitudeAsRadians();
    double plat = p.getLatitudeAsRadians();
  
    double sinplat = Math.sin(plat);
    double cosplat = Math.cos(plat);
                              
    double elon,elat,dl;
    double sindl, cosdl;
  
    // Only the first n entries are used, so all four arrays must hold at least n values.
    for (int i = 0; i < n; i++) 
    {
      elon = elons[i]*DEG2RAD;
      elat = elats[i]*DEG2RAD;
      dl = elon-plon;
      sindl = Math.sin(dl);
      cosdl = Math.cos(dl);
      // Taking 2*pi minus the atan2 result puts output longitudes in [180, 540] degrees,
      // unwrapped. inverseSphericalRotation undoes this step first.
      alons[i] = RAD2DEG*(2*Math.PI-Math.atan2(sindl,cosplat*Math.tan(elat)-sinplat*cosdl));
      alats[i] = RAD2DEG*Math.asin(Math.sin(elat)*sinplat+Math.cos(elat)*cosplat*cosdl);
    }        
  }
  
  /**Rotate a point from the coordinate system of a repositioned pole back
  * to geographic coordinates
  * @param a the rotated point
  * @param p the repositioned pole
  * @return the point in geographic coordinates
  */
  public static final LatLong inverseSphericalRotation(LatLong a, LatLong p)
  {
    double[] lon = new double[]{a.getLongitude()};
    double[] lat = new double[]{a.getLatitude()};
    inverseSphericalRotation(lon, lat, 1, p, lon, lat);
    return new LatLong(lon[0], lat[0]);
  }
  
  /**Rotate points from the coordinate system of a repositioned pole back
  * to geographic coordinates
  * @param alons the alon input array
  * @param alats the alat input array
  * @param n the number of points in alons and alats
  * @param p the repositioned pole
  * @param elons the elon output array for transformed longitudes
  * @param elats the output array for latitudes
  */
  public static final void inverseSphericalRotation(double[] alons, double[] alats, int n,
                        LatLong p, double[] elons, double[] elats)
  {
    double plon = p.getLongitudeAsRadians();
    double plat = p.getLatitudeAsRadians();
  
    double sinplat = Math.sin(plat);
    double cosplat = Math.cos(plat);
                               
    double alon,alat,cosalon;
  
    for (int i = 0; i < n; i++) 
    {
      // Reverses the 2*pi - x step of forwardSphericalRotation. The pole longitude is added back
      // without wrapping.
      alon = 2*Math.PI-alons[i]*DEG2RAD;
      alat = alats[i]*DEG2RAD;
      cosalon = Math.cos(alon); 
      elons[i] = RAD2DEG*(Math.atan2(Math.sin(alon), cosplat*Math.tan(alat)-sinplat*cosalon)+plon);
      elats[i] = RAD2DEG*Math.asin(sinplat*Math.sin(alat)+cosplat*Math.cos(alat)*cosalon);
    }
  }  
     
  /**A test harness
  * @param args the command line arguments
  */
  public static void main(String[] args)
  {
    LatLong p1 = new LatLong(150, -30);
    LatLong p2 = new LatLong(151, -80);
    Ellipsoid e = Ellipsoids.find("agd66");
    double rdist = Geodetic.inverseRobbins(p1, 0, p2, 0, e);
    double sdist = Geodetic.inverseSodanos(p1, p2, e);
    double[] az = Geodetic.inverseSodanosAngles(p1, p2, e);
    double gcdist = Geodetic.gcDistance(p1, p2);
    System.out.println("Robbins distance = " + rdist);
    System.out.println("Sodanos distance = " + sdist);
    System.out.println("Sodanos angles = " + az[0] + " " + az[1]);
    System.out.println("Greate circle distance = " + gcdist);
  
    LatLong np = Geodetic.sodanos(p1, 315, 1000000, e);
    System.out.println("Sodanos computed position = " + np);
  
    // test the transformation of points
  
    int ni = 5,nj = 5;
    double[] elats = new double[ni*nj],elons = new double[ni*nj];
    double[] alats = new double[ni*nj],alons = new double[ni*nj];
    // Longitude 0, latitude 90.
    LatLong pole = new LatLong(0,90);
    for (int j = 0; j < nj; j++) 
      for (int i = 0; i < ni; i++)
      {
        elons[i+j*ni] =110.0+ i*10;
        elats[i+j*ni] = -50.0+j*10;
      }
  
    Geodetic.forwardSphericalRotation(elons, elats, ni*nj, pole, alons, alats);
    // Overwrites alons and alats in place, so dlon and dlat below are the round-trip differences.
    Geodetic.inverseSphericalRotation(alons, alats, ni*nj, pole, alons, alats);
    
    for (int j = 0; j < nj; j++) 
      for (int i = 0; i < ni; i++)
      {
        double dlon = Math.abs(elons[i+j*ni]-alons[i+j*ni]);
        double dlat = Math.abs(elats[i+j*ni]-alats[i+j*ni]);
        System.out.print(i+" "+j+" = "+elons[i+j*ni]+" "+elats[i+j*ni]);
        System.out.println(" "+dlon+" "+dlat); 
      }
  
  }   
  
}
