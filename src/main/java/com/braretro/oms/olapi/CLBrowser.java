/*
 * Declares what a client uses to reach the server side: connection settings, model metadata,
 * instance create, read, update and delete, queries and raw SQL, authentication and refresh of the
 * cached model. The two default methods turn a numeric class id into a ClassVO through getApp()
 * and then into an instance, so implementations supply only the name-based lookups.
 */
package com.braretro.oms.olapi;

import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.beans.RoleVO;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.ConfigException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.Icon;

/**
 * Interface through which the client communicates with the server side.
 */
public interface CLBrowser {
	/**
	 * Result of a login.
	 */
	public enum AuthState { AUTH_OK, AUTH_FAILED, AUTH_ERR_UNKNOWN }

	/**
	 * Name of the data-access properties file; the KEY_ constants are the property names, the same
	 * ones BatchBase.configure fills from its arguments.
	 */
	public static final String CONFIG_FILE="data_access.properties";
	public static final String KEY_OL_SCH_FILE="olSchemaFile";
	public static final String KEY_DB_TYPE="dbType";
	public static final String KEY_DB_SERV="dbServer";
	public static final String KEY_DB_PORT="dbPort";
	public static final String KEY_DB_DATABASE="dbDatabase";
	public static final String KEY_DB_SCHEMA="dbSchema";
	public static final String KEY_DB_USER="dbUser";
	public static final String KEY_DB_PASS="dbPassword";
	public static final String KEY_APP_USER="appUser";
	public static final String KEY_APP_PASS="appPass";

