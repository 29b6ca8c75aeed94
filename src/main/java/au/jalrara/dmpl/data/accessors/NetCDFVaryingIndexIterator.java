package au.jalrara.dmpl.data.accessors;

import au.jalrara.data.DataException;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.data.VaryingIndexArraySet;

import java.util.Vector;

import ucar.ma2.Array;
import ucar.nc2.Variable;

/**
 * An index iterator for accessing netcdf dimensions which have varying
 * indicies (example: A=[1,2,3], B=[2,3,4,5], a of varying size 2 varying get A
 * and B at the same example: [[A],[B]]= [1,2],[2,3]...) or are not
 * monotonically increasing (example: A=[2,1]). The index iterator will place
 * the results from each of reading the netcdf variable into a vector. The
 * iterator will then go through each element of the vector.
 */
public class NetCDFVaryingIndexIterator extends NetCDFIndexIterator {
    /**
     * One Array per netcdf read; hasNext walks them in order, and collectionindex is the position
     * of the array currently being iterated.
     */
    Vector<Array> datacollection;
    int collectionindex = 0;

    // The totalsize is set if the data is read as varying index arrays
    long totalsize = -1;

    /**
     * Creates an iterator to read the netCDF variable. The recordSet defines
     * the time dimension subset and the dimSets defines the spatial subsets.
     * This method uses the starting subset positions of the IndexSets to
     * determine the netcdf starts The subset size of the IndexSets are used to
     * determine the subset size of each dimension the subset size only goes to
     * 1 to avoid varying index arrays. (Example: reading from netcdf the
     * dimension is subset size 10, but wants to read the 0th element then jump
     * to the 5th element. This means that the dimension going to be subset size
     * of 5. To read the netcdf it would be reading subset size of 1).
     *
     * @param v -
     *            DataVariable to iterate over.
     * @param ncvar
     *            - the netcdf variable to read from.
     * @param recordSet
     *            - the IndexSet (time dimension), precondition: range(subset)
     *            has to be valid
     * @param dimSets
     *            - an array of IndexSets (space dimension), precondition:
     *            range(subsets) has to be valid
     * @param timeDim
     *            - the time dimension (if present, else null)
     * @throws DataException
     *             - if the subsets do not match the variable, or reading fails.
     */
    public NetCDFVaryingIndexIterator(NetCDFDataVariable v, Variable ncvar, IndexSet recordSet,
            IndexSet[] dimSets, DimensionInfo timeDim) throws DataException {
        this.dv = v;
        DimensionInfoList dims = dv.getDimensions();
        this.ncvar = ncvar;

        // These checks run before initLocal, so a missing or wrongly sized subset list is reported
        // as a DataException instead of failing inside the reads.
        if ((recordSet == null) && (timeDim != null)) {
            throw new DataException(
                    "A time subset set was not provided, but is required" + "for the variable '"
                            + v.getName() + "'.");
        } else if ((timeDim != null) && !timeDim.isSubset(recordSet.minimum(), recordSet.maximum())) {
            throw new DataException("Invalid range specified for the '" + timeDim.getName() + "'");
        } else if ((dimSets == null) && (dims != null)) {
            throw new DataException("No spatial subsets were provided for the variable '"
                    + v.getName() + "'." + " They are required");
        } else if ((dims == null) && (dimSets != null)) {
            throw new DataException(
                    "Spatial subsets were unnecessarily supplied for the\n" + "variable '"
                            + v.getName() + "'.");
        } else if ((dimSets != null) && (dimSets.length != dims.size())) {
            throw new DataException(
                    "An incorrect number of spatial subsets were supplied" + "for the variable '"
                            + v.getName() + "'.");
        }
        // Created here, before initLocal, because initLocal clears and refills it.
        datacollection = new Vector<Array>();
        initLocal(v, ncvar, recordSet, dimSets, timeDim);
    }

