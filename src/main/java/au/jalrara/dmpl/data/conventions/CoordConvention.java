/*
 * Abstract base for coordinate conventions. It holds the list of data variables shared by all
 * lookups and declares the per-convention queries that find x, y, z and time coordinates, the time
 * dimension and the projection for a variable. The concrete helpers here are built only on those
 * abstract lookups, so a subclass that changes getTimeCoordinate or getZCoordinate also changes
 * isTimeVarying, isGeometryTimeVarying and isGeographic(String). setDataVariables must be called
 * before getVariableByName or anything built on it.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.app.Loggable;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.dmpl.data.handlers.CoordinateDataHandler;
import au.jalrara.dmpl.proj.MapProjection;

public abstract class CoordConvention extends Loggable
{
    /**
     * public constants for coordinate variable names
     */
    public static String[] TIME_VARS = new String[]
    { "time", "t", "Time" };
    public static String[] X_VARS = new String[]
    { "x", "latitude", "lat", "lats" };
    public static String[] Y_VARS = new String[]
    { "y", "longitude", "lon", "lons" };
    public static String[] Z_VARS = new String[]
    { "z", "depth", "height", "h", "zc", "levels", "lvl" };
    public static final String COORDINATES = "coordinates";
    /**
     * Set through setDataVariables and null until then.
     */
    protected DataVariableList dataVariables;
    protected DataVariable timeVariables = null;

    protected CoordConvention()
    {
        // to prevent outside instanciation
    }

    /**
     * @param dataVariables
     *            the dataVariables to set
     */
    public void setDataVariables(DataVariableList dataVariables)
    {
        this.dataVariables = dataVariables;
    }

    /**
     * @return the dataVariables
     */
    public DataVariableList getDataVariables()
    {
        return dataVariables;
    }

    public DataVariable getVariableByName(String varName)
    {
        // Throws NullPointerException if setDataVariables has not yet been called, because
        // getDataVariables then returns null.
        return getDataVariables().getDataVariable(varName);
    }

    public abstract DataVariable getXCoordinate(DataVariable var) throws DataException;

    public abstract DataVariable getZCoordinate(DataVariable var) throws DataException;

    public abstract DataVariable getYCoordinate(DataVariable var) throws DataException;

    public abstract String getTimeVariable() throws DataException;

    public abstract DimensionInfo getTimeDimension(DataVariable var) throws DataException;

    public abstract DataVariable getTimeCoordinate(DataVariable var) throws DataException;

    public boolean isTimeVarying(String varName) throws DataException
    {
        // The name is resolved first, and an unknown name passes null on to the variable overload.
        return isTimeVarying(getVariableByName(varName));
    }

    public boolean isTimeVarying(DataVariable var) throws DataException
    {
        // A variable counts as time-varying exactly when the convention can find a time coordinate
        // for it.
        return getTimeCoordinate(var) != null;
    }

    public abstract double moduloTime(DataVariable var) throws DataException;

    public abstract boolean isScalar(DataVariable var) throws DataException;

    /**
     * Geometry varies in time when the variable's vertical coordinate itself has a time
     * coordinate; with no z coordinate the answer is false.
     */
    public boolean isGeometryTimeVarying(DataVariable var) throws DataException
    {
        DataVariable zdv = getZCoordinate(var);
        if (zdv == null)
        {
            // no z
            return false;
        }
        if (getTimeCoordinate(zdv) != null)
        {
            return true;
        }
        return false;
    }

    public abstract boolean isGeographic();

    public boolean isGeographic(String varName)
    {
        // Any exception from the lookups, including one caused by an unset variable list, is
        // logged and reported as not geographic rather than thrown.
        try
        {
            DataVariable dv = getVariableByName(varName);
            DataVariable xd = getXCoordinate(dv);
            DataVariable yd = getYCoordinate(dv);
            // Both horizontal coordinates must resolve; finding only one of them is not enough.
            if (xd == null || yd == null)
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            error(e);
        }
        return false;
    }

    public abstract MapProjection getProjection(DataVariable dataVariable);

    /**
     * The default reports no inverted dimensions; a convention that returns true here is expected
     * to override isDimsInverted, whose default throws.
     */
    public boolean hasDimsInverted()
    {
        return false;
    }

    /**
     * Must be overridden by conventions that report inverted dimensions.
     * 
     * @param coordDh
     * @param var
     */
    public boolean isDimsInverted(CoordinateDataHandler coordDh, DataVariable var)
    {
        throw new IllegalStateException("thtis method must be replaced if calleds");
    }
}
