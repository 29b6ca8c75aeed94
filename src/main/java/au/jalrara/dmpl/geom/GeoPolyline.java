package au.jalrara.dmpl.geom;

import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RandomIndexSet;
import au.jalrara.dmpl.proj.MapProjection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GeoPolyline models the linear artefact joining an ordered sequence of vertices in Euclidean space.
 */
public class GeoPolyline implements GeoShape, Serializable {

	/**
	 * If false compressed (simplified) representations of geometry is used for serialization (default).
	 * If true the raw coordinate arrays are serialized.
	 */
	public static boolean rawSerialization = false;
	
	/**
	 * If data set size is larger than this, the simplified representation is additionally GZIP compressed.
	 * Default is 500.
	 */
	public static int compressionLimit = 500;
	
	/**
	 * Number of points in polyline
	 */
	transient public int npoints = 0;

	/**
	 * x coordinates of polyline
	 */
	transient public double xpoints[] = null;

	/**
	 * y coordinates of polyline
	 */
	transient public double ypoints[] = null;
	
	/**
	 * Current data extent
	 */
	protected transient GeoExtent extent = null;
	
	
	/**
	 * Source projection. This is used to support co-ordinate transforms
	 */
	protected transient MapProjection dataProjection = null;

	
	public GeoPolyline() {
		npoints = 0;
		xpoints = new double[4];
		ypoints = new double[4];
		extent = null;
	}

	public GeoPolyline(double x1, double y1, double x2, double y2) {
		npoints = 2;
		xpoints = new double[4];
		ypoints = new double[4];
		xpoints[0] = x1;
		ypoints[0] = y1;
		xpoints[1] = x2;
		ypoints[1] = y2;
		extent = null;
	}

	public GeoPolyline(double xpoints[], double ypoints[], int npoints) {
		this.npoints = npoints;
		this.xpoints = new double[npoints];
		this.ypoints = new double[npoints];
		// Copies into exact-size arrays, so later changes to the caller's arrays do not affect
		// this polyline.
		System.arraycopy(xpoints, 0, this.xpoints, 0, npoints);
		System.arraycopy(ypoints, 0, this.ypoints, 0, npoints);
		extent = null;
	}
	
	public GeoPolyline(GeoPoint[] vertices) {
		npoints = vertices.length;
		xpoints = new double[npoints];
		ypoints = new double[npoints];
		for(int i = 0; i < npoints; i++){
			xpoints[i] = vertices[i].getX();
			ypoints[i] = vertices[i].getY();
		}
		extent = null;
	}

	public GeoPolyline(GeoPolyline gp){
		copy(gp);
	}

	/**
	* Returns number of points in this polyline
	*/
	public int numberPoints(){
		return npoints;
	}
	
	/**
	* Returns x coordinates
	*/
	public double[] getXCoords(){
		// Returns the backing array, not a copy, and it can be longer than npoints.
		return xpoints;
	}

	/**
	* Returns y coordinates
	*/
	public double[] getYCoords(){
		return ypoints;
	}

	/**
	 * Returns collection of points as array of GeoPoints
	 */
	 public GeoPoint[] toArray(){
		GeoPoint gps[] = new GeoPoint[npoints];
		for(int i = 0; i < npoints; i++){
			gps[i] = new GeoPoint(xpoints[i], ypoints[i]);
		}
		return gps;
	 }

	/**
	 * Returns points in polyline, for specified normalized distances starting at the
	 * start point.
	 */
	public void eval(double dist[], double x[], double y[], int n){
		// dist values are fractions of total length; values at or below 0 give the first vertex,
		// and values at or above 1 give the last.
		double cumDists[] = getUnitDistances();
		for(int i = 0; i < n; i++){
			int lo = 0;
			int hi = cumDists.length-1;
			if(dist[i] <= 0.0){
				x[i] = xpoints[lo];
				y[i] = ypoints[lo];
			}
			else if(dist[i] >= 1.0){
				x[i] = xpoints[hi];
				y[i] = ypoints[hi];
			}
			else{
				// Binary search
				while(hi-lo > 1){
					int k = (hi+lo)>>1;
					if(cumDists[k] > dist[i])
						hi = k;
					else
						lo = k;
				}
				// Linear interpolation within segment lo..hi. For example, cumDists 0.4 and 0.6
				// with dist 0.5 give frac 0.5, the segment midpoint.
				double frac = (dist[i]-cumDists[lo])/(cumDists[hi]-cumDists[lo]);
				x[i] = xpoints[lo]*(1.0-frac) + xpoints[hi]*frac;
				y[i] = ypoints[lo]*(1.0-frac) + ypoints[hi]*frac;
			}
		}
	}


