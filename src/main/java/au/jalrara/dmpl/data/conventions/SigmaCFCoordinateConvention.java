/*
 * Extends the CF convention with looser rules for recognising coordinates and with vertical sigma
 * and s coordinates. Any one-dimensional variable counts as a coordinate. Time can also be
 * recognised from a "field" attribute with ISO-date units, and z from an "axis" attribute or a
 * sigma-type "standard_name". When isZCoordinate recognises a sigma-type z variable it parses that
 * variable's "formula_terms" into formulaMap, which hasDependentAbsoluteZ, getDependentAbsoluteZ
 * and extractZArray then read, so isZCoordinate must have run on that variable first.
 * extractZArray picks a formula by standard_name; for ocean_s_coordinate it turns s levels and
 * bottom depth into absolute depths for each grid cell.
 */
package au.jalrara.dmpl.data.conventions;

import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.dmpl.data.handlers.CoordinateDataHandler;
import au.jalrara.dmpl.data.handlers.ROMSCoordinateDataHandler;
import au.jalrara.dmpl.data.handlers.SigmaCoordinateDataHandler;
import au.jalrara.dmpl.geom.ZArray;

/**
 * This converntion is complient wth CF, but also handles sigma based vertical
 * coordinates and time variables marked by the 'field' attribute.
 */
public class SigmaCFCoordinateConvention extends CFCoordConvention
{
    /**
     * currently supported stack vars.
     */
    public static final String[] SIGMA_TYPES =
    { "ocean_sigma_coordinate", "ocean_s_coordinate", "ocean_sigma_z_coordinate",
            "ocean_double_sigma_coordinate" };

    protected static String[] S_FORMULA_TERMS =
    { "s", "eta", "depth_c", "a", "b", "depth" };
    protected static String[] SIGMA_FORMULA_TERMS =
    { "s", "eta", "depth_c", "a", "b", "depth" };
    protected static String[] SIGMAZ_FORMULA_TERMS =
    { "s", "eta", "depth_c", "a", "b", "depth" };
    protected static String[] DoubleSIGMA_FORMULA_TERMS =
    { "s", "eta", "depth_c", "a", "b", "depth" };

    protected static final String[] EXTERNAL_GRIDFILES =
    { "grd_file" };
    /**
     * Maps a z variable's name to its parsed formula terms (term name to variable name). Created
     * lazily by extractFieldMap, it stays null until a sigma-type z variable has been recognised.
     */
    protected IndexMap<String, IndexedProperties> formulaMap = null;

    /**
     * Any 1D variable is treated as a coordinate variable.
     * 
     * @see au.jalrara.dmpl.data.conventions.CFCoordConvention#isCoordinateType(au.jalrara.data.DataVariable)
     */
    public boolean isCoordinateType(DataVariable var)
    {
        // The CF rule is kept and only widened: a variable accepted by CF stays a coordinate
        // whatever its shape.
        boolean coordType = super.isCoordinateType(var);
        // Example: a variable with dimensions (time) becomes a coordinate even without CF
        // markings, while one with (time, y, x) does not unless CF already accepted it.
        if (var.getDimensions() != null && var.getDimensions().size() == 1)
            coordType = true;
        return coordType;
    }

    @Override
    protected boolean isTimeCoordinate(DataVariable dv)
    {
        boolean timeCoord = false;
        if (dv == null)
        {
            return false;
        }
        try
        {
            // Lookup failures are logged and treated as not tagged, so the field-attribute check
            // below still runs.
            timeCoord = isCoordinateType(dv, "time");
        }
        catch (Exception e)
        {
            error(e, 1536);
        }

        // A variable with no absolute dimensions is never a time coordinate, even if it is tagged
        // as one.
        if (dv.getAbsoluteDimensionsSize() == 0)
            return false;
        if (!timeCoord)
        {
            // check if the variable is marked as time by the non-CF "field"
            // attribute
            AttributeInfo attr = dv.getAttribute("field");
            if (attr != null)
            {
                // Example: field "time,scalar" marks the variable as time if its units are
                // accepted by ISODateFormat.validISODate; a "time" entry with other units does
                // not.
                String[] fields = attr.getStringValue().split(",");
                if (ParserUtils.elementAt("time", fields, true) > -1
                        && ISODateFormat.validISODate(dv.getUnits()))
                {
                    // the 'field' attribute has a time component, anf the
                    // units are correct:
                    timeCoord = true;
                }
            }
        }
        return timeCoord;
    }

