package au.jalrara.dmpl.geom;

//-----------------------------------------------------------------------------
//  An area defined by latitude and longitude extremities.
//  Differs from other extents by handling a region wrapping across 
//  the 359/0 longitude singularity.

public class GeoBounds extends GeoExtent
{
    protected double north_;
    protected double south_;
    protected double east_;
    protected double west_;


    public GeoBounds()
    {
        super();
        north_ = 0;
        south_ = 0;
        east_ = 0;
        west_ = 0;
    }

    public GeoBounds(double west, double east, double south, double north)
    {
        // A width of east <= west is taken as wrapping across 360/0. For example, west 350 and
        // east 10 give 360 + 10 - 350 = 20. Equal east and west give a full 360.
        super(west, south, east>west? east-west : 360 + east - west, north-south);
        north_ = north;
        south_ = south;
        east_ = east;
        west_ = west;
    }


    //-------------------------------------------------------------------
    // Accessor Functions.

    public double getNorth() { return north_; }
    public double getSouth() { return south_; }
    public double getEast() { return east_; }
    public double getWest() { return west_; }

    @Override
    public String toString()
    {
	return west_+"/"+east_+"/"+south_+"/"+north_;
    }

    //-------------------------------------------------------------------
    // Containment test that handles regions wrapping across the
    // 359/0 longitude singularity.

    public boolean includes(double longitude, double latitude)
    {
	// Latitude bounds are inclusive at both ends.
	if (north_ < latitude ||
	    latitude < south_) return false;

	if (east_ >  west_)
	{
	    if (west_ <= longitude && longitude <= east_)
		return true;
	    return false;
	}
	// In the wrapped case, for example west 350 and east 10, the longitudes 355 and 5 are inside
	// and 180 is not. When east equals west, every longitude matches, which is consistent with the
	// 360 width.
	if (west_ <= longitude ||
	    longitude <= east_) return true;
	return false;
    }
}
