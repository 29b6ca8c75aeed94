package au.jalrara.dmpl.proj;

import java.io.Serializable;

/**
 * Implements a Mercator projection (See John Snyder, "Map projections - A working manual", Geological Survey Professional Paper 1395).
 * Implements ellipsoid variations and false easting / northing offsets.
 */
public class Mercator extends MapProjection implements Serializable {
    /**
     * This is the projection keyword that also begins the toString output, "proj=merc".
     */
    public static final String PROJ_PREFIX = "merc";

    /* Optimization constants */
    double cm;
    /**
     * Holds π/2, kept for the inverse Gudermannian.
     */
    double hpi;
    /**
     * Holds π/4, used in the forward term ln(tan(π/4 + φ/2)).
     */
    double qpi;

    /* Ellipsoid constants */
    boolean ellipsoid;

    /**
     * Holds the eccentricity squared, from the flattening as e² = 2f − f². For example, f =
     * 1/298.257 gives e² ≈ 0.006694. e4 and e6 are its powers for the series terms.
     */
    double e2;
    double e4;
    double e6;

    /**
     * Create a Mercator projection with the specified central meridian. The units of the <code>double</code> values
     * specified are degrees, the units of the result <code>double</code> values are metres.
     * 
     * @param cmerid the central meridian for the projection
     */
    public Mercator(double cmerid) {
        /* Constants */
        cm = cmerid * Math.PI / 180.0;
        hpi = Math.PI / 2.0;
        qpi = Math.PI / 4.0;

        // calc_consts reads ellip, so the superclass must already have set an ellipsoid by this
        // point. A zero flattening selects the spherical formulas.
        calc_consts();
    }

    /**
     * Returns the central meridian used for this projection.
     * 
     * @return the central meridian used for this projection, the result is in degrees.
     */
    public double getCentralMeridian() {
        // cm is held in radians; only the getter and setter convert it to and from degrees.
        return cm * 180.0 / Math.PI;
    }

    /**
     * Sets the central meridian for this Mercator projection instance.
     * 
     * @param cmerid the central meridian, the input value is in degrees.
     */
    public void setCentralMeridian(double cmerid) {
        // No derived constant depends on cm, so there is nothing to recompute here.
        cm = cmerid * Math.PI / 180.0;
    }

    /**
     * Perform internal constant calculations based on input parameters for optimization's sake.
     */
    private void calc_consts() {
        // A flattening of exactly 0 means a sphere. e2, e4 and e6 then keep their previous values,
        // but nothing reads them while ellipsoid is false.
        if (ellip.f != 0.0) {
            ellipsoid = true;

            e2 = (2 * ellip.f - ellip.f * ellip.f);
            e4 = e2 * e2;
            e6 = e2 * e2 * e2;
        } else {
            /* Optimization */
            ellipsoid = false;
        }
    }

    /**
     * Sets the ellipsoid used for this projection.
     * 
     * @param el the ellipsoid
     */
    public void setEllipsoid(Ellipsoid el) {
        // The superclass stores the new ellipsoid first, because calc_consts reads ellip.f.
        super.setEllipsoid(el);

        /* Reset ellipsoid constants */
        calc_consts();
    }

    /**
     * Calculates easting and northing given geographic coordinates for the points, forward in other words. The units of latitude and
     * longitude are considered to be in degrees.
     * 
     * @param lons the longitude values (degrees)
     * @param lats the latitude values (degrees )
     * @param n the number of lon/lat pairs received from <code>lons</code> / <code>lats</code>
     * @param easts the easting result (metres)
     * @param norths the northing result (metres)
     */
    public void forward(double lons[], double lats[], int n, double easts[], double norths[]) {
        // Source and target both start at index 0.
        forward(lons, lats, n, 0, 0, easts, norths);
    }

