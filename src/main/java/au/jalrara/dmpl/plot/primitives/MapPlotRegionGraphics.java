package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Graphics;

/**
 * Geographic drawing operations required of map plot regions.
 */
public interface MapPlotRegionGraphics
    extends PlotRegionGraphics
{

    /**
     * x and y are parallel arrays, and only the first npoints entries are used.
     */
    public void drawGeogPolygon(Graphics g, double[] x, double[] y, int npoints, boolean fill);


    public void drawGeogPolyline(Graphics g, double[] x, double[] y, int npoints);

   /**
    *
    * @param g Graphics
    * @param lat double[]
    * @param lon double[]
    * @param npoints int
    * @param sym Symbol
    * @param pointSize float
    */
   public void drawGeogSymbols(Graphics g, double[] lat, double[] lon, int npoints, Symbol sym, float pointSize);

   public GeoPoint geogFromScreen(GeoPoint s);

   public void geogFromScreen(float[] sx, float[] sy, int n, double[] lat, double[] lon);

   public GeoPoint geogToScreen(GeoPoint p);

   public void geogToScreen(double[] lat, double[] lon, int n, float[] sx, float[] sy);

   /**
    * Takes lon before lat, unlike the symbol and point conversions.
    */
   public ProjectedLine geogLineToScreen(double[] lon, double[] lat, int npoints, boolean closed);

   public GeoExtent getGeogExtent();

   public GeoExtent getValidExtent();

   public MapProjection getProjection();

}
