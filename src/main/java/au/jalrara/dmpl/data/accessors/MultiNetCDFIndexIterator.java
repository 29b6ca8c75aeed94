/*
 * Walks a variable's values across every file of a multi-file NetCDF dataset by gathering one
 * Array per file subset and starting iteration at the first of them. The parent constructor calls
 * initLocal before dataAccessor is set, so that first call only sets up dimensions. The
 * constructor then calls initLocal again with the accessor in place, which fetches the subsets
 * through the accessor.
 */
package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;

import ucar.ma2.Array;
import ucar.nc2.Variable;

/**
 * An iterator for a multi-file netcdf dataset. For more details on functionality, please refer
 * to the parent class.
 */
public class MultiNetCDFIndexIterator extends NetCDFVaryingIndexIterator {

  private MultiFileNetCDFAccessor dataAccessor;

  protected MultiNetCDFIndexIterator(MultiFileNetCDFAccessor accessor, DataVariable dataVariable,
          IndexSet recordSet, IndexSet[] dimSets, final DimensionInfo timeDim) throws DataException {
    super((NetCDFDataVariable) dataVariable, null, recordSet, dimSets, timeDim);
    dataAccessor = accessor;
    initLocal((NetCDFDataVariable) dataVariable, null, recordSet, dimSets, timeDim);
  }

  @Override
  protected void initLocal(final NetCDFDataVariable v, final Variable ncvar, IndexSet recordSet, IndexSet[] dimSets, final DimensionInfo timeDim) throws DataException {
    initDimensions(dimSets, recordSet, timeDim);

    // The super constructor calls this before the accessor is assigned
    if (dataAccessor == null) {
      return;
    }

    try {
      dataAccessor.init();

      // Reset before summing so that only the subsets gathered by this call are counted.
      totalsize = 0;

      for (int i = 0; i < dataAccessor.getSubsets(); i++) {
        Array a = dataAccessor.getSubset(dv, i, start, count);

        if (a != null && a.getSize() > 0) {
          datacollection.add(a);
          // Arrays that are null or empty are logged and skipped, so datacollection only holds
          // arrays with data.
          totalsize += extractRecordLength(a.getSize(), a.getShape());
        } else {
          metric("initLocal", "Returned invalid data: " + dv.getName() + " " + i + " start[" + ParserUtils.arrayToString(start, ",")
                  + "] count[" + ParserUtils.arrayToString(count, ",") + "]");
        }
      }

      if (!datacollection.isEmpty()) {

        // Iteration starts with the first gathered array, which comes from the lowest-numbered
        // subset that returned data.
        indexIterator = datacollection.firstElement().getIndexIterator();
      } else {
        warn("initLocal", "Did not produce any results for: " + v.getName());
      }
    } catch (Exception ex) {
      // Failures are reported through error and not rethrown, so the constructor can finish with
      // no arrays gathered.
      error(dimSets + "", ex, true);
    }
  }

  /**
   * Divides the element count by each positive dimension length and skips zero lengths, which
   * avoids dividing by zero. Example: length 24 with shape [2, 3, 4] gives 24 / 2 / 3 / 4 = 1.
   */
  protected long extractRecordLength(long length, int[] shape) {
    for (int i = 0; i < shape.length; i++) {
      if (shape[i] > 0) {
        length /= shape[i];
      }
    }
    return length;
  }
}
