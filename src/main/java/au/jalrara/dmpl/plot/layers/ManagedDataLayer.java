package au.jalrara.dmpl.plot.layers;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.event.VectorComponentChangeListener;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotLineStyle;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.beans.PropertyChangeListener;

/**
 * Base class for most layers to be specified before drawing the map.
 * <p>
 * Specifed before drawing the data, implies that the layer has been initialised
 * using some data files or other data input sources. This layer can have
 * multiple records or layers but only one active record or layer at or time.
 */
public abstract class ManagedDataLayer extends DataLayer implements ManagableDataLayer,
        PropertyChangeListener {

    protected DataVariable dv;

    protected transient DataHandler dataHandler = null;
    
    protected SamplePoints samplePoints;
    protected Color plotColour;
    protected AxisExtent axisExtent = null;
    protected UIProperties props = null;
    protected PropertyModel propertyModel = null;

    protected VectorComponentChangeListener listener = null;

    protected MapProjection displayProjection;

    protected int record = 0;
    protected int layer = 0;
    
    protected PlotLineStyleProvider plotLineStyleProvider = null;

    /**
     * Used to store the height for conversion into layer.
     */
    protected double height = Double.NaN;
    
    
    /**
     * Creates base layer with no attached or cached data.
     * 
     * @param dataHandler
     *            the data handler.
     * @param variable
     *            the variable name.
     * @param samplePositions
     *            the points at which data should be sampled (independently or
     *            together).
     * @param plotColour
     *            the colour used to draw points, lines, etc.
     * @param axisExtent
     *            the axis extent
     * @param props
     *            special arguments properties.
     */
    protected ManagedDataLayer(DataHandler dataHandler, String variable, SamplePoints samplePositions,
            Color plotColour, AxisExtent axisExtent, UIProperties props) {

      // The handler is set first because the variable lookup at the end of the constructor goes
      // through getDataHandler.
      setDataHandler(dataHandler);
      
      samplePoints = null;
      this.plotColour = null;

        // Always clone sample positions.
        if (samplePositions != null) {
            // The copy goes through setSamplePoints, so a subclass override of that method runs
            // here, during construction.
            setSamplePoints((SamplePoints) (samplePositions.clone()));
        }

        // A null colour leaves plotColour null.
        if (plotColour != null) {
            this.plotColour = plotColour;
        }

        this.axisExtent = axisExtent;

        this.props = props;
        
        // The variable is resolved once, here. getVariable returns the name of this resolved
        // variable.
        dv = getDataHandler().getVariable(variable);

    }
    
    protected ManagedDataLayer(DataHandler dataHandler, String variable, SamplePoints samplePositions,
            Color plotColour, AxisExtent axisExtent, UIProperties props, PlotLineStyleProvider plsProvider) {
      this(dataHandler,variable,samplePositions,plotColour,axisExtent,props);
      // The style provider is set after the main constructor has finished.
      this.plotLineStyleProvider = plsProvider;
    }


    public DataHandler getDataHandler() {
      return dataHandler;
    }

    protected void setDataHandler(DataHandler d) {
      this.dataHandler = d;
    }

    public String getVariable() {
        return dv.getName();
    }

    public Color getPlotColour() {
        return plotColour;
    }

    public UIProperties getUIProperties() {
        return props;
    }

    public void addVectorComponentChangeListener(VectorComponentChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each non-null model gets this layer as a property change listener, and the previous model
     * loses it. A null model only detaches the layer from the previous model.
     */
    public void setPropertyModel(PropertyModel pModel) {
        if (propertyModel != null) {
            propertyModel.removePropertyChangeListener(this);
        }
        propertyModel = pModel;
        if (propertyModel != null) {
            propertyModel.addPropertyChangeListener(this);
        }
    }

    public PropertyModel getPropertyModel() {
        return propertyModel;
    }

    public SamplePoints getSamplePoints() {
        return samplePoints;
    }

    public void setSamplePoints(SamplePoints samplePoints) {
        this.samplePoints = samplePoints;
    }

    /**
     * This only stores the projection. Subclasses override it to mark their data for a new read.
     */
    public void setDisplayProjection(MapProjection proj) {
        displayProjection = proj;
    }

    public MapProjection getDisplayProjection() {
        return displayProjection;
    }

    public int getRecord() {
        return record;
    }

    public int getLayer() {
        return layer;
    }

    public PlotLineStyleProvider getPlotLineStyleProvider() {
       return plotLineStyleProvider;
    }
    
    public PlotLineStyle getDefaultLineStyle(){
        // Every call builds a new red style object.
        return new PlotLineStyle(Color.red,new float[0]);
    }
    
    @Override
    public void setHeight(double height) throws PlotException, DataException {
      // The height is stored before the layer lookup, so it is kept even if the lookup or setLayer
      // throws.
      this.height = height;
      setLayer(DataHandlerUtilities.getLayer(dataHandler, height,getVariable()));
    }
}
