/*
 * Wraps a shape source named by a string: the constructor asks the shared ShapeReaderFactory for a
 * ShapeManager and turns any IOException into a DataException, so a built handler always holds
 * whatever manager the factory returned. Shape sources carry no data variables, so every variable,
 * dimension, attribute, time and geometry query returns null, false or an empty default, and
 * callers must expect those values. What the handler does offer is the source name, the manager
 * for drawing, and fixed flags: always geographic, every name scalar, never vector or composite.
 * isValidType uses the same factory call as the constructor, so it predicts whether construction
 * will succeed.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfoList;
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
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.geom.readers.ShapeReaderFactory;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.proj.MapProjection;

import java.io.IOException;

public class ShapeFileDataHandler extends DataHandlerAdaptor {

	/**
	 * Set once by the constructor and handed out unchanged by getShapeManager.
	 */
	private ShapeManager shapeManager;
	protected String dataSourceName;

	/**
	 * Always false, so callers that check this first skip the variable lookups below, which all
	 * return null.
	 */
	public boolean hasDataVariables() {
		return false;
	}

	/**
	 * Fails with a DataException wrapping the IOException when the factory cannot read the source,
	 * so no half-built handler is returned.
	 */
	public ShapeFileDataHandler(String dataSourceName) throws DataException {
		this.dataSourceName = dataSourceName;
		try {
			shapeManager = ShapeReaderFactory.getInstance().getShapeReader(dataSourceName);
		} catch (IOException e) {
			throw new DataException(e);
		}

	}

	@Override
	public void init() throws DataException {
	}

	@Override
	public Object getSymbolData(Object dataLayer) {
		return null;
	}

	/**
	 * True only when the factory returns a non-null manager; an IOException is caught and gives
	 * false rather than an error, although the signature still declares DataException.
	 */
	public static boolean isValidType(String dataSourceName) throws DataException {
		try {
			ShapeManager mgr = ShapeReaderFactory.getInstance().getShapeReader(dataSourceName);
			return mgr != null;
		} catch (IOException ioe) {
			// Not a readable shape source
		}
		return false;
	}

	/**
	 * Returns null rather than an empty array, so callers must test for null before iterating.
	 */
	public String[] getVariableNames() {
		return null;
	}

	@Override
	public String getDataSourceName() {
		return dataSourceName;
	}

	public ShapeManager getShapeManager() {
		return shapeManager;
	}

	public String[] getVariableDescNames() {
		return null;
	}

	public DataVariable getVariableByName(String varName) {
		return null;
	}

	public DataVariable getVariableByDescName(String descName) {
		return null;
	}

	public DataVariable getVariable(String varName) {
		return null;
	}

	public au.jalrara.data.AttributeInfoList getGlobalAttributes() throws DataException {
		return null;
	}

	public DimensionInfoList getDimensions() throws DataException {
	    return null;
	}

	public DimensionInfo getDimension(String dimName) throws DataException {
	    return null;
	}

	@Override
	public CoordinateDataHandler getCoordinateDataHandler() {
		return null;
	}

	@Override
	public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException {
		return null;
	}

	public String[] getSelectionVariables() {
		return null;
	}

	public DataVariableList getSelectionDataVariables() {
		return null;
	}

	public MapProjection getProjection() {
		return null;
	}

	@Override
	public boolean isGeographic() {
		return true;
	}

	@Override
	public boolean isVector(String varName) {
		return false;
	}

	/**
	 * Any name, even one that is not present, counts as scalar.
	 */
	@Override
	public boolean isScalar(String varName) {
		return true;
	}

	@Override
	public boolean isComposite(String varName) {
		return false;
	}

	public ZArray[][] getZArrays(String variableName, int record) throws DataException {
		return null;
	}

	@Override
	public int getNumberRecords() throws DataException {
		// -1 signals that a shape source has no record count.
		return -1;
	}

	public Geometry getMapProjectedGeometry(String variableName, int record, PlotRegion plotRegion)
			throws DataException {
		return null;
	}

	public Geometry getMapProjectedGeometry() {
		return null;
	}

	public double[] getTimes() throws DataException {
		return null;
	}

	public VerticalExtent getVerticalExtent(String var) {
		return null;
	}

	public boolean hasMultipleDatasets() {
		return false;
	}

	public void setTimeOffset(double timeOffset) {
	}

	public void setOffsetInTime(boolean offsetInTime) {
	}

	/**
	 * Shape files need no special view type handling.
	 */
	@Override
    public void defineViewType(ViewTypable component) {
	}

}
