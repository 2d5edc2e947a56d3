package com.braretro.oms.olapi;

import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.dbh.DBHandler;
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
 * Session interface for one database connection and its data model: connection lifecycle, model
 * metadata, description cache, instance create/update/delete, key reservation and raw query
 * execution.
 */
public interface SSBrowser {

	
	/**
	 * Each connect form can fail on the connection itself or while loading the data model, as the
	 * two exception types show.
	 */
	void connect(String dbhType, String host, String port, String db,
			String user, String password, String schema)
			throws ConnectionException, DataModelException;


	/**
	 * schFileName names the schema file that reconnect() later reads the data model from.
	 */
	void connect(String dbhType, String dsn, String user, String password,
			String schema, String schFileName)
			throws ConnectionException, DataModelException;


	/**
	 * Takes neither a handler type nor a schema file, only a DSN, credentials and schema.
	 */
	void connect(String dsn, String user, String password, String schema)
			throws ConnectionException, DataModelException;

	
	/**
	 * Disconnects and clears datamodel objects
	 * 
	 * @throws ConnectionException
	 */
	void disconnect() 
			throws ConnectionException;

	
	/**
	 * Connects with current parameters and updates datamodel data from schema file
	 * 
	 * @throws ConnectionException
	 * @throws DataModelException
	 */
	void reconnect()
			throws ConnectionException, DataModelException;


	/**
	 * Connects to config.ini DSN with specified user / password and updates datamodel from schema file
	 * @param user
	 * @param password
	 * 
	 * @throws ConnectionException
	 * @throws DataModelException
	 */
	void reconnectAs(String user, String password) 
			throws ConnectionException, DataModelException;

		    
	/**
	 * Declared to throw ConnectionException, so a failed check surfaces as an exception, not only
	 * as false.
	 */
	boolean isConnected() 
			throws ConnectionException;

	
	/**
	 *  Return list of allowed database types
	 */
	String[] getDBTypes() 
			throws ConfigException;

	
	/**
	 *  Return connection parameters string
	 */
	String getDbInfo();


	/**
	 *  Returns list of available class names
	 *
	 * @return  String[]
	 */
	String[] getClassNames();


	/**
	 *  Property count i.e.: columns for database tables
	 *
	 * @return  property count
	 */
	int getClassPropertyCount(String className);


	/**
	 *  Returns the name of a class property
	 *
	 * @return  String
	 */
	String getClassPropertyName(String className, String index);


	/**
	 *  Gets the classPropertyLabel attribute of the Item object
	 *
	 * @param  className             
	 * @param  property              
	 * @return                       The classPropertyLabel value
	 */
	String getClassPropertyLabel(String className, String property);


	/**
	 *  Gets the classPropertyType attribute of the Item object
	 *
	 * @param  className             
	 * @param  property              
	 * @return                       The classPropertyType value
	 */
	int getClassPropertyType(String className, String property);


	/**
	 *  Gets the classPropertySize attribute of the Item object
	 *
	 * @param  className             
	 * @param  property              
	 * @return                       The classPropertySize value
	 */
	int getClassPropertySize(String className, String property);

	
	/**
	 * Reads AppVO from the current session
	 * @return
	 */
	AppVO getAppVO() throws SQLException;


	/**
	 * Saves AppVO and creates model of modified classes in active session <br>
	 * The active dbms user must have DDL permissions, otherwise exceptions are thrown
	 * 
	 * @param app Application to be saved to the core tables
	 * @throws DataModelException
	 * @throws SchemaUpdateException
	 */
	void saveAppVO(AppVO app) throws DataModelException, SchemaUpdateException;


	/**
	 * Gets a DesciptionVO with given ID from the cache. Returns null if it is not found
	 * 
	 * @param id
	 * @return
	 */
	DescriptionVO getDescVOById(long id);
	
	
	/**
	 * Gets a DescriptionVO from current session DB and refreshes the param cache
	 * 
	 * @param id
	 * @param langCode
	 * @return
	 */
	DescriptionVO getDescVOByIdFromDB(long id, String langCode);

	
	/**
	 * Gets a DesciptionVO with given params from the cache. Returns null if it is not found
	 * 
	 * @param langCode
	 * @param domain
	 * @return
	 */
	DescriptionVO getDescVOByDomainName(String langCode, String domain);
	
	
	/**
	 * Gets a DescriptionVO from current session DB and refreshes the param cache
	 * 
	 * @param domainName
	 * @param langCode
	 * @param domain
	 * @return
	 */
	DescriptionVO getDescVOByDomainNameFromDB(String domainName, String langCode, String domain);
	

	/**
	 * Creates a new description ID
	 * 
	 * @return new ID
	 * @throws SQLException 
	 */
	Long createDescriptionId() throws SQLException;


	/**
	 * Generates a new DescriptionVO and saves it to current session DB
	 * 
	 * @param descriptionId ID of the attribute, JOBT, etc. entity
	 * @param description Description for the given language and entity
	 * @param langCode Language code for description
	 * 
	 * @return The new DescriptionVO instance
	 */
	DescriptionVO saveDescriptionVO(DescriptionVO instance, long descriptionId, String description, String langCode, String domain, String comment);

	
	/**
	 * Generates a new DescriptionVO and saves it to current session DB
	 * 
	 * @param domainId ID of the attribute, JOBT, etc. entity
	 * @param description Description for the given language and entity
	 * @param langCode Language code for description
	 * 
	 * @return The new DescriptionVO instance
	 */
	DescriptionVO saveDescriptionVO(DescriptionVO instance, String description,
			long domainId, String langCode, String el_code, String domain,
			String domain_comment);
	

