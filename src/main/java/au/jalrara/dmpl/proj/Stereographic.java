package au.jalrara.dmpl.proj;

import java.io.Serializable;

/**
 * Implements "Stereographic" projections using Maling 1992/1997. Polar and oblique viewpoints are supported, depending on the origin
 * latitude. The scale factor is the ratio between the unit distance and the map distance, not true scale. The default scale factor is
 * unity.
 */
public class Stereographic extends MapProjection implements Serializable {
    /**
     * The projection keyword that also begins the toString output, "proj=stere".
     */
    public static final String PROJ_PREFIX = "stere";

    /* Standard stuff */
    private double cm;

    private double lat0;

    /**
     * k0 multiplies every radius term in both directions; it is 1 unless given.
     */
    private double k0;

    /**
     * Holds the first eccentricity. It is 0 on a sphere, which makes the conformal latitude equal
     * the geodetic latitude.
     */
    private double e;

    /* Unitary constant */
    private double hpi = Math.PI / 2;

    /**
     * Holds π/4, used in the polar tangent term.
     */
    private double qpi = Math.PI / 4;

    /* Tolerance level */
    private static final double tol = 1E-6;

    /**
     * Create a Stereographic projection with the specified central meridian and origin latitude. The units of the source
     * values are degrees; the units of the result are metres.
     * 
     * @param cm the central meridian for the projection
     * @param lat0 the latitude origin for the projection
     */
    public Stereographic(double cm, double lat0) {
        // The scale factor defaults to 1, which toString then omits.
        this(cm, lat0, 1);
    }

    /**
     * Create a Stereographic projection with the specified central meridian, origin latitude and scale factor. The units
     * of the source values are degrees; the units of the result are metres.
     * 
     * @param cm the central meridian for the projection
     * @param lat0 the latitude origin for the projection
     * @param k0 the scale factor for the projection
     */
    public Stereographic(double cm, double lat0, double k0) {
        // Angles are stored in radians; only the accessors use degrees.
        this.cm = cm * Math.PI / 180.0;
        this.lat0 = lat0 * Math.PI / 180.0;
        this.k0 = k0;

        /* Constants */
        calc_consts();
    }

    /**
     * Returns the central meridian used for this projection.
     * 
     * @return the central meridian used for this projection, the result is in degrees.
     */
    public double getCentralMeridian() {
        return cm * 180.0 / Math.PI;
    }

    /**
     * Sets the central meridian for this Stereographic projection instance.
     * 
     * @param cm the central meridian for the projection, the input value is in degrees.
     */
    public void setCentralMeridian(double cm) {
        this.cm = cm * Math.PI / 180.0;

        /* Constants */
        calc_consts();
    }

    /**
     * Returns the origin latitude used for this projection.
     * 
     * @return the origin latitude used for this projection, the result is in degrees.
     */
    public double getOriginLatitude() {
        return lat0 * 180.0 / Math.PI;
    }

    /**
     * Sets the origin latitude for this Stereographic projection instance.
     * 
     * @param lat0 the origin latitude for the projection, the input value is in degrees.
     */
    public void setOriginLatitude(double lat0) {
        this.lat0 = lat0 * Math.PI / 180.0;

        /* Constants */
        calc_consts();
    }

    /**
     * Returns the projection scale factor.
     * 
     * @return the projection scale factor.
     */
    public double getScaleFactor() {
        return k0;
    }

    /**
     * Sets the scale factor for this Stereographic projection instance.
     * 
     * @param k0 the scale factor for the projection.
     */
    public void setScaleFactor(double k0) {
        this.k0 = k0;

        /* Constants */
        calc_consts();
    }

    /**
     * Perform internal constant calculations based on input parameters for optimization's sake.
     */
    private void calc_consts() {
        // e depends only on the flattening, via e = √(2f − f²), and ellip must be set before this
        // runs. For example, f = 1/298.257 gives e ≈ 0.08182.
        this.e = Math.sqrt(2 * ellip.f - ellip.f * ellip.f);
    }

    /**
     * Sets the ellipsoid used for this projection.
     * 
     * @param el the ellipsoid
     */
    public void setEllipsoid(Ellipsoid el) {
        // The superclass stores the ellipsoid first, because calc_consts reads it.
        super.setEllipsoid(el);

        /* Reset ellipsoid constants */
        calc_consts();
    }

