/*
 * Base class for data handlers that fills in the DataHandler contract with defaults, most of which
 * delegate to getCoordinateDataHandler when it returns non-null and otherwise answer null, false
 * or nothing. Because getCoordinateDataHandler returns null here, a subclass gets real data,
 * variable lists and per-variable checks by overriding it. Listener support covers only the
 * DATASOURCE_REMOVED property, which cleanUp fires and DataCoordinator listens for. The busy
 * listener is stored on the DataAccessor rather than in this class. The nested OrphanLayerManager
 * follows a set of data layers through their added and removed events and keeps one child layer
 * attached among them.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariableList;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.ViewTypable;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.primitives.DataLayerEvent;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.DataLayerListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public abstract class DataHandlerAdaptor extends Loggable implements DataHandler {
	protected boolean initialised = false;
	protected IndexMap<Class, OrphanLayerManager> orphanLayerManagerMap = new IndexMap<Class, OrphanLayerManager>();
	
	/**
	 * This constructor leaves dataAccessor null; getDataSourceName dereferences it without a
	 * check, while the busy listener methods guard against null.
	 */
	DataHandlerAdaptor() {}
	
	protected DataHandlerAdaptor(DataAccessor dataAccessor) {
		this.dataAccessor = dataAccessor;
	}

	/**
	 * The support object uses this handler as the event source, which
	 * DataCoordinator.propertyChange relies on for its instanceof check.
	 */
	protected PropertyChangeSupport changes = new PropertyChangeSupport(this);
	protected DataAccessor dataAccessor = null;

	public CoordinateDataHandler getCoordinateDataHandler() {
		return null;
	}

	/**
	 * With no coordinate handler this returns null, which DataCoordinator.getData passes on as a
	 * null view.
	 */
	public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException {
		if (getCoordinateDataHandler() != null) {
			return getCoordinateDataHandler().getData(dvRequest);
		}
		return null;
	}

	public String getDataSourceName() {
		return dataAccessor.getDataSourceName();
	}

	public DataVariableList getNonDimensionalDataVariables() {
		if (getCoordinateDataHandler() != null) {
			// The result is all data variables minus the selection variables, e.g. variables
			// {time, depth, temp} with selection {time, depth} gives {temp}.
			DataVariableList dlist = (DataVariableList) getCoordinateDataHandler().getDataVariables().clone(); 
			DataVariableList sdlist = getCoordinateDataHandler().getSelectionDataVariables();

			dlist.removeAll(sdlist);
			return dlist;
		}
		return null; //this can be overriden	
	}

	public void init() throws DataException {
		// Returns at once when initialised is already true; otherwise nothing is done here.
		if (initialised) return;
	}

	public void cleanUp() {
		// With false as the old value and true as the new one, the values always differ, so
		// PropertyChangeSupport always delivers the event to registered listeners.
		changes.firePropertyChange("DATASOURCE_REMOVED", false, true);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		// Removing first means a listener added twice is still registered once and receives one
		// event per cleanUp.
		changes.removePropertyChangeListener("DATASOURCE_REMOVED", l);
		changes.addPropertyChangeListener("DATASOURCE_REMOVED", l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener("DATASOURCE_REMOVED", l);
	}


	public boolean assgingComponents(String[] vars) {
		return false;
	}

	@Override
	public Object getSymbolData(Object dataLayer) {
		return null;
	}

	@Override
	public void defineViewType(ViewTypable component) {
	}
	
	@Override
	public int getNumberRecords() throws DataException {
		// Requires getCoordinateDataHandler to return a non-null handler.
		return getCoordinateDataHandler().getNumberRecords();
	}
	
	@Override
	public ZArray getZArray(String variableName, int record) throws DataException {
		// When valid rejects the name, the first variable that getByDimension(3) picks from the
		// selection variables is tried instead; if that gives no arrays, control falls through to
		// the original name.
		if (!valid(variableName)) {
			DataVariableList dvl = getSelectionDataVariables().
				getByDimension(3);
			if (dvl == null || dvl.isEmpty()) {
				return null;
			}
			ZArray[][] za = getZArrays(dvl.firstElement().getName(), record);
			if (za != null && za.length > 0) {
				// Only the first element of the first row of the array grid is returned.
				return za[0][0];
			}
		} 
		ZArray[][] za = getZArrays(variableName, record);
		if (za != null && za.length > 0) {
			return za[0][0];
		}
		return null;	
	}
	
	@Override
	public boolean isGeographic() {
		return false;
	}
	
	@Override
	public boolean isVector(String varName) {
		return false;
	}
	
	@Override
	public boolean isScalar(String varName) {
		return false;
	}
	
	@Override
	public boolean isComposite(String varName) {
		return false;
	}

	@Override
	public boolean isGeographic(String varName) {
		if (getCoordinateDataHandler() != null) {
				// The per-variable answer comes from the coordinate convention, whereas the
				// no-argument isGeographic always returns false here.
				return getCoordinateDataHandler().getCoordConvention().isGeographic(varName);
		}
		return false;
	}

	@Override
	public boolean isTimeVarying(String varName) {

		if (getCoordinateDataHandler() != null) {
			try {
				return getCoordinateDataHandler().getCoordConvention().isTimeVarying(varName);
			} catch (DataException de) {
				error(de);
				return false;
			}
		}
		return false;
	}


	@Override	
	public boolean isVerticalResolved(String varName) {
		if (getCoordinateDataHandler() != null) {
			// A variable counts as vertically resolved exactly when the coordinate handler has a
			// vertical extent for it.
			if (getCoordinateDataHandler().getVerticalExtent(varName) != null) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override	
	public boolean isTimeVaryingZ(String varName) {
		if (getCoordinateDataHandler() != null) {
			return getCoordinateDataHandler().isTimeVaryingZ(varName);
		}
		return false;
	}
	

	@Override
	public boolean isTimeInRange(double time, String varname) throws DataException {
		// By default every time is accepted for every variable.
		return true;
	}
	
	@Override
	public BusyListener getBusyListener() {
		return dataAccessor != null ? dataAccessor.getBusyListener() : null;
	}
	
	@Override	
	public void setBusyListener(BusyListener busyListener) {
		if (dataAccessor != null) {
			dataAccessor.setBusyListener(busyListener);
		}
	} 
		
	/**
	 * Listens to each layer it manages: extras holds the managed layers and child holds the most
	 * recent child layer seen among them.
	 */
	protected class OrphanLayerManager implements DataLayerListener {
		Vector<DataLayerInterface> extras = null;
		DataLayerInterface child = null;

		public DataLayerInterface getChild()	{
			return child;
		}

		public OrphanLayerManager() {
			extras = new Vector<DataLayerInterface>();
		}

		/**
		 * Registering as listener lets later REMOVED and ADDED events keep extras current; child
		 * is replaced only when the added layer has one.
		 */
		public void addDataLayer(DataLayerInterface dl) {
			extras.add(dl);
			dl.addDataLayerListener(this);
			if (dl.hasChild()) {
				child = dl.getChild();
			}
		}

		@Override
		public void dataLayerChanged(DataLayerEvent e) {
			if (e.getID() == DataLayerEvent.REMOVED) {
				if (extras.contains(e.getDataLayer())) {
					extras.remove(e.getDataLayer());
					// When the removed layer carried a child and other layers remain, the child is
					// moved to the first remaining layer so it stays attached to one of them.
					if (e.getDataLayer().hasChild() && !extras.isEmpty()) {
						DataLayerInterface dl = e.getDataLayer().getChild();						
						extras.firstElement().setChild(dl);
					}
				}
			} else if (e.getID() == DataLayerEvent.ADDED) {
				//get the child
				if (e.getDataLayer().hasChild()) {
					// The new child is stored, then the other layers are cleared of their child, so
					// the child is not left attached to several layers.
					child = e.getDataLayer().getChild();
					// Layers are compared by identity, so only the layer from the event keeps its
					// child.
					for (int i = 0; i < extras.size(); i++) {
						if (extras.elementAt(i) != e.getDataLayer()) {
							extras.elementAt(i).setChild(null);
						}
					}
				}
				// The contains check keeps a layer from being listed twice when it was already
				// added through addDataLayer.
				if (!extras.contains(e.getDataLayer())) {
					extras.add(e.getDataLayer());
				}
			}
		}
		/**
		 * Visibility and edit events need no action here.
		 */
		@Override
		public void dataLayerVisibility(DataLayerEvent e) {
		}
		@Override
		public void dataLayerEditable(DataLayerEvent e) {
		}
		@Override
		public void dataLayerEditStarted(DataLayerEvent e) {
		}
		@Override
		public void dataLayerEditStopped(DataLayerEvent e) {
		}
		@Override
		public void dataLayerEditCancelled(DataLayerEvent e) {
		}
	}
}
