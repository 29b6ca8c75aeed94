/*
 * Bundles a map projection, a horizontal GeoExtent boundary and a VerticalExtent; the three
 * references are set once in the constructor, and there are no setters.
 */
package au.jalrara.dmpl.data;

import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.proj.MapProjection;

/**
 * Object that holds a geographic boundary, its associated projection and a
 * vertical extent.
 * 
 * @see au.jalrara.dmpl.proj.MapProjection
 */
public class GeographicRegion
{
    private MapProjection proj;
    private GeoExtent boundary;
    private VerticalExtent verticalExtent;
    
    /**
     * Arguments are not checked, so a null passed here is returned by its getter.
     */
    public GeographicRegion(MapProjection proj,
        GeoExtent boundary, VerticalExtent verticalExtent)
    {
        this.proj = proj;
        this.boundary = boundary;
        this.verticalExtent = verticalExtent;
    }
    
    public GeoExtent getBoundary()
    {
        return this.boundary;
    }
    
    public MapProjection getProjection()
    {
        return this.proj;
    }
    
    public VerticalExtent getVerticalExtent()
    {
        return this.verticalExtent;
    }
}
