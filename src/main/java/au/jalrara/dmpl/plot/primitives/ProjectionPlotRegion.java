package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjectable;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.proj.Mercator;

import java.awt.Graphics;

/**
 * The <code>ProjectionPlotRegion</code> class is a specialization of the
 * <code>MapPlotRegion</code> that defines a plot region upon which points can
 * be projected using a <code>MapProjection</code> and may be configured to
 * show projected coordinate information on its axis, LatLong information on
 * its axis, or both, depending upon the constructor used.
 * 
 */

public class ProjectionPlotRegion extends MapPlotRegion {

    /**
     * Default dots per metre (72 dots per inch)
     */
    protected static final double DEFAULT_DPM = 2834.6456692913384;

    /**
     * The map projection used by this ProjectionPlotRegion
     */

    private MapProjection projection = null;
    /**
     * The dots per metre used when initialising this projection plot region
     */
    protected double DPM = DEFAULT_DPM;
    /**
     * True if decimal LatLong coordinates will be shown in the axis display
     */
    private boolean showGeogInfo = true;
    /**
     * True if projected coordinates will be shown in the axis display
     */
    private boolean showProjInfo = true;

    /**
     * @param xa
     *            The x plot axis to use with this map plot region
     * @param ya
     *            The y plot axis to use with this map plot region
     * @param proj
     *            The map projection used for this ProjectionPlotRegion
     * @param origin
     *            The projected origin of this ProjectionPlotRegion
     * @param sf
     *            The initial scale factor of this ProjectionPlotRegion
     */
    public ProjectionPlotRegion(PlotAxis xa, PlotAxis ya, MapProjection proj, EastNorth origin, double sf) {
        // The superclass is given the scale divided by DEFAULT_DPM, and getScaleFactor multiplies
        // by the current DPM to report it. For example, sf 1000 passes about 0.3528 to the
        // superclass.
        super(xa, ya, CENTRE, origin, sf / DEFAULT_DPM);
        projection = proj;
    }

    /**
     * Creates projection and LatLong axes, the plot region is set to a scale
     * of 1000, centered on 0,0.
     * 
     * @param p
     *            The PlotPanel on which to add the ProjectionPlotRegion
     * @param proj
     *            The map projection to use in the ProjectionPlotRegion
     */

    public ProjectionPlotRegion(PlotPanel p, MapProjection proj) {
        // Default view has its origin at easting 0, northing 0 with a scale of 1000, and shows
        // both projected and geographic axes.
        this(p, proj, new EastNorth(0.0, 0.0), 1000.0, true, true);
    }

    /**
     * Creates projection and LatLong axes.
     * 
     * @param p
     *            The PlotPanel on which to add the ProjectionPlotRegion
     * @param proj
     *            The map projection to use in the ProjectionPlotRegion
     * @param origin
     *            The projected origin of this Projection Plot Region
     * @param sf
     *            The scale to initially use for this plot region
     */

    public ProjectionPlotRegion(PlotPanel p, MapProjection proj, EastNorth origin, double sf) {
        this(p, proj, origin, sf, true, true);
    }

