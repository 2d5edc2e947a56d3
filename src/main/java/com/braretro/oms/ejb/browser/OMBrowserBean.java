/*
 * Forwards connection, model, query and instance operations to a single SSBrowser borrowed from
 * BrowserFactory. The constructor only loads ejb_access.properties into the package configuration.
 * The browser is acquired in ejbCreate and ejbActivate and returned in ejbPassivate and ejbRemove,
 * so every business method needs one of the acquiring calls to have run. Failure handling differs
 * by method: connects and instance changes wrap errors in EJBException, while most query helpers
 * print the error and return null, false or 0.
 */
package com.braretro.oms.ejb.browser;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.dbh.ConnectionException;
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
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;
import com.braretro.util.DebuggingObjectOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

/**
 * OMBrowserBean  
 */
public class OMBrowserBean implements SessionBean
{
    private static final String CONFIG_FILE = "ejb_access.properties";


    SSBrowser browser;
    Logger logger = Logger.getLogger(this.getClass());;
    CLBrowserImpl clbrowser;
    PackageConfiguration config;

    public OMBrowserBean() throws Exception 
    {
	configure();
    }
    
   /**
    * config is always assigned; the file's properties are loaded only when openFile finds it.
    */
   private void configure() throws ConfigException
    {
	InputStream in = null;
	logger.debug("Configure: Loading properties:" + CONFIG_FILE);
	in = Configuration.openFile(getClass(), CONFIG_FILE);
	config = PackageManager.getInstance().getPackageConfiguration();
	if (in == null)
	    {
		return;
	    }
	config.load(in);
    }


    public void setSessionContext(SessionContext ctx) 
	throws EJBException, RemoteException
    {
	// the Container invoke this method, and sets the SessionContext.
	// It may be used to access context information about this Bean instance, security info
	// and access its remote home interface, etc.
	// You may save this info for later use.
	logger.debug("--> Empty funcion <-- ");
    }

    public void ejbRemove() throws EJBException, RemoteException 
    {
	logger.debug("-->");
	// Hands back the browser taken in ejbCreate or ejbActivate; ejbPassivate does the same,
	// keeping acquisitions and releases paired.
	BrowserFactory.returnSSBrowser(browser);
    }

    public void ejbActivate() throws EJBException, RemoteException 
    {
	logger.debug("-->");
	// A factory failure becomes a RemoteException carrying the original cause, and the previous
	// browser reference is kept.
	try 
	    {
		browser = BrowserFactory.getSSBrowser();
	    } 
	catch (Exception e) 
	    {
		RemoteException re = new RemoteException();
		re.initCause(e);
		throw re;
	    }
    }

    public void ejbPassivate() throws EJBException, RemoteException 
    {
	logger.debug("-->");
	BrowserFactory.returnSSBrowser(browser);
    }

    public void ejbCreate() throws CreateException
    {
	logger.debug("-->");
	try
	    {
		// The browser is taken without a refresh; a factory failure becomes a CreateException with
		// the cause's message and the cause attached.
		browser = BrowserFactory.getSSBrowser();
	    }
	catch (Exception e)
	    {
		CreateException ce = new CreateException(e.getMessage());
		ce.initCause(e);
		throw ce;
	    }
    }

    /**
     * Echoes back the input String in Uppercase.
     */
    public String echo(String inputString)
    {
	logger.debug("-->");
	// Adds database info and the model XML, wrapped in CDATA so its markup survives in the
	// HTML-like text. Any exception, including one from a null input, returns its message instead
	// of throwing.
	try
	{
	    String ok = inputString.toUpperCase();
	    return ok + "\n" + "<p/>DB Info: <br/>" + 
		browser.getDbInfo() + "<br/>" +
		"<p/>Model: <br/>" + 
		"<![CDATA[" + browser.getAppVO().toXML() + "]]>" + " <br/>";
	}
	catch(Exception e)
	    {
		e.printStackTrace();
		return e.getMessage();
	    }
    }

    /// OM: Connections + SelectQuery's	

    public void connect(	String dbType,
				String host,
				String port,
				String database,
				String schema,
				String user,
				String pass)
    {
	logger.debug("-->");
	try
	    {
		// Only ConnectionException and DataModelException are wrapped here; unchecked exceptions
		// leave as they are, unlike the other connect overloads, which wrap every Exception.
		browser.connect(dbType, host, port, database, schema, user, pass);
	    }
	catch(ConnectionException e)
	    {
		throw new EJBException(e);
	    }
	catch(DataModelException e2)
	    {
		throw new EJBException(e2);
	    }
    }

