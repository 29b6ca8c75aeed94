/*
 * Steps through latitude tick values for an axis whose extent is in projected northings. The
 * constructor turns that extent into a latitude range at the adjacent axis's lower or upper
 * easting, and can widen the range to whole steps. nextValue walks the range by step, and
 * getDistanceAlong maps the current latitude back to a 0 to 1 position along the projected axis.
 * nextAxisExtent pairs the previous and next values and keeps their distance span for
 * getAxisExtentLength.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.util.NoSuchElementException;

public class LatProjAxisIterator implements AxisIterator {

    private AxisExtent pe;
    private PlotAxis adjAxis;
    private boolean useLower;
	private MapProjection projection;
    private AxisExtent extent;
    private AxisExtent full;
    private float extentLength;
    private double step;
    protected double value;
    protected boolean extend;
    protected int count = 0;
    protected boolean next = true;
    protected boolean inverted;
    
	public LatProjAxisIterator(AxisExtent pe, PlotAxis adjAxis, boolean useLower, 
			MapProjection projection, double step, boolean extend, boolean inverted) {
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
		
		// convert to degrees lat/long
		en.x = useLower ? ae.getLower() : ae.getUpper();
		en.y = pe.getLower();
		projection.inverse(en,ll);
		extent.setLower(ll.getLatitude());

		en.y = pe.getUpper();
		projection.inverse(en,ll);
		extent.setUpper(ll.getLatitude());
		
		// pad extent so extent is on step				
		full = new AxisExtent(extent);
		// Example: step 5 and latitudes 12.3 to 27.1 give 10 to 35, since the upper bound is
		// rounded up and then one more step is added.
		if (extend) {
			full.setLower(Math.floor(extent.getLower()/step)*step);
			full.setUpper((Math.ceil(extent.getUpper()/step)+1)*step);
		}
		
		value = full.getLower() - step;
		
		extentLength = 0f;
	}
	
	public boolean hasNext() {
		return next;
	}

	public Object next() {
		return new Double(nextValue());
	}

	public void remove() {
	}

	public double nextValue() {
    	if (!next)
    		throw new NoSuchElementException();

    	// With full 10 to 35 and step 5 this yields 10, 15, ..., 35; at 35, 35 + 5 > 35 sets next
    	// to false.
    	value = full.getLower() + count++ * step;
        next = !(value + step > full.getUpper());
		return value;
	}
	
	public float getDistanceAlong() {
		AxisExtent ae = adjAxis.getAxisExtent(); 
		double x = useLower ? ae.getLower() : ae.getUpper();		
		// Solves for the northing at this latitude, starting from the middle of the projected
		// range, and scales it into a fraction of that range.
		double y = LatProjAxisView.computeNorthing(projection, value, x, pe.getLower() + pe.getRange()/2d);
		float l = (float)((y - pe.getLower()) / pe.getRange());
		return inverted ? 1.0f-l : l;
	}

	/**
	 * Get next axis extent (from pending present extent to next)
	 */
	public AxisExtent nextAxisExtent() {
        // reset value to last point
        value = full.getLower() + (count-1) * step;
        // Rewinds to the last value returned. On the first call this is full lower minus step, and
        // the call throws once hasNext is false.
        double ovalue = value;
        float odist = getDistanceAlong();

        double nvalue = nextValue();
        
        extentLength = getDistanceAlong() - odist;
        
        // return the extent from old to new value
		return new AxisExtent(ovalue, nvalue);
	}

	/**
	 * Return the current extent length between this value and previous.
	 */
	public float getAxisExtentLength() {
		return extentLength;
	}
    
}
