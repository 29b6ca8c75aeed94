package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.Loggable;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoShape;
import au.jalrara.dmpl.geom.GeoShapeFactory;
import au.jalrara.dmpl.geom.GeoShapeSet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 * A single shape grouped together with other shapes. 
 * 
 * Basically, a list of ShapeEntries.
 * 
 * 
 */
public class ShapeGroup extends Loggable  {
	protected int id;
	protected int shapeType;
	protected int referenceId;

	protected ShapeAttributeSet shapeAtts;
	protected Object shapeInfo;
	protected Vector<ShapeEntry>		entries; //Vector of ShapeEntry	
	/**
	 * Cached union of the entry extents. Every add or remove through this class resets it to null,
	 * so getExtent recomputes it.
	 */
	protected GeoExtent			    	extent = null; 
	
	protected ShapeManager 	reader;
	
	/**
	 * Default used by every constructor except the one that takes a scaleLimit.
	 */
	protected int scaleLimit = 100;
	
	/**
	 * Create a ShapeGroup from a shape and its labels.
	 */
	public ShapeGroup(int id, int type, GeoShape sh, String[] labels, int referenceId, ShapeAttributeSet atts, Object info) {
		entries = new Vector<ShapeEntry>();
		this.id = id;
		this.shapeType = type;
		this.referenceId = referenceId;
		this.shapeAtts = atts;
		this.shapeInfo = info;

		//add shape as ShapeEntry
    	if(sh instanceof GeoShapeSet) {
			//cut the shapeset into many piece and add sepertely
			GeoShapeSet gf = (GeoShapeSet)sh;
			
			// Each member of the set becomes its own entry, with its set index as id and labels[i]
			// as label. So labels needs at least gf.size() elements; a single shape needs
			// labels[0].
			for(int i = 0; i < gf.size(); i++) {
				ShapeEntry entry = new ShapeEntry(i, gf.getGeoShape(i), labels[i], this);
				entry.setGeoShape(gf.getGeoShape(i));
				entry.setLabel(labels[i]);
				entry.setId(i);
							
				entries.add(entry);
			}
    	}
		else {
			entries.add(new ShapeEntry(0, sh, labels[0], this));
		}
	}
	
	/**
	 * Create a ShapeGroup and populate it with this set of entries
	 */
	public ShapeGroup(int id, int type, Vector<ShapeEntry> entries, int referenceId, ShapeAttributeSet atts, Object info) {
		this.id = id;
		this.shapeType = type;
		this.referenceId = referenceId;
		this.shapeAtts = atts;
		this.shapeInfo = info;
		
		if (entries != null) {
			// The caller's vector is kept, not copied, so later changes made through either
			// reference affect this group.
			this.entries = entries;
		}else {
			this.entries = new Vector<ShapeEntry>();
		}
	}
	
	/**
	 * Create a blank shape group
	 */
	public ShapeGroup(int id, int type, ShapeAttributeSet atts, Object info) {
		this.id = id;
		this.shapeType = type;
		this.shapeAtts = atts;
		this.shapeInfo = info;
		
		entries = new Vector<ShapeEntry>();
	}
	
	/**
	 * Create a blank shape group, with a shape representation level
	 */
	public ShapeGroup(int id, int type, ShapeAttributeSet atts, Object info, int scaleLimit) {
		this.id = id;
		this.shapeType = type;
		this.shapeAtts = atts;
		this.shapeInfo = info;
		this.scaleLimit = scaleLimit;
		
		entries = new Vector<ShapeEntry>();
	}
	
	/**
	 * Return the number of shapes (entries) in this group.
	 */
	public int size() {
		return entries.size();
	}
	
	/**
	 * Creates a GeoShapeSet of the GeoShapes in this group. The first shape
	 * in the group is used to determine the type of GeoShapeSet created.
	 */
	public GeoShapeSet getGeoShapeSet() {
		// An empty group, or a first shape for which the factory gives no set, yields null.
		if(size() == 0 ) return null;
		
		GeoShapeSet set = GeoShapeFactory.createSet(getFirstShapeEntry().getGeoShape());
		if(set == null) return null;
		
		for(int i = 0; i < this.size(); i++) {
			set.add(getShapeEntry(i).getGeoShape());
		}
		
		return set;
	}
	
	/**
	 * Get the first ShapeEntry in the group.
	 */
	public ShapeEntry getFirstShapeEntry() {
		if(size() > 0) return entries.firstElement();
		
		return null;
	}
	
	/**
	 * Get the ShapeEntry at the given index.
	 */
	public ShapeEntry getShapeEntry(int i){
		return entries.elementAt(i);
	}
	
	/**
	 * Remove the given ShapeEntry from the group.
	 */
	public void removeShapeEntry(Object so) {
		if(so instanceof ShapeEntry) {
			if(entries.remove(so)) {
				extent = null;
			}
		}
	}
	
