package au.jalrara.dmpl.geom;

import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.geom.readers.BMParameters;
import au.jalrara.dmpl.text.param.ParameterException;

import java.io.IOException;
import java.text.ParseException;

//-----------------------------------------------------------------------------
/**
 * Defines a unstructured grid of polygonal areas.
 *
 */

public class BMPolygonPatch3D extends GeoPolygonPatch3D
{
    public GeoPoint boxCenters[] = null;
    public String boxLabels[] = null;
    public GeoPolygon boundBox = null;
    public int nWaterLayers = 0,
	       nSedimentLayers = 0;
    private BMParameters bmp;
    
    /**
     * Selects the box whose vertical profile getZArray and getVerticalExtent use. It starts at 0.
     */
    protected int currentBox;


    
    /**
     * The superclass is built empty, and the polygons from BMParameters are set afterwards. Labels
     * are copied into new strings and the bound box is cloned. The centres array is kept as the
     * same reference that BMParameters returns.
     */
    public BMPolygonPatch3D( String tfname, String gfname )
    	throws GeometryException, IOException, ParseException, ParameterException
    {
    	super(null, null, false);
        bmp = new BMParameters( tfname, gfname );
        setPolygons( bmp.getBoxes() );
	boundBox = (GeoPolygon)bmp.getBoundBox().clone();
    	String labels[] = bmp.getBoxLabels();
    	boxLabels = new String[ labels.length ];
    	for( int i = 0 ; i < labels.length ; i++ ) boxLabels[ i ] = new String( labels[ i ] );
	boxCenters = bmp.getBoxCentres();
	dataProjection = bmp.getProjection();
    }

  //---------------------------------------------------------------------------
    /** 
     * Returns a vertical slice through this 2D plan, representing thickness
     * attributes of the currently set polygon.
     *
     * @return
     *	 a ZArray - or null if this patch has rank 1.
     */
    
    public ZArray getZArray()
    {
    	// A rank-1 patch has no vertical structure, so there is no ZArray to return.
    	if( rank() == 1 ) return null;
    	return super.getZArray( currentBox );
    }

    /**
     *	Provides the range of the vertical parameters as a VerticalExtent.
     *
     *	@return
     *		VerticalExtent, or null if this patch has rank 1.
     */
    @Override
    public VerticalExtent getVerticalExtent()
    {
		if( rank() == 1 ) return null;
    	// The extent is cached on the first call. A later setCurrentBox does not refresh it, so it
    	// keeps describing the box that was current at that first call.
    	if( vextent == null )
    		vextent = new VerticalExtent( super.getZArray( currentBox ) );
    	
    	return vextent;
    }

  //---------------------------------------------------------------------------
    /** 
     * Return the index of the box containing the given coordinates.
     *
     * This method differs from GeoGrid in returning only the I component 
     * since BMPolygonPatch3D is only 2D, and the Z axis is handled separately, 
     * through a ZArray.
     *
     * @param xy
     *	 A GeoPoint specifying a set of cartesian or map coordinates.
     * @return
     *	 A single index.
     *
     *	@throws	GridOutOfBoundsException if XY is outside the valid footprint.
     */

    public int getBox( GeoPoint xy ) throws GridOutOfBoundsException
    {
	return XYtoI( xy );
    }


    //---------------------------------------------------------------------------
    /** 
     *  Return the number of boxes in this grid
     *
     *  @return
     *	A scalar integer.
     */
    public int numberBoxes() {
    	return numberPolygons();
    }


    //---------------------------------------------------------------------------
    /** 
     *  Returns A set of all polygon centres in this grid.
     *
     *   If boxCenters is not set or does not match the number of polygons,
     *   the centres are calculated from the polygons.
     *
     *   @return
     *	An array of GeoPoints, each representing the cartesian or latitude/
     *            longitude coordinates of the centre of a single box in the grid.
     *            Dimension is numberBoxes.
     */
    public GeoPoint[] getCenters ()
    {
        int n = numberPolygons();

	GeoPoint centres[] = boxCenters;

	// Falls back to computed centres when none were loaded or their count differs from the polygon
	// count. The computed array is not stored, so it is recomputed on every call.
	if( boxCenters == null || n != boxCenters.length ) {
	    centres = new GeoPoint[ n ];
	    for( int i = 0 ; i < n ; i++ ) {
		centres[i] = getPolygon( i ).calculateCenter();
	    }

	    return centres;
	}
	else {
	    // This is the field itself, so changes a caller makes to the array change boxCenters.
	    return centres;
	}
    }
    public void setCurrentBox( int box )
    {
    	currentBox = box;
   }
    
    
    public int getCurrentBox()
    {
    	return currentBox;
    }

}