	/**
	 * Returns any existing intersection with line defined by points (p1,p2)
	 * Returns null if no intersection exists or line contains (coincides with part
	 * of) this polyline.
	 * Returns collection if polyline cuts line more than once.  Polyline is assumed
	 * to be 2D.
	 */
	public GeoPoint[] intersections(GeoPoint p1, GeoPoint p2) {

		double EPS = 0.00001;
				
		double xd2 = p2.getX()-p1.getX();
		double yd2 = p2.getY()-p1.getY();
		Vector<GeoPoint> points = null;
		
		int np = npoints-1;
		for(int i = 0; i < np; i++)	{

			double xd1 = xpoints[i+1]-xpoints[i];
			double yd1 = ypoints[i+1]-ypoints[i];
			
			double xd = p1.getX()-xpoints[i];
			double yd = p1.getY()-ypoints[i];
			
			// Zero when the segment and the line are parallel; such segments yield no
			// intersection.
			double u_denom = xd1*yd2 - yd1*xd2; 
			// NB: Using default double equality comparisons not valid here due to
			//     coordinates not necessarily having up to double precision accuracy.  
			if( Math.abs(u_denom) > EPS ){
				double u = (yd2*xd - xd2*yd)/u_denom;
				// u is the position along the segment and v the position along p1->p2. The
				// half-open range (0, 1] counts a hit at a shared vertex once, on the segment that
				// ends there.
				if( 0.0 < u && u <= 1.0 ){
					// Use the axis along which p1->p2 extends further (y unless it is flatter)
					double v = Math.abs(yd2) >= Math.abs(xd2) ? (u*yd1 - yd)/yd2 : (u*xd1 - xd)/xd2;
					if( 0.0 < v && v <= 1.0){
						GeoPoint p2d = new GeoPoint(p1.getX()+v*xd2, p1.getY()+v*yd2);
						if(points == null)
							points = new Vector<GeoPoint>();
						points.addElement(p2d);
					}
				}
			}
		}
		
		if(points == null)
			return null;
		else{
			GeoPoint p[] = new GeoPoint[points.size()];
			points.copyInto(p);
			return p;
		}
	}

 
/**
* create a copy of this object.
*/
public Object clone(){
	return new GeoPolyline(xpoints, ypoints, npoints);
}
/**
* return the string representation of Polyline
*/
public String toString(){
	String str = new String("GeoPolyline["+npoints+" vertices: ");
	// Shows at most the first three vertices.
	int n = npoints < 3?npoints:3;
	for(int i = 0; i < n; i++){
		if(i != 0)
			str += ", ";
		str += "{"+ xpoints[i]+ "," + ypoints[i] + "}";
	}
	if(npoints > 3)
		str += ", ...";
	str += "]";
	return str;
}
/**
* Returns true if polylines are equal
*/
public boolean equals(Object obj){
	if(obj == null)
		return false;
	
	if(this == obj)
		return true;
	
	if(!(obj instanceof GeoPolyline))
		return false;
		
	GeoPolyline other = (GeoPolyline)obj;
	
	if(this.npoints != other.npoints)
		return false;
	// Only the first npoints entries are compared; spare capacity is ignored.
	for(int i = 0; i < npoints; i++)
		if(this.xpoints[i] != other.xpoints[i] || this.ypoints[i] != other.ypoints[i])
			return false;

	return true;
}
	/**
	 * Closes polyline by adding a vertex identical to first vertex if is
	 * not already the case.
	 */
	public void close(){
		if(!isClosed())
			addPoint(xpoints[0], ypoints[0]);		
	}
	/**
	 * Returns true if Polyline is closed, i.e. first and last vertex are the same.
	 */
	public boolean isClosed(){
		// Needs more than two points. The ends count as equal within a squared distance of
		// 0.00001, about 0.0032 units.
		if(npoints > 2 && GeoPoint.distanceSq(xpoints[0], ypoints[0], xpoints[npoints-1], ypoints[npoints-1]) < 0.00001)
			return true;
		else
			return false;
	}
/**
* Calculates boundary of extents
*/
	public GeoPolygon getBoundary(){
		return getExtent().getBoundary();
	}

