package au.jalrara.dmpl.containers;

import au.jalrara.app.util.Assert;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.geom.Geometry;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * This is a class for temporal or spatial containers of
 * data that are indexed by a real number, e.g. time or position.
 *
 */
public class DataRecordContainer implements Serializable, Cloneable {
    /**
     * The list of record ID's. Each record is associated with a record ID,
     * e.g. a time or position/depth. The length of this array must not
     * exceed the length of the <code>DataContainer</code>s array. Epsecially
     * when used for spatial data this array may be null so the records
     * are implicit. The array should be ordered. That is
     * <code>records[i+1]&gt;=records[i]</code>. For example, the
     * first record may be given the value zero, the second record one etc.
     * If the records array is null then this is assumed to be the case.
     */
    private double[] records;

    /**
     * The array of data containers.
     * The length of the array should be greater than or equal to
     * the length of the records array.
     */
    private DataContainer[] recordData;

    /**
     * The geometry (positions in case of point geometry) for each record.
     * There can be one for each record, or just one.
     * This can also be null so the geometry is implicit.
     */
    private Geometry[] geometries;

    /**
     * Create a new DataRecordContainer.
     * @param records the list of record ID's
     * @param recordData the array of data containers
     * @param geometries the positions (one for each record)
     */
    public DataRecordContainer(double[] records, DataContainer[] recordData, Geometry[] geometries) {
        // Requires a container array. There must be no more record IDs than containers. The
        // geometry count must be none, one shared, or one per container.
        Assert.that(recordData != null);
        Assert.that((records == null) || (records.length <= recordData.length));
        Assert.that((geometries == null)||(geometries.length==1)||(geometries.length==recordData.length));
        this.recordData = recordData;
        this.geometries = geometries;
        // Goes through setRecords so the ordering check also applies at construction.
        setRecords(records);
    }

    /**
     * Get the number of records.
     * @return The number of records
     */
    public int numberRecords() {
        // Counts containers, not record IDs, because records may be shorter or null.
        return recordData != null ? recordData.length : 0;
    }

    /**
     * Get the number of components. This is read from the
     * first DataContainer.
     * @return The number of components
     */
    public int numberComponents() {
        // Read from the first container only, so an empty container array throws
        // ArrayIndexOutOfBoundsException.
        return recordData!=null ? recordData[0].numberComponents() : 0;
    }

    /**
     * Get the rank, i.e. number of dimensions of all DataContainers.
     * @return The rank
     */
    public int rank() {
        return recordData != null ? recordData[0].rank() : 0;
    }

    /**
     * Get the dimensions of all DataContainers.
     * @return The dimensions
     */
    public int[] getDimensions() {
        return recordData != null ? recordData[0].getDimensions() : null;
    }

    /**
     * Get the data type of all DataContainers.
     * @return The data type
     */
    public int getDataType() {
        return recordData != null ? recordData[0].getDataType() : 0;
    }

    /**
     * Get the records array.
     * @return The records
     */
    public double[] getRecords() {
        return records;
    }

    /**
     * Set the records array.
     * @param records The records
     */
    public void setRecords(double[] records) {
        // Values must be non-decreasing and equal neighbours are allowed. For example, {0, 1, 1,
        // 2} passes and {0, 2, 1} fails. A null array skips the checks.
        Assert.that((records == null) || (records.length <= recordData.length));
        // Also check if the specified records array is ordered.
        for (int i = 1; records != null && (i < records.length); i++) {
            Assert.that(records[i] >= records[i - 1]);
        }
        this.records = records;
    }

    /**
     * Get the <code>r</code>'th data container.
     * @param r The data container
     * @return The data container
     */
    public DataContainer getDataContainer(int r) {
        // Returns the stored container itself, not a copy.
        return recordData[r];
    }

    /**
     * Get the array of <code>DataContainer</code>s.
     * @return The data containers
     */
    public DataContainer[] getDataContainers() {
        return recordData;
    }
    
    /**
     * Get the <code>r</code>'th DataContainer geometry
     * @param r The data container geometry
     * @return The geometry
     */
    public Geometry getGeometry(int r) {
        if (geometries==null) return null;
        // A single geometry is shared by every record, whatever r is.
        if (geometries.length==1) return geometries[0];
        return geometries[r];
    }
    
    /**
     * Get the array of <code>DataContainer</code> geometries.
     * @return The geometry
     */
    public Geometry[] getGeometries() {
        return geometries;
    }
    
