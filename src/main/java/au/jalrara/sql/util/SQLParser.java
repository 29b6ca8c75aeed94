/*
 * Builds SQL text for insert, update, delete and select statements from a table name plus
 * field/value pairs given as collections, IndexedProperties or string arrays. Every value goes
 * through getQuoted, which leaves numbers and "?" bare and wraps other text in single quotes after
 * convert has swapped its inner quotes for the REPLACE_CHAR marker; revert swaps them back. The
 * createSequence overloads fill in default column names and end in one that reads a named counter
 * row, then advances it or inserts it, closing the statement afterwards.
 */
package au.jalrara.sql.util;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.sql.JDBCConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

public class SQLParser extends Loggable implements JDBCConstants {

	/**
	 * Marker that stands in for a single quote inside values, e.g. "it's" becomes "it^^s" and
	 * revert turns it back.
	 */
	public static final String REPLACE_CHAR = "^^";

	protected SQLParser() {

	}

	// Masks single quotes so a value can be embedded in a quoted SQL literal
	public static String convert(String s) {
		return replace(s, "'", REPLACE_CHAR);
	}
	public static String revert(String s) {
		return replace(s, REPLACE_CHAR, "'");
	}

	/**
	 * String.replace swaps every literal occurrence, with no regular expression, so "^^" needs no
	 * escaping.
	 */
	public static String replace(String s, String target, String replace) {
		return s.replace(target, replace);
	}

	public String quote(String s) {
		return "'" + s + "'";
	}

	/**
	 * Uses "seq" as the counter column.
	 */
	protected synchronized int createSequence(String name, String table,Connection connection) throws SQLException {
		return createSequence(name, "seq", table, connection);
	}
	protected synchronized int createSequence(String name, String id, String table,Connection connection) throws SQLException {
		// Uses "name" as the column that identifies the counter row.
		return createSequence(name, id, "name", table, connection);
	}
	protected synchronized int createSequence(String name, String id, String namefield, String table,Connection connection) throws SQLException {
		// Opens a new Statement on the connection; the final overload closes that statement, but
		// the connection stays open.
		return createSequence(name, id, namefield, table, connection.createStatement());
	}

	/**
	 * Returns the counter's current value and stores value + 1, e.g. a stored 5 returns 5 and
	 * leaves 6. If no row matches, it inserts one holding 2 and returns 1. Being synchronized,
	 * calls through the same instance cannot interleave their read and write.
	 */
	protected synchronized int createSequence(String name, String id, String namefield, String table,Statement statement) throws SQLException {
		int seq = 1;

		// The name passes through getQuoted, so a numeric name is compared without quotes.
		String sql = new StringBuilder("select ").append(id).append(" from ").append(table).append(" where ").append(namefield).append("=").append(getQuoted(name)).toString();


		try {
		ResultSet res = statement.executeQuery(sql);

		if (res.next()) {
			seq = res.getInt(id);

			statement.executeUpdate(new StringBuilder("update ").append(table).append(" set ").append(id).
					append("=").append(seq + 1).append(" where ").append(namefield).append("=").append(getQuoted(name)).toString());

		} else {
			statement.executeUpdate(new StringBuilder("insert into ").append(table).append(" (").append(namefield).
					append(",").append(id).append(") values(").append(getQuoted(name)).append(", ").append(seq + 1).
					append(")").toString());
		}
		return seq;
		} finally {
			// The finally block closes the statement whether the query succeeds or throws.
			closeStatement(statement);
		}
	}

	/**
	 * Closes the connection first, then the statement; any SQLException is passed to error instead
	 * of being thrown.
	 */
	protected void close(Connection connection, Statement statement) {
		try {
			if (!connection.isClosed())
				{connection.close();}
			if (statement != null)
				{statement.close();}
		} catch (SQLException sqle) {
			error(sqle);
		}
	}
	protected void closeStatement(Statement statement) {
		try {
			if (statement != null)
				{statement.close();}
		} catch (SQLException sqle) {
			error(sqle);
		}
	}


	/**
	 * Joins fields and then quoted values, each followed by a comma, and drops the last character
	 * to remove the trailing one. Example: table t, fields [a, b], values [1, x] gives "insert
	 * into t(a,b) values (1,'x')".
	 */
	public String createInsertQuery(String tableName, Collection fields, Collection values) {
		String sql = null;

		Iterator fit = fields.iterator();

		sql = new StringBuilder("insert into ").append(tableName).append("(").toString();

		while (fit.hasNext()) {
			sql += fit.next().toString();
			sql += ",";
		}
		sql = sql.substring(0, (sql.length() - 1));
		sql += ") values (";
		fit = values.iterator();

		while (fit.hasNext()) {
			sql += getQuoted(fit.next().toString());
			sql += ",";
		}

		sql = sql.substring(0, sql.length() - 1);
		sql += ")";

		return sql;
	}

	/**
	 * Pairs are separated by commas, and " where " is appended only after the last set pair.
	 */
	public String createUpdateQuery(String tableName, IndexedProperties setValues, IndexedProperties whereValues) {
		String sql = null;

		sql = new StringBuilder("update ").append(tableName).append(" set ").toString();

		for (int i = 0; i < setValues.size(); i++) {
			sql += setValues.getName(i);
			sql += " = ";
			sql +=getQuoted(setValues.getProperty(i));
			if (i < setValues.size() - 1)
				{sql += ",";}
			else
				{sql += " where ";}
		}

		// Conditions are joined with " and "; the same pattern is used by the delete and select
		// builders.
		for (int i = 0; i < whereValues.size(); i++) {
			sql += whereValues.getName(i);
			sql += " = ";
			sql += getQuoted(whereValues.getProperty(i));
			if (i < whereValues.size() - 1)
				{sql += " and ";}
		}

		return sql;
	}

