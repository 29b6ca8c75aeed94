/*
 * Shows one record of a gridded variable as a colour-mapped image on a map. readData asks the
 * NetCDF image handler for the full horizontal slab of the current record. It wraps that slab, a
 * colour axis and the handler's region and projection in a GeoDataImage, remaps it to the display
 * projection and passes the result to an ImageDataLayer. prepareData and setRecord call readData
 * only while requiresRead is set, which setDisplayProjection and a record change raise. Colour
 * settings flow both ways with a ColourPropertyModel: property events edit the image's colour
 * axis, while autoscaling derives an extent from the raw data and writes it back to the model.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.data.containers.GeoDataImage;
import au.jalrara.dmpl.data.containers.ImageData;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.NetCDFImageDataHandler;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoImage;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.ColourBarKey;
import au.jalrara.dmpl.plot.primitives.ImageDataLayer;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotKey;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.plot.primitives.TransformFunction;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

/**
 * Creates a map layer from an NetCDFImageDataHandler handler.
 */
public class HandlerImageMapDataLayer extends NDimMapDataLayer {

  /**
   * Drawable layer built from the remapped image; readData creates it on the first read and
   * updates it in place afterwards, the colour setters refresh its pixels, and drawData replaces
   * it.
   */
  private ImageDataLayer imageDataLayer = null;

  /**
   * The same handler as the base dataHandler, cast once in the constructor so getImageData,
   * getRegion and getProjection can be called; any other handler type fails that cast.
   */
  private NetCDFImageDataHandler imageDataHandler = null;

  /**
   * Axis passed into the next GeoDataImage; readData replaces it with the image's own axis or with
   * a new default, so the constructor's axis only lasts until the first read.
   */
  private transient ColourAxis colourAxis = null;

  /**
   * Raw short grid of the last read with its missing value, valid bounds, scale and offset; null
   * when the record is past the end, which makes computeAutoScale do nothing.
   */
  private transient ImageData data = null;

  /**
   * Decides whether computeAutoScale may change the extent; seeded from the colour axis, then from
   * the property model, and copied onto the image's axis by setColourExtent.
   */
  private transient boolean autoScale;

  /**
   * Last image built by readData, already remapped to displayProjection; a record past the end
   * leaves it in place, so drawing and value lookup keep the previous record.
   */
  private au.jalrara.dmpl.geom.GeoImage image = null;

  /**
   * Construct with given image data handler.
   * 
   * @param dataHandler
   *          The data handler (must be a NetCDFImageDataHandler)
   * @param varName
   *          The variable to display
   * @param record
   *          The initial record (starting from 0)
   * @param layer
   *          The initial layer
   * @param colourAxis
   *          Colour axis.
   * @param props
   *          UI properties.
   * @throws PlotException
   * @throws DataException
   */
  public HandlerImageMapDataLayer(DataHandler dataHandler, String varName, int record,
      int layer, ColourAxis colourAxis, UIProperties props) throws PlotException, DataException {
    super(dataHandler, varName, record, layer, props);

    this.imageDataHandler = (NetCDFImageDataHandler)dataHandler;

    this.colourAxis = colourAxis;

    this.coordDataHandler = dataHandler.getCoordinateDataHandler();

    autoScale = colourAxis.isAutoScaling();
  }

  public ImageDataLayer getImageDataLayer(){
    return imageDataLayer;
  }
  
  @Override
  public void setDisplayProjection(MapProjection displayProjection){
    // The cached image was remapped for the old projection, so the next prepareData must read and
    // remap again.
    requiresRead = true;
    super.setDisplayProjection(displayProjection);
  }
  
  @Override
  public void prepareData() {
    // fetch data if and where required
      if (requiresRead) {
        // requiresRead is cleared only after a successful read, so a failure is passed to error
        // and the read is tried again on the next call.
        try {
          readData();
          requiresRead = false;
        } catch (Exception ex) {
          error(ex, true);
          return;
        }
      }   
     
  }
  