    public boolean isXCoordinate(DataVariable dv)
    {
        return super.isXCoordinate(dv);
    }

    public boolean isYCoordinate(DataVariable dv)
    {
        return super.isYCoordinate(dv);
    }

    public boolean isZCoordinate(DataVariable dv)
    {
        boolean zCoord = false;
        try
        {
            // Errors here are ignored, so the attribute checks below act as the fallback.
            zCoord = isCoordinateType(dv, "z");
        }
        catch (Exception e)
        {
            // da nothing
        }
        // The fallbacks apply only to one-dimensional variables; multi-dimensional ones depend
        // solely on the coordinate_type check.
        if (!zCoord && dv.getDimensions() != null && dv.getDimensions().size() == 1)
        {
            // last chance...
            AttributeInfo attr = dv.getAttribute("axis");
            // axis "Z" qualifies the variable without parsing formula terms, so such a variable
            // gets no formula map.
            if (attr != null && attr.getStringValue().equalsIgnoreCase("Z"))
                zCoord = true;
            if (!zCoord)
            {
                attr = dv.getAttribute("standard_name");
                if (attr != null)
                {
                    // try to determine the the z variable for supported types
                    for (int i = 0; i < SIGMA_TYPES.length; i++)
                    {
                        if (SIGMA_TYPES[i].equalsIgnoreCase(attr.getStringValue()))
                        {
                            // Side effect: extractFieldMap records this variable's formula terms
                            // so later depth extraction can find them under its name.
                            zCoord = true;
                            // now we handle building the field map.
                            extractFieldMap(dv);
                            return zCoord;
                        }
                    }
                }
            }
        }
        return zCoord;
    }

    public DataVariable getXCoordinate(DataVariable var)
    {
        DataVariable xCoord = null;
        // If several listed coordinates qualify as x, the last one in the list is kept, not the
        // first.
        String[] coordinates = getCoordinates(var);
        if (coordinates != null)
        {
            for (int i = 0; i < coordinates.length; i++)
            {
                DataVariable dv = getVariableByName(coordinates[i]);
                if (isXCoordinate(dv))
                    xCoord = dv;
            }
        }
        else
        {
            // first attempt failed. Try other approach
            DimensionInfoList dims = var.getDimensions();
            // With no coordinates list, the candidates are the variables named after the data
            // variable's own dimensions, and only one-dimensional ones qualify.
            for (int i = 0; i < dims.size(); i++)
            {
                DataVariable dv = getVariableByName(dims.dimensionAt(i).getName());
                if (dv != null && dv.getDimensions().size() == 1 && isXCoordinate(dv))
                    xCoord = dv;
            }
        }
        return xCoord;
    }

    /***************************************************************************
     * NON-CF IMPLEMENTATION
     **************************************************************************/

    protected IndexedProperties getFormulaMap(String variable)
    {
        // Null when no formula map exists yet or when this variable was never parsed.
        return formulaMap == null ? null : formulaMap.get(variable);
    }

    protected void extractFieldMap(DataVariable dv)
    {
        // only handle the Vertical section.
        AttributeInfo ai = dv.getAttribute("formula_terms");
        // Nothing is recorded when valid rejects the formula_terms attribute, so the variable
        // stays without a map.
        if (!valid(ai))
            return;
        if (formulaMap == null)
            formulaMap = new IndexMap<String, IndexedProperties>();
        // The first parse wins; recognising a variable again does not re-read its attribute.
        if (formulaMap.containsKey(dv.getName()))
            return;
        IndexedProperties fmap = new IndexedProperties();
        String value = ai.getStringValue();
        // The split is on single spaces only, so terms separated by tabs stay joined in one token.
        String[] map = value.split(" ");
        int lastk = -1;
        // pairs of "term:" followed by the variable name
        for (int i = 0; i < map.length; i++)
        {
            map[i] = map[i].trim();
            if (valid(map[i]))
            {
                // A token ending in ':' opens a term and the next plain token becomes its
                // variable. Example: "s: sc_r eta: zeta depth: h" gives s=sc_r, eta=zeta and
                // depth=h. A term followed directly by another term is dropped, and a plain token
                // with no pending term is ignored.
                if (map[i].endsWith(":"))
                    lastk = i;
                else if (lastk > -1)
                {
                    fmap.add(map[lastk].substring(0, map[lastk].length() - 1), map[i]);
                    lastk = -1;
                }
            }
        }
        formulaMap.add(dv.getName(), fmap);
    }

