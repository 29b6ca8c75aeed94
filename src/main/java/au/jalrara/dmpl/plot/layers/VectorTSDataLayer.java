/*
 * Time-series layer for a two-component vector variable. For each sample point it reads the u and
 * v series and reduces each time step to one value chosen by vectComponent: east, north, magnitude
 * or direction. Results go into data[point][time], aligned with dataTimes. readData limits records
 * to the axis extent plus one record on each side, builds index ranges, and applies the variable's
 * scale, offset, valid range and missing value. When the two components have different dimensions,
 * the orientation fields are loaded once into thetau and thetav. setVectorComponent and
 * propertyChange re-read the data.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataComponent2D;
import au.jalrara.dmpl.containers.DataComponent3D;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.DataView;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

/**
 * Layer containing vector time series data. Data must be Cartesian
 */
public class VectorTSDataLayer extends NDimTSDataLayer {

	/**
	 * Default only; both constructors replace it with the component from the UIProperties.
	 */
	private int vectComponent = VECTOR_MAGNITUDE;
	/**
	 * Full horizontal fields of the two orientation variables. A non-null thetau marks the layer
	 * as oriented, so they are loaded at most once per successful load.
	 */
	private double[][] thetau = null;
	private double[][] thetav = null;

	/**
	 * Construct a new VectorTSDataLayer.
	 */
	public VectorTSDataLayer(DataHandler dataHandler, String variable,
			SamplePoints samplePositions, Color plotColour, int layer, AxisExtent axisExtent,
			UIProperties props) throws DataException, PlotException {
		super(dataHandler, variable, samplePositions, plotColour, layer, axisExtent, props);
		vectComponent = props.getVectorComponent();
	}

	/**
	 * Construct a new VectorTSDataLayer.
	 */
	public VectorTSDataLayer(DataHandler dataHandler, String variable,
			SamplePoints samplePositions, Color plotColour, int layer, AxisExtent axisExtent,
			UIProperties props, PlotLineStyleProvider plsProvider) throws DataException, PlotException {
		super(dataHandler, variable, samplePositions, plotColour, layer, axisExtent, props,
				plsProvider);
		vectComponent = props.getVectorComponent();
	}

	@Override
	public int getVectorComponent() {
		return vectComponent;
	}

	@Override
	public void setPropertyModel(PropertyModel propertyModel) {
		super.setPropertyModel(propertyModel);
		VectorPropertyModel vectorModel = (VectorPropertyModel) propertyModel;
		// Pushes the layer's own component into the model after the superclass setup, so the model
		// reflects the layer rather than the reverse.
		vectorModel.setVectorComponent(getVectorComponent());
	}

