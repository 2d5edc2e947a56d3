package com.braretro.oms.olapi;

import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.dbh.DBHandler;
import com.braretro.oms.dbh.ResultsHandler;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.olapi.internal.Model;
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.ConfigException;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This interface represents the basic public API for connected data browser implementations.
 * 
 */
public interface SSBrowser {

	/**
	 * Connects to the database.
	 * 
	 * The variables are as follows:
	 * 
	 * @param dbHandlerType
	 *            the database handler type
	 * 
	 * @param host
	 *            the database host
	 * 
	 * @param port
	 *            the database port
	 * 
	 * @param dsn
	 *            the data source name
	 * 
	 * @param dbName
	 *            the name of the database
	 * 
	 * @param user
	 *            username, if there is one
	 * 
	 * @param password
	 *            password, if there is one
	 * 
	 * @throws com.braretro.oms.dbh.ConnectionException
	 */
	public abstract void connect(String dbHandlerType, String host, String port, String dsn, String dbName, String user, String password)
			throws ConnectionException, DataModelException;

	/**
	 * 
	 * Connects to the database with the default handler type.
	 * 
	 * @param host
	 *            String
	 * @param port
	 *            String
	 * @param dsn
	 *            String
	 * @param dbName
	 *            String
	 * @param user
	 *            String
	 * @param password
	 *            String
	 * @throws com.braretro.oms.dbh.ConnectionException
	 */
	public abstract void connect(String host, String port, String dsn, String dbName, String user, String password) throws ConnectionException, DataModelException;

	/**
	 * This form takes neither a port nor a database name.
	 */
	public abstract void connect(String host, String dsn, String user, String password) throws ConnectionException, DataModelException;

	public abstract void disconnect() throws ConnectionException;

	public abstract void reconnect() throws ConnectionException, DataModelException;

	public abstract void reconnectAs(String user, String password) throws ConnectionException, DataModelException;

	/**
	 * Declared to throw ConnectionException, so checking the state can itself fail.
	 */
	public abstract boolean isConnected() throws ConnectionException;

	public abstract String[] getDBTypes() throws ConfigException;

	public abstract String getDbInfo();

	public abstract String[] getClassNames();

	public abstract int getClassPropertyCount(String className);

	public abstract String getClassPropertyName(String className, String propertyName);

	public abstract String getClassPropertyLabel(String className, String propertyName);

	public abstract int getClassPropertyType(String className, String propertyName);

	public abstract int getClassPropertySize(String className, String propertyName);

	/**
	 * Returns the application description as a bean; getDm returns the internal Model instead.
	 */
	public abstract AppVO getAppVO() throws SQLException, ConnectionException, DataModelException;

	/**
	 * Save an AppVO in the database.
	 * 
	 * @see com.braretro.oms.olapi.beans.AppVO
	 * @param vo
	 *            AppVO
	 */

	public abstract void saveAppVO(AppVO vo) throws DataModelException, SchemaUpdateException;

	public abstract DescriptionVO getDescVOById(long id);

	/**
	 * Reads a description directly from the given table.
	 * 
	 * @param id
	 * @param tableName
	 * @return the description
	 */
	public abstract DescriptionVO getDescVOByIdFromDB(long id, String tableName);

	public abstract DescriptionVO getDescVOByDomainName(String domainName, String callerName);

	/**
	 * When creating a new property or a new class, this method must be called first to get a descId.
	 * 
	 * @return The new descId
	 */
	public abstract Long createDescriptionId() throws SQLException;

	public abstract DescriptionVO getDescVOByDomainNameFromDB(String domainName, String hostClassName, String hostPropName);

	/**
	 * This overload takes the domain id as a long. The other takes it as a String together with a
	 * language id.
	 */
	public abstract DescriptionVO saveDescriptionVO(DescriptionVO vo, long domainId, String lang, String domainValue, String shortDesc, String longDesc,
			String notes);

	/**
	 * Method for saving a description - given a domain id, a language, a domain value and the description texts.
	 * 
	 * @param vo
	 * @param domainId
	 * @param langId
	 * @param lang
	 * @param domainValue
	 * @param shortDesc
	 * @param longDesc
	 * @param notes
	 */
	public abstract DescriptionVO saveDescriptionVO(DescriptionVO vo, String domainId, long langId, String lang, String domainValue, String shortDesc,
			String longDesc, String notes);

