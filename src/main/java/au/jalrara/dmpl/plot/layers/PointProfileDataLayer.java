/*
 * Draws one value of sparse data as a dashed horizontal line across the full plot width, at the
 * first height of the variable's Z array, with a symbol at each end. The line is coloured from a
 * ColourAxis when the property model is a ColourPropertyModel, otherwise from plotColour. readData
 * loads the whole data vector once from a SparseDataHandler and refreshes the heights for the
 * current record. drawData and getValueAt index that vector by record. The layer listens to the
 * property model and updates the colour axis on its changes.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.SparseDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

public class PointProfileDataLayer extends MooringProfileDataLayer {
  
  protected PropertyModel propertyModel;
  protected ColourAxis colourAxis;

  public PointProfileDataLayer(DataHandler dataHandler, String variable,
      SamplePoints positions, PropertyModel propertyModel, double time,
      AxisExtent axisExtent, UIProperties props) throws DataException, PlotException {
    super(dataHandler, variable, positions, null, time, axisExtent, props);

    this.propertyModel = propertyModel;
    this.propertyModel.addPropertyChangeListener(this);

    // readData casts the handler to SparseDataHandler, so any other handler is rejected here.
    if (!(dataHandler instanceof SparseDataHandler))
      throw new IllegalArgumentException("DataHandler must be of type 'SparseDataHandler'");

    this.dataHandler = dataHandler;
    
    // For any other model colourAxis stays null: propertyChange then ignores events, and drawData
    // falls back to plotColour.
    if(propertyModel instanceof ColourPropertyModel)
      this.colourAxis = new ColourAxis(
          ((ColourPropertyModel)propertyModel).getColourAxis(),
          new ColourTable(((ColourPropertyModel)propertyModel).getColourTableName()), 0, false, true);
    
  }

  
  @Override
  public void readData() throws UnsupportedDataView, DataException {

    // only read data if not already loaded
    if (data == null)
      data = (double[])((SparseDataHandler) dataHandler).getData(dv.getName(),-1);
        
    // Heights are fetched again on every call so they follow the current record; without a Z array
    // they are cleared.
    ZArray zarray = dataHandler.getZArray(getVariable(), getRecord());

    if (zarray == null) {
      dataHeights = null;
      return;
    }

    if (dataHeights == null) {
      dataHeights = new double[1][];
      dataHeights[0] = dataHandler.getZArray(getVariable(), getRecord())
          .getHeights();
    } else
      dataHeights[0] = zarray.getHeights();
  }

  @Override
  public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {

    if (data == null)
      return;

    try {
      // Heights may still be missing if readData found no Z array, so they are fetched again here,
      // and drawing stops if there is still none.
      if (dataHeights == null) {
        ZArray zarray = dataHandler.getZArray(getVariable(), getRecord());
        if (zarray == null)
          return;
        dataHeights = new double[][] { zarray.getHeights() };
      }
    } catch (DataException de) {
      throw new PlotException(de);
    }

    if (symbol == null)
      symbol = Symbols.getStandardSymbol(Symbols.FILLED_DIAMOND);

    if (prg == null)
      return;

    Color origColor = g.getColor();

    // The colour comes from the value at the current record, e.g. data[3] when getRecord() is 3.
    if(colourAxis!= null)
      g.setColor(colourAxis.getColour(data[getRecord()]));
    else 
      if(plotColour != null)
        g.setColor(plotColour);
    
    float[] x = new float[2];
    float[] y = new float[2];

    GeoExtent bounds = prg.getExtent();

    // Only dataHeights[0][0] is used, and the line runs from the extent's minimum x to its maximum
    // x at that height.
    GeoPoint p = prg.toScreen(new GeoPoint(bounds.getMinX(), dataHeights[0][0]));
    x[0] = (float) p.getX();
    y[0] = (float) p.getY();
    Draw.symbol(g, symbol, x[0], y[0], symbolSize);

    p = prg.toScreen(new GeoPoint(bounds.getMaxX(), dataHeights[0][0]));
    x[1] = (float) p.getX();
    y[1] = (float) p.getY();
    Draw.symbol(g, symbol, x[1], y[1], symbolSize);

    Draw.setStroke(g, 1f, Draw.LS_DASHED);

    Draw.line(g, x[0], y[0], x[1], y[1]);

    // The stroke goes back to solid so later drawing on this Graphics isn't dashed.
    Draw.setStroke(g, 1f, Draw.LS_SOLID);

    g.setColor(origColor);
  }


  @Override
  public void propertyChange(PropertyChangeEvent event) {

    if(colourAxis == null)
      return;
    
    // Names are compared ignoring case; handled and unhandled events alike end in markAsDirty.
    if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.extent")) {

      try{
        colourAxis.setAxisExtent((AxisExtent)event.getNewValue());
      } catch(PropertyVetoException e) {
        // A vetoed extent is reported through error, and the old extent stays.
        this.error(e, true);
      }

    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.map.auto.scaling")) {
      // auto scaling does not change the colour axis
    }
    else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.table")) {
      colourAxis.setColourTable(new ColourTable(event.getNewValue().toString()));

    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.inverted")) {
      colourAxis.setInverted(((Boolean) event.getNewValue()).booleanValue());
    }
    
    markAsDirty();

  }

  @Override
  public double getValueAt(int layer) {
    // The two-argument form reads data[index], so this returns the value at the current record
    // whatever layer is passed.
    return getValueAt(layer, getRecord());
  }
  
  @Override
  public double getValueAt(int layer, int index) {
    if(data == null)
      return Double.NaN;
    
    // Indices outside the data give NaN rather than an exception.
    if((index  >= data.length) || (index < 0)){
      return Double.NaN;
    }
    return data[index];
  }

}
