package com.braretro.oms.olapi;

import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.DataModelVO;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.oms.olapi.internal.DBInstanceSet;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.system.OMSClassLoader;
import com.braretro.util.ConfigException;
import com.braretro.util.Messages;
import com.braretro.util.cipher.Base64;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Interface through which the client communicates with the server side.
 */
public class CLBrowserImpl extends CLBrowserBase implements CLBrowser {
	/**
	 * Created on the first call to getCLBrowser and reused after that.
	 */
	static CLBrowserImpl theCLBrowser=null;
	OMSClassLoader classloader=null;
	protected SSBrowser serverBrowser;

	/**
	 * Returns the client browser singleton instance.
	 * @return	the browser instance
	 * @throws Exception
	 */
	public static CLBrowserImpl getCLBrowser() throws Exception {
        if (theCLBrowser==null) {
        	theCLBrowser = new CLBrowserImpl();

        }
        return theCLBrowser;
    }
	
	/**
	 * Creates a new client browser.
	 * 
	 * @throws SQLException	
	 * @throws ConfigException
	 */
	protected CLBrowserImpl() throws SQLException, ConfigException {
		// init can be overridden and runs during construction.
		init();
	}
		
    /**
     * Initialize the browser.
     * @throws SQLException	if an exception occurs
     * @throws ConfigException	if an exception occurs
     */
	protected void init() throws SQLException, ConfigException {
		// An SQLException from the base init is printed and swallowed, so construction still goes
		// on to build the cache name.
		try {
		super.init();
		} catch (java.sql.SQLException pe) {pe.printStackTrace();}
		
		// Name of the local model cache file. For example, server "db1", database "oms", lang "en"
		// and olSrvSchemaFile "schema.xml" give "db1_oms_en_schema.xml".
		schFileName = config.getConfigProperty("dbServer")+"_"+config.getConfigProperty("dbDatabase")+"_"+config.getConfigProperty("lang")+"_"+config.getConfigProperty("olSrvSchemaFile");
		
		Messages.lang_ok = false;
		
		logger.debug("Cache: "+schFileName);
	}

	public String toString() {
		// Requires the application model to be loaded.
		return app.toXML();
	}
	
	/**
	 * Creates an instance in the database.
	 * @param vap		the instance to be created
	 * @return		the created instance's id
	 * @throws SQLException	if an exception occurs
	 * @throws DataException	if an exception occurs
	 */
	public long create(Instance vap) throws SQLException, DataException {
    	return getServerBrowser().create(vap);
	}

	/**
	 * Creates an instance in the database.
	 * @param vap		the instance to be created
	 * @return		the created instance's id
	 * @throws SQLException	if an exception occurs
	 * @throws DataException	if an exception occurs
	 */
	public long create(DataInstance vap) throws SQLException, DataException {
		return getServerBrowser().create(vap);
	}

	/**
	 * Deletes an instance from the database.
	 * @param vap	the instance to be deleted
	 * @return		the number of instances deleted
	 * @throws SQLException	if an exception occurs
	 * @throws DataException	if an exception occurs
	 */
	public int delete(Instance vap) throws SQLException, DataException {
    	return getServerBrowser().delete(vap);
	}

	/**
	 * Deletes an instance from the database.
	 * @param vap	the instance to be deleted
	 * @return		the number of instances deleted
	 * @throws SQLException	if an exception occurs
	 * @throws DataException	if an exception occurs
	 */
	public int delete(DataInstance vap) throws SQLException, DataException {
		return getServerBrowser().delete(vap);
	}

	/**
	 * Updates an instance in the database.
	 * @param vap		the instance to be updated
	 * @return		the number of instances updated
	 * @throws SQLException	if an exception occurs
	 * @throws DataException	if an exception occurs
	 */
	public int update(Instance vap) throws SQLException, DataException {
    	return getServerBrowser().update(vap);
	}

	/**
	 * Updates an instance in the database.
	 * @param vap		the instance to be updated
	 * @return		the number of instances updated
	 * @throws SQLException	if an exception occurs
	 * @throws DataException	if an exception occurs
	 */
	public int update(DataInstance vap) throws SQLException, DataException {
		return getServerBrowser().update(vap);
	}