    /**
     * Calculates easting and northing given geographic coordinates for the points, forward in other words.
     * 
     * @param lons the longitude values (degrees)
     * @param lats the latitude values (degrees )
     * @param n the number of lon/lat pairs received from <code>lons</code> / <code>lats</code>
     * @param easts the easting result (metres)
     * @param norths the northing result (metres)
     */
    public void forward(double lons[], double lats[], int n, double easts[], double norths[]) {
        forward(lons, lats, n, 0, 0, easts, norths);
    }

    /**
     * Calculates latitude and longitude given east and north coordinates for points, inverse in other words.
     * 
     * @param easts the easting values (metres )
     * @param norths the northing values (metres )
     * @param n the number of easting/nortthing pairs received from <code>easts</code> / <code>norths</code>
     * @param lons the longitude result (degrees)
     * @param lats the latitude result (degrees)
     */
    public void inverse(double easts[], double norths[], int n, double lons[], double lats[]) {
        inverse(easts, norths, n, 0, 0, lons, lats);
    }

    /**
     * Calculates easting and northing given geographic coordinates for the points, forward in other words.
     * 
     * @param lons the longitude values (degrees)
     * @param lats the latitude values (degrees )
     * @param n the number of lon/lat pairs used from <code>lons</code> / <code>lats</code>
     * @param start the offset into the source arrays to start at
     * @param easts the easting result (metres)
     * @param norths the northing result (metres)
     */
    public void forward(double lons[], double lats[], int n, int start, double easts[], double norths[]) {
        forward(lons, lats, n, start, start, easts, norths);
    }

    /**
     * Calculates earth coordinates given native (inverse transformation) for the points.
     * 
     * @param easts the easting values (metres)
     * @param norths the northing values (metres )
     * @param n the number of easting/nortthing pairs used from <code>easts</code> / <code>norths</code>
     * @param start the offset into the source arrays to start at
     * @param lons the longitude result (degrees)
     * @param lats the latitude result (degrees)
     */
    public void inverse(double easts[], double norths[], int n, int start, double lons[], double lats[]) {
        inverse(easts, norths, n, start, start, lons, lats);
    }

    /**
     * Calculates easting and northing given geographic coordinates for the points, forward in other words.
     * 
     * @param lons the longitude values (degrees)
     * @param lats the latitude values (degrees )
     * @param n the number of lon/lat pairs used from <code>lons</code> / <code>lats</code>
     * @param start the offset into the source arrays to start at
     * @param startTarget the offset into the target arrays to start at
     * @param easts the easting result (metres)
     * @param norths the northing result (metres)
     */
    public void forward(double lons[], double lats[], int n, int start, int startTarget, double easts[], double norths[]) {
        double x;
        double y;
        double lon;
        double lat;
        // An origin within tol (1e-6 rad, about 0.0000573°) of either pole selects the polar
        // formulas. Any other origin uses the oblique ones.
        double deg2rad = Math.PI / 180.0;

        /* Polar? */
        if (Math.abs(lat0) > (hpi - tol)) {
            /* Polar */
            /* See Maling page 125 */
            /* Equations 4.10, 4.11, 4.12, 4.14 */

            double sign = (lat0 >= 0 ? 1 : -1);
            double rho;
            double sinlon;
            double coslon;
            double sinlat;
            double t;
            // Equals 1 on a sphere, where e = 0, giving rho = 2·R·k0·t.
            double rho_denom = Math.sqrt(Math.pow(1 + e, 1 + e) * Math.pow(1 - e, 1 - e));

            /* Calculate all points */
            for (int i = 0; i < n; i++) {
                // For a south polar origin, sign = −1 mirrors lat, lon and cm so the north-pole
                // formulas apply. The results are multiplied by sign again below.
                lat = sign * lats[i + start] * deg2rad;
                lon = sign * lons[i + start] * deg2rad;

                sinlon = Math.sin(lon - sign * cm);
                coslon = Math.cos(lon - sign * cm);
                sinlat = Math.sin(lat);
                // t is tan(π/4 − φ/2) corrected by the eccentricity term. It is 0 at the origin
                // pole, putting that point at the false origin, and grows without bound toward the
                // opposite pole.
                t = Math.tan(qpi - lat / 2) / Math.pow((1.0 - e * sinlat) / (1.0 + e * sinlat), e / 2.0);
                rho = (2.0 * ellip.radius * k0 * t) / rho_denom;

                x = rho * sinlon;
                // A point on the central meridian gets x = 0 and y = −rho, so it plots directly
                // below the pole.
                y = -rho * coslon;

                easts[i + startTarget] = sign * x + fcoords.x;
                norths[i + startTarget] = sign * y + fcoords.y;
            }
        } else {
            /* Oblique - default case */

            /* See Maling page 126 */
            /* Equations 4.10, 4.11, 4.12, 4.13, 4.14 */

            double phi0 = conformalLatitude(lat0);
            // phi0 and m0 depend only on the origin, so they are computed once per call rather
            // than once per point.
            double m0 = calcM(lat0);
            double sinphi0 = Math.sin(phi0);
            double cosphi0 = Math.cos(phi0);
            double sinlon;
            double coslon;
            double sinphi;
            double cosphi;
            double a;

            x = 0;
            y = 0;

            /* Calculate all points */
            for (int i = 0; i < n; i++) {
                lat = lats[i + start] * deg2rad;
                lon = lons[i + start] * deg2rad;

                sinlon = Math.sin(lon - cm);
                coslon = Math.cos(lon - cm);
                double phi = conformalLatitude(lat);

                sinphi = Math.sin(phi);
                cosphi = Math.cos(phi);

                // This factor is shared by x and y. Its denominator reaches 0 at the point
                // opposite the origin, where the projection is unbounded.
                a = (2 * ellip.radius * k0 * m0) / (cosphi0 * (1.0 + sinphi0 * sinphi + cosphi0 * cosphi * coslon));

                x = a * cosphi * sinlon;

                // This is the equatorial form with cos φ0 = 1 and sin φ0 = 0. The general a above
                // reduces to the same value for lat0 ≈ 0, so x stays consistent with y.
                if (Math.abs(lat0) < tol) {
                    /* Equatorial case */
                    a = (2.0 * ellip.radius * k0) / (1.0 + cosphi * coslon);
                    y = a * sinphi;
                } else {
                    /* General case */
                    y = a * (cosphi0 * sinphi - sinphi0 * cosphi * coslon);
                }

                /* Adjust and store */
                easts[i + startTarget] = x + fcoords.x;
                norths[i + startTarget] = y + fcoords.y;
            }
        }
    }