    protected void initLocal(NetCDFDataVariable v, Variable ncvar, IndexSet recordSet, IndexSet[] dimSets,
            DimensionInfo timeDim) throws DataException {
        DimensionInfoList dims = dv.getDimensions();
        initDimensions(dimSets, recordSet, timeDim);

        int ecount = 0;
        int firstExcess = -1;

        // find out what indicies have varying index arrays and which ones do
        // not; each VaryingIndexArraySet is a path, read point by point
        int[] excess_dims = new int[count.length - recordOffset];
        boolean found_one = false;
        for (int i = recordOffset; i < count.length; i++) {
            if ((count[i] > dims.dimensionAt(i - recordOffset).getSize())
                    || !dimSets[i - recordOffset].isMonotonicallyIncreasing()
                    || dimSets[i - recordOffset] instanceof VaryingIndexArraySet) {
                excess_dims[i - recordOffset] = 1;
                found_one = true;
            }
        }

        // if everything varies together work normally
        if (!found_one) {
            // No flagged dimension: the superclass reads the plain start/count block, and
            // datacollection stays empty.
            super.init();
        } else {

            try {
                // find out how many have different index sets

                // stays past the end unless a second varying index is found
                int lastExcess = excess_dims.length;

                // Records the first flagged dimension in firstExcess and stops at the second, so
                // ecount ends as 1 or 2 and later flagged dimensions are not inspected.
                for (int i = 0; i < excess_dims.length; i++) {
                    if (excess_dims[i] > 0) {
                        if (ecount > 0) {
                            lastExcess = i;
                            ecount++;
                            break;
                        } else {
                            ecount++;
                            firstExcess = i;
                        }
                    }
                }

                Array data = null;
                datacollection.removeAllElements();
                // The length test comes first so lastExcess + 1 is never used as an index past the
                // end. If the dimension right after the second flagged one is also flagged,
                // nothing is read and the warning below is issued.
                if ((lastExcess + 1 >= dimSets.length) || (excess_dims[lastExcess + 1] <= 0)) {
                    // we found more than one index that is padding
                    if (ecount > 1) {
                        // From here on, size() reports the sum of the reads instead of the counter
                        // product.
                        totalsize = 0;
                        // right now only allowing indexes with arrays of equal
                        // length to be varying
                        if (dimSets[lastExcess].length() == dimSets[firstExcess].length()) {
                            // Works on copies, so start and count keep the full subset.
                            int[] cc = new int[count.length];
                            int[] ss = new int[start.length];
                            for (int i = 0; i < count.length; i++) {
                                cc[i] = count[i];
                                ss[i] = start[i];
                            }

                            // Both flagged dimensions are read one index at a time and paired by
                            // position: for [1,2,3] and [2,3,4] the reads are at (1,2), (2,3) and
                            // (3,4).
                            for (int i = recordOffset; i < count.length; i++) {
                                if (i == (lastExcess + recordOffset)) {
                                    cc[i] = 1;
                                } else if (i == (firstExcess + recordOffset)) {
                                    cc[i] = 1;
                                }
                            }
                            // Both sets are consumed by next() below, so they must start from
                            // their first element.
                            dimSets[firstExcess].reset();
                            dimSets[lastExcess].reset();
                            int i = 0;
                            while (dimSets[firstExcess].hasNext() && dimSets[lastExcess].hasNext()) {
                                ss[lastExcess + recordOffset] = dimSets[lastExcess].next();
                                ss[firstExcess + recordOffset] = dimSets[firstExcess].next();
                                data = ncvar.read(ss, cc);
                                datacollection.add(data);
                                // Each read adds the product of its counts. With a time count of
                                // 4, another dimension of 10 and both paired dimensions at 1, that
                                // is 40 per read.
                                totalsize += totalCount(cc);
                                i++;
                            }
                        }
                    }
                    // we found one index outside of the padding
                    else if (ecount == 1) {
                        int[] cc = new int[count.length];
                        int[] ss = new int[start.length];
                        int varyingIndex = -1;
                        totalsize = 0;
                        for (int i = 0; i < count.length; i++) {
                            cc[i] = count[i];
                            ss[i] = start[i];
                        }
                        // Every VaryingIndexArraySet dimension is read with count 1. The reads
                        // step through the last such dimension other than firstExcess, or through
                        // firstExcess when there is none, one read per index it yields.
                        for (int i = 0; i < dimSets.length; i++) {
                            if (dimSets[i] instanceof VaryingIndexArraySet) {
                                cc[i + recordOffset] = 1;
                                if (i != firstExcess) {
                                    varyingIndex = i;
                                }
                            }
                        }
                        if (varyingIndex < 0) {
                            varyingIndex = firstExcess;
                            cc[firstExcess + recordOffset] = 1;
                        }
                        dimSets[varyingIndex].reset();
                        int i = 0;
                        while (dimSets[varyingIndex].hasNext()) {
                            ss[varyingIndex + recordOffset] = dimSets[varyingIndex].next();
                            data = ncvar.read(ss, cc);
                            datacollection.add(data);
                            totalsize += totalCount(cc);
                            i++;
                        }
                    } else {
                        data = ncvar.read(start, count);
                        datacollection.add(data);
                    }
                }
                // Iteration starts in the first array; hasNext moves on to the later ones.
                if (!datacollection.isEmpty()) {
                    indexIterator = datacollection.firstElement().getIndexIterator();
                } else {
                    // was not able to get data, will output a warning into the
                    // log
                    warn("", ("Did not produce any results for: " + v.getName()));
                }
            } catch (Exception ex) {
                // Arrays read before the failure remain in datacollection.
                error(ex, true);
                return;
            }
        }
    }

