package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.util.NoSuchElementException;

/**
 * A longitude axis iterator.
 */
public class LongProjAxisIterator implements AxisIterator {
	
	private AxisExtent pe;
	private PlotAxis adjAxis;
	private boolean useLower;
	private MapProjection projection;
	private AxisExtent extent;
	private AxisExtent full;
	private float extentLength;
	private double step;
	
	/*
	 * The current longitude value.
	 */
	protected double value;
	
	/*
	 * Extend the iterated range to whole multiples of the step.
	 */
	protected boolean extend;
	
	/*
	 * The current tick number.
	 */
	protected int count = 0;
	
	/*
	 * Are more values available?
	 */
	protected boolean next = true;
	
	/*
	 * Is the axis inverted?
	 */
	protected boolean inverted;
	
	/**
	 * Create an iterator to iterate over a projected longitudinal axis.
	 * @param pe The projected x axis extent to iterate over.
	 * @param adjAxis The adjacent y axis.
	 * @param useLower Use the lower extent of the adjacent axis (otherwise
	 * upper extent).
	 * @param projection The map projection to use.
	 * @param step The step to use (actual or minimum distance).
	 * @param extend True for minimum distance step, false for actual.
	 * @param inverted True if this is to be an inverted axis.
	 */
	public LongProjAxisIterator(AxisExtent pe, PlotAxis adjAxis,
			boolean useLower, MapProjection projection,
			double step, boolean extend, boolean inverted) {
		this.pe = pe;
		this.adjAxis = adjAxis;
		this.useLower = useLower;
		this.projection = projection;
		this.extend = extend;
		this.step = step;
		this.inverted = inverted;
		extent = new AxisExtent();
		AxisExtent ae = adjAxis.getAxisExtent();
		EastNorth en = new EastNorth();
		LatLong ll = new LatLong();
		en.x = pe.getLower();
		// Projected x bounds are turned into longitudes along one northing, the lower or upper
		// bound of the adjacent axis.
		en.y = useLower ? ae.getLower() : ae.getUpper();
		projection.inverse(en,ll);
		extent.setLower(ll.getLongitude());
		en.x = pe.getUpper();
		projection.inverse(en,ll);
		extent.setUpper(ll.getLongitude());
		full = new AxisExtent(extent);
		// Snaps the lower bound down to a multiple of step and the upper bound one step past the
		// next multiple. With 12.3 to 17.8 and step 5, that gives 10 to 25.
		if(extend) {
			full.setLower(Math.floor(extent.getLower()/step)*step);
			full.setUpper((Math.ceil(extent.getUpper()/step)+1)*step);
		}
		value = full.getLower() - step;
		extentLength = 0;
	}
	
	public boolean hasNext() { return next; }
	
	public Object next() { return new Double(nextValue()); }
	
	public void remove() {}
	
	public double nextValue() {
		if(!next)
			throw new NoSuchElementException();
		// Built from count rather than added up, so rounding error does not build up over many
		// ticks.
		value = full.getLower() + count++ * step;
		// Stops once another step would pass the upper bound. With 10 to 25 and step 5, the values
		// are 10, 15, 20 and 25.
		next = !(value + step > full.getUpper());
		return value;
	}
	
	public float getDistanceAlong() {
		AxisExtent ae = adjAxis.getAxisExtent();
		double y = useLower ? ae.getLower() : ae.getUpper();
		// Easting at the fixed northing, starting from the centre of the projected extent. The
		// result is a fraction of that extent, flipped when inverted.
		double x = LongProjAxisView.computeEasting(projection,
				value,(pe.getLower() + pe.getUpper())/2,y);
		float l = (float)((x - pe.getLower())/pe.getRange());
		return inverted ? 1 - l : l;
	}
	
	public AxisExtent nextAxisExtent() {
		// Before the first nextValue, count is 0, so the first extent starts one step below the
		// lower bound.
		value = full.getLower() + (count - 1) * step;
		double ovalue = value;
		float odist = getDistanceAlong();
		double nvalue = nextValue();
		extentLength = getDistanceAlong() - odist;
		return new AxisExtent(ovalue,nvalue);
	}
	
	public float getAxisExtentLength() {
		return extentLength;
	}
}