    /**
     * Calculates latitude and longitude given east and north coordinates for the points, inverse in other words.
     * 
     * @param easts the easting values (metres)
     * @param norths the northing values (metres )
     * @param n the number of easting/nortthing pairs used from <code>easts</code> / <code>norths</code>
     * @param start the offset into the source arrays to start at
     * @param startTarget the offset into the target arrays to start at
     * @param lons the longitude result (degrees)
     * @param lats the latitude result (degrees)
     */
    public void inverse(double easts[], double norths[], int n, int start, int startTarget, double lons[], double lats[]) {

        double x;
        double y;
        double lon;
        double lat;
        double rad2deg = 180.0 / Math.PI;

        /* Calculate constants */
        double e2 = e * e;
        double e4 = e2 * e2;
        double e6 = e4 * e2;
        // These powers of e² feed the latitude series below, whose terms are all 0 on a sphere.
        double e8 = e4 * e4;

        /*
         * Series coefficients for converting the conformal latitude back to the geodetic latitude.
         */
        double f1 = e2 / 2 + (5 * e4 / 24) + (e6 / 12) + (13 * e8 / 360);
        double f2 = (7 * e4 / 48) + (29 * e6 / 240) + (811 * e8 / 11520);
        double f3 = (7 * e6 / 120) + (81 * e8 / 1120);
        double f4 = (4279 * e8 / 161280);

        /* Polar? */
        if ((Math.abs(lat0) > (hpi - tol))) {
            /* Polar */
            /* See Maling page 127 */
            /* Equations 4.20, 4.21, 4.23, 4.24, 4.25 */

            double sign = (lat0 >= 0 ? 1 : -1);
            double t;
            double phid;
            double rho;
            // The same constant as rho_denom in forward, here used to undo it.
            double t_num = Math.sqrt(Math.pow(1 + e, 1 + e) * Math.pow(1 - e, 1 - e));

            /* Do all coords */
            for (int i = 0; i < n; i++) {
                /* Remove false values */
                x = sign * (easts[i + start] - fcoords.x);
                // Mirrors the coordinates for a south polar origin, matching forward.
                y = sign * (norths[i + start] - fcoords.y);

                /* Get radial distance */
                rho = Math.sqrt(x * x + y * y);

                // Inverts rho = 2·R·k0·t / t_num from forward.
                t = rho * t_num / (2.0 * ellip.radius * k0);

                /* Compute the longitude and latitude */
                lon = sign * cm + Math.atan2(x, -y);

                /* Compute conformal latitude */
                phid = (hpi - 2 * Math.atan(t));

                /* Compute latitude */
                lat = phid + f1 * Math.sin(2 * phid) + f2 * Math.sin(4 * phid) + f3 * Math.sin(6 * phid) + f4 * Math.sin(8 * phid);

                lats[i + startTarget] = sign * lat * rad2deg;
                // sign restores the hemisphere that forward mirrored away.
                lons[i + startTarget] = sign * lon * rad2deg;
            }
        } else {
            /* Oblique - default case */

            /* See Maling page 128 */
            /* Equations 4.20, 4.21, 4.22, 4.23, 4.24, 4.25 */

            double m0 = calcM(lat0);
            // These are the origin's constants, shared by every point as in forward.
            double phi = conformalLatitude(lat0);
            double rho;
            double phid;
            double sinphi;
            double cosphi;
            double ce;
            double since;
            double cosce;

            /* Calculate points */
            for (int i = 0; i < n; i++) {
                /* Remove false values */
                x = easts[i + start] - fcoords.x;
                // A rho within tol (1e-6 m) of the centre skips the formulas below, which divide
                // by rho, and returns the origin instead.
                y = norths[i + start] - fcoords.y;

                /* Get radial distance */
                rho = Math.sqrt(x * x + y * y);

                /* Check if coordinate is the projection centre */
                if (rho > tol) {
                    sinphi = Math.sin(phi);
                    cosphi = Math.cos(phi);

                    /* Perform some calculations */
                    ce = 2 * Math.atan2(rho * cosphi, (2 * ellip.radius * k0 * m0));
                    // ce is the angular distance from the centre on the conformal sphere.
                    since = Math.sin(ce);
                    cosce = Math.cos(ce);

                    /* Compute conformal latitude */
                    phid = Math.asin(cosce * sinphi + (y * since * cosphi) / rho);

                    /* Compute longitude and latitude */
                    lon = cm + Math.atan2(x * since, rho * cosphi * cosce - y * sinphi * since);
                    // Converts the conformal latitude to geodetic latitude with the f1..f4 series.
                    lat = phid + f1 * Math.sin(2 * phid) + f2 * Math.sin(4 * phid) + f3 * Math.sin(6 * phid) + f4 * Math.sin(8 * phid);

                    lats[i + startTarget] = lat * rad2deg;
                    lons[i + startTarget] = lon * rad2deg;
                } else {
                    /* Projection centre - return centre */
                    lats[i + startTarget] = lat0 * rad2deg;
                    // The centre maps exactly to the origin latitude and the central meridian.
                    lons[i + startTarget] = cm * rad2deg;
                }
            }
        }
    }