	public String createDeleteQuery(String tableName, IndexedProperties whereValues) {
		String sql = null;

		sql = new StringBuilder("delete from ").append(tableName).append(" where ").toString();

		for (int i = 0; i < whereValues.size(); i++) {

			sql += whereValues.getName(i);
			sql += " = ";
			sql += getQuoted(whereValues.getProperty(i));
			if (i < whereValues.size() - 1)
				{sql += " and ";}
		}

		return sql;
	}

	/**
	 * Always selects distinct rows with every column.
	 */
	public String createSelectQuery(String tableName, IndexedProperties whereValues) {
		String sql = null;

		sql = new StringBuilder("select distinct * from ").append(tableName).append(" where ").toString();


		for (int i = 0; i < whereValues.size(); i++) {
			sql += whereValues.getName(i);
			sql += " = ";
			sql += getQuoted(whereValues.getProperty(i));
			if (i < whereValues.size() - 1)
				{sql += " and ";}
		}

		return sql;
	}

	/**
	 * Same layout as the collection version; values are matched to fields only by position.
	 */
	public String createInsertQuery(String tableName, String[] fields, String[] values) {
		String sql = null;

		sql = new StringBuilder("insert into ").append(tableName).append("(").toString();
	
		for (int i = 0; i < fields.length; i++) {
			sql += fields[i];
			sql += ",";
		}

		sql = sql.substring(0, sql.length() - 1);
		sql += ") values (";

		for (int i = 0; i < values.length; i++) {
			sql += getQuoted(values[i]);
			sql += ",";
		}

		sql = sql.substring(0, sql.length() - 1);
		sql += ")";

		return sql;
	}

	/**
	 * Emits "?" parameter markers instead of values. getQuoted("?") returns "?" unchanged, so with
	 * fields {a, b} and where_fields {id} the result is "update t set a=?, b=? where id=?".
	 */
	public String createUpdateQuery(String tableName, String[] fields,String[] where_fields) {
		StringBuffer sql = new StringBuffer();
		sql.append("update ");
		sql.append(tableName);
		sql.append(" set ");

		for (int i = 0; i < fields.length; i++) {
			sql.append(fields[i]);
			sql.append("=");
			sql.append("?");
			if ((i + 1) < fields.length)
			 sql.append(", ");

		}

		sql.append(" where ");

		for (int i = 0; i < where_fields.length; i++) {
			sql.append(where_fields[i]);
			sql.append("=");
			sql.append(getQuoted("?"));

			if ((i + 1) < where_fields.length)
			 sql.append(" and ");
		}
		return sql.toString();
	}

	/**
	 * Each row holds a column name at index 0 and its value at index 1.
	 */
	public String createUpdateQuery(String tableName, String[][] setValues, String[][] whereValues) {
		String sql = null;

		sql = new StringBuilder("update ").append(tableName).append(" set ").toString();

		for (int i = 0; i < setValues.length; i++) {
			sql += setValues[i][0];
			sql += " = ";
			sql += getQuoted(setValues[i][1]);
			if (i < setValues.length - 1)
				{sql += ",";}
		}
		sql += " where ";

		for (int i = 0; i < whereValues.length; i++) {
			sql += whereValues[i][0];
			sql += " = ";
			sql += getQuoted(whereValues[i][1]);
			if (i < whereValues.length - 1)
				{sql += " and ";}
		}

		return sql;
	}

	public String createDeleteQuery(String tableName, String[][] whereValues) {
		String sql = null;

		sql = new StringBuilder("delete from ").append(tableName).append(" where ").toString();

		for (int i = 0; i < whereValues.length; i++) {

			sql += whereValues[i][0];
			sql += " = ";
			sql += getQuoted(whereValues[i][1]);
			if (i < whereValues.length - 1)
				{sql += " and ";}
		}

		return sql;

	}

	public String createSelectQuery(String tableName, String[][] whereValues) {
		String sql = null;

		sql = new StringBuilder("select distinct * from ").append(tableName).append(" where ").toString();


		for (int i = 0; i < whereValues.length; i++) {
			sql += whereValues[i][0];
			sql += " = ";
			sql += getQuoted(whereValues[i][1]);
			if (i < whereValues.length - 1)
				{sql += " and ";}
		}
		return sql;
	}

	/**
	 * True only when the text parses as a decimal int, so "3.5" or a value beyond the int range is
	 * treated as text and quoted.
	 */
	private boolean isNumber(String value) {
		boolean valid = false;

		try {
			new Integer(value);
			valid = true;
		} catch (java.lang.NumberFormatException nfe) {
			valid = false;
		}

		return valid;
	}

	// Quotes plain text values; already quoted values keep their outer quotes, numbers and "?" placeholders are left as they are
	protected String getQuoted(String value) {
		// Checked before any quoting, so numbers and the "?" marker are never wrapped.
		if (!valid(value) || isNumber(value) || value.equals("?"))
		 {return value;}
		// The length check keeps a lone "'" away from substring(1, 0), which would throw. Example:
		// "'a'b'" keeps the inner "a'b" and becomes "'a^^b'".
		if (isQuoted(value) && value.length() > 1)
			{return quote(convert(value.substring(1, value.length() - 1)));}
		return quote(convert(value));
	}
	protected boolean isQuoted(String s) {
		if (valid(s) && s.startsWith("'") && s.endsWith("'"))
		 {return true;}
		else
		 {return false;}
	}

}
