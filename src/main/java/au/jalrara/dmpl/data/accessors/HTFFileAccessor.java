/*
 * Wraps an HTFReader over one data source and exposes its variables, data arrays, header
 * attributes and track geometry, each scoped to the current block. init must run first: it creates
 * the reader, reads the file, stores the block count, sets the current block to 0 and builds a
 * single "totalRecord" dimension. Until init succeeds the reader is null, so the reader-backed
 * methods cannot be used. extractData reads a variable's whole primitive array for the current
 * block and, given an index set, copies only the indexed elements into a new array. The inner
 * HTFVariableAccessor wraps whole-block arrays in an iterator for callers of the VariableAccessor
 * interface.
 */
package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.data.containers.ContainerDataIndexIterator;
import au.jalrara.dmpl.data.containers.DataContainer1D;
import au.jalrara.dmpl.data.containers.DataContainerFactory;
import au.jalrara.dmpl.data.readers.HTFReader;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.Geometry;

import java.io.IOException;

/**
 * Implementation for HTF Files
 */
public class HTFFileAccessor extends DataAccessorAdaptor
  implements SparseDataAccessorInterface {

  /**
   * Number of blocks the reader reports; stays 0 until init has read the file.
   */
  int blocks = 0;
  /**
   * Block that every per-block reader call uses; -1 before init, which sets it to 0, and nothing
   * in this class changes it afterwards.
   */
  int currentBlock = -1;
  /**
   * Null until init succeeds, and put back to null when init fails, so the next init call starts
   * over instead of returning early.
   */
  HTFReader reader;
  /**
   * Null before init; afterwards holds the single record dimension built in init.
   */
  DimensionInfoList dims = null;

  public HTFFileAccessor() {
    super();
  }

  public HTFFileAccessor(String source) {
    super(source);
  }

  /**
   * Collects and uses a busy event listener
   */
  public HTFFileAccessor(String source, BusyListener b) {
    super(source, b);
  }

  public static boolean isValidType(String fileName) throws IOException {
    return HTFReader.isValidHTFFile(fileName);
  }

  @Override
  public DataVariable createVariable(String name) {
    // Builds a fresh variable list for the current block on every call and looks the name up in
    // it, the same lookup as getVariableByName.
    return reader.createDataVariableList(currentBlock).getDataVariable(name);
  }

  @Override
  public VariableAccessor createVariableAccessor() {
    return new HTFVariableAccessor();
  }

  @Override
  public DimensionInfoList getDimensions() throws DataException {
    return dims;
  }

  @Override
  public AttributeInfoList getGlobalAttributes() throws DataException {
    // Attributes come from the file header, so they do not depend on the current block.
    return reader.getHeaderAttributes();
  }

  public Geometry getGeometry() throws DataException {
    return reader.createDataPolygon(currentBlock);
  }

  @Override
  public int getRecords() {
    // Total record count from the reader, unlike getCurrentRecords, which counts only the current
    // block.
    return reader.getRecords();
  }

  public int getCurrentRecords() {
    return reader.getRecords(currentBlock);
  }

  public int getNumberOfBlocks () {
	  return blocks;
  }
 

  @Override
  public DataVariable getVariableByName(String name) {
    return reader.createDataVariableList(currentBlock).getDataVariable(name);
  }

  @Override
  public String[] getVariableNames() throws DataException {
    return reader.createDataVariableList(currentBlock).extractNames();
  }

  @Override
  public void init() throws DataException {
    // A non-null reader means the file has already been read, which makes repeated init calls
    // no-ops.
    if (reader != null) {
      return;
    }

    try {
      reader = new HTFReader();
      reader.readData(getDataSourceName());
      blocks = reader.getBlocks();
      currentBlock = 0;
      dims = new DimensionInfoList();
      // The dimension length is the reader's total record count, not the count of the current
      // block.
      dims.add(new DimensionInfo("totalRecord", reader.getRecords()));
    } catch (Exception e) {
      error(e, 1536);
      reader = null;
      throw new DataException(e);
    }
  }

  public GeoPolyline getTrackGeometry(){
	return reader.createDataPolygon(currentBlock);    
  }

  public Object getData(String varName, int record) throws DataException {
	DataVariable dv = this.getVariableByName(varName);
	// No index sets are passed, so the whole current-block array comes back as a plain Object, for
	// example a double[] for a DOUBLE variable.
	DataContainer1D d = extractData(dv, null);
	return d.getData();
  }

  public GeoExtent getGeoExtent() {
	// The extent is computed from the polygon of the current block only.
	GeoPolyline p = reader.createPolygon(currentBlock);
	return p.getExtent();
  }

  public GeoPoint[] getPoints(int record) {
	return reader.createGeoPointData(currentBlock).toArray();
  }
  public GeoPoint[] getPoints() {
	return reader.createGeoPointData(currentBlock).toArray();
  }

  /**
   * Only the first index set is used. For example, with a double array [10, 11, 12, 13] and an
   * index set yielding 1 then 3, the result holds [11, 13]. The copy stops when the array is full
   * or the index iterator runs out, so entries not reached stay zero. The set is read through
   * hasNext and next, so it is consumed by the call.
   */
  public DataContainer1D extractData(DataVariable dv, IndexSet[] sets) {
	DataContainer1D dc = null;
	IndexSet indices = null;
	DataContainerFactory df = DataContainerFactory.getInstance();

	if (dv != null){
		String varName = dv.getName();
		// The factory picks a container type matching the variable's data type; each case below
		// fills it through the matching setter.
		dc = df.getDataContainer1D(dv.getDataType());


		if (sets != null && sets.length > 0) {
			indices = sets[0];
		} 

		switch(dv.getDataType()) {
		case DOUBLE:
			//  Create data containers, read data.	
			double[] dd = (double[]) reader.getPrimitiveData(varName, currentBlock, dv.getDataType());
			if (indices != null) {
				double[] dd2 = new double[indices.length()];
				for (int i = 0; (i < dd2.length) && indices.hasNext(); i++){
					dd2[i] = dd[indices.next()];
				}
				dc.setDoubleData(dd2);
			} else {
				dc.setDoubleData(dd);
			} if (dc.getDoubleData() == null) {
				dc = null;
			}
			break;
			
		case FLOAT:
			//  Create data containers, read data.	
			float[] fd = (float []) reader.getPrimitiveData(varName, currentBlock, dv.getDataType());
			if (indices != null){
				float[] fd2 = new float[indices.length()];
				for (int i = 0; (i < fd2.length) && indices.hasNext(); i++){
					fd2[i] = fd[indices.next()];
				}
				dc.setFloatData(fd2);
			} else {
				dc.setFloatData(fd);
			}
			break;
			
		case SHORT:
			short[] sd = (short[]) reader.getPrimitiveData(varName, currentBlock, dv.getDataType());
			if (indices != null) {
				short[] sd2 = new short[indices.length()];
				for (int i = 0; (i < sd2.length) && indices.hasNext(); i++) {
					sd2[i] = sd[indices.next()];
				}	
				dc.setShortData(sd2);
			} else {
				dc.setShortData(sd);					
			}
			break;
			
		case INTEGER:
			int[] id = (int []) reader.getPrimitiveData(varName, currentBlock, dv.getDataType());
			if (indices != null) {
				int[] id2 = new int[indices.length()];
				for (int i = 0; (i < id2.length) && indices.hasNext(); i++) {
					id2[i] = id[indices.next()];
				}	
				dc.setIntegerData(id2);
			} else {
				dc.setIntegerData(id);					
			}
			break;
			
		case LONG:
			long[] ld = (long[]) reader.getPrimitiveData(varName, currentBlock, dv.getDataType());
			if (indices != null) {
				long[] ld2 = new long[indices.length()];
				for (int i = 0; (i < ld2.length) && indices.hasNext(); i++) {
					ld2[i] = ld[indices.next()];
				}	
				dc.setLongData(ld2);
			} else {
				dc.setLongData(ld);					
			}
			break;
			
		case BYTE:			
			byte[] byd = (byte[])  reader.getPrimitiveData(varName, currentBlock, dv.getDataType());
			if (indices != null) {
				byte[] byd2 = new byte[indices.length()];
				for (int i = 0; (i < byd2.length) && indices.hasNext(); i++) {
					byd2[i] = byd[indices.next()];
				}	
				dc.setByteData(byd2);
			} else {
				dc.setByteData(byd);					
			}
			break;
			
		case BOOLEAN:			
			boolean[] bbd = (boolean[])  reader.getPrimitiveData(varName, currentBlock, dv.getDataType());
			if (indices != null) {
				boolean[] bbd2 = new boolean[indices.length()];
				for (int i = 0; (i < bbd2.length) && indices.hasNext(); i++) {
					bbd2[i] = bbd[indices.next()];
				}	
				dc.setBooleanData(bbd2);
			} else {
				dc.setBooleanData(bbd);					
			}
			break;
			
		}
	}
	return dc;
  }

  /**
   * Always reads the whole current-block array for the variable; the record set, dimension sets
   * and time dimension passed in do not affect the result.
   */
  protected class HTFVariableAccessor implements VariableAccessor {

	public void init(DataVariable dataVariable) throws DataException {
	}

	public DataIndexIterator extractData(IndexSet recordSet, IndexSet[] dims, DataVariable dv, DimensionInfo timeDim) throws DataException {
		DataContainer1D dc = null;
		DataContainerFactory df = DataContainerFactory.getInstance();

		if (dv == null){
			// A null variable yields null rather than an iterator.
			return null;
		}

		if (dv != null){
			String varName = dv.getName();
			dc = df.getDataContainer1D(dv.getDataType());
			switch(dv.getDataType()) {
			case DOUBLE:
				//  Create data containers, read data.
				dc.setDoubleData((double[]) reader.getPrimitiveData(varName, currentBlock, dv.getDataType()));
				// As in the outer extractData, a null DOUBLE array clears the container, so the
				// iterator is built around null.
				if (dc.getDoubleData() == null) {
					dc = null;
				}
				break;
			case FLOAT:
				//  Create data containers, read data.									
				dc.setFloatData((float []) reader.getPrimitiveData(varName, currentBlock, dv.getDataType()));
				break;
			case SHORT:										
				dc.setShortData((short[]) reader.getPrimitiveData(varName, currentBlock, dv.getDataType()));
				break;
			case INTEGER:
				dc.setIntegerData((int []) reader.getPrimitiveData(varName, currentBlock, dv.getDataType()));
				break;
			case LONG:
				dc.setLongData((long[]) reader.getPrimitiveData(varName, currentBlock, dv.getDataType()));
				break;
			case BYTE:				
				dc.setByteData((byte[])  reader.getPrimitiveData(varName, currentBlock, dv.getDataType()));
				break;
			case BOOLEAN:				
				dc.setBooleanData((boolean[])  reader.getPrimitiveData(varName, currentBlock, dv.getDataType()));
				break;
			}
		}
		return new ContainerDataIndexIterator(dc);

	}

	public Object extractConstant(DataVariable var, int dataType) throws DataException {
		// Variables from this source are not read as constants, so null is returned for any
		// variable and type.
		return null;
	}

  }
}