    /**
     * Returns a <code>String</code> representation of this projection.
     * 
     * @return a <code>String</code> representation of this <code>Stereographic</code> instance
     */
    public String toString() {
        String info = "proj=stere";

        info += " lon_0=" + getCentralMeridian();
        info += " lat_0=" + getOriginLatitude();
        // k_0 is written only when it differs from 1 by more than tol, matching the default of the
        // two-argument constructor.
        if (Math.abs(k0 - 1) > tol) {
            info += " k_0=" + getScaleFactor();
        }
        info += " " + getEllipsoid();
        info += " x_0=" + fcoords.x;
        info += " y_0=" + fcoords.y;

        return info;
    }

    /**
     * Calculates the conformal latitude, computed as:
     * phi* = 2 arctan( sqrt( ((1 + sin(phi)) / (1 - sin(phi))) * ((1 - e sin(phi)) / (1 + e sin(phi)))^e ) ) - pi / 2
     * 
     * @param lat the latitude
     * @return the conformal latitude
     */
    private final double conformalLatitude(double lat) {
        double sinlat, esinlat;
        double a;

        /* Calculate sin(lat), and e sin (lat) */
        sinlat = Math.sin(lat);
        esinlat = e * sinlat;

        /* The squared tangent term of the expression */
        a = (1.0 + sinlat) / (1.0 - sinlat) * Math.pow((1.0 - esinlat) / (1.0 + esinlat), e);
        // The result is in radians. At ±90° the quotient becomes infinite or 0, and atan still
        // returns the pole.
        return 2 * Math.atan(Math.sqrt(a)) - hpi;
    }

    /**
     * Calculates "m(lat0)" using the lat0 of the origin
     * 
     * @param lat the origin latitude
     * @return the m parameter
     */
    private final double calcM(double lat) {
        // Called only with the origin latitude, giving the m0 factor that the oblique formulas
        // use.
        double a = e * Math.sin(lat);
        return (Math.cos(lat) / Math.sqrt(1 - a * a));
    }
}
