/*
 * Shared codes for data handling: transform direction, value type codes, view flags, interpolation
 * and extrapolation hints, compass directions, event names and number format names, on top of
 * whatever Constants declares.
 */
package au.jalrara.data;

import au.jalrara.app.Constants;

public interface DataConstants extends au.jalrara.app.Constants{
    /**
     * The sign gives the direction: +1 forward, 0 none, -1 inverse.
     */
    public static final int TRANS_FORWARD=1;
    public static final int TRANS_NONE=0;
    public static final int TRANS_INVERSE=-1;
    /**
     * Numeric type codes run from 1 to 6 with NUMBER_MAX at 7 just above them; BOOLEAN (8) and the
     * larger codes STRING, DATE, OBJECT, ARRAY and LIST (64, 128, 256, 1024, 8192) lie outside
     * that range.
     */
    public static final int DOUBLE=1;
    public static final int FLOAT=2;
    public static final int SHORT=3;
    public static final int INTEGER=4;
    public static final int LONG=5;
    public static final int BOOLEAN=8;
    public static final int BYTE=6;
    public static final int NUMBER_MAX=7;
    public static final int STRING=64;
    public static final int DATE=128;
    public static final int OBJECT=256;
    public static final int ARRAY=1024;
    public static final int LIST=8192;
    /**
     * View flags are single bits from 2^22 (4194304) to 2^30 (1073741824); powers of two are exact
     * as doubles and 2^30 still fits in an int, so these casts lose nothing.
     */
    public static final int HORIZONTAL_VIEW=(int)Math.pow(2,22);
    public static final int PROFILE_VIEW=(int)Math.pow(2,23);
    public static final int TIMESERIES_VIEW=(int)Math.pow(2,24);
    public static final int SECTION_VIEW=(int)Math.pow(2,25);
    public static final int NORMAL_VIEW=(int)Math.pow(2,26);
    public static final int ISO_VIEW=(int)Math.pow(2,27);
    public static final int FORCE_VALID_VIEW=(int)Math.pow(2,28);
    public static final int SYMBOL_VIEW=(int)Math.pow(2,29);
    public static final int INTERPOLATED_VIEW=(int)Math.pow(2,30);
    /**
     * Interpolation hints are 0 for NONE plus the bits 2^0 to 2^7, and extrapolation hints use 2^8
     * to 2^11, so one of each can be ORed into one int without overlap; note that EXTRAP_HINT_NONE
     * is 256, not 0.
     */
    public static final int INTERP_HINT_NONE=0;
    public static final int INTERP_HINT_AUTO=1;
    public static final int INTERP_HINT_LINEAR=2;
    public static final int INTERP_HINT_CUBIC=4;
    public static final int INTERP_HINT_CUBIC_SPLINE=8;
    public static final int INTERP_HINT_INVERSE_WEIGHTED=16;
    public static final int INTERP_HINT_INVERSE_WEIGHTED_SQUARED=32;
    public static final int INTERP_HINT_NEAREST_NEIGHBOURS=64;
    public static final int INTERP_HINT_NATURAL_NEIGHBOURS=128;
    public static final int EXTRAP_HINT_NONE=(int)Math.pow(2,8);
    public static final int EXTRAP_HINT_AUTO=(int)Math.pow(2,9);
    public static final int EXTRAP_HINT_LINEAR=(int)Math.pow(2,10);
    public static final int EXTRAP_HINT_NEAREST=(int)Math.pow(2,11);
    public static final String INTERP_TYPE_NONE="INTERP_TYPE_NONE";
    public static final String INTERP_TYPE_LINEAR="INTERP_TYPE_LINEAR";
    public static final String INTERP_TYPE_CUBIC="INTERP_TYPE_CUBIC";
    public static final String INTERP_TYPE_CUBIC_SPLINE="INTERP_TYPE_CUBIC_SPLINE";
    public static final String INTERP_TYPE_INVERSE_WEIGHTED="INTERP_TYPE_INVERSE_WEIGHTED";
    public static final String INTERP_TYPE_INVERSE_WEIGHTED_SQUARED="INTERP_TYPE_INVERSE_WEIGHTED_SQUARED";
    public static final String INTERP_TYPE_NEAREST_NEIGHBOURS="INTERP_TYPE_NEAREST_NEIGHBOURS";
    public static final String INTERP_TYPE_NATURAL_NEIGHBOURS="INTERP_TYPE_NATURAL_NEIGHBOURS";
    /**
     * Directions are the single bits 32, 64, 128 and 256. EAST shares 64 with STRING, SOUTH shares
     * 128 with DATE, and WEST shares 256 with OBJECT and EXTRAP_HINT_NONE, so values from these
     * groups cannot be told apart if mixed in one field.
     */
    public static final int NORTH=8*4;
    public static final int EAST=16*4;
    public static final int SOUTH=32*4;
    public static final int WEST=64*4;
    public static final String DATASOURCE_ADDED="DATASOURCE_ADDED";
    public static final String DATASOURCE_REMOVED="DATASOURCE_REMOVED";
    public static final String DATA_EXTRACTION="DATA_EXTRACTION";
    public static final String FORMAT_NUMERIC="numeric";
    public static final String FORMAT_IMPERIAL="imperial";
    public static final String FORMAT_METRIC="metric";
    public static final String FORMAT_DECIMALS="decimals";
}