	/**
	* Returns data extents
	*/
	public GeoExtent getExtent() {

		calculateExtents();
		return extent;
	}
	
	public double calculateArea() {

		return 0;
	}
	public int rank() {

		return 1;
	}
	
	public DimensionInfo[] getDimensions() {
		// One dimension, counting segments (npoints - 1).
		return new DimensionInfo[]{ new DimensionInfo("vertices", npoints-1)};
	}
	/**
	* Returns x values of specified range
	* Range can wrap from  end to beginning of coodinates.  Range (124,0) wraps end
	* of coordinates and returns points 124 to end, followed by start to point 0 
	*/
	public final double[] getXCoords(int start, int end){
		return extractByIndex(xpoints, start, end);
	}

	/**
	* Returns Y values of specified range.  Deals with wrapping vertex number series
	* Range can wrap from  end to beginning of coodinates.  Range (124,0) wraps end
	* of coordinates and returns points 124 to end, followed by start to point 0 
	*/
	public final double[] getYCoords(int start, int end){
		return extractByIndex(ypoints, start, end);
	}
	
	/**
	* Extracts values from wrapped range. Deals with wrapping vertex number series.
	*/
	private final double[] extractByIndex(double d[], int start, int end) {
		
		// Deal with wrapping 
		int s[] = new int[2];
		int e[] = new int[2];
		// Equal start and end count as wrapped. For example, with 130 entries, (124,0) returns
		// entries 124..129 then 0, which is seven values.
		if(start >= end) {
			// Wrapped range
			s[0] = start;
			e[0] = npoints-1;
			s[1] = 0;
			e[1] = end;			
		}
		else{
			// Simple range
			s[0] = start;
			e[0] = end;
			// Empty second range: the loop below does not run for it, and its length is not added.
			s[1] = -1; // Make loop fail
			e[1] = -2;
		}
		
		int totalLength = (e[0]-s[0])+1;
		if(s[1] >= 0)
			totalLength += (e[1]-s[1])+1;
		
		double ds[] = new double[totalLength];
		int k = 0;
		for(int i = 0; i < 2; i++)
			for(int j = s[i]; j <= e[i]; j++)
				ds[k++] = d[j];
		
		return ds;
	}

	/**
	* Copies data from another polyline object
	*/
	public void copy(GeoPolyline gp){
		npoints = gp.npoints;
		xpoints = new double[gp.npoints];
		ypoints = new double[gp.npoints];
		System.arraycopy(gp.xpoints,0,xpoints,0,gp.npoints);
		System.arraycopy(gp.ypoints,0,ypoints,0,gp.npoints);

		if(extent == null)
			extent = new GeoExtent();
		// The extent is copied by value from gp, which computes it there if needed.
		GeoExtent gpExtent = gp.getExtent();
		extent.setRect(gpExtent.getX(), gpExtent.getY(), gpExtent.getWidth(), gpExtent.getHeight());
	}

