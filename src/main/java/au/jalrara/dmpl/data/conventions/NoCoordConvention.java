/*
 * Abstract base for data that carries no coordinate information. It supplies no coordinate map,
 * time dimension or times, and a zero time modulo. Subclasses must still provide the axis lookups,
 * time variable, time coordinate, scalar, geographic and projection queries declared by the base
 * convention.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.data.CoordinateMap;

public abstract class NoCoordConvention extends CoordConvention
{
    protected NoCoordConvention()
    {
        // hide
    }

    public CoordinateMap getCoordinateMap(DataVariable var) throws DataException
    {
        return null;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#getTimeDimension(au.jalrara.data.DataVariable)
     */
    public DimensionInfo getTimeDimension(DataVariable var) throws DataException
    {
        return null;
    }

    public double[] getTimes(DataVariable var, IndexSet recordSet) throws DataException
    {
        return null;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#moduloTime(au.jalrara.data.DataVariable)
     */
    public double moduloTime(DataVariable var) throws DataException
    {
        return 0;
    }
}
