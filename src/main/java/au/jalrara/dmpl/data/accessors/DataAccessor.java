package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.dmpl.DMPLConstants;

/**
 * The DataAccessor interface.
 * 
 */
public interface DataAccessor extends DMPLConstants {

	/**
	 * Initialise this accessor - all connections etc are made at this point.
	 * Initialisation is the final process before the accessor will be used.
	 */
	public void init() throws DataException;

	/**
	 * Global variable names
	 * 
	 * @return String list of variable names.
	 */
	public String[] getVariableNames() throws DataException;

	/**
	 * @return the global AttributeInfoList
	 */
	public AttributeInfoList getGlobalAttributes() throws DataException;

	/**
	 * The DimensionInfoList for this data source
	 * 
	 * @return the DimensionInfoList
	 */
	public DimensionInfoList getDimensions() throws DataException;

	/**
	 * The number of records for the data source
	 * 
	 * @return the number of records
	 */
	public int getRecords();

	/**
	 * Return the name of the data source for this accessor. Usually the path
	 * name of a file based source. Note it is not guaranteed that the source is
	 * still valid as remote connections are not checked.
	 * 
	 * @return the name of the data source/resource for this accessor.
	 */
	public String getDataSourceName();

	/**
	 * Create and return a VariableAccessor for this DataAccessor. It is the
	 * duty of the caller to call init() on the VariableAccessor and
	 * VariableAccessor instances are not be shared between DataVariable
	 * instances.
	 * 
	 * @return a VariableAccessor instance
	 */
	public VariableAccessor createVariableAccessor();

	/**
	 * Find and return a DataVariable based on the name
	 * 
	 * @param name
	 *            the name
	 * @return the DataVariable with the given name, null if variable not found
	 */
	public DataVariable getVariableByName(String name);

	/**
	 * Create a DataVariable with the given name.
	 * 
	 * @param name
	 *            the name of the variable
	 * @return the created DataVariable, may be null
	 */
	public DataVariable createVariable(String name);

	/**
	 * Set a BusyListener to receive BusyEvents during init/open.
	 * 
	 * @param busyListener
	 *            the instance to receive the events
	 */
	public void setBusyListener(BusyListener busyListener);

	/**
	 * Return the current BusyListener.
	 * 
	 * @return the current BusyListener, null if none is set.
	 */
	public BusyListener getBusyListener();

}