	/**
	 * writeObject.  Handles serialization details depending on size of data structures.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException
	{
		// Stream layout, which readObject reads back in the same order: the raw flag, then either
		// the two double arrays, or a gzip flag followed by x scale, x offset, x shorts, y scale,
		// y offset and y shorts. These are written either directly or as one gzipped byte array.
		out.writeBoolean(rawSerialization); // Mark whether raw or compressed data stored
		if(rawSerialization){
			// Write raw coordinate arrays
			out.writeObject(Arrays.copyOf(xpoints, npoints));
			out.writeObject(Arrays.copyOf(ypoints, npoints));
		}
		else{
			// Large data sets are zipped.  Do this unless data set is small
			// where the extra overhead is not justified 
			ByteArrayOutputStream baos = null;
			ObjectOutputStream oos = out;
			if(npoints > compressionLimit){
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				out.writeBoolean(true); // Indicate to readObject that data is compressed 
			}
			else{
				out.writeBoolean(false);
			}
			
			// Calculate how to normalize and scale long and lat values to short integer range.
			// This leads to loss of precision but if resolution is still fine
			// for 32,000 range there should be no discerible loss of accuracy.
			double xmin = xpoints[0];
			double xmax = xpoints[0];
			double ymin = ypoints[0];
			double ymax = ypoints[0];
			for (int i = 1; i < npoints; i++) {
				if (xpoints[i] < xmin) {
					xmin = xpoints[i];
				}
				if (xpoints[i] > xmax) {
					xmax = xpoints[i];
				}
				if (ypoints[i] < ymin) {
					ymin = ypoints[i];
				}
				if (ypoints[i] > ymax) {
					ymax = ypoints[i];
				}
			}
			// Maps [min, max] onto [-16000, 16000] so that values fit in a short. For xmin 100 and
			// xmax 200, xscale is 320 and xoffset is -48000, so x 150 becomes 0 and x 200 becomes
			// 16000.
			double xscale = xmax > xmin ? 32000.0 / (xmax - xmin) : 1.0;
			double xoffset = -xmin * xscale - 16000.0;
			double yscale = ymax > ymin ? 32000.0 / (ymax - ymin) : 1.0;
			double yoffset = -ymin * yscale - 16000.0;
	
			// Serialize
			oos.writeFloat((float) xscale); //Float used for scaling value as sufficient accuracy
			oos.writeFloat((float) xoffset); //Float used for scaling value as sufficient accuracy
			short f[] = new short[npoints];
			for (int i = 0; i < npoints; i++) {
				// The cast truncates toward zero, so each restored coordinate can be off by up to
				// one step of 1/xscale.
				f[i] = (short) (xpoints[i] * xscale + xoffset);
			}
			oos.writeObject(f);
	
			oos.writeFloat((float) yscale); //Float used for scaling value as sufficient accuracy
			oos.writeFloat((float) yoffset); //Float used for scaling value as sufficient accuracy
			f = new short[npoints];
			for (int i = 0; i < npoints; i++) {
				f[i] = (short) (ypoints[i] * yscale + yoffset);
			}
			oos.writeObject(f);
			
			if(npoints > compressionLimit){
				// Compress data by applying GZIP
				oos.flush();
				oos.close();
				byte uncompData[] = baos.toByteArray();
				baos = new ByteArrayOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(new GZIPOutputStream(baos));
				bos.write(uncompData);
				// Closing the buffered stream finishes the GZIP stream, whose trailer must be
				// written before the bytes are taken.
				bos.close();
				byte compData[] = baos.toByteArray();
				out.writeObject(compData);
			}
		}
	}

	/**
	 * readObject.  Handles serialization details depending on size of data structures.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Reads the flags written by writeObject, in the same order.
		if(in.readBoolean()){
			// Read raw data
			xpoints = (double[])in.readObject();
			ypoints = (double[])in.readObject();
			npoints = xpoints.length;
		}
		else{
			// Set up de-serialized compressed data
			ObjectInputStream ois = in;
			if(in.readBoolean()){
				// Large data sets are zipped.  Decompress before de-serializing 
				ByteArrayInputStream bais = new ByteArrayInputStream((byte[])in.readObject());
				BufferedInputStream bis = new BufferedInputStream(new GZIPInputStream(bais));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    int c;
			    while ((c = bis.read()) != -1) {
			      baos.write(c);
			    }
			    bis.close();
			    baos.close();
				bais = new ByteArrayInputStream(baos.toByteArray());
				ois = new ObjectInputStream(bais);
			}
			
			// Recover data from compressed format
			double xscale = ois.readFloat();
			double xoffset = ois.readFloat();
			short f[] = (short[])ois.readObject();
			npoints = f.length;
			xpoints = new double[npoints];
			ypoints = new double[npoints];
			for(int i = 0; i < npoints; i++)
				xpoints[i] = (f[i]-xoffset)/xscale;
			double yscale = ois.readFloat();
			double yoffset = ois.readFloat();
			f = (short[])ois.readObject();
			for(int i = 0; i < npoints; i++)
				ypoints[i] = (f[i]-yoffset)/yscale;
			
			
	
		}
		// extent is transient and is rebuilt on the next getExtent.
		extent = null;
	}

	
	/**
	 * Calculates the data extent if not already known
	 */
	private final synchronized void calculateExtents(){

		// Computed lazily; mutators set extent to null to force recomputation.
		if(extent == null){
			extent = new GeoExtent(xpoints, ypoints, npoints);
		}
	}

