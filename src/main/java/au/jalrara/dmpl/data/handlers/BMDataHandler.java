/*
 * Pairs an NDimDataHandler with a BMCoordinateDataHandler over the same BMDataAccessor and caches
 * a z array in the inherited zArray field. getZArray fills the cache from the first coordinate
 * variable with two or more dimensions that yields a non-null z array for record 0. getHeights
 * reads heights from the cache and calls getZArray first when it is empty.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.data.accessors.BMDataAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.geom.ZArray;

public class BMDataHandler extends NDimDataHandler {

  public BMDataHandler(DataAccessor dataAccessor) {
    super(dataAccessor);
    this.coordDataHandler = new BMCoordinateDataHandler(dataAccessor);
  }

  protected BMDataAccessor getBMDataAccessor() {
    return (BMDataAccessor) dataAccessor;
  }

  public static boolean isValidType(DataAccessor accessor) {
    return (accessor instanceof BMDataAccessor);
  }

  @Override
  public Object getSymbolData(Object reference) {
    // This handler has no symbol data for any reference.
    return null;
  }

  @Override
  public double[] getHeights() throws DataException {
    try {
      if (zArray != null) {
        return zArray.getHeights();
      }
      getZArray();
      // Still null when no variable yields a z array, for example before the accessor has a
      // region.
      if (zArray == null) {
        return null;
      }
      return zArray.getHeights();

    } catch (DataException de) {
      error("getHeights ", de);
      throw de;
    }
  }

  public ZArray getZArray() throws DataException {
    try {
      if (zArray == null) {
        String[] varNames = coordDataHandler.getVariableNames();
        for (int i = 0; i < varNames.length; i++) {
          DataVariable dv = coordDataHandler
              .getVariableByName(varNames[i]);
          if ((dv.getDimensions() != null)
              && (dv.getDimensions().size() >= 2)) {
            // Only record 0 is used; the loop stops at the first non-null result.
            zArray = getZArray(varNames[i], 0);
            if (zArray != null) {
              break;
            }
          }
        }
      }
    } catch (DataException de) {
      // Failures are logged with the method name, then rethrown unchanged.
      error(" getZArray ", de);
      throw de;
    }
    return zArray;
  }

}
