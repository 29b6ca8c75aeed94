package au.jalrara.dmpl.proj;

import java.io.Serializable;

/**
 * Implements the Serov projection which attempts to fix the position and pixel size of the Arris GeoAtlas surface.
 */
public class Serov extends LambertConformal implements Serializable {
    /**
     * The projection keyword for this class; toString returns only "Serov", not this prefix.
     */
    public static final String PROJ_PREFIX = "serov";

    /** The X adjustment required to shift the unadjusted x calculation. */
    private static final double serovX0 = -15501.0634;

    /** The Y adjustment required to shift the unadjusted y calculation. */
    private static final double serovY0 = 7787.52832;

    /** The scale to use for the surface. */
    private static final double serovScale = 1113.23125;

    /**
     * A default constructor, creates the Serov projection with a central meridian of 150°E and standard parallels of 40°S and 10°S.
     */
    public Serov() {
        // The arguments are the central meridian 150°, then the standard parallels −40° and −10°,
        // all in degrees.
        super(150.0, -40, -10.0);
    }

    /**
     * Returns the projection name.
     * 
     * @return a simple <code>String</code> identifying the projection, in this case, "Serov".
     */
    public String toString() {
        return "Serov";
    }

    /**
     * Calculates easting and northing given geographic coordinates for the points, forward in other words. The units of latitude and
     * longitude are considered to be in degrees, the units of the easting and northing are internal to the projection in order to allow
     * Arris to do the formatting.
     * 
     * @param lons the longitude values (degrees)
     * @param lats the latitude values (degrees )
     * @param n the number of lon/lat pairs used from <code>lons</code> / <code>lats</code>
     * @param start the offset into the source arrays to start at
     * @param startTarget the offset into the target arrays to start at
     * @param easts the easting result (internal units)
     * @param norths the northing result (internal units)
     */
    public void forward(double lons[], double lats[], int n, int start, int startTarget, double easts[], double norths[]) {
        /* Temporary variables */
        double[] x = new double[n];
        // Scratch buffers for the unshifted LambertConformal result, allocated on each call.
        double[] y = new double[n];
        int i;

        /* Perform underlying projection */
        super.forward(lons, lats, n, start, 0, x, y);

        /* Perform Serov adjustments */
        for (i = 0; i < n; i++) {
            // The underlying result is divided by the scale and shifted. y is subtracted from the
            // Y offset, so the northing grows in the opposite direction to the Lambert y.
            easts[i + startTarget] = (x[i] / serovScale) - serovX0;
            norths[i + startTarget] = serovY0 - (y[i] / serovScale);
        }
    }

    /**
     * Calculates earth coordinates given native (inverse transformation) for the points.
     * 
     * @param easts the easting values (internal units)
     * @param norths the northing values (internal units)
     * @param n the number of easting/nortthing pairs used from (start to start + n -1) <code>easts</code> / <code>norths</code>
     * @param start the offset into the source arrays to start at
     * @param startTarget the offset into the target arrays to start at
     * @param lons the longitude result (degrees)
     * @param lats the latitude result (degrees)
     */
    public void inverse(double easts[], double norths[], int n, int start, int startTarget, double lons[], double lats[]) {
        /* Temporary variables */
        double[] x = new double[n];
        // Scratch buffers for the Lambert coordinates rebuilt from the internal units.
        double[] y = new double[n];
        int i;

        /* Perform Serov adjustments */
        for (i = 0; i < n; i++) {
            /* Convert to floating point surface coordinates (still internal units) */
            x[i] = (easts[i + start] + serovX0) * serovScale;
            // These steps undo forward: (east + X0) · scale inverts east = x / scale − X0, and (Y0
            // − north) · scale inverts north = Y0 − y / scale.
            y[i] = (serovY0 - norths[i + start]) * serovScale;
        }

        /* Perform underlying projection */
        super.inverse(x, y, n, 0, startTarget, lons, lats);
    }
}
