/*
 * Chooses and builds the DataHandler that fits a data file. Shape files are recognised by name;
 * anything else goes through DataAccessorFactory, and the accessor's type picks a group of
 * candidate handlers tried in a fixed order, where the first whose isValidType accepts the
 * accessor is built. The result is null when no accessor is found or when no branch accepts it. An
 * optional BusyListener is advanced as the steps complete.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.accessors.ColumnFileAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessorFactory;
import au.jalrara.dmpl.data.accessors.HTFFileAccessor;
import au.jalrara.dmpl.data.accessors.MultiBlockColumnFileAccessor;
import au.jalrara.dmpl.data.accessors.NetCDFAccessor;
import au.jalrara.dmpl.data.accessors.SparseCFFDataAccessor;
import au.jalrara.dmpl.data.accessors.XYZDataAccessor;

import java.io.IOException;

public class DataHandlerFactory {

	private DataHandlerFactory() {}

	public static DataHandler getDataHandler(String fileName) throws DataException, IOException {
		return getDataHandler(fileName, null);
	}
	
	public static DataHandler getDataHandler(String fileName, BusyListener bl) throws DataException, IOException  {
		DataHandler dataHandler = null;
		
		// Each step adds 10 to the busy status: a shape file gives 10 here plus 10 at the end for
		// 20 in all, while a file with an accessor gets a further 10 in between for 30.
		if (bl != null) {
			bl.busyStatusIncrement(DataHandlerFactory.class, 10, null);
		}
		
		//shape files are recognised by the file name
		if (ShapeFileDataHandler.isValidType(fileName)) {
			dataHandler = new ShapeFileDataHandler(fileName);
		} else	{
			DataAccessor dataAccessor = DataAccessorFactory.getDataAccessor(fileName);
			
			if (dataAccessor != null) {
				// The listener is set on the accessor before any handler is built from it.
				dataAccessor.setBusyListener(bl);
				
				if (bl != null) {
					bl.busyStatusIncrement(DataHandlerFactory.class, 10, null);
				}
				
				if (dataAccessor instanceof NetCDFAccessor) {
					// Order matters because the first accepting handler wins; NetCDF accessors
					// fall back to NDimDataHandler, so this branch always yields a handler.
					if (BMDataHandler.isValidType(dataAccessor)) {
						dataHandler = new BMDataHandler(dataAccessor);
					} else if (SedimentDataHandler.isValidType(dataAccessor)) {
						dataHandler = new SedimentDataHandler(dataAccessor);
					} else if (NetCDFImageDataHandler.isValidType(dataAccessor)) {
						dataHandler = new NetCDFImageDataHandler(dataAccessor);
					} else {
						//general netCDF
						dataHandler = new NDimDataHandler(dataAccessor);	
					}			
				}  else if (dataAccessor instanceof MultiBlockColumnFileAccessor) { 
					// There is no fallback here, so a multi-block file that neither handler
					// accepts gives null.
					if (MultiBlockMooringDataHandler.isValidType(dataAccessor)) {
						dataHandler = new MultiBlockMooringDataHandler(dataAccessor);
					} else if (MultiBlockCTDDataHandler.isValidType(dataAccessor)) {
						dataHandler = new MultiBlockCTDDataHandler(dataAccessor);
					}
				} else if (dataAccessor instanceof ColumnFileAccessor) {
					// Column files are tried as underway, mooring, sparse (chosen by accessor type
					// rather than isValidType), then CTD, with PointColumnDataHandler as the
					// fallback when none accepts.
					if (UnderwayDataHandler.isValidType(dataAccessor)) {
						dataHandler = new UnderwayDataHandler(dataAccessor);
					} else if (MooringDataHandler.isValidType(dataAccessor)) {
						dataHandler = new MooringDataHandler(dataAccessor);
					} else if (dataAccessor instanceof SparseCFFDataAccessor) {
						dataHandler = new SparseCFFDataHandler(dataAccessor);
					} else if (CTDDataHandler.isValidType(dataAccessor)) {
						dataHandler = new CTDDataHandler(dataAccessor);
					} else {
						//if all those above fails, try a simple column data
						dataHandler = new PointColumnDataHandler(dataAccessor);
					}

				} else if (dataAccessor instanceof HTFFileAccessor)	{
					// HTF and XYZ accessors each map straight to one handler without a validity
					// check.
					dataHandler = new HTFDataHandler(dataAccessor);
				} else if (dataAccessor instanceof XYZDataAccessor)	{
					dataHandler = new XYZDataHandler(dataAccessor);
				}
			}
		}
		
		if (bl != null) {
			bl.busyStatusIncrement(DataHandlerFactory.class, 10, null);
		}
		
		// A null result is not cached by DataCoordinator, so the caller may try the same file
		// again.
		return dataHandler;
	}
}
