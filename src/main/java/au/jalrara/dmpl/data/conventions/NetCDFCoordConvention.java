/*
 * NetCDF-style coordinate lookups. Each coordinate getter reads the variable's "coordinates"
 * attribute, resolves each listed name in the shared variable list, and returns the first variable
 * whose "coordinate_type" matches the wanted kind. x and y fall back from "x" and "y" to
 * "longitude" and "latitude", while z and time each accept a single kind. Subclasses can change
 * how names are listed or matched through getCoordinates and isCoordinateType. Geometry is
 * reported as never time-varying, which overrides the base check on the z coordinate.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.app.text.StringSupport;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;

/**
 * Base for NetCDF. Introduces a generic way to get coordiante variables.
 */
public abstract class NetCDFCoordConvention extends CoordConvention
{
    protected NetCDFCoordConvention()
    {
        // hide
    }
    
    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getXCoordinate(au.jalrara.data.DataVariable)
     */
    public DataVariable getXCoordinate(DataVariable var) throws DataException
    {
        // Kind "x" is preferred, so a variable listing both an x and a longitude coordinate
        // resolves to the x one.
        DataVariable c = getCoordinate(var, "x");
        if (c == null)
            c = getCoordinate(var, "longitude");
        return c;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getYCoordinate(au.jalrara.data.DataVariable)
     */
    public DataVariable getYCoordinate(DataVariable var) throws DataException
    {
        DataVariable c = getCoordinate(var, "y");
        if (c == null)
            c = getCoordinate(var, "latitude");
        return c;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getZCoordinate(au.jalrara.data.DataVariable)
     */
    public DataVariable getZCoordinate(DataVariable var) throws DataException
    {
        return getCoordinate(var, "z");
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getTimeCoordinate(au.jalrara.data.DataVariable)
     */
    public DataVariable getTimeCoordinate(DataVariable var) throws DataException
    {
        return getCoordinate(var, "time");
    }

    /**
     * Splits the attribute on colons, commas and whitespace; returns null for a null variable or
     * for one with no coordinates attribute.
     */
    protected String[] getCoordinates(DataVariable var)
    {
        if (var == null)
            return null;
        AttributeInfo a = var.getAttribute(COORDINATES);
        if (a == null)
            return null;
        return StringSupport.split(a.getStringValue(), ":, \t\n\r", 7);
    }

    public DataVariable getCoordinate(DataVariable var, String type) throws DataException
    {
        String[] coords = getCoordinates(var);
        // The null check on coords sits in the loop condition, so a missing attribute simply ends
        // the search with null.
        for (int i = 0; coords != null && i < coords.length; i++)
        {
            DataVariable dv = getVariableByName(coords[i]);
            // The first listed match wins; names not in the variable list give null and are
            // skipped by isCoordinateType.
            if (isCoordinateType(dv, type))
                return dv;
        }
        return null;
    }

    protected boolean isCoordinateType(DataVariable dv, String type) throws DataException
    {
        if (dv == null)
            return false;
        AttributeInfo ai = dv.getAttribute("coordinate_type");
        // The match ignores case, so coordinate_type "TIME" satisfies kind "time".
        if (ai != null && ai.getStringValue().equalsIgnoreCase(type))
            return true;
        return false;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getTimeDimension(au.jalrara.data.DataVariable)
     */
    public DimensionInfo getTimeDimension(DataVariable var) throws DataException
    {
        DataVariable dv = getTimeCoordinate(var);
        if (dv == null)
            return null;
        // The first dimension of the time coordinate is taken as the time dimension.
        return dv.getDimensions().dimensionAt(0);
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#isScalar(au.jalrara.data.DataVariable)
     */
    public boolean isScalar(DataVariable var) throws DataException
    {
        // TODO see if this is right
        return true;
    }

    /**
     * Overrides the base check, so a z coordinate that itself has a time coordinate is still not
     * treated as moving geometry.
     */
    @Override
    public boolean isGeometryTimeVarying(DataVariable var) throws DataException
    {
        return false;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#isGeographic()
     */
    public boolean isGeographic()
    {
        return true;
    }
}
