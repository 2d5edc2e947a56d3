/*
 * Exposes one server-side SSBrowser to remote clients as a session bean. The browser is borrowed
 * from BrowserFactory in ejbCreate and ejbActivate and handed back in ejbPassivate and ejbRemove,
 * so every delegating method needs one of the first two to have run. The constructor merges an
 * optional properties file into the package configuration before any of that. Failures from
 * connecting, creating, deleting and updating are rethrown as EJBException, while many read and
 * query methods print the stack trace and return null, 0 or false instead.
 */
package com.braretro.oms.ejb.browser;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.dbh.DBHandler;
import com.braretro.oms.dbh.ResultsHandler;
import com.braretro.oms.olapi.CLBrowserImpl;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.SSBrowser;
import com.braretro.oms.olapi.SchemaUpdateException;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.internal.BrowserFactory;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.olapi.internal.Model;
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;
import com.braretro.util.DebuggingObjectOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

/**
 * This session EJB deals with all data browsing on the BRARETRO-OMS EJB
 * software object.
 * 
 * To prevent memory leaks, make sure all appplications invoking this EJB
 * invoke remove() before being garbage collected.
 */
public class OMBrowserBean implements SessionBean {

	/**
	 * Name of the properties file that Configuration.openFile looks up relative to this class.
	 */
	private static final String CONFIG_FILE = "ejb_access.properties";

	/**
	 * Borrowed from BrowserFactory; it stays null until ejbCreate or ejbActivate assigns it, and
	 * nearly every public method below dereferences it.
	 */
	SSBrowser browser;

	Logger logger = Logger.getLogger(getClass());

	CLBrowserImpl clbrowser;

	/**
	 * Package configuration taken from the PackageManager instance; configure merges the
	 * properties file into it.
	 */
	PackageConfiguration config;

	/**
	 * The constructor only loads configuration; the browser comes later, when the container calls
	 * ejbCreate.
	 */
	public OMBrowserBean() throws Exception {
		configure();
	}

	private void configure() throws ConfigException {
		logger.debug("Configure: Loading properties:" + CONFIG_FILE);
		InputStream in = Configuration.openFile(this.getClass(), CONFIG_FILE);

		// The configuration is fetched before the null check, so the field is set even when the
		// properties file is absent.
		config = PackageManager.getInstance().getPackageConfiguration();

		// A missing properties file leaves the package configuration as it was, without an error.
		if (in == null) {
			return;
		}
		config.load(in);
	}

