package au.jalrara.sql;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import snaq.db.ConnectionPool;

public class RDBConnectionManager extends Loggable {
	/**
	 * Per database sql conversions: the first element is matched against the connection string,
	 * the rest are "pattern:replacement" pairs applied to each sql line
	 */
	private static String [][] DB_MAP = new String[][]{ { "hsql", "UNIQUE:", "TEXT:VARCHAR", "BOOL :BOOLEAN ","BOOL,:BOOLEAN,", "BLOB:LONGVARBINARY", "text:varchar", "bool :boolean ","bool,:boolean,", "blob:longvarbinary" }
														,{"h2", "#://" }
														,{"derby", "EXISTS:", "TEXT:VARCHAR(1024)", "DATETIME:TIMESTAMP", "BOOL:CHAR", "exists:", "text:varchar(1024)", "datetime:timestamp","bool:char"}
														,{"mysql"}
														};
	
	private static RDBConnectionManager _THIS = null;
	
	/**
	 * Connection pools, looked up by context or connection string
	 */
	private IndexMap<ConnectionEntry,JDBCPool> pools = new IndexMap<ConnectionEntry,JDBCPool>();
	/**
	 * Private Constructor
	 */
	private RDBConnectionManager(){}
	
	public static RDBConnectionManager getInstance(){
		// The instance is created on the first call and the same one is returned afterwards.
		return (_THIS == null ? (_THIS = new RDBConnectionManager()):_THIS);
	}
	
	/**
	 * Adds a pool, choosing the driver from the connection string
	 * @param connectionString
	 * @param context
	 */
	public boolean addPool(String connectionString, String context){
		// A pool already present is kept as it is and reported as success.
		if(pools.containsKey(connectionString)) return true; 
		String driver = null;
		// "mysql" is checked first. Only the "ifx" test ignores case. If nothing matches, driver
		// stays null and no pool is added.
		if(connectionString.indexOf("mysql") > -1 ){
			driver = "com.mysql.jdbc.Driver";
		}else if(connectionString.indexOf("derby") > -1 ){
			driver = "org.apache.derby.jdbc.EmbeddedDriver";
		}else if(connectionString.indexOf("hsql") > -1 ){
			driver = "org.hsqldb.jdbcDriver";
		}else if(connectionString.indexOf("h2") > -1 ){
			driver = "org.h2.Driver"; 
		}else if(connectionString.toLowerCase().indexOf("ifx") > -1 ){
			driver = "com.informix.jdbc.IfxDriver";
		}
		if(!valid(driver)) return false;
		return addPool(connectionString,context,driver);			
	}	


	
	/**
	 * 
	 * 
	 * @param connectionString the database connection details
	 * @param context the context associated with the new connection
	 * @param driver the driver class to be associated with
	 */
	public boolean addPool(String connectionString, String context, String driver){
		// With no credentials given, the context is used as the username and "connection" as the
		// password.
		if(pools.containsKey(connectionString)) return true;
		// Default username and password
		return addPoolAs(connectionString, context, driver,context,"connection");
	}	
	