	/**
	 * Sets the displayed vector component and re-reads the data.
	 */
	public void setVectorComponent(int vectComponent) {
		// Stored before readData so that the re-read uses the new component; the listener is told
		// only if the read succeeds.
		this.vectComponent = vectComponent;
		try {
			readData();
			listener.vectorComponentChanged();
		} catch (UnsupportedDataView e) {
			error(e, true);
		} catch (DataException e) {
			error(e, true);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Only the component property, matched case-insensitively, triggers a re-read; every event
		// marks the layer dirty.
		if (event.getPropertyName().equalsIgnoreCase("grid.vector.component")) {
			setVectorComponent((Integer) event.getNewValue());
		}
		markAsDirty();
	}

	/**
	 * Reads data from the DataHandler. The height is defined in the DataView request.
	 */
	public synchronized void readData() throws UnsupportedDataView, DataException {
		// These defaults mean no clipping, a NaN missing value, and identity scaling unless
		// attributes override them.
		double lowerRange = -Double.MAX_VALUE;
		double upperRange = Double.MAX_VALUE;
		double missing = Double.NaN;
		double scale = 1.0;
		double offset = 0.0;
		int koffset = 0;
		// Cleared first, so an early return leaves the layer with no data or times.
		this.data = null;
		this.dataTimes = null;
		double times[] = null;
		ZArray za = dataHandler.getZArray(this.getVariable(), record);
		// A layer index beyond the available layers returns without ever signalling busy.
		if (za != null && this.layer >= za.numberLayers())
			return;
		if (dv.getTimeDimension() == null) // not a TS layer
			return;
		// Busy is paired with notifyIdle on a failed time read or at the end of the method.
		notifyBusy();
		// get times, and other overheads before data
		try {
			// If reading the times fails, the layer is set idle and the error is passed on.
			times = dataHandler.getTimes();
		} catch (DataException e) {
			notifyIdle();
			throw e;
		}
		AxisExtent e = this.axisExtent;
		// One extra record on each side, clamped to the time array. For example, findRecord giving
		// 5 and 9 with 10 times yields records 4 to 9 (10 is clamped), so dataTimes has 6 entries.
		int startRecord = this.findRecord(e.getLower()) - 1;
		startRecord = (startRecord >= 0) ? startRecord : 0;
		int endRecord = this.findRecord(e.getUpper()) + 1;
		endRecord = (endRecord < times.length) ? endRecord : times.length - 1;
		// setup rangesets
		RangeSet rset[] = new RangeSet[dv.getDimensions().size()];
		for (int i = 0; i < rset.length; i++)
			rset[i] = new RangeSet(0, dv.getDimensions().dimensionAt(i).getSize() - 1);
		int requiredLength = 3;
		int layerIndex = 0;
		// With exactly three dimensions, the first is taken as the layer: the layer is clamped to
		// its range (7 with size 5 becomes 4) and pinned, and koffset moves y and x to dimensions
		// 1 and 2.
		if (rset.length == requiredLength) {
			// clamp the layer to the available range
			if (this.layer < rset[layerIndex].minimum())
				this.layer = rset[layerIndex].minimum();
			if (this.layer > rset[layerIndex].maximum())
				this.layer = rset[layerIndex].maximum();
			rset[layerIndex] = new RangeSet(this.layer);
			koffset = 1;
		}
		int i, r;
		// create the array of times
		dataTimes = new double[endRecord - startRecord + 1];
		for (i = 0, r = startRecord; i < this.dataTimes.length; i++, r++) {
			this.dataTimes[i] = times[r];
		}
		AttributeInfo vr = null;
		vr = dv.getAttribute("valid_range");
		AttributeInfo mv = dv.getAttribute("missing_value");
		AttributeInfo sf = dv.getAttribute("scale_factor");
		AttributeInfo ao = dv.getAttribute("add_offset");
		// if valid_range update range variables
		if (AttributeInfo.isValid(vr) && vr.isArray()) {
			lowerRange = vr.getNumericValue(0).doubleValue();
			upperRange = vr.getNumericValue(1).doubleValue();
		}
		if (AttributeInfo.isValid(mv))
			missing = mv.getNumericValue().doubleValue();
		if (AttributeInfo.isValid(sf))
			scale = sf.getNumericValue().doubleValue();
		if (AttributeInfo.isValid(ao))
			offset = ao.getNumericValue().doubleValue();
		// will hold the data for each station point
		int npoints = samplePoints.getPoints().length;
		// One row per sample point and one column per time; any entry not written stays 0.0.
		data = new double[npoints][dataTimes.length];
		// loop over sample stations and create array of values
		for (int i1 = 0; i1 < npoints; i1++) {
			// set the ranges
			GeoPoint p = samplePoints.getPoint(i1);
			// A null point stops the loop, and the remaining rows keep zeros.
			if (p == null)
				break;
			// y index first, then x index
			rset[koffset] = new RangeSet((int) p.getY());
			rset[koffset + 1] = new RangeSet((int) p.getX());
			int noOfComps = 1;
			if (dv.getComponents() != null)
				noOfComps = dv.getComponents().length;
			DataRecordContainer drc1 = null;
			DataRecordContainer drc2 = null;
			double d1 = 0, d2 = 0;
			// Only a variable with exactly two components produces values; any other count leaves
			// the row at zero.
			if (noOfComps == 2) {
				// format is vector(time,dim1..,dim1) vector is is (u,v), u = x and v = y
				// NB Only works for cartesian at the moment
				DataVariable dv1 = this.coordDataHandler.getVariableByName(dv.getComponents()[0]);
				DataVariable dv2 = this.coordDataHandler.getVariableByName(dv.getComponents()[1]);
				// Orientation fields are fetched only when the component dimensions differ and
				// none are loaded yet; with no orientation variables, thetau stays null and the
				// attempt repeats on the next read.
				if (!dv1.getDimensions().equals(dv2.getDimensions()) && !isOriented()) {
					String[] orientationVars = coordDataHandler.getOrientationVariables();
					if (orientationVars != null) {
						DataVariable dv_left = this.dataHandler.getVariable(orientationVars[0]);
						DataVariable dv_back = this.dataHandler.getVariable(orientationVars[1]);
						// full range over every dimension of the orientation variables
						RangeSet[] rs_left = new RangeSet[dv_left.getDimensions().size()];
						RangeSet[] rs_back = new RangeSet[dv_back.getDimensions().size()];
						for (int ii = 0; ii < rs_left.length; ii++) {
							rs_left[ii] = new RangeSet(0, dv_left.getDimensions().dimensionAt(ii).getSize() - 1);
						}
						for (int ii = 0; ii < rs_back.length; ii++) {
							rs_back[ii] = new RangeSet(0, dv_back.getDimensions().dimensionAt(ii).getSize() - 1);
						}
						DataView vDataView = DataCoordinator.getInstance()
								.getData(new DataViewRequest(dv_left.getName(), null, rs_left,
										DataViewRequest.HORIZONTAL_VIEW, this.dataHandler));
						this.thetau = vDataView.getData();
						vDataView = DataCoordinator.getInstance()
								.getData(new DataViewRequest(dv_back.getName(), null, rs_back,
										DataViewRequest.HORIZONTAL_VIEW, this.dataHandler));
						this.thetav = vDataView.getData();
					} else {
						this.thetau = null;
					}
				}

				drc1 = this.coordDataHandler.getData(new DataViewRequest(dv1.getName(),
						new RangeSet(startRecord, endRecord), rset,
						DataViewRequest.TIMESERIES_VIEW, this.dataHandler));
				// A missing container ends all point processing, but the idle and changed
				// notifications below still run.
				if (drc1 == null)
					break;
				drc2 = this.coordDataHandler.getData(new DataViewRequest(dv2.getName(),
						new RangeSet(startRecord, endRecord), rset,
						DataViewRequest.TIMESERIES_VIEW, this.dataHandler));
				if (drc2 == null)
					break;
				// extract the time series of both components
				for (int j = 0; j < drc1.numberRecords(); j++) {
					DataContainer dc1 = drc1.getDataContainer(j);
					DataContainer dc2 = drc2.getDataContainer(j);
					// Only rank 2 and rank 3 containers are read, using their first element; other
					// ranks keep d1 and d2 from the previous record.
					switch (dc1.rank()) {
					case 2:
						d1 = ((DataComponent2D) dc1.getComponent(0)).getDouble(scale, offset,
								lowerRange, upperRange, missing)[0][0];
						d2 = ((DataComponent2D) dc2.getComponent(0)).getDouble(scale, offset,
								lowerRange, upperRange, missing)[0][0];
						break;
					case 3:
						d1 = ((DataComponent3D) dc1.getComponent(0)).getDouble(scale, offset,
								lowerRange, upperRange, missing)[0][0][0];
						d2 = ((DataComponent3D) dc2.getComponent(0)).getDouble(scale, offset,
								lowerRange, upperRange, missing)[0][0][0];
						break;
					default:
						break;
					}
					switch (this.vectComponent) {
					case VECTOR_COMPONENT_EAST:
						data[i1][j] = d1;
						break;
					case VECTOR_COMPONENT_NORTH:
						data[i1][j] = d2;
						break;
					case VECTOR_MAGNITUDE:
						// For example, u=3 and v=4 give 5.
						data[i1][j] = Math.sqrt(d1 * d1 + d2 * d2);
						break;
					case VECTOR_DIRECTION:
						// atan2(u, v) is measured from north toward east, then shifted by 180. For
						// example, u=0, v=1 gives 180, and u=1, v=0 gives 270, so results lie in 0
						// to 360.
						data[i1][j] = (Math.atan2(d1, d2) * 180.0 / Math.PI + 180.0);
						break;
					}
				}
			}
		}
		// Idle is signalled before listeners hear of the change so they can replot.
		notifyIdle(); // ok and replot
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * convenience method for stagger behaviour
	 */
	protected boolean isOriented() {
		if (this.thetau != null)
			return true;
		return false;
	}
}