  /**
   * Reads the current record of the variable as an image from the data handler.
   * 
   * @throws DataException
   * @throws UnsupportedDataView
   */
  @Override
  public synchronized void readData() throws DataException, UnsupportedDataView {

    MapProjection prProjection = null;

    if (varName == null) {
      return;
    }

    // A record at or past the handler's record count clears the data but keeps the previous image.
    if (record >= dataHandler.getNumberRecords()) {
      data = null;
      return;
    }

    // Once an image exists its colour axis is reused with autoscaling on, so table and inversion
    // carry over to the new record; the first read instead looks up the variable and starts with a
    // new inverted axis on the named colour table.
    if (dataVariable != null && image!=null) { 
       colourAxis = ((GeoDataImage)image).getColourAxis();
       try{
         // A failure to switch autoscaling on is ignored and the read goes on with the axis
         // unchanged.
         colourAxis.setAutoScaling(true);
       }catch(Exception ex){}
    } else {
      this.dataVariable = dataHandler.getVariable(varName); 
      ColourTable ct = new ColourTable("Purple to Red");
      colourAxis = new ColourAxis(-1.0, -1.0, ct, true);
      colourAxis.setInverted(true);
    }
    // Each dimension gets a range over its full index span, so a 180 by 360 grid gives 0..179 and
    // 0..359; the record is passed to the request as its own range.
    RangeSet[] rset = new RangeSet[this.dataVariable.getDimensions().size()];

    for (int i = 0; i < rset.length; i++) {
      rset[i] = new RangeSet(0, dataVariable.getDimensions().dimensionAt(i).getSize()-1);
    }

    data = null;
    // Read data as image
    data = imageDataHandler.getImageData(new DataViewRequest(this.dataVariable.getName(),
        new RangeSet(record), rset, DataViewRequest.HORIZONTAL_VIEW));
    try {
      image = null;
      image = new GeoDataImage(data, this.dataVariable, colourAxis, imageDataHandler
          .getRegion(this.dataVariable), imageDataHandler.getProjection());
    } catch (DataException e) {
      throw e;
    }

    // The image is remapped here once per read; drawData remaps again for the projection of the
    // region it draws into.
    image = image.remap(displayProjection, null);

    // Create Imagelayer for this variable and record
    if (imageDataLayer == null) {
      // Later reads swap image and region into the same instance, so state held by it, such as its
      // colour bar, is kept.
      imageDataLayer = new ImageDataLayer(image.getImage(), image.getRegion(), true);
    } else {
      imageDataLayer.setImage(image.getImage());
      imageDataLayer.setRegion(image.getRegion());
    }

    ColourAxis ca1 = ((GeoDataImage)image).getColourAxis();

    // The image's limits are rounded by PlotUtilities.roundExtent before they reach the model, so
    // the model shows rounded limits while the image keeps its own.
    if (ca1 != null) {
      AxisExtent newColourExtent = PlotUtilities.roundExtent(new AxisExtent(ca1.getLower(), ca1
          .getUpper()));
      if (propertyModel != null) {
        ((ColourPropertyModel)propertyModel).setColourExtent(newColourExtent);
      }
    }

    notifyDataLayerListeners(StateEvent.CHANGED);
  }

  @Override
  public void setPropertyModel(PropertyModel propertyModel) {

    // The base call moves the property listener to the new model before its values are read; the
    // cast requires a ColourPropertyModel.
    super.setPropertyModel(propertyModel);

    ColourPropertyModel cmModel = (ColourPropertyModel)propertyModel;

    // Initialise
    autoScale = cmModel.isAutoScale();
    // With autoscale on the data drives the model; with it off the model's limits are pushed onto
    // the image, which needs an image from an earlier read.
    if (autoScale) {
      // Compute autoscale limits and pass them to the model.
      computeAutoScale();
      cmModel.setColourExtent(getColourExtent());
    } else {
      // Force user limits and update autoscale options.
      setColourExtent(cmModel.getColourAxis());
    }

    // Table and inversion are set on the colourAxis field, the axis readData passes into the next
    // GeoDataImage.
    colourAxis.setColourTable((new ColourTable(cmModel.getColourTableName())));
    colourAxis.setInverted(cmModel.isInvertColour());

  }

