/*
 * Reads and writes individuals and their locations through JDBC, building on the user handling of
 * UserRDBAdaptor. Every method borrows the USER_CONTEXT connection from RDBConnectionManager and
 * runs one statement. In finally it closes the statement and returns the connection, so no
 * connection is held between calls. Reads copy row columns onto Individual or Location objects,
 * and updates bind object fields into a prepared UPDATE built by createUpdateQuery. Table and
 * column names come from protected getters, so a subclass can remap the schema by overriding them.
 */
package au.jalrara.sql;

import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.exceptions.ExceptionCollection;
import au.jalrara.app.exceptions.VetoException;
import au.jalrara.app.user.ContextPolicyManager;
import au.jalrara.app.user.Individual;
import au.jalrara.app.user.Location;
import au.jalrara.app.user.User;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class IndividualRDBAdaptor extends UserRDBAdaptor {

	public IndividualRDBAdaptor(String connectionString) {
		super(connectionString);
	}

	public IndividualRDBAdaptor(String connectionString, String driver) {
		super(connectionString,driver);
	}

	public IndividualRDBAdaptor(String connectionString,ContextPolicyManager policyManager) {
		super(connectionString,policyManager);
	}

	public IndividualRDBAdaptor(String connectionString, String driver,ContextPolicyManager policyManager) {
		super(connectionString,driver,policyManager);
	}

	/**
	 * Returns null when no individual row matches; an SQLException is logged and rethrown as
	 * ApplicationException.
	 */
	public Individual getIndividual(int user_id) throws ApplicationException
	{
		StringBuffer b = new StringBuffer();
		
		b.append("select * from ");
		b.append(getIndividualTable());
		// user_id is an int, so appending it directly gives, for example, "select * from
		// individual where user_id=42" with no quoting.
		b.append(" where user_id=");
		b.append(user_id);
		
		Connection connection = null;
		Statement statement = null;
		Individual ind = null;
		
		try
		{
			// Any failure looking up the user is swallowed and leaves ind null, so the row is
			// still read into a fresh Individual that has no user.
			User u = getUser(user_id);
			
			if(u != null)
			{
				ind = new Individual(u, null);
				
			}
			
		}
		catch(Exception e)
		{
			
		}
		
		try 
		{
			connection = RDBConnectionManager.getInstance().getConnection("USER_CONTEXT");
			statement = connection.createStatement();
			// Only the first matching row is used.
			ResultSet set = statement.executeQuery(b.toString());
			if(set.next())
			{
				// read the row before closing the statement, which also closes the result set
				Individual result = populateIndividual(ind, set);
				statement.close();
				return result;
			}
			else
			{
				statement.close();
				return null;
			}
		} 
		catch (SQLException e) 
		{
			error(e);
			throw new ApplicationException(e);
		}
		finally
		{
			closeStatement(statement);
			RDBConnectionManager.getInstance().closeConnection(connection);;
		}
		
	}
	
	/**
	 * Names are stored on the individual. With a user, first and family names are passed on to
	 * that user as well, so updateIndividual writes them back.
	 */
	private Individual populateIndividual(Individual i, ResultSet set) throws SQLException
	{
		// A null i gets a new Individual. Both branches then copy the same columns, so an object
		// that is passed in has its fields overwritten by the row.
		if((i == null) || (i.getUser() == null))
		{
			if(i == null)
			{
				i = new Individual();
			}
			i.setBirthday(set.getDate(getBirthdayCol()));
			i.setDeceased( set.getDate(getDeceasedCol()));
			i.setEmail( set.getString(getEmailCol()));
			i.setEndDate( set.getDate(getEndDateCol()));
			i.setFamilyName( set.getString(getFamilyNameCol()));
			i.setFirstName( set.getString(getFirstNameCol()));
			i.setMiddleName( set.getString(getMiddlenameCol()));
			i.setMobilephone( set.getString(getMobilephoneCol()));
			i.setStartDate( set.getDate(getStartDateCol()));
		
		}
		else
		{
			i.setBirthday(set.getDate(getBirthdayCol()));
			i.setDeceased( set.getDate(getDeceasedCol()));
			i.setEmail( set.getString(getEmailCol()));
			i.setEndDate( set.getDate(getEndDateCol()));
			i.setFamilyName( set.getString(getFamilyNameCol()));
			i.setFirstName( set.getString(getFirstNameCol()));
			i.setMiddleName( set.getString(getMiddlenameCol()));
			i.setMobilephone( set.getString(getMobilephoneCol()));
			i.setStartDate( set.getDate(getStartDateCol()));
			i.setEndDate( set.getDate(getEndDateCol()));
		
		}
		return i;
	}

	/**
	 * Writes the user part first through updateUser; if that throws, the individual row is left
	 * untouched.
	 */
	public Individual updateIndividual(Individual l) throws ApplicationException, VetoException {

		super.updateUser(l.getUser());
		Connection connection = null;;
		PreparedStatement pstatement = null;
		try
		{
			connection = RDBConnectionManager.getInstance().getConnection("USER_CONTEXT");
			// Bindings 1 to 9 follow the order of this column array and 10 is the user-id key, so
			// reordering the array means renumbering the setters.
			String sql = createUpdateQuery(getIndividualTable(), new String[]{getFirstNameCol(), getMiddlenameCol(),getFamilyNameCol(),getBirthdayCol(),getDeceasedCol(),getEmailCol(),getEndDateCol(),getStartDateCol(),getMobilephoneCol()}, new String[]{getUserIdCol()});
	
			pstatement = connection.prepareStatement(sql);
			pstatement.setString(1, l.getFirstName());
			pstatement.setString(2, l.getMiddleName());
			pstatement.setString(3, l.getFamilyName());
			// Each date is converted to java.sql.Date from its millisecond value, and a null date
			// is bound as SQL NULL.
			pstatement.setDate( 4, (l.getBirthday() != null) ? new Date(l.getBirthday().getTime()) : null);
			pstatement.setDate( 5, (l.getDeceased() != null) ? new Date(l.getDeceased().getTime()) : null);
			pstatement.setString(6, l.getEmail());
			pstatement.setDate( 7, (l.getEndDate() != null) ? new Date(l.getEndDate().getTime()) : null);
			pstatement.setDate( 8, (l.getStartDate() != null) ? new Date(l.getStartDate().getTime()) : null);
			pstatement.setString(9, l.getMobilephone());
			pstatement.setInt(10, l.getUserId());
			
			pstatement.execute();
	
			return l;
			
		}
		catch(Exception e)
		{
			// If the rollback also fails, both exceptions go out together in one
			// ExceptionCollection. This includes the case where getConnection failed and
			// connection is still null.
			try {
				connection.rollback();
			} catch (Exception ee) {
				ExceptionCollection col = new ExceptionCollection();
				col.addException(e);
				col.addException(ee);
				throw new ApplicationException(col);
			}
			throw new ApplicationException(e);
		}
		finally
		{
			closeStatement(pstatement);
			RDBConnectionManager.getInstance().closeConnection(connection);
		}
		
		
	}

	
	/**
	 * Lists only locations that are still open (null endDate) and linked to the user through the
	 * intersect table. No match gives an empty vector, never null.
	 */
	public Vector<Location> getLocations(int user_id) throws ApplicationException {
		Vector<Location> locations = new Vector<Location>();
		StringBuffer b = new StringBuffer();
		b.append("select * from ");
		b.append(getLocationTable());
		b.append(",");
		b.append(getLocationIntersectTable());
		// For user 7 this builds "select * from location,location_user_intersct where user_id=7
		// and location_user_intersct.location_id = location.location_id and location.endDate is
		// null". The endDate column is written literally here rather than taken from
		// getEndDateCol.
		b.append(" where user_id=");
		b.append(user_id);
		b.append(" and ");
		b.append(getLocationIntersectTable());
		b.append(".");
		b.append(getLocationIDCol());
		b.append(" = ");
		b.append(getLocationTable());
		b.append(".");
		b.append(getLocationIDCol());
		b.append(" and ");
		b.append(getLocationTable());
		b.append(".");
		b.append("endDate");
		b.append(" is null");
		
		Connection connection = null;;
		Statement statement = null;
		
		try 
		{
			connection = RDBConnectionManager.getInstance().getConnection("USER_CONTEXT");
			statement = connection.createStatement();
			ResultSet set = statement.executeQuery(b.toString());
			while(set.next())
			{
				// Passing null makes populateLocation build a new Location for each row.
				locations.add(populateLocation(null, set));
			}
			statement.close();
			return locations;
		} 
		catch (SQLException e) 
		{
			error(e);
			throw new ApplicationException(e);
		}
		finally{
			closeStatement(statement);
			RDBConnectionManager.getInstance().closeConnection(connection);;
		}
		
	}
	/**
	 * Copies one row's location columns onto l, creating a Location when l is null; the cursor
	 * must already be on the row.
	 */
	private Location populateLocation(Location l, ResultSet set) throws SQLException
	{
		if(l == null)
		{
			l = new Location();
		}
		l.setAddress1(set.getString(getAddress1Col()));
		l.setAddress2(set.getString(getAddress2Col()));
		l.setCity(set.getString(getCityCol()));
		l.setCountry(set.getString(getCountryCol()));
		l.setEndDate(set.getDate(getEndDateCol()));
		l.setFax(set.getString(getFaxCol()));
		l.setLoctionId(set.getInt(getLocationIDCol()));
		l.setPhone(set.getString(getPhoneCol()));
		l.setStartDate(set.getDate(getStartDateCol()));
		l.setState(set.getString(getStateCol()));
		l.setType(set.getString(getTypeCol()));
		l.setZipCode(set.getString(getZipCodeCol()));
		
		
		return l;
	}

	/**
	 * Updates the location's row by its id. Bindings 1 to 11 follow the order of the column array
	 * passed to createUpdateQuery, and 12 is the location-id key column.
	 */
	public Location updateLocation(Location l, int user_id) throws ApplicationException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		try
		{
			connection = RDBConnectionManager.getInstance().getConnection("USER_CONTEXT");
			String sql = createUpdateQuery(getLocationTable(), new String[]{getTypeCol(), getAddress1Col(), getAddress2Col(), getCityCol(), getStateCol(), getZipCodeCol(), getCountryCol(), getPhoneCol(), getFaxCol(), getStartDateCol(), getEndDateCol()}, new String[]{getLocationIDCol()});

			pstatement = connection.prepareStatement(sql);
			pstatement.setString(1, l.getType());
			pstatement.setString(2, l.getAddress1());
			pstatement.setString(3, l.getAddress2());
			pstatement.setString(4, l.getCity());
			pstatement.setString(5, l.getState());
			pstatement.setString(6, l.getZipCode());
			pstatement.setString(7, l.getCountry());
			pstatement.setString(8, l.getPhone());
			pstatement.setString(9, l.getFax());
			pstatement.setDate(10, (l.getStartDate() != null) ? new Date(l.getStartDate().getTime()) : null);
			pstatement.setDate(11, (l.getEndDate() != null) ? new Date(l.getEndDate().getTime()) : null);
			pstatement.setInt(12, l.getLocationId());
			pstatement.execute();
			pstatement.close();
			return l;
		}
		catch(SQLException e)
		{
			error(e);
			throw new ApplicationException(e);
		}
		finally
		{
			closeStatement(pstatement);
			RDBConnectionManager.getInstance().closeConnection(connection);
		}
	}

	/**
	 * Column names shared by the SQL builders and the ResultSet reads, so overriding one getter
	 * changes both together.
	 */
	protected String getBirthdayCol() {
		return "birthdate";
	}

	protected String getMiddlenameCol() {
		return "middlename";
	}

	protected String getGenderCol() {
		return "gender";
	}

	protected String getDeceasedCol() {
		return "deceased";
	}

	protected String getMobilephoneCol() {
		return "mobilephone";
	}

	protected String getEmailCol() {
		return "email";
	}

	protected String getFamilyNameCol() {
		return "familyname";
	}

	protected String getFirstNameCol() {
		return "firstname";
	}
	
	protected String getAddress1Col() {
		return "address1";
	}

	protected String getAddress2Col() {
		return "address2";
	}

	protected String getCityCol() {
		return "city";
	}

	protected String getZipCodeCol() {
		return "zipCode";
	}

	protected String getStateCol() {
		return "state";
	}

	protected String getCountryCol(){
		return "country";
	}

	protected String getPhoneCol() {
		return "phone";
	}

	protected String getFaxCol(){
		return "fax";
	}

	protected String getLocationIDCol(){
		return "location_id";
	}
	/**
	 * @return the table name holding the individuals
	 */
	protected String getIndividualTable()
	{
		return "individual";
	}
	
	protected String getLocationTable(){
		return "location";
	}
	
	/**
	 * Link table that joins users to locations by user_id and location_id, as getLocations uses
	 * it.
	 */
	protected String getLocationIntersectTable(){
		return "location_user_intersct";
	}
	
	
	
}
