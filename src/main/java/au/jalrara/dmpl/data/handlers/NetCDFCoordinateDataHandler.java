/*
 * Reads netCDF variables into per-record containers for a coordinate data handler and keeps lazily
 * created caches of time axes, z arrays and horizontal grids. extractData gets a DataIndexIterator
 * from the netCDF variable accessor, builds one empty container per requested record, and populate
 * and setComponentData copy the iterator's values into them by data type and rank. getTimes reads
 * a one-dimensional time variable once, converts it when its units validate as an ISO date form,
 * caches the full array in varTimes and returns the subset for a record set. The two
 * testValidRange methods lower a rectangle or coordinate values by 180 or 90 when a variable's
 * range lies beyond the preferred extent.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.text.DateTime;
import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.util.Assert;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.VaryingIndexArraySet;
import au.jalrara.dmpl.containers.Boolean0D;
import au.jalrara.dmpl.containers.Boolean1D;
import au.jalrara.dmpl.containers.Boolean2D;
import au.jalrara.dmpl.containers.Boolean3D;
import au.jalrara.dmpl.containers.Byte0D;
import au.jalrara.dmpl.containers.Byte1D;
import au.jalrara.dmpl.containers.Byte2D;
import au.jalrara.dmpl.containers.Byte3D;
import au.jalrara.dmpl.containers.DataComponent;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataContainerAdaptor;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.containers.Double0D;
import au.jalrara.dmpl.containers.Double1D;
import au.jalrara.dmpl.containers.Double2D;
import au.jalrara.dmpl.containers.Double3D;
import au.jalrara.dmpl.containers.Float0D;
import au.jalrara.dmpl.containers.Float1D;
import au.jalrara.dmpl.containers.Float2D;
import au.jalrara.dmpl.containers.Float3D;
import au.jalrara.dmpl.containers.Integer0D;
import au.jalrara.dmpl.containers.Integer1D;
import au.jalrara.dmpl.containers.Integer2D;
import au.jalrara.dmpl.containers.Integer3D;
import au.jalrara.dmpl.containers.Long0D;
import au.jalrara.dmpl.containers.Long1D;
import au.jalrara.dmpl.containers.Long2D;
import au.jalrara.dmpl.containers.Long3D;
import au.jalrara.dmpl.containers.Short0D;
import au.jalrara.dmpl.containers.Short1D;
import au.jalrara.dmpl.containers.Short2D;
import au.jalrara.dmpl.containers.Short3D;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.DataIndexIterator;
import au.jalrara.dmpl.data.accessors.NetCDFAccessor;
import au.jalrara.dmpl.data.accessors.NetCDFDataVariable;
import au.jalrara.dmpl.data.accessors.NetCDFVariableAccessor;
import au.jalrara.dmpl.geom.GeoGrid3D;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.Geometry3D;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Abstract netCDF handler whose typed getters cast the inherited dataAccessor to NetCDFAccessor
 * and variableAccessor to NetCDFVariableAccessor, so both must be of those kinds. The three cache
 * fields start null and are created on first use by getZGridMap, getXYGridMap and getTimesMap; the
 * has and get helpers test the field before touching it, so a query made before any add does not
 * allocate a list or map.
 */