  /**
   * Update the plot to display a different variable.
   * 
   * @param variable
   *          The variable to use
   * @throws PlotException
   * @throws DataException
   */
  public void setVariable(String variable) throws PlotException, DataException {

    super.setVariable(variable);

    // Dropping the bar makes getPlotKey build a new one titled with the new variable name; this
    // needs a layer from an earlier read.
    imageDataLayer.setColourBar(null);

  }

  /**
   * Updates the record for this layer.
   * 
   * @param rec
   *          Record (starting with 0)
   * @throws DataException
   */
  public void setRecord(int rec) throws DataException {

    // Asking for the current record does nothing and -1 is ignored; any other value forces a read,
    // and one past the last record only clears data.
    if (record == rec) {
      return;
    }

    if (rec != -1) {
      record = rec;
      requiresRead = true;
      prepareData();

      notifyDataLayerListeners(StateEvent.CHANGED);
    }

  }

  /**
   * Draw the data layer.
   */
  public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {

    super.drawData(g, prg);

    // Re-project if mapplotregion passed with different projection
    GeoImage image = null;

    MapProjection prProjection = null;

    // Each draw remaps the stored image to the target region's projection, or with null when the
    // region is not a map region, and the new ImageDataLayer it builds starts without a colour
    // bar.
    if (prg instanceof MapPlotRegionGraphics) {
      prProjection = ((MapPlotRegionGraphics)prg).getProjection();
    }

    // Note this method does not check if it has to do anything, or whether it
    // can leverage something pre-cached.
    image = this.image.remap(prProjection, null);

    // Create Imagelayer for this variable and record
    imageDataLayer = new ImageDataLayer(image.getImage(), image.getRegion(), false);

  }

  /**
   * Get colourbar.
   * 
   * @return the key
   */
  public PlotKey getPlotKey() {

    // The key is cached on imageDataLayer and reused until setVariable clears it or the layer is
    // replaced; a new one is titled with varName, drawn vertically, from the image's colour axis.
    ColourAxis ca = ((GeoDataImage)image).getColourAxis();
    ColourBarKey colourBar = imageDataLayer.getColourBar();
    if (colourBar == null && colourAxis != null && varName != null) {
      colourBar = new ColourBarKey(varName, ca, VERTICAL);
    }
    imageDataLayer.setColourBar(colourBar);
    return colourBar;
  }

  /**
   * Scans the raw grid for the smallest and largest values that are not the missing value and lie
   * within the data's lower and upper bounds, then converts them to physical units.
   */
  public void computeAutoScale() {
    if (!autoScale) {
      return;
    }

    if (data != null) {
      // Starting at the extremes of double means the first accepted value replaces both limits.
      double lower = Double.MAX_VALUE;
      double upper = -Double.MAX_VALUE;

      short[][] d = data.getData();
      int ni = d.length;
      // The width comes from the first row, so the grid is taken as rectangular and needs at least
      // one row.
      int nj = d[0].length;

      for (int i = 0; i < ni; i++) {
        for (int j = 0; j < nj; j++) {
          if (d[i][j] != data.getMissing()) {
            if ((d[i][j] >= data.getLower()) && (d[i][j] <= data.getUpper())) {
              if (d[i][j] < lower) {
                lower = (double)d[i][j];
              }
              if (d[i][j] > upper) {
                upper = (double)d[i][j];
              }
            }
          }
        }
      }

      // With no value within the bounds the current extent is kept.
      if (lower > upper) {
        return;
      }

      // A flat field widens by half its magnitude each side: all values 200 give 100 to 300, while
      // all values 0 stay 0 to 0.
      if (lower >= upper) {

        lower = upper;
        lower -= 0.5 * Math.abs(lower);
        upper += 0.5 * Math.abs(upper);

      }
      TransformFunction transform = ((GeoDataImage)image).getTransformFunction();

      // Raw values become physical as raw * scale + offset, for example 100 with scale 0.01 and
      // offset 5 gives 6; with a LOG10 transform that result then goes through the transform's
      // inverse.
      if (transform == TransformFunction.LOG10) {
        lower = transform.inverse((lower * data.getScale() + data.getOffset()));
        upper = transform.inverse((upper * data.getScale() + data.getOffset()));
      } else {
        lower = (lower * data.getScale() + data.getOffset());
        upper = (upper * data.getScale() + data.getOffset());
      }

      // The rounded extent goes to the image's axis, and the axis's resulting extent is copied to
      // the model; nothing changes when colourAxis is null.
      if (colourAxis != null) {
        AxisExtent newColourExtent = PlotUtilities.roundExtent(new AxisExtent(lower, upper));

        setColourExtent(newColourExtent);
        if (propertyModel != null) {
          ((ColourPropertyModel)propertyModel).setColourExtent(getColourExtent());
        }
      }
    }
  }

