/*
 * Recognises underway column files by the convention entry in their info section and finds track
 * points nearest a position or a time. getSymbolData wires plot layers together: each map,
 * section, time-series or profile layer is registered in an inherited per-class manager map, map
 * layers gain a waypoint child, and section layers gain a section waypoint child copied from that
 * map child. The map branch stores the map layer in mapDataLayer, which the section branch reads,
 * so a map layer must pass through getSymbolData before any section layer; otherwise the resulting
 * exception is caught and only reported through error.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.accessors.ColumnFileAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.plot.layers.MapDataLayerInterface;
import au.jalrara.dmpl.plot.layers.ProfileDataLayer;
import au.jalrara.dmpl.plot.layers.SectionPointDataLayer;
import au.jalrara.dmpl.plot.layers.SectionWayPointDataLayer;
import au.jalrara.dmpl.plot.layers.TSDataLayer;
import au.jalrara.dmpl.plot.layers.WayPointDataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PointValueDataLayer;
import au.jalrara.dmpl.proj.LatLong;

/**
 * A data type 'front-end' for Underway data.
 */
public class UnderwayDataHandler extends PointColumnDataHandler implements SparseDataHandler {

  private boolean timeValuesSet = false;

  /**
   * Last map layer that received a waypoint child; the section branch reads its child's hot spots
   * and shape reader.
   */
  PointValueDataLayer mapDataLayer;

  /**
   * Constructor
   * 
   * @param dataAccessor accessor to allow the Handler to access the data variables.
   */
  public UnderwayDataHandler(DataAccessor dataAccessor) {
    super(dataAccessor);
  }

  /**
   * Returns a one-element array with the index of the nearest track point, or null when none lies
   * strictly inside the tolerance; distance is plain squared difference in longitude and latitude,
   * and the record argument is not used.
   */
  public int[] findTrackPoint(LatLong ll, double tol, int record) {
    int[] ti = null;
    // Slow algorithm
    double lon = ll.getLongitude();
    double lat = ll.getLatitude();
    // Comparing squared distances against tol squared avoids a square root; for tol 0.1 the limit
    // is 0.01, so a point at dx 0.06, dy 0.08 gives d 0.01 and is rejected because the test is
    // strict.
    double lastDist = tol * tol; // Initialize to tolerance

    GeoPolyline pl = getTrackGeometry(-1);

    // Simple (i.e. slow) search
    for (int j = 0; j < pl.npoints; j++) {
      double dx = pl.xpoints[j] - lon;
      double dy = pl.ypoints[j] - lat;
      double d = dx * dx + dy * dy;
      if (d < lastDist) {
        lastDist = d;
        ti = new int[] {j};
      }
    }

    return ti;
  }

  /**
   * Translate the time into an index and return it.
   * 
   */
  public int findTrackPoint(double time, double tol) {
    int ti = -1; // Index of track point we're referring to
    try {
      double lastDiff = tol;
      // Get list of track times and find the closest value.
      double[] t = getTimes();
      for (int j = 0; j < t.length; j++) {
        double d = Math.abs(t[j] - time);
        if (d < lastDiff) {
          lastDiff = d;
          ti = j;
        }
      }
    } catch (DataException de) {
      // The failure is only reported; the method still returns -1.
      error(de);
    }
    return ti;
  }

  /**
   * Return true if the metadata and variable names passed indicate the type of this Handler.
   * 
   * @param dataAccessor access to data for this Handler.
   * @return true if the Handler can use the data.
   */
  public static boolean isValidType(DataAccessor dataAccessor) {
    boolean isValid = false;

    // Check the convention
    ColumnFileAccessor da = (ColumnFileAccessor) dataAccessor;
    String convention = da.getValue("info", "convention");

    // Check for correct convention
    if (convention != null && convention.trim().toLowerCase().startsWith("cmr/columnfile/underway")) {
      isValid = true;
    }
    return isValid;
  }

  @Override
  public boolean hasMultipleDatasets() {
    return false;
  }

