/*
 * Abstract base for map layers that draw one variable from a DataHandler at a chosen record (time
 * index) and layer (depth index). The constructors only store their arguments, so init must run
 * before use; it calls setVariable, which resolves the variable, runs the subclass readData hook
 * and notifies listeners. setRecord, setLayer and setHeight change the selection, set requiresRead
 * and notify listeners, and setLayer and setHeight also call prepareData. Subclasses read the
 * protected fields directly, with requiresRead marking when data has to be read again.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.CoordinateDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.geom.readers.ShapeDataLayer;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Arrays;

import javax.swing.event.ChangeEvent;

/**
 * MapDataLayer.java
 * 
 * 
 * Abstract class to be extended to include data read from different sources - like 2D images,
 * lines, bathymetry etc
 * 
 */
public abstract class MapDataLayer extends ShapeDataLayer implements PropertyChangeListener,
    MapDataLayerInterface, ManagableDataLayer, ComputableExtents, Serializable {

  /**
   * Constructor
   * 
   * @param dataHandler
   * @param varName
   * @param record
   * @param layer
   * @param properties
   * @throws PlotException
   * @throws DataException
   */
  public MapDataLayer(DataHandler dataHandler, String varName, int record, int layer,
      UIProperties properties) throws PlotException, DataException {
    // Stores record and layer indices without reading anything. The time field keeps its default
    // of 0.0, and height stays NaN until getHeight works it out from the layer.
    this.dataHandler = dataHandler;
    this.record = record;
    this.layer = layer;
    this.varName = varName;
    this.properties = properties;
    this.csg = null;
    dvReq = new DataViewRequest();
  }

  /**
   * Stores time and height instead of indices, so record and layer keep the int default of 0. No
   * data is read until init.
   */
  public MapDataLayer(DataHandler dataHandler, String varName, double time, double height,
      UIProperties properties) throws PlotException, DataException {
    this.dataHandler = dataHandler;
    this.time = time;
    this.height = height;
    this.varName = varName;
    this.properties = properties;
    this.csg = null;
    dvReq = new DataViewRequest();
  }

  /**
   * Method used to initialise the data layer.
   * 
   */
  public void init() throws PlotException, DataException {
    // The variable lookup and the first readData happen here rather than in the constructors, so a
    // layer that never gets init has no dataVariable and no data.
    setVariable(this.varName);
  }

  public void setPropertyModel(PropertyModel propertyModel) {
    // Detaches from the previous model first, so the layer listens to only one model at a time.
    if (this.propertyModel != null) {
      this.propertyModel.removePropertyChangeListener(this);
    }
    this.propertyModel = propertyModel;
    propertyModel.addPropertyChangeListener(this);
  }

  public PropertyModel getPropertyModel() {
    return this.propertyModel;
  }

  public boolean doShow() {
    return show;
  }

  public void setVariable(String varName) throws PlotException, DataException {
    try {
      this.varName = varName;
      // The flag is set before the lookup, so the layer is already marked stale if the lookup
      // throws.
      requiresRead = true;
      // A null name skips the lookup and leaves dataVariable and unit as they were, but readData
      // and the notification still run.
      if (varName != null) {
        // The descriptive name is tried first, then the plain name. A non-null varName must match
        // one of them, or a DataException is thrown.
        dataVariable = dataHandler.getVariableByDescName(varName);
        if (dataVariable == null) {
          dataVariable = dataHandler.getVariableByName(varName);
        }
        if (dataVariable == null) {
          throw new DataException("The variable " + varName + " was not found in the file "
              + dataHandler.getDataSourceName());
        }
        unit = dataVariable.getUnits();
      }
      readData();
      // change flags passed on to the data layer listeners
      notifyDataLayerListeners(StateEvent.CHANGED);
    } catch (UnsupportedDataView udv) {
      // UnsupportedDataView from the subclass readData is rethrown wrapped, so callers only need
      // to handle DataException.
      throw new DataException(udv);
    }
  }

  public String getVariable() {
    return varName;
  }

  public double getHeight() throws DataException {
    // Height is worked out lazily and cached in the field, only while it is still NaN and the
    // layer is non-negative. With layer -1 it stays NaN.
    if (Double.isNaN(height) && layer >= 0)
      height =
          DataHandlerUtilities.getHeight(dataHandler, layer,
              (dataVariable != null ? dataVariable.getName() : null), record);
    return height;
  }

  public double getTime() throws DataException {
    // Unlike height, time is not cached and is looked up from the record on every call.
    return DataHandlerUtilities.getTime(dataHandler, record);
  }

  public DataHandler getDataHandler() {
    return dataHandler;
  }

  public UIProperties getUIProperties() {
    return properties;
  }

  public boolean isVariable(String var) {
    // Compares case-insensitively against the stored name only, not the descriptive name. A null
    // on either side gives false.
    if (varName != null && var != null)
      if (varName.equalsIgnoreCase(var)) {
        return true;
      }

    return false;
  }

  public void setRecord(int rec) throws PlotException, DataException {
    // An unchanged record returns without notifying. Unlike setLayer, nothing is prepared here, so
    // the reread is left to whatever checks requiresRead.
    if (record == rec) {
      return;
    }
    this.record = rec;
    this.requiresRead = true;
    notifyDataLayerListeners(StateEvent.CHANGED);
  }

  public void setLayer(int l) throws PlotException, DataException {
    // Depths come from the z array of the current record, with a negative record mapped to 0.
    // dataVariable must already be set by init or setVariable.
    ZArray zarray = dataHandler.getZArray(dataVariable.getName(), (record < 0 ? 0 : record));
    double heights[] = null;
    if (zarray != null) {
      heights = zarray.getHeights();
    }

    // Rejects a missing z array and any index past the end. For example, with 5 heights l=5 throws
    // and l=4 passes.
    if (heights == null || l >= heights.length) {
      throw new DataException("The specified height is invalid for the file "
          + dataHandler.getDataSourceName());
    }

    // Layer -1 on a time-varying-z variable always forces a reread, even if the layer is already
    // -1, because it skips the equality check below.
    if (l == -1 && dataHandler.isTimeVaryingZ(dataVariable.getName())) {
      this.layer = l;
      this.requiresRead = true;
      prepareData();
      notifyDataLayerListeners(StateEvent.CHANGED);
      return;
    }

    if (this.layer == l) {
      return;
    }

    // Keeps height in step with the chosen layer. With heights {0, 10, 20}, l=2 sets height 20,
    // and a negative l sets NaN.
    if (heights != null && l >= 0) {
      this.height = heights[l];
    } else {
      this.height = Double.NaN;
    }

    this.layer = l;
    this.requiresRead = true;
    prepareData();

    notifyDataLayerListeners(StateEvent.CHANGED);
  }

  public void setHeight(double height) throws PlotException, DataException {
    // The value is stored first. For time-varying z it drives the read itself. Otherwise it is
    // turned into a layer index, and setLayer then replaces it with that layer's height unless the
    // layer is unchanged, in which case the value passed in stays.
    this.height = height;
    if (dataHandler.isTimeVaryingZ(dataVariable.getName())) {
      this.requiresRead = true;
      prepareData();
      notifyDataLayerListeners(StateEvent.CHANGED);
    } else {
      setLayer(DataHandlerUtilities.getLayer(dataHandler, height, getVariable()));
    }
  }

  public Geometry getGeometry() {
    return csg;
  }

  public void setGeometry(Geometry g) {
    csg = g;
  }

  public double[] getValues(GeoPoint ij) {
    // The base returns no values; subclasses that support point queries override this.
    return null;
  }

  public String[] getValueNames() {
    return null;
  }

  public String[] getValueUnits() {
    // Always one element, and an empty string when no variable has been resolved.
    return new String[] {(dataVariable != null ? dataVariable.getUnits() : "")};
  }

  public String toString() {
    return "MapDataLayer: [var  " + getVariable() + " " + Arrays.toString(getValueUnits())
        + " datasource " + getDataHandler().getDataSourceName() + "]";
  }

  public boolean hasShapeTracking() {
    return false;
  }

  protected abstract void readGeometry() throws DataException;

  /**
   * Called by setVariable on every variable change. An UnsupportedDataView thrown here is wrapped
   * by the caller.
   */
  public abstract void readData() throws DataException, UnsupportedDataView;

  public boolean doesRequireRead() {
    // True from construction and after any record, layer, height or variable change.
    return requiresRead;
  }

  /**
   * No-op hooks; subclasses override them to react to change and property events.
   */
  public void stateChanged(ChangeEvent e) {}

  public void propertyChange(PropertyChangeEvent event) {}

  public int getRecord() {
    return record;
  }

  public int getLayer() {
    return layer;
  }

  public SamplePoints getSamplePoints() {
    return samplePoints;
  }

  public void setSamplePoints(SamplePoints samplePoints) {
    this.samplePoints = samplePoints;
  }

  public void setDisplayProjection(MapProjection proj) {
    this.displayProjection = proj;
  }

  public MapProjection getDisplayProjection() {
    return this.displayProjection;
  }

  public IndexedProperties getAttributes() {
    return attributes;
  }

  public void setAttributes(IndexedProperties a) {
    attributes = a;
  }

  /*******************************************************************************************************************
   * Instance variables
   **/
  protected DataHandler dataHandler = null;
  protected CoordinateDataHandler coordDataHandler = null;

  /**
   * Geometry returned by getGeometry; null until setGeometry is called.
   */
  protected Geometry csg = null;
  protected double[][] drawXcoords = null;
  protected double[][] drawYcoords = null;


  protected DataVariable dataVariable = null;
  protected String varName = null;
  protected String unit = null;

  protected int record;
  /**
   * Depth index into the variable's z array. -1 is accepted for variables whose z varies with
   * time.
   */
  protected int layer;

  protected double time;
  /**
   * NaN means not yet resolved; getHeight fills it in lazily.
   */
  protected double height = Double.NaN;

  protected UIProperties properties;
  /**
   * A fresh request object is created in each constructor.
   */
  protected DataViewRequest dvReq = null;

  /*
   * Flag to denote whether the data needs to be read
   */
  protected boolean requiresRead = true;
  /**
   * Returned by doShow; starts true and is not changed in this class.
   */
  protected boolean show = true;
  protected PropertyModel propertyModel = null;

  protected Color plotColour = null;

  protected IndexedProperties attributes = null;
  protected SamplePoints samplePoints;

  protected MapProjection displayProjection;
}