	public String getServer();
	public String getPort();
	public String getDatabaseName();
	public String getMode();
	public String[] getDBTypes() throws ConfigException;
	public void setServer(String server);
	public void setPort(String port);
	public void setDatabaseName(String databaseName);
	public void setSchema(String schema);
	public AppVO getApp();
	/**
	 * CLBrowserImpl first runs doRefresh(), so the local AppVO is brought up to the server's
	 * version before that version number is returned.
	 */
	public long getVersion() throws SQLException, RemoteException, QueryTreeException, ConnectionException, DataModelException;
	public ClassVO getClass(String classname);
	public PropertyVO getProperty(String classname, String property);
	/**
	 * Returns the new instance's id; delete and update return the number of rows affected.
	 */
	public long create(Instance instance) throws SQLException, RemoteException, DataException;
	public int delete(Instance instance) throws SQLException, RemoteException, DataException;
	public int update(Instance instance) throws SQLException, RemoteException, DataException;
	public Instance getInstance(String classname, long id0) throws SQLException, RemoteException;
	/**
	 * Callers pass value as an SQL literal: saveFile turns the file name a'b.txt into 'a''b.txt',
	 * quoted and with the inner quote doubled.
	 */
	public Instance getInstance(String classname, String fieldname, String value) throws SQLException, RemoteException;
	public InstanceSet getInstanceSet(String classname, String fieldname, String value) throws SQLException, RemoteException;
	public InstanceSet getInstances(String classname) throws RemoteException, SQLException;
	/**
	 * CLBrowserImpl wraps the server ResultSet in a DataInstanceSet and, when the first target
	 * table names a known class, copies that class's metadata into it; errors in that step are
	 * printed and the set is returned without metadata.
	 */
	public DataInstanceSet executeQuery(SelectQuery query, boolean resolveIDs) throws SQLException, RemoteException;
	public DataInstanceSet executeQuery(SelectQuery query, Boolean resolveIDs) throws SQLException, RemoteException;
	public DataInstanceSet executeQuery(String classname, SelectQuery query) throws SQLException, RemoteException;
	public InstanceSet executeText(String sqlText) throws SQLException, RemoteException;
	public void executeTextNoReturn(String sqlText) throws SQLException, RemoteException;
	public long getPrimaryKeys(String classname, String fieldname, Integer count) throws SQLException, RemoteException;
	public RelationVO getRelation(ClassVO classvo, PropertyVO propvo);
	public RelationVO getRelation(String target);
	public ListVO getListById(long listId);
	public ListVO getListByName(String listName);
	public ListVO[] getLists();
	public boolean saveList(ListVO list) throws RemoteException, SQLException, DataException, QuerySaveException;
	/**
	 * doRefresh(true) reads the item with name OLAPI and description FullRefresh; a null value
	 * counts as TRUE.
	 */
	public String getConfigItemValue(String name, String descrip)throws RemoteException,SQLException,QueryTreeException;
	public InstanceSet getConfigItems(String name, String descrip)throws RemoteException,SQLException,QueryTreeException;
	/**
	 * CLBrowserImpl returns null for id 0, otherwise checks the first data model's cache, then
	 * asks the server and adds a found description to that cache; the FromDB variants skip the
	 * cache.
	 */
	public DescriptionVO getDescriptionVO(long descId) throws RemoteException;
	public DescriptionVO getDescriptionVOFromDB(long descId, String dbType) throws RemoteException;
	public DescriptionVO getDescriptionVO(String domain, String name) throws RemoteException;
	public DescriptionVO getDescriptionVOFromDB(String name, String domain, String dbType) throws RemoteException;
	public Long createDescriptionId() throws SQLException, RemoteException;
	public DescriptionVO createDescriptionVO(String name, String domain) throws RemoteException;
	public DescriptionVO createDescriptionVO(String name, String domain, String desc) throws RemoteException;
	public DescriptionVO createDescriptionVO(String name, String domain, String desc, String oracleDesc, String oracleCommt) throws RemoteException;
	public DescriptionVO createDescriptionVO(String name, long descId, String domain, String desc, String shortDesc, String comment, String lang) throws RemoteException;
	public DescriptionVO updateDescriptionVO(DescriptionVO descvo, String name, String domain, String desc, String oracleDesc, String oracleCommt) throws RemoteException;
	public void setDescription(ClassVO classvo, DescriptionVO descvo) throws RemoteException, SQLException, DataException;
	public void setDescription(PropertyVO propvo, DescriptionVO descvo) throws RemoteException, SQLException, DataException;
	public int updateModelVersion() throws SQLException, QueryTreeException, QuerySaveException, RemoteException, DataModelException, ConnectionException;
	public void saveAppVO() throws DataModelException, RemoteException, SchemaUpdateException;
	public void saveAppVO(AppVO newAppVO) throws DataModelException, RemoteException, SchemaUpdateException;
	/**
	 * content is Base64 text. With classvo or instance null, the file is keyed by name in
	 * oms_file, reusing or creating that row; if saving it changes no rows, that count is
	 * returned, otherwise the bytes are attached to the instance's first value under the class id.
	 */
	public int saveFile(String filename, String content, ClassVO classvo, Instance instance) throws QuerySaveException, SQLException, RemoteException, IOException, DataException;
	public boolean doRefresh() throws SQLException, RemoteException, QueryTreeException, ConnectionException, DataModelException;
	/**
	 * A true flag first asks the server to refresh, unless FullRefresh holds something other than
	 * TRUE, ignoring errors; then the AppVO is fetched and written to the cache file when none is
	 * held or its version differs from the server's.
	 */
	public boolean doRefresh(Boolean refresh) throws RemoteException, SQLException, QueryTreeException, ConnectionException, DataModelException;
	public boolean doRefresh(boolean refresh) throws RemoteException, SQLException, QueryTreeException, ConnectionException, DataModelException;
	public String getAuthType() throws RemoteException, SQLException, QueryTreeException;
	/**
	 * BatchBase proceeds only on AUTH_OK and then calls impersonate with the same user and
	 * password.
	 */
	public AuthState authenticate(String user, String pass) throws AuthenticationException, SQLException, RemoteException;
	public void resetUserPassword(String adminuser, String adminpass, String user, String newpass) throws AuthenticationException, SQLException, RemoteException, DataException;
	public boolean unlockAccount(String adminuser, String adminpass, String user) throws AuthenticationException, SQLException, RemoteException, DataException;
	public void setAutomaticFields(Instance instance);
	public boolean changePassword(String uname, String oldpass, String newpass) throws AuthenticationException, SQLException, RemoteException;
	/**
	 * CLBrowserImpl stores the user and password, then reconnects its server browser as that user.
	 */
	public void impersonate(String user, String pass) throws AuthenticationException, DataModelException, RemoteException, QueryTreeException, ConnectionException, SQLException;
	public String getBytecode(String classname) throws RemoteException;
	public Class findClass(String name);
	public void exit();
	public RoleVO getDefaultRole();
	public ListVO getListByParent(ListElmVO listelmvo);
	public Icon getIcon(String iconname);
	public int verifyMandatory(Instance inst) throws RemoteException,DataModelException;
	public Instance newInstance(String classname) throws DataModelException;
	public String getSchema() throws RemoteException;
	public ListVO getSelectedListVO(Instance inst, int fieldIndex);
	public byte[] getResourceBytes(String resourceName);
	public Instance getInstance(Instance inst) throws RemoteException, SQLException;
	/**
	 * The class whose oms_sch_class id is classId (a focus_type), or null.
	 */
	public default ClassVO getClass(long classId) {
		// CLBrowserImpl.getApp() asks the server on each call and falls back to an older copy,
		// giving null if both fail.
		AppVO app = getApp();
		if (app == null) {
			return null;
		}
		// Only the first data model is searched for the id.
		return app.getDataModelVOs()[0].getClassVOById(classId);
	}
	/**
	 * The instance with primary key id of the class whose id is classId (focus_type, focus_id).
	 */
	public default Instance getInstance(long classId, long id) throws SQLException, RemoteException {
		// classId must resolve to a class: when getClass(classId) gives null, calling getName() on
		// it throws a NullPointerException.
		return getInstance(getClass(classId).getName(), id);
	}
}