    public boolean hasDependentAbsoluteZ(DataVariable zdv)
    {
        // True exactly when formula terms were parsed for this variable, which needs isZCoordinate
        // to have recognised it as a sigma type.
        IndexedProperties formulaMap = getFormulaMap(zdv.getName());
        if (formulaMap != null)
        {
            // the formula terms are known, so we can determine depth.
            return true;
        }
        return false;
    }

    /**
     * @see au.jalrara.dmpl.data.conventions.CoordConvention#hasDimsInverted()
     */
    public boolean hasDimsInverted()
    {
        // Tells callers that this convention overrides isDimsInverted and can answer it.
        return true;
    }

    /**
     * @param coordDh
     * @param var
     */
    public boolean isDimsInverted(CoordinateDataHandler coordDh, DataVariable var)
    {
        // With an external grid, dimensions count as inverted only for the ROMS handler and a
        // variable with at least two absolute dimensions.
        if (coordDh.hasExternalGrid())
        {
            if (coordDh instanceof ROMSCoordinateDataHandler
                    && var.getAbsoluteDimensions().size() >= 2)
            {
                return true;
            }
        }
        else
        {
            // no external grid: compare with the x coordinate's dimensions.
            DataVariable xdv = getXCoordinate(var);
            if (xdv != null)
            {
                // Inverted when the variable's last dimension equals the x coordinate's last
                // dimension; when no x coordinate is found the answer is false.
                return var.getDimensions().getLastDimension()
                        .equals(xdv.getDimensions().getLastDimension());
            }
        }
        return false;
    }

    public double[][] getDependentAbsoluteZ(SigmaCoordinateDataHandler cdh, DataVariable zdv)
    {
        try
        {
            // The "depth" term names the bottom-depth variable, read as a 2-D field. This needs
            // the map built by isZCoordinate, so hasDependentAbsoluteZ should be true first,
            // because a null map is not caught here.
            IndexedProperties formulaMap = getFormulaMap(zdv.getName());
            Object d = cdh.getSigmaData(formulaMap.getProperty("depth"), -1);
            // Data of any other shape yields null rather than a cast failure.
            if (!(d instanceof double[][]))
                return null;
            return (double[][]) d;
        }
        catch (DataException de)
        {
            // Read failures are logged and null is returned.
            error(de);
        }
        return null;
    }

    public ZArray[][] extractZArray(SigmaCoordinateDataHandler cdh, int record, String zvar)
            throws DataException
    {
        // The name is resolved through the handler, not through this convention's variable list.
        return extractZArray(cdh, record, cdh.getVariable(zvar));
    }

    /***************************************************************************
     * Implmenetation by Standard Type
     **************************************************************************/

    /**
     * abstract extractor array
     * 
     * @param cdh
     * @param record
     * @param zdv
     * @throws DataException
     */
    public ZArray[][] extractZArray(SigmaCoordinateDataHandler cdh, int record, DataVariable zdv)
            throws DataException
    {
        ZArray[][] za = null;

        // Without parsed formula terms the result is null rather than an error.
        IndexedProperties formulaTransalations = getFormulaMap(zdv.getName());
        if (formulaTransalations != null)
        {
            // the formula terms are known, so we can determine depth.
            // we now change the depth to those depth interpreted from sigma
            AttributeInfo ai = zdv.getAttribute("standard_name");
            // Formula terms are parsed only after a sigma-type standard_name was matched, so a
            // missing standard_name here means the map and the variable disagree.
            if (ai == null)
                throw new DataException("Why am I here?");
            za = extractZArrayByCF(cdh, record, zdv, ai.getStringValue(), formulaTransalations);
        }
        return za;
    }