	/**
	 * Add a single <code>ShapeEntry</code> to this ShapeGroup.
	 * @param e
	 */
	public void addShapeEntry(ShapeEntry e) {
		// Each added shape's class must equal or extend the first entry's class; the first entry
		// is never checked. An entry without a valid label takes the attribute set's label when
		// there is one.
		if (entries.size() > 0) {
			if(!isGeoShapeType(e.getGeoShape().getClass())) {
				throw new IllegalArgumentException("GeoShape types must be assignable! ["+
						entries.elementAt(0).getGeoShape().getClass().getName()+" != "+
						e.getGeoShape().getClass().getName());
			}
		}
		
		//using attibutes label?
		if(!valid(e.getLabel())&& shapeAtts != null) e.setLabel(shapeAtts.getLabel());
		
		//add
		entries.add(e);
		extent = null;
	}
	
	/**
	 * Test if this ShapeGroup contains GeoShapes of the same type (or subclassses of), as
	 * that specifed....For example, a group containing a GeoPolygon will by
	 * assignable to a GeoShape.
	 * 
	 * @param type
	 * @return true or false, depending on the outcome of the test.
	 */
	public boolean isGeoShapeType(Class type) {
		if((entries != null) && (entries.size() > 0)) {
			// The test uses the first entry only, and an empty group matches no type.
			return entries.get(0).getGeoShape().getClass().isAssignableFrom(type);
		}else {
			return false;
		}
	}
	
	/**
	 * Returns the extent of this shape collection, combining the extents of all its shapes.
	 */
	public GeoExtent getExtent() {
		// The cached extent is returned until an add or remove clears it, so shapes changed in
		// place are not reflected.
		if(extent != null) return extent;
	
		// NaN marks that no entry has been seen yet. With no entries the result is an extent of
		// NaN values, and that extent is cached.
		double lleftx = Double.NaN;
		double lefty = Double.NaN;
		double urightx = Double.NaN;
		double urighty = Double.NaN;
		
		for(int i = 0; i < size(); i++) {
			ShapeEntry	se = getShapeEntry(i);
			GeoShape	sh = se.getGeoShape();
			
			GeoExtent gsext = sh.getExtent();
			// These hold min x, max x, min y and max y of the shape's extent.
			// For example, x=2 and width=3 give 2 and 5.
			double extLeft = gsext.getX();
			double extRight = gsext.getX() + gsext.getWidth();
			double extBottom = gsext.getY();
			double extTop = gsext.getY() + gsext.getHeight();
			
			if(Double.isNaN(lleftx)) {
				lleftx = extLeft;
				urightx = extRight;
				lefty = extBottom;
				urighty = extTop;
			}
			else {
				lleftx = (extLeft < lleftx) ? extLeft : lleftx;
				urightx = (extRight > urightx) ? extRight : urightx;
				lefty = (extBottom < lefty) ? extBottom : lefty;
				urighty = (extTop > urighty) ? extTop : urighty;
			}
		}
		// Example: extents (0,0,2,2) and (1,-1,3,1) combine to (0,-1,4,3).
		extent = new GeoExtent(	lleftx, 
								lefty, 
								urightx - lleftx, 
								urighty - lefty);
		return extent;
	}
	
	/**
	 * Returns the Id assigned to the group.
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Sets the Id assigned to the group.
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Gets the reference Id assigned to the group.
	 */ 
	public int getReferenceId()  {
		return referenceId;
	}

	/**
	 * Sets the  reference Id assigned to the group.
	 */
	public void setReferenceId(int referenceId) {
		this.referenceId = referenceId;
	}
	
	
	/**
	 * Get the type of shapes contained in this group.
	 */
	public int getShapeType() {
		return shapeType;
	}
	
	/**
	 * Return the Shapefile reader associated with this shapefile.
	 */
	public ShapeManager getReader() {
		return reader;
	}

	/**
	 * Set the shapereader for this shapegroup.
	 * @param reader
	 */
	public void setReader(ShapeManager reader) {
		this.reader = reader;
	}

	/**
	 * Return the ShapeGroup's attributes.
	 */
	public ShapeAttributeSet getShapeAtts()  {
		return shapeAtts;
	}
	
	/**
	 * Get the reduction (scale) applied to this shape group
	 */
	public int getScaleLimit() {
		return scaleLimit;
	}

	/**
	 * Return implemenation specific information associated with this group.
	 */
	public Object getShapeInfo() {
		return shapeInfo;
	}

	/**
	 * Returns an shapeEntry id not used by any other shapeEntry in the group
	 */
	public int getNextShapeEntryId() {
		Vector idsUsed = new Vector();
		// Returns the smallest non-negative id not in use. With ids 0, 1 and 3 it returns 2. The
		// cost grows with the square of the entry count.
		int nextid = 0;
		for(Enumeration en = entries.elements(); en.hasMoreElements();) {
			idsUsed.add(Integer.valueOf(((ShapeEntry)en.nextElement()).getId()));
		}
		while(idsUsed.contains(nextid))  nextid++; 
		
		return nextid;
	}

	/**
	 * Get shape entries.
	 */
	public Vector<ShapeEntry> getEntries() {
		// Returns the live vector. Adding to it directly skips the type check and leaves any
		// cached extent in place.
		return entries;
	}
}