	/**
	 * Calculates cumalative distance from start-point of this polyline
	 */
	protected synchronized double[] getUnitDistances(){
		// Each entry is the path length up to that vertex divided by the total. For
		// (0,0),(3,4),(3,10) the lengths 0, 5, 11 become 0, 5/11, 1.
		double distAlong[] = new double[npoints];
		distAlong[0] = 0.0;
		for(int i = 1; i < distAlong.length; i++){
			double dx = xpoints[i]-xpoints[i-1];
			double dy = ypoints[i]-ypoints[i-1];
			distAlong[i] = distAlong[i-1]+Math.sqrt(dx*dx+dy*dy);
		}
		for(int i = 0; i < distAlong.length; i++){
			distAlong[i] /= distAlong[npoints-1];
		}
		return distAlong;
	}


	/**
	 * Adds a point to the end of the Polyline
	 */
public void addPoint(double x, double y){
	// Capacity doubles when full, e.g. from 4 to 8, so npoints may be less than the array length.
	if(npoints == xpoints.length){
		double tmp[] = new double[Math.max(npoints*2, 4)];
		System.arraycopy(xpoints, 0, tmp, 0, npoints);
		xpoints = tmp;
		
		tmp = new double[Math.max(npoints*2, 4)];
		System.arraycopy(ypoints, 0, tmp, 0, npoints);
		ypoints = tmp;
	}
	xpoints[npoints] = x;
	ypoints[npoints] = y;
	npoints++;
	// Clears the cached extent so that the next getExtent recomputes it.
	extent = null;

}
/**
* Adds a point to the polyline
*/
public void addPoint(GeoPoint c){
	addPoint(c.getX(), c.getY());
}

	/**
	 * Adds a set of  points to the polyline
	 * @param x - X coordinates
	 * @param y - Y coordinate
	 * @param s - index in x and y to start copying from
	 * @param n - number of point to copy
	 * @param atEnd if true points are added to end of polyline or to the front
	 */
public void addPoints(double x[], double y[], int s, int n, boolean atEnd){

	int newLength = npoints + n;
	
	// Appends in place only when spare capacity suffices. Prepending always reallocates, leaving
	// 25 spare slots.
	if(atEnd && newLength <= xpoints.length){
		System.arraycopy(x,s,xpoints, npoints,n);
		System.arraycopy(y,s,ypoints, npoints,n);
	}
	else{
		double tmpx[] = new double[newLength+25];
		double tmpy[] = new double[newLength+25];
		if(atEnd){
			System.arraycopy(xpoints,0,tmpx,0, npoints);
			System.arraycopy(ypoints,0,tmpy,0, npoints);
			System.arraycopy(x,s,tmpx,npoints, n);
			System.arraycopy(y,s,tmpy,npoints, n);
		}
		else{
			System.arraycopy(x,s,tmpx, 0,n);
			System.arraycopy(y,s,tmpy, 0,n);
			System.arraycopy(xpoints,0,tmpx, n, npoints);
			System.arraycopy(ypoints,0,tmpy, n, npoints);
		}
		xpoints = tmpx;
		ypoints = tmpy;
	}	
	npoints = newLength;
	extent = null;

}
/**
*  Adds a set of GeoPoints to the polyline
*/
public void addPoints(GeoPoint xy[], int s, int n, boolean atEnd){
	double x[] = new double[n];
	double y[] = new double[n];
	for(int i = 0; i < n; i++){
		x[i] = xy[i+s].x;
		y[i] = xy[i+s].y;
	}
	addPoints(x,y,0,n,atEnd);
}

/**
 * Removes point
 */
public void removePoint(int i){
	
	// Indices at or past npoints are ignored; otherwise the arrays shrink to exactly npoints-1.
	if(i >= npoints)
		return;
	
	double tmpx[] = new double[npoints-1];
	double tmpy[] = new double[npoints-1];
	System.arraycopy(xpoints, 0, tmpx, 0, i);
	System.arraycopy(xpoints, i+1, tmpx,i, npoints-i-1);
	System.arraycopy(ypoints, 0, tmpy, 0, i);
	System.arraycopy(ypoints, i+1, tmpy,i, npoints-i-1);
	xpoints = tmpx;
	ypoints = tmpy;
	npoints--;
	extent = null;
}