    public void connect(String dbType,
			String host,
			String port,
			String database,
			String user,
			String pass)
    {
	logger.debug("-->");
	try
	    {
		browser.connect(dbType, host, port, database, user, pass);
	    }
	catch(Exception e)
	    {
		throw new EJBException(e);
	    }
    }

    public void connect(    String dbType,
			    String dsn,
			    String user,
			    String pass)
    {
	logger.debug("-->");
	try
	    {
	    // Takes an ODBC-style data source name in place of host, port and database.
	    browser.connect(dbType, dsn,user, pass);
	    }
	    catch(Exception e)
		{
		    throw new EJBException(e);
		}
    }

    public void disconnect()
    {
	logger.debug("-->");
	try
	    {
		// A failed disconnect is printed and ignored, so the caller cannot see it.
		browser.disconnect();
	    }
	catch(ConnectionException e)
	    {
		e.printStackTrace();
	    }
    }

    public void reconnect() throws ConnectionException
	{
		logger.debug("--> Empty funcion <-- ");
	}
    public void reconnectAs(String user, String pass) throws ConnectionException
	{
		logger.debug("--> Empty funcion <-- ");
	}

    public boolean isConnected()
    {
	logger.debug("-->");
	try    
	    {
		// A ConnectionException yields false, so false covers both "not connected" and "check
		// failed".
		return browser.isConnected();
	    }
	catch(ConnectionException e)
	    {
		e.printStackTrace();
	    }
	return false;
    }

    public String[] getDBTypes()
    {
	// null means the database types could not be read from configuration.
	try
	    {
	    return browser.getDBTypes();
	    }
	catch(ConfigException e)
	    {
		e.printStackTrace();
	    }
	return null;
    }
    
    public String getDbInfo()
    {
	// These pass-throughs add no error handling, so any exception from the browser reaches the
	// caller unchanged.
	return browser.getDbInfo();
    }

    public com.braretro.oms.olapi.internal.Class getClass(String className)
    {
	return browser.getClass(className);
    }

    public String[] getClassNames()
    {
	return browser.getClassNames();
    }

    public int getClassPropertyCount(String className)
    {
	return browser.getClassPropertyCount(className);
    }

    public String getClassPropertyName(String className, String propName)
    {
	logger.debug("--> Dummy implementation, returns null <-- ");
	return null;
    }

    public String getClassPropertyLabel(String className, String label)
    {
	logger.debug("--> Dummy implementation, returns null <-- ");
	return null;
    }

    public int getClassPropertyType(String className, String property)
    {
	logger.debug("--> Dummy implementation, returns 0 <-- ");
	return 0;
    }

    public int getClassPropertySize(String className, String property)
    {
	return browser.getClassPropertySize(className, property);
    }

    public Vector getInstances(String className, String propertyName, String propertyValue)
    {
        return browser.getInstances(className, propertyName, propertyValue);
    }

    public void refresh()
    {
	try
	    {
		browser.refresh();
	    }
	catch(Exception e)
	    {
		e.printStackTrace();
	    }
    }

    public AppVO getAppVO()
    {
	// The model is first written to a DebuggingObjectOutputStream, and any failure there is
	// printed and ignored. getAppVO is then called on the browser a second time for the return
	// value, so null comes back only if that call throws.
	try
	    {
		try
		    {
			DebuggingObjectOutputStream doos = new DebuggingObjectOutputStream();
			doos.writeObject(browser.getAppVO());
		    }
		catch(Exception e)
		    {
			e.printStackTrace();
		    }
		return browser.getAppVO();
	    }
	catch(Exception e)
	    {
		e.printStackTrace();
		return null;
	    }
    }
    public void saveAppVO(AppVO newAppVO)
	throws SchemaUpdateException, DataModelException
	{
		browser.saveAppVO(newAppVO);
	}
    public DescriptionVO saveDescriptionVO(DescriptionVO descvo,
                                               	  int descId,
                                              	  String domain,
                                              	  String name,
                                              	  String description,
                                              	  String shortDescription,
                                              	  String comments)
	{
		return browser.saveDescriptionVO(descvo, descId, domain, name, description, shortDescription, comments);
	}
    public void setVersion(long version)
	{
		browser.setVersion(version);
	}
    public long getVersion()
	{
		return browser.getVersion();
	}
    public long create(Instance instance)
    {
	// create, delete and update wrap any failure in EJBException, so the caller always sees errors
	// from these three.
	try
	    {
		return browser.create(instance);
	    }
	catch(Exception e)
	    {
		throw new EJBException(e);
	    }
    }

    public int delete(Instance instanceToDelete)
    {
    	try
	    {
		return browser.delete(instanceToDelete);
	    }
	catch(Exception e)
	    {
		throw new EJBException(e);
	    }
    }
	