    /**
     * @param p
     *            The PlotPanel on which to add this ProjectionPlotRegion
     * @param proj
     *            The map projection to display in this ProjectionPlotRegion
     * @param origin
     *            The initial location of this ProjectionPlotRegion
     * @param sf
     *            The initial scale factor to use in this ProjectionPlotRegion
     * @param showGeogInfo
     *            True if LatLong decimal degrees are to be shown on the plot
     *            region axis; if false just projection info
     * @param showProjInfo
     *            True if projection coordinates (eastings/northings) are to be
     *            shown on the plot region axis otherwise just LatLong info
     */
    public ProjectionPlotRegion(PlotPanel p, MapProjection proj, EastNorth origin, double sf, boolean showGeogInfo,
            boolean showProjInfo) {
        super(CENTRE, origin, sf / DEFAULT_DPM);
        // The projection is assigned before any layer is added, because addDataLayer sets a
        // layer's display projection only when projection is non-null.
        projection = proj;
        this.showGeogInfo = showGeogInfo;
        this.showProjInfo = showProjInfo;

        // A PlotException anywhere below is printed and swallowed. The constructor then returns
        // with only the axis views added before the failure.
        try {
            p.addPlotRegion(this);
            PlotAxis xa = this.getXPlotAxis();
            PlotAxis ya = this.getYPlotAxis();

            /*
             * Easting/Northing information
             */
            if (showProjInfo) {
                GraticuleDataLayer pgdl = new GraticuleDataLayer();
                // A projected grid layer is added only when projected info is shown, and both axis
                // views below draw from it.
                addDataLayer(pgdl, GRATICULE_LEVEL);

                EastingAxisView e = new EastingAxisView(p, xa, TOP);
                e.setMajorTickVisible(true);
                e.setMinorTickVisible(true);
                e.setMajorLabelVisible(true);
                e.setMinorLabelVisible(false);

                NorthingAxisView n = new NorthingAxisView(p, ya, RIGHT);
                n.setMajorTickVisible(true);
                n.setMinorTickVisible(true);
                n.setMajorLabelVisible(true);
                n.setMinorLabelVisible(false);

                p.addPlotAxisView(e, BOTTOM);
                p.addPlotAxisView(n, LEFT);

                e.addGraticuleView(pgdl);
                n.addGraticuleView(pgdl);
            }

            /*
             * LatLong information
             */
            if (showGeogInfo) {
                // Inside this block showGeogInfo is always true, so these tests depend only on
                // showProjInfo. When shown alone, the geographic views take justifications 3 and
                // 1, the same values the easting and northing views use.
                int lonJustify = ((showProjInfo && showGeogInfo) ? BOTTOM : TOP);
                int latJustify = ((showProjInfo && showGeogInfo) ? LEFT : RIGHT);
                // This is true only when the geographic axes are the sole annotation.
                boolean singleInfo = !showProjInfo || !showGeogInfo;

                GraticuleDataLayer ggdl = new GeogGraticuleDataLayer();
                addDataLayer(ggdl, GRATICULE_LEVEL);

                // shared axis
                LongProjAxisView lon = new LongProjAxisView(p, xa, lonJustify, proj, ya, singleInfo);
                lon.setMajorTickVisible(true);
                lon.setMinorTickVisible(true);
                lon.setMajorLabelVisible(true);
                lon.setMinorLabelVisible(true);

                LatProjAxisView lat = new LatProjAxisView(p, ya, latJustify, proj, xa, singleInfo);
                lat.setMajorTickVisible(true);
                lat.setMinorTickVisible(true);
                lat.setMajorLabelVisible(true);
                lat.setMinorLabelVisible(true);

                // When both kinds are shown, the geographic views go in slots 3 and 1, which the
                // projected views leave free. Otherwise they take slots 2 and 0.
                if (showProjInfo) {
                    p.addPlotAxisView(lon, TOP);
                    p.addPlotAxisView(lat, RIGHT);
                } else {
                    p.addPlotAxisView(lon, BOTTOM);
                    p.addPlotAxisView(lat, LEFT);
                }

                lon.addGraticuleView(ggdl);
                lat.addGraticuleView(ggdl);
                lon.shareAxisProperties(lat);
            }

            /*
             * If only 1 of the 2 options is shown then add a plain line axis
             * on the opposite sides.
             */
            if ((showProjInfo || showGeogInfo) && (!showProjInfo || !showGeogInfo)) {
                p.addPlotAxisView(new LineAxisView(p, xa, BOTTOM), TOP);
                p.addPlotAxisView(new LineAxisView(p, ya, LEFT), RIGHT);
            }

        } catch (PlotException ex) {
            System.out.println("ProjectionPlotRegion exception " + ex.getMessage());
        }
    }

