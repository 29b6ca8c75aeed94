/*
 * Gives every typed setter of DataContainer an empty body and every typed getter a null result, so
 * a subclass overrides only the types it actually stores. createIndexSet builds a range per
 * dimension from whatever getDimensions the subclass provides.
 */
package au.jalrara.dmpl.data.containers;

import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;

/**
 * Abstract class implementing {@link DataContainer} for convenience
 * 
 *
 */
public abstract class DataContainerAdapter implements DataContainer {

    public void setDoubleData(double[] data) {
    }

    public void setFloatData(float[] data) {
    }

    public void setIntegerData(int[] data) {
    }

    public void setShortData(short[] data) {
    }

    public void setLongData(long[] data) {
    }

    public void setBooleanData(boolean[] data) {
    }

    public void setByteData(byte[] data) {
    }

    public void setObjectData(Object[] data) {
    }

    public double[] getDoubleData() {
        return null;
    }

    public float[] getFloatData() {
        return null;
    }

    public int[] getIntegerData() {
        return null;
    }

    public short[] getShortData() {
        return null;
    }

    public long[] getLongData() {
        return null;
    }

    public boolean[] getBooleanData() {
        return null;
    }

    public byte[] getByteData() {
        return null;
    }

    public Object[] getObjectData() {
        return null;
    }

    /**
     * Default implementation of DataContainer interface method, returns {@link IndexSet}[] of {@link RangeSet} for each
     * dimension of this DataContainer.
     * 
     * @return
     */
    public IndexSet[] createIndexSet() {
      // getDimensions is called once for the size and again on each loop pass; a null result, as
      // for a scalar, makes the .length access throw NullPointerException.
      IndexSet[] set = new IndexSet[getDimensions().length];
      for(int i = 0; i < getDimensions().length; i++) {
          // Each range runs from 0 to size minus 1, e.g. dimensions {3, 4} give RangeSet(0, 2) and
          // RangeSet(0, 3).
          set[i] = new RangeSet(0, getDimensions()[i]-1);
      }
      return set;
    }

}
