package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.ViewTypable;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.proj.MapProjection;

import java.beans.PropertyChangeListener;

/**
 * Contract for one opened data source. DataCoordinator keeps one instance per file name.
 */
public interface DataHandler extends DataConstants {

    /**
     * DataCoordinator calls this once after creation and before caching the handler. An exception
     * here leaves nothing cached.
     */
    public abstract void init() throws DataException;

    /** gets all the data variable names */
    public abstract String[] getVariableNames();

    /** gets the description names */
    public abstract String[] getVariableDescNames();

    /** gets the DataVariable by the given name
     * returns null if not found
     */
    public abstract DataVariable getVariableByName(String name);

    /** gets the DataVariable by the given description name
     * returns null if not found
     */
    public abstract DataVariable getVariableByDescName(String descName);

    public DataVariable getVariable(String name);

    /** gets all the data variables that are not dimensions */
    public abstract DataVariableList getNonDimensionalDataVariables();


    public abstract AttributeInfoList getGlobalAttributes() throws DataException;

    /** gets all the dimension variables */
    public abstract DimensionInfoList getDimensions() throws DataException;

    /** gets the dimension variable by specified name */
    public abstract DimensionInfo getDimension(String name) throws DataException;


    /** gets the CoordinateDataHandler */
    public abstract CoordinateDataHandler getCoordinateDataHandler();

    /** Gets the data for given DataViewRequest */
    public abstract DataRecordContainer getData(DataViewRequest dvRequest) throws DataException;


    /**
     * In DataHandlerAdaptor, the non-dimensional variables are the coordinate handler's variables
     * minus these selection variables.
     */
    public abstract String[] getSelectionVariables();

    public abstract DataVariableList getSelectionDataVariables();

    public abstract MapProjection getProjection();

    /** whether data is in geographic/projected coordinate */
    public abstract boolean isGeographic();

    /** whether data is in geographic/projected coordinate */
    public abstract boolean isGeographic(String varName);

    /** whether data is time series */
    public abstract boolean isTimeVarying(String varName) ;

    /** whether it has vertical extent */
    public abstract boolean isVerticalResolved(String varName);

    /**
     * DataHandlerAdaptor returns false by default for both isVector and isScalar, so a variable
     * can report neither.
     */
    public abstract boolean isVector(String varName);

    public abstract boolean isScalar(String varName);

    /** whether it has multi-time series vertical extent */
    public abstract boolean isTimeVaryingZ(String varName);

    /** whether it is composite variable */
    public abstract boolean isComposite(String varName);

    /** get the array of z-values
     *
     *	@param varName the variable name
     *	@param record the record requested as specified by the record index to the dimension controlling the
     *		time variation in the data set, e.g. 0 for first time.
     */
    public abstract ZArray getZArray(String varName, int record) throws DataException;

    /** get the array of z-values
    *
    *	@param varName the variable name
    *	@param record the record requested as specified by the record index to the dimension controlling the
    *		time variation in the data set, e.g. 0 for first time.
    */
   public abstract ZArray[][] getZArrays(String varName, int record) throws DataException;

    /** gets the number of records */
    public abstract int getNumberRecords() throws DataException;

    /** gets the geometry object created from the specified
     * variable data on the specified record and projected with the specified class
     */
    public abstract Geometry getMapProjectedGeometry(String varName, int record, PlotRegion pRegion) throws DataException;


    /** gets the geometry object */
    public abstract Geometry getMapProjectedGeometry();

    /** gets all the times defined in the data */
    public abstract double[] getTimes() throws DataException;

    /** gets the vertical extent of the given variable */
    public abstract VerticalExtent getVerticalExtent(String varName);

    /**
     * DataHandlerAdaptor reads this from its data accessor.
     */
    public abstract String getDataSourceName();

    public abstract boolean hasMultipleDatasets();

    public abstract void setTimeOffset(double offset);

    public abstract void setOffsetInTime(boolean offsetInTime);

    public abstract boolean hasDataVariables();

    /**
     * DataHandlerAdaptor accepts every time by default.
     */
    public abstract boolean isTimeInRange(double time, String varName) throws DataException;

    public abstract Object getSymbolData(Object dataLayer);

    /** sets view type for the view component
	 * this would allow the DataHandler to control the view type.
	 */
    public abstract void defineViewType(ViewTypable component);

    /**
     * In DataHandlerAdaptor this fires DATASOURCE_REMOVED. DataCoordinator then drops the handler
     * and its views and unregisters itself.
     */
    public abstract void cleanUp();

    /**
     * DataCoordinator registers itself here and relies on the DATASOURCE_REMOVED property change.
     * DataHandlerAdaptor registers a listener at most once and only for that property.
     */
    public abstract void addPropertyChangeListener(PropertyChangeListener listener);

    public abstract void removePropertyChangeListener(PropertyChangeListener listener);

    /** Assign user components..
	 * if the data handler assign some interface components the user specified that can be
	 * anddressed with the data
	 */
    public abstract boolean assgingComponents(String[] components);

    /**
     * DataHandlerAdaptor forwards this to its data accessor and ignores it when there is none.
     */
    public abstract void setBusyListener(BusyListener busyListener);

    public abstract BusyListener getBusyListener();

}