    /**
     * @return The DPM used by this ProjectionPlotRegion; default=(72.0/2.54 *
     *         100.0)
     */
    public double getDpm() {
        // This holds a value in dots per metre. The default is 72 dots per inch divided by 0.0254
        // metres per inch, about 2834.65.
        return DPM;
    }

    /**
     * @param d
     *            The dots per metre to use; default=(72.0/2.54 * 100.0);
     */
    public void setDpm(double d) {
        // This does not rescale the stored view, so getScaleFactor reports a different value after
        // a change. The constructors always divide by DEFAULT_DPM, not by this value.
        DPM = d;
    }

    /**
     * Sets the prefered extent of the plot region using a <code>GeoPoint</code>
     * as the center point with a given scale factor.
     * 
     * @param level
     *            The mode passed on to the superclass
     * @param o
     *            The center to use
     * @param sf
     *            To scale factor to use accounting for dpm
     */
    @Override
    public void setExtent(int level, GeoPoint o, double sf) {
        // The scale is divided by DPM here, matching the multiplication in getScaleFactor.
        super.setExtent(level, o, sf / getDpm());
    }

    /**
     * @return The scale factor of this ProjectionPlotRegion after taking dots
     *         per metre into account
     */
    @Override
    public double getScaleFactor() {
        // This reverses the division in setScaleFactor. For example, setScaleFactor(1000) with the
        // default DPM stores about 0.3528, and this returns 1000 again.
        return super.getScaleFactor() * getDpm();
    }

    /**
     * Sets the scale factor of this ProjectionPlotRegion, modified for dots
     * per metre
     * 
     * @param sf
     *            The scale factor to use
     */
    @Override
    public void setScaleFactor(double sf) {
        super.setScaleFactor(sf / getDpm());
    }

    /**
     * Render a projected polygon to the given graphics context
     * 
     * @param g
     *            The Graphics context to use
     * @param x
     *            The x coordinates of the polygon
     * @param y
     *            The y coordinates of the polygon
     * @param n
     *            The number of coordinates of the polygon
     * @param fill
     *            True if the polygon is to be filled; false if outline only
     */
    @Override
    public void drawPolygon(java.awt.Graphics g, double[] x, double[] y, int n, boolean fill) {
        // A count of zero or less draws nothing. Otherwise x and y must hold at least n entries.
        if (n > 0) {
            float[] xpts = new float[n];
            float[] ypts = new float[n];
            toScreen(x, y, n, xpts, ypts);
            Draw.polygon(g, xpts, ypts, n, fill);
        }
    }

    /**
     * Render a projected polyline to the given graphics context
     * 
     * @param g
     *            The Graphics context to use
     * @param x
     *            The x coordinates of the polyline
     * @param y
     *            The y coordinates of the polyline
     * @param n
     *            The number of coordinates of the polyline
     */
    @Override
    public void drawPolyline(Graphics g, double[] x, double[] y, int n) {
        // A count of zero or less draws nothing.
        if (n > 0) {
            float xpts[] = new float[n];
            float ypts[] = new float[n];
            toScreen(x, y, n, xpts, ypts);
            Draw.polyline(g, xpts, ypts, n);
        }
    }

    /**
     * Draw the polygon defined by the given longitudes and latitudes to the
     * given graphics context
     * 
     * @param g
     *            The Graphics context to use
     * @param lons
     *            The longitudes of the polygon to paint
     * @param lats
     *            The latitudes of the polygon to paint
     * @param n
     *            The number of points of the polygon to paint
     * @param fill
     *            True if the polygon is to be filled
     * 
     */

    public void drawGeogPolygon(java.awt.Graphics g, double[] lons, double[] lats, int n, boolean fill) {
        // Polygon mode adds the closing segment from the last point back to the first, so the
        // outline closes on screen.
        ProjectedLine lineData = geogLineToScreen(lons, lats, n, true);
        if (lineData.n > 0) {
            Draw.polygon(g, lineData.sx, lineData.sy, lineData.n, fill);
        }
    }

