/*
 * Client side of a remote model browser: every server operation goes through one of the abstract
 * exec methods, which subclasses implement, and each reply string is either parsed as a number or
 * decoded into a bean by readReply. The constructor runs init, builds the schema file name from
 * configuration, then calls initApp. doRefresh compares the held model's version with the
 * server's, fetches the model when none is held or the versions differ, and writes it to the
 * schema file. getClass, getProperty and toString read that held model, while getApp keeps a
 * separate static copy shared by all instances.
 */
package com.braretro.oms.olapi;

import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.ConfigException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;

public abstract class CLEnterpriseBrowser extends CLBrowserBase implements
		CLBrowser {

	// remote classloader for faulting in bytecode
	private RemoteClassLoader classloader;

	/**
	 * Static, so one copy serves every instance in the JVM; getApp sets it lazily, and doRefresh
	 * never updates it.
	 */
	private static AppVO appvo;

	/**
	 * Invokes the named method on the server and returns its reply
	 */
	abstract String exec(String methodName, Object[] args)
			throws RemoteException;

	/**
	 * Invokes the named method on the server with a single string argument
	 */
	abstract String exec(String methodName, String arg) throws RemoteException;

	/**
	 * Invokes the named method on the server with a single bean argument
	 */
	abstract String exec(String methodName, XMLBean xmlBean)
			throws RemoteException;

	protected void init() throws SQLException, ConfigException {
		super.init();
	}

	/**
	 * No params constructor. Sets the schema file name and loads the model
	 * 
	 */
	public CLEnterpriseBrowser() throws Exception {
		// init runs first, so config is read only after the base setup.
		init();
		// For olSchemaFile "model.xml" the name is "CLEnterpriseBrowser_model.xml"; a null
		// property value gives "CLEnterpriseBrowser_null".
		schFileName = new StringBuilder("CLEnterpriseBrowser_")
				.append(config.getConfigProperty("olSchemaFile")).toString();
		initApp();
	}

	public long getVersion() throws RemoteException, SQLException,
			QueryTreeException {
		// Contacts the server on every call; the version returned is that of the model held after
		// the refresh.
		doRefresh();
		return app.getVersion();
	}

	public boolean doRefresh() throws RemoteException, SQLException,
			QueryTreeException {
		return doRefresh(false);
	}

	public boolean doRefresh(boolean fullRefresh) throws RemoteException,
			SQLException, QueryTreeException {
		// The server-side full refresh runs only when it is asked for and the OLAPI/FullRefresh
		// item is exactly "TRUE", case-sensitive, so "true" is skipped; a null item value throws
		// NullPointerException here.
		if (fullRefresh) {
			String sFullRefresh = getConfigItemValue("OLAPI", "FullRefresh");

			if (sFullRefresh.equals("TRUE")) {
				exec("doRefresh", new Object[] { new Boolean(fullRefresh) });
			}
		}
		// The reply must be a decimal int or parseInt throws NumberFormatException; the long local
		// version is compared with it after widening.
		String sVersion = exec("getVersion", (Object[]) null);
		int serverVersion = Integer.parseInt(sVersion);
		// Example: local 5 and server 6 take the second branch, which replaces app with the
		// server's model and rewrites schFileName; local 6 and server 6 only log. With no model
		// held, the server's model is fetched whatever its version.
		if (app == null) {
			logger.info("Rebuild app from server... ");
			String s = exec("getApp", (Object[]) null);
			app = (AppVO) readReply(s);
			writeAppToFile(schFileName);
		} else if (app.getVersion() != serverVersion) {
			logger.info(new StringBuilder("Updating model: local/remote version: ")
					.append(app.getVersion()).append("/").append(serverVersion)
					.toString());
			String s = exec("getApp", (Object[]) null);
			app = (AppVO) readReply(s);
			writeAppToFile(schFileName);
		} else {
			logger.info(new StringBuilder("No need to update: local/remote version: ")
					.append(app.getVersion()).append("/").append(serverVersion)
					.toString());
		}

		// True whenever no exception escapes; failures propagate as exceptions.
		return true;
	}

	/**
	 * Gets class declaration VO
	 * 
	 * @param classname
	 *            name of the class
	 * @return ClassVO
	 */
	public ClassVO getClass(String classname) {
		// Only the first data model is searched, by exact, case-sensitive name; null when no class
		// matches.
		ClassVO[] cls = app.getDataModelVOs()[0].getClassVOs();
		for (int i = 0; i < cls.length; i++) {
			if (cls[i].getName().equals(classname))
				return cls[i];
		}
		return null;
	}

	public String getBytecode(String classname) throws RemoteException {
		return exec("getBytecode", classname);
	}

	/**
	 * Gets property description for spec. class
	 * 
	 * @param classname
	 *            class name
	 * @param propertyname
	 *            property name
	 * @return PropertyVO property description
	 */
	public PropertyVO getProperty(String classname, String propertyname) {
		// The class must exist: for an unknown classname getClass returns null and this line
		// throws NullPointerException.
		PropertyVO[] props = getClass(classname).getPropertyVOs();
		for (int i = 0; i < props.length; i++) {
			if (props[i].getName().equals(propertyname))
				return props[i];
		}
		return null;
	}

	/**
	 * Formats & returns model as text
	 * 
	 * @return formatted model XML
	 */
	public String toString() {
		return app.toXML();
	}

	/**************************************
	 * Saving functions
	 **************************************/
	/**
	 * Create "i", return it's primary key
	 */
	public long create(Instance i) throws RemoteException {
		// The reply text is parsed as the new key, and a non-numeric reply throws
		// NumberFormatException; delete and update parse their replies as int.
		return Long.parseLong(exec("create", (XMLBean) i));
	}

	/**
	 * Delete instance specified
	 */
	public int delete(Instance i) throws RemoteException {
		return Integer.parseInt(exec("delete", (XMLBean) i));
	}

	/**
	 * Update "i"
	 */
	public int update(Instance i) throws RemoteException {
		return Integer.parseInt(exec("update", (XMLBean) i));
	}

	/**
	 * Retrieves data instances according to selection criteria
	 * 
	 * @param classname
	 *            name of the class to search
	 * @param q
	 *            the query tree
	 * @return collection of retrieves instances
	 */
	public DataInstanceSet executeQuery(String classname, SelectQuery q)
			throws RemoteException {
		// Same server method name as the next overload; only the argument array differs (class
		// name and query here, query and Boolean there).
		String ret = exec("executeQuery", new Object[] { classname, q });
		return (DataInstanceSet) readReply(ret);
	}

	public DataInstanceSet executeQuery(SelectQuery q, boolean formattedValues)
			throws SQLException, RemoteException {
		String ret = exec("executeQuery", new Object[] { q,
				new Boolean(formattedValues) });
		return (DataInstanceSet) readReply(ret);
	}

	/**
	 * retrieves data instances according to SQL text
	 * 
	 * @param sqltext
	 *            the query text
	 * @return collection of retrieved instances
	 */
	public InstanceSet executeText(String sqltext) throws RemoteException {
		// A null text returns null without contacting the server.
		if (sqltext == null)
			return null;
		String ret = exec("executeText", new Object[] { sqltext });
		return (InstanceSet) readReply(ret);
	}

	public void saveAppVO(AppVO newAppVO) throws RemoteException {
		logger.debug("Saving AppVO...");
		exec("saveAppVO", new Object[] { (XMLBean) newAppVO });
	}

	public DescriptionVO saveDescriptionVO(DescriptionVO descvo, String lang,
			long descId, String domain, String name, String description,
			String short_desc, String comments) throws RemoteException {
		// Both saveDescriptionVO overloads call the same server method; this one puts lang between
		// the bean and the id.
		String ret = exec("saveDescriptionVO", new Object[] { (XMLBean) descvo,
				lang, new Long(descId), domain, name, description, short_desc,
				comments });
		return (DescriptionVO) readReply(ret);
	}

	public DescriptionVO saveDescriptionVO(DescriptionVO descvo, long descId,
			String domain, String name, String description,
			String short_desc, String comments) throws RemoteException {
		String ret = exec("saveDescriptionVO", new Object[] { (XMLBean) descvo,
				new Long(descId), domain, name, description, short_desc,
				comments });
		return (DescriptionVO) readReply(ret);
	}

	public long getPrimaryKeys(String type, String classname, Integer num)
			throws SQLException, RemoteException {
		String s = exec("getPrimaryKeys", new Object[] { type, classname, num });
		return Long.parseLong(s);
	}

	public void exit() {
	}

	public void impersonate(String user, String pass)
			throws AuthenticationException, RemoteException, QueryTreeException, SQLException
	{
		// Overwrites the credentials in the shared config for every later reader of it, then
		// refreshes the model.
		config.setConfigProperty("dbUser", user);
		config.setConfigProperty("dbPassword", pass);
		doRefresh();
	}

	public int saveFile(String filename, String scontent, ClassVO classvo,
			Instance instance) throws QuerySaveException, SQLException,
			RemoteException, IOException {
		try {
			// A String[] is an Object[], so this calls exec(String, Object[]). Any failure,
			// including a non-numeric reply, is printed and -1 is returned instead of thrown.
			String ret = exec("saveFile", new String[] { filename, scontent });
			return Integer.parseInt(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public Class findClass(String classname) {
		// One loader per instance, created on first use with this class's loader as parent;
		// getClass() here is Object's no-argument method, not the getClass(String) lookup above.
		if (classloader == null)
			classloader = new RemoteClassLoader(getClass().getClassLoader());
		classloader.setBrowser(this);
		try {
			return classloader.findClass(classname);
		} catch (ClassNotFoundException c) {
			c.printStackTrace();
		}
		return null;
	}

	public AppVO getApp() {
		try {
			// The first instance's app seeds the shared copy, which is refetched only when missing
			// or not ready. A RemoteException is printed, and the current copy, possibly null, is
			// returned.
			if (appvo == null)
				appvo = this.app;
			if (appvo == null || !appvo.isReady())
				appvo = (AppVO) readReply(exec("getApp",
						new Object[] {}));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return appvo;
	}

	public Long createDescriptionId() throws SQLException, RemoteException {
		String s = exec("createDescriptionId", new Object[] {});
		return Long.parseLong(s);
	}

	public void executeTextNoReturn(String text) throws SQLException,
			RemoteException {
		exec("executeTextNoReturn", new Object[] { text });
	}

	public DescriptionVO getDescriptionVO(long descId) throws RemoteException {
		// All four lookups call the server's getDescriptionVO; the FromDB variants add lang as the
		// last argument.
		String s = exec("getDescriptionVO", new Object[] { new Long(descId) });
		return (DescriptionVO) readReply(s);
	}

	public DescriptionVO getDescriptionVOFromDB(long descId, String lang)
			throws RemoteException {
		String s = exec("getDescriptionVO",
				new Object[] { new Long(descId), lang });
		return (DescriptionVO) readReply(s);
	}

	public DescriptionVO getDescriptionVO(String domain, String name)
			throws RemoteException {
		String s = exec("getDescriptionVO", new Object[] { domain, name });
		return (DescriptionVO) readReply(s);
	}

	public DescriptionVO getDescriptionVOFromDB(String domain, String name,
			String lang) throws RemoteException {
		String s = exec("getDescriptionVO", new Object[] { domain, name, lang });
		return (DescriptionVO) readReply(s);
	}

	public String getSchema() throws RemoteException {
		return exec("getSchema", new Object[] {});
	}

	/**
	 * Reads a bean from a server reply: an encode64 string (OMGenBean, HolmesImpl) or XML text.
	 */
	public static Object readReply(String s) throws RemoteException {
		// Null or text such as "  <AppVO/>" (after trimming) takes the XML path; any other text is
		// decoded as base64, and a failure there becomes a RemoteException.
		if (s == null || s.trim().startsWith("<"))
			return XMLBean.readObject(s);
		try {
			return XMLBean.readObject64(s);
		} catch (Exception e) {
			throw new RemoteException("Cannot read the server's reply", e);
		}
	}

}
