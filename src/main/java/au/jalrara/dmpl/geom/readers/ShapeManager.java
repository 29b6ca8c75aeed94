package au.jalrara.dmpl.geom.readers;

import au.jalrara.dmpl.proj.MapProjection;

/**
 * Source of shape groups, styles and attribute sets. The type codes 1 to 4 have the same values as
 * the literal cases in ShapeStyle.getDefaultStyle.
 */
public interface ShapeManager {
	/**
	 * Types of shapes.
	 */
	public static final int POINTS 		= 0x01; //Point
	public static final int POINTS3D 	= 0x02; //MultiPoint/Z/M, PointZ, PointM
	public static final int POLYLINE 	= 0x03; //Polyline/Z/M
	public static final int POLYGON 	= 0x04; //Polygon/Z/M
	public static final int GRAPH		= 0x05; //Multipatch
	public static final int GRID		= 0x06; //SDS grid file
	
	public static final int POINTVALUES 	= 0x07; 
	
	public String getDescription();
	public String getCopyright();
	public boolean isGeographic();
	public MapProjection getProjection();
	public ShapeIterator iterator();
	public ShapeIterator iterator(int shapetype);
	public ShapeGroup getShapeGroup(int index);
	public int getReferenceId(int index);
	
	/**
	 * Returns the style manager for this shapereader - a StyleManager
	 * is a lookup for style information (such as shape color, font, 
	 * symbol, etc) for a particular style name.
	 * @return The style manager instance.
	 */
	public StyleManager getStyleManager();
	
	/**
	 * Sets a style manager for this shape reader.
	 * @param styleManager The style manager to set.
	 */
	public void setStyleManager(StyleManager styleManager);
	
	/**
	 * Get the Style specified by the given style name index.
	 * 
	 * @param styleNameIndex
	 */
	public ShapeStyle getStyle(int styleNameIndex);
	
	public ShapeAttributeSet getAttributeSet(int attNameIndex);
}