    /**
     * Draw the polyline defined by the given longs and lats to the given
     * graphics context
     * 
     * @param g
     *            The Graphics context to use
     * @param lons
     *            The longitudes of the polyline to paint
     * @param lats
     *            The latitudes of the polyline to paint
     * @param n
     *            The elements of the polyline to paint
     */
    public void drawGeogPolyline(Graphics g, double[] lons, double[] lats, int n) {
        ProjectedLine lineData = geogLineToScreen(lons, lats, n, false);
        if (lineData.n > 0) {
            /*
             * Where points are outside valid projection extents then NaN
             * coordinates are returned. Each contiguous run of valid points
             * is drawn separately.
             */
            int start = -1;
            for (int i = 0; i < lineData.n; i++) {
                if (Float.isNaN(lineData.sx[i]) || Float.isNaN(lineData.sy[i])) {
                    if (start >= 0) {
                        // A run ends at the point before the NaN.
                        drawPolylineSection(g, lineData.sx, lineData.sy, lineData.n, start, i - 1);
                        start = -1; // reset
                    }
                } else {
                    if (start < 0) {
                        start = i;
                    }
                }
            }

            // This draws a run that reaches the last point with no NaN after it.
            if (start >= 0) {
                drawPolylineSection(g, lineData.sx, lineData.sy, lineData.n, start, lineData.n - 1);
            }
        }
    }

    /*
     * Covers the case where there might be multiple contiguous regions
     */
    private void drawPolylineSection(Graphics g, float[] x, float[] y, int n, int start, int end) {
        // start and end are inclusive indices. For example, with 10 points and a NaN at index 4,
        // the runs are 0..3 (count 4) and 5..9 (count 5).
        int count = end - start + 1;

        float[] nx = x;
        float[] ny = y;
        // When the run covers all n points, the arrays are passed as they are. The arrays can be
        // longer than n after growth; only count entries are drawn.
        if (n != count) {
            nx = new float[count];
            ny = new float[count];
            System.arraycopy(x, start, nx, 0, count);
            System.arraycopy(y, start, ny, 0, count);
        }

        Draw.polyline(g, nx, ny, count);
    }

    /**
     * Draw the given symbol at the coordinates defined by the given longs and
     * lats to the given graphics context
     * 
     * @param g
     *            The graphics contex to use
     * @param lons
     *            The longitudes of the points to draw
     * @param lats
     *            The latitudes of the points to draw
     * @param n
     *            The number of points
     * @param s
     *            The symbol to plot
     * @param size
     *            The size of the symbol to plot
     */
    public void drawGeogSymbols(Graphics g, double[] lons, double[] lats, int n, Symbol s, float size) {
        // Unlike drawGeogPolyline, points outside the projection are not filtered here.
        if (n > 0) {
            double[] x = new double[n];
            double[] y = new double[n];
            projection.forward(lons, lats, n, x, y);
            drawSymbols(g, x, y, n, s, size);
        }
    }

    /**
     * Get the geographic position of the given screen coordinate within this
     * ProjectionPlotRegion
     * 
     * @return The geographic position of the given screen coordinate
     * @param p
     *            The screen coordinate to get the geographic coordinate of
     */

    public GeoPoint geogFromScreen(GeoPoint p) {
        // First convert to plane easting northing
        GeoPoint en = fromScreen(p);
        // The path is screen, then projected plane, then longitude/latitude.
        GeoPoint ll = new GeoPoint();
        projection.inverse(en, ll);
        return ll;
    }

    /**
     * Get the geographic coordinates of the given set of screen coordinates.
     * 
     * @param sx
     *            The screen x coordinates to get the geographic coordinates of
     * @param sy
     *            The screen y coordinates to get the geographic coordinates of
     * @param n
     *            The number of coordinates to process
     * @param lons
     *            The array to store the returned longitudes
     * @param lats
     *            The array to store the returned latitudes
     */
    public void geogFromScreen(float[] sx, float[] sy, int n, double[] lons, double[] lats) {
        // lons and lats must hold at least n entries. A negative n throws
        // NegativeArraySizeException.
        double[] x = new double[n];
        double[] y = new double[n];

        fromScreen(sx, sy, n, x, y);

        projection.inverse(x, y, n, lons, lats);
    }

