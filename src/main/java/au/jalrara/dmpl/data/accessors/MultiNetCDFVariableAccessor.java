/*
 * Extends the single-file NetCDF variable accessor so that reads of a time-dimensioned variable
 * span every file of a multi-file dataset. The multi-file accessor is kept only when the accessor
 * given is one; otherwise each method falls back to the parent. extractData first tries the
 * accessor's complete-subset shortcut, then matches the variable's time dimension size to that of
 * the accessor's time variable, and then builds a MultiNetCDFIndexIterator. readData joins the
 * subsets into one array, reading time variables through the accessor. init registers a variable
 * with the accessor when its name matches a convention time name.
 */
package au.jalrara.dmpl.data.accessors;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.data.conventions.CoordConvention;

import java.io.IOException;
import java.util.Vector;

import ucar.ma2.Array;
import ucar.ma2.IndexIterator;

/**
 * This class allows the data variable access to extract the data from all of the files in the dataset.
 */
public class MultiNetCDFVariableAccessor extends NetCDFVariableAccessor {

  /**
   * Null when the accessor passed in is not multi-file; each method checks this before using it.
   */
  private MultiFileNetCDFAccessor dataAccessor = null;

  public MultiNetCDFVariableAccessor(final DataAccessor dataAccessor) {
    super(dataAccessor);
    if (dataAccessor instanceof MultiFileNetCDFAccessor) {
      this.dataAccessor = (MultiFileNetCDFAccessor) dataAccessor;
    }
  }

  @Override
  public DataIndexIterator extractData(IndexSet recordSet, IndexSet[] dimSets, DataVariable dataVariable, DimensionInfo timeDim) throws DataException {
    DataIndexIterator iterator = null;

    try {
      // Without a time dimension or a multi-file accessor there is nothing to join across files, so
      // the single-file path is used.
      if (timeDim == null || dataAccessor == null) {
        return super.extractData(recordSet, dimSets, dataVariable, timeDim);
      }

      // A non-null result from the accessor is returned as is, and no per-file subsets are
      // fetched.
      iterator = dataAccessor.testCompleteSubset(recordSet, dimSets, dataVariable, timeDim);

      if (iterator != null) {
        return iterator;
      }

      DimensionInfo tinfo = dataVariable.getTimeDimension();

      if (tinfo != null && dataAccessor.timeVar != null) {
        // The variable's time dimension is resized to that of the time variable registered with
        // the accessor, so indexing covers the same range.
        if (tinfo.getSize() != dataAccessor.timeVar.getTimeDimension().getSize()) {
          tinfo.setSize(dataAccessor.timeVar.getTimeDimension().getSize());
        }
      }

      iterator = new MultiNetCDFIndexIterator(dataAccessor, dataVariable, recordSet, dimSets, timeDim);

      return iterator;      
    } catch (Exception e) {
      // Any failure is wrapped in a new DataException, including a DataException from the
      // single-file path above.
      throw new DataException(e);
    }

  }

  @Override
  public double[] readData(DataVariable dv, int[] start, int[] count) throws DataException {
    if (dataAccessor == null) {
      return super.readData(dv, start, count);
    }

    // Time variables are read by the accessor as one series instead of subset by subset.
    if (isTimeVar(dv)) {
      return dataAccessor.extractTimeData(start, count);
    }

    double[] values = null;

    try {
      Vector<Array> arrays = new Vector<Array>();

      for (int i = 0; i < dataAccessor.getSubsets(); i++) {
        Array a = dataAccessor.getSubset(dv, i, start, count);

        if (a != null) {
          arrays.add(a);
        }
      }

      // Only count[0] sets the output length. Values are taken from the subsets in file order
      // until it is full. Example: with count[0] = 5 and subsets of 3 and 4 values, all 3 come
      // from the first and 2 from the second. If the subsets hold fewer values, the rest stay 0.0.
      values = new double[count[0]];
      int i = 0;

      for (int j = 0; j < arrays.size(); j++) {
        IndexIterator ii = arrays.elementAt(j).getIndexIterator();

        while (ii.hasNext() && i < count[0]) {
          values[i++] = ii.getDoubleNext();
        }
      }
    } catch (IOException ex) {
      throw new DataException("I/O error occured when reading times from netCDF file.", ex);
    } catch (Exception e) {
      throw new DataException(e);
    }

    return values;
  }

  @Override
  public void init(final DataVariable dataVariable) throws DataException {
    super.init(dataVariable);

    // Names are compared ignoring case, and the loop stops at the first match, so setTimeVar runs
    // at most once per init.
    for (int i = 0; i < CoordConvention.TIME_VARS.length; i++) {
      if (dataAccessor != null && dataVariable.getName().equalsIgnoreCase(CoordConvention.TIME_VARS[i])) {
        dataAccessor.setTimeVar(dataVariable);

        break;
      }
    }
  }

  protected boolean isTimeVar(DataVariable dv) {
    for (int j = 0; j < CoordConvention.TIME_VARS.length; j++) {
      if (dv.getName().equalsIgnoreCase(CoordConvention.TIME_VARS[j])) {
        return true;
      }
    }

    return false;
  }
}