	/**
	 * Find instances on given class by property and regular expression
	 * 
	 * @param className
	 * @param property
	 * @param grep
	 * @return
	 */
	Vector getInstances(String className, String property, String grep);


	/**
	 * Reloads all model objects in memory from current session 
	 * 
	 * @throws SQLException
	 * @throws DataModelException
	 */
	void refresh() throws SQLException, DataModelException;


	void setVersion(long version);


	long getVersion();


	/**
	 * create returns a long, while delete and update return int.
	 */
	long create(Instance item) throws SQLException, DataException;


	int delete(Instance item) throws SQLException, DataException;


	int update(Instance item) throws SQLException, DataException;


	/**
	 * Declares IOException besides the SQL and data exceptions, so callers handle all three.
	 */
	int saveAttachment(String fileName, byte[] contents, long instanceId, 
			long instanceType, long documentType) throws SQLException, IOException, DataException;


	/**
	 * Overloads Object.getClass() by its String parameter. The return type is the model's internal
	 * Class, not java.lang.Class, hence the fully qualified name.
	 */
	com.braretro.oms.olapi.internal.Class getClass(String className);


	/**
	 * Declares SQLException, so unlike getClass(String) this lookup may reach the database.
	 */
	ClassVO getClassVO(String table) throws SQLException;


	/**
	 * Reserves a block of <code>usealot</code> consecutive ID's for the given table.
	 *  
	 * @return Start of reserved range
	 * @param usealot Number of ID's to reserve
   	 * @throws SQLException 
	 */
	long getPrimaryKeys(String type, String dataName, int usealot) throws SQLException;


	/**
	 * Executes query and returns the resulting dataset
	 * 
	 * @param className Classname of the target query
	 * @param query SelectQuery object
	 * @return resulset of query
	 * @throws SQLException
	 */
	InstanceSet executeQuery(String className, SelectQuery query) throws SQLException;


	/**
	 * Executes query text and returns the resulting dataset
	 * 
	 * @param query SQL text
	 * @return resulset of query
	 * @throws SQLException
	 */
	InstanceSet executeText(String query) throws SQLException;


	/**
	 * Returns the result dataset for the given SelectQuery
	 * 
	 * @param query SelectQuery instance
	 * @return resultset
	 * @throws SQLException
	 */
	ResultSet executeQuery(SelectQuery query) throws SQLException;

	
	/**
	 * Executes an SQL statement from a SelectQuery object
	 * 
	 * @param query SelectQuery instance
	 * @param keepAlive If true connection is not closed automatically (down to user to do it)
	 * @return a result set object
	 * @throws SQLException
	 */
	ResultSet executeQuery(SelectQuery query, boolean keepAlive) throws SQLException;

	
	/**
	 * Calls execute() method of generic Query implementation.
	 * 
	 * @param query Query object instance
	 * @return true unless an error occurred
	 * @throws SQLException
	 */
	boolean execute(Query query) throws SQLException;

	
	/**
	 * Calls executeUpdate() method of generic Query implementation.
	 * 
	 * @param query Query object instance
	 * @return result of executeUpdate()
	 * @throws SQLException
	 */
	int executeUpdate(Query query) throws SQLException;

	
	/**
	 * Executes a test SQL statement directly, may result in tables or data changed!
	 * 
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	ResultSet runSQL(String sql) throws SQLException;
	

	/**
	 * Tries to execute a test query
	 */
	String runTest();


	/**
	 * @return Returns the dbh.
	 */
	DBHandler getDbh();


	/**
	 * @return Returns the db.
	 */
	String getDb();


	/**
	 * @return Returns the dbhType.
	 */
	String getDbhType();


	/**
	 * @return Returns the dbmd.
	 */
	DatabaseMetaData getDbmd();


	/**
	 * @return Returns the dm.
	 */
	Model getDm();


	/**
	 * @return Returns the dsn.
	 */
	String getDsn();


	/**
	 * @return Returns the host.
	 */
	String getHost();


	/**
	 * @return Returns the password.
	 */
	String getPassword();


	/**
	 * @return Returns the port.
	 */
	String getPort();


	/**
	 * @return Returns the schema.
	 */
	String getSchema();


	/**
	 * @return Returns the schFileName.
	 */
	String getSchFileName();


	/**
	 * @return Returns the user.
	 */
	String getUser();


	/**
	 * Provide bytecode for type or 'app' keyword for remote class loading
	 * @param type
	 * @return
	 */
	byte[] getBytecode(String type);

	// Debugging utilities

	/**
	 * Synchronizes sequential with max(field) of the specified table. 
	 * 
	 * @param table Name of the table to fix
	 * @param seq Name of sequential object
	 */
	long fixSequential(String table, String seq);

	
	/**
	 * Synchronizes sequential with max(id) of the specified table. 
	 * 
	 * @param table Name of the table to fix
	 */
	long fixSequential(String table);

	
	/**
	 * Invokes fixSequential on all application Classes in datamodel
	 * 
	 * @return The amount of sequentials changed
	 */
	int fixSequentials();
}