    /**
     * Get the screen position of the given geographic coordinate within this
     * ProjectionPlotRegion
     * 
     * @return The screen position of the given geographic coordinate
     * @param ll
     *            The geographic coordinate to return the screen position of
     */
    public GeoPoint geogToScreen(GeoPoint ll) {
        EastNorth en = new EastNorth();
        projection.forward(ll, en);
        return toScreen(en);
    }

    /**
     * Get the screen coordinates of the given set of geographic coordinates.
     * 
     * @param lons
     *            The longs to get the screen coordinates of
     * @param lats
     *            The lats to get the screen coordinates of
     * @param n
     *            The number of coordinates to process
     * @param sx
     *            The array to store screen x coordinates
     * @param sy
     *            The array to store screen y coordinates
     */
    public void geogToScreen(double[] lons, double[] lats, int n, float[] sx, float[] sy) {
        double[] x = new double[n];
        double[] y = new double[n];

        projection.forward(lons, lats, n, x, y);

        toScreen(x, y, n, sx, sy);
    }

    /**
     * @return The LatLong GeoExtent of this ProjectionPlotRegion
     */
    public GeoExtent getGeogExtent() {

        // A projected rectangle need not map to a longitude/latitude rectangle, so extremes can
        // lie away from the corners. Nine points are sampled: four corners, four edge midpoints
        // and a centre.
        AxisExtent xae = getXPlotAxis().getAxisExtent();
        AxisExtent yae = getYPlotAxis().getAxisExtent();

        EastNorth en = new EastNorth();
        LatLong ll = new LatLong();

        LatLong llmin = new LatLong();
        LatLong llmax = new LatLong();
        // The first sample initialises both min and max, so later samples need only compare.
        en.x = xae.getLower();
        en.y = yae.getLower();
        projection.inverse(en, ll);
        llmin.x = ll.x;
        llmin.y = ll.y;
        llmax.x = ll.x;
        llmax.y = ll.y;

        en.x = xae.getUpper();
        en.y = yae.getUpper();
        projection.inverse(en, ll);
        llmin.x = Math.min(ll.x, llmin.x);
        llmin.y = Math.min(ll.y, llmin.y);
        llmax.x = Math.max(ll.x, llmax.x);
        llmax.y = Math.max(ll.y, llmax.y);

        en.x = xae.getLower();
        en.y = yae.getUpper();
        projection.inverse(en, ll);
        llmin.x = Math.min(ll.x, llmin.x);
        llmin.y = Math.min(ll.y, llmin.y);
        llmax.x = Math.max(ll.x, llmax.x);
        llmax.y = Math.max(ll.y, llmax.y);

        en.x = xae.getUpper();
        en.y = yae.getLower();
        projection.inverse(en, ll);
        llmin.x = Math.min(ll.x, llmin.x);
        llmin.y = Math.min(ll.y, llmin.y);
        llmax.x = Math.max(ll.x, llmax.x);
        llmax.y = Math.max(ll.y, llmax.y);

        // mid points
        en.x = xae.getLower() + xae.getRange() / 2.0;
        en.y = yae.getLower();
        projection.inverse(en, ll);
        llmin.x = Math.min(ll.x, llmin.x);
        llmin.y = Math.min(ll.y, llmin.y);
        llmax.x = Math.max(ll.x, llmax.x);
        llmax.y = Math.max(ll.y, llmax.y);

        en.x = xae.getLower() + xae.getRange() / 2.0;
        en.y = yae.getUpper();
        projection.inverse(en, ll);
        llmin.x = Math.min(ll.x, llmin.x);
        llmin.y = Math.min(ll.y, llmin.y);
        llmax.x = Math.max(ll.x, llmax.x);
        llmax.y = Math.max(ll.y, llmax.y);

        en.x = xae.getLower();
        en.y = yae.getLower() + yae.getRange() / 2.0;
        projection.inverse(en, ll);
        llmin.x = Math.min(ll.x, llmin.x);
        llmin.y = Math.min(ll.y, llmin.y);
        llmax.x = Math.max(ll.x, llmax.x);
        llmax.y = Math.max(ll.y, llmax.y);

        en.x = xae.getUpper();
        en.y = yae.getLower() + yae.getRange() / 2.0;
        projection.inverse(en, ll);
        llmin.x = Math.min(ll.x, llmin.x);
        llmin.y = Math.min(ll.y, llmin.y);
        llmax.x = Math.max(ll.x, llmax.x);
        llmax.y = Math.max(ll.y, llmax.y);

        // The centre sample moves to 0 on any axis whose range strictly straddles 0. For example,
        // an x range of -100..300 samples x = 0 instead of 100.
        en.x = xae.getLower() + xae.getRange() / 2.0;
        en.y = yae.getLower() + yae.getRange() / 2.0;

        if ((xae.getLower() < 0.0) && (xae.getUpper() > 0.0))
            en.x = 0.0;
        if ((yae.getLower() < 0.0) && (yae.getUpper() > 0.0))
            en.y = 0.0;

        projection.inverse(en, ll);
        llmin.x = Math.min(ll.x, llmin.x); // lon
        llmin.y = Math.min(ll.y, llmin.y); // lat
        llmax.x = Math.max(ll.x, llmax.x);
        llmax.y = Math.max(ll.y, llmax.y);

        // Width and height are max minus min, never negative.
        return new GeoExtent(llmin.x, llmin.y, llmax.x - llmin.x, llmax.y - llmin.y);
    }

