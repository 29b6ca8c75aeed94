/*
 * Abstract base for plot panels that show data layers backed by data handlers. Subclasses add and
 * remove datasets, variables and layers. This class keeps the managed layers in one list and finds
 * them by matching two things case-insensitively: the layer's handler data source name, and the
 * variable name that the requested variable resolves to through the handler. It also passes
 * hotspot events to registered listeners, filters variable names by an optional regular expression
 * and view types by an optional id, and holds the display and data projections and a line style
 * provider.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.event.HotspotEvent;
import au.jalrara.dmpl.plot.event.HotspotListener;
import au.jalrara.dmpl.plot.layers.ManagableDataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.DrawingContainer;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotPanel;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionIterator;
import au.jalrara.dmpl.proj.MapProjectable;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.ControlChangeListener;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.PropertyModel;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.event.ChangeEvent;

/**
 * Abstract Data Plot panel class. Uses datahandler to reference the data
 * 
 */
public abstract class DataPlotPanel extends PlotPanel implements ControlChangeListener, MapProjectable {
  /**
   * Created on the first addHotspotListener call, so it stays null until then; the methods that
   * read it check for null first.
   */
  protected Vector<HotspotListener> hotspotListener;

  // list of all data layers currently being managed
  protected java.util.ArrayList<DataLayerInterface> dataLayers = new ArrayList<DataLayerInterface>();
  /**
   * The value -1 means no view type filter; see acceptViewType.
   */
  protected int viewType = -1;
  /**
   * The projection the panel is displayed in, kept apart from the data projection held in
   * projection below.
   */
  protected MapProjection displayProjection;
  protected MapProjection projection = null;

  protected PlotLineStyleProvider plotLineStyleProvider = null;

  /**
   * Optional filter on variable names, used by acceptVar; null means every name is accepted.
   */
  Pattern varPattern = null;
  boolean negatePattern = false;

  public DataPlotPanel() {
    super();
  }

  public DataPlotPanel(boolean lift) {
    super(lift);
  }

  public DataPlotPanel(String title, boolean lift) {
    super(title, lift);
  }

  public DataPlotPanel(String title) {
    super(title);
  }

  public DataPlotPanel(String title, DrawingContainer da) {
    super(title, da);
  }

  abstract public void addDataset(DataChangeEvent e1);

  abstract public void removeDataset(DataChangeEvent e1);

  abstract public boolean addVariable(DataChangeEvent e1);

  abstract public boolean addVariable(DataChangeEvent e, PropertyModel pm);

  abstract public void addDataLayer(DataLayerInterface dl, int layer) throws PlotException;

  abstract public void removeDataLayer(DataLayerInterface dl) throws PlotException;

  abstract public void removeVariable(DataChangeEvent e1);

  abstract public void editVariable(DataChangeEvent e1);

  abstract public void selectVariable(DataChangeEvent e);

  abstract public void timeChanged(DataChangeEvent e1);

  abstract public void heightChanged(DataChangeEvent e1);

  // return the default plot region
  abstract public PlotRegion getDefaultPlotRegion();

  /**
   * Splits the variable on commas and sets the height on every matching layer for each part. Parts
   * are not trimmed, so "a, b" looks up " b" with its leading space.
   */
  protected void setHeight(DataHandler dataHandler, double height, String variable) throws DataException, PlotException {
    // need to handle multiple variables
    String[] vars = variable.split(",");
    for (int j = 0; j < vars.length; j++) {
      Vector<ManagableDataLayer> mdls = getDataLayers(vars[j], dataHandler);
      Enumeration en = mdls.elements();
      while (en.hasMoreElements()) {
        ManagableDataLayer mdl = (ManagableDataLayer) en.nextElement();
        if (mdl != null) {
          // set the height in the datalayer
          mdl.setHeight(height);
        }
      }
    }
  }

