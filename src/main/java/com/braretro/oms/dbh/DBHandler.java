/*
 * Declares a database handler that loads a JDBC driver, holds one connection, runs SQL given as
 * text or as Query objects, reads table metadata and drives transactions. Connection lifecycle
 * methods signal failure with ConnectionException, statement methods signal it with SQLException,
 * and rollback throws nothing. In Dbh, the execute and metadata methods work on the connection
 * that connect opened.
 */
package com.braretro.oms.dbh;

import com.braretro.oms.sql.Query;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public interface DBHandler {

	public abstract void loadDriver(String driverName)
			throws ClassNotFoundException;

	public abstract void connect(String url) throws ConnectionException;

	public abstract void connect(String host, String port, String dbName,
			String dbUser, String dbPasswd) throws ConnectionException;

	public abstract void reconnect() throws ConnectionException;

	public abstract void disconnect() throws ConnectionException;

	public abstract boolean isConnected() throws ConnectionException;

	public abstract Connection getConnection() throws ConnectionException;

	public abstract ResultSet executeQuery(Query query) throws SQLException;

	/**
	 * When valuesFormatted is false, Dbh runs a cached prepared statement with the query's values
	 * bound as parameters; when it is true, Dbh runs the query's literal SQL text.
	 */
	public abstract ResultSet executeQuery(Query query, boolean valuesFormatted)
			throws SQLException;

	public abstract ResultSet executeQuery(String sql) throws SQLException;

	/**
	 * The ResultsHandler forms pass the ResultSet to the handler, return what it returns and close
	 * the ResultSet afterwards.
	 */
	public abstract Object executeQuery(String sql, ResultsHandler processor)
			throws SQLException;

	public abstract Object executeQuery(Query query, ResultsHandler processor)
			throws SQLException;

	public abstract Object executeQuery(Query query, boolean valuesFormatted,
			ResultsHandler processor) throws SQLException;

	/**
	 * Returns the affected row count after binding the target values and then the filter values as
	 * parameters.
	 */
	public abstract int executeUpdate(Query query) throws SQLException;

	public abstract int executeUpdate(String sql) throws SQLException;

	public abstract boolean execute(String sql) throws SQLException;

	public abstract boolean execute(Query query) throws SQLException;

	public abstract DatabaseMetaData getDatabaseMetaData() throws SQLException;

	public abstract ResultSet getTables(String tableNamePattern)
			throws SQLException;

	public abstract Vector getTableNames(String tableNamePattern, String[] types)
			throws SQLException;

	/**
	 * Dbh sends BEGIN, COMMIT and ROLLBACK as plain statements, and its rollback returns false
	 * when the statement fails.
	 */
	public abstract boolean begin() throws SQLException;

	public abstract boolean commit() throws SQLException;

	public abstract boolean rollback();

	public abstract String getHost();

	public abstract String getPort();

	public abstract String getDbName();

	public abstract String getDbUser();

	public abstract String getDbPasswd();

	public abstract String getSchema();

	public abstract void setSchema(String schema);

}
