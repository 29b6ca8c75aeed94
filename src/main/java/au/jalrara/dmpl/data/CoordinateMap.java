package au.jalrara.dmpl.data;

import au.jalrara.data.DimensionInfo;
import au.jalrara.dmpl.proj.MapProjection;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides the coordinate mapping of an array of data project
 * variables. It describes the coordinate dimensionality (such as x, y, time,
 * etc) of the array, whether the coordinates are geographic (i.e. latitude
 * and longitude), etc.
 * 
 * @see MapProjection
 */
public class CoordinateMap
{
    /**
     * coords must be non-null and hold no null elements, since every method loops over it without
     * checks. The map keeps this rule: a non-null mapProj always comes with isGeog true, because
     * setProjection sets the flag and setGeographic drops the projection.
     */
    private CoordinateInfo[]    coords;
    private boolean             isGeog = false;
    private MapProjection       mapProj = null;
    
    /**
     * Constructor for CoordinateMap. The coordinates are treated as
     * non-geographic and no projection is used.
     * <p><b>Note:</b> it is imperative that the dimensions created have been 
     * created equal across all variables of a common dimension. The coordinate
     * array provided in this class is used on the basis that it covers all
     * the dimensions used and all coordinates of those dimensions are held.
     * To avoid repeating coordinates and dimensions the following rule of thumb
     * applies: if two data conforms to the same projection then the heights,
     * widths and depths must conform to equal values (i.e. A[i][j] has the
     * same height/width as B[k][l] means i == k AND j == l.
     * 
     * @param coords The array of coordinates. All dimensions must be described.
     */
    public CoordinateMap( CoordinateInfo[]  coords )
    {
        this( coords, false );
    }
    
    
    /**
     * Constructor for CoordinateMap. No projection will be used and the set
     * coordinates will be in their native units.
     * <p><b>Note:</b> it is imperative that the dimensions created have been 
     * created equal across all variables of a common dimension. The coordinate
     * array provided in this class is used on the basis that it covers all
     * the dimensions used and all coordinates of those dimensions are held.
     * To avoid repeating coordinates and dimensions the following rule of thumb
     * applies: if two data conforms to the same projection then the heights,
     * widths and depths must conform to equal values (i.e. A[i][j] has the
     * same height/width as B[k][l] means i == k AND j == l.
     * 
     * @param coords The array of coordinates. All dimensions must be described.
     * @param isGeog whether the given coordinates are geographic
     * coordinates.
     */
    public CoordinateMap( CoordinateInfo[]  coords, boolean isGeog )
    {
        this.coords = coords;
        this.mapProj = null;
        this.isGeog = isGeog;
    }

    /**
     * Constructor for CoordinateMap. This will take all dimensions and
     * coordinates specified during the instantiation of this class as well
     * as the Projection; the coordinates are treated as geographic.
     * <p><b>Note:</b> it is imperative that the dimensions created have been 
     * created equal across all variables of a common dimension. The coordinate
     * array provided in this class is used on the basis that it covers all
     * the dimensions used and all coordinates of those dimensions are held.
     * To avoid repeating coordinates and dimensions the following rule of thumb
     * applies: if two data conforms to the same projection then the heights,
     * widths and depths must conform to equal values (i.e. A[i][j] has the
     * same height/width as B[k][l] means i == k AND j == l.
     * 
     * @param coords The array of coordinates. All dimensions must be described.
     * @param mapProj The mapping projection to be used with the coordinates.  
     */
    public CoordinateMap( CoordinateInfo[]  coords, MapProjection mapProj )
    {
        this.coords = coords;
        this.mapProj = mapProj;
        // Marked geographic even when mapProj is null.
        this.isGeog = true;
    }
    