    /**
     * Calculates latitude and longitude given east and north coordinates for points, inverse in other words. The units of latitude and
     * longitude are considered to be degrees.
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
        // The same offset is used for the source and the target arrays.
        forward(lons, lats, n, start, start, easts, norths);
    }

    /**
     * Calculates earth coordinates given native (inverse transformation) for the points.
     * 
     * @param easts the easting values (metres )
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
     * @param easts the easting result (metres )
     * @param norths the northing result (metres )
     */
    public void forward(double lons[], double lats[], int n, int start, int startTarget, double easts[], double norths[]) {
        /* Temporary variables */
        double x;
        double y;
        double lon;
        double lat;
        double f1 = 0;
        double f2 = 0;
        double deg2rad = Math.PI / 180.0;

        // f1 and f2 are the first terms of a series in e² that corrects the spherical northing for
        // the ellipsoid. They stay 0 and unused on a sphere.
        if (ellipsoid) {
            /* Constants */
            f1 = -(e2 + e4 / 4 + e6 / 8);
            f2 = e4 / 12 + e6 / 16;

        }

        /* Do all points */
        for (int i = 0; i < n; i++) {
            /* Prevent infinite projections */
            lat = lats[i + start];
            lon = lons[i + start];

            // A latitude beyond ±90 would push the tan argument past (0, π/2) and make log return
            // NaN, so it is clamped to the pole instead. A NaN input passes through unchanged.
            if (lat < -90) {
                lat = -90;
            } else if (lat > 90) {
                lat = 90;
            }

            /* Degrees to radians */
            lat *= deg2rad;
            // Longitude is not wrapped, so a lon − cm difference beyond ±180° gives an easting
            // past the map edge.
            lon *= deg2rad;

            /* Calculate X */
            x = ellip.radius * (lon - cm);

            /* Calculate y */
            y = lat < 0 ? -Math.log(Math.tan(qpi - (lat / 2))) : Math.log(Math.tan(qpi + (lat / 2)));

            /* Perform further calculations if ellipsoid */
            if (ellipsoid) {
                /* Adjust latitude for ellipsoid */
                y += f1 * Math.sin(lat) + f2 * Math.sin(3 * lat);
            }

            /* Adjust for radius and false offsets and store result */
            easts[i + startTarget] = x + fcoords.x;
            // The easting already includes the radius, while the northing is scaled here. For
            // example, lon − cm = 1° on a radius of 6378137 m gives x ≈ 111319.5 m before the
            // false easting.
            norths[i + startTarget] = ellip.radius * y + fcoords.y;
        }
    }

    /**
     * Calculates latitude and longitude given east and north coordinates for the points, inverse in other words.
     * 
     * @param easts the easting values (metres )
     * @param norths the northing values (metres )
     * @param n the number of easting/nortthing pairs used from <code>easts</code> / <code>norths</code>
     * @param start the offset into the source arrays to start at
     * @param startTarget the offset into the target arrays to start at
     * @param lons the longitude result (degrees)
     * @param lats the latitude result (degrees)
     */
    public void inverse(double easts[], double norths[], int n, int start, int startTarget, double lons[], double lats[]) {

        /* Temporary variables */
        double x;
        double y;
        double lon;
        double lat;

        /* Constants */
        double rad2deg = 180.0 / Math.PI;
        double f1 = 0;
        double f2 = 0;

        // f1 and f2 are series coefficients that turn the spherical latitude from the Gudermannian
        // back into geodetic latitude. They apply only to an ellipsoid.
        if (ellipsoid) {
            /* Precomputed constants */
            f1 = e2 / 2 + (5 * e4 / 24) + e6 / 12;
            f2 = (7 * e4 / 48) + (29 * e6 / 240);

        }

        /* Do all points */
        for (int i = 0; i < n; i++) {
            /* Remove false offsets and adjust for radius */
            lon = (easts[start + i] - fcoords.x) / ellip.radius;
            // The northing stays in metres here and is divided by the radius inside the
            // Gudermannian below.
            lat = norths[start + i] - fcoords.y;

            /* Adjust for central meridian */
            lon += cm;

            /* Gudermannian */
            lat = hpi - 2 * Math.atan(Math.exp(-lat / ellip.radius));

            /* Perform further calculations if ellipsoid */
            if (ellipsoid) {
                /* Adjust latitude for flattening */
                lat = lat + f1 * Math.sin(2 * lat) + f2 * Math.sin(4 * lat);
            }

            /* Store and calc */
            lats[i + startTarget] = lat * rad2deg;
            // The longitude is not normalised, so eastings far from the false easting give values
            // outside cm ± 180°.
            lons[i + startTarget] = lon * rad2deg;

        }
    }

    /**
     * Returns a <code>String</code> representation of this projection.
     * 
     * @return a <code>String</code> representation of this <code>Mercator</code> instance
     */
    public String toString() {
        // Uses the same key=value style that the parsers read, with lon_0 given in degrees.
        String info = "proj=merc";

        info += " lon_0=" + getCentralMeridian();
        info += " " + getEllipsoid();
        info += " x_0=" + fcoords.x;
        info += " y_0=" + fcoords.y;

        return info;
    }
}
