package au.jalrara.dmpl.plot.primitives;

/**
 * An interface to be implemented by objects that can compute
 * their own extents.
 */
public interface ComputableExtents
{
	/**
	 * Returns the X-axis extents computed by this object.
    * 
    * @return
    * computed x-axis extent
	 */
	public AxisExtent computeXAxisExtent();
	
	/**
	 * Returns the Y-axis extents computed by this object.
    * 
    * @return
    * computed y-axis extent
	 */
	public AxisExtent computeYAxisExtent();
   
}
