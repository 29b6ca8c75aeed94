package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.beans.PropertyVetoException;

/**
 * A latitude view that is converted from an adjacent projected axis. This 
 * allows a latitude axis to be converted to a distance axis based on a certain
 * projection. 
 */
public class LatProjAxisView extends LatitudeAxisView {

	/**
	 * The projection to use
	 */
	protected MapProjection projection;

	/**
	 * Adjacent axis
	 */
	protected PlotAxis adjacentAxis;
	
	/**
	 * If true then lower extent of adjacent axis is used to get X, else top.
	 */
	protected boolean useLowerExtent;

	/**
	 * Constructor
	 * @param a The plot axis we are converting.
	 * @param mp The projection that will be used to do the convertion.
	 * @param adj The adjacent axis that gives the X for the projection.
	 * @param ule If true then lower extent of adjacent axis is used to get X, else top.
	 */
	public LatProjAxisView(PlotPanel pp, PlotAxis a, int just, MapProjection mp, PlotAxis adj, boolean ule) {
		super(pp, a, just);
		projection = mp;
		adjacentAxis = adj;
		useLowerExtent = ule;
		
		try {
			// Calls the superclass directly because the axis extent is already in northings, while
			// this class's override expects latitudes.
			super.setAxisExtent(axis.getAxisExtent());
		} catch (PropertyVetoException e) {
		} 
		
		setToolTipText("Latitude"); 
	}

	/**
	 * Return the current axis geographic extent.
	 */
	public synchronized AxisExtent getAxisExtent() {
		// The northing range is converted to latitudes at a fixed easting taken from the adjacent
		// axis.
		AxisExtent geogExtent = new AxisExtent();
		AxisExtent pe = axis.getAxisExtent();
		AxisExtent ae = adjacentAxis.getAxisExtent();
		EastNorth en = new EastNorth();
		en.x = useLowerExtent ? ae.getLower() : ae.getUpper();

		// convert from EastNorth to LatLong
		en.y = pe.getLower();
		LatLong ll = new LatLong();
		projection.inverse(en, ll);
		geogExtent.setLower(ll.getLatitude());

		en.y = pe.getUpper();
		projection.inverse(en, ll);
		geogExtent.setUpper(ll.getLatitude());

		return geogExtent;
	}

	/**
	 * Set the current axis geographic extent.
	 */
	public synchronized void setAxisExtent(AxisExtent e)
			throws PropertyVetoException {
		// convert the given extent into projection extent
		AxisExtent npe = new AxisExtent();
		AxisExtent pe = axis.getAxisExtent();
		AxisExtent ae = adjacentAxis.getAxisExtent();
		EastNorth en = new EastNorth();
		en.x = useLowerExtent ? ae.getLower() : ae.getUpper();

		// convert from EastNorth to LatLong
		en.y = pe.getLower();
		LatLong ll = new LatLong();
		// This fills ll with the longitude at the lower point. Only ll.y is replaced below, so
		// both forward calls keep that longitude.
		projection.inverse(en, ll);

		// assumes the mapping from lat/long to north/east is strictly
		// increasing in x and y.
		ll.y = e.getLower();
		projection.forward(ll, en);
		npe.setLower(en.y);

		ll.y = e.getUpper();
		projection.forward(ll, en);
		npe.setUpper(en.y);

		// set present extent
		super.setAxisExtent(npe);
	}

	public AxisIterator getMajorAxisIterator(AxisExtent e) {
		// The superclass extent is in northings, not latitudes.
		AxisExtent pe = super.getAxisExtent();

		// 	use step in degrees
		if (useMajorStep) {			
			// With useMajorStep but no positive step, no iterator is returned.
			if (majorStep > 0) {
				return new LatProjAxisIterator(pe, adjacentAxis, useLowerExtent, projection, majorStep, true, axis.isInverted());
			}
		} 
		// use bins, unspecified in degrees
		else if (majorBins > 0 && e.getRange() > 0) {
			// Bin steps are in latitude and the extent is not widened to whole steps.
			return new LatProjAxisIterator(pe, adjacentAxis, 
					useLowerExtent, projection, e.getRange()/majorBins, false, axis.isInverted());
		}

		return null;
	}

	public AxisIterator getMinorAxisIterator(AxisExtent e) {
		if (minorBins > 0) {
			AxisExtent npe = new AxisExtent();
			AxisExtent pe = axis.getAxisExtent();
			AxisExtent ae = adjacentAxis.getAxisExtent();
			double x = useLowerExtent ? ae.getLower() : ae.getUpper();				
			// Latitudes are mapped to northings at the fixed easting, starting the search from the
			// middle of the axis.
			npe.setLower(computeNorthing(projection, 
					e.getLower(), x, (pe.getLower()+pe.getUpper())/2));
			npe.setUpper(computeNorthing(projection, 
					e.getUpper(), x, (pe.getLower()+pe.getUpper())/2));

			return new LatProjAxisIterator(npe, adjacentAxis, 
					useLowerExtent, projection, e.getRange()/minorBins, false, axis.isInverted());
		}

		return null;
	}
	
    /**
     * Compute the northing value at the given latitude and easting
     * by iterating between inverse and forward projection.
     */
	protected static double computeNorthing(MapProjection projection, double lat, double x, double yguess) {
		// do a search for the y value that give the lat.
		EastNorth en = new EastNorth();
		LatLong ll = new LatLong();
		
		en.y = yguess;
		
		// Search for it
		int n = 0;
		// Alternates inverse and forward projection until the easting is within 0.01 of x, or for
		// at most 30 rounds. If it has not converged, the last northing is returned anyway.
		do {
			en.x = x;
			projection.inverse(en, ll);

			// swap back to get new easting
			ll.y = lat;
			projection.forward(ll, en);
		} while(++n < 30 && Math.abs(en.x-x)>0.01);
		
		return en.y;
	}	
}
