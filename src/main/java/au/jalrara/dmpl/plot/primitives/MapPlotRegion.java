package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;

import java.beans.PropertyVetoException;

/**
 * MapPlotRegion adds functionality to PlotRegion for providing the
 * means of using projected maps.
 *  <p>
 *  The map classes handle components of geographic coordinates as
 *  separate vectors and not as a single coordinate vector. For example,
 *  lat/long is handled as two double[] values rather than a double[][]
 *  array or as single coordinate objects.
 */
public abstract class MapPlotRegion
    extends AspectPreservingPlotRegion
    implements MapPlotRegionGraphics
{
  /**
   * Axis limits in map coordinates, computed from validExtent on the first fit after it is set
   * and reused after that.
   */
  protected AxisExtent xaxis_limits = null;
  protected AxisExtent yaxis_limits = null;

  /**
   * Valid geographic extent expressed in degrees (only).
   */
  protected GeoExtent validExtent =
      new GeoExtent(-180, -90, 360, 180);

  public MapPlotRegion()
  {
    super();
  }

  public MapPlotRegion(int justify, GeoPoint origin, double scalefactor)
  {
    super(justify, origin, scalefactor);
  }

  public MapPlotRegion(PlotAxis xaxis, PlotAxis yaxis,
                        int justify, GeoPoint origin, double scalefactor)
  {
    super(xaxis, yaxis, justify, origin, scalefactor);
  }

  public GeoExtent getValidExtent()
  {
      return validExtent;
  }

  public void setValidExtent(GeoExtent extent) {
      this.validExtent = extent;
      xaxis_limits = null;
      yaxis_limits = null;
  }

  public synchronized void fitToExtents(AxisExtent xe, AxisExtent ye)
  {
    // Returns at once when re-entered, or before the screen size is known; a zero size would
    // divide by zero below.
    if (changeInProgress || swidth == 0 || sheight == 0)
    {
      return;
    }
    changeInProgress = true;

    /*
     * If we need it and have not got it, get a constraint for the
     * x and y axis setting in terms of the geographic latitude and
     * longitude.
     */
    if (xaxis_limits == null || yaxis_limits == null)
    {
      // Corners of the valid extent. The default runs from -180,-90 to 180,90.
      GeoPoint org = new GeoPoint(getValidExtent().x, getValidExtent().y);
      GeoPoint ext = new GeoPoint(getValidExtent().width + getValidExtent().x, getValidExtent().height + getValidExtent().y);
      GeoPoint org_trans = new GeoPoint();
      GeoPoint ext_trans = new GeoPoint();
      if (getProjection() != null)
      {
        getProjection().forward(org, org_trans);
        getProjection().forward(ext, ext_trans);
      }
      else
      {
        org_trans = org; // assume lat/lon mapping
        ext_trans = ext;
      }
      xaxis_limits = new AxisExtent(org_trans.getX(), ext_trans.getX());
      yaxis_limits = new AxisExtent(org_trans.getY(), ext_trans.getY());
    }

    /*
     * If either of the input axis extents do not lie wholly within the
     * limits, truncate them to the limits.
     */
    if (xe != null)
    {
      // Clamps in place, so the caller's AxisExtent objects are changed. A null extent means the
      // full limits.
      if (xe.getLower() < xaxis_limits.getLower())
      {
        xe.setLower(xaxis_limits.getLower());
      }
      if (xe.getUpper() > xaxis_limits.getUpper())
      {
        xe.setUpper(xaxis_limits.getUpper());
      }
    }
    else
    {
      xe = xaxis_limits;
    }
    if (ye != null)
    {
      if (ye.getLower() < yaxis_limits.getLower())
      {
        ye.setLower(yaxis_limits.getLower());
      }
      if (ye.getUpper() > yaxis_limits.getUpper())
      {
        ye.setUpper(yaxis_limits.getUpper());
      }
    }
    else
    {
      ye = yaxis_limits;
    }

    /*
     * Adjust the origin so that we are centered on desired axis location
     * and adjust scale factor to zoom to the larger aspect.
     */
    double scalex = xe.getRange() / swidth;
    double scaley = ye.getRange() / sheight;
    scalef = (scalex > scaley) ? scalex : scaley;
    // The origin sits at the offset fraction of each extent; an offset of 0.5 centres it.
    origin.setLocation(getXOffset() * xe.getRange() + xe.getLower(),
                       getYOffset() * ye.getRange() + ye.getLower());

    /*
     * Derive the axis extents from the screen corners.
     */
    GeoPoint ll = fromScreen(new GeoPoint(0,sheight));
    GeoPoint ur = fromScreen(new GeoPoint(swidth,0));
    try
    {
      xaxis.setAxisExtent(ll.getX(), ur.getX());
      yaxis.setAxisExtent(ll.getY(), ur.getY());
    }
    catch (PropertyVetoException ex)
    {
      GUIUtilities.displayException(ex);
    }
    changeInProgress = false;
    return;
  }

}