	/**
	 * 
	 * This method takes a classname, a fieldname, and a value, and searches for that value in the given field, within
	 * the given class.
	 * 
	 * @param className
	 *            String
	 * @param fieldName
	 *            String
	 * @param value
	 *            String
	 * @return Vector
	 * 
	 */
	public abstract Vector getInstances(String className, String fieldName, String value);

	public abstract void refresh() throws SQLException, DataModelException;

	/**
	 * 
	 * @param version
	 *            long
	 * 
	 */
	public abstract void setVersion(long version);

	public abstract long getVersion();

	public abstract long create(Instance i) throws SQLException, DataException;

	public abstract int delete(Instance i) throws SQLException, DataException;

	public abstract int update(Instance i) throws SQLException, DataException;

	/**
	 * Stores the bytes for the given oid and pid. The version is passed per call rather than taken
	 * from setVersion.
	 */
	public abstract int saveAttachment(String classname, byte[] data, long oid, long pid, long version) throws SQLException, IOException, DataException;

	public abstract com.braretro.oms.olapi.internal.Class getClass(String className);

	public abstract ClassVO getClassVO(String className) throws SQLException;

	public abstract long getPrimaryKeys(String table, String pk, int dupId) throws SQLException;

	// ***************************************************************************************
	// * Query execution
	// ***************************************************************************************

	public abstract InstanceSet executeQuery(String name, com.braretro.oms.sql.SelectQuery query) throws java.sql.SQLException;

	/**
	 * Runs raw SQL text and returns an InstanceSet. executeTextNoReturn runs text without a
	 * result, and runSQL returns a plain JDBC ResultSet.
	 */
	public abstract InstanceSet executeText(String query) throws java.sql.SQLException;

	public abstract void executeTextNoReturn(String query) throws java.sql.SQLException;

	/**
	 * A JDBC ResultSet stays tied to its statement and connection, so it must be read before
	 * disconnect or reconnect.
	 */
	public abstract ResultSet executeQuery(com.braretro.oms.sql.SelectQuery query) throws java.sql.SQLException;

	/**
	 * The unlock flag is chosen per call here; the one-argument form leaves it to the
	 * implementation.
	 */
	public abstract ResultSet executeQuery(com.braretro.oms.sql.SelectQuery query, boolean unlock) throws java.sql.SQLException;

	public abstract boolean execute(com.braretro.oms.sql.Query query) throws java.sql.SQLException;

	public abstract int executeUpdate(com.braretro.oms.sql.Query q) throws java.sql.SQLException;

	public abstract ResultSet runSQL(String sql) throws java.sql.SQLException;

	/**
	 * The ResultsHandler forms pass the results to the handler and return what it returns.
	 */
	public abstract Object runSQL(String sql, ResultsHandler handler) throws java.sql.SQLException;

	public abstract Object executeQuery(com.braretro.oms.sql.SelectQuery query, ResultsHandler handler) throws java.sql.SQLException;

	public abstract Object executeQuery(com.braretro.oms.sql.SelectQuery query, boolean valuesFormatted, ResultsHandler handler)
			throws java.sql.SQLException;

	/**
	 * Declared without abstract, but as an interface method it is public and abstract all the
	 * same.
	 */
	public String runTest();

	// ***************************************************************************************
	// * ACCESSORS (public)
	// ***************************************************************************************

	public abstract DBHandler getDbh();

	public abstract String getDb();

	public abstract String getDbhType();

	/**
	 * JDBC DatabaseMetaData belongs to one connection, so a value fetched before a reconnect
	 * refers to the old one.
	 */
	public abstract java.sql.DatabaseMetaData getDbmd();

	public abstract com.braretro.oms.olapi.internal.Model getDm();

	public abstract String getDsn();

	public abstract String getHost();

	public abstract String getPassword();

	public abstract String getPort();

	public abstract String getSchema();

	public abstract String getSchFileName();

	public abstract String getUser();

	public abstract byte[] getBytecode(String fkfind);

	// ***************************************************************************************
	// Sequential table database fix methods
	// ***************************************************************************************
	public abstract long fixSequential(String tablename);

	public abstract long fixSequential(String tablename, String fk);

	public abstract int fixSequentials();

}
