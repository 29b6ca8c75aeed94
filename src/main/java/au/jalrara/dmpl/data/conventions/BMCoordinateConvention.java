/*
 * Finds the coordinates of a variable held through a BMDataAccessor. Z coordinates are recognised
 * from an axis attribute, a fixed list of pressure and length units, or a positive attribute. Time
 * coordinates are recognised from an axis attribute or a units prefix. X, Y and time lookups go
 * through the inherited getCoordinate, and the time variable's name is fixed. getProjection parses
 * the projection attribute of the X coordinate with MapProjection. When it cannot, it falls back
 * to defaultProjection and reports failures through the inherited error method.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.dmpl.data.accessors.BMDataAccessor;
import au.jalrara.dmpl.proj.MapProjection;

import java.text.ParseException;

public class BMCoordinateConvention extends NetCDFCoordConvention
{

    /**
     * This is returned by getProjection when no projection is parsed from the X coordinate.
     * Nothing in this class assigns it beyond null.
     */
    MapProjection defaultProjection = null;

    BMDataAccessor accessor;

    public BMCoordinateConvention(BMDataAccessor accessor)
    {
        super();
        this.accessor = accessor;
    }

    /**
     * Only the Z and time tests are applied here, so a variable that is only X or Y gives false.
     */
    public boolean isCoordinateType(DataVariable var)
    {
        boolean coordType = false;
        if (isZCoordinate(var) || isTimeCoordinate(var))
        {
            coordType = true;
        }
        return coordType;
    }

    public DataVariable getXCoordinate(DataVariable var) throws DataException
    {
        return getCoordinate(var, "b");
    }

    public DataVariable getYCoordinate(DataVariable var) throws DataException
    {
        return getCoordinate(var, "b");
    }

    public DataVariable getZCoordinate(DataVariable var)
    {
        DataVariable zCoord = null;
        String[] coordinates = getCoordinates(var);
        // When the variable names its coordinates, that list alone decides and the dimension
        // search below is skipped, even if nothing in the list matches. The loop does not break,
        // so the last match wins: if both "lev" and "pres" pass, "pres" is returned.
        if (coordinates != null)
        {
            for (int i = 0; i < coordinates.length; i++)
            {
                DataVariable dv = getVariableByName(coordinates[i]);
                if (dv != null && isZCoordinate(dv))
                {
                    zCoord = dv;
                }
            }
            return zCoord;
        }
        DimensionInfoList dims = var.getDimensions();
        for (int i = 0; i < dims.size(); i++)
        {
            DataVariable dv = getVariableByName(dims.dimensionAt(i).getName());
            // The fallback only considers one-dimensional variables named after one of the
            // variable's dimensions.
            if (dv != null && dv.getDimensions().size() == 1)
            {
                if (isZCoordinate(dv))
                {
                    zCoord = dv;
                }
            }
        }
        return zCoord;
    }

    private boolean isZCoordinate(DataVariable dv)
    {
        boolean zCoord = false;
        // A Z coordinate must have exactly one dimension, so multi-dimensional variables always
        // give false.
        if (dv.getDimensions() != null)
        {
            if (dv.getDimensions().size() == 1)
            {
                // The tests run in order, and each later test runs only if the earlier ones
                // failed: axis "Z", then units, then positive.
                AttributeInfo attr = dv.getAttribute("axis");
                if (attr != null && attr.getStringValue().equalsIgnoreCase("Z"))
                {
                    zCoord = true;
                }
                if (!zCoord)
                {
                    String units = dv.getUnits();
                    // Units match whole and ignore case, so "HPA" qualifies while "meters" does
                    // not.
                    if (units != null && (units.equalsIgnoreCase("bar") ||
                        units.equalsIgnoreCase("millibar") ||
                        units.equalsIgnoreCase("decibar") ||
                        units.equalsIgnoreCase("atm") ||
                        units.equalsIgnoreCase("atmosphere") ||
                        units.equalsIgnoreCase("Pa") ||
                        units.equalsIgnoreCase("Pascal") ||
                        units.equalsIgnoreCase("hPa") ||
                        units.equalsIgnoreCase("metre") ||
                        units.equalsIgnoreCase("m") ||
                        units.equalsIgnoreCase("kilometer") ||
                        units.equalsIgnoreCase("km")))
                    {
                        zCoord = true;
                    }
                }
                if (!zCoord)
                {
                    attr = dv.getAttribute("positive");
                    if (attr != null)
                    {
                        if (attr.getStringValue().equalsIgnoreCase("up") || attr.getStringValue().equalsIgnoreCase("down"))
                        {
                            zCoord = true;
                        }
                    }
                }
            }
        }
        return zCoord;
    }

    @Override
    public String getTimeVariable()
    {
        // The same name is returned whatever variables are present.
        return "t";
    }

    public DataVariable getTimeCoordinate(DataVariable var) throws DataException
    {
        return getCoordinate(var, "t");
    }

    private boolean isTimeCoordinate(DataVariable dv)
    {
        boolean timeCoord = false;

        // Unlike isZCoordinate, this does not check the number of dimensions.
        AttributeInfo attr = dv.getAttribute("axis");
        if (attr != null && attr.getStringValue().equalsIgnoreCase("T"))
        {
            timeCoord = true;
        }
        if (!timeCoord)
        {
            String units = dv.getUnits();
            // The prefix test is case-sensitive. "seconds since epoch" passes through "second",
            // but "Seconds since epoch" fails.
            if (units != null && (units.startsWith("day") ||
                units.startsWith("days") ||
                units.startsWith("hour") ||
                units.startsWith("hours") ||
                units.startsWith("min") ||
                units.startsWith("minute") ||
                units.startsWith("minutes") ||
                units.startsWith("second") ||
                units.startsWith("seconds")))
            {
                timeCoord = true;
            }
        }
        return timeCoord;
    }

    public double moduloTime(DataVariable var) throws DataException
    {
        // The result is zero for every variable; the float literal widens to double.
        return 0.0f;
    }

    public MapProjection getProjection(DataVariable dataVariable)
    {
        try
        {
            DataVariable dv = getXCoordinate(dataVariable);
            // A DataException thrown by getXCoordinate is caught below and reported, and then
            // defaultProjection is returned.
            if (dv != null)
            {
                if (dv.getAttribute("projection") != null)
                {
                    String projStr = dv.getAttribute("projection").getStringValue();
                    if (projStr != null)
                    {
                        if (projStr.equalsIgnoreCase("geographic"))
                        {
                            // "geographic" in any case gives null, not defaultProjection.
                            return null;
                        }
                        else
                        {
                            try
                            {
                                return MapProjection.getProjection(projStr);
                            }
                            catch (ParseException ex)
                            {
                                // After the parse error is reported, control falls through to
                                // return defaultProjection.
                                error(ex);
                            }
                        }
                    }
                }
            }
        }
        catch (DataException ex)
        {
            error(ex);
        }
        return defaultProjection;
    }
}
