package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Graphics;

/**
 * A geographic plot region, specified in degrees of longitude and latitude.
 * Plotting is performed with linear transforms, a suitably ugly approximation
 * for localised views, but otherwise a simple convenience.
 */
public class GeogPlotRegion extends MapPlotRegion {
	/**
	 * The default number of screen dots per degree.
	 */
	protected static final double		DEFAULT_DPD	= 72;
	/**
	 * Screen dots per degree. The scale factor this class reports is the parent's stored value
	 * multiplied by this.
	 */
	protected double					DPD			= DEFAULT_DPD;
	
	/**
	 * Creates a bare geographic plot region with no data objects and no axis
	 * views.
	 */
	public GeogPlotRegion(PlotAxis xa, PlotAxis ya, LatLong o, double sf) {
		// The parent stores the scale factor divided by dots per degree, so an sf of 144 is stored
		// as 2. DEFAULT_DPD is used because the DPD field is not yet initialised during the super
		// call.
		super(xa, ya, CENTRE, o, sf / DEFAULT_DPD);
	}
	
	/**
	 * Creates a geographic plot region with axis views, but no data objects,
	 * which must be added externally.
	 */
	public GeogPlotRegion(PlotPanel p) {
		// The defaults are an origin at 0,0 and a scale factor of 1.
		this(p, new LatLong(0, 0), 1);
	}
	
	/**
	 * Creates a geographic plot region with full axis views. Initially has no
	 * data objects.
	 */
	public GeogPlotRegion(PlotPanel p, LatLong o, double sf) {
		this(p, o, sf, true);
	}
	
	/**
	 * Creates a geographic plot region with axis views. Initially has no data
	 * objects.
	 */
	public GeogPlotRegion(PlotPanel p, LatLong o, double sf, boolean fullBorder) {
		// As above, the parent receives sf divided by DEFAULT_DPD, since DPD is not yet set at
		// this point.
		super(CENTRE, o, sf / DEFAULT_DPD);
		try {
			boolean allowBorder = false;
			// The region is registered with the panel before the graticule and axis views are
			// attached to it.
			p.addPlotRegion(this);
			// Add a graticule to the map
			GraticuleDataLayer gdl = new GraticuleDataLayer();
			addDataLayer(gdl, GRATICULE_LEVEL);
			// And some axes
			PlotAxis xa = getXPlotAxis();
			PlotAxis ya = getYPlotAxis();
			if (allowBorder) {
				LongitudeAxisView lon = new LongitudeAxisView(p, xa, TOP);
				lon.setMajorTickVisible(true);
				lon.setMinorTickVisible(true);
				lon.setMajorLabelVisible(true);
				lon.setMinorLabelVisible(true);
				p.addPlotAxisView(lon, BOTTOM);
				lon.addGraticuleView(gdl);
				if (fullBorder) {
					LongitudeAxisView lon2 = new LongitudeAxisView(p, xa, BOTTOM);
					lon2.setMajorTickVisible(true);
					lon2.setMinorTickVisible(true);
					lon2.setMajorLabelVisible(true);
					lon2.setMinorLabelVisible(true);
					p.addPlotAxisView(lon2, TOP);
					lon.shareAxisProperties(lon2);
				}
				else {
					LineAxisView lt = new LineAxisView(p, xa, BOTTOM);
					p.addPlotAxisView(lt, TOP);
				}
				LatitudeAxisView lat = new LatitudeAxisView(p, ya, RIGHT);
				lat.setMajorTickVisible(true);
				lat.setMinorTickVisible(true);
				lat.setMajorLabelVisible(true);
				lat.setMinorLabelVisible(true);
				p.addPlotAxisView(lat, LEFT);
				lat.addGraticuleView(gdl);
				if (fullBorder) {
					LatitudeAxisView lat2 = new LatitudeAxisView(p, ya, LEFT);
					lat2.setMajorTickVisible(true);
					lat2.setMinorTickVisible(true);
					lat2.setMajorLabelVisible(true);
					lat2.setMinorLabelVisible(true);
					p.addPlotAxisView(lat2, RIGHT);
					lat.shareAxisProperties(lat2);
				}
				else {
					LineAxisView lt = new LineAxisView(p, ya, LEFT);
					p.addPlotAxisView(lt, RIGHT);
				}
				lon.shareAxisProperties(lat);
			}
			else {
				// Plain lines on all four sides, with the graticule not linked to any axis view.
				LineAxisView bottomLine = new LineAxisView(p, xa, TOP);
				p.addPlotAxisView(bottomLine, BOTTOM);
				LineAxisView topLine = new LineAxisView(p, xa, BOTTOM);
				p.addPlotAxisView(topLine, TOP);
				LineAxisView leftLine = new LineAxisView(p, ya, RIGHT);
				p.addPlotAxisView(leftLine, LEFT);
				LineAxisView rightLine = new LineAxisView(p, ya, LEFT);
				p.addPlotAxisView(rightLine, RIGHT);
			}
		} catch (PlotException ex) {
			// A failure here is only printed. The constructor still returns, leaving whatever
			// layers and views were already added.
			System.out.println("GeogPlotRegion exception " + ex.getMessage());
		}
	}
	
	public double getDpd() {
		return DPD;
	}
	
	/**
	 * Changing this alters what getScaleFactor reports, because the parent's stored value is not
	 * rescaled.
	 */
	public void setDpd(double d) {
		DPD = d;
	}
	