    /**
     * Returns true if the positions change with the record, rather than just one set of defined positions
     * @return changes
     */
    public boolean geometryChangesWithRecord() {
        // Null or a single shared geometry means the positions do not vary by record.
        if (geometries==null) return false;
        if (geometries.length==1) return false;
        return true;
    }

    /**
     * Add a component.
     */
    public void addComponent() {
        // Every container gets a new component so that component counts stay equal across records.
        for (int i = 0; i < numberRecords(); i++) {
            recordData[i].addComponent();
        }
    }

    /**
     * Remove a component.
     * @param c The component number to remove
     */
    public void removeComponent(int c) {
        for (int i = 0; i < numberRecords(); i++) {
            recordData[i].removeComponent(c);
        }
    }

    /**
     * Create a subset.
     * @param recordSet The records to keep
     * @param dimSets The dimension indices in each dimension to keep
     * @param componentIndices The indicies of components to keep
     * @return The new DataRecordContainer
     */
    public DataRecordContainer getSubset(IndexSet recordSet, IndexSet[] dimSets,
        int[] componentIndices) {
        if (recordSet == null) {
            // A null set selects every record, index 0 through numberRecords()-1.
            recordSet = new RangeSet(0, numberRecords() - 1);
        }

        int nrecs = recordSet.length();

        // An empty selection returns null rather than an empty container.
        if (nrecs > 0) {
            double[] newRecords = (records != null) ? new double[nrecs] : null;
            DataContainer[] newRecordData = new DataContainer[nrecs];
            // Resets the set before iterating because it may already have been consumed.
            recordSet.reset();
            int j = 0;
            int k = 0;

            while (recordSet.hasNext()) {
                int r = recordSet.next();
                // The same dimension sets and component indices are applied to every selected
                // container.
                newRecordData[j] = recordData[r].getSubset(dimSets,
                        componentIndices);

                if (records != null && k == j && r < records.length) {
                    newRecords[k++] = records[r];
                }
                j++;
            }
            if (newRecords != null && k < nrecs) {
                double[] copied = new double[k];
                System.arraycopy(newRecords, 0, copied, 0, k);
                newRecords = copied;
            }
            Geometry[] newGeometries = null;
            if (geometries!=null) {
                int ngeoms = geometries.length;
                if (ngeoms == 1) {
                    newGeometries = new Geometry[] { geometries[0] };
                } else {
                    newGeometries = new Geometry[nrecs];
                    recordSet.reset();
                    for (int g = 0; recordSet.hasNext(); g++) {
                        newGeometries[g] = geometries[recordSet.next()];
                    }
                }
            }
            
            return new DataRecordContainer(newRecords, newRecordData, newGeometries);
        } else {
            return null;
        }
    }

    /**
     * Create a subset.
     * @param recordSet The records to keep
     * @return The new DataRecordContainer
     */
    public DataRecordContainer getRecordSubset(IndexSet recordSet) {
        return getSubset(recordSet, null, null);
    }

    /**
     * Create a subset.
     * @param dimSets The dimension indices in each dimension to keep
     * @return The new DataRecordContainer
     */
    public DataRecordContainer getDataSubset(IndexSet[] dimSets) {
        return getSubset(null, dimSets, null);
    }

    /**
     * Create a subset.
     * @param componentIndicies The indices of the components to keep
     * @return The new DataRecordContainer
     */
    public DataRecordContainer getComponentSubset(int[] componentIndicies) {
        return getSubset(null, null, componentIndicies);
    }

    /**
     * Print the container information.
     * @param out The output
     * @param verbose The level of information
     */
    public void print(PrintStream out, int verbose) {
        out.println("Number of dimensions = " + rank());

        int[] dims = getDimensions();

        if (dims != null) {
            for (int i = 0; i < dims.length; i++) {
                out.println("   Dimension " + i + " = " + dims[i]);
            }
        }

        out.println("Number of records = " + numberRecords());

        // Record values are listed only when verbose is above zero and record IDs exist.
        if ((records != null) && (verbose > 0)) {
            for (int i = 0; i < records.length; i++) {
                out.println("   Record " + i + " " + records[i]);
            }
        }

        out.println("Number of components = " + numberComponents());
        out.println("");
    }

    /**
     * Clone the data.
     * @return A new DataRecordContainer
     */
    public Object clone() {
        double[] newRecords = (records != null) ? records.clone()
                                                : null;
        // The arrays are copied, but the DataContainer and Geometry objects are shared with this
        // container.
        DataContainer[] newRecordData = (recordData != null)
            ? recordData.clone() : null;
        Geometry[] newGeometries = (geometries != null) ? geometries.clone() : null;
        return new DataRecordContainer(newRecords, newRecordData, newGeometries);
    }
}