    /**
     * @return The valid extent of the projection in use
     */
    @Override
    public GeoExtent getValidExtent() {
        return projection.getValidExtent();
    }

    /**
     * @return The map projection used for this ProjectionPlotRegion
     */
    public MapProjection getProjection() {
        return projection;
    }

    /**
     * Method geogLineToScreen
     * 
     * Transforms a line given as geog coordinates into a line defined as
     * device coordinates. For a Mercator projection the points are simply
     * transformed; otherwise interior points are added along each segment so
     * that the curved shape of the projected segment is followed. Since the
     * input line could be a polygon some care is needed to enclose it. The
     * ProjectedLine object returned by this method also contains a map of the
     * original coordinates: projectedLine.indexMap[n] gives the position in
     * the screen arrays of the nth input coordinate.
     * 
     * @param lons
     *            The longitudes of the line to transform
     * @param lats
     *            The latitudes of the line to transform
     * @param n
     *            The number of coordinates of the line to transform
     * @param isPoly
     *            True if the line to be transformed should be assumed to
     *            represent a polygon.
     * @return A ProjectedLine instance representing the given line
     */
    public ProjectedLine geogLineToScreen(double[] lons, double[] lats, int n, boolean isPoly) {
        ProjectedLine lineData = new ProjectedLine();

        // These reference the caller's arrays; they are not copies.
        lineData.x = lons;
        lineData.y = lats;
        lineData.n = 0;
        lineData.indexMap = null;

        // quick checks
        if (n <= 0) {
            return lineData;
        }

        // initialise output arrays
        lineData.sx = new float[n];
        lineData.sy = new float[n];

        // For polygons, indexMap has n + 1 entries because the closing copy of the first point
        // gets its own slot, indexMap[n].
        lineData.indexMap = new int[(isPoly ? n + 1 : n)];

        // variables for projection transformation
        EastNorth en = new EastNorth();
        LatLong ll = new LatLong();

        // for a Mercator projection the lines are transformed simply.
        if (projection instanceof au.jalrara.dmpl.proj.Mercator) {

            double[] xproj = new double[n];
            double[] yproj = new double[n];

            projection.forward(lons, lats, n, xproj, yproj);

            toScreen(xproj, yproj, n, lineData.sx, lineData.sy);

            lineData.n = n;

            // populate the map
            for (int i = 0; i < n; i++) {
                lineData.indexMap[i] = i;
            }

            return lineData;
        }

        GeoPoint prevScreen = null; // screen pt i
        GeoPoint curScreen = null; // screen pt i + 1

        boolean wrap = false;

        // define space for temp holding segment interior points.
        float[] tmpx = new float[50];
        float[] tmpy = new float[50];
        double[] tmpxproj = new double[50];
        double[] tmpyproj = new double[50];
        double[] tmplat = new double[50];
        double[] tmplon = new double[50];

        // work out how many steps in the line to process
        int numSegments = n - 1;
        if (isPoly) {
            wrap = true;
            numSegments = n;
        }

        for (int i = 0; i < numSegments; i++) {

            int ip1 = i + 1;

            if (wrap) {
                // For polygons, the last segment runs from point n - 1 back to point 0.
                ip1 = (i + 1) % numSegments;
            }

            double ldiffx = lons[ip1] - lons[i];
            double ldiffy = lats[ip1] - lats[i];

            /*
             * The first point is added on to the stored array
             */
            if (i == 0) {
                ll.setLongitude(lons[i]);
                ll.setLatitude(lats[i]);
                // get xy
                projection.forward(ll, en);
                // to screen
                prevScreen = toScreen(en);

                // ensure space available
                ensureSpaceAvailable(lineData, 1);
                lineData.sx[lineData.n] = (float) prevScreen.getX();
                lineData.sy[lineData.n] = (float) prevScreen.getY();
                lineData.indexMap[i] = lineData.n;
                lineData.n++;
            }

            // transform i + 1 point
            ll.setLongitude(lons[ip1]);
            ll.setLatitude(lats[ip1]);
            projection.forward(ll, en);
            curScreen = toScreen(en);

            double diffx = (curScreen.getX() - prevScreen.getX());
            double diffy = (curScreen.getY() - prevScreen.getY());
            // This gives about one sample every 4 screen pixels. For example, a 100-pixel segment
            // gives steps = 25. That is 24 sub-segments in longitude/latitude and 23 interior
            // points at j/24 of the way, for j = 1..23.
            int steps = (int) (Math.sqrt(diffx * diffx + diffy * diffy) / 4.0);

            // add interior points if necessary otherwise just use
            // existing values
            if (steps > 1) {
                int stepsMinus1 = steps - 1;
                int interior = stepsMinus1 - 1;

                double ldx = ldiffx / stepsMinus1;
                double ldy = ldiffy / stepsMinus1;

                // do some space management to avoid running into
                // problems where required segment storage exceeds arrays
                if (steps > tmpx.length) {
                    tmpx = new float[steps];
                    tmpy = new float[steps];
                    tmpxproj = new double[steps];
                    tmpyproj = new double[steps];
                    tmplat = new double[steps];
                    tmplon = new double[steps];
                }

                // calculate intermediates
                for (int j = 1; j < stepsMinus1; j++) { // index after start

                    int jm1 = j - 1;
                    tmplon[jm1] = lons[i] + j * ldx;
                    tmplat[jm1] = lats[i] + j * ldy;
                }

                // ensure space available
                ensureSpaceAvailable(lineData, interior);
                projection.forward(tmplon, tmplat, interior, tmpxproj, tmpyproj);
                toScreen(tmpxproj, tmpyproj, interior, tmpx, tmpy);

                System.arraycopy(tmpx, 0, lineData.sx, lineData.n, interior);
                System.arraycopy(tmpy, 0, lineData.sy, lineData.n, interior);
                lineData.n += interior;
            }

            // now add in i + 1 point since we don't know if this is the end yet
            // ensure space available
            ensureSpaceAvailable(lineData, 1);
            lineData.sx[lineData.n] = (float) curScreen.getX();
            lineData.sy[lineData.n] = (float) curScreen.getY();
            // Using i + 1 rather than ip1 means the closing segment of a polygon writes
            // indexMap[n], not indexMap[0].
            lineData.indexMap[i + 1] = lineData.n;
            lineData.n++;

            // cur becomes prev for next iteration
            prevScreen.setLocation(curScreen.getX(), curScreen.getY());

        } // end for i loop

        return lineData;
    }