    /**
     * Get the coordinate type information of the full dimensionality of this
     * map. We need to do a logical OR of the CoordinateInfo.TYPE values due
     * that we may describe 2, 3, or more dimensions of geographic information.
     * For example the combination CoordinateInfo.X | CoordinateInfo.Y 
     * will be returned if we are describing a 2-D x-y coordinate system.
     * @return int value describing available coordinate types for this map.
     */
    public int getCoordinateTypes( )
    {
        // An empty coords array gives 0. Because the type masks overlap, LONGITUDE | LATITUDE =
        // 0x0102 | 0x0204 = 0x0306, and a test of that result against X or Y also succeeds.
        int type = 0;
        
        for( int i = 0; i < this.coords.length; i++ )
        {
            type |= this.coords[i].getCoordinateType( );
        }
        
        return( type );
    }
    /**
     * This method will return an array of the coordinate types that this map
     * describes as managed by the contained CoordinateInfo array.
     * Use getCoordinateInfo(int) to extract specific coordinate type 
     * information from this map.
     */
    public CoordinateInfo[] getCoordinates( )
    {
        return( coords );
    }
    /**
     * This method will return a specific coordinate information object. The
     * coordinateType param may be one of the coordinate types, or a 
     * bit-correct combination of coordinate types, such as: "CoordinateInfo.X
     * | CoordinateInfo.Y". The first coordinate matching any of the types is
     * returned; if none of the types are found in this map then null will be
     * returned.
     * 
     * @param coordinateType the type of coordinate to be returned: TIME, X, Y, 
     * LONGITUDE, LATITUDE etc.
     */
    public CoordinateInfo getCoordinateInfo( int coordinateType )
    {
        // A coordinate matches if it shares any bit with the request, and the first in array order
        // wins. Because LONGITUDE carries the X bit, asking for X can return a LONGITUDE
        // coordinate. A request of 0 always gives null.
        for( int i = 0; i < this.coords.length; i++ )
            if( ( this.coords[i].getCoordinateType( ) & coordinateType ) != 0 )
                return( this.coords[i] );
        
        return( null );
    }
	
	/**
     * Function to return the union of dimensions required for al coordinate objects.
	 * Dimensions are scanned and the union of distinct dimensions (by name) is constructed.
	 * This provides the dimensionality required to access all data associated with the
	 * coordinates held in this object.
	 *
	 * @return an array of dimensions required to describe to coordinates held in the encapsulated
     * objects.
	 */
	public DimensionInfo[] getDimensions( )
	{
		// Keyed by dimension name, so the first dimension seen under a name wins and later ones
		// with that name are dropped even if they differ. Hashtable rejects a null name. Time
		// dimensions are not gathered here.
		Hashtable map = new Hashtable( );
		Enumeration e;
		DimensionInfo[] di;
		int n;

		for( int i = 0; i < this.coords.length; i++ )
		{
			// get the array of dimensions required for each of the coordinates
			di = coords[i].getDimensions( );
			// Coordinates without extra dimensions are skipped. If none have any, the result is an
			// empty array, not null.
			if( di == null )
				continue;
			
			for( int j = 0; j < di.length; j++ )
			{
				if( ! map.containsKey( di[j].getName( ) ) )
					map.put( di[j].getName( ), di[j] );
			}
		}
		
		// all distinct dimensions have been extracte - put them into an array and return
		di = new DimensionInfo[map.size()];
		// The result follows Hashtable enumeration order, not coordinate order. Its size comes
		// from map.size(), so every slot is filled.
		for( n = 0, e = map.elements(); e.hasMoreElements(); n++ )
			di[n] = (DimensionInfo)e.nextElement( );

		return( di );
	}   
    
 	/**
	 * Set whether the coordinate dimensionality is geographical or not. Note
	 * that setting this flag does not define the projection of origin of the
	 * coordinate system; any projection set previously is cleared.
     * @see au.jalrara.dmpl.proj.MapProjection
     */
	public void setGeographic( boolean isGeog )
	{
		// Clearing the projection keeps the rule that a projection only exists on a geographic
		// map, even when isGeog is true.
		this.isGeog = isGeog;
		this.mapProj = null;
	}
	/**
	 * Determine whether the coordinate dimensionality is geographical in nature
	 * or not.
	 *
	 * @return true if the coordinate dimensionality is or can be modeled as geographic,
	 *              false otherwise
	 */
	public boolean isGeographic( )
	{
		return( this.isGeog );
	}
	/**
	 * Set a specific projection of origin for the geographic coordinates. 
	 * If a specific projection is set then use its calculations when
	 * calculating mapping functions.
     * @param mapProj map projection class to use in calculations
	 */
	public void setProjection( MapProjection mapProj )
	{
		// Marks the map geographic even when mapProj is null.
		this.mapProj = mapProj;
		this.isGeog = true;
	}
	/**
	 * Return the projection of origin associated with the geographic information
	 * of this map. Null will be returned should no projection have been set.
     * @return the required projection of origin for the geography associated
     * with this map
     */
	public MapProjection getProjection( )
	{
		// Also null after setGeographic, which drops any projection.
		return( this.mapProj );
	}
}
