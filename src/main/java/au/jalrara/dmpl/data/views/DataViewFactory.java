package au.jalrara.dmpl.data.views;

import au.jalrara.app.Loggable;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.containers.DataRecordContainer;

/**
 * DataView factory used to create the specific type of a DataView, given the desired 
 * view parameters
 * 
 */
public class DataViewFactory extends Loggable {
	/**
	 * Method that creates and returns the specific type of a DataView
	 * 
	 * @param dataVariable the info for the specific DataVariabel
	 * @param viewType the desired view type
	 * @param drc the {@link DataRecordContainer}
	 * @return the specific view can be one of the four 
	 * <ol>
	 * <li>Horizontal View {@link HorizontalDataView}</li>
	 * <li>Profile {@link VerticalDataView}</li>
	 * <li>TimeSeries {@link TimeSeriesDataView}</li>
	 * <li>Section {@link SectionDataView}</li>
	 * </ol>
	 * @throws DataException for data problems
	 * @throws UnsupportedDataView the type not currently supported
	 */
	public static DataView create(DataVariable dataVariable, int viewType, Object drc) 
	  throws DataException, UnsupportedDataView {
		// drc is cast to DataRecordContainer in every branch, so any other type throws
		// ClassCastException.
		DataView dataView = null;
		
		// Flags are tested in this order, so a viewType carrying several view bits gets the first
		// match. Within horizontal views, ISO_VIEW wins over FORCE_VALID_VIEW.
		if (isTrue(DataViewRequest.HORIZONTAL_VIEW, viewType)) {
			if (isTrue(DataViewRequest.ISO_VIEW, viewType)) {
				dataView = new ISOHorizontalDataView(dataVariable, (DataRecordContainer) drc);
			}
			else if (isTrue(DataViewRequest.FORCE_VALID_VIEW, viewType)) {
			  dataView = new ForceHorizontalDataView(dataVariable, (DataRecordContainer) drc);
			}
			else {
				dataView = new HorizontalDataView(dataVariable, (DataRecordContainer) drc);
			}
		}
		else if (isTrue(DataViewRequest.PROFILE_VIEW, viewType)) {
			dataView = new VerticalDataView(dataVariable, (DataRecordContainer) drc);
		}
		else if (isTrue(DataViewRequest.TIMESERIES_VIEW, viewType)) {
			dataView = new TimeSeriesDataView(dataVariable, (DataRecordContainer) drc);
		}
		else if (isTrue(DataViewRequest.SECTION_VIEW, viewType)) {
			dataView = new SectionDataView(dataVariable, (DataRecordContainer) drc);
		}
		
		// An unmatched viewType raises UnsupportedDataView; null is never returned.
		if (dataView == null) {
			throw new UnsupportedDataView("Specified view is currently not supported");
		}
		
		return dataView;
	}	
	
	public static DataView create(DataViewRequest dvReq, Object drc) 
	  throws DataException, UnsupportedDataView {
		DataView dataView = null;
    // Needs a request with a data handler and coordinate handler. The lookup runs before the view
    // type is checked.
    DataVariable dataVariable = dvReq.getDataHandler().getCoordinateDataHandler().getVariableByName(dvReq.getVariableName());
		int viewType = dvReq.getViewType();
 
		if (isTrue(DataViewRequest.HORIZONTAL_VIEW, viewType)) {
			if (isTrue(DataViewRequest.ISO_VIEW, viewType)) {
				dataView = new ISOHorizontalDataView(dvReq, (DataRecordContainer) drc);
			}
			else if (isTrue(DataViewRequest.FORCE_VALID_VIEW, viewType)) {
        dataView = new ForceHorizontalDataView(dvReq, (DataRecordContainer) drc);
      }
			else {
				dataView = new HorizontalDataView(dvReq, (DataRecordContainer) drc);
			}
		}
		else if (isTrue(DataViewRequest.PROFILE_VIEW, viewType)) {
			// Profile and time series views are built from the variable, so their request field
			// stays null.
			dataView = new VerticalDataView(dataVariable, (DataRecordContainer) drc);
		}
		else if (isTrue(DataViewRequest.TIMESERIES_VIEW, viewType)) {
			dataView = new TimeSeriesDataView(dataVariable, (DataRecordContainer) drc);
		}
		else if (isTrue(DataViewRequest.SECTION_VIEW, viewType)) {
			dataView = new SectionDataView(dvReq, (DataRecordContainer) drc);
		}
		
		if (dataView == null) {
			throw new UnsupportedDataView("Specified view is currently not supported");
		}
		
		// Set on every view, so views built from the request also carry the variable.
		dataView.dataVariable = dataVariable;
    
		return dataView;
	}	
}
