package au.jalrara.dmpl.geom;

/**
 * Defines an interface to a set of geo shapes. It defines a basic framework for
 * maintaining and manipulating a set of shapes. 
 */
public interface GeoShapeSet<T extends GeoShape> {
	
	T[] toArray();
	
	/**
	 * The number of shapes held; GeoPolylineSet gives the same count as numberPolylines.
	 */
	int size();
	
	T getGeoShape(int index);
	
	void setGeoShape(int index, T shape);
	
	void add(T shape);
	
	void add(T[] shape);
	
	void remove(T shape);
	
	void removeAll();

}