	/**
	 * Removes spikes (points whose neighbouring points are equal) from polyline
	 * @param tol tolerance for equality comparison
	 */
public void despike(double tol){
	if(npoints < 3)
		return;

	boolean removeIndex[] = new boolean[npoints];
	// Flags are computed from the unmodified arrays before compaction, so one removal does not
	// affect its neighbours' tests. The first and last vertices are never removed.
	for(int i = 1; i < npoints-1; i++){
		removeIndex[i] = GeometryUtilities.equalPoints(xpoints[i-1], ypoints[i-1], xpoints[i+1], ypoints[i+1], tol);
	}
	int n = 0;
	for(int i = 0; i < npoints; i++){
		if(!removeIndex[i]){
			xpoints[n] = xpoints[i];
			ypoints[n++] = ypoints[i];
		}
	}
	// The arrays keep their length; only npoints shrinks.
	npoints = n;
	extent = null;
}


	/**
	 * Reverse point order in polyline
	 */
public void reverse(){
	
	if(npoints < 2)
		return;

	// Swaps pairs towards the middle; with an odd count the middle vertex stays. Point order does
	// not affect the extent.
	for(int i = 0, j = npoints-1, n = npoints/2; i < n; i++, j--){
		double tx = xpoints[i];
		double ty = ypoints[i];
		xpoints[i] = xpoints[j];
		ypoints[i] = ypoints[j];
		xpoints[j] = tx;
		ypoints[j] = ty;
	}
}

/**
* Returns true if polyline contains specified point.
*/
public boolean  contains(double x, double y){
	

	// Points outside the extent are rejected before the crossing count.
	if(!getExtent().contains(x, y))
		return false;

	
   int hits = 0;
   
   // Shift to first other than y coordinate
   int i=0;
   // Starts at a vertex whose y differs from the test y, so ySave holds a previous edge's y before
   // any vertex on the ray is reached.
   for(;i < npoints; i++)
   		if(ypoints[i] != y)
   			break;

   double ySave = 0.0;
   
   for(int n = 0; n < npoints; n++){
   		// Wraps to vertex 0, so the last-to-first edge is also tested, as in a closed ring.
   		int j = (i+1)%npoints;
		double dx = xpoints[j] - xpoints[i];
		double dy = ypoints[j] - ypoints[i];
		if(dy != 0.0){
			double rx = x - xpoints[i];
			double ry = y - ypoints[i];
			if(ypoints[j] == y && xpoints[j] >= x)
				ySave = ypoints[i];
			// A vertex lying on the ray is hit by both adjacent edges. When those edges lie on
			// opposite sides of y, one hit is removed so the vertex counts as a single crossing.
			if(ypoints[i] == y && xpoints[i] >= x)
				if((ySave > y) != (ypoints[j] > y))
					hits--;
			double s = ry/dy;
			// Counts crossings of the ray from (x,y) towards +x; an odd count means inside.
			if(s >= 0.0 && s <= 1.0 && s*dx >= rx)
				hits++;
		}
		i = j;
   }

	if(hits%2 != 0)
  		return true;
  	else
  		return false;
}

/**
* Returns true if polyline contains specified point.
*/
public boolean  contains(GeoPoint xy){
	return contains(xy.getX(), xy.getY());
}
	/**
	* Returns minimum distance from line defined by any two vertices
	* If the polyline is a point will return the distance from this point
	*/
public double distanceFromLine(GeoPoint p){
	double minDist = Double.NaN;
	double x = p.getX();
	double y = p.getY();
	
	// Squared distances are compared, with one square root at the end. With no points, NaN is
	// returned.
	if(npoints != 1){
		for(int i = 1; i < npoints; i++){
			double d = GeometryUtilities.distanceOfflineSquared(xpoints[i-1], ypoints[i-1], xpoints[i], ypoints[i], x, y);
			if(Double.isNaN(minDist) || d < minDist)
				minDist = d;
		}
	}
	else{
		double dx = xpoints[0]-x;
		double dy = ypoints[0]-y;
		minDist = dx*dx+dy*dy;
	}
	return Math.sqrt(minDist);	
}

/**
* Returns true if point is in collection
* Returns false if point not found
 */
	public boolean hasPoint(double x, double y){
		if(!getExtent().contains(x, y))
			return false;
		
		for(int i = 0; i < npoints; i++){
			if(xpoints[i] == x && ypoints[i] == y)
				return true;
		}
		return false;
	}
	
	
	/**
	* Returns index of point, or -1 if point is not found.
	*/
	public int findIndex(double x, double y){
		if(!getExtent().contains(x, y))
			return -1;
		
		for(int i = 0; i < npoints; i++){
			if(xpoints[i] == x && ypoints[i] == y)
				return i;
		}
		return -1;
	}

/**
* Returns point (GeoPoint) for specified index
*/
public GeoPoint  getVertex(int i){
	return new GeoPoint(xpoints[i], ypoints[i]);
}
	/**
	 * Returns true if polyline is simple and has no overlapping segments
	 */
public boolean isSimple(){
	if(npoints > 2){
		for(int i = 0; i < npoints-1; i++){
			// A vertex repeated two steps later means the path doubles back on itself.
			if(i+2 < npoints && xpoints[i] == xpoints[i+2] && ypoints[i] == ypoints[i+2])
				return false;
			for(int j = i+2; j < npoints-1; j++){
				if(GeometryUtilities.findIntersection(
					new GeoPoint(xpoints[i], ypoints[i]),
					new GeoPoint(xpoints[i+1], ypoints[i+1]),
					new GeoPoint(xpoints[j], ypoints[j]),
					new GeoPoint(xpoints[j+1], ypoints[j+1]) 
				) != null)
					return false;
				
			}
		}
		return true;
	}
	else
		return false;
}
	/**
	 * @return Returns the dataProjection.
	 */
	public MapProjection getDataProjection() {
		return dataProjection;
	}
	
	
	/**
	 * @param dataProjection The dataProjection to set.
	 */
	public void setDataProjection(MapProjection dataProjection) {
		this.dataProjection = dataProjection;
	}


