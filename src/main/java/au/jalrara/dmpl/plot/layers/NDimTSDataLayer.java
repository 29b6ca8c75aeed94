package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.CoordinateDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotLineStyle;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Base for time-series layers holding one data vector per sample point, each stored as
 * data[vector][time]. Subclasses fill data in readData.
 */
public abstract class NDimTSDataLayer extends TSDataLayer {

  protected transient CoordinateDataHandler coordDataHandler = null; // data handler

  protected int layer; // z layer

  protected boolean invertedDimensions = true;
  
  // *******************  TRANSIENT - NEED TO BE RE-GENERATED ON DESERIALIZATION ***********************

  protected transient double[][]data = null; // one data vector per sample point, indexed by time

  public NDimTSDataLayer(DataHandler dataHandler, String variable,
      SamplePoints samplePositions, Color plotColour, int layer,
      AxisExtent axisExtent, UIProperties props) throws DataException,
      PlotException {
    super(dataHandler, variable, samplePositions, plotColour, axisExtent, props);

    // Set before setVariable so the first readData uses the variable's own orientation.
    invertedDimensions = DataHandlerUtilities.isDimsInverted(dataHandler, variable);

    // This must be set before setVariable, which looks the variable up through it and then reads
    // the data.
    this.coordDataHandler = dataHandler.getCoordinateDataHandler();
    this.layer = layer;
   
    setVariable(variable);
        

   
  }

  public NDimTSDataLayer(DataHandler dataHandler, String variable,
      SamplePoints samplePositions, Color plotColour, int layer,
      AxisExtent axisExtent, UIProperties props,
      PlotLineStyleProvider plsProvider) throws DataException, PlotException {
    super(dataHandler, variable, samplePositions, plotColour, axisExtent, props,
        plsProvider);

    invertedDimensions = DataHandlerUtilities.isDimsInverted(dataHandler, variable);

    this.coordDataHandler = dataHandler.getCoordinateDataHandler();
    this.layer = layer;
    
    setVariable(variable);

  }

  @Override
  public void setPropertyModel(PropertyModel propertyModel) {
    super.setPropertyModel(propertyModel);
  }

  @Override
  public int getLayer() {
    return layer;
  }


  @Override
  public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
    PlotLineStyle pls = null;

    // Nothing is drawn until data, a non-negative layer, times and sample points are all present.
    if (data == null)
      return;
    
    if(layer < 0)
      return;

    if (dataTimes == null)
      return;
    
    if(samplePoints == null)
      return;

    GeoPoint[] sPointsLocations = samplePoints.getPoints();

    Color origColor = g.getColor();

    if (plotLineStyleProvider == null) // never allow styles to be null
      pls = getDefaultLineStyle();
    else
      pls = plotLineStyleProvider.getPlotLineStyle(dv);

    if (plotLineStyleProvider != null && plotLineStyleProvider.hasMultipleSamplePoints()) {

      lineData = pls.getLineData(); // note that the plot line style here does not
      // contain subset information, it is only used to create PLS subset

      // for each data vector
      for (int i = 0; i < data.length; i++) {

        // Sample point i belongs to data vector i, so the points array needs at least data.length
        // entries.
        GeoPoint sPt = sPointsLocations[i];
        if (sPt == null)
          continue; // skip - this point is not plottable

        PlotLineStyle tempPls = pls.getSubset(sPt);

        // Points with no style subset are not drawn.
        if (tempPls == null)
          continue;

        g.setColor(pls.getSubset(sPt).getAxisColour());

        // special case where a vector has a single value: plot it as a symbol
        if (data[i].length == 1) {
          prg.drawSymbols(g, dataTimes, data[i], 1,
              Symbols.getStandardSymbol(Symbols.FILLED_CIRCLE), 8f);
          continue;

        }
        Draw.setStroke(g, 1f, lineData);

        // Each vector of more than one value is drawn with dataTimes.length points, so it must be at
        // least that long.
        prg.drawPolyline(g, dataTimes, data[i], dataTimes.length);

      }
    } else {

      g.setColor(pls.getAxisColour());

      for (int i = 0; i < data.length; i++) {

        // In this branch, a single-value vector gets only a symbol and no polyline.
        if (data[i].length == 1) {

          prg.drawSymbols(g, dataTimes, data[i], 1, Symbols
              .getStandardSymbol(Symbols.FILLED_CIRCLE), 8f);
        } else {

          prg.drawPolyline(g, dataTimes, data[i], dataTimes.length);
        }

      }
    }

    // Restore the caller's colour so later layers are unaffected.
    g.setColor(origColor);

  }

  /**
   * Min and max over the finite values only; NaN and infinities are skipped. Every row is scanned
   * to the length of data[0]. Returns null when there is no data or no finite value. For example,
   * {2, NaN, 7} gives 2..7 before rounding.
   */
  public AxisExtent computeYAxisExtent() {

    double l = -0.5;
    double u = 0.5;
    boolean allNaN = true;
    boolean first = true;

    if (data == null)
      return null;

    for (int i = 0; i < data.length; i++) {
      for (int j = 0; j < data[0].length; j++) {
        if (Double.isNaN(data[i][j]) || Double.isInfinite(data[i][j]))
          continue;

        if (first == true) {
          l = data[i][j];
          u = data[i][j];
          first = false;
        } else {
          if (data[i][j] < l)
            l = data[i][j];
          if (data[i][j] > u)
            u = data[i][j];
        }
        allNaN = false;

      }
    }

    if (allNaN)
      return null;

    return PlotUtilities.roundExtent(new AxisExtent(l, u));
  }

  /**
   * Sets the elevation layer of interest and re-reads the data.
   * 
   * @param layer
   * @throws PlotException
   * @throws DataException
   */
  public void setLayer(int layer) throws PlotException, DataException {

    // The layer is stored first so the re-read uses it.
    this.layer = layer;

    try {
      readData();
    } catch (UnsupportedDataView ev) {
      throw new PlotException(ev);
    }
  }

  /**
   * Sets the variable of interest, looked up by its descriptive name or else by its name,
   * and re-reads the data.
   * 
   * @param variable
   * @throws PlotException
   * @throws DataException
   */
  public void setVariable(String variable) throws PlotException, DataException {

    // dv stays null if neither lookup matches, and readData still runs.
    dv = coordDataHandler.getVariableByDescName(variable);

    if (dv == null) // fall back to the plain variable name
      dv = coordDataHandler.getVariableByName(variable);

    try {
      readData();
    } catch (UnsupportedDataView ev) {
      throw new PlotException(ev);
    }

  }

 /**************************************************************************************************
  * Method: getValueAt
  * <p>
  * Description: Returns the value at a record and an index
  * 
  * @param record
  * @param index
  * @return the value if in range, 0 if the range is exceeded, Double.NaN if there is no data
  */
  @Override
  public double getValueAt(int record, int index) {
    // data is indexed [vector][time], so index selects the vector and record selects the time.
    double value = 0;
    try {
      if (data == null)
        return Double.NaN;
      value = data[index][record];
    } catch (ArrayIndexOutOfBoundsException ex) {
      System.out.println("value not in range");
    }
    return value;
  }

  @Override
  public boolean containsData() {

    return data != null;

  }

  @Override
  public int getVectorComponent() {
    return -1;
  }

}
