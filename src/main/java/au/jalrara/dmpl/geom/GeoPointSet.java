package au.jalrara.dmpl.geom;

import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RandomIndexSet;

import java.io.Serializable;
import java.util.Vector;

/**
 * Points are kept in insertion order. Indices used by getPoint, setPoint, findIndex and
 * extractInidces refer to that order.
 */
public class GeoPointSet<K extends GeoPoint> implements GeoShape,
		Serializable, GeoShapeSet<GeoPoint>{
    private Vector<GeoPoint> points = new Vector<>(16, 32);

    public GeoPointSet() {
    }
    
    public GeoPointSet(K point) {
    	this.add(point);
    }

    public GeoPointSet(K[] points) {
    	// A null array gives a count of 0, so nothing is added and the array is never
    	// dereferenced.
    	this.add(points, points!=null?points.length:0);
    }
    
    public GeoPointSet(K[] points, int npoints) {
    	this.add(points, npoints);
    }
    
    public GeoPointSet(Vector<GeoPoint> p) {
    	// The given vector becomes the backing store itself, so later changes made through either
    	// reference are seen by both.
    	this.points = p;
    }

    public GeoPointSet(double[] x, double[] y, int npoints) {
        for (int i = 0; i < npoints; i++) {
            points.addElement(new GeoPoint(x[i], y[i]));
        }
    }

    public GeoPoint[] toArray() {
        GeoPoint[] pls = new GeoPoint[points.size()];

        for (int i = 0; i < points.size(); i++) {
            pls[i] = getPoint(i);
        }

        return pls;
    }
    
    protected GeoPoint createGeoPoint(double x, double y){
    	return new GeoPoint(x,y);
    }

    public int numberPoints() {
        return points.size();
    }

    public GeoPoint getPoint(int index) {
        return points.elementAt(index);
    }
    
    public void setPoint(int index , GeoPoint point) {
    	points.setElementAt(point, index);
    }

    /**   Adds a point to the set.
    @param point   The point to be added  */
    public void add(GeoPoint point){
    	points.addElement(point);
    }

    /**   Adds a number of points to the set.
    @param points  Array with the points to be added
    @param npoints Number of points to take from the start of the array   */
    public void add(GeoPoint[] points, int npoints){
    	// npoints must not exceed points.length, or an ArrayIndexOutOfBoundsException is thrown
    	// part way through. A count of zero or less adds nothing.
    	for(int i = 0; i < npoints; i++)
    		this.points.addElement(points[i]);
    }

    public void remove(GeoPoint point){
    	points.removeElement(point);
    }
    
    public int findIndex(GeoPoint point){
    	if(point == null) return -1;
    	// indexOf matches by equals and returns the first equal point, so for duplicates only the
    	// earliest index is found. It returns -1 when the point is absent.
    	return points.indexOf(point);
    }

    public void removeAll(){
    	points.removeAllElements();
    }

    /**   The envelope of the point set.
    @return Envelope of the point set   */
    public GeoExtent getExtent(){
        double[] xpoints = new double[points.size()];
        double[] ypoints = new double[points.size()];

        for (int i = 0; i < points.size(); i++) {
            GeoPoint p = points.elementAt(i);

            xpoints[i] = p.getX();
            ypoints[i] = p.getY();
        }

        return new GeoExtent(xpoints, ypoints, xpoints.length);
    }

    /**   Returns the envelope of the shape.
    @return Envelope of the shape   */
    public GeoPolygon getBoundary(){
        return getExtent().getBoundary();
    }

    /**   Points have no area, so the area is considered to be zero (0.0).
    @return Area of the shape   */
    public double calculateArea(){
        return 0;
    }

    /**   Returns the rank of the shape (number of dimensions).
    @return Rank of the shape   */
    public int rank(){
        return 1;
    }

    /**   Returns the description of the dimensions of the shape.
    @return Description of the dimensions of the shape   */
    public DimensionInfo[] getDimensions(){
        DimensionInfo dimInfo = new DimensionInfo("n", points.size());

        return new DimensionInfo[] { dimInfo };
    }
    // ----------------------------------------------------------------------------
    // Implementation of the GeoShapeSet interface
    // ----------------------------------------------------------------------------
    
    /**   Adds a number of shapes to the set.
    @param shapes Shapes to be added   */
    public void add(GeoPoint[] shapes){
        add(shapes, shapes.length);
    }

    public GeoPoint getGeoShape(int index){
        return getPoint(index);
    }
    
    public void setGeoShape(int index, GeoPoint s){
    	setPoint(index, s);
    }
    
    public int size() {
		return points.size();
	}
    
    @Override
    public Object clone(){
    	try{
    		// This needs a public no-argument constructor on the runtime class. Any exception is
    		// swallowed and null is returned. Points are cloned, so the copy shares no point
    		// objects with this set.
    		GeoPointSet set = (GeoPointSet)this.getClass().newInstance();
	    	for(int i=0 ; i<this.size() ; i++){
	    		GeoPoint p = this.getPoint(i);
	    		set.add((GeoPoint)p.clone());
	    	}
	    	return set;
    	}	catch(Exception e){}
    	return null;
    }

	public boolean isAssignableForm(Class ptype) {
		// Only the first point's class is checked. An empty set or a null type gives false.
		if(points.size() > 0 && ptype!=null && ptype.isAssignableFrom(points.elementAt(0).getClass()))
			return true;
		return false;
	}

	public GeoShape createIntersection(GeoExtent limits) {
		try{
			GeoPointSet set = (GeoPointSet)getClass().newInstance();
			for(int i=0 ; i< size() ; i++){
				GeoPoint p = getPoint(i); 
				// Only points inside limits are kept, each cloned. An empty result is still a set,
				// not null.
				if(limits.contains(p)){
					set.add((GeoPoint)p.clone());
				}
			}
			return set;
		}	catch(Exception e){
			return null;
		}
	}
	
	public IndexSet[] extractInidces(GeoShape subset){
		if(!(subset instanceof GeoPointSet)) throw new IllegalArgumentException("Argument is not of type GeoPointSet ["+subset+"]");
		GeoPointSet req = (GeoPointSet)subset;
		RandomIndexSet rset = new RandomIndexSet();
		// The loop stops at the smaller of the two sizes. A subset point absent from this set
		// throws, and duplicates map to the first matching index.
		for(int i=0 ; i<this.numberPoints() && i<req.numberPoints() ; i++){
			int index = findIndex(req.getPoint(i));
			if(index < 0) throw new IllegalArgumentException("Argument point is not eleemnt of this set " + req.getPoint(i));
			rset.add(index);
		}
		return new IndexSet[]{rset};
	}
}