	/**
	 * As this is a simple implementation we have a single username and password combo
	 * @param connectionString
	 * @param context
	 * @param username
	 * @param password
	 */
	public boolean addPoolAs(String connectionString, String context, String username, String password){
		// This overload checks by context, while addPool checks by connection string.
		if(pools.containsKey(context)) return true;
		String driver = null;
		if(connectionString.indexOf("mysql") > -1 ){
			driver = "com.mysql.jdbc.Driver";
		}else if(connectionString.indexOf("derby") > -1 ){
			driver = "org.apache.derby.jdbc.EmbeddedDriver";
		}else if(connectionString.indexOf("hsql") > -1 ){
			driver = "org.hsqldb.jdbcDriver";
		}else if(connectionString.indexOf("h2") > -1 ){
			driver = "org.h2.Driver"; 
		}else if(connectionString.toLowerCase().indexOf("ifx") > -1 ){
			driver = "com.informix.jdbc.IfxDriver";
		}
		if(!valid(driver)) return false;	
		return addPoolAs(connectionString, context, driver,username,password);
	}	
	/**
	 * As this is a simple implementation we have a single username and password combo
	 * @param connectionString
	 * @param context
	 * @param driver
	 * @param username
	 * @param password
	 */
	public boolean addPoolAs(String connectionString, String context, String driver, String username, String password){
		try{
			String entryString = connectionString;
			// For Derby, "create=true" creates the database if it is missing, and its log goes to
			// Derby.log in the temp directory.
			if(connectionString != null && connectionString.contains("jdbc:derby:") ){ 
				System.setProperty("derby.stream.error.file",NetIOUtils.conformPath(System.getProperty("java.io.tmpdir"),"Derby.log"));
				connectionString = connectionString + ";create=true";
			}else if(connectionString != null && connectionString.contains("jdbc:h2:") ){ 
				// For H2, these settings keep the database open when the JVM exits, ignore case
				// and use MySQL mode. The string is passed to the pool with them appended.
				connectionString = connectionString + ";DB_CLOSE_ON_EXIT=FALSE;IGNORECASE=TRUE;MODE=MYSQL";
			}
			// Loading the driver through the application class loader makes it available to
			// DriverManager before the pool uses it.
			Class.forName(driver,true,ApplicationManager.getClassLoader()).newInstance();
			PROXOOLConnectionPool connPool = new PROXOOLConnectionPool(context,driver,connectionString,username,password,500);
			pools.add(new ConnectionEntry(context,entryString),connPool);
			return true;
		}catch(InstantiationException e) {
			error("Invalid Driver",e,1536);
		} catch (IllegalAccessException e) {
			error(e,1536);
		} catch (ClassNotFoundException e) {
			error("Invalid Driver",e,1536);
		}catch( Exception e ){
			error(e,true);
		}
		return false;
	}
	
	public boolean exists(String context ){
		return(pools.containsKey(context));
	}
	/**
	 * Open connections
	 * @param context
	 * @return
	 * @throws ApplicationException
	 */
	public Connection getConnection(String context) throws ApplicationException {
		try {
			// An unknown context gives a null pool. The resulting exception is wrapped as an
			// ApplicationException.
			JDBCPool pool = pools.get(context);
			return pool.getConnection();
		}catch( Exception sqle ){
			throw new ApplicationException(sqle);
		}
	}
	
	
	protected ConnectionEntry getEntry(String context){
		int index = pools.keyIndexOf(context);
		// Returns null when no pool matches by context or connection string.
		if(index>-1) return pools.keyAt(index); 
		return null;
	}
	
	/**
	 * 
	 * @param conn
	 * @throws ApplicationException
	 */
	public void closeConnection(Connection conn) throws ApplicationException {
		try{
			conn.close();
		}catch(SQLException sqle){
			throw new ApplicationException(sqle);
		}
	}
	
	
	/**
	 * Internal class to help manage sql connection pool
	 *
	 */
	private class ConnectionEntry {
		String context;
		String connectionString;
		protected ConnectionEntry(String context,String connectionString){
			this.context = context;
			this.connectionString = connectionString;
		}
		
		/**
		 * Lookups take a plain String, so equality accepts either the context or the connection
		 * string. Two entries are equal when either field matches, so a pool cannot be added under
		 * a reused context or connection string.
		 */
		public boolean equals(Object o){
			if(o instanceof String ){
				if(context.equals(o) || connectionString.equals(o)) return true;
				return false;
			}
			if(!(o instanceof ConnectionEntry)) return false;
			ConnectionEntry e = (ConnectionEntry)o;
			if(context.equals(e.context) || connectionString.equals(e.connectionString)) return true;
			return false;
			
		}
	}


