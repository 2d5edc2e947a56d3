package com.braretro.oms.dbh;

import com.braretro.modules.PackageManager;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.InsertQuery;
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.UpdateQuery;
import com.braretro.util.CacheHashMap;
import com.braretro.util.ConfigException;
import com.mysql.jdbc.CommunicationsException;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Base JDBC handler whose subclasses supply makeURL. One connection, one current Statement and a
 * prepared-statement cache are shared through these fields without synchronization.
 */
public abstract class Dbh implements DBHandler {

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbPasswd() {
		return dbPasswd;
	}

	public void setDbPasswd(String dbPasswd) {
		this.dbPasswd = dbPasswd;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public static final String KEY_FETCH_SIZE = "Dbh.FetchSize";

	private static final int PSTMT_CACHE_SIZE = 500;

	Connection conn;
	DatabaseMetaData dbmd;
	Statement stmt;
	Map<String,PreparedStatement> pstmtMap;
	
	String databaseProductName;
	String databaseProductVersion;

	String driverName;
	String driverVersion;

	String url;
	String user;
	Vector catalogs;
	Vector schemas;

	String password;

	protected String host;

	private String port;

	protected String dbName;

	protected String schema;

	protected String dbUser;

	protected String dbPasswd;

	int fetchSize;

	Logger logger;

	/**
	 * Evaluated before the constructor body increments counter, so the first instance gets serial
	 * 1 and the second serial 2.
	 */
	protected int serial = counter + 1;

	private static int counter = 0; // total instances of Dbh created

	/**
	 * Only stored here: this handler works in auto-commit mode. Subclasses that hand out pooled
	 * connections (DbhMySqlDS) leave auto-commit alone when it is set.
	 */
	protected boolean XA;

	public Dbh() {
		counter++;
		logger = Logger.getLogger(getClass());
		logger.info("DBH Serial #" + serial);
	}

	public boolean getXAEnabled() {
		return XA;
	}

	public void setXAEnabled(boolean enabled) {
		this.XA = enabled;
	}

	/**
	 * Builds the JDBC URL used by connect(host, port, dbName, schema, dbUser, dbPasswd).
	 */
	public abstract String makeURL(String host, String port, String dbName,
			String dbUser, String dbPasswd);

	/**
	 * Requires conn to be open. Reads the fetch size from configuration and caches user, driver,
	 * product, catalog and schema details from the connection metadata. Any failure is rethrown as
	 * ConnectionException.
	 */
	void initialize() throws ConnectionException {

		logger = Logger.getLogger(getClass());

		try {
			// The fetch size defaults to 25 when the key is absent. A non-numeric value aborts the
			// connect.
			fetchSize = Integer.parseInt(PackageManager.getInstance()
					.getPackageConfiguration()
					.getConfigProperty(KEY_FETCH_SIZE, "25"));
		} catch (NumberFormatException e) {
			throw new ConnectionException(e);
		} catch (ConfigException e) {
			throw new ConnectionException(e);
		}

		databaseProductName = "";
		databaseProductVersion = "";
		driverName = "";
		driverVersion = "";

		user = "";

		catalogs = new Vector();
		schemas = new Vector();
		// Sizes derive from PSTMT_CACHE_SIZE: 500 / 2 = 250 and 500.
		pstmtMap = new CacheHashMap<String,PreparedStatement>(PSTMT_CACHE_SIZE/2,PSTMT_CACHE_SIZE,0.75f,true);

		try {
			dbmd = conn.getMetaData();
		} catch (SQLException e) {
			logger.error("Error getting database metadata");
			throw new ConnectionException(e);
		}
		try {
			user = dbmd.getUserName();
		} catch (SQLException e) {
			logger.error("Error getting user name");
			throw new ConnectionException(e);
		}
		try {
			databaseProductName = dbmd.getDatabaseProductName();
			databaseProductVersion = dbmd.getDatabaseProductVersion();
		} catch (SQLException e) {
			logger.error("Error getting database product name and version");
			throw new ConnectionException(e);
		}

		try {
			driverName = dbmd.getDriverName();
			driverVersion = dbmd.getDriverVersion();
		} catch (SQLException e) {
			logger.error("Error getting driver name and version");
			throw new ConnectionException(e);
		}

		try {
			url = dbmd.getURL();
		} catch (SQLException e) {
			logger.error("Error getting connection url");
			throw new ConnectionException(e);
		}
		try {
			// Catalogs are recorded only when the driver allows catalog names in data
			// manipulation. The table lookups pass a catalog only when this list is non-empty.
			if (dbmd.supportsCatalogsInDataManipulation()) {
				ResultSet rset = dbmd.getCatalogs();
				catalogs = Dbh.ResultSetToVector(rset, 1);
			}
		} catch (SQLException e) {
			logger.error("Error getting database catalogs");
			throw new ConnectionException(e);
		}
		try {
			if (dbmd.supportsSchemasInDataManipulation()) {
				ResultSet rset = null;
				logger.info("Loading schema(s)...");
				try {
					// Catching Throwable lets any failure of the schema-filtered lookup fall
					// through to the full list below.
					rset = dbmd.getSchemas(null, schema);
					schemas = Dbh.ResultSetToVector(rset, 1);
				} catch (Throwable e) {
				}

				// If the filtered lookup found nothing, all schema names are loaded, stopping once
				// 1000 have been collected.
				if (schemas == null || schemas.isEmpty()) {
					logger
							.warn("Didn't find specific schema. Getting whole list");
					rset = dbmd.getSchemas();
					schemas = new Vector(100, 100);
					while (rset.next()) {
						schemas.add(rset.getObject(1));
						if (schemas.size() >= 1000) {
							logger
									.warn("Skipping schema names retrieval (more than 1000 exist)");
							break;
						}
					}
					rset.close();
				}
			}
		} catch (SQLException e) {
			throw new ConnectionException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.braretro.oms.dbh.DBHandler#getTables(java.lang.String)
	 */
	public ResultSet getTables(String tableNamePattern) throws SQLException {

		if (conn.isClosed())
			reconnect();

		final int POS_TABLE_NAME = 3;

		ResultSet rset = null;

		logger.debug("getTable: get tables with name: " + tableNamePattern);

		// An empty schema becomes null, and any schema becomes null when no schemas were loaded.
		// This rewrites the schema field itself, not just this call's copy.
		if (schemas.size() > 0) {
			if (schema != null && schema.length() == 0)
				schema = null;
		} else
			schema = null;

		// The connection's current catalog is passed only when catalogs were loaded. A null type
		// list returns all table types.
		if (catalogs.size() > 0) {
			if (schema != null) {
				logger.debug("+catalogs +schemas ");
				rset = dbmd.getTables(conn.getCatalog(), schema,
						tableNamePattern, null);
			} else {
				logger.debug("+catalogs -schemas ");
				rset = dbmd.getTables(conn.getCatalog(), null, tableNamePattern, null);
			}
		} else {
			if (schema != null) {
				logger.debug("-catalogs +schemas ");
				rset = dbmd.getTables(null, schema, tableNamePattern, null);
			} else {
				logger.debug("-catalogs -schemas .");
				rset = dbmd.getTables(null, null, tableNamePattern, null);
			}
		}

		return rset;
	}

	/**
	 * Passes the tables matching the name pattern to processor, then closes the ResultSet, so the
	 * processor must read the rows inside process().
	 */
	public void getTables(String tableNamePattern, ResultsHandler processor)
			throws SQLException {
		ResultSet rset = getTables(tableNamePattern);
		try {
			processor.process(rset);
		} finally {
			rset.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.braretro.oms.dbh.DBHandler#getTableNames(java.lang.String,
	 *      java.lang.String[])
	 */
	public Vector getTableNames(String tableNamePattern, String[] types)
			throws SQLException {

		if (conn.isClosed())
			reconnect();

		// Column 3 of a JDBC getTables result is TABLE_NAME.
		final int POS_TABLE_NAME = 3;

		Vector v = new Vector();
		ResultSet rset = null;

		logger.debug("getTable: get tables with name: " + tableNamePattern);

		if (schemas.size() > 0) {
			if (schema != null && schema.length() == 0)
				schema = null;
		} else
			schema = null;

		if (catalogs.size() > 0) {
			if (schema != null) {
				logger.debug("+catalogs +schemas ");
				rset = dbmd.getTables(conn.getCatalog(), schema,
						tableNamePattern, types);
				v = Dbh.ResultSetToVector(rset, POS_TABLE_NAME);
			} else {
				logger.debug("+catalogs -schemas ");
				rset = dbmd.getTables(conn.getCatalog(), schema,
						tableNamePattern, types);
				v = Dbh.ResultSetToVector(rset, POS_TABLE_NAME);
			}
		} else {
			if (schema != null) {
				logger.debug("-catalogs +schemas ");
				rset = dbmd.getTables(null, schema, tableNamePattern, types);
				v = Dbh.ResultSetToVector(rset, POS_TABLE_NAME);
			} else {
				logger.debug("-catalogs -schemas .");
				rset = dbmd.getTables(null, schema, tableNamePattern, types);
				v = Dbh.ResultSetToVector(rset, POS_TABLE_NAME);
			}
		}

		return v;
	}

	/**
	 * @throws SQLException
	 *  
	 */
	public void createStatement() throws SQLException {

		if (conn.isClosed())
			reconnect();

		try {
			// Picks the richest supported cursor in this order: scroll-sensitive, then
			// scroll-insensitive, then forward-only. Within each, updatable is preferred over
			// read-only.
			if (dbmd.supportsResultSetType(ResultSet.TYPE_SCROLL_SENSITIVE)) {
				if (dbmd.supportsResultSetConcurrency(
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE)) {
					stmt = conn.createStatement(
							ResultSet.TYPE_SCROLL_SENSITIVE,
							ResultSet.CONCUR_UPDATABLE);
				} else if (dbmd.supportsResultSetConcurrency(
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_READ_ONLY)) {
					stmt = conn.createStatement(
							ResultSet.TYPE_SCROLL_SENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
				}
			} else if (dbmd.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE)) {
				if (dbmd.supportsResultSetConcurrency(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE)) {
					stmt = conn.createStatement(
							ResultSet.TYPE_SCROLL_INSENSITIVE,
							ResultSet.CONCUR_UPDATABLE);
				} else if (dbmd.supportsResultSetConcurrency(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY)) {
					stmt = conn.createStatement(
							ResultSet.TYPE_SCROLL_INSENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
				}
			} else {
				if (dbmd.supportsResultSetConcurrency(
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)) {
					stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
							ResultSet.CONCUR_UPDATABLE);
				} else if (dbmd.supportsResultSetConcurrency(
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
					stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
							ResultSet.CONCUR_READ_ONLY);
				} else {
					stmt = conn.createStatement();
				}
			}
			// fetch size must not exceed the statement's max rows (0 means no limit)
			if (stmt.getMaxRows() > 0)
				fetchSize = Math.min(fetchSize, stmt.getMaxRows());
			// fetchSize is a field, so the reduced value stays in effect for later statements.
			if (fetchSize == 0)
				throw new SQLException("Fetch size is zero");
			stmt.setFetchSize(fetchSize);
		} catch (SQLException e1) {
			try {
				if (stmt != null)
					stmt.close();
				stmt = conn.createStatement();
			} catch (SQLException e2) {
				throw e2;
			} catch (Exception e3) {
				// Non-SQL failures reconnect if needed and try once more.
				if (conn.isClosed())
					reconnect();
				stmt = conn.createStatement();
			}
		}
	}

	/**
	 * Execute a query.
	 * 
	 * @param sql
	 *            a valid sql query statement (eg. select)
	 * @return ResultSet of query results
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		logger.debug(sql);
		createStatement();
		ResultSet rset = null;
		try {
			rset = stmt.executeQuery(sql);
		} catch (CommunicationsException sqlex) {
			sqlex.printStackTrace();
			// Nulling conn forces reconnect to open a new connection even if the old one still
			// reports open. The query is retried once, and a second failure propagates.
			conn = null;
			reconnect();
			createStatement();
			rset = stmt.executeQuery(sql);
		}
		return rset;
	}

	/**
	 * Execute an update sql statement (eg. insert or update)
	 * 
	 * @param sql
	 *            a valid sql query statement (eg. insert or update)
	 * @return number of rows affected
	 */
	public int executeUpdate(String sql) throws SQLException {
		logger.debug(sql);

		// Null or empty SQL does nothing and reports 0 rows.
		if (sql == null || sql.length() == 0)
			return 0;

		// A statement of its own, closed afterwards: closing the shared stmt would also close a
		// ResultSet from an earlier executeQuery that the caller may still be reading.
		if (conn.isClosed())
			reconnect();
		Statement stmt = conn.createStatement();

		try {
			return stmt.executeUpdate(sql);
		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception e) {
			reconnect();
			stmt = conn.createStatement();
			return stmt.executeUpdate(sql);
		} finally {
			stmt.close();
		}
	}

	/**
	 * Execute an sql statement (eg. create table,...)
	 * 
	 * @param sql
	 *            a valid sql query statement (eg. create table)
	 * @return false if update count or no results, else true
	 */
	public boolean execute(String sql) throws SQLException {
		logger.debug(sql);

		// As in executeUpdate, a statement of its own, so the shared stmt and its ResultSet stay open.
		if (conn.isClosed())
			reconnect();
		Statement stmt = conn.createStatement();

		try {
			return stmt.execute(sql);
		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception e) {
//		 on any other error, reconnect and try again
			reconnect();
			stmt = conn.createStatement();
			return stmt.execute(sql);
		} finally {
			stmt.close();
		}
	}

	public ResultSet executeQuery(Query query) throws SQLException {
		return executeQuery(query.toString());
	}

	public ResultSet executeQuery(Query query, boolean valuesFormatted)
			throws SQLException {
		if (valuesFormatted)
			return executeQuery(query);

		String s = query.toString(true);
		logger.debug(query.toString(false));
		// Prepared statements are cached by their placeholder SQL text, so queries of the same
		// shape with different values share one statement.
		PreparedStatement pstmt = pstmtMap.get(s);
		boolean pstmtok = false;
		try {
			// A cached statement is reused only while its connection is still open. Statements
			// left over from a lost connection are replaced by a fresh one.
			if (pstmt != null &&
					pstmt.getConnection()!=null && !pstmt.getConnection().isClosed()) 
				pstmtok = true;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (!pstmtok) {
			reconnect();
			pstmt = conn.prepareStatement(s);
			pstmtMap.put(s, pstmt);
		}
		// Clears values left from an earlier use of the cached statement before rebinding.
		pstmt.clearParameters();

		setParameters(pstmt, query, 0);

		ResultSet rset = null;
		try {
			rset = pstmt.executeQuery();
		} catch (CommunicationsException sqlex) {
			sqlex.printStackTrace();
			// Nulling conn makes reconnect skip its is-open check and open a new connection. The
			// query is then prepared again and retried once, and a second failure propagates.
			try {
				disconnect();
			}
			catch (Throwable t) {}
			conn = null;
			reconnect();
			pstmt = conn.prepareStatement(s);
			pstmtMap.put(s, pstmt);
			setParameters(pstmt, query, 0);
			rset = pstmt.executeQuery();
		}

		return rset;
	}

	/**
	 * Runs sql and returns what processor makes of its ResultSet. The statement it ran on is closed
	 * afterwards, which also closes the ResultSet.
	 */
	public Object executeQuery(String sql, ResultsHandler processor)
			throws SQLException {
		ResultSet rset = executeQuery(sql);
		Statement st = rset.getStatement();
		try {
			return processor.process(rset);
		} finally {
			st.close();
		}
	}

	public Object executeQuery(Query q, ResultsHandler processor)
			throws SQLException {
		return executeQuery(q.toString(), processor);
	}

	/**
	 * As executeQuery(Query, boolean), with the ResultSet passed to processor and then closed. The
	 * prepared statement stays in the cache.
	 */
	public Object executeQuery(Query q, boolean valuesFormatted,
			ResultsHandler processor) throws SQLException {
		if (valuesFormatted)
			return executeQuery(q, processor);
		ResultSet rset = executeQuery(q, false);
		try {
			return processor.process(rset);
		} finally {
			rset.close();
		}
	}

	/**
	 * Binds filter values to pstmt by position, starting after index. It returns the last index
	 * used so that a nested query's values continue the same numbering. The order must match the
	 * placeholders produced by Query.toString(true).
	 */
	private int setParameters(PreparedStatement pstmt, Query q, int index)
			throws SQLException {
		q.getTarget();
		Filter[][][] filters = q.getFilters();

		Filter filt;

		int filtid = index;

		if (filters != null) {
			for (int i = 0; i < filters.length; i++) {
				if (filters[i] == null)
					continue;
				for (int j = 0; j < filters[i].length; j++) {
					if (filters[i][j] == null)
						continue;
					for (int k = 0; k < filters[i][j].length; k++) {
						if (filters[i][j][k] == null)
							continue;
						filt = filters[i][j][k];
						// Field1 is bound only when it has a value and is not the same object as
						// field2, so a filter that compares a field with itself takes one
						// parameter instead of two.
						if ((filt.getField1().getValue() != null)
								&& (filt.getField1() != filt.getField2())) {
							filtid++;
							pstmt.setObject(filtid, filt.getField1().getValue());
						}
						if ((filt.getField2() != null)
								&& (filt.getField2().getValue() != null)) {
							// An array value expands to one parameter per element. For example, a
							// three-element array advances filtid by 3.
							if (filt.getField2().getValue() instanceof Object[]) {
								Object[] fieldArray = (Object[]) (filt
										.getField2().getValue());
								for (int elm = 0; elm < fieldArray.length; elm++) {
									filtid++;
									pstmt.setObject(filtid, fieldArray[elm]);
								}
							} else {
								filtid++;
								pstmt.setObject(filtid, filt.getField2()
										.getValue());
								// With filtid at 3, field2 is bound at 4 and field2b at 5.
								if (filt.getField2b() != null) {
									filtid++;
									pstmt.setObject(filtid, filt.getField2b()
											.getValue());
								}
							}
						} else if ((filt.getQuery2() != null)) {
							// A subquery in place of a value binds its own filters recursively,
							// continuing from the current index.
							filtid = setParameters(pstmt, filt.getQuery2(),
									filtid);
						}
					}
				}
			}
			return filtid;
		} else
			return filtid;
	}

	/**
	 * 
	 * @param query
	 *            to be executed
	 * 
	 * @return true if the first result is a result set, false if it is an
	 *         update count or there are no results
	 * 
	 * @throws SQLException
	 */
	public boolean execute(Query query) throws SQLException {
		return execute(query.toString());
	}

	/**
	 * execute an update using given query object. Query fields value are used
	 * to build prepared statement update query
	 * 
	 * @param q :
	 *            query to be executed
	 * 
	 * @return number of rows affected
	 */
	public int executeUpdate(Query q) throws SQLException {
		Field f;
		Field[] qTarget = q.getTarget();
		Filter[][][] filters = q.getFilters();

		Filter filt;

		String s = q.toString(true);
		logger.debug("Valued Query[" + q.hashCode() + "]:" + q.toString(false));

		if (conn.isClosed())
			reconnect();

		// A new prepared statement is created on every call, and it is never put into pstmtMap.
		PreparedStatement pstmt = conn.prepareStatement(s);

		int filtid = 0;

		// For insert and update queries, target values take the first placeholders in target
		// order, before any filter values.
		if (q instanceof UpdateQuery || q instanceof InsertQuery) {
			for (int i = 0; i < qTarget.length; i++) {
				f = qTarget[i];
				try {
					filtid++;
					pstmt.setObject(filtid, f.getValue());
				} catch (SQLException e) {
					e.printStackTrace();
					pstmt.close();
					throw e;
				}
			}
		}

		// Filter values are bound as executeQuery binds them: one parameter per array element.
		int rows;
		try {
			filtid = setParameters(pstmt, q, filtid);
			rows = pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
		logger
				.debug("Rows Updated[" + q.hashCode() + "]:" + rows);
		return rows;
	}

	/**
	 * 
	 * 
	 * @param rs
	 *            : result set to get data from
	 * 
	 * @param col
	 *            : column name containing blob
	 * 
	 * @return blob data in array of bytes if available. null if not available
	 * 
	 * @throws SQLException
	 */
	public byte[] getBlob(ResultSet rs, String col) throws SQLException {
		// Advances rs by one row and reads the whole blob of that row, or returns null when no row
		// is left. Blob positions start at 1.
		if (rs.next()) {
			Blob blob = rs.getBlob(col);
			int Length = (int) blob.length();
			return blob.getBytes(1, Length);
		} else
			return null;
	}

	/**
	 * save blob data to db table using prepared statement
	 * 
	 * @param pstmt
	 *            : prepared statement to use for saving
	 * 
	 * @param colBlob
	 *            : index of column containing blob
	 * 
	 * @param data
	 *            : blob data to be inserted in array of bytes
	 * 
	 * @return number of effected rows
	 * 
	 * @throws SQLException
	 */
	public int saveBlob(PreparedStatement pstmt, int colBlob, byte[] data)
			throws SQLException {
		// Streams data into parameter colBlob and closes pstmt afterwards, so the caller cannot
		// reuse it.
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		pstmt.setBinaryStream(colBlob, is, data.length);
		int ret = pstmt.executeUpdate();
		pstmt.close();
		return ret;
	}

	/**
	 * Returns the field as it is, without reconnecting, so the result may be null or closed.
	 */
	public Connection getConnection() {
		return this.conn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.braretro.oms.dbh.DBHandler#getDatabaseMetaData()
	 */
	public DatabaseMetaData getDatabaseMetaData() {
		// Refreshes dbmd from the current connection. On SQLException the previous dbmd is
		// returned.
		try {
			if (conn.isClosed())
				reconnect();
			this.dbmd = conn.getMetaData();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return this.dbmd;
	}

	public String toString() {
		String s = "";
		s = s + "*** DATABASE INFO ***\n";
		s = s + "Database Name:" + databaseProductName + "\n";
		s = s + "Database Version:" + databaseProductVersion + "\n";
		s = s + "Driver:" + driverName + "\n";
		s = s + "Version:" + driverVersion + "\n";
		s = s + "URL:" + url + "\n";
		s = s + "User:" + user + "\n";
		s = s + "Catalogs:\n";
		s = s + catalogs.toString() + "\n";
		s = s + "Schemas:\n";
		s = s + schemas.toString() + "\n";
		return s;
	}

	/**
	 * Each value is followed by "|" and each row by a newline, so a row (a, b) becomes a|b| plus a
	 * newline. SQL NULL prints as "null". Closes rset.
	 */
	public static String ResultSetToText(ResultSet rset) throws SQLException {
		String s = "";
		ResultSetMetaData rsmd = rset.getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
		while (rset.next()) {
			for (int i = 1; i <= numberOfColumns; i++) {
				s = s + rset.getString(i);
				s = s + "|";
			}
			s = s + "\n";
		}

		rset.close();

		return s;
	}

	/**
	 * Collects one column, by 1-based index, as strings in row order, then closes rset.
	 */
	public static Vector ResultSetToVector(ResultSet rset, int columnIndex)
			throws SQLException {
		Vector v = new Vector();
		while (rset.next()) {
			v.add(rset.getString(columnIndex));
		}
		rset.close();
		return v;
	}

	/**
	 * A null conn is a no-op. Any failure is printed, then wrapped.
	 */
	public void disconnect() throws ConnectionException {
		try {
			if (conn != null)
				conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			ConnectionException ce = new ConnectionException(e);
			throw ce;
		}
	}

	/**
	 * Does nothing while conn is open. Otherwise it reopens using url with the stored dbUser and
	 * dbPasswd, and does not rerun initialize, so catalogs, schemas and fetch size are kept.
	 * Failures are only printed, and conn may remain null or closed.
	 */
	public void reconnect() {
		try {
			try {
				if (conn != null && !conn.isClosed())
					return;
			} catch (Throwable t) {}
			logger.warn("Connection not ready. Reconnecting..." + url);
			try {
				disconnect();
			}
			catch (Throwable t) {}
			conn = DriverManager.getConnection(url, dbUser, dbPasswd);
			dbmd = conn.getMetaData();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 
	 * Description:
	 * 
	 * Connect to a remote database specifying the necessary connection
	 * parameters (host,db,user,passwd). If schema is not specified, default
	 * schema is assumed.
	 * 
	 * 
	 * 
	 * @param host
	 *            database host
	 * @param port
	 *            database port
	 * @param db
	 *            database name
	 * @param dbuser
	 *            db user
	 * @param dbpasswd
	 *            db password
	 * @throws ConnectionException
	 */
	public void connect(String host, String port, String db, String dbuser,
			String dbpasswd) throws ConnectionException {
		// An empty schema is later treated as no schema by getTables and getTableNames.
		connect(host, port, db, "", dbuser, dbpasswd);
	}

	public void connect(String host, String port, String dbName,
			String schema, String dbUser, String dbPasswd)
			throws ConnectionException {
		try {
			this.host = host;
			this.port = port;
			this.dbName = dbName;
			this.schema = schema;
			this.dbUser = dbUser;
			this.dbPasswd = dbPasswd;
			// The subclass builds the URL from the same parameters. The password is shown only as
			// "..." in the log below.
			this.url = makeURL(host, port, dbName, dbUser, dbPasswd);
			user = dbUser;
			password = dbPasswd;
			this.schema = schema;
			// Set before the debug line because initialize, which also sets the logger, runs only
			// after the connection opens.
			logger = Logger.getLogger(getClass());
			logger.debug("Connecting using url (user:" + dbUser + "/"
					+ "...):" + this.url);
			conn = DriverManager.getConnection(url, dbUser, dbPasswd);
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
			ConnectionException cnce = new ConnectionException(e);
			throw cnce;
		}
	}

	/**
	 * An SQLException while connecting is printed, then wrapped in a ConnectionException.
	 */
	public void connect(String url) throws ConnectionException {
		try {
			this.url = url;
			this.dbUser = null;
			this.dbPasswd = null;
			disconnect();
			conn = DriverManager.getConnection(url);
			initialize();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	/**
	 * Behaves like connect(url), with explicit credentials; SQLExceptions are wrapped here too.
	 */
	public void connect(String url, String user, String password)
			throws ConnectionException {
		try {
			this.url = url;
			this.dbUser = user;
			this.dbPasswd = password;
			disconnect();
			conn = DriverManager.getConnection(url, user, password);
			initialize();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	/**
	 * True only when conn exists and is open.
	 */
	public boolean isConnected() throws ConnectionException {
		try {
			if ((conn != null) && (!conn.isClosed()))
				return true;
			else
				return false;
		} catch (SQLException e) {
			ConnectionException cnce = new ConnectionException(e);
			throw cnce;
		}
	}

	public void loadDriver(String driverName) throws ClassNotFoundException {
		Class.forName(driverName);
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * BEGIN, COMMIT and ROLLBACK go through execute as plain SQL. The result is therefore
	 * execute's: false for an update count or no results, not a success flag.
	 */
	public boolean begin() throws SQLException {
		return execute("BEGIN;");
	}
	
	public boolean commit() throws SQLException {
		return execute("COMMIT;");
	}
	
	/**
	 * Swallows SQLException and returns false.
	 */
	public boolean rollback() {
		try {
			return execute("ROLLBACK;");
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return false;
		}
	}
}