    /*
     * Ensure enough space available in lineData object
     */
    private final void ensureSpaceAvailable(ProjectedLine lineData, int requiredSpace) {
        // The check returns only when strictly more than requiredSpace slots are free.
        if ((lineData.sx.length - lineData.n) > requiredSpace) {
            return;
        }

        int blockSize = 128;
        // The new size is the next multiple of 128 above length + requiredSpace. For example,
        // length 10 with 23 required gives 128. Only sx and sy grow, because indexMap is indexed
        // by input point and is already large enough.
        int nBlocks = ((lineData.sx.length + requiredSpace) / blockSize) + 1;
        int newSize = nBlocks * blockSize;
        float[] nx = new float[newSize];
        float[] ny = new float[newSize];
        System.arraycopy(lineData.sx, 0, nx, 0, lineData.n);
        System.arraycopy(lineData.sy, 0, ny, 0, lineData.n);
        lineData.sx = nx;
        lineData.sy = ny;
    }

    /**
     * @return The given geographic coordinate as a formatted string
     * @param geogCoord
     *            The geographic coordinate to return as text
     */
    @Override
	public String getXPositionAsText(GeoPoint geogCoord) {
        // Despite the parameter name, geogCoord is a projected position. The projected label takes
        // precedence when both flags are set, and the result is empty when neither is set.
        if (showProjInfo) {
            return "Easting " + new EastNorth(geogCoord).getEastString();
        } else if (showGeogInfo) {
            EastNorth en = new EastNorth(geogCoord);
            LatLong ll = new LatLong();
            projection.inverse(en, ll);
            return "Longitude " + ll.getLongString();
        }
        return "";
    }

