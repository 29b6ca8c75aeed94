/*
 * COARDS-based convention that treats every variable as fixed in time: it never reports a time
 * variable or a time-varying variable, whatever the data's attributes say.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;

public class GeoCoordinateConvention extends COARDSCoordConvention
{

    @Override
    public boolean isTimeVarying(String varName) throws DataException
    {
        return false;
    }

    @Override
    public boolean isTimeVarying(DataVariable var) throws DataException
    {
        return false;
    }

    @Override
    public String getTimeVariable() throws DataException
    {
        return null;
    }

}