  public boolean hasDataLayers() {
    // A null list and an empty list both count as having no layers.
    if (dataLayers == null || dataLayers.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Returns the managed list itself, not a copy, so callers that change it change the panel's
   * layer list.
   */
  public java.util.ArrayList<DataLayerInterface> getDataLayers() {
    return dataLayers;
  }

  /**
   * Removes the layers from every plot region first, then clears the managed list, so neither
   * keeps layers the other has dropped.
   */
  public void removeAllDataLayers() {
    PlotRegionIterator preg = getPlotRegionIterator();

    while (preg.hasNext()) {
      preg.nextPlotRegion().removeAllDatalayers();
    }

    getDataLayers().removeAll(getDataLayers());
  }

  public void setAllDataLayerVisible(boolean b) {
    DataLayerInterface dl = null;
    for (int i = 0; i < dataLayers.size(); i++) {
      dl = dataLayers.get(i);
      dl.setVisible(b);
    }
  }

  /**
   * Counts only ManagableDataLayer entries. For example, a list holding two managable layers and
   * one other layer gives 2.
   */
  public int getCountDataLayers() {
    int j = 0;

    for (int i = 0; i < dataLayers.size(); i++) {
      DataLayerInterface dl = dataLayers.get(i);
      if (dl != null && dl instanceof ManagableDataLayer) {
        j++;
      }

    }

    return j;
  }

  /**
   * Get a count of Data Layers
   * 
   * @param variable
   * @param dataHandler
   * @return
   */
  public int getDataLayerCount(String variable, DataHandler dataHandler) {
    int j = 0;

    String tmpVar = null;
    // If the handler cannot resolve the variable, tmpVar stays null, equalsIgnoreCase(null)
    // returns false, and the count is 0.
    DataVariable dataVar = dataHandler.getVariable(variable);
    if (dataVar != null) {
      tmpVar = dataVar.getName();
    }

    for (int i = 0; i < dataLayers.size(); i++) {
      DataLayerInterface dl = dataLayers.get(i);
      if (dl != null && dl instanceof ManagableDataLayer) {
        ManagableDataLayer dataLayer = (ManagableDataLayer) dl;

        if (dataLayer.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName()) &&
            dataLayer.getVariable().equalsIgnoreCase(tmpVar)) {
          j++;
          continue;
        }

      }
    }

    return j;
  }

  /**
   * Find the DataLayer
   * 
   * @param variable
   * @param dataHandler
   * @return
   */
  protected ManagableDataLayer getDataLayer(String variable, DataHandler dataHandler) {
    // Returns the first layer in list order whose data source name and variable both match, or
    // null when none matches or when the lookup throws.
    boolean found = false;
    ManagableDataLayer dataLayer = null;

    String tmpVar = null;
    // An unresolved variable leaves tmpVar null, so no layer can match.
    DataVariable dataVar = dataHandler.getVariable(variable);
    if (dataVar != null) {
      tmpVar = dataVar.getName();
    }

    try {
      for (int i = 0; i < dataLayers.size(); i++) {
        DataLayerInterface dl = dataLayers.get(i);
        if (dl != null && dl instanceof ManagableDataLayer) {
          dataLayer = (ManagableDataLayer) dl;
          if (dataLayer.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName()) &&
              dataLayer.getVariable().equalsIgnoreCase(tmpVar)) {
            found = true;
            break;
          }

        }
      }

      // return the dataLayer
      if (found) {
        return dataLayer;
      }
    } catch (Exception e) {
      error(e, true);
      return null;
    }

    return null;
  }

  /**
   * Find the DataLayer
   * 
   * @param variable
   * @param dataHandler
   * @return
   */
  protected java.util.Vector<ManagableDataLayer> getDataLayers(String variable, DataHandler dataHandler) {
    // Collects every matching layer in list order. When nothing matches or the lookup throws, the
    // result is an empty Vector, never null.
    ManagableDataLayer dataLayer = null;
    java.util.Vector<ManagableDataLayer> matchingDLs = new Vector<ManagableDataLayer>();

    String tmpVar = null;
    DataVariable dataVar = dataHandler.getVariable(variable);
    if (dataVar != null) {
      tmpVar = dataVar.getName();
    }

    try {
      for (int i = 0; i < dataLayers.size(); i++) {
        DataLayerInterface dl = dataLayers.get(i);
        if (dl != null && dl instanceof ManagableDataLayer) {
          dataLayer = (ManagableDataLayer) dl;
          if (dataLayer.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName()) &&
              dataLayer.getVariable().equalsIgnoreCase(tmpVar)) {
            matchingDLs.add(dataLayer);
          }

        }
      }

      return matchingDLs;
    } catch (Exception e) {
      error(e, true);
    }