	/**
	 * Here sf is in dots per degree of the current setting, and the parent receives it divided by
	 * getDpd().
	 */
	public void setExtent(int j, GeoPoint o, double sf) {
		super.setExtent(j, o, sf / getDpd());
	}
	
	/**
	 * This is the inverse of setScaleFactor: with DPD at 72, a stored value of 2 reports as 144.
	 */
	public double getScaleFactor() {
		return super.getScaleFactor() * getDpd();
	}
	
	public void setScaleFactor(double sf) {
		super.setScaleFactor(sf / getDpd());
	}
	
	/**
	 * Draws a polygon with geographic coordinates. The polygon is defined by two
	 * coordinate vectors in lon-lat, along with an integer representing the
	 * number of vertices.
	 */
	public void drawGeogPolygon(Graphics g, double[] lons, double[] lats, int n, boolean fill) {
		drawPolygon(g, lons, lats, n, fill);
	}
	
	/**
	 * Draws a polyline with geographic coordinates. The polyline is defined by
	 * two coordinate vectors in lon-lat, along with an integer representing the
	 * number of vertices.
	 */
	public void drawGeogPolyline(Graphics g, double[] lons, double[] lats, int n) {
		drawPolyline(g, lons, lats, n);
	}
	
	/**
	 * Draws symbols at geographic positions. The positions are specified in
	 * lon-lat.
	 */
	public void drawGeogSymbols(Graphics g, double[] lons, double[] lats, int n, Symbol s, float size) {
		drawSymbols(g, lons, lats, n, s, size);
	}
	
	/**
	 * Returns the geographic coordinate equivalent to a screen coordinate. Since
	 * GeoPoint is re-used for geographic points, this method is a "fake" that
	 * reverts to the parent class.
	 */
	public GeoPoint geogFromScreen(GeoPoint p) {
		// Coordinates are already longitude and latitude, so the plain parent transform applies.
		return fromScreen(p);
	}
	
	/**
	 * Transforms a vector of screen coordinates into a vector of geographic
	 * coordinates. The vectors must be of the same length.
	 * <ul>
	 * <li>sx - [i] vector of n screen x-coordinates.
	 * <li>sy - [i] vector of n screen y-coordinates.
	 * <li>n - [i] the number of screen coords.
	 * <li>lons - [o] a reference to a vector of n longitudes.
	 * <li>lats - [o] a reference to a vector of n latitudes.
	 * </ul>
	 */
	public void geogFromScreen(float[] sx, float[] sy, int n, double[] lons, double[] lats) {
		fromScreen(sx, sy, n, lons, lats);
	}
	
	/**
	 * Returns the screen coordinate equivalent to a geographic coordinate. Since
	 * GeoPoint is re-used for geographic points, this method is a "fake" that
	 * reverts to the parent class.
	 */
	public GeoPoint geogToScreen(GeoPoint ll) {
		return toScreen(ll);
	}
	
	/**
	 * Transforms a geographic vector into a screen vector. The vectors must be
	 * of the same length.
	 * <ul>
	 * <li>lons - [i] vector of n longitudes.
	 * <li>lats - [i] vector of n latitudes.
	 * <li>n - [i] the number of coords.
	 * <li>sx - [o] a reference to a vector of n screen x-coordinates.
	 * <li>sy - [o] a reference to a vector of n screen y-coordinates.
	 * </ul>
	 */
	public void geogToScreen(double[] lons, double[] lats, int n, float[] sx, float[] sy) {
		toScreen(lons, lats, n, sx, sy);
	}
	
	/**
	 * Projects a geographic line onto the screen. All points are kept, so the
	 * index map is the identity.
	 * <ul>
	 * <li>lons - [i] vector of n longitude coordinates.
	 * <li>lats - [i] vector of n latitude coordinates.
	 * <li>n - [i] the number of geographic coords.
	 * <li>isPoly - [i] true if the line is a closed polygon.
	 * </ul>
	 */
	public ProjectedLine geogLineToScreen(double[] lons, double[] lats, int n, boolean isPoly) {
		// The returned line shares the caller's lons and lats arrays. Only the screen arrays and
		// the index map are new.
		ProjectedLine pl = new ProjectedLine();
		pl.x = lons;
		pl.y = lats;
		pl.sx = new float[n];
		pl.sy = new float[n];
		pl.indexMap = new int[n];
		pl.n = n;
		geogToScreen(lons, lats, n, pl.sx, pl.sy);
		for (int i = 0; i < n; i++)
			pl.indexMap[i] = i;
		return pl;
	}
	
	public GeoExtent getGeogExtent() {
		AxisExtent xae = getXPlotAxis().getAxisExtent();
		AxisExtent yae = getYPlotAxis().getAxisExtent();
		// Gives the lower-left corner and the size of the current axis ranges.
		return new GeoExtent(xae.getLower(), yae.getLower(), xae.getRange(), yae.getRange());
	}
	
	public GeoExtent getValidExtent() {
		// Covers the whole globe, from longitude -180 to 180 and latitude -90 to 90.
		return new GeoExtent(-180, -90, 360, 180);
	}
	
	public MapProjection getProjection() {
		// There is no projection, so coordinates are plotted linearly in degrees.
		return null;
	}
	
	public String getXPositionAsText(GeoPoint c) {
		return "Long " + new LatLong(c).getLongString();
	}
	
	public String getYPositionAsText(GeoPoint c) {
		return "Lat " + new LatLong(c).getLatString();
	}
	
	public String getPositionAsText(GeoPoint c) {
		return "Lat/Long " + new LatLong(c).toString();
	}
}