    /**
     * @return The given geographic coordinate as a formatted string
     * @param geogCoord
     *            The geographic coordinate to return as text
     */
    @Override
	public String getYPositionAsText(GeoPoint geogCoord) {
        // Projected takes precedence over geographic, and the result is empty when neither flag is
        // set.
        if (showProjInfo) {
            return "Northing " + new EastNorth(geogCoord).getNorthString();
        } else if (showGeogInfo) {
            EastNorth en = new EastNorth(geogCoord);
            LatLong ll = new LatLong();
            projection.inverse(en, ll);
            return "Latitude " + ll.getLatString();
        }
        return "";
    }

    /**
     * @return The given position as formatted string
     */
    @Override
    public String getPositionAsText(GeoPoint p) {
        String s = "";
        EastNorth en = new EastNorth(p);
        // With both flags set, both parts are included. With only geographic info, the text starts
        // with a space.
        if (showProjInfo) {
            s = "Eastings/Northings " + en.toString();
        }
        if (showGeogInfo) {
            LatLong ll = new LatLong();
            projection.inverse(en, ll);
            s += " Latitude/Longitude " + ll.toString();
        }
        return s;
    }

    /**
     * Adds the given DataLayerInterface to this ProjectionPlotRegion. It also
     * sets the display projection of the layer if it implements
     * MapProjectable.
     * 
     * @param d
     *            The DataLayerInterface to add
     */
    @Override
    public void addDataLayer(DataLayerInterface d, int level, int index) throws PlotException {
        super.addDataLayer(d, level, index);
        // Layers added while projection is still null get no display projection.
        if (projection != null && d instanceof MapProjectable) {
            ((MapProjectable) d).setDisplayProjection(projection);
        }
    }


    /**
     * @return True if LatLong decimal degrees are to be shown on the plot region
     *         axis; if false just projection info
     */
    public boolean isShowGeogInfo() {
        return showGeogInfo;
    }

    /**
     * @return True if projection coordinates (eastings/northings) are to be
     *         shown on the plot region axis otherwise just LatLong info
     */
    public boolean isShowProjInfo() {
        return showProjInfo;
    }
}
