/*
 * Singleton that builds the map layer matching a DataHandler's runtime type. getMapDataLayer tests
 * the handler against a chain of instanceof branches, with a nested chain for column-file
 * handlers, and hands off to a private create method for the chosen layer class. Colour-mapped
 * layers get a ColourAxis built from a named ColourTable. A handler that matches no branch, or a
 * creation that throws PlotException or DataException, produces null, with the exception logged.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.ColourTable;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.CTDDataHandler;
import au.jalrara.dmpl.data.handlers.ColumnFileDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.MooringDataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockCTDDataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockMooringDataHandler;
import au.jalrara.dmpl.data.handlers.NDimDataHandler;
import au.jalrara.dmpl.data.handlers.NetCDFImageDataHandler;
import au.jalrara.dmpl.data.handlers.ShapeFileDataHandler;
import au.jalrara.dmpl.data.handlers.SparseCFFDataHandler;
import au.jalrara.dmpl.data.handlers.SparseDataHandler;
import au.jalrara.dmpl.data.handlers.UnderwayDataHandler;
import au.jalrara.dmpl.data.handlers.XYZDataHandler;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PointValueDataLayer;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;

public class MapDataLayerFactory extends Loggable {

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static MapDataLayerFactory factory = null;


  /**
   * Private, so instances come only from getInstance.
   */
  private MapDataLayerFactory() {}


  public static MapDataLayerFactory getInstance() {
    if (factory == null) {
      factory = new MapDataLayerFactory();
    }
    return factory;
  }


  /**
   * The first matching branch wins, so a handler type listed earlier takes precedence over a later
   * one it also extends. plotLineStyleProvider reaches only the N-dimensional layer, and
   * plotColour reaches only the column-file and shape-file creators.
   */
  public ManagableDataLayer getMapDataLayer(DataHandler dataHandler, String variable, double time,
      double height, UIProperties props, Color plotColour,
      PlotLineStyleProvider plotLineStyleProvider) {
    ManagableDataLayer mapDataLayer = null;

    try {
      if (dataHandler instanceof NetCDFImageDataHandler) {
        mapDataLayer = createImageDataLayer(variable, dataHandler, props);
      } else if (dataHandler instanceof NDimDataHandler) {
        mapDataLayer =
            createNDimDataLayer(variable, time, height, dataHandler, props, plotLineStyleProvider);
      } else if (dataHandler instanceof ColumnFileDataHandler) {
        // Inside the column-file family, underway and sparse handlers both get the point-value
        // layer, SparseCFF gets the overload that also takes time and height, and any other column
        // handler gets a ColumnMapDataLayer.
        if (dataHandler instanceof UnderwayDataHandler) {
          mapDataLayer = createSparseDataLayer(variable, dataHandler, props);
        } else if (dataHandler instanceof SparseDataHandler) {
          mapDataLayer = createSparseDataLayer(variable, dataHandler, props);
        } else if (dataHandler instanceof CTDDataHandler) {
          mapDataLayer = createCTDDataLayer(variable, time, height, dataHandler, props, plotColour);
        } else if (dataHandler instanceof MultiBlockCTDDataHandler) {
          mapDataLayer = createCTDDataLayer(variable, time, height, dataHandler, props, plotColour);
        } else if (dataHandler instanceof MooringDataHandler) {
          mapDataLayer =
              createMooringDataLayer(variable, time, height, dataHandler, props, plotColour);
        } else if (dataHandler instanceof MultiBlockMooringDataHandler) {
          mapDataLayer =
              createMooringDataLayer(variable, time, height, dataHandler, props, plotColour);
        } else if (dataHandler instanceof SparseCFFDataHandler) {
          mapDataLayer = createSparseDataLayer(variable, time, height, dataHandler, props, plotColour);
        } else {
          mapDataLayer = createColumnMapDataLayer(variable, time, height, dataHandler, props, plotColour);
        }

      } else if (dataHandler instanceof ShapeFileDataHandler) {
        mapDataLayer = createSFFDataLayer(variable, time, height, dataHandler, props, plotColour);
      } else if (dataHandler instanceof XYZDataHandler) {
        // XYZ handlers go through createSparseNDimDataLayer, which yields null for a non-scalar
        // variable.
        mapDataLayer = createSparseNDimDataLayer(variable, dataHandler, props);
      } else if (dataHandler instanceof SparseDataHandler) {
        // Reached only by a SparseDataHandler that is not a column-file handler, since column-file
        // ones were handled above.
        mapDataLayer = createSparseDataLayer(variable, dataHandler, props);
      }
    } catch (PlotException | DataException e) {
      // The failure is logged and a null layer is returned.
      error("getMapDataLayer", e, true);
    }

    // Null when nothing matched or creation failed, so callers must check.
    return mapDataLayer;

  }

  /**
   * Builds a contour, colour-map or vector layer depending on whether the variable is scalar and
   * whether props asks for a contour plot.
   */
  private MapDataLayer createNDimDataLayer(String varName, double time, double height,
      DataHandler dataHandler, UIProperties props, PlotLineStyleProvider plotLineStyleProvider)
      throws DataException, PlotException {
    MapDataLayer mapDataLayer = null;

    String colourTableName = "Purple to Red";

    int record = 0;
    // NaN time or height falls back to record 0 or layer 0. Otherwise the value is turned into an
    // index by the utilities.
    if (!Double.isNaN(time)) {
      record = DataHandlerUtilities.getRecord(dataHandler, time);
    }

    int layer = 0;
    if (!Double.isNaN(height)) {
      // The cast holds because this method is only reached from the NDimDataHandler branch.
      layer = DataHandlerUtilities.getLayer((NDimDataHandler) dataHandler, height, varName);
    }
    if (dataHandler.isScalar(varName)) {
      if (props.isContourPlot()) {
        mapDataLayer =
            new ContourMapDataLayer(dataHandler, varName, record, layer, props, plotLineStyleProvider);
      } else {
        // The colour map uses the "Purple to Red" table with the same ColourAxis arguments as the
        // point-value and underway layers.
        mapDataLayer =
            new ColourMapDataLayer(dataHandler, varName, record, layer, new ColourAxis(new AxisExtent(
                -1.0, -1.0), new ColourTable(colourTableName), 0, false, true), props);
      }
    } else {
      mapDataLayer = new VectorMapDataLayer(dataHandler, varName, record, layer, props);
    }

    return mapDataLayer;
  }

  private MapDataLayer createSparseNDimDataLayer(String varName, DataHandler dataHandler,
      UIProperties props) throws DataException, PlotException {
    MapDataLayer mapDataLayer = null;
    String colourTableName = "Purple to Red";
    // Sets the image-plot flag on the caller's props object before deciding anything, so the
    // change persists even when null is returned.
    props.setImagePlot(true);

    // Only scalar variables get a layer; otherwise the method returns null.
    if (dataHandler.isScalar(varName)) {
      mapDataLayer =
          new UnderwayMapDataLayer(dataHandler, varName, 0.0, 0.0, new ColourAxis(new AxisExtent(-1.0, -1.0),
              new ColourTable(colourTableName), 0, false, true), props);
    }

    return mapDataLayer;
  }


  private MapDataLayer createColumnMapDataLayer(String varName, double time, double height,
      DataHandler dataHandler, UIProperties props, Color plotColour) throws DataException,
      PlotException {
    MapDataLayer mapDataLayer = null;

    // Passes time and height straight through; no record or layer lookup happens here.
    mapDataLayer = new ColumnMapDataLayer(dataHandler, varName, time, height, props, plotColour);

    return mapDataLayer;
  }

  /**
   * Takes no time, height or colour, and builds a PointValueDataLayer with a "Purple to Red"
   * ColourAxis.
   */
  private ManagableDataLayer createSparseDataLayer(String varName, DataHandler dataHandler,
      UIProperties props) throws DataException, PlotException {
    ManagableDataLayer mapDataLayer = null;

    String colourTableName = "Purple to Red";

    mapDataLayer =
        new PointValueDataLayer(dataHandler, varName, props, new ColourAxis(new AxisExtent(-1.0, -1.0),
            new ColourTable(colourTableName), 0, false, true));

    return mapDataLayer;
  }

  private MapDataLayer createUnderwayDataLayer(String varName, double time, double height,
      DataHandler dataHandler, UIProperties props) throws DataException, PlotException {
    MapDataLayer mapDataLayer = null;

    String colourTableName = "Purple to Red";

    mapDataLayer =
        new UnderwayMapDataLayer(dataHandler, varName, time, height, new ColourAxis(new AxisExtent(
            -1.0, -1.0), new ColourTable(colourTableName), 0, false, true), props);

    return mapDataLayer;
  }

  private MapDataLayer createCTDDataLayer(String varName, double time, double height,
      DataHandler dataHandler, UIProperties props, Color plotColour) throws DataException,
      PlotException {
    return new CTDMapDataLayer(dataHandler, varName, time, height, props, plotColour);
  }

  private MapDataLayer createMooringDataLayer(String varName, double time, double height,
      DataHandler dataHandler, UIProperties props, Color plotColour) throws DataException,
      PlotException {
    return (new MooringMapDataLayer(dataHandler, varName, time, height, props, plotColour));
  }

  /**
   * plotColour is accepted but only handler, variable, time, height and props are passed to the
   * shape-file layer.
   */
  private MapDataLayer createSFFDataLayer(String varName, double time, double height, DataHandler dataHandler, UIProperties props,
                                          Color plotColour) throws DataException,
                                          PlotException {
    return (new ShapeFileMapDataLayer(dataHandler, varName, time, height, props));
  }
                                          
  /**
   * Overload of the point-value creator above, chosen by its extra time, height and colour
   * parameters, that builds a SparseMapDataLayer instead.
   */
  private MapDataLayer createSparseDataLayer(String varName, double time, double height, DataHandler dataHandler, UIProperties props,
                                          Color plotColour) throws DataException,
                                          PlotException {
    return (new SparseMapDataLayer(dataHandler, varName, time, height, props));
  }
                                          
                                          
  private MapDataLayer createImageDataLayer(String variable, DataHandler dataHandler,
      UIProperties props) throws DataException, PlotException {

    // Record and layer are fixed at 0, and the axis uses the "Red, White and Blue" table with its
    // fourth argument true, unlike the other colour axes here.
    return new HandlerImageMapDataLayer(dataHandler, variable, 0, 0, new ColourAxis(new AxisExtent(
        -1.0, -1.0), new ColourTable("Red, White and Blue"), 0, true, true), props);
  }
}
