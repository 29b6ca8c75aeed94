/*
 * Base of every single-component data holder: it keeps only an integer type code and leaves the
 * data, rank, shape, subsetting and cloning to rank-specific subclasses.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.IndexSet;

import java.io.Serializable;

public abstract class DataComponent implements Serializable, Cloneable {
    protected int dataType;

    protected DataComponent(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public abstract Object getData();

    public abstract int rank();

    public abstract int[] getDimensions();

    public abstract DataComponent getSubset(IndexSet[] indexSets);

    public abstract Object clone();
}
