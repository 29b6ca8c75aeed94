package au.jalrara.dmpl.proj;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Implements a very simple projection class purely to provide the user with a scaling service which is handy when one needs to map a source
 * rectangle with a specified origin, width and height to a similarly specified destination rectangle. Once a projection instance is
 * created using one of the rectangle constructors, coordinates from the source rectangle can be transformed into coordinates for the
 * destination rectangle.
 */
public class ScaleProjection extends MapProjection {
    /** The source X origin */
    protected double sx_;

    /** The source Y origin */
    protected double sy_;

    /** The source width */
    protected double sw_;

    /** The source height */
    protected double sh_;

    /** The destination X origin */
    protected double dx_;

    /** The destination Y origin */
    protected double dy_;

    /** The destination width */
    protected double dw_;

    /** The destination height */
    protected double dh_;

    /**
     * Default constructor, creates a projection instance that will be a no-op for projections, nothing more.
     */
    public ScaleProjection() {
        // With origins of 0 and sizes of 1, forward and inverse both return their inputs
        // unchanged.
        sx_ = sy_ = dx_ = dy_ = 0;
        sw_ = sh_ = dw_ = dh_ = 1;
    }

    /**
     * Creates a projection with the exact source and destination rectangles specified.
     * 
     * @param source the source rectangle
     * @param destination the destination rectangle
     */
    public ScaleProjection(Rectangle source, Rectangle destination) {
        // The integer Rectangle fields are widened to double. A source width or height of 0 makes
        // forward divide by zero, and a destination size of 0 does the same for inverse.
        sx_ = source.x;
        sy_ = source.y;
        sh_ = source.height;
        sw_ = source.width;

        dx_ = destination.x;
        dy_ = destination.y;
        dh_ = destination.height;
        dw_ = destination.width;
    }

    /**
     * Creates a projection with the exact source and destination rectangles specified, using
     * <code>java.awt.geom.Rectangle2D.Double</code> representations and no vertical flip.
     * 
     * @param source the source rectangle
     * @param destination the destination rectangle
     */
    public ScaleProjection(Rectangle2D.Double source, Rectangle2D.Double destination) {
        // Same mapping as the three-argument constructor with vFlip false.
        this(source, destination, false);
    }

    /**
     * Creates a projection with the exact source and destination rectangles specified. This differs from the simpler constructor in it's use
     * of <code>java.awt.geom.Rectangle2D.Double</code> representations of rectangle sources for the source and destination specifications,
     * and addition of a vertical orientation flag. Using the vertical flag being <code>true</code> results in using the inverse Y
     * orientation for the destination rectangle.
     * 
     * @param source the source rectangle
     * @param destination the destination rectangle
     * @param vFlip if <code>true</code>, the destination Y axis is flipped
     */
    public ScaleProjection(Rectangle2D.Double source, Rectangle2D.Double destination, boolean vFlip) {
        sx_ = source.x;
        sy_ = source.y;
        sh_ = source.height;
        sw_ = source.width;

        dx_ = destination.x;
        dy_ = destination.y;
        dh_ = destination.height;
        dw_ = destination.width;

        // The origin moves to the bottom edge and the height is negated, so destination y runs the
        // other way. For example, destination y 0 and height 100 become dy_ 100 and dh_ −100:
        // source sy maps to 100 and sy + sh maps to 0.
        if (vFlip) {
            dy_ += dh_;
            dh_ *= -1;
        }
    }

    /**
     * Maps source coordinates to destination coordinates for the points, forward in other words.
     * 
     * @param lons the source X values
     * @param lats the source Y values
     * @param n the number of pairs received from <code>lons</code> / <code>lats</code>
     * @param easts the destination X result
     * @param norths the destination Y result
     */
    public void forward(double lons[], double lats[], int n, double easts[], double norths[]) {
        // Source and target both start at index 0.
        forward(lons, lats, n, 0, 0, easts, norths);
    }

    /**
     * Maps destination coordinates back to source coordinates for the points, inverse in other words.
     * 
     * @param easts the destination X values
     * @param norths the destination Y values
     * @param n the number of pairs received from <code>easts</code> / <code>norths</code>
     * @param lons the source X result
     * @param lats the source Y result
     */
    public void inverse(double easts[], double norths[], int n, double lons[], double lats[]) {
        inverse(easts, norths, n, 0, 0, lons, lats);
    }

    /**
     * Maps source coordinates to destination coordinates for the points, forward in other words.
     * 
     * @param lons the source X values
     * @param lats the source Y values
     * @param n the number of pairs used from <code>lons</code> / <code>lats</code>
     * @param start the offset into the source and target arrays to start at
     * @param easts the destination X result
     * @param norths the destination Y result
     */
    public void forward(double lons[], double lats[], int n, int start, double easts[], double norths[]) {
        // The same offset is used for reading and writing.
        forward(lons, lats, n, start, start, easts, norths);
    }

    /**
     * Maps destination coordinates back to source coordinates for the points, inverse in other words.
     * 
     * @param easts the destination X values
     * @param norths the destination Y values
     * @param n the number of pairs used from <code>easts</code> / <code>norths</code>
     * @param start the offset into the source and target arrays to start at
     * @param lons the source X result
     * @param lats the source Y result
     */
    public void inverse(double easts[], double norths[], int n, int start, double lons[], double lats[]) {
        inverse(easts, norths, n, start, start, lons, lats);
    }

    /**
     * Maps source coordinates to destination coordinates for the points, forward in other words.
     * 
     * @param lons the source X values
     * @param lats the source Y values
     * @param n the number of pairs used from <code>lons</code> / <code>lats</code>
     * @param start the offset into the source arrays to start at
     * @param startTarget the offset into the target arrays to start at
     * @param easts the destination X result
     * @param norths the destination Y result
     */
    public void forward(double lons[], double lats[], int n, int start, int startTarget, double easts[], double norths[]) {
        for (int i = 0; i < n; i++) {
            // Each axis is mapped independently as a linear map. For example, source x 0..360
            // mapped onto 0..720 sends x = 90 to 180.
            easts[i + startTarget] = (lons[i + start] - sx_) / sw_ * dw_ + dx_;
            norths[i + startTarget] = (lats[i + start] - sy_) / sh_ * dh_ + dy_;
        }
    }

    /**
     * Maps destination coordinates back to source coordinates for the points, inverse in other words.
     * 
     * @param easts the destination X values
     * @param norths the destination Y values
     * @param n the number of pairs used from <code>easts</code> / <code>norths</code>
     * @param start the offset into the source arrays to start at
     * @param startTarget the offset into the target arrays to start at
     * @param lons the source X result
     * @param lats the source Y result
     */
    public void inverse(double easts[], double norths[], int n, int start, int startTarget, double lons[], double lats[]) {
        for (int i = 0; i < n; i++) {
            // This is the algebraic inverse of forward using the same fields, so forward followed
            // by inverse returns the input up to rounding.
            lons[i + startTarget] = (easts[i + start] - dx_) / dw_ * sw_ + sx_;
            lats[i + startTarget] = (norths[i + start] - dy_) / dh_ * sh_ + sy_;
        }
    }
}