  @Override
  public Object getSymbolData(Object dataLayer) {
    if (!(dataLayer instanceof DataLayerInterface)) {
      throw new IllegalArgumentException("Parameter datalayer must be of type DataLayerInterface!");
    }
    DataLayerInterface dl = (DataLayerInterface) dataLayer;
    PlotRegion plotRegion = dl.getPlotRegion();
    if (dl instanceof MapDataLayerInterface) {
      try {
        OrphanLayerManager orphanLayerManager = orphanLayerManagerMap
            .get(MapDataLayerInterface.class);
        // The first map layer creates and registers the manager; later map layers get a new
        // waypoint child and replace mapDataLayer only while the manager's extras are empty. Every
        // map layer is added to the manager either way.
        if (orphanLayerManager == null) {
          orphanLayerManager = new OrphanLayerManager();
          dl.setChild(new WayPointDataLayer(this, plotRegion, dl));
          orphanLayerManagerMap.put(MapDataLayerInterface.class, orphanLayerManager);
          // This cast assumes every map layer passed here is a PointValueDataLayer.
          mapDataLayer = (PointValueDataLayer) dl;
        } else if (orphanLayerManager.extras.isEmpty()) {
          dl.setChild(new WayPointDataLayer(this, plotRegion, dl));
          mapDataLayer = (PointValueDataLayer) dl;
        }
        orphanLayerManager.addDataLayer(dl);
      } catch (Exception e) {
        error("getSymbolData", e);
      }
    } else if (dl instanceof SectionPointDataLayer) {
      try {
        // Built before the manager lookup, copying hot-spot indices and the shape reader from the
        // map layer's waypoint child, so both views refer to the same points.
        SectionWayPointDataLayer swpdl = new SectionWayPointDataLayer(this, plotRegion);
        swpdl.setHotSpotsIndices(((WayPointDataLayer) mapDataLayer.getChild()).getHotSpotsIndices());
        swpdl.setShapeReader(((WayPointDataLayer) mapDataLayer.getChild()).getShapeReader());
        OrphanLayerManager orphanLayerManager = orphanLayerManagerMap
            .get(SectionPointDataLayer.class);
        if (orphanLayerManager == null) {
          orphanLayerManager = new OrphanLayerManager();
          dl.setChild(swpdl);
          orphanLayerManagerMap.put(SectionPointDataLayer.class, orphanLayerManager);
        } else if (orphanLayerManager.extras.isEmpty()) {
          OrphanLayerManager mapOrphanLayerManager = orphanLayerManagerMap
              .get(MapDataLayerInterface.class);
          // A section child is attached to a later section layer only when the map manager exists;
          // without it the layer is neither given a child nor registered.
          if (mapOrphanLayerManager == null) {
            error("mapOrphanLayerManager cannot be nulll");
            return null;
          } else {
            dl.setChild(swpdl);
          }
        }
        orphanLayerManager.addDataLayer(dl);
      } catch (Exception e) {
        error("getSymbolData", e);
      }

    } else if (dl instanceof TSDataLayer) {

      try {
        // Time-series layers get no child; they are only registered in their class's manager,
        // which is created on first use.
        OrphanLayerManager orphanLayerManager = orphanLayerManagerMap.get(TSDataLayer.class);
        if (orphanLayerManager == null) {
          orphanLayerManager = new OrphanLayerManager();
          orphanLayerManagerMap.put(TSDataLayer.class, orphanLayerManager);
        } else {
          orphanLayerManager.extras.isEmpty();
        }
        orphanLayerManager.addDataLayer(dl);

      } catch (Exception e) {
        error("getSymbolData", e);
      }

    } else if (dl instanceof ProfileDataLayer) {

      try {
        // Profile layers are handled like time-series layers: registered only, with no child
        // attached.
        OrphanLayerManager orphanLayerManager = orphanLayerManagerMap.get(ProfileDataLayer.class);
        if (orphanLayerManager == null) {
          orphanLayerManager = new OrphanLayerManager();
          orphanLayerManagerMap.put(ProfileDataLayer.class, orphanLayerManager);
        } else {
          orphanLayerManager.extras.isEmpty();
        }
        orphanLayerManager.addDataLayer(dl);

      } catch (Exception e) {
        error("getSymbolData", e);
      }
    }
    return null;
  }

}
