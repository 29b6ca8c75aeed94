package au.jalrara.dmpl.proj;

/**
 * Implemented by objects carrying two projections: a data projection from longitude/latitude to
 * projected units, and a display projection to Java pixel coordinates.
 */
public interface MapProjectable {
	
	/**
	 * Get the display projection of the projectable object.
	 */
	public MapProjection getDisplayProjection();
	
	/** 
	 * Set the display projection of the projectable object. This should
	 * be defined with respect to the Java pixel coordinate system.
	 */
	public void setDisplayProjection(MapProjection proj);
	
	/**
	 * Get the data projection of the projectable object.  This is the projection
	 * which converts real-world data units of longitude and latitude to
	 * an arbitrary projection such as transverse mercator.
	 */
	public MapProjection getDataProjection();
	
	/**
	 * Set the data projection for this object.  This projection converts between
	 * real-world longitude/latitude and an arbitrary projection such as transverse
	 * mercator.
	 * @param proj
	 */
	public void setDataProjection(MapProjection proj);
}
