package au.jalrara.dmpl.data;

import au.jalrara.data.DimensionInfo;

/**
 * This class provides information about a geographic coordinate dimension.
 */
public class CoordinateInfo
{
    /**
     * Constant prefined coordinate types.
     */
    public static final int UNKNOWN = 0x40000000;
    /**
     * Constant prefined coordinate type for time coordinate.
     */
    public static final int TIME    = 0x0001;
    /**
     * Constant prefined coordinate type for x coordinate.
     */
    public static final int X       = 0x0002;
    /**
     * Constant prefined coordinate type for y coordinate.
     */
    public static final int Y       = 0x0004;
    /**
     * Constant prefined coordinate type for z coordinate.
     */
    public static final int Z       = 0x0020;
    /**
     * An alternative for X.
     */
    public static final int LONGITUDE = 0x0102;
    /**
     * An alternative for Y.
     */
    public static final int LATITUDE = 0x0204;
    
    /**
     * The type constants are bit masks. LONGITUDE (0x0102) contains the X bit (0x0002) and
     * LATITUDE (0x0204) the Y bit (0x0004), so type & X is non-zero for both X and LONGITUDE.
     * UNKNOWN shares no bit with the others. The dims array is stored and returned as given, not
     * copied.
     */
    private int    type;
    private String units;
    private double lower;
    private double upper;
    private DimensionInfo   timeDim;
    private DimensionInfo[] dims;
    
    /**
     * Constructor for CoordinateInfo.
     * @param type type of coordinate dimension we're describing
     * @param units units associated with coordinate appropriate to the given
     * type.
     * @param lower lowest value of coordinate.
     * @param upper highest value of coordinate.
     * @param timeDim optional time dimension for variables varying with 
     * dimensionality as well as time.
     * @param dims optional dimension(s) for variables varying with 
     * dimensionality as well as time/space.
     */
    public CoordinateInfo( int type, String units, 
                           double lower, double upper,
                           DimensionInfo timeDim, DimensionInfo[] dims )
    {
        this.type = type;
        this.units = units;
        this.lower = lower;
        this.upper = upper;
        this.timeDim = timeDim;
        this.dims = dims;
    }
    /**
     * Return info about the coordinate type we're modeling in this object.
     * Will be one of CoordinateInfo.UNKNOWN etc.
     */
    public int getCoordinateType( )
    {
        return( this.type );
    }
    /**
     * Return units associated with the coordinate type we're modelling in this
     * object.
     */
    public String getUnits( )
    {
        return( this.units );
    }
    /**
     * Return the lower value for the coordinate we're representing in this object. I.e.
     * if the coordinate is LATITUDE: -90.0
     */
    public double getLower( )
    {
        return( this.lower );
    }
    /**
     * Return the upper value for the coordinate we're representing in this object. I.e.
     * if the coordinate is LATITUDE: 90.0
     */
    public double getUpper( )
    {
        return( this.upper );
    }
    /**
     * Return an optional time dimension if the variable
     * recorded varies with time as well as the coordinate dimensionality being
     * modeled in this object.
     * @return null is returned if no time dimension is available.
     */
    public DimensionInfo getTimeDimension( )
    {
        return( timeDim );
    }
    /**
     * Return an optional set of dimensions if the variable
     * recorded varies with other dimensions as well as the coordinate dimensionality being
     * modeled in this object.
     * @return null is returned if no other dimensions are available.
     */
    public DimensionInfo[] getDimensions( )
    {
        return( dims );
    }
    /**
     * Return the coordinate type for the supplied string. This method is case 
     * insensitive: <ul>
     *      <li>TIME        if value is "time"
     *      <li>X           if value is "x"
     *      <li>Y           if value is "y"
     *      <li>Z           if value is "z"
     *      <li>LONGITUDE   if value is "Longitude"
     *      <li>LATITUDE    if value is "Latitude"
     *          UNKNOWN     for all other values
     * </ul>
     * 
     * @return One of the coordinate types.
     */
    public static final int stringToCoordType( String value )
    {
        // value must not be null. Only whole-word matches count, ignoring case, so "lon" or " x"
        // gives UNKNOWN.
        if( value.equalsIgnoreCase( "time" ) )
           return( TIME );
        else
        if( value.equalsIgnoreCase( "x" ) )
           return( X );
        else
        if( value.equalsIgnoreCase( "y" ) )
           return( Y );
        else
        if( value.equalsIgnoreCase( "z" ) )
           return( Z );
        else
        if( value.equalsIgnoreCase( "longitude" ) )
           return( LONGITUDE );
        else
        if( value.equalsIgnoreCase( "latitude" ) )
           return( LATITUDE );
        else
           return( UNKNOWN );
    }
	/**
	 * Return a String that describes the coordinate type: "time", "longitude",
	 * "latitude", "x", "y" or "z".
	 * Return an empty string if unknown.
	 */
	public static final String coordTypeToString( int coordType )
	{
		// Bits are tested in this fixed order and only the first hit is named, so a combined mask
		// gives one name. For example, TIME | X (0x0003) gives "time". UNKNOWN shares no bit with
		// any test and gives "".
		if( ( coordType & CoordinateInfo.TIME ) != 0 )
			return( "time" );
		else
		if( ( coordType & ( CoordinateInfo.LONGITUDE & ~CoordinateInfo.X ) ) != 0 )
			return( "longitude" );
		else
		if( ( coordType & ( CoordinateInfo.LATITUDE & ~CoordinateInfo.Y ) ) != 0 )
			return( "latitude" );
		else
		if( ( coordType & CoordinateInfo.X ) != 0 )
			return( "x" );
		else
		if( ( coordType & CoordinateInfo.Y ) != 0 )
			return( "y" );
		else
		if( ( coordType & CoordinateInfo.Z ) != 0 )
			return( "z" );
		else
			return( "" );
	}
}
