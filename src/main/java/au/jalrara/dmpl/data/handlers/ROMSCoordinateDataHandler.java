/*
 * Handles ROMS ocean model output on s-coordinates: it builds horizontal and 3D grid geometry and
 * vertical extents, and registers the u,v and ubar,vbar vector pairs. A file is recognised by a
 * global "type" attribute that contains the ROMS marker. When a variable lacks x/y coordinates,
 * getGeometry reads them from the grid file that init finds through the "grd_file" global
 * attribute. Grids and z grids are cached per variable and record through the superclass, while
 * the xyGrid and zGrid fields hold the most recent ones.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.NumUtils;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableComponentMap;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGrid3D;
import au.jalrara.dmpl.geom.GeoNumerical2DGrid;
import au.jalrara.dmpl.geom.GeoNumericalRectangularGrid;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ROMSCoordinateDataHandler extends SCoordinateHandler  {

	protected static final String GLOBAL_ATTR_TYPE = "type";
	protected static final String ROMS_GLOBAL_ATTR =  "ROMS/TOMS";
	protected static final String ROMS_HISTORY_ATTR =  "history file";
	protected static final String ROMS_STATION_ATTR =  "station file";
	
	
	/**
	 * Set only when the file names no external grid. After a successful load, the non-null
	 * externalGridDA skips the lookup; a failed lookup is tried again on the next init.
	 */
	boolean initialised = false;
	
	
	
	public ROMSCoordinateDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
	}
	
	@Override
	protected void init() {
		// The superclass init runs on every call, before the early return.
		super.init();
		if (initialised) {
			return;
		}
		if (this.externalGridDA == null) {
			try {
				AttributeInfo ai = dataAccessor.getGlobalAttributes().getAttribute("grd_file");
				if (ai == null) { // No external file, presumably internal grid
					initialised = true;
					return;
				}
				String extGridFile = ai.getStringValue();
				File f = new File(extGridFile);
				// A grd_file path that does not exist as given is tried again as its bare file
				// name in the data file's directory; e.g. "/old/run/grid.nc" for data in
				// "/data/his.nc" is joined by conformPath into a path to grid.nc in /data.
				if (!f.exists()) { // i.e. if it's not an absolute path, look in same path as data file as per ROMS
									// convention
					String fn = f.getName();
					File df = new File(dataAccessor.getDataSourceName());
					String thispath = df.getAbsoluteFile().getParent();
					f = new File(NetIOUtils.conformPath(thispath, fn));
					if (!f.exists()) {
						error("Have found external grid file, but failed to open it: " + extGridFile + " or: "
								+ f.getAbsolutePath());
						return;
					}
				}
				// The grid file gets its own handler from the factory and is initialised here;
				// failures are reported, not thrown.
				this.externalGridDA = DataHandlerFactory.getDataHandler(f.getAbsolutePath());
				if (externalGridDA != null) {
					externalGridDA.init();
				} else {
					error("Have found external grid file, but failed to open it: " + ai.getStringValue());
					return;
				}
			} catch (DataException de) {
				error("Have found external grid file, but failed to open it!", de);
			} catch (IOException ioe) {
				error("Have found external grid file, but failed to open it!", ioe);
			}
		}
	}
	
	/**
	 * Initialises the accessor and checks the global "type" attribute; any exception, including
	 * one from init, gives false.
	 */
	public static boolean isValidType(DataAccessor dataAccessor) {
		boolean isValid = false;
		try {
			dataAccessor.init();
			isValid=false;
			AttributeInfo ai = dataAccessor.getGlobalAttributes().getAttribute(ROMSCoordinateDataHandler.GLOBAL_ATTR_TYPE);
			if (ai != null) {
				if (ai.getStringValue() != null && ai.getStringValue().contains(
						ROMSCoordinateDataHandler.ROMS_GLOBAL_ATTR)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return isValid;
	}
	
	/* (non-Javadoc)
	 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getGeometry(java.lang.String, int)
	 */
	@Override
	public Geometry[] getGeometry(String variableName, int record) throws DataException {
			DataVariable dv = null;
			Geometry[] geometry = null;
			// The single record becomes a RangeSet that is used both to read coordinates and as
			// the z-grid cache key.
			IndexSet recordSet = new RangeSet(record);
			IndexSet[] xdimSets = null;
			IndexSet[] ydimSets = null;
				try {
					dv = ROMSCoordinateDataHandler.this.getVariable(variableName);
					if (dv == null) {
						return null;
					}
					// nd counts dimensions other than the unlimited one: (time, s_rho, eta, xi)
					// gives 3, (time, eta, xi) gives 2, and below 2 there is no grid geometry.
					int nd = 0;
					if (dv.getDimensions() != null) {
						nd = dv.getDimensions().size();
						if (dv.getDimensions().contains(dv.getUnlimitedDimension())) { // deal with e.g time dimension
							nd--;
						}
					}
					if (nd < 2) {
						return null;
					}
					DataVariable xDataVar = getCFCoordConvention().getXCoordinate(dv);
					DataVariable yDataVar = getCFCoordConvention().getYCoordinate(dv);
					// The external grid's variables are searched for ones whose dimensions all
					// belong to this variable and that the s-coordinate convention marks as x or
					// y; the first matches are kept. With no external grid there is no geometry.
					if (xDataVar == null || yDataVar == null) { // no x/y coords present - look in the external grid
						if (externalGridDA == null) {
							return null;
						}
						externalGridDA.init();
						DataVariableList edalist = externalGridDA.getCoordinateDataHandler().getDataVariables();
						for (int nv = 0; nv < edalist.size(); nv++) {
							DataVariable dataVar = edalist.dataVariableAt(nv);
							if (dataVar != null && dataVar.getAbsoluteDimensions() != null
									&& !dataVar.getAbsoluteDimensions().isEmpty()) {
								if (dv.getDimensions().containsAll(dataVar.getAbsoluteDimensions())) {
									if (xDataVar == null && getSCoordConvention().isXCoordinate(dataVar)) {
										xDataVar = dataVar;
									}
									if (yDataVar == null && getSCoordConvention().isYCoordinate(dataVar)) {
										yDataVar = dataVar;
									}
									if (xDataVar != null && yDataVar != null) {
										break;
									}
								}
							}
						}
						if (xDataVar != null && yDataVar != null) {
							String xName = xDataVar.getName();
							String yName = yDataVar.getName();
							xdimSets = DimensionInfo.getIndexSets(xDataVar.getDimensions());
							ydimSets = DimensionInfo.getIndexSets(yDataVar.getDimensions());
							DataContainer x = externalGridDA.getData(new DataViewRequest(xName, new RangeSet(record),
									xdimSets, DataViewRequest.HORIZONTAL_VIEW, externalGridDA)).getDataContainer(0);
							DataContainer y = externalGridDA.getData(new DataViewRequest(yName, new RangeSet(record),
									ydimSets, DataViewRequest.HORIZONTAL_VIEW, externalGridDA)).getDataContainer(0);
							// Two 1-D coordinate arrays make a rectangular grid; otherwise both
							// are read as 2-D arrays.
							if (x.rank()==1 && y.rank()==1) {
								xyGrid = new GeoNumericalRectangularGrid(x.getDouble1D(0), y.getDouble1D(0)	);
							} else {
								xyGrid= new GeoNumerical2DGrid(x.getDouble2D(0),y.getDouble2D(0));
							}
						}
					} else {
						// A grid cached under this variable and record is used first; otherwise
						// the shared xyGrid may be kept after the size check below.
						if (hasGrid(dv.getName(), record) && getGrid(dv.getName(), record) instanceof GeoGrid) {
							xyGrid = (GeoGrid) getGrid(dv.getName(), record);
						} else if (xyGrid != null) {
							// discard a cached grid whose size doesn't match this variable
							int offset = dv.getDimensions().size() - 2;
							// xyGrid is a field shared across variables, so it is dropped when E1
							// differs from the size of the last dimension or E2 from that of the
							// one before it.
							if (xyGrid.getE1() != dv.getDimensions().dimensionAt(offset + 1).getSize()
									|| xyGrid.getE2() != dv.getDimensions().dimensionAt(offset).getSize()) {
								xyGrid = null;
							}
						}
						// Only here are both coordinates known to exist; the new grid is read from
						// this file and cached under this variable and record.
						if (xyGrid == null) {
							if (xDataVar != null && yDataVar != null) {
								String xName = xDataVar.getName();
								String yName = yDataVar.getName();
								xdimSets = DimensionInfo.getIndexSets(xDataVar.getDimensions());
								ydimSets = DimensionInfo.getIndexSets(yDataVar.getDimensions());
								DataContainer x = extractData(xName, recordSet, xdimSets).getDataContainer(0);
								DataContainer y = extractData(yName, recordSet, ydimSets).getDataContainer(0);
								if (x.rank()==1 && y.rank()==1) {
									xyGrid = new GeoNumericalRectangularGrid(x.getDouble1D(0), y.getDouble1D(0)	);
								} else {
									xyGrid= new GeoNumerical2DGrid(x.getDouble2D(0),y.getDouble2D(0));
								}
							}
							addGrid(dv.getName(), record, xyGrid);
						}
					}
				if (nd > 2) { // deal with (z) dimensions
					// The z grid is looked up per variable and cached under the lowest requested record.
					zGrid = getZGrid(dv.getName(), recordSet.minimum());
					if (zGrid==null) {
						// When no z grid is cached, one is built from the variable and record set
						// and then cached; if that still gives null, the geometry drops back to
						// 2-D.
						zGrid = createZGrid(dv,recordSet);
						addZGrid(dv.getName(),recordSet.minimum(),zGrid);
					}
					if (zGrid == null) { // still no z grid - fall back to horizontal geometry
						nd = 2;
					}
					
				}
				// Only nd values of 2 and 3 produce geometry, so more dimensions leave the result
				// null; for 3, the horizontal grid is paired with the z grid.
				switch (nd) {
				case 2:
					geometry = new Geometry[] { xyGrid };
					break;
				case 3:
					if (zGrid == null) {
						geometry = new Geometry[] { xyGrid }; // fall back to horizontal slice
					} else {
						geometry = new Geometry[] { new GeoGrid3D(xyGrid, zGrid) };
					}
				}
				return geometry;
			} catch (Exception e) {
				// Any exception is rethrown wrapped in a DataException.
				throw new DataException(e);
			}
	}


	@Override
	public VerticalExtent createVerticalExtent(String var) {
		// Returns null for an invalid name, for a variable without a Z coordinate, or when there
		// are no Z arrays.
		if (!valid(var)) {
			return null;
		}
		DataVariable dv = getVariable(var);
		DataVariable zdv = getCFCoordConvention().getZCoordinate(dv);
		if (zdv == null) {
			return null;
		}
		VerticalExtent vext = null;
		getSCoordConvention().hasDependentAbsoluteZ(zdv);
		try {
			// Start values at opposite extremes, so the first Z array replaces both.
			double[] minMax = {Double.MAX_VALUE,-Double.MAX_VALUE};
			// Create a z coordinate
			ZArray[][] za = getZArray(var, 0);
			boolean storedAsDepth = false;
			if (za == null ) {
				return null;
			}
			for (int i = 0; i < za.length; i++) {
				storedAsDepth = za[0][0].isStoredAsDepths();
	            for (int j = 0; j<za[i].length; j++) {
	            	double[] mm = NumUtils.minMax1D(za[i][j].getCoords());
	            	if (minMax[0]>mm[0]) {
	            		minMax[0] = mm[0];
	            	}
	            	if (minMax[1]<mm[1]) {
	            		minMax[1] = mm[1];
	            	}
	            }
			}
			// e.g. z from -4000 to 0 not stored as depth gives an extent of 0 to 4000 as depths,
			// while z from 0 to 30 stays 0 to 30 with the flag false.
			if (!storedAsDepth && minMax[0]<0 && Math.abs(minMax[0]) > Math.abs(minMax[1])) {
				// z given as negative heights: express the extent as depths
				vext = new VerticalExtent(Math.abs(minMax[1]),Math.abs(minMax[0]),true);
			} else {
				vext = new VerticalExtent(minMax[0],minMax[1],storedAsDepth);
			}
		} catch (DataException da) {
			// The DataException is reported and null is returned.
			error(da, 0);
		}
		return vext;
	}
	
	@Override
	protected void createVectorVariables() {
		// The mapping list is created if absent and then appended to: u,v become "current" and
		// ubar,vbar become "currentBar".
		if (vectorVarMapping == null) {
			vectorVarMapping = new Vector<DataVariableComponentMap>();
		}
		vectorVarMapping.add(new DataVariableComponentMap("current","Momentum","u,v"));
		vectorVarMapping.add(new DataVariableComponentMap("currentBar","Vertical Integrated Momentum", "ubar,vbar"));
	}

}