    return matchingDLs;
  }

  /**
   * Check if the variable exists.
   * 
   * @param dataHandler
   * @param variable
   * @return
   */
  public boolean doesVariableExist(DataHandler dataHandler, String variable) {
    // Accepts comma-separated names and is true as soon as one part has a layer. A part that
    // resolves to no variable returns false at once. For "a,b": if "a" has a layer, "b" is never
    // looked up; if "a" is unknown, the result is false whatever "b" would give.
    boolean found = false;
    if (dataHandler != null && valid(variable)) {

      // need to handle multiple variables
      String[] vars = variable.split(",");
      for (int j = 0; j < vars.length && !found; j++) {

        // Each part is looked up first by description name and then by plain name.
        DataVariable dataVar = dataHandler.getVariableByDescName(vars[j]);
        // not found by description, check by name as well
        if (dataVar == null) {
          dataVar = dataHandler.getVariableByName(vars[j]);
        }

        if (dataVar == null) {
          return false;
        }
        String tmpVar = dataVar.getName();

        for (int i = 0; i < dataLayers.size(); i++) {
          DataLayerInterface dl = dataLayers.get(i);
          if (dl instanceof ManagableDataLayer) {
            ManagableDataLayer mdl = (ManagableDataLayer) dl;

            if (mdl.getVariable().equalsIgnoreCase(tmpVar) && mdl.getDataHandler().getDataSourceName()
                .equalsIgnoreCase(dataHandler.getDataSourceName())) {
              found = true;
              break;
            }

          }
        }
      }
      return found;
    }
    return false;
  }

  /**
   * Check if the DataHandler exists
   * 
   * @param dataHandler
   * @return
   */
  public boolean doesDataHandlerExist(DataHandler dataHandler) {
    // Matches on the data source name alone, case-insensitively, so two handlers with the same
    // source name count as the same.
    boolean exists = false;

    for (int i = 0; i < dataLayers.size(); i++) {
      DataLayerInterface dl = dataLayers.get(i);
      if (dl != null && dl instanceof ManagableDataLayer) {
        ManagableDataLayer mdl = (ManagableDataLayer) dl;
        if (mdl.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName())) {
          exists = true;
          return exists;
        }

      }
    }

    return exists;
  }

  /**
   * Get all DataLayers which use the specific DataHandler
   * 
   * @param dataHandler
   * @return
   */
  protected java.util.Vector<ManagableDataLayer> getDataLayerByHandler(DataHandler dataHandler) {
    // Returns a new Vector of every managable layer whose handler has the same data source name;
    // it is empty when none does.
    java.util.Vector<ManagableDataLayer> v = new Vector<ManagableDataLayer>();

    for (int i = 0; i < dataLayers.size(); i++) {
      DataLayerInterface dl = dataLayers.get(i);
      if (dl != null && dl instanceof ManagableDataLayer) {
        ManagableDataLayer mdl = (ManagableDataLayer) dl;
        if (mdl.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName())) {
          v.add(mdl);
        }
      }
    }

    return v;
  }

  public void stateChanged(ChangeEvent e) {
  }

  /**
   * register a hotspot listener
   * 
   * @param l
   */
  public void addHotspotListener(HotspotListener l) {

    // The same listener is registered only once.
    if (hotspotListener == null) {
      hotspotListener = new Vector<HotspotListener>();
      hotspotListener.add(l);
    } else if (!hotspotListener.contains(l)) {
      hotspotListener.add(l);
    }
  }

  /**
   * unregister a hotspot listener
   * 
   * @param l
   */
  public void removeHotspotListener(HotspotListener l) {
    if (hotspotListener != null) {
      hotspotListener.remove(l);
    }
  }

  /**
   * Utility method to get the hotspot listener at the given index
   * 
   * @param i
   * @return
   */
  protected HotspotListener hospotListenerAt(int i) {
    return hotspotListener.elementAt(i);
  }

  /**
   * update the hotspot listeners with a hotspot event
   * 
   * @param hotspot
   * @param xy
   */
  protected void updateHotSpot(boolean hotspot, GeoPoint xy, Point screenp, IndexMap<String, Object> data) {
    // Without registered listeners, no event is built.
    if (hotspotListener == null) {
      return;
    }

    // One event object is shared by all listeners, which are called in registration order.
    HotspotEvent e = new HotspotEvent(this, hotspot, xy, screenp, data);

    // now update all the listeners
    for (int i = 0; i < hotspotListener.size(); i++) {
      hospotListenerAt(i).hotspotEventOccured(e);
    }
  }

  /**
   * Uses matches(), so the pattern must cover the whole name. With pattern "temp.*",
   * "temp_surface" is accepted and "sst" is rejected; when negated, the results swap. Without a
   * pattern, every name is accepted.
   */
  protected boolean acceptVar(String varname) {
    if (hasVarPatternFilter()) {
      if (negatePattern) {
        return !getVarPattern().matcher(varname).matches();
      }
      return getVarPattern().matcher(varname).matches();
    }

    return true;
  }

  /**
   * Any negative viewType accepts all types; otherwise only an exact match passes. With viewType
   * 2, vt 2 is accepted and vt 3 is rejected.
   */
  protected boolean acceptViewType(int vt) {
    if (this.viewType > -1) {
      if (this.viewType == vt) {
        return true;
      }
      return false;
    }

    return true;
  }

  public boolean hasVarPatternFilter() {
    if (varPattern != null) {
      return true;
    }
    return false;
  }

  public Pattern getVarPattern() {
    return this.varPattern;
  }

  public void setVarPattern(Pattern varPattern) {
    // This overload always clears the negate flag.
    setVarPattern(varPattern, false);
  }

  public void setVarPattern(Pattern varPattern, boolean negate) {
    this.varPattern = varPattern;
    this.negatePattern = negate;
  }

  public int getViewType() {
    return this.viewType;
  }

  public void setViewType(int viewType) {
    this.viewType = viewType;
  }

  public MapProjection getDisplayProjection() {
    return this.displayProjection;
  }

  public void setDisplayProjection(MapProjection displayProjection) {
    this.displayProjection = displayProjection;
  }

  /**
   * Returns the projection field, which holds the data projection, not the display projection.
   */
  public MapProjection getDataProjection() {
    return this.projection;
  }

  public void setDataProjection(MapProjection projection) {
    this.projection = projection;
  }

  public java.util.Vector<BusyListener> getBusyListener() {
    return busySupport.getBusyListener();
  }

  public PlotLineStyleProvider getPlotLineStyleProvider() {
    return plotLineStyleProvider;
  }

}