	/**
	 * Executes a query.
	 * @param query		the query
	 * @param resolveIDs	flag passed on to the server
	 * @return			instanceset of instances which result from query.
	 * @throws SQLException	if an exception occurs
	 */
	public DataInstanceSet executeQuery(SelectQuery query, boolean resolveIDs) throws SQLException {
		ResultSet rs = getServerBrowser().executeQuery(query, resolveIDs);
		
		DBInstanceSet is = new DBInstanceSet(rs);
		DataInstanceSet dis = new DataInstanceSet(is,true);
		
		/* Fill in metadata in order to use features of DataInstance sets */
		try {
		if (query.getTarget()[0]!=null && query.getTarget()[0].getTable()!=null) {
			dis.setClassname(query.getTarget()[0].getTable());
			
			// Class lookup needs the application model, so it is skipped until app is loaded.
			if (app!=null) {
				ClassVO cvo = getClass(query.getTarget()[0].getTable());
				if (cvo!=null) {
					DataInstance di = new DataInstance(cvo);
					if (di!=null)
						dis.copyMetadataFrom(di);
					dis.setClassVO(cvo);
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dis;			
	}

	/**
	 * Executes a query.
	 * @param classname	the class the query outputs
	 * @param query		the query
	 * @return			instanceset of instances which result from query.
	 * @throws SQLException	if an exception occurs
	 */
	public DataInstanceSet executeQuery(String classname, SelectQuery query) throws SQLException {
		
		InstanceSet is = getServerBrowser().executeQuery(classname, query);
		return new DataInstanceSet(is, true);
	}
	
    /**
     * Executes SQL statement.
	 * @param sqlText		the query
	 * @return			instanceset of instances which result from query.
	 * @throws SQLException	if an exception occurs
	 */
    public InstanceSet executeText(String sqlText) throws SQLException, RemoteException {
		// Null or empty text returns null without a server call.
		if (sqlText==null || sqlText.length()==0)
			return null; 
	    else
		  try {
		  	// SQLExceptions are printed and then rethrown to the caller. The rows are read into a
		  	// DataInstanceSet, as executeQuery does: the rows of a DBInstanceSet have no class, and
		  	// its one cursor moves under every reader.
		  	InstanceSet is = serverBrowser.executeText(sqlText);
		  	return is == null ? null : new DataInstanceSet(is, true);
		  } catch (SQLException e) { e.printStackTrace(); throw e; }
	}

	
	public void executeTextNoReturn(String sqlText) throws SQLException, RemoteException {
			if (sqlText==null || sqlText.length()==0)
				return; 
		    else
			  try {
			  	serverBrowser.executeTextNoReturn(sqlText);
			  } catch (SQLException e) { e.printStackTrace(); throw e; }
	}
    	
    
    
	/**
	 * Saves AppVO on the server.
	 * @param newAppVO		the AppVO to be saved
	 * @throws SchemaUpdateException	if an exception occurs
	 * @throws DataModelException		if an exception occurs
	 */
	public void saveAppVO(AppVO newAppVO) throws SchemaUpdateException, DataModelException {
			logger.debug("Saving AppVO...");
			getServerBrowser().saveAppVO(newAppVO);
	}
	
	/**
	 * Saves DescriptionVO using name and domain.
	 * @return		the saved DescriptionVO
	 */
	public DescriptionVO saveDescriptionVO(DescriptionVO descvo, long descId, String name, String domain, String descrip, String oraDescrip, String oraComment) {
			logger.debug("Saving DescriptionVO...");
			return getServerBrowser().saveDescriptionVO(descvo, descId, name, domain, descrip, oraDescrip, oraComment);
	}
	
	/**
	 * Saves DescriptionVO using name, domain, AND INPUT LANGUAGE CODE. <i><b>TO BE USED WITH CAUTION!</b></i> 
	 * @return		the saved DescriptionVO
	 */
	public DescriptionVO saveDescriptionVO(DescriptionVO descvo, String lang, long descId, String name, String domain, String descrip, String oraDescrip, String oraComment) {
			logger.debug("Saving DescriptionVO...");
			return getServerBrowser().saveDescriptionVO(descvo, lang, descId, name, domain, descrip, oraDescrip, oraComment);
	}
	
	/**
	 * Gets current model version
	 */
	public long getVersion() throws SQLException, ConnectionException, DataModelException {
		// Refreshes first so the local model is in step with the server before the version is
		// read.
		doRefresh();
		return getServerBrowser().getVersion();
	}

	/**
	 * Gets current database schema
	 */
	public String getSchema() {
		return serverBrowser.getSchema();
	}
	
	public boolean doRefresh() throws SQLException, ConnectionException, DataModelException {
		return doRefresh(false);
	}
    
    public boolean doRefresh(boolean fullRefresh) throws SQLException, ConnectionException, DataModelException {
		if (fullRefresh==true) {
			// Any failure during the full refresh is ignored, and the version check below still
			// runs.
			try {
				String sFullRefresh = null;
				try {
				if (app!=null) {
					Object value = getConfigItemValue("OLAPI", "FullRefresh");
					if (value!=null)
						sFullRefresh = value.toString();
				}
				} finally {
				if (sFullRefresh==null)
					sFullRefresh = "TRUE";
				}
				if (sFullRefresh.equals("TRUE"))
				    serverBrowser.refresh();
			} catch (Throwable e)
			    { }
		}
		
		// With no local model, the full model is fetched and written to the cache file.
		if (app==null) {
				logger.info("AppVO is null. Getting AppVO from server... ");
				app = getServerBrowser().getAppVO();
				logger.info("Writing to cache file "+schFileName);
				writeAppToFile(schFileName);
		} else {
				// A version mismatch replaces the whole local model and rewrites the cache file.
				if (app.getVersion() != getServerBrowser().getVersion()) {
					logger.info("AppVO is not in sync with server. Updating model: local/remote version: "+app.getVersion()+"/"+getServerBrowser().getVersion());
					app = getServerBrowser().getAppVO();
					writeAppToFile(schFileName);
				}			
				else
					logger.info("No need to update: local/remote version: "+app.getVersion()+"/"+getServerBrowser().getVersion());

		}
		// Returns true whenever no exception escapes.
		return true;    	
    }

	/**
	 * Obtains primary keys from database using the server browser
	 * @return		the primary keys
	 * @throws SQLException	if an exception occurs
	 */
	public long getPrimaryKeys(String type, String classname, Integer number) throws SQLException {

		return getServerBrowser().getPrimaryKeys(type, classname, number);

	}
    
	/**
	 * Returns the server browser
	 * @return		SSBrowser
	 */
    public SSBrowser getSSBrowser() {
    	return getServerBrowser();
    }

	/**
	 * Returns AppVO for application
	 * @return        the AppVO which is a model of the application
	*/
	public AppVO getApp() {
	    // Reads the model from the server on each call rather than returning the cached app field.
	    try {
	    	return getServerBrowser().getAppVO();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    
			try {
				// Fallback after a server failure. It returns null if this also fails.
				return getAppOld();
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}
	    }
	}
	
	/**
	 * Sets the SS browser.
	 * @param serverBrowser		the SSBrowser to set.
	 */
    public void setServerBrowser(SSBrowser serverBrowser) {
        this.serverBrowser = serverBrowser;
    }

	/**
	 * Gets the SSBrowser
	 * @return		the SSBrowser
	 */
    public SSBrowser getServerBrowser() {
        return serverBrowser;
    }

	/**
	 * Exits this browser
	 */
	public void exit() {
			try {
				getServerBrowser().disconnect();
			} catch (ConnectionException e) {
				e.printStackTrace();
			}

	}
	
	public void impersonate(String user, String pass) throws AuthenticationException, ConnectionException, DataModelException {
		// The credentials are stored before reconnecting, so they stay updated even if reconnectAs
		// throws.
		setUser(user);
		setPass(pass);
		serverBrowser.reconnectAs(user, pass);
	}
	
	public static void main(String[] args) throws Exception {
						
			new CLBrowserImpl();
	}
	
	/**
	 * Saves a file. If instance AND classvo are passed in, assumes the instance is from classname file.
	 * If not only filename is passed in, then keys on filename and inserts into table file
	*/
	public int saveFile(String filename, String scontent, ClassVO classvo, Instance instance) throws QuerySaveException, SQLException, RemoteException, IOException, DataException {
		// The content arrives as Base64 and is decoded before any lookup.
		byte content[] = Base64.decode(scontent);
		int updrows = 0;
		long focusid;
		long focustype;
		
		// If either argument is null, classvo is replaced by the oms_file class even when an
		// instance was passed.
		if (classvo==null || instance==null) {
			ClassVO fileclass = getClass("oms_file");
			classvo = fileclass;
			// Single quotes are doubled for the SQL literal. For example, it's.txt becomes
			// 'it''s.txt'.
			Instance di = getInstance("oms_file", "filename", "'"+filename.replace("'", "''")+"'");
			if (di==null) {
				// No existing row, so a new one is created keyed by filename.
				di = new DataInstance(fileclass);
				di.setValue("filename", filename);
			}
			QuerySave qs = new QuerySave();
			qs.addInstance(0, di);
			updrows = qs.save();
			// The saved row becomes the focus instance only if the save affected at least one row.
			if (updrows>0)
				instance = di;
		}
		if (instance==null)
			return updrows;
		
		// Field 0 must hold the instance id as a Long.
		focusid = ((Long)instance.getValue(0)).longValue();
		focustype = classvo.getId();
		updrows = serverBrowser.saveAttachment(filename, content, 0L, focustype, focusid);
		return updrows;
	} 
	
	/**
	 * Returns a class bytecode array
	*/
	public String getBytecode(String classname) {
		//Get bytecode from server
		byte bytecode[] = serverBrowser.getBytecode(classname);
		
		//Convert to Base64
		return Base64.encodeBytes(bytecode);
	}
	
	/**
	 * Find class in OMS class cache (OMS repository)
	*/
	public Class findClass(String classname) {
	    if (classloader==null)
	    	classloader = new OMSClassLoader(getClass().getClassLoader());
		try {
		return classloader.findClass(classname);
		} catch (ClassNotFoundException cne) {
			// A missing class is printed and reported as null.
			cne.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Generates new description id
	 */
	public Long createDescriptionId() throws SQLException {
		return serverBrowser.createDescriptionId();
	}
	
	/**
	 * Get description Value Object
	*/
	public DescriptionVO getDescriptionVO(long descId) {
		// Id 0 means there is no description, so no lookup is made.
		if (descId==0)
			return null;
		else {
			// Uses the first data model as the description cache, so app must be loaded.
			DataModelVO dmvo = app.getDataModelVOs()[0];
			DescriptionVO descvo = dmvo.getDescVOById(descId);
			if (descvo == null) {
				// On a cache miss the server is asked. Only a non-null result is cached for later
				// calls.
				descvo = serverBrowser.getDescVOById(descId);
				if (descvo != null)
					dmvo.addDescriptionVO(descvo);
			}
			
			return descvo;
		}
	}
	
	/**
	 * Get description Value Object
	 */
	public DescriptionVO getDescriptionVO(String name, String domain) {
		DataModelVO dmvo = app.getDataModelVOs()[0];
		DescriptionVO descvo = dmvo.getDescVOByDomainName(name, domain);
		if (descvo == null) {
			descvo = serverBrowser.getDescVOByDomainName(name, domain);
			if (descvo != null)
				dmvo.addDescriptionVO(descvo);
		}

		return descvo;
	}
	
	/**
	 * Brings in description from the database	 */
	public DescriptionVO getDescriptionVOFromDB(long descId, String lang) {
		// Always asks the server and bypasses the local cache.
		return serverBrowser.getDescVOByIdFromDB(descId, lang);
	}	
	
	/**
	 * Brings in description from the database; returns as a DescriptionVO     */
	 public DescriptionVO getDescriptionVOFromDB(String name, String domain, String lang) {
	 	return serverBrowser.getDescVOByDomainNameFromDB(name, domain, lang);
	 }	
	
	/**
	 * Returns the text as it came: the remote clients' challenge (exec "echo") checks the round trip.
	 */
	public String echo(String s) {
		return s;
	}
}
