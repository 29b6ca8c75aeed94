/*
 * Resolves the coordinate variables of column-style data. It reads a variable's "coordinates"
 * attribute, looks up each listed name in the shared data-variable list, and picks the one whose
 * "coordinate_type" attribute matches a wanted kind, ignoring case. Each axis getter tries a
 * primary kind and then one fallback kind, and getTimeDimension builds on the time getter.
 * getTimeVariable instead scans the whole list by variable name. setDataVariables from the base
 * class must run before any lookup, because every path reads that list.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.app.text.StringSupport;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.dmpl.proj.MapProjection;

public class ColumnFileCoordConvention extends CoordConvention
{
    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getXCoordinate(au.jalrara.data.DataVariable)
     */
    public DataVariable getXCoordinate(DataVariable var) throws DataException
    {
        // Kind "lon" is tried first; "longitude" is searched only when no listed coordinate
        // carries "lon".
        DataVariable c = getCoordinate(var, "lon");
        if (c == null)
            c = getCoordinate(var, "longitude");
        return c;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getYCoordinate(au.jalrara.data.DataVariable)
     */
    public DataVariable getYCoordinate(DataVariable var) throws DataException
    {
        DataVariable c = getCoordinate(var, "lat");
        if (c == null)
            c = getCoordinate(var, "latitude");
        return c;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getZCoordinate(au.jalrara.data.DataVariable)
     */
    public DataVariable getZCoordinate(DataVariable var) throws DataException
    {
        DataVariable c = getCoordinate(var, "z");
        if (c == null)
            c = getCoordinate(var, "depth");
        return c;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getTimeCoordinate(au.jalrara.data.DataVariable)
     */
    public DataVariable getTimeCoordinate(DataVariable var) throws DataException
    {
        // A data variable listing both a "time" and a "WAST" coordinate resolves to the "time"
        // one, because that kind is searched first.
        DataVariable c = getCoordinate(var, "time");
        if (c == null)
            c = getCoordinate(var, "WAST");
        return c;
    }

    /**
     * Returns null both for a null variable and for one lacking a "coordinates" attribute, and
     * getCoordinate treats either case as having no coordinates.
     */
    private String[] getCoordinates(DataVariable var) throws DataException
    {
        if (var == null)
            return null;
        AttributeInfo a = var.getAttribute("coordinates");
        if (a == null)
            return null;
        // Names may be separated by colons, commas or any whitespace, so "lon, lat:time" yields
        // lon, lat and time.
        return StringSupport.split(a.getStringValue(), ":, \t\n\r", 7);
    }

    /**
     * Searches in the order the names appear in the attribute, and the first match wins. Example:
     * with coordinates "lon lat", where lat has coordinate_type "LAT", type "lat" rejects lon and
     * returns lat.
     */
    public DataVariable getCoordinate(DataVariable var, String type) throws DataException
    {
        String[] coords = getCoordinates(var);
        for (int i = 0; coords != null && i < coords.length; i++)
        {
            // A listed name absent from the variable list gives null, which isCoordinateType
            // rejects, so unknown names are skipped.
            DataVariable dv = getVariableByName(coords[i]);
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
        // The comparison ignores case, and a variable without a coordinate_type attribute never
        // matches.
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
        // The first dimension of the resolved time coordinate is taken as the time dimension; null
        // when no time coordinate is found.
        return dv.getDimensions().dimensionAt(0);
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getTimeVariable()
     */
    public String getTimeVariable() throws DataException
    {
        DataVariable dataVar = null;
        for (int i = 0; i < dataVariables.size(); i++)
        {
            // Matches by name only, ignoring case, against time, t and WAST, with the first match
            // in list order winning.
            dataVar = dataVariables.dataVariableAt(i);
            if (dataVar.getName().equalsIgnoreCase("time")
                    || dataVar.getName().equalsIgnoreCase("t")
                    || dataVar.getName().equalsIgnoreCase("WAST"))
            {
                break;
            }
            // Cleared on every non-matching pass, so running off the end of the list leaves null
            // rather than the last variable examined.
            dataVar = null;
        }
        if (dataVar == null)
            return null;
        return dataVar.getName();
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#moduloTime(au.jalrara.data.DataVariable)
     */
    public double moduloTime(DataVariable var) throws DataException
    {
        return 0;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#isScalar(au.jalrara.data.DataVariable)
     */
    public boolean isScalar(DataVariable var) throws DataException
    {
        return true;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#isGeographic()
     */
    public boolean isGeographic()
    {
        return true;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getProjection(au.jalrara.data.DataVariable)
     */
    public MapProjection getProjection(DataVariable dataVariable)
    {
        return null;
    }
}