	/**
	 * Executes the sql read from the url on the pool of the given context
	 * @param context
	 * @param url
	 * @throws SQLException  
	 * @throws IOException  
	 */
	public void executeUrl(String context, URL url) throws SQLException, IOException, ApplicationException {
		executeUrl(context,url,null);
	}
	
	/**
	 * 
	 * @param context
	 * @param url
	 * @param blistener
	 * @throws SQLException
	 * @throws IOException
	 * @throws ApplicationException
	 */
	public void executeUrl(String context, URL url, BusyListener blistener) throws SQLException, IOException, ApplicationException {
		ConnectionEntry entry = getEntry(context);
		if(entry ==  null ){
			throw new ApplicationException("No pool available for; " + context );
		}
		Connection connection = getConnection(context);
		try {
			executeUrl(connection,url,findConversions(entry.connectionString),blistener);
		} finally {
			connection.close();
		}
	}
	/**
	 * 
	 * @param connection 
	 * @param url
	 * @param conversions
	 * @param blistener
	 * @throws SQLException 
	 * @throws IOException 
	 */
	public void executeUrl(Connection connection,URL url, String [] conversions, BusyListener blistener) throws SQLException, IOException {
		String line = null;
		StringBuffer buffer = new StringBuffer();
		if(url == null ){
			throw new IllegalStateException("The url could not be accessed!!");
		}
		boolean autoCommit = connection.getAutoCommit();
		connection.setAutoCommit(false);
		Statement stat = connection.createStatement();
		BufferedReader reader = null;
		boolean committed = false;
		try {
		String db_comment = "#";
		// The comment marker goes through the same conversions as the sql. For h2, "#://" turns
		// "#" into "//", so lines starting "//" are skipped instead.
		db_comment = testSQL(db_comment,conversions);	// Acommodate another JdbcType;
		major("executeUrl", "Set Comment for db access to: " + db_comment);
		URLConnection connect = url.openConnection();
		reader = new BufferedReader( new InputStreamReader(connect.getInputStream()));
		int progress=0;
		while( (line = reader.readLine()) != null ){
			// Comment lines and lines failing valid do not count toward progress.
			if(line.startsWith(db_comment) || !valid(line) ) continue;
			if(blistener != null){
				progress++;
				blistener.busyStatus(new BusyEvent(this,BusyEvent.LONGBUSY,"Exceuting sql",progress));
			}
			line = testSQL(line,conversions);
			// Statements spanning several lines are collected until the closing ';'
			if( !line.endsWith(";")){
				if( valid(line) ) buffer.append(line.trim()).append(' ');
				continue;
			} 
			if( buffer.length()==0){
				if(isLevelEnabled(SQL)) sql("executeUrl","Exec: " + line );
				// The trailing ';' is removed before execution.
				stat.execute(line.substring(0,line.length()-1));
				continue;
			} 
			buffer.append(line.substring(0,line.length()-1).trim());
			if(isLevelEnabled(SQL)) sql("executeUrl","Exec: " + buffer.toString());
			stat.execute(buffer.toString());
			buffer.delete(0, buffer.length());
		}
		// All statements are committed together once the whole file has been read.
		connection.commit();
		committed = true;
		} finally {
			if(!committed && autoCommit) connection.rollback();
			if(reader != null) reader.close();
			stat.close();
			connection.setAutoCommit(autoCommit);
		}
	}
	
	/**
	 * Applies the database specific conversions to a line of sql
	 * @param line
	 * @param conversions
	 * @return
	 */
	private String testSQL(String line, String [] conversions) {
		if( conversions == null) return line;
		// Index 0 is the database key, not a conversion, so it is skipped.
		for(int i=1;i<conversions.length;i++){
			// A pair with nothing after ':' splits to one element and its pattern is deleted, so
			// "UNIQUE:" removes "UNIQUE". Patterns go to replaceAll and are read as regular
			// expressions.
			String [] elements = conversions[i].split(":");
			if( elements.length > 1 ){
				line = line.replaceAll(elements[0],elements[1]);
			}else {
				line = line.replaceAll(elements[0],"");
			}
		}
		return line;
	}
	
