package au.jalrara.dmpl.geom;

import au.jalrara.app.util.Assert;
import au.jalrara.dmpl.proj.MapProjection;

import java.util.Collection;

/**
 * A set of polygons, each treated as one cell. A cell's index is its position in the list.
 */
public class GeoPolygonPatch extends GeoPolygonSet{

	/**
	 * true means the cached value is stale and must be recomputed on next use.
	 */
	protected boolean		recalculateArea		= true;
	protected boolean		recalculateExtent	= true;
	/**
	 * transient, so it is null after deserialization and must be set again.
	 */
	protected transient MapProjection	dataProjection		= null;

	protected double		area				= 0;

	public GeoPolygonPatch(GeoPolygon[] polys){
		super(polys);
	}
	
	public GeoPolygonPatch(Collection<GeoPolygon> polys){
		super(polys);
	}
	
	/**
	 * gx[i] and gy[i] must have matching lengths with at least 3 vertices each, as GeoPolygon
	 * asserts.
	 */
	public GeoPolygonPatch(double[][] gx, double[][] gy){
		this();
		for(int i=0 ; i<gx.length ; i++){
			polygons.add(new GeoPolygon(gx[i], gy[i]));
		}
	}
	
	public GeoPolygonPatch(GeoPolygonPatch p){
		super(p);
	}

	public GeoPolygonPatch(){
		super();
	}

	public Object clone(){
		GeoPolygon[] polys = new GeoPolygon[ polygons.size() ];
		for(int i=0; i<polys.length; i++){
			polys[i] = (GeoPolygon)( polygons.elementAt(i).clone() );
		}
		// Polygons are deep-copied. dataProjection is not carried over to the copy.
		return new GeoPolygonPatch(polys);
	}

	public boolean equals(Object obj){
		if(obj == null)
			return false;
		if(this == obj)
			return true;
		// Any other type is not equal. Comparison is order-sensitive.
		if(!(obj instanceof GeoPolygonPatch))
			return false;
		GeoPolygonPatch other = (GeoPolygonPatch) obj;
		if(other.numberPolygons() != numberPolygons())
			return false;
		for(int i = 0; i < polygons.size(); i++){
			if(!polygons.elementAt(i).equals(other.getPolygon(i)))
				return false;
		}
		return true;
	}

	public String toString(){
		int nPolygons = polygons.size();
		String str = new String("GeoPolygonPatch[" + nPolygons + " polygons");
		// At most three polygons are printed, followed by "..." when more exist.
		int n = (nPolygons < 3) ? nPolygons : 3;

		for(int i = 0; i < n; i++){
			str += (i > 0) ? ", " : ": ";
			str += polygons.elementAt(i);
		}
		if(nPolygons > 3)
			str += ", ...";
		str += "]";

		return str;
	}

	/**
	 * Returns the rank of the shape (number of dimensions), which is 1.
	 * 
	 * @return Rank of the shape, which is 1
	 */
	public int rank(){
		return 1;
	}

	/**
	 * Returns the area of the shape. The area is computed as the sum of the
	 * areas of all polygons.
	 * 
	 * @return Area of the shape
	 */
	public double calculateArea(){
		// This is a plain sum, so any overlapping region is counted once per polygon.
		if(recalculateArea){
			area = 0;
			for(int i = 0; i < polygons.size(); i++){
				area += polygons.elementAt(i).calculateArea();
			}
			recalculateArea = false;
		}
		return area;
	}

	// Index of the polygon found by the last lookup; searching starts there.
	private int last = 0;

	/**
	 * Converts given coordinates to item index. An exception is thrown if the
	 * given coordinates are out of the grid bounds.
	 * 
	 * @param x
	 *            A x coordinate
	 * @param y
	 *            A y coordinate
	 * @return An item index that corresponds to the given geographical position
	 * @exception GridOutOfBoundsException
	 *                If the coordinates of a point are outside the grid extent
	 */
	public int XYtoI(double x, double y) throws GridOutOfBoundsException{
		int n = polygons.size();
		// The search starts at the previous hit and wraps around, so repeated lookups in one cell
		// finish at once. With overlapping polygons the result can depend on earlier queries. With
		// no polygons the loop is skipped and the exception is thrown.
		for(int i = 0, j = (last < n) ? last : 0; i < n; ++i, j = (j + 1) % n){
			if(polygons.elementAt(j).contains(x, y)){
				last = j;
				return j;
			}
		}
		throw new GridOutOfBoundsException(
				"GeoPolygonPatch.XYtoI: Could not convert: no polygon contains the point.");
	}

	public int XYtoI(GeoPoint xy) throws GridOutOfBoundsException{
		return XYtoI(xy.getX(), xy.getY());
	}

	public GeoPoint ItoXY(int i){
		Assert.that(i >= 0 && i < polygons.size());
		// calculateCenter ignores holes, so the returned point may lie inside one.
		return polygons.elementAt(i).calculateCenter();
	}

	/**
	 * Gives the set of GeoPolygons from which this polygonpatch is composed.
	 * 
	 * @param polys
	 *            The GeoPolygons to set.
	 */
	public void setPolygons(GeoPolygon[] polys){
		// The existing contents are replaced, keeping the order of polys.
		polygons.removeAllElements();
		for(int i=0 ; i<polys.length ; i++){
			polygons.add(polys[i]);
		}
		recalculateExtent = true;
		recalculateArea = true;
	}

	/**
	 * Gives the number of GeoPolygons in a GeoPolygonPatch
	 * @return The number of polygon
	 */
	public int numberPolygons(){
		return super.size();
	}

	public GeoPolygon[] toArray(){
		return polygons.toArray(new GeoPolygon[0]);
	}

	/**
	 * Gives a single polygon from the list of GeoPolygons from which this polygon
	 * patch is composed.
	 * 
	 * @param i
	 *            the index in the list of the polygons
	 * @return The polygon at index i
	 */
	public GeoPolygon getPolygon(int i){
		return polygons.elementAt(i);
	}

	/**
	 * Adds a polygon to a polygon patch, which would be a bad thing to do if the
	 * polygon overlapped an existing polygon.
	 * 
	 * @param p
	 *            The new polygon
	 */
	public void addPolygon(GeoPolygon p){
		polygons.add(p);
		recalculateExtent = true;
		recalculateArea = true;
	}

	/**
	 * Removes one of the polygons forming a GeoPolygonPatch.
	 * @param n polygon's index
	 */
	public void removePolygon(int n){
		Assert.that(n >= 0 && n < polygons.size());
		polygons.remove(n);
		recalculateExtent = true;
		recalculateArea = true;
	}

	/**
	 * Gives the projection of the data.
	 * 
	 * @return dataProjection
	 */
	public MapProjection getDataProjection(){
		return dataProjection;
	}

	/**
	 * Sets the projection object used to convert the data from a projection like
	 * UTM to Lat/Long.
	 * 
	 * @param dataProjection
	 *            The dataProjection to set.
	 */
	public void setDataProjection(MapProjection dataProjection){
		this.dataProjection = dataProjection;
	}

}
