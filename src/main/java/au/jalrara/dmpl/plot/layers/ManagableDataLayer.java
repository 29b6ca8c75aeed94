/*
 * Declares what a layer driven by generic plot controls must offer: its UI properties and property
 * model, sample points and attributes, the choice of variable, record, layer or height, an
 * explicit read of the chosen data, and visibility. Callers change the choice through the setters
 * and the data behind it comes from readData.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

/**
 * Interface for data layers that can be asked to update themselves using the
 * normal, high-level interface methods.
 */
public interface ManagableDataLayer extends DataHandlerLayerInterface {

    public static final int MIN3D_DIM_LENGTH = 3;

    public UIProperties getUIProperties();

    public void setPropertyModel(PropertyModel model);

    public PropertyModel getPropertyModel();
    
    public SamplePoints getSamplePoints();
    public void setSamplePoints(SamplePoints points);

    void setVariable(String variable)  throws PlotException, DataException;
    void setRecord(int record)  throws PlotException, DataException;
    int getRecord();
    int getLayer();
    void setLayer(int layer)  throws PlotException, DataException;
    
    /**
     * In ManagedDataLayer a height is turned into a layer index through DataHandlerUtilities and
     * applied with setLayer, so a height selection ends up as a layer selection.
     */
    void setHeight(double height) throws PlotException, DataException;

    public IndexedProperties getAttributes();
    public void setAttributes(IndexedProperties attributes);

    public void readData() throws DataException, UnsupportedDataView;

    public void setVisible(boolean v);
    
    public boolean isVisible();
    
}