  /**
   * Sets the limits and the autoscale flag on the image's own axis and hands the image's pixels
   * back to the drawable layer; a vetoed change is only printed and the old extent stays.
   */
  public void setColourExtent(AxisExtent e) {
    ColourAxis ca = ((GeoDataImage)image).getColourAxis();

    if (ca != null) {
      try {
        ca.setAutoScaling(autoScale);
        ca.setAxisExtent(e);
        // colour axis has been set for image.
        ((GeoDataImage)image).setColourAxis(ca);
        if (imageDataLayer != null) {
          imageDataLayer.setImage(image.getImage());
        }
      } catch (PropertyVetoException ex) {
        System.out.println("Unable to set colour map extent - " + ex.getMessage());
      }
    }
  }

  public AxisExtent getColourExtent() {

    ColourAxis ca = ((GeoDataImage)image).getColourAxis();

    // Null when the image has no colour axis.
    return (ca != null ? ca.getAxisExtent() : null);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {

    // Names match ignoring case; each branch edits the image's own colour axis and refreshes the
    // drawable layer, and every event, matched or not, ends by marking the layer dirty.
    if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.extent")) {
      setColourExtent((AxisExtent)event.getNewValue());
    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.map.auto.scaling")) {
      // Switching autoscale on recomputes the extent from the data, and the image's extent is then
      // reported to the model either way.
      setAutoScaling(((Boolean)event.getNewValue()).booleanValue());
      ((ColourPropertyModel)propertyModel).setColourExtent(getColourExtent());
      setAutoScaling(((Boolean)event.getNewValue()).booleanValue());
    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.table")) {
      ColourAxis ca = ((GeoDataImage)image).getColourAxis();
      ca.getColourTable();
      ca.setColourTable(new ColourTable(event.getNewValue().toString()));

      // colour axis has been set for image.
      ((GeoDataImage)image).setColourAxis(ca);
      if (imageDataLayer != null) {
        imageDataLayer.setImage(image.getImage());
      }

    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.inverted")) {
      ColourAxis ca = ((GeoDataImage)image).getColourAxis();
      ca.isInverted();
      ca.setInverted((Boolean)event.getNewValue());
      ((GeoDataImage)image).setColourAxis(ca);
      if (imageDataLayer != null) {
        imageDataLayer.setImage(image.getImage());
      }
    }

    markAsDirty();

  }

  /**
   * Switching on recomputes the extent at once from the current data; switching off keeps the
   * current extent.
   */
  public void setAutoScaling(boolean as) {
    this.autoScale = as;
    computeAutoScale();
  }

  private ColourBarKey getColourBar() {
    return imageDataLayer.getColourBar();
  }

  public GeoImage getImage() {
    return image;
  }

  /**
   * Reads the image value at the point's x and y; the single element stays 0.0 until an image has
   * been read.
   */
  public double[] getValues(GeoPoint ij1) {

    double[] value = new double[1];

    if (image != null) { // Display data from Geoimage.
      value[0] = ((GeoDataImage)image).getValueByXY(ij1.getX(), ij1.getY());
    }

    return value;
  }

  public String[] getValueNames() {
    // One name matching the single value from getValues; null when no variable is set.
    if (varName != null) {
      return new String[]{varName.toString()};
    } else
      return null;
  }
  
  @Override
  public void setVisible(boolean v) {
    super.setVisible(v);
    // Visibility is mirrored onto the drawable layer only once that layer exists.
    if (imageDataLayer != null) {
      imageDataLayer.setVisible(v);
    }
  }

}