    public int update(Instance instanceToUpdate)
    {
    	try
	    {
		return browser.update(instanceToUpdate);
	    }
	catch(Exception e)
	    {
		throw new EJBException(e);
	    }
    }

    public long getPrimaryKeys(String hint, String tabela, int size)
    {
	// Returns 0 on SQLException, which a caller cannot tell apart from a real 0.
	try
	    {
		return browser.getPrimaryKeys(hint, tabela, size); 
	    }
	catch (SQLException e)
	    {
		e.printStackTrace();
	    }
	return 0;
    }

    public InstanceSet executeQuery(String className, SelectQuery query)
    {
	// The executeQuery overloads, executeText and runSQL all return null on SQLException, so
	// callers must check for null.
	try
	    {
		return browser.executeQuery(className, query);
	    }
	catch(SQLException e)
	    {
		e.printStackTrace();
	    }
	return null;
    }

   public ResultSet executeQuery(SelectQuery query)
    {
	try
	    {
		return browser.executeQuery(query);
	    }
	catch(SQLException e)
	    {
		e.printStackTrace();
	    }
	return null;
    }

    public ResultSet executeQuery(SelectQuery query,  
  		       	      boolean formattedValues)
    {
	try
	    {
		return browser.executeQuery(query, formattedValues);
	    }
	catch(SQLException e)
	    {
		e.printStackTrace();
	    }
	return null;
    }

    public InstanceSet executeText(String sql) 
    {
	try
	    {
		return browser.executeText(sql);
	    }
	catch(SQLException e)
	    {
		e.printStackTrace();
	    }
	return null;
    }
    public boolean execute(Query query)
    {
	// false on SQLException, as well as whatever false the browser returns.
	try
	    {
		return browser.execute(query);
	    }
	catch(SQLException e)
	    {
		e.printStackTrace();
	    }
	return false;
    }

    public int executeUpdate(Query query)
    {
	// 0 on SQLException, the same value as an update that touched no rows.
	try
	    {
		return browser.executeUpdate(query);
	    }
	catch(SQLException e)
	    {
		e.printStackTrace();
	    }
	return 0;
    }

    public ResultSet runSQL(String sql)
    {
	try
	    {
		return browser.runSQL(sql);
	    }
	catch(SQLException e)
	    {
		e.printStackTrace();
	    }
	return null;
    }
    public String runTest()
    {
    return browser.runTest();
    }

    /**
     * These getters return the browser's handler, metadata, model and connection settings as it
     * holds them, the password included.
     */
    public com.braretro.oms.dbh.DBHandler getDbh()
    	{
    	return browser.getDbh();
    	}
    public java.lang.String getDb()
    	{
    	return browser.getDb();
    	}
    public java.lang.String getDbhType()
    	{
    	return browser.getDbhType();
    	}
    public java.sql.DatabaseMetaData getDbmd()
    	{
    	return browser.getDbmd();
    	}
    public com.braretro.oms.olapi.internal.Model getDm()
    	{
    	return browser.getDm();
	}
    public java.lang.String getDsn()
    	{
    	return browser.getDsn();
    	}
    public java.lang.String getHost()
    	{
    	return browser.getHost();
    	}
    public java.lang.String getPassword()
    	{
    	return browser.getPassword();
    	}
    public java.lang.String getPort()
    	{
    	return browser.getPort();
    	}
    public java.lang.String getSchema()
    	{
    	return browser.getSchema();
    	}
    public java.lang.String getSchFileName()
    	{
    	return browser.getSchFileName();
    	}
    public java.lang.String getUser()
    	{
    	return browser.getUser();
    	}
   public byte[] getBytecode(String className)
    {
	return browser.getBytecode(className);
    }

    /**
     * The checked exceptions are declared and passed through unchanged, unlike the query helpers
     * above.
     */
    public int saveAttachment(String attname, 
			      byte[] data,
			      long oid,
			      long focusType,
			      long focusId) 
	throws SQLException, IOException, DataException
    {
	return browser.saveAttachment(attname, data, oid, focusType, focusId);
    }

    public ClassVO getClassVO(String className) throws SQLException
    {
	return browser.getClassVO(className);
    }

    /**
     * The fixSequential methods and fixSequentials forward to the browser and add no error
     * handling.
     */
    public long fixSequential(String sequenceName, String keyName)
	{
	return browser.fixSequential(sequenceName, keyName);
	}

    public long fixSequential(String sequenceName)
	{
	return browser.fixSequential(sequenceName);
	}
    public int	fixSequentials()
	{
	return browser.fixSequentials();
	}
    }