	/**
	 * 
	 * @param connectionString
	 * @return
	 */
	private String[] findConversions(String connectionString) {
		// DB_MAP is searched in order, and the first key found anywhere in the stored string wins.
		// An h2 string containing "mysql" matches "h2" before "mysql", and "hsql"
		// is tried before both. With no match there are no conversions.
		for(int i=0;i<DB_MAP.length;i++){
			if(connectionString.indexOf(DB_MAP[i][0]) >= 0 ){ 
				return DB_MAP[i];
			}
		}
		return null;
	}

	
	
	protected void sql(String method, String message ){
		log(getClass(),method,message,null,false,SQL);
	}
	
	/**
	 * General interface for connection pool
	 *
	 */
	private interface JDBCPool{
		Connection getConnection() throws SQLException ;
	}
	
	/**
	 * Implementation of ConnectionPool
	 *
	 */
	protected class SNAQConnectionPool extends ConnectionPool implements JDBCPool {
		protected SNAQConnectionPool(String context, int minPool, int maxpool, int maxfetch, String connection, String user, String passwd) {
			super(context, minPool, maxpool, maxfetch, connection, user, passwd);
		}
	}
	
	/**
	 * Connection pool registered with Proxool under "proxool." + context
	 *
	 * @param context
	 * @param driver
	 * @param connection
	 * @param user
	 * @param passwd
	 * @param maxcount
	 * @throws ApplicationException 
	 */
	protected class PROXOOLConnectionPool implements JDBCPool {
		String register;
		protected PROXOOLConnectionPool(String context,String driver, String connection, String user, String passwd,int maxcount) throws ApplicationException {
			try {
				Class.forName("org.logicalcobwebs.proxool.ProxoolDriver",true,ApplicationManager.getClassLoader());
				
				String driverClass = driver;
				Properties info = new Properties();
	      		info.setProperty("proxool.maximum-connection-count", String.valueOf(maxcount));
	      		info.setProperty("proxool.house-keeping-test-sql", "select CURRENT_DATE");
	      		info.setProperty("user", user);
	      		info.setProperty("password", passwd);
				String driverUrl = connection;
	      		register = "proxool."+context;
	      		// Example: context "app", driver "org.h2.Driver" and "jdbc:h2:mem:x" give
	      		// "proxool.app:org.h2.Driver:jdbc:h2:mem:x". Connections are later requested by
	      		// the alias "proxool.app" alone.
	      		String url = register+":"+driverClass+":"+driverUrl;
	      		// Proxool is reached by reflection through the application class loader.
	      		Class PFacade = Class.forName("org.logicalcobwebs.proxool.ProxoolFacade", true, ApplicationManager.getClassLoader());
	      		Method m = PFacade.getMethod("registerConnectionPool", String.class, Properties.class );
	      		if(m == null) throw new RuntimeException("ProxoolFacade.registerConnectionPool not found!");
	      	    m.invoke(null, url, info);
			} catch( Exception e ){
				throw new ApplicationException(e);
			}
		}
		
		@Override
		public Connection getConnection() throws SQLException {
			return  DriverManager.getConnection(register);
		}
	}
	
	/**
	 * Simple pool that opens a new connection on every request
	 *
	 */
	protected class NoOppConnectionPool implements JDBCPool {
		String user,pass,connectionString;
		protected NoOppConnectionPool(String connection, String user, String passwd) throws ApplicationException {
			this.user = user;
			this.pass = passwd;
			this.connectionString = connection;
		}
		@Override
		public Connection getConnection() throws SQLException {
			return DriverManager.getConnection(connectionString,user,pass);
    	}
	}
}