public abstract class NetCDFCoordinateDataHandler extends
        CoordinateDataHandler {

    /**
     * Cached z arrays of a variable for one record.
     */
    protected class ZArrayEntry {

        /**
         * Together with var this forms the key that isEntry matches; both constructors overwrite
         * the -1 default.
         */
        int record = -1;
        /**
         * Z arrays cached for the name and record pair, held two-dimensionally so a single array
         * and a whole grid of arrays are stored alike.
         */
        ZArray[][] za;
        String var = null;

        /**
         * Wraps a single z array in a 1x1 array, so a caller of getZa reads it back as za[0][0].
         */
        protected ZArrayEntry(String var, int record, ZArray za) {
            this(var, record, new ZArray[][] { { za } });
        }

        protected ZArrayEntry(String var, int record, ZArray[][] za) {
            this.record = record;
            this.za = za;
            this.var = var;
        }

        public int getRecord() {
            return record;
        }

        /**
         * Changing the record or the arrays of an entry already in zGrids changes what later
         * lookups match or return, since the list holds this same object.
         */
        public void setRecord(int record) {
            this.record = record;
        }

        public ZArray[][] getZa() {
            return za;
        }

        public void setZa(ZArray[][] za) {
            this.za = za;
        }

        public String getVar() {
            return var;
        }

        /**
         * Matches on a case-sensitive name equality and an identical record number; hasZGrid and
         * getZGrid call it while scanning zGrids in insertion order.
         */
        public boolean isEntry(String var, int record) {
            if (this.var.equals(var) && this.record == record) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Z-array cache searched linearly by name and record; null until getZGridMap first creates it.
     */
    Vector<ZArrayEntry> zGrids;

    /**
     * Horizontal geometries keyed only by variable name; created on demand by getXYGridMap.
     */
    IndexMap<String, Geometry> xyGrids;

    /**
     * Full converted time arrays keyed by time variable name; getTimes fills it and consults it
     * before reading the file again.
     */
    IndexMap<String, double[]> varTimes;

    /**
     * The accessor passed here is what getNetCDFAccessor later casts, so a non-netCDF accessor
     * fails with ClassCastException only when that getter is first called.
     */
    public NetCDFCoordinateDataHandler(DataAccessor dataAccessor) {
        super(dataAccessor);
    }

    /*
     * (non-Javadoc)
     * 
     * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#createDataVariable(java.lang.String )
     */
    @Override
    protected DataVariable createDataVariable(String vname) {
        // Every variable this handler creates is a NetCDFDataVariable with the given name.
        return new NetCDFDataVariable(vname);
    }

    /**
     * Plain cast of the inherited accessor; any other accessor type throws ClassCastException
     * here.
     */
    protected NetCDFAccessor getNetCDFAccessor() {
        return (NetCDFAccessor) dataAccessor;
    }

    /**
     * Plain cast of the inherited variable accessor, which extractData, extractConstant and
     * getTimes all go through for reading.
     */
    protected NetCDFVariableAccessor getNetCDFVariableAccessor() {
        return (NetCDFVariableAccessor) variableAccessor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getProjection()
     */
    @Override
    public MapProjection getProjection() {
        // Asks the coordinate convention about each variable in dataVariables order and returns
        // the first non-null projection; with an empty list or no match the result is null.
        MapProjection proj = null;
        for (int i = 0; i < dataVariables.size(); i++) {
            proj = coordConvention.getProjection(dataVariables.dataVariableAt(i));
            if (proj != null) {
                break;
            }
        }
        return proj;
    }

    /*
     * (non-Javadoc)
     * 
     * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#createVerticalExtent(java.lang .String)
     */
    @Override
    public VerticalExtent createVerticalExtent(String var) {
        // Uses record 0 only and the first z array, za[0][0], to build the extent. A variable
        // without z arrays gives null, and a DataException is reported through error and also
        // turns into null instead of propagating.
        try {
            ZArray[][] zar = getZArray(var, 0);
            if (zar == null || zar.length < 1) {
                return null;
            }
            return new VerticalExtent(zar[0][0]);
        } catch (DataException e) {
            error(e);
            return null;
        }
    }

    /**
     * Returns null rather than throwing for an unknown variable, one with two or fewer dimensions,
     * a missing geometry, or a first geometry that is neither GeoGrid3D nor Geometry3D. Only cg[0]
     * is inspected even when getGeometry returns several geometries.
     */
    public ZArray[][] getZArray(String var, int record) throws DataException {
        ZArray[][] zArray = null;
        DataVariable dv = getVariable(var);

        if (dv == null) {
            return null;
        }
        int nDims = dv.getDimensions().size();

        // if the number of dims is <= 2 cannot be a 3d variable
        if (nDims <= 2) {
            return null;
        }

        try {
            // getGeometry is inherited; a null array means no geometry is available for this
            // variable and record.
            Geometry[] cg = getGeometry(var, record);
            if (cg == null) {
                return null;
            }
            // GeoGrid3D is tested before Geometry3D so that grids pass through the assertion that
            // z does not vary with x and y before their z arrays are returned.
            if (cg[0] instanceof GeoGrid3D) {
                GeoGrid3D xyzGrid = (GeoGrid3D) cg[0];
                Assert.that(xyzGrid.isZDependentOnXY() == false);
                zArray = ((GeoGrid3D) cg[0]).getZArrays();
            } else if (cg[0] instanceof Geometry3D) {
                zArray = ((Geometry3D) cg[0]).getZArrays();
            }

        } catch (Exception e) {
            // Any exception from the steps above, including a DataException raised inside the try,
            // is reported and rethrown wrapped in a new DataException.
            error(e, true);
            throw new DataException(e);
        }

        return zArray;
    }

    protected Object extractConstant(String varName, int dataType) throws DataException {
        // Delegates to the netCDF variable accessor with the variable found by name; dataType is
        // passed through unchanged.
        return getNetCDFVariableAccessor().extractConstant(getVariableByName(varName), dataType);
    }

    /**
     * Reads varName over the given record and dimension index sets and returns one container per
     * record; with recordSet null a single record with no times is built. Reading is two-staged:
     * the accessor first yields an iterator over the selected values, then populate copies them
     * into the containers in iterator order.
     */
    protected DataRecordContainer extractData(String varName, IndexSet recordSet, IndexSet[] dimSets)
            throws DataException {

        DataRecordContainer newData = null;

        DataIndexIterator dataIndexIterator = null;
        DataVariable recordVar = null;
        DimensionInfo timeDim = null;
        int nRecords = 0;

        DataVariable dataVariable = null;

        try {
            dataVariable = getVariableByName(varName);

            // The variable's time dimension is handed to the accessor together with the index sets
            // that select the block to read.
            timeDim = dataVariable.getTimeDimension();

            dataIndexIterator = getNetCDFVariableAccessor().extractData(recordSet, dimSets,
                    dataVariable, timeDim);

            // recordVar is looked up only when the convention names a time variable; otherwise it
            // stays null.
            if (coordConvention.getTimeVariable() != null) {
                recordVar = getVariableByName(coordConvention.getTimeVariable());
            }

            // dimLengths stays null when no dimension sets are given; otherwise entry i is the
            // index count of dimSets[i], so sets of 3 and 5 indices give {3, 5}.
            int[] dimLengths = null;
            if (dimSets != null && dimSets.length > 0) {
                dimLengths = new int[dimSets.length];
                for (int i = 0; i < dimSets.length; i++) {
                    dimLengths[i] = dimSets[i].length();
                }
            }
            double[] records = null;
            // records holds the times of the chosen records, or null when getTimes finds no time
            // axis for the variable; nRecords follows the record set length in both cases.
            if (recordSet != null) {
                nRecords = recordSet.length();
                records = getTimes(dataVariable, recordSet);
            } else {
                // No record set means exactly one container and a null time array.
                nRecords = 1;
            }
            DataContainer[] dcs = new DataContainer[nRecords];

            for (int r = 0; r < dcs.length; r++) {
                // Every container gets the same shape and the variable's data type, which is what
                // lets setComponentData cast component 0 by type and rank.
                dcs[r] = DataContainerAdaptor.create(dimLengths, dataVariable.getDataType(), 1);
            }

            newData = new DataRecordContainer(records, dcs, null);

            // When getTimes returned null the record set is withheld, so populate treats the data
            // as having no record dimension and every record starts at offset 0 of the iterator.
            populate(newData, recordVar, dataVariable, records != null ? recordSet : null, dimSets,
                    dataIndexIterator);
            return newData;
        } catch (IOException ex) {
            // Only I/O errors are translated here; a DataException from the lookups or the
            // accessor propagates as thrown.
            throw new DataException("I/O error reading netCDF file.", ex);
        }
    }

    private void populate(DataRecordContainer drc, DataVariable recordVar, DataVariable dataVariable,
            IndexSet recordSet, IndexSet[] dimSets, DataIndexIterator dit) throws DataException,
            IOException {
        // recordOffset is 1 when a record slot leads the start, shape and scale arrays and 0 when
        // it does not; it shifts every dimension position in setComponentData.
        int recordOffset = recordSet != null ? 1 : 0;

        setComponentData(drc, dataVariable, recordOffset, recordSet, dimSets, dit);

    }

    /**
     * 
     * Sets the data of component 0 of each record's DataContainer.
     * 
     * 
     * @param drc
     * @param variable
     * @param recordOffset
     * @param recordSet
     * @param dimSets
     * @param dit
     * @throws IOException
     */
    private void setComponentData(DataRecordContainer drc, DataVariable variable, int recordOffset,
            IndexSet recordSet, IndexSet[] dimSets, DataIndexIterator dit) throws IOException {
        int dlength;

        // dlength counts the non-record dimensions; with no dimension sets it is 0 and only the
        // record slot, if any, is set up below.
        dlength = dimSets != null ? dimSets.length : 0;

        // Positions of the first three non-record dimensions inside start, shape and scale, moved
        // one place right when a record slot comes first.
        int dim0Index = recordOffset;
        int dim1Index = recordOffset + 1;
        int dim2Index = recordOffset + 2;

        // Cleared by the loop below when any set is not monotonically increasing or is a
        // VaryingIndexArraySet; it chooses between streaming the iterator straight into the arrays
        // and staging it in a flat buffer first.
        boolean increasing = true;

        // recordStart is the flat offset of the current record within the read block; recordRead
        // counts values already consumed from the iterator by the rank-0 path.
        int recordStart = 0;
        int recordRead = 0;
        int dim0Offset = 0;
        int dim1Offset = 0;
        int dim2Offset = 0;

        // start holds each slot's minimum index, shape its index count and scale, once the stride
        // loop has run, its row-major stride.
        int[] start = new int[dlength + recordOffset];
        int[] shape = new int[dlength + recordOffset];
        int[] scale = new int[dlength + recordOffset];

        // The record slot spans from the lowest requested record over recordSet.length() records;
        // reset puts the set back at its first index so the record loops can call next once per
        // record.
        if (recordSet != null) {
            recordSet.reset();
            start[0] = recordSet.minimum();
            shape[0] = recordSet.length();
            scale[0] = 1;
        }
        // The update clause checks each set's monotonicity after its slot has been filled. Every
        // slot is filled, also after a non-increasing set or path (VaryingIndexArraySet, read point
        // by point), so that the strides below place each record and row in the buffer.
        for (int i = 0; i < dlength; increasing = increasing
                && dimSets[i].isMonotonicallyIncreasing()
                && !(dimSets[i] instanceof VaryingIndexArraySet), i++) {
            start[i + recordOffset] = dimSets[i].minimum();
            shape[i + recordOffset] = dimSets[i].length();
            scale[i + recordOffset] = 1;
        }

        // Turns the unit strides into row-major strides: the last slot keeps 1 and each earlier
        // slot becomes the product of all shapes after it. For 4 records with dimension sets of 3
        // and 5 indices, shape is {4, 3, 5} and scale ends as {15, 5, 1}.
        for (int i = scale.length - 2; i >= 0; i--) {
            scale[i] *= shape[i + 1] * scale[i + 1];
        }

        // Flat staging buffers for the non-increasing path, one per data type, allocated on first
        // need with size entries and set back to null after that type's record loop.
        float[] fArray = null;
        double[] dArray = null;
        short[] sArray = null;
        int[] iArray = null;
        long[] lArray = null;
        boolean[] boolArray = null;
        byte[] byteArray = null;

        // number of values the iterator holds
        int size = (int) dit.size();

        // nr counts the records to fill. In the non-increasing case it is cut to the iterator's
        // value count when that is smaller: 5 records but 3 values triggers the panic report and
        // leaves nr at 3.
        int nr = drc.numberRecords();
        if (!increasing)
        {
            if (size < nr) {
                panic("setComponentData", "requested size is smaller than according retrieved size: "
                        + size + "/" + nr);
                nr = size;
            }
        }

        // Dispatches on the variable's data type, then on each record component's rank; each type
        // branch repeats the rank 0 to 3 paths with its own container classes, iterator getter and
        // staging buffer.
        switch (variable.getDataType()) {
        case DataConstants.DOUBLE: {
            for (int r = 0; r < nr; r++) {
                DataComponent dc = drc.getDataContainer(r).getComponent(0);
                // Each record consumes the next index of recordSet, so the outer loop and the
                // record set advance together. With scale[0] 15 and a record set whose minimum is
                // 2, record index 4 gives recordStart (4 - 2) * 15 = 30.
                recordStart = recordOffset > 0 ? (recordSet.next() - recordSet.minimum())
                        * scale[0] : 0;

                switch (dc.rank()) {
                case 0:
                    // Rank 0 discards values between the last one read and this record's offset,
                    // then reads one. For records {2, 5} with no other dimensions, record 2 reads
                    // value 0 and sets recordRead to 1; record 5 has recordStart 3, discards
                    // values 1 and 2, then reads value 3.
                    for (int i = recordRead; i < recordStart; i++) {
                        dit.getDouble();
                    }
                    ((Double0D) dc).data = dit.getDouble();
                    recordRead = recordStart + 1;
                    break;

                case 1: {
                    // Rank 1 fills d1 from slot 0 in iterator order; in the increasing case the
                    // loop ends when either dimSets[0] or the iterator runs out, leaving any later
                    // slots as the container created them.
                    double[] d1 = ((Double1D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        int i0 = 0;

                        for (int i = 0; dimSets[0].hasNext() && dit.hasNext(); i++) {

                            d1[i - i0] = dit.getDouble();
                            dimSets[0].next();

                        }
                    } else {
                        // Non-increasing rank 1 reads up to dimSets[0].length() values in order,
                        // stopping earlier if the iterator is empty.
                        int len = dimSets[0].length();
                        for (int i = 0; i < len && dit.hasNext(); i++) {
                            d1[i] = dit.getDouble();
                        }
                    }
                    break;
                }

                case 2: {
                    // Rank 2 uses one row per index of dimSets[0] and one column per index of
                    // dimSets[1], which is reset for every row.
                    double[][] d2 = ((Double2D) dc).data;
                    dimSets[0].reset();

                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            // dim0Offset is the row's flat position: with recordStart 30, row
                            // index 11, a dimension minimum of 10 and stride 5 it is 30 + 1 * 5 =
                            // 35.
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            // Values go into d2[i][j] in iterator order; the inner loop also stops
                            // when the iterator is exhausted, so a short iterator leaves the tail
                            // of the array as created.
                            for (int j = 0; dimSets[1].hasNext() && dit.hasNext(); j++) {
                                d2[i][j] = dit.getDouble();

                                dimSets[1].next();
                            }

                        }
                    } else {
                        trace("Doing non compliant 2d array");
                        // Non-increasing rank 2 drains the iterator into dArray, sized to the
                        // iterator's value count, and then picks cells by stride instead of
                        // relying on iterator order.
                        if (dArray == null) {
                            dArray = new double[size];
                        }

                        // p restarts for each record while the iterator keeps its position, so
                        // each drain takes whatever values remain at that point.
                        int p = 0;
                        while (dit.hasNext()) {
                            dArray[p] = dit.getDouble();
                            p++;
                        }
                        // Cell [i][j] comes from dArray[recordStart + i * scale[dim0Index] + j];
                        // with no record set and 5 columns, cell [2][3] is read from position 2 *
                        // 5 + 3 = 13.
                        int dim0Len = dimSets[0].length();
                        int dim1Len = dimSets[1].length();
                        for (int i = 0; i < dim0Len; i++) {
                            dim0Offset = recordStart + i * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; j < dim1Len; j++) {
                                dim1Offset = dim0Offset + j;
                                d2[i][j] = dArray[dim1Offset];

                            }
                        }

                    }

                    break;
                }
                case 3: {

                    // Rank 3 walks dimSets[0], [1] and [2] nested, resetting each inner set for
                    // every outer index, and stores iterator values in order into d3[i][j][k];
                    // only the innermost loop checks whether the iterator has more.
                    double[][][] d3 = ((Double3D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {

                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            // dim0Offset and dim1Offset are the flat positions of the current
                            // plane and row, built from recordStart and the row-major strides
                            // computed above.
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext(); j++) {
                                dim1Offset = dim0Offset
                                        + (dimSets[1].next() - start[dim1Index]) * scale[dim1Index];
                                dimSets[2].reset();
                                for (int k = 0; dimSets[2].hasNext() && dit.hasNext(); k++) {
                                    d3[i][j][k] = dit.getDouble();
                                    dimSets[2].next();
                                }
                            }
                        }
                    } else {
                        // Non-increasing rank 3 drains the iterator into dArray as in rank 2, then
                        // reads the buffer with the first index varying fastest.
                        if (dArray == null) {
                            dArray = new double[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            dArray[p] = dit.getDouble();
                            p++;
                        }

                        int dim0Len = dimSets[0].length();
                        dimSets[1].reset();
                        for (int j = 0; dimSets[1].hasNext(); j++) {

                            // The position is recordStart + j * dim0Len + i; with dim0Len 4, j 2
                            // and i 1 it is 9.
                            dim0Offset = recordStart + j * dim0Len;
                            dimSets[0].reset();
                            // dimSets[1].next() and dimSets[0].next() only advance the sets so
                            // their hasNext tests bound the loops; the returned indices are not
                            // used for placement.
                            dimSets[1].next();
                            for (int i = 0; dimSets[0].hasNext(); i++) {
                                dim1Offset = dim0Offset + i;
                                dimSets[0].next();
                                // Each [i][j] pair here receives one value, in the first slot of
                                // the third dimension.
                                d3[i][j][0] = dArray[dim1Offset];

                            }
                        }

                    }

                    break;
                }
                }

            }
            // The buffer is shared by the rank 2 and 3 paths of every record of this type and
            // released once all records are done.
            dArray = null;
            break;
        }
        // Float branch, mirroring the double branch with Float containers, getFloat and the fArray
        // buffer.
        case DataConstants.FLOAT: {
            for (int r = 0; r < nr; r++) {
                DataComponent dc = drc.getDataContainer(r).getComponent(0);
                recordStart = recordOffset > 0 ? (recordSet.next() - recordSet.minimum())
                        * scale[0] : 0;

                switch (dc.rank()) {
                case 0:
                    for (int i = recordRead; i < recordStart; i++) {
                        dit.getFloat();
                    }
                    ((Float0D) dc).data = dit.getFloat();
                    recordRead = recordStart + 1;
                    break;
                case 1: {
                    float[] f1 = ((Float1D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        int i0 = 0;
                        for (int i = 0; dimSets[0].hasNext() && dit.hasNext(); i++) {
                            f1[i - i0] = dit.getFloat();

                            dimSets[0].next();
                        }
                    } else {
                        int len = dimSets[0].length();
                        // This non-increasing rank-1 loop reads exactly dimSets[0].length() values
                        // without testing the iterator first.
                        for (int i = 0; i < len; i++) {
                            f1[i] = dit.getFloat();
                        }
                    }

                    break;
                }
                case 2: {
                    float[][] d2 = ((Float2D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext() && dit.hasNext(); j++) {
                                d2[i][j] = dit.getFloat();

                                dimSets[1].next();
                            }

                        }
                    } else {
                        // fArray is filled before the trace call in this branch; the order of the
                        // two has no effect on the values stored.
                        if (fArray == null) {
                            fArray = new float[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            fArray[p] = dit.getFloat();
                            p++;
                        }
                        trace("Doing non compliant 2d array");
                        int dim0Len = dimSets[0].length();
                        int dim1Len = dimSets[1].length();
                        for (int i = 0; i < dim0Len; i++) {
                            dim0Offset = recordStart + i * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; j < dim1Len; j++) {
                                dim1Offset = dim0Offset + j;
                                d2[i][j] = fArray[dim1Offset];

                            }
                        }
                    }
                    break;
                }
                case 3: {
                    float[][][] f3 = ((Float3D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext(); j++) {
                                dim1Offset = dim0Offset
                                        + (dimSets[1].next() - start[dim1Index]) * scale[dim1Index];
                                dimSets[2].reset();
                                for (int k = 0; dimSets[2].hasNext() && dit.hasNext(); k++) {
                                    f3[i][j][k] = dit.getFloat();
                                    dimSets[2].next();
                                }
                            }
                        }
                    } else {
                        if (fArray == null) {
                            fArray = new float[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            fArray[p] = dit.getFloat();
                            p++;
                        }

                        int dim0Len = dimSets[0].length();

                        dimSets[1].reset();
                        for (int j = 0; dimSets[1].hasNext(); j++) {

                            // Same first-index-fastest layout as the double rank-3 path: position
                            // recordStart + j * dim0Len + i, writing only slot 0 of the third
                            // dimension.
                            dim0Offset = recordStart + j * dim0Len;
                            dimSets[0].reset();
                            dimSets[1].next();
                            for (int i = 0; dimSets[0].hasNext(); i++) {
                                dim1Offset = dim0Offset + i;
                                dimSets[0].next();

                                f3[i][j][0] = fArray[dim1Offset];

                            }

                        }
                    }

                    break;
                }
                }

            }
            fArray = null;
            break;
        }
        // Short branch; values are stored as read into Short containers, with rank-0 skipping done
        // through getShort so the iterator advances one value per skipped position.
        case DataConstants.SHORT: {
            for (int r = 0; r < nr; r++) {
                DataComponent dc = drc.getDataContainer(r).getComponent(0);
                recordStart = recordOffset > 0 ? (recordSet.next() - recordSet.minimum())
                        * scale[0] : 0;

                switch (dc.rank()) {
                case 0:
                    for (int i = recordRead; i < recordStart; i++) {
                        dit.getShort();
                    }
                    ((Short0D) dc).data = dit.getShort();
                    recordRead = recordStart + 1;
                    break;
                case 1: {
                    short[] s1 = ((Short1D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        int i0 = 0;
                        for (int i = 0; dimSets[0].hasNext() && dit.hasNext(); i++) {
                            s1[i - i0] = dit.getShort();

                            dimSets[0].next();
                        }
                    } else {
                        int len = dimSets[0].length();
                        for (int i = 0; i < len; i++) {
                            s1[i] = dit.getShort();
                        }
                    }

                    break;
                }
                case 2: {
                    short[][] d2 = ((Short2D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            // next() is called before the read here, unlike the double branch; the
                            // returned index is discarded, so the cells are filled in the same
                            // order.
                            for (int j = 0; dimSets[1].hasNext() && dit.hasNext(); j++) {

                                dimSets[1].next();

                                d2[i][j] = dit.getShort();
                            }

                        }
                    } else {
                        if (sArray == null) {
                            sArray = new short[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            sArray[p] = dit.getShort();
                            p++;
                        }
                        trace("Doing non compliant 2d array");
                        int dim0Len = dimSets[0].length();
                        int dim1Len = dimSets[1].length();
                        for (int i = 0; i < dim0Len; i++) {
                            dim0Offset = recordStart + i * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; j < dim1Len; j++) {
                                dim1Offset = dim0Offset + j;
                                d2[i][j] = sArray[dim1Offset];

                            }
                        }
                    }
                    break;
                }
                case 3: {
                    short[][][] s3 = ((Short3D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext(); j++) {
                                dim1Offset = dim0Offset
                                        + (dimSets[1].next() - start[dim1Index]) * scale[dim1Index];
                                dimSets[2].reset();
                                for (int k = 0; dimSets[2].hasNext() && dit.hasNext(); k++) {
                                    s3[i][j][k] = dit.getShort();
                                    dimSets[2].next();
                                }
                            }
                        }
                    } else {
                        if (sArray == null) {
                            sArray = new short[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            sArray[p] = dit.getShort();
                            p++;
                        }

                        int dim0Len = dimSets[0].length();

                        dimSets[1].reset();
                        for (int j = 0; dimSets[1].hasNext(); j++) {

                            dim0Offset = recordStart + j * dim0Len;
                            dimSets[0].reset();
                            dimSets[1].next();
                            for (int i = 0; dimSets[0].hasNext(); i++) {
                                dim1Offset = dim0Offset + i;
                                dimSets[0].next();

                                s3[i][j][0] = sArray[dim1Offset];

                            }

                        }
                    }
                    break;
                }

                }

            }
            sArray = null;
            break;
        }
        // Integer branch, following the same rank paths with Integer containers, getInt and the
        // iArray buffer.
        case DataConstants.INTEGER: {
            for (int r = 0; r < nr; r++) {
                DataComponent dc = drc.getDataContainer(r).getComponent(0);
                recordStart = recordOffset > 0 ? (recordSet.next() - recordSet.minimum())
                        * scale[0] : 0;

                switch (dc.rank()) {
                case 0:
                    for (int i = recordRead; i < recordStart; i++) {
                        dit.getInt();
                    }
                    ((Integer0D) dc).data = dit.getInt();
                    recordRead = recordStart + 1;
                    break;

                case 1: {
                    int[] i1 = ((Integer1D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        int i0 = 0;
                        for (int i = 0; dimSets[0].hasNext() && dit.hasNext(); i++) {
                            i1[i - i0] = dit.getInt();

                            dimSets[0].next();
                        }
                    } else {
                        int len = dimSets[0].length();
                        for (int i = 0; i < len; i++) {
                            i1[i] = dit.getInt();
                        }
                    }

                    break;
                }
                case 2: {
                    int[][] d2 = ((Integer2D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext() && dit.hasNext(); j++) {

                                dimSets[1].next();

                                d2[i][j] = dit.getInt();
                            }

                        }
                    } else {
                        if (iArray == null) {
                            iArray = new int[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            iArray[p] = dit.getInt();
                            p++;
                        }
                        // The trace call comes after draining the iterator; cells are then picked
                        // with the same row stride as in the double branch.
                        trace("Doing non compliant 2d array");
                        int dim0Len = dimSets[0].length();
                        int dim1Len = dimSets[1].length();
                        for (int i = 0; i < dim0Len; i++) {
                            dim0Offset = recordStart + i * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; j < dim1Len; j++) {
                                dim1Offset = dim0Offset + j;
                                d2[i][j] = iArray[dim1Offset];

                            }
                        }
                    }
                    break;

                }
                case 3: {

                    int[][][] i3 = ((Integer3D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext(); j++) {
                                dim1Offset = dim0Offset
                                        + (dimSets[1].next() - start[dim1Index]) * scale[dim1Index];
                                dimSets[2].reset();
                                for (int k = 0; dimSets[2].hasNext() && dit.hasNext(); k++) {
                                    i3[i][j][k] = dit.getInt();
                                    dimSets[2].next();
                                }
                            }
                        }
                    } else {
                        if (iArray == null) {
                            iArray = new int[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            iArray[p] = dit.getInt();
                            p++;
                        }

                        int dim0Len = dimSets[0].length();

                        dimSets[1].reset();
                        for (int j = 0; dimSets[1].hasNext(); j++) {

                            dim0Offset = recordStart + j * dim0Len;
                            dimSets[0].reset();
                            dimSets[1].next();
                            for (int i = 0; dimSets[0].hasNext(); i++) {
                                dim1Offset = dim0Offset + i;
                                dimSets[0].next();

                                i3[i][j][0] = iArray[dim1Offset];

                            }

                        }
                    }
                    break;
                }
                }
            }
            iArray = null;
            break;
        }
        // Long branch, following the same rank paths with Long containers, getLong and the lArray
        // buffer.
        case DataConstants.LONG: {
            for (int r = 0; r < nr; r++) {
                DataComponent dc = drc.getDataContainer(r).getComponent(0);
                recordStart = recordOffset > 0 ? (recordSet.next() - recordSet.minimum())
                        * scale[0] : 0;

                switch (dc.rank()) {
                case 0:
                    for (int i = recordRead; i < recordStart; i++) {
                        dit.getLong();
                    }
                    ((Long0D) dc).data = dit.getLong();
                    recordRead = recordStart + 1;
                    break;

                case 1: {
                    long[] l1 = ((Long1D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        int i0 = 0;
                        for (int i = 0; dimSets[0].hasNext() && dit.hasNext(); i++) {
                            l1[i - i0] = dit.getLong();

                            dimSets[0].next();
                        }
                    } else {
                        int len = dimSets[0].length();
                        for (int i = 0; i < len; i++) {
                            l1[i] = dit.getLong();
                        }
                    }

                    break;
                }
                case 2: {
                    long[][] d2 = ((Long2D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext() && dit.hasNext(); j++) {

                                dimSets[1].next();

                                d2[i][j] = dit.getLong();
                            }

                        }
                    } else {
                        if (lArray == null) {
                            lArray = new long[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            lArray[p] = dit.getLong();
                            p++;
                        }
                        trace("Doing non compliant 2d array");
                        int dim0Len = dimSets[0].length();
                        int dim1Len = dimSets[1].length();
                        for (int i = 0; i < dim0Len; i++) {
                            dim0Offset = recordStart + i * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; j < dim1Len; j++) {
                                dim1Offset = dim0Offset + j;
                                d2[i][j] = lArray[dim1Offset];

                            }
                        }
                    }
                    break;

                }
                case 3: {

                    long[][][] i3 = ((Long3D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext(); j++) {
                                dim1Offset = dim0Offset
                                        + (dimSets[1].next() - start[dim1Index]) * scale[dim1Index];
                                dimSets[2].reset();
                                for (int k = 0; dimSets[2].hasNext() && dit.hasNext(); k++) {
                                    i3[i][j][k] = dit.getLong();
                                    dimSets[2].next();
                                }
                            }
                        }
                    } else {
                        if (lArray == null) {
                            lArray = new long[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            lArray[p] = dit.getLong();
                            p++;
                        }

                        int dim0Len = dimSets[0].length();

                        dimSets[1].reset();
                        for (int j = 0; dimSets[1].hasNext(); j++) {

                            // The long rank-3 buffer is read first-index-fastest, the same as for
                            // the other types.
                            dim0Offset = recordStart + j * dim0Len;
                            dimSets[0].reset();
                            dimSets[1].next();
                            for (int i = 0; dimSets[0].hasNext(); i++) {
                                dim1Offset = dim0Offset + i;
                                dimSets[0].next();

                                i3[i][j][0] = lArray[dim1Offset];

                            }

                        }
                    }
                    break;
                }
                }
            }
            lArray = null;
            break;
        }

        // Byte branch; rank-0 skipping calls getByte so exactly one value is consumed per skipped
        // position.
        case DataConstants.BYTE: {
            for (int r = 0; r < nr; r++) {
                DataComponent dc = drc.getDataContainer(r).getComponent(0);
                recordStart = recordOffset > 0 ? (recordSet.next() - recordSet.minimum())
                        * scale[0] : 0;

                switch (dc.rank()) {
                case 0:
                    for (int i = recordRead; i < recordStart; i++) {
                        dit.getByte();
                    }
                    ((Byte0D) dc).data = dit.getByte();
                    recordRead = recordStart + 1;
                    break;

                case 1: {
                    byte[] b1 = ((Byte1D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        int i0 = 0;
                        for (int i = 0; dimSets[0].hasNext() && dit.hasNext(); i++) {
                            b1[i - i0] = dit.getByte();

                            dimSets[0].next();
                        }
                    } else {
                        int len = dimSets[0].length();
                        for (int i = 0; i < len; i++) {
                            b1[i] = dit.getByte();
                        }
                    }

                    break;
                }
                case 2: {
                    byte[][] d2 = ((Byte2D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext() && dit.hasNext(); j++) {

                                dimSets[1].next();

                                d2[i][j] = dit.getByte();

                            }

                        }
                    } else {
                        if (byteArray == null) {
                            byteArray = new byte[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            byteArray[p] = dit.getByte();
                            p++;
                        }
                        // Bytes are staged in byteArray and placed by the same recordStart + i *
                        // stride + j rule as the other rank-2 paths.
                        trace("Doing non compliant 2d array");
                        int dim0Len = dimSets[0].length();
                        int dim1Len = dimSets[1].length();
                        for (int i = 0; i < dim0Len; i++) {
                            dim0Offset = recordStart + i * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; j < dim1Len; j++) {
                                dim1Offset = dim0Offset + j;
                                d2[i][j] = byteArray[dim1Offset];

                            }
                        }
                    }
                    break;
                }
                case 3: {
                    byte[][][] b3 = ((Byte3D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext(); j++) {
                                dim1Offset = dim0Offset
                                        + (dimSets[1].next() - start[dim1Index]) * scale[dim1Index];
                                dimSets[2].reset();
                                for (int k = 0; dimSets[2].hasNext() && dit.hasNext(); k++) {
                                    b3[i][j][k] = dit.getByte();
                                    dimSets[2].next();
                                }
                            }
                        }
                    } else {
                        if (byteArray == null) {
                            byteArray = new byte[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            byteArray[p] = dit.getByte();
                            p++;
                        }

                        int dim0Len = dimSets[0].length();

                        dimSets[1].reset();
                        for (int j = 0; dimSets[1].hasNext(); j++) {

                            dim0Offset = recordStart + j * dim0Len;
                            dimSets[0].reset();
                            dimSets[1].next();
                            for (int i = 0; dimSets[0].hasNext(); i++) {
                                dim1Offset = dim0Offset + i;
                                dimSets[0].next();

                                b3[i][j][0] = byteArray[dim1Offset];

                            }

                        }
                    }
                    break;
                }

                }

            }
            byteArray = null;
            break;
        }
        // Boolean branch, following the same rank paths with Boolean containers, getBoolean and
        // the boolArray buffer.
        case DataConstants.BOOLEAN: {
            for (int r = 0; r < nr; r++) {
                DataComponent dc = drc.getDataContainer(r).getComponent(0);
                recordStart = recordOffset > 0 ? (recordSet.next() - recordSet.minimum())
                        * scale[0] : 0;

                switch (dc.rank()) {
                case 0:
                    for (int i = recordRead; i < recordStart; i++) {
                        dit.getBoolean();
                    }
                    ((Boolean0D) dc).data = dit.getBoolean();
                    recordRead = recordStart + 1;
                    break;

                case 1: {
                    boolean[] b1 = ((Boolean1D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        int i0 = 0;
                        for (int i = 0; dimSets[0].hasNext() && dit.hasNext(); i++) {
                            b1[i - i0] = dit.getBoolean();

                            dimSets[0].next();
                        }
                    } else {
                        int len = dimSets[0].length();
                        for (int i = 0; i < len; i++) {
                            b1[i] = dit.getBoolean();
                        }
                    }

                    break;
                }
                case 2: {
                    boolean[][] d2 = ((Boolean2D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext() && dit.hasNext(); j++) {

                                dimSets[1].next();

                                d2[i][j] = dit.getBoolean();

                            }

                        }
                    } else {
                        if (boolArray == null) {
                            boolArray = new boolean[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            boolArray[p] = dit.getBoolean();
                            p++;
                        }
                        trace("Doing non compliant 2d array");
                        int dim0Len = dimSets[0].length();
                        int dim1Len = dimSets[1].length();
                        for (int i = 0; i < dim0Len; i++) {
                            dim0Offset = recordStart + i * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; j < dim1Len; j++) {
                                dim1Offset = dim0Offset + j;
                                d2[i][j] = boolArray[dim1Offset];

                            }
                        }
                    }
                    break;
                }
                case 3: {
                    boolean[][][] b3 = ((Boolean3D) dc).data;
                    dimSets[0].reset();
                    if (increasing) {
                        for (int i = 0; dimSets[0].hasNext(); i++) {
                            dim0Offset = recordStart
                                    + (dimSets[0].next() - start[dim0Index]) * scale[dim0Index];
                            dimSets[1].reset();
                            for (int j = 0; dimSets[1].hasNext(); j++) {
                                dim1Offset = dim0Offset
                                        + (dimSets[1].next() - start[dim1Index]) * scale[dim1Index];
                                dimSets[2].reset();
                                for (int k = 0; dimSets[2].hasNext() && dit.hasNext(); k++) {
                                    b3[i][j][k] = dit.getBoolean();
                                    dimSets[2].next();
                                }
                            }
                        }
                    } else {
                        // Boolean rank 3 stages all remaining iterator values before placing them
                        // first-index-fastest.
                        if (boolArray == null) {
                            boolArray = new boolean[size];
                        }

                        int p = 0;
                        while (dit.hasNext()) {
                            boolArray[p] = dit.getBoolean();
                            p++;
                        }

                        int dim0Len = dimSets[0].length();

                        dimSets[1].reset();
                        for (int j = 0; dimSets[1].hasNext(); j++) {

                            dim0Offset = recordStart + j * dim0Len;
                            dimSets[0].reset();
                            dimSets[1].next();
                            for (int i = 0; dimSets[0].hasNext(); i++) {
                                dim1Offset = dim0Offset + i;
                                dimSets[0].next();

                                b3[i][j][0] = boolArray[dim1Offset];

                            }

                        }
                    }
                    break;
                }

                }
            }
            boolArray = null;
            break;
        }

        // Any other data type reads nothing from the iterator and leaves the containers as
        // created.
        default:
            break;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getTimes( au.jalrara.data.DataVariable, au.jalrara.data.IndexSet)
     */
    @Override
    public double[] getTimes(DataVariable var, IndexSet recordSet) throws DataException {
        // Returns the converted times of the records in recordSet, or null when the variable
        // neither is the convention's time variable nor varies in time, or when that time variable
        // is a scalar.
        DataVariable dv = null;
        double[] times = null;
        double[] res = null;

        // The name match ignores case. A variable that is itself the time variable is used
        // directly, while a time-varying one is mapped to the convention's time variable; when the
        // convention names none, the first test fails.
        if (var.getName().equalsIgnoreCase(coordConvention.getTimeVariable())) {
            dv = var;
        } else if (coordConvention.isTimeVarying(var.getName())) {
            dv = getVariableByName(coordConvention.getTimeVariable());
        }

        if (dv == null) {
            return null;
        }

        // Rank comes from the underlying netCDF variable. Only a one-dimensional axis can index
        // records, so rank 0 yields null and rank 2 or more throws before any read.
        int rank = getNetCDFVariableAccessor().getNetCDFVariable(dv).getRank();

        if (rank == 0) {
            return null;
        }
        if (rank > 1) {
            throw new DataException("Time coordinate is not uni-dimensional as expected");
        }

        // A cached axis is subset without touching the file; the cache key is the time variable's
        // name, so every variable sharing that axis reuses one read.
        double[] tim = getVarTimes(dv.getName());

        if (tim != null) {
            res = DataHandlerUtilities.getSubset(tim, recordSet);
            return res;
        }

        // The read covers the whole first absolute dimension from index 0, not just the requested
        // records, so the cached array can serve any later record set.
        int[] start = new int[1];
        int[] count = new int[1];

        count[0] = dv.getAbsoluteDimensions().dimensionAt(0).getSize();

        try {
            times = getNetCDFVariableAccessor().readData(dv, start, count);

            String timeUnits = dv.getUnits();

            String cal = null;

            // The calendar attribute is optional; only the value noleap, in any letter case,
            // switches the conversion to a no-leap-year calendar.
            AttributeInfo ai = dv.getAttribute("calendar");

            if (ai != null) {
                cal = ai.getStringValue();
            }
            ISODateFormat df = new ISODateFormat();
            // Conversion happens only when the units string validates as an ISO date form;
            // otherwise the values are cached and returned exactly as read.
            if (df.validate(timeUnits)) {

                // Converts to the fixed seconds-based unit written in this call, passing true for
                // the no-leap flag only when the calendar attribute asks for it.
                times = DateTime.convertTimes(times, timeUnits, "seconds since 1970-01-01 00:00:00",
                        df, cal != null && cal.equalsIgnoreCase("noleap"));
            }

            // The full array is cached before subsetting, so a call with a different record set
            // still finds every time.
            addVarTimes(dv.getName(), times);
            res = DataHandlerUtilities.getSubset(times, recordSet);
            return res;
        } catch (Exception ex) {
            // Read, conversion and subsetting failures all surface as a DataException wrapping the
            // cause.
            throw new DataException(ex);
        }

    }

    /**
     * 
     * Shifts the extent by -180 in x when the x variable's range starts beyond the preferred extent.
     * 
     * @param xvar
     * @param yvar
     * @param extent
     * @return
     */
    protected Rectangle2D testValidRange(DataVariable xvar, DataVariable yvar, Rectangle2D extent) {
        // rect defaults to the extent itself, so when no range attribute applies the caller gets
        // the same object back.
        Rectangle2D rect = extent;

        try {
            // valid_range takes precedence; actual_range is consulted only when valid_range is
            // absent.
            AttributeInfo ai = xvar.getAttribute("valid_range");

            Object data = null;

            if (ai != null) {
                data = ai.getData();
            } else if ((ai = xvar.getAttribute("actual_range")) != null) {
                data = ai.getData();
            }

            // A non-array attribute value, or an array with fewer than two entries, leaves the
            // extent unchanged.
            if (data != null && data.getClass().isArray()) {
                int length = Array.getLength(data);
                if (length > 1) // we only want a range not some values
                {
                    Double dv = Array.getDouble(data, 0);
                    // Only the first range value is tested. If it exceeds both the preferred
                    // minimum x and -180, a new rectangle of the extent's own class is made and
                    // moved 180 to the left; for valid_range {0, 360} and a preferred minimum of
                    // -180, an extent at x 0 becomes one at x -180 with the same size.
                    if (dv > getPreferredExtent().getMinX() && dv > -180) {
                        // readjust longitudes
                        rect = (Rectangle2D) extent.getClass().newInstance();
                        rect.setFrame(extent.getX() - 180, extent.getY(), extent.getWidth(),
                                extent.getHeight());
                    }
                }

                // in none convention files it hard to find out the real grid layout... we test only
                // the very first value
            }
            return rect;
        } catch (Exception e) {
            error(e, 0);
            return extent;
        }
    }

    /**
     * 
     * Shifts the values of dc when the variable's valid or actual range lies beyond the preferred
     * extent.
     * 
     * 
     * @param var
     * @param dc
     * @param xdir
     * @return
     */
    protected DataContainer testValidRange(DataVariable var, DataContainer dc, boolean xdir) {

        // The attribute lookup sits outside the try, so only the range test and the shift below
        // are guarded.
        AttributeInfo ai = var.getAttribute("valid_range");

        Object data = null;

        if (ai != null) {
            data = ai.getData();
        } else if ((ai = var.getAttribute("actual_range")) != null) {
            data = ai.getData();
        }

        try {
            if (data != null && data.getClass().isArray()) {
                int length = Array.getLength(data);
                // Both ends of the range must exceed the preferred bounds on the chosen axis. With
                // range {0, 360} and preferred x from -180 to 180, 0 > -180 and 360 > 180, so x
                // values drop by 180 and 270 becomes 90.
                if (length > 1) {
                    Double dvmin = Array.getDouble(data, 0);
                    Double dvmax = Array.getDouble(data, 1);

                    // subtractVal is the signed amount added to every value: -180 for x, -90 for
                    // y, and 0 when no shift applies.
                    short subtractVal = 0;
                    if (xdir) {
                        if (dvmin > getPreferredExtent().getMinX() && dvmax > getPreferredExtent()
                                .getMaxX()) {
                            subtractVal = -180;
                        }
                    } else {
                        // The y test uses the preferred minimum and maximum y; a range of {0, 180}
                        // against a preferred y from -90 to 90 lowers 120 to 30.
                        if (dvmin > getPreferredExtent().getMinY() && dvmax > getPreferredExtent()
                                .getMaxY()) {
                            subtractVal = -90;
                        }
                    }
                    // Rank 1 components are shifted element by element; any other rank goes
                    // through the two-dimensional getters. Byte and boolean types match no case
                    // and are left untouched.
                    if (subtractVal != 0) {
                        // reset range
                        if (dc.rank() == 1) {
                            switch (var.getDataType()) {
                            case DataConstants.DOUBLE: {
                                double[] vals = dc.getDouble1D(0);
                                for (int i = 0; i < vals.length; i++) {
                                    vals[i] += subtractVal;
                                }
                                break;
                            }
                            // The float branch writes the shifted array back with setData on
                            // component 0; the other branches change the arrays their getters
                            // return and store nothing back.
                            case DataConstants.FLOAT: {
                                float[] vals = dc.getFloat1D(0);
                                for (int i = 0; i < vals.length; i++) {
                                    vals[i] += subtractVal;
                                }
                                ((Float1D) dc.getComponent(0)).setData(vals);
                                break;
                            }
                            // The compound assignment narrows back to short, so a value within 180
                            // of the short minimum wraps around to a large positive value.
                            case DataConstants.SHORT: {
                                short[] vals = dc.getShort1D(0);
                                for (int i = 0; i < vals.length; i++) {
                                    vals[i] += subtractVal;
                                }
                                break;
                            }
                            case DataConstants.INTEGER: {
                                int[] vals = dc.getInteger1D(0);
                                for (int i = 0; i < vals.length; i++) {
                                    vals[i] += subtractVal;
                                }
                                break;
                            }
                            case DataConstants.LONG: {
                                long[] vals = dc.getLong1D(0);
                                for (int i = 0; i < vals.length; i++) {
                                    vals[i] += subtractVal;
                                }
                                break;
                            }

                            }
                        } else {
                            // Two-dimensional shifting covers every row of the component, using
                            // each row's own length so ragged rows are handled.
                            switch (var.getDataType()) {
                            case DataConstants.DOUBLE: {
                                double[][] vals = dc.getDouble2D(0);
                                for (int i = 0; i < vals.length; i++) {
                                    for (int j = 0; j < vals[i].length; j++) {
                                        vals[i][j] += subtractVal;
                                    }
                                }
                                break;
                            }
                            case DataConstants.FLOAT: {
                                float[][] vals = dc.getFloat2D(0);
                                for (int i = 0; i < vals.length; i++) {
                                    for (int j = 0; j < vals[i].length; j++) {
                                        vals[i][j] += subtractVal;
                                    }
                                }
                                break;
                            }
                            case DataConstants.SHORT: {
                                short[][] vals = dc.getShort2D(0);
                                for (int i = 0; i < vals.length; i++) {
                                    for (int j = 0; j < vals[i].length; j++) {
                                        vals[i][j] += subtractVal;
                                    }
                                }
                                break;
                            }
                            case DataConstants.INTEGER: {
                                int[][] vals = dc.getInteger2D(0);
                                for (int i = 0; i < vals.length; i++) {
                                    for (int j = 0; j < vals[i].length; j++) {
                                        vals[i][j] += subtractVal;
                                    }
                                }
                                break;
                            }
                            case DataConstants.LONG: {
                                long[][] vals = dc.getLong2D(0);
                                for (int i = 0; i < vals.length; i++) {
                                    for (int j = 0; j < vals[i].length; j++) {
                                        vals[i][j] += subtractVal;
                                    }
                                }
                                break;
                            }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Failures are reported, and dc is returned in whatever state the shift had reached.
            error(e, 0);
        }
        // The container passed in is returned in every case, shifted or not.
        return dc;
    }

    /**
     * Linear scan for a name and record pair; returns false without creating the list when nothing
     * has been cached yet.
     */
    protected boolean hasZGrid(String name, int idx) {
        if (zGrids == null) {
            return false;
        }

        for (int i = 0; i < zGrids.size(); i++) {
            if (zGrids.elementAt(i).isEntry(name, idx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without checking for an existing pair, so a repeated pair adds a second entry and
     * lookups keep finding the earlier one.
     */
    protected void addZGrid(String var, int idx, ZArray zgrid) {

        getZGridMap().add(new ZArrayEntry(var, idx, zgrid));
    }

    /**
     * Stores a whole grid of z arrays for the pair; getZGrid hands back this same array object.
     */
    protected void addZGrid(String var, int idx, ZArray[][] zgrids) {
        getZGridMap().add(new ZArrayEntry(var, idx, zgrids));
    }

    /**
     * Returns the arrays of the first entry whose name and record match, or null; the null test on
     * zGrids keeps a lookup from allocating the list.
     */
    protected ZArray[][] getZGrid(String var, int idx) {
        if (zGrids == null) {
            return null;
        }
        for (int i = 0; i < getZGridMap().size(); i++) {
            ZArrayEntry zae = getZGridMap().elementAt(i);
            if (zae.isEntry(var, idx)) {
                return zae.getZa();
            }
        }
        return null;
    }

    /**
     * Lazily creates the vector on first use; both addZGrid overloads go through here.
     */
    protected Vector<ZArrayEntry> getZGridMap() {
        return zGrids != null ? zGrids : (zGrids = new Vector<ZArrayEntry>());
    }

    /**
     * Lazily creates the time map; addVarTimes goes through here.
     */
    protected IndexMap<String, double[]> getTimesMap() {
        return varTimes != null ? varTimes : (varTimes = new IndexMap<String, double[]>());
    }

    /**
     * Keyed by time variable name; getTimes calls this with the full converted array before
     * subsetting it.
     */
    protected void addVarTimes(String var, double[] t) {

        getTimesMap().add(var, t);

    }

    /**
     * Null before any time array has been cached; otherwise the map's entry for the name.
     */
    protected double[] getVarTimes(String var) {
        if (varTimes == null) {
            return null;
        }

        return getTimesMap().get(var);

    }

    /**
     * Tests for the name key alone; the null test on xyGrids keeps this check from creating the
     * map.
     */
    protected boolean hasGrid(String name, int idx) {
        if (xyGrids == null || !getXYGridMap().containsKey(name)) {
            return false;
        }

        return true;
    }

    /**
     * One geometry per variable name; the stored grid is what getGrid returns for that name.
     */
    protected void addGrid(String var, int idx, Geometry grid) {
        getXYGridMap().put(var, grid);
    }

    /**
     * Goes through getXYGridMap, so a lookup before any add first creates the empty map.
     */
    protected Geometry getGrid(String var, int idx) {
        return getXYGridMap().get(var);

    }

    /**
     * Lazily creates the grid map on first use by addGrid, getGrid or a hasGrid call on a non-null
     * field.
     */
    protected IndexMap<String, Geometry> getXYGridMap() {
        return xyGrids != null ? xyGrids : (xyGrids = new IndexMap<String, Geometry>());
    }

}
