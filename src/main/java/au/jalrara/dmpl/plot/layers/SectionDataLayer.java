package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.data.VaryingIndexArraySet;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.NDimDataHandler;
import au.jalrara.dmpl.data.views.DataView;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.GeoSegment;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotKey;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.ui.UIProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * Base layer for a vertical section through gridded data. Heights are either one column shared by
 * all positions (z) or one ZArray per horizontal position (zz); the filled one decides how data is
 * indexed.
 */
public abstract class SectionDataLayer extends ManagedDataLayer 
												 implements ComputableExtents{

	protected boolean invertedShape = false;
	/**
	 * A property change support instance, used to notify listeners of changes
	 */
	protected transient PropertyChangeSupport changes = new PropertyChangeSupport(
			this);

	/**
	 * 1-D array containing z coordinates if z does not vary with horizontal position, otherwise <code>null</code>
	 */
	protected transient double[] z = null;
	/**
	 * Array of z coordinates per horizontal position if z varies with horizontal position on section, otherwise <code>null</code>
	 */
	protected transient ZArray[] zz = null;
	
	/**
	 * 2-D array containing the section data, also used by the extractor of values
	 * given a horizontal index and a z value
	 */
	protected transient double[][] data = null;	

	protected IndexSet[] indexSet = null;
	
	/**
	 * Automatic scaling of proprty layer on drawn extent
	 */
	protected transient boolean autoScale = true;
	/**
	 * Set to use section scaling of plot extents
	 */
	protected transient boolean useSectionExtents = false;
	/**
	 * Determines whether data extraction is required
	 */
	protected transient boolean requiresRead = true;
	
	/**
	 * Set to reverse the Z Array if it is stored from bottom to top
	 */
	protected transient boolean invertZ = false;

	protected PlotAxis axis;
	
	protected PlotKey plotKey;
	
	protected Vector<GeoSegment> segments;
	
	/**
	 * Length of transect drawn on plot
	 */
	protected double transectLength;
	
	/**
	 * Constructor
	 * 
	 * @param stda the data handler
	 * @param variable the name of the variable in the modelset to be shown on the map
	 * @param contourExtent the extent of the contour map data
	 * @throws DataException
	 * @throws PlotException
	 */
	public SectionDataLayer(DataHandler stda, String variable, int record, AxisExtent contourExtent, UIProperties props, PlotLineStyleProvider plsp) throws PlotException, DataException {
		// The super constructor runs before the handler type is checked, so a wrong handler fails
		// only after the base layer is built.
		super(stda, variable, null, null, contourExtent, props, plsp);
		if (!(stda instanceof NDimDataHandler)) {
			throw new PlotException("Showing sections of gridded data sets is only possible with 3D data handlers");
		}
		setRecord(record);
	}

	/**
	 * Constructor
	 * 
	 * @param stda
	 * @param variable
	 * @param contourExtent
	 * @throws DataException
	 * @throws PlotException
	 */
	public SectionDataLayer(DataHandler stda, String variable, int record, AxisExtent contourExtent, UIProperties props) throws PlotException, DataException {
		super(stda, variable, null, null, contourExtent, props);
		if (!(stda instanceof NDimDataHandler)) {
			throw new PlotException("Showing sections of gridded data sets is only possible with 3D data handlers");
		}
		setRecord(record);
	}
	
	
	public void setRecord(int record) {
		try {
			// The second busy notification is in finally, so it is sent even if a listener throws.
			notifyBusyListeners(this, BusyEvent.BUSY);
			this.requiresRead = true;
			this.record = record;
			notifyDataLayerListeners(StateEvent.CHANGED);
		}
		finally {
			notifyBusyListeners(this, BusyEvent.IDLE);
		}
	}
	/**
	 * Update the variable and notify listeners.
	 * 
	 * @param variable
	 * @throws PlotException
	 * @throws DataException
	 * 
	 */
	public void setVariable(String variable) throws PlotException, DataException {
		try {
			notifyBusyListeners(this, BusyEvent.BUSY);
			requiresRead = true;
			// The descriptive name is tried before the plain name. A null name keeps the current
			// variable but still forces a re-read.
			if (variable != null) {
				dv = dataHandler.getVariableByDescName(variable);
				if (dv == null) {
					dv = dataHandler.getVariableByName(variable);
				}
			}
			notifyDataLayerListeners(StateEvent.CHANGED);
		}
		finally {
			notifyBusyListeners(this, BusyEvent.IDLE);
		}
	}	
	
	/**
	 * Update visibility but also unset the required data so that changes to grid
	 * etc effect read
	 * 
	 * @param v
	 */
	@Override
	public void setVisible(boolean v) {
		// Dropping the data means the next read uses the current grid and settings rather than old
		// values.
		this.data = null;
		this.requiresRead = true;
		super.setVisible(v);
	}

	/**
	 * Uses the data set on setExtent, i.e. for a specific instance in time
	 * 
	 * @param ij
	 * @return the data value at the given position
	 */
	public double getValue(GeoPoint ij) {
		if (data != null) {
			// With per-position heights, data is indexed [position][layer]. With shared heights it
			// is [layer][position]. findLayer gives -1 when no heights are set, which fails the
			// bounds check and returns NaN.
			if (zz != null) {
				int i = (int)ij.getX();
				int j = findLayer(i, ij.getY());
				if (j >= 0 && j < data[0].length && i >= 0 && i < data.length) {
					return data[i][j];
				}
			}
			else {
				int i = (int) ij.getX();
				int j =  findLayer(ij.getY());
				if (i >= 0 && i < data[0].length && j >= 0 && j < data.length) {
					return data[j][i];
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Get layer associated with depth 
	 * 
	 * @param depth
	 * @return
	 */
	public int findLayer(double depth) {
		if (z == null) return -1;
		return DataHandlerUtilities.getActualIndex(z, depth, false); 
	}
	
	/**
	 * Get layer associated with depth at horizontal position
	 * 
	 * @param i
	 * @param depth
	 * @return
	 */
	public int findLayer(int i, double depth) {
		if (zz == null) return -1;
		// When invertZ is set, the layer is found in the heights rather than the stored
		// coordinates.
		return DataHandlerUtilities.getActualIndex(
				invertZ ? zz[i].getHeights() : zz[i].getCoords(), depth);
	}	
	
	/**
	 * gets current valueName
	 * 
	 * @return value name
	 */
	public String getValueName() {
		if (dv != null) {
			return dv.getName();
		}
		return null;
	}
	
	/**
	 * gets plot key
	 * 
	 * @return plot key
	 */
	public PlotKey getPlotKey() {
		return plotKey;
	}

	/**
	 * Sets the AxisExtent to the given plot extent (e.g. x=Lat)
	 * 
	 * @param contourExtent
	 */
	public abstract void setAxisExtent(AxisExtent contourExtent);
	
	
	/**
	 * Gets the AxisExtent of the  plot data (e.g. x=Lat)
	 * 
	 * @return the AxisExtent of the contour plot
	 */	
	public AxisExtent getAxisExtent() {
		if (axis != null) {
			return axis.getAxisExtent();
		}
		return null;
	}
	
	/**
	 * Get attributes
	 */
	public IndexedProperties getAttributes() {
		return null;
	}

	/**
	 * Do nothing since we can't
	 */
	public void setAttributes(IndexedProperties a) {	
	}
	
	/**
	 * Sets the automatic scaling of the layer display based on the section extent
	 * 
	 * @param b
	 *            set to <code>true</code> for auto scaling <code>false</code>
	 *            for no auto scaling
	 */
	public void setAutoScaling(boolean b) {
		autoScale = b;
		if (b) {
			// computeAutoScale gives null while no data is loaded, so setAxisExtent may receive
			// null.
			setAxisExtent(computeAutoScale());
		}
	}

	/**
	 * Gets the auto scaling status
	 * 
	 * @return <code>true</code> if auto scaling <code>false</code> if fixed
	 *         scaling
	 */
	public boolean isAutoScaling() {
		return autoScale;
	}	

	/**
	 * Computes the autoscale layer range across each of the depth profiles
	 * drawn for the section.
	 * 
	 * @return a new AxisExtent scaled to the visible property range of the section
	 *         data. If not auto scaling or data not loaded return null;
	 */
	public AxisExtent computeAutoScale() {
		if (isAutoScaling() && data != null) {
			// If every value is NaN, the bounds stay at these values and lower ends up above
			// upper.
			double lower = Double.MAX_VALUE;
			double upper = -Double.MAX_VALUE;
			
			int ni = data.length;
			int nj = data[0].length;
			
			for (int i = 0; i< ni; i++) {
				for (int j = 0; j < nj; j++) {
					if (!Double.isNaN(data[i][j])) {
						if (data[i][j] < lower) {
							lower = data[i][j];
						}
						
						if (data[i][j] > upper) {
							upper = data[i][j];
						}
					}
				}
			}
			return PlotUtilities.roundExtent(new AxisExtent(lower,upper));
		}
		return null;		
	}
	
	public String toString() {
		return "SectionDataLayer("+getVariable()+")";
	}

	public AxisExtent computeXAxisExtent() {
		if (segments == null) {
			return null;
		}
		// The x extent runs from 0 to the transect length, but only once segments have been set.
		return new AxisExtent(0.0,this.transectLength);
	}


	public AxisExtent computeYAxisExtent() {
		if (z == null && zz == null) return null;
		 
		if (z != null) { 
			double[] minmax = DataHandlerUtilities.getExtent(z);
			return new AxisExtent(minmax[0], minmax[1]);
		}
		else if (zz != null) {
			// The extent is the union over all positions. Example: columns spanning 0..50 and
			// 10..80 give 0..80.
			if (invertZ) {
				double[] minmax = DataHandlerUtilities.getExtent(zz[0].getHeights());
				for (int i=1; i < zz.length; i++) {
					double[] minmax2 = DataHandlerUtilities.getExtent(zz[i].getHeights());
					if (minmax[0] > minmax2[0]) minmax[0] = minmax2[0];
					if (minmax[1] < minmax2[1]) minmax[1] = minmax2[1];
				}
				return new AxisExtent(minmax[0], minmax[1]);				
			}
			else {		
				double min = zz[0].getMin();
				double max = zz[0].getMax();
				
				for (int i = 1; i < zz.length; i++) {
					if (min > zz[i].getMin()) min = zz[i].getMin();
					if (max < zz[i].getMax()) max = zz[i].getMax();
				}

				return new AxisExtent(min, max);
			}
		}
		else {
			return null;
		}
	}
	
	public synchronized void readData() throws DataException {
		
		// Does nothing until both a variable and an index set exist.
		if (dv == null || indexSet == null) return;
		
		try {
			notifyBusy();
			RangeSet rset = new RangeSet(getRecord());
			DataView view;
			try {
				view = DataCoordinator.getInstance().getData(new DataViewRequest(dv.getName(), rset, 
						getIndexSet(), DataViewRequest.SECTION_VIEW, getDataHandler()));
				// Cleared first, so a null view leaves no data rather than the previous record's
				// values.
				data = null;
				if (view != null) {
					data = view.getData();
				}
						
				requiresRead = false;
				
				if (useSectionExtents) {
					setExtentsToSection();
				}				
				
				this.notifyDataLayerListeners(StateEvent.CHANGED);
			}
			catch (Exception ex) {
				error(ex);
			}
		}
		finally {
			notifyIdle();
		}		
		
	}
	
	/**
	 * Sums segment lengths in order and returns the index of the first segment whose running end
	 * reaches the distance. Example: lengths 2 and 3 with distance 4 give the second segment. Past
	 * the total it returns -1.
	 */
	public int getIndexForDistance(double distance) {
		double dd = 0.0;
		for (int i = 0; i < segments.size(); i++) {
			GeoSegment seg = segments.elementAt(i);
			dd += seg.getLength();
			if (dd >= distance) {
				return seg.getIndex(); 
			}
		}
		return -1;
	}	
	
	public void setLayer(int layer) throws PlotException, DataException {
	}	
	
	public IndexSet[] getIndexSet() {
		return indexSet;
	}

	/**
	 * Two passes: first count the segments with valid grid cells, then fill ii/jj. setIndex ties
	 * each valid segment to its column in the extracted data.
	 */
	public void setIndexSet(Vector<GeoSegment> segments, double transect) {
		
		if (segments == null)  {
			return;
		}
		
		transectLength = transect;
		
		this.segments = segments;
		
		int j = 0;
		
		for (int i = 0; i < segments.size(); i++) {
			if (segments.elementAt(i).validIJ()) {
				j++;
			}
		}
		
		indexSet = new IndexSet[2];
		int[] ii = new int[j];
		int[] jj = new int[j];
		j = 0;
		for (int i = 0; i < segments.size(); i++) {
			GeoSegment seg = segments.elementAt(i);
			if (seg.validIJ()) {
				ii[j] = (int) seg.getX();
				jj[j] = (int) seg.getY();
				seg.setIndex(j);
				j++;
			}
		}

		indexSet = new IndexSet[3];
		ZArray[][] zarray = null;
		ZArray z00 = null;
		try {
			zarray = getDataHandler().getZArrays(dv.getName(), getRecord());
			int layers = 1;
			if (zarray == null) {
				throw new IllegalStateException("Cannot extract height array for vertical Section!!");
			}
			else {
				// One ZArray for the whole grid sets the layer count. Otherwise the largest count
				// over the valid columns is used.
				if (zarray.length == 1) {
					z00 = zarray[0][0];
					layers = z00.numberLayers();
				}
				else {
					int length = zarray.length;
					for (int n = 0; n < ii.length; n++) {
						layers = Math.max(layers, zarray[jj[n]][ii[n]].numberLayers());
					}
				}
			}
		
			this.invertedShape = DataHandlerUtilities.isDimsInverted(getDataHandler(),getVariable());
			// The dimension order follows the variable's layout. The layer range is given from
			// layers-1 down to 0.
			if (invertedShape) {
				indexSet[2] = new VaryingIndexArraySet(ii);
				indexSet[1] = new VaryingIndexArraySet(jj);
				indexSet[0] = new RangeSet(layers-1, 0);
			}
			else {			
				indexSet[0] = new VaryingIndexArraySet(ii);
				indexSet[1] = new VaryingIndexArraySet(jj);
				indexSet[2] = new RangeSet(layers-1, 0);
			}
		} catch (DataException ex) {
				error(ex);
				indexSet = null;
				return;
		}
		
		// Per-position heights are taken as zarray[j][i] for each valid segment, and their
		// direction is judged from the first position only.
		if (getDataHandler().isTimeVaryingZ(dv.getName())) {
			zz = new ZArray[j];
			for (int ni = 0; ni < ii.length; ni++) {
				zz[ni] = zarray[jj[ni]][ii[ni]];
			}
			//
			// Note that we assume at least two levels
			//
			invertZ = !zz[0].isStoredAsDepths() && zz[0].getCoords()[1] > zz[0].getCoords()[0];
		}
		else {
			double[] height = z00.getHeights();
			
			// Heights stored upward with the first above the second are reversed. Example:
			// [30,20,10] becomes z = [10,20,30].
			invertZ = !z00.isStoredAsDepths() && height[0] > height[1];
			
			if (invertZ) {
				z = new double[height.length];
				int ll = height.length;
				for (int i = 0; i < ll; i++) {
					z[i] = height[ll-1-i];
				}
			}
			else {
				z = height;
			}
		}
		// A new index set always forces the next read.
		requiresRead = true;
	}
	
	/**
	 * Listen to changes to grid.scalar properties
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// Names are matched ignoring case. The new value is cast to Boolean, so it must be a
		// non-null Boolean.
		if (e.getPropertyName().equalsIgnoreCase("grid.scalar.map.use.section")) {
			useSectionExtents = (Boolean)e.getNewValue();
			if (useSectionExtents) {
				setExtentsToSection();
			}
		}
		else if (e.getPropertyName().equalsIgnoreCase("grid.scalar.contour.auto.scaling")) {
			autoScale = (Boolean)e.getNewValue();
		}
	}	
	
	public void setExtentsToSection() {
		// Acts only when auto scaling with a colour model. The colour extent is set before the
		// axis extent, and nothing changes when no data is loaded.
		if (isAutoScaling() && propertyModel instanceof ColourPropertyModel) {
			ColourPropertyModel cpm = (ColourPropertyModel)propertyModel;
			
			AxisExtent newExtent = computeAutoScale();
			
			if (newExtent == null) return; 
			
			cpm.setColourExtent(newExtent);
			
			setAxisExtent(newExtent);
		}
	}
	
	public PlotAxis getPlotAxis() {
		return axis;
	}

	public void setPlotAxis(PlotAxis pa) {
		axis = pa;
	}
	
	public Vector<GeoSegment> getSegments() {
		return segments;
	}
	
	public PlotLineStyleProvider getPlotLineStyleProvider() {
		return plotLineStyleProvider;
	}		 
}
