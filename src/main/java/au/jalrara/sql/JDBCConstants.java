package au.jalrara.sql;

/**
 * Constants shared by code that builds SQL text for JDBC.
 */
public interface JDBCConstants {
	
    /**
     * The <code>String</code> used to quote strings in most SQL statements for JDBC
     */
    public static final String QUOTE_CHAR = "'";
    
}
