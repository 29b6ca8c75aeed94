/*
 * Holds an ordered, growable list of polylines and treats it as one geographic shape. Queries such
 * as extent, area and clipping are answered by asking each polyline in turn and combining the
 * results. Every method reads or changes the same backing vector, so a vector passed to the
 * constructor is shared rather than copied.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;

import java.io.Serializable;
import java.util.Vector;

public class GeoPolylineSet implements GeoShape, Serializable, GeoShapeSet<GeoPolyline> {

	/**
	 * Starts with room for 4 polylines and grows by 8 at a time.
	 */
	private Vector<GeoPolyline> polylines = new Vector<GeoPolyline>(4, 8);

	public GeoPolylineSet() {
		super();
	}

	/** Creates new GeoPolylineSet */
	public GeoPolylineSet(double[] xpoints, double[] ypoints, int npoints) {
		add(new GeoPolyline(xpoints, ypoints, npoints));
	}

	public GeoPolylineSet(GeoPolyline polyline) {
		super();
		this.add(polyline);
	}

	public GeoPolylineSet(GeoPolyline[] polylines) {
		super();
		this.add(polylines);
	}

	public GeoPolylineSet(Vector polylines) {
		// The set keeps and uses the caller's vector itself, so later changes made through either
		// reference are seen by both.
		this.polylines = polylines;
	}

	public GeoPolyline[] toArray() {
		GeoPolyline[] pls = new GeoPolyline[polylines.size()];
		for (int i = 0; i < polylines.size(); i++) {
			pls[i] = polylines.elementAt(i);
		}
		return pls;
	}

	public int numberPolylines() {
		return polylines.size();
	}

	public GeoPolyline getPolyline(int index) {
		return polylines.elementAt(index);
	}

	public void setPolyline(int index, GeoPolyline polyline) {
		polylines.setElementAt(polyline, index);
	}

	public void add(GeoPolyline polyline) {
		polylines.addElement(polyline);
	}

	/**
	 * Elements are appended in array order, and null elements are appended as they are.
	 */
	public void add(GeoPolyline[] polylines) {
		for (int i = 0; i < polylines.length; i++) {
			this.polylines.addElement(polylines[i]);
		}
	}

	public void remove(GeoPolyline polyline) {
		polylines.removeElement(polyline);
	}

	public void removeAll() {
		polylines.removeAllElements();
	}

	public GeoExtent getExtent() {
		// The first polyline's extent is wrapped in a new GeoExtent, so the union below never
		// changes a polyline's own extent; an empty set gives a default GeoExtent.
		GeoExtent extent = polylines.isEmpty() ? new GeoExtent() : new GeoExtent(polylines.elementAt(0).getExtent());
		for (int i = 1; i < polylines.size(); i++) {
			extent.union(polylines.elementAt(i).getExtent());
		}

		return extent;
	}

	
	public GeoPolygon getBoundary() {
		return getExtent().getBoundary();
	}
	
	/**
	 * The result is the plain sum of each polyline's own area, with no allowance for overlap.
	 */
	public double calculateArea() {
		double area = 0;
		for (int i = 0; i < polylines.size(); i++) {
			area += polylines.elementAt(i).calculateArea();
		}
		return area;
	}

	@Override
	public int rank() {
		return 1;
	}

	@Override
	public DimensionInfo[] getDimensions() {
		// One dimension named "n", sized to the current polyline count.
		DimensionInfo dimInfo = new DimensionInfo("n", polylines.size());
		return new DimensionInfo[] {dimInfo};
	}

	@Override
	public GeoPolyline getGeoShape(int index) {
		return null;
	}

	@Override
	public void setGeoShape(int index, GeoPolyline s) {
	}

	@Override
	public int size() {
		return this.polylines.size();
	}

	@Override
	public GeoShape createIntersection(GeoExtent limits) {
		// Polylines that do not meet the limits come back as null and are left out of the result.
		Vector<GeoPolyline> shapes = new Vector<GeoPolyline>();
		for (int i = 0; i < numberPolylines(); i++) {
			GeoShape s = polylines.elementAt(i).createIntersection(limits);
			if (s != null) {
				shapes.add((GeoPolygon) s);
			}
		}
		
		try {
			// Builds the result with the runtime class's no-argument constructor, so subclasses
			// get their own type back; if that constructor cannot be used, null is returned.
			GeoPolylineSet set = (GeoPolylineSet) this.getClass().newInstance();
			set.polylines = shapes;
			return set;
		} 
		catch (Exception e) {
			return (null);
		}
	}

	@Override
	public IndexSet[] extractInidces(GeoShape subset) {
		if( ! (subset instanceof GeoPolylineSet) ) {
			throw new IllegalArgumentException("Argument is not of type GeoPolylineSet [" + subset + "]");
		}
		
		GeoPolylineSet req = (GeoPolylineSet) subset;
		Vector<IndexSet> sets = new Vector<IndexSet>();
		// Pairs polylines by position and stops at the shorter of the two sets; only the first
		// IndexSet from each pair is kept, and empty or null results are skipped.
		for (int i = 0; i < numberPolylines() && i < req.numberPolylines(); i++) {
			IndexSet[] set = polylines.elementAt(i).extractInidces(req.getPolyline(i));
			if( set != null && set.length > 0 ) {
				sets.add(set[0]);
			}
		}
		return sets.toArray(new IndexSet[0]);
	}

}