	public GeoShape createIntersection(GeoExtent limits) {
		GeoPoint pp[] = toArray();
		
		Vector<GeoPoint> ppt = new Vector<>();
		// Only vertices inside limits are kept; segments that cross the boundary are not clipped.
		for(int i =0 ; i < pp.length; i++)
			if(limits.contains(pp[i]))
				ppt.add(pp[i]);
		
		if(ppt.isEmpty())
			return null;
		
		try {
			// newInstance keeps the runtime subclass and needs an accessible no-arg constructor;
			// any failure yields null.
			GeoPolyline p = (GeoPolyline)getClass().newInstance();
			p.addPoints(ppt.toArray(new GeoPoint[0]), 0, ppt.size(), true);
			return p;
		} catch (Exception e) {
			return null;
		}
	}


	public IndexSet[] extractInidces(GeoShape subset) {
		
		if(!(subset instanceof GeoPolyline)) 
			throw new IllegalArgumentException("Argument is not of type GeoPolyline ["+subset+"]");
		
		GeoPolyline req = (GeoPolyline)subset;
		
		RandomIndexSet set = new RandomIndexSet();
		
		// Every vertex of subset must exactly match a vertex here, or an IllegalArgumentException
		// is thrown. Duplicate vertices map to the first matching index.
		for(int j = 0; j < req.npoints; j++){
			double x = req.xpoints[j];
			double y = req.ypoints[j];
			int index = findIndex(x, y);
			if(index == -1)
				throw new IllegalArgumentException("Argument set contain points not contained in this set "+GeoPoint.stringValue(x, y));
			set.add(index);
		}
		
		return new IndexSet[]{set};
		
	}
}
