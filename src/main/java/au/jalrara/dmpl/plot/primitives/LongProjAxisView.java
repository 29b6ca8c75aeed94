package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.beans.PropertyVetoException;

/**
 * Map projected longitude axis.
 */
public class LongProjAxisView extends LongitudeAxisView {
	
	/**
	 * The map projection.
	 */
	protected MapProjection projection;
	
	/**
	 * The y-axis.
	 */
	protected PlotAxis adjacentAxis;
	
	/**
	 * Work with extent of y-axis adjacent to this x-axis.
	 */
	protected boolean useLowerExtent;
	
	/**
	 * Construct a map projected axis view.
	 * @param pp The plot panel associated with this axis.
	 * @param plotAxis The plot axis model for this axis.
	 * @param just The alignment of this axis in the containing frame.
	 * @param mapProjection The currently active projection.
	 * @param adjAxis The y-axis associated with this x-axis.
	 * @param useLower True for x projection associated with lower y extent,
	 * false for upper x projection associated with upper y extent.
	 */
	public LongProjAxisView(PlotPanel pp, PlotAxis plotAxis, int just,
			MapProjection mapProjection, PlotAxis adjAxis, boolean useLower) {
		super(pp,plotAxis,just);
		projection = mapProjection;
		adjacentAxis = adjAxis;
		useLowerExtent = useLower;
		try {
			// Passes the projected extent to the inherited setter, because this class's setter
			// expects longitudes. The projection and adjacent axis are assigned first. Any veto is
			// dropped.
			super.setAxisExtent(axis.getAxisExtent());
		}
		catch(PropertyVetoException e) {} // veto ignored
		setToolTipText("Longitude");
	}
	
	/**
	 * Get the axis extent in latitude/longitude coordinates.
	 * @return The corresponding axis extent in lat/lon coordinates.
	 */
	public synchronized AxisExtent getAxisExtent() {
		// Returns a new extent in longitudes, found along the northing of the chosen bound of the
		// adjacent axis.
		AxisExtent geogExtent = new AxisExtent();
		AxisExtent pe = axis.getAxisExtent();
		AxisExtent ae = adjacentAxis.getAxisExtent();
		EastNorth en = new EastNorth();
		en.y = useLowerExtent ? ae.getLower() : ae.getUpper();
		en.x = pe.getLower();
		LatLong ll = new LatLong();
		projection.inverse(en,ll);
		geogExtent.setLower(ll.getLongitude());
		en.x = pe.getUpper();
		projection.inverse(en,ll);
		geogExtent.setUpper(ll.getLongitude());
		return geogExtent;
	}
	
	/**
	 * Set the axis extent in longitude/latitude coordinates.
	 * @param e New axis extent in longitude/latitude coordinates.
	 */
	public synchronized void setAxisExtent(AxisExtent e)
	throws PropertyVetoException {
		AxisExtent npe = new AxisExtent();
		AxisExtent pe = axis.getAxisExtent();
		AxisExtent ae = adjacentAxis.getAxisExtent();
		EastNorth en = new EastNorth();
		en.y = useLowerExtent ? ae.getLower() : ae.getUpper();
		en.x = pe.getLower();
		LatLong ll = new LatLong();
		projection.inverse(en,ll);
		// Both bounds reuse the inverse result from the lower corner, with only ll.x replaced
		// before projecting forward. The extent passed on is in projected units.
		ll.x = e.getLower();
		projection.forward(ll,en);
		npe.setLower(en.x);
		ll.x = e.getUpper();
		projection.forward(ll,en);
		npe.setUpper(en.x);
		super.setAxisExtent(npe);
	}
	
	/**
	 * Get a axis iterator for this axis and a given projected extent.
	 * @param e The projected axis extent.
	 * @return Axis iterator along this axis.
	 */
	public AxisIterator getMajorAxisIterator(AxisExtent e) {
		AxisExtent pe = super.getAxisExtent();
		if(useMajorStep) {
			// A non-positive majorStep yields no iterator. The bin case takes its step from e's
			// range.
			if(majorStep > 0)
				return new LongProjAxisIterator(pe,adjacentAxis,useLowerExtent,
						projection,majorStep,true,axis.isInverted());
		}
		else if(majorBins > 0 && e.getRange() > 0)
			return new LongProjAxisIterator(pe,adjacentAxis,useLowerExtent,
					projection,e.getRange()/majorBins,false,axis.isInverted());
		return null;
	}
	
	/**
	 * Get a minor axis iterator for this axis and a given projected extent.
	 * @param e The projected axis extent.
	 * @return Axis iterator along this axis.
	 */
	public AxisIterator getMinorAxisIterator(AxisExtent e) {
		if(minorBins > 0) {
			AxisExtent npe = new AxisExtent();
			AxisExtent pe = axis.getAxisExtent();
			AxisExtent ae = adjacentAxis.getAxisExtent();
			double y = useLowerExtent ? ae.getLower() : ae.getUpper();
			// Converts the bounds of e to eastings at the fixed northing. The step stays e's range
			// divided by minorBins.
			npe.setLower(computeEasting(projection,e.getLower(),
					(pe.getLower()+pe.getUpper())/2,y));
			npe.setUpper(computeEasting(projection,e.getUpper(),
					(pe.getLower()+pe.getUpper())/2,y));
			return new LongProjAxisIterator(npe,adjacentAxis,useLowerExtent,
					projection,e.getRange()/minorBins,false,axis.isInverted());
		}
		return null;
	}
	
	/**
	 * Compute the easting coordinate (x) for a given longitude on a map
	 * projection. To work around singularities in projections, an input
	 * guess for the easting coordinate is used.
	 * @param projection The map projection.
	 * @param lon The longitude of interest.
	 * @param xguess An initial guess for easting.
	 * @param y The fixed northing coordinate.
	 * @return The corresponding easting (x) coordinate for the given longitude.
	 */
	protected static double computeEasting(MapProjection projection,
			double lon, double xguess, double y) {
		EastNorth en = new EastNorth();
		LatLong ll = new LatLong();
		en.x = xguess;
		int n = 0;
		// Repeats inverse then forward with the longitude replaced until the northing is within
		// .01 of y. After 30 passes, the last easting is returned even if it has not converged.
		do {
			en.y = y;
			projection.inverse(en,ll);
			ll.x = lon;
			projection.forward(ll,en);
		} while(++n < 30 && Math.abs(en.y - y) > .01);
		return en.x;
	}
}