    protected ZArray[][] extractZArrayByCF(SigmaCoordinateDataHandler cdh, int record,
            DataVariable zdv, String type, IndexedProperties formulaTransalations)
                    throws DataException
    {
        // Matching here is exact and case-sensitive; a type not among SIGMA_TYPES returns null.
        ZArray[][] za = null;
        // get these from the standard name:
        if (SIGMA_TYPES[0].equals(type))
        {
            za = extractBySigma(cdh, record, zdv, formulaTransalations);
        }
        else if (SIGMA_TYPES[1].equals(type))
        {
            za = extractByS(cdh, record, zdv, formulaTransalations);
        }
        else if (SIGMA_TYPES[2].equals(type))
        {
            za = extractBySigmaZ(cdh, record, zdv, formulaTransalations);
        }
        else if (SIGMA_TYPES[3].equals(type))
        {
            za = extractByDoubleSigma(cdh, record, zdv, formulaTransalations);
        }
        return za;
    }

    protected ZArray[][] extractBySigma(SigmaCoordinateDataHandler cdh, int record, DataVariable zdv,
            IndexedProperties formulaTransalations) throws DataException
    {
        ZArray[][] za = null;
        return za;
    }

    protected ZArray[][] extractByS(SigmaCoordinateDataHandler cdh, int record, DataVariable zdv,
            IndexedProperties formulaTransalations) throws DataException
    {
        ZArray[][] za = null;

        String sKey = formulaTransalations.getProperty("s");
        String depthKey = formulaTransalations.getProperty("depth");
        String depthCKey = formulaTransalations.getProperty("depth_c");
        String aKey = formulaTransalations.getProperty("a");
        String bKey = formulaTransalations.getProperty("b");
        // Each term's data must come back as the type cast here: s as a 1-D array of levels, depth
        // as a 2-D grid, and depth_c, a and b as single Double values. Any other type throws
        // ClassCastException.
        double[] sData = (double[]) cdh.getSigmaData(sKey, record);
        double[][] depthData = (double[][]) cdh.getSigmaData(depthKey, record);

        // the eta (elevation) term is not used.
        Double depthCData = (Double) cdh.getSigmaData(depthCKey, record);
        Double aData = (Double) cdh.getSigmaData(aKey, record);
        Double bData = (Double) cdh.getSigmaData(bKey, record);
        // The output matches the shape of the depth grid and assumes it is rectangular and
        // non-empty, since the column count is taken from row 0.
        za = new ZArray[depthData.length][depthData[0].length];
        for (int i = 0; i < depthData.length; i++)
        {
            for (int j = 0; j < depthData[i].length; j++)
            {
                // One depth profile per grid cell, with one value per s level in s order.
                double[] depth = new double[sData.length];
                for (int k = 0; k < sData.length; k++)
                    depth[k] = s2z(sData[k], aData, bData, depthCData, depthData[i][j]);
                za[i][j] = new ZArray(depth, false);
            }
        }
        return za;
    }

    protected ZArray[][] extractBySigmaZ(SigmaCoordinateDataHandler cdh, int record, DataVariable zdv,
            IndexedProperties formulaTransalations) throws DataException
    {
        ZArray[][] za = null;
        return za;
    }

    protected ZArray[][] extractByDoubleSigma(SigmaCoordinateDataHandler cdh, int record,
            DataVariable zdv, IndexedProperties formulaTransalations) throws DataException
    {
        ZArray[][] za = null;
        return za;
    }

    /**
     * Stretching function C(s) of the ocean s-coordinate.
     * 
     * @param s
     *            s term
     * @param a
     *            a term
     * @param b
     *            b term
     */
    private double C(double s, double a, double b)
    {
        // At s = 0 the sinh term is 0 and the tanh ratio is 1, so C = 0. At s = -1 both ratios are
        // -1, giving -(1 - b) - b = -1. a must be non-zero, because sinh(0) in the denominator
        // gives NaN.
        double r = 1.0 - b;

        r *= Math.sinh(a * s) / Math.sinh(a);
        r += 0.5 * b * (Math.tanh(a * (s + 0.5)) / Math.tanh(a / 2.0) - 1.0);

        return r;
    }

    private double s2z(double s, double a, double b, double hmin, double depth)
    {
        // Computes z = s*hmin + (depth - hmin)*C(s). Example: depth 100 and hmin 10 give 0 at s =
        // 0 and -10 - 90 = -100 at s = -1, so the levels span from 0 down to minus the bottom
        // depth.
        return s * hmin + (depth - hmin) * C(s, a, b);
    }
}