	/**
	 * @throws RemoteException
	 * @throws EJBException
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	@Override
	public void setSessionContext(SessionContext ctx) throws EJBException,
			RemoteException {
		logger.debug("--> Empty funcion <-- ");
	}

	/**
	 * @throws RemoteException
	 * @throws EJBException
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	@Override
	public void ejbRemove() throws EJBException, RemoteException {
		logger.debug("-->");
		// Hands the browser back to BrowserFactory; the field still refers to it afterwards.
		BrowserFactory.returnSSBrowser(browser);
	}

	/**
	 * @throws RemoteException
	 * @throws EJBException
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		logger.debug("-->");
		try {
			// Passivation returned the previous browser, so activation takes a fresh one from the
			// factory.
			browser = BrowserFactory.getSSBrowser(true);
		} catch (Exception ex) {

			// The factory failure is attached as the cause, so it reaches the caller inside the
			// RemoteException.
			RemoteException re = new RemoteException();
			re.initCause(ex);
			throw re;
		}
	}

	/**
	 * @throws RemoteException
	 * @throws EJBException
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		logger.debug("-->");
		BrowserFactory.returnSSBrowser(browser);
	}

	public void ejbCreate() throws javax.ejb.CreateException {
		logger.debug("-->");
		try {
			browser = BrowserFactory.getSSBrowser(true);
		} catch (Exception ex) {

			// The CreateException keeps both the factory's message and the original exception as
			// its cause.
			CreateException ce = new CreateException(ex.getMessage());
			ce.initCause(ex);
			throw ce;
		}
	}

	public String echo(String s) {
		logger.debug("-->");
		try {
			// A null argument throws inside the try; the handler then returns that exception's
			// message instead of an upper-cased string.
			return s.toUpperCase();
		} catch (Exception ex) {

			ex.printStackTrace();
			return ex.getMessage();
		}
	}

	public void connect(String dbType, String host, String port, String db,
			String schema, String user, String pass) {
		logger.debug("-->");
		try {
			// Full form: the schema is passed separately from the user.
			browser.connect(dbType, host, port, db, schema, user, pass);

		} catch (ConnectionException ex) {

			throw new EJBException(ex);
		} catch (DataModelException ex) {

			throw new EJBException(ex);
		}
	}

	public void connect(String dbType, String host, String port, String db,
			String user, String pass) {
		logger.debug("-->");
		try {
			// The user is passed twice, once as the schema and once as the login, so connect("t",
			// "h", "p", "db", "scott", "pw") works in schema "scott".
			browser.connect(dbType, host, port, db, user, user, pass);

		} catch (Exception ex) {

			throw new EJBException(ex);
		}
	}

	public void connect(String dbType, String dsn, String user, String pass) {
		logger.debug("-->");
		try {
			// Connects through a data source name instead of host, port and database.
			browser.connect(dbType, dsn, user, pass);

		} catch (Exception ex) {

			throw new EJBException(ex);
		}
	}

	public void disconnect() {
		logger.debug("-->");
		browser.disconnect();
	}

	public void reconnect() throws ConnectionException {
		logger.debug("--> Empty funcion <-- ");
	}

	public void reconnectAs(String user, String pass) throws ConnectionException {
		logger.debug("--> Empty funcion <-- ");
	}

	public boolean isConnected() {
		logger.debug("-->");
		try {
			// A ConnectionException during the check is reported as "not connected" rather than
			// propagated.
			return browser.isConnected();
		} catch (ConnectionException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public String[] getDBTypes() {
		try {
			// Returns null when the database types cannot be read from configuration.
			return browser.getDBTypes();
		} catch (ConfigException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public String getDbInfo() {
		return browser.getDbInfo();
	}

	public com.braretro.oms.olapi.internal.Class getClass(String classname) {
		return browser.getClass(classname);
	}

	public String[] getClassNames() {
		return browser.getClassNames();
	}

	public int getClassPropertyCount(String classname) {
		return browser.getClassPropertyCount(classname);
	}

	public String getClassPropertyName(String classname, String propertyId) {
		logger.debug("--> Dummy implementation, returns null <-- ");
		return null;
	}

	public String getClassPropertyLabel(String classname, String propertyId) {
		logger.debug("--> Dummy implementation, returns null <-- ");
		return null;
	}

	public int getClassPropertyType(String classname, String propertyId) {
		logger.debug("--> Dummy implementation, returns 0 <-- ");
		return 0;
	}

	public int getClassPropertySize(String classname, String propertyId) {
		return browser.getClassPropertySize(classname, propertyId);
	}

	public InstanceSet getInstances(String classname, String field, String value) {
		try {
			// An SQLException yields null, the same value returned when nothing else is available.
			return browser.getInstances(classname, field, value);
		} catch (java.sql.SQLException ex) {

			ex.printStackTrace();
			return null;
		}

	}

	public void refresh() {
		try {
			// Any failure during refresh is printed and swallowed, so the caller cannot tell
			// whether it worked.
			browser.refresh();
		} catch (Exception ex) {

			ex.printStackTrace();

		}
	}

	public AppVO getAppVO() {
		try {
			try {
				// The AppVO is first written through a DebuggingObjectOutputStream; a failure
				// there is only printed, and the value is then fetched again and returned
				// regardless.
				DebuggingObjectOutputStream doos = new DebuggingObjectOutputStream();
				doos.writeObject(browser.getAppVO());
			} catch (Exception ex) {

				ex.printStackTrace();
			}
			return browser.getAppVO();
		} catch (Exception ex) {

			ex.printStackTrace();
			return null;
		}

	}

	public void saveAppVO(AppVO newAppVO) throws SchemaUpdateException,
			DataModelException {
		// Schema and data-model failures reach the caller unchanged.
		browser.saveAppVO(newAppVO);
	}

	public DescriptionVO saveDescriptionVO(DescriptionVO descvo, int descId,
			String domain, String name, String description,
			String shortDescription, String comments) {
		return browser.saveDescriptionVO(descvo, descId, domain, name,
				description, shortDescription, comments);
	}

	public void setVersion(long newVersion) {
		browser.setVersion(newVersion);
	}

	public long getVersion() {
		return browser.getVersion();
	}

	public long create(Instance inst) {
		try {
			// Any failure becomes an EJBException; as a system exception, it makes the container
			// discard this bean instance.
			return browser.create(inst);
		} catch (Exception ex) {

			throw new EJBException(ex);
		}
	}

	public int delete(Instance inst) {
		try {
			return browser.delete(inst);
		} catch (Exception ex) {

			throw new EJBException(ex);
		}
	}

	public int update(Instance inst) {

		try {
			return browser.update(inst);
		} catch (Exception ex) {

			throw new EJBException(ex);
		}
	}

	public long getPrimaryKeys(String type, String classname, int num) {
		try {
			// An SQLException is reported as 0 keys.
			return browser.getPrimaryKeys(type, classname, num);
		} catch (java.sql.SQLException ex) {

			ex.printStackTrace();
			return 0;
		}
	}

	public InstanceSet executeQuery(String classname, SelectQuery sqry) {
		try {
			// A failed query returns null rather than an empty set.
			return browser.executeQuery(classname, sqry);
		} catch (java.sql.SQLException ex) {

			ex.printStackTrace();
			return null;
		}
	}

	public Object executeText(String text) {
		try {
			return browser.executeText(text);
		} catch (DataException ex) {

			ex.printStackTrace();
			return null;
		}
	}

	public boolean execute(Query query) {
		try {
			// false here covers both an SQL failure and a false result from the browser.
			return browser.execute(query);
		} catch (java.sql.SQLException ex) {

			ex.printStackTrace();
			return false;
		}
	}

	public int executeUpdate(Query query) {
		try {
			// An SQL failure is reported as 0 affected rows.
			return browser.executeUpdate(query);
		} catch (java.sql.SQLException ex) {

			ex.printStackTrace();
			return 0;
		}
	}

	public Object runSQL(String query, ResultsHandler handler)
			throws SQLException {
		// Unlike most queries above, runSQL passes SQLException through to the caller.
		return browser.runSQL(query, handler);
	}

	public String runTest() {
		return browser.runTest();
	}

	public DBHandler getDbh() {
		return browser.getDbh();
	}

	public String getDb() {
		return browser.getDb();
	}

	public String getDbhType() {
		return browser.getDbhType();
	}

	public DatabaseMetaData getDbmd() {
		return browser.getDbmd();
	}

	public Model getDm() {
		return browser.getDm();
	}

	public String getDsn() {
		return browser.getDsn();
	}

	public String getHost() {
		return browser.getHost();
	}

	public String getPassword() {
		return browser.getPassword();
	}

	public String getPort() {
		return browser.getPort();
	}

	public String getSchema() {
		return browser.getSchema();
	}

	public String getSchFileName() {
		return browser.getSchFileName();
	}

	public String getUser() {
		return browser.getUser();
	}

	public byte[] getBytecode(String classname) {
		return browser.getBytecode(classname);
	}

	public int saveAttachment(String name, byte[] data, long oid,
			long focusType, long focusId) throws SQLException, IOException,
			DataException {
		// The attachment's checked exceptions all propagate to the caller.
		return browser.saveAttachment(name, data, oid, focusType, focusId);
	}

	public ClassVO getClassVO(String classname) throws SQLException {
		return browser.getClassVO(classname);
	}

	public long fixSequential(String type, String classname) {
		return browser.fixSequential(type, classname);
	}

	public long fixSequential(String classname) {
		return browser.fixSequential(classname);
	}

	public int fixSequentials() {
		return browser.fixSequentials();
	}

}
