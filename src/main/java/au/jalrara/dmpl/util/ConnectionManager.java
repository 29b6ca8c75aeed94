package au.jalrara.dmpl.util;

import au.jalrara.data.DataException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Holds at most one cached connection per instance.
 */
public class ConnectionManager {
    
    private Connection connection;
    
    /**
     * Initialises the database connection and prepares it for use.
     * 
     * @param dbDriver
     *            the database connection driver (implementation specific).
     * @param dbConnectionString
     *            the database connection string (implementation specific).
     * @param dbUserName
     *            the database user name.
     * @param dbPassword
     *            the database password.
     * @throws DataException
     *             thrown if a connection to the database is not possible.
     */
    public void setConnection(final Driver dbDriver, String dbConnectionString, String dbUserName,
            String dbPassword) throws DataException {

        try {
            // DriverManager ignores a driver that is already registered, so repeated calls add no
            // duplicates.
            DriverManager.registerDriver(dbDriver);            
            this.connection = DriverManager.getConnection(dbConnectionString, dbUserName, dbPassword);

        } catch (SQLException ex) {
            // Clearing the field on failure makes the next getConnection try again.
            this.connection = null;
            throw new DataException(ex);
        }        
    }

    /**
     * Initialises the database connection and prepares it for use.
     * 
     * @param dbDriver
     *            the database connection driver (implementation specific).
     * @param url
     *            the database connection url (implementation specific).
     * @throws DataException
     *             thrown if a connection to the database is not possible.
     */
    public void setConnection(final Driver dbDriver, String url) throws DataException {

        try {
            DriverManager.registerDriver(dbDriver);            
            this.connection = DriverManager.getConnection(url);

        } catch (SQLException ex) {
            this.connection = null;
            throw new DataException(ex);
        }        
    }

    public Connection getConnection(final Driver dbDriver, String dbConnectionString, String dbUserName,
            String dbPassword) throws DataException {

        // Once a connection is cached, it is returned whatever arguments are passed. Only
        // closeConnection() clears it.
        if (this.connection != null) {
            return this.connection;
        } else {
            setConnection(dbDriver, dbConnectionString, dbUserName, dbPassword);
        }
        return this.connection;
    }
    
    public Connection getConnection( final Driver dbDriver, String url) throws DataException {

        // As above, the first successful URL wins until closeConnection() is called.
        if (this.connection != null) {
            return this.connection;
        } else {
            setConnection(dbDriver, url);
        }
        return this.connection;
    }

    /**
     * Closes the open database connection and releases any resources and locks.
     * 
     * @throws SQLException
     *             thrown if the connection cannot be closed.
     */
    public void closeConnection() throws SQLException {
        if (this.connection != null) {
            this.connection.close();
            // forget the closed connection so getConnection opens a new one
            this.connection = null;
        }
    }

}