    /**
     * Initialises the dimensions for the class.
     *
     * @param dimSets
     *            => an array of IndexSets (space dimension).
     * @param recordSet
     *            => the IndexSet (time dimension).
     * @param timeDim
     *            => the time dimension.
     */
    protected void initDimensions(IndexSet[] dimSets, IndexSet recordSet, DimensionInfo timeDim) {
        DimensionInfoList dims = dv.getDimensions();

        // With a time dimension, it takes slot 0 and every spatial dimension moves up one.
        recordOffset = (timeDim != null) ? 1 : 0;
        start = new int[dims.size() + recordOffset];
        count = new int[dims.size() + recordOffset];
        current = new int[dims.size() + recordOffset];

        if (timeDim != null) {
            start[0] = recordSet.minimum();
            count[0] = recordSet.length();
            current[0] = 0;
        }
        for (int i = 0; i < dims.size(); i++) {
            IndexSet indexSet = dimSets[i]; // shifted by recordOffset since a
            // time dimension is always at 0.
            start[i + recordOffset] = indexSet.minimum();
            // The count is the number of indices in the set, not their span, so a set with
            // repeated indices can exceed the dimension size, which initLocal then flags.
            count[i + recordOffset] = indexSet.length();
            current[i + recordOffset] = 0;
        }
    }

    /**
     * resets the indexIterator to the first element in the list, also keeps
     * track of where in the datacollection vector that the program is in.
     */
    @Override
    public void reset() {
        // The path through super.init() stores no arrays and is reset by the superclass; throws
        // if neither initialised the iterator.
        if (!datacollection.isEmpty()) {
            indexIterator = datacollection.firstElement().getIndexIterator();
            collectionindex = 0;
            counter(0);
        } else if (indexIterator != null) {
            super.reset();
        } else {
            throw new IllegalStateException("This class has not been initialized "
                    + "properly! [no data elements]");
        }
    }

    protected void init(int[] excess_dims, IndexSet[] dimSets, int offset) {
        // not used by this iterator
    }

    /**
     * Checks the index iterator for the next element. In addition if the index
     * iterator does not have a next element this method moves to the next
     * available array of data.
     *
     * @return boolean True if there is another data element.
     */
    @Override
    public boolean hasNext() {
        if (indexIterator == null) {
            return false;
        }
        // Moves to the next array only once the current one is exhausted, and by one array per
        // call.
        if (!indexIterator.hasNext() && ((collectionindex + 1) < datacollection.size())) {
            indexIterator = datacollection.elementAt(++collectionindex).getIndexIterator();
        }
        return indexIterator.hasNext();
    }

    /**
     * Helper function for multiplying through the counter to get the
     * expected array length of a read.
     *
     * @param c
     *            the count array of the IndexIterator.
     * @return the product of all of the counts.
     */
    protected int totalCount(int[] c) {
        // c must have at least one element. For {4, 1, 1, 10} the result is 40.
        int res = c[0];
        for (int i = 1; i < c.length; i++) {
            res = res * c[i];
        }
        return res;
    }

    /*
     * calculates the size of the iterator
     */
    @Override
    public long size() {
        // totalsize is set only by the varying reads. Otherwise the size is the product of
        // count, or 0 when there is no iterator.
        return (totalsize > -1) ? totalsize : (indexIterator != null) ? totalCount(count)
                : 0;

    }
}
