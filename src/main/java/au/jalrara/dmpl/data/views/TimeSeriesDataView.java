package au.jalrara.dmpl.data.views;

import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.primitives.AxisExtent;

/**
 * Returns null for its data and both axis extents, and getDataView returns itself without loading
 * anything.
 */
public class TimeSeriesDataView extends DataView {
	/**
	 * Set only by the request constructor.
	 */
	private GeoPoint[] positions = null;
	private transient double[][] data = null;
	
	public TimeSeriesDataView(
	  DataVariable dataVariable, 
	  DataRecordContainer dataRecordContainer) {
		super(dataVariable, dataRecordContainer);
	}
	
	public TimeSeriesDataView(
	  DataVariable dataVariable, 
	  DataRecordContainer[] dataRecordContainers) {
		super(dataVariable, dataRecordContainers);
	}
	
	/**
	 * Constructor for a time series view
	 * 
	 * @param dvReq DataViewRequest@see {@link DataViewRequest}
	 * @param positions List of GeoPoints. Each GeoPoint represents one location in space, e.g. on a map.
	 */
	public TimeSeriesDataView(DataViewRequest dvReq, GeoPoint[] positions) {
    // No container is set, and the variable stays null.
    super();
    this.dvReq = dvReq;
    this.positions = positions;
  }

	private void handleScalarData() {
		
	}
	
	private void handleVectorData() {
		
	}
	
	private void setDataView() {
	}

	
	public double[][] getData() {
		return null;
	}
	
	public AxisExtent computeXAxisExtent() {
    return null;
  }

  public AxisExtent computeYAxisExtent() {
    return null;
  }

	public DataView getDataView() {
		return this;
	}

}
