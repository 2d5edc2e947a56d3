/*
 * Client-side browser that forwards calls to the remote generic bean. getInstance hands out one
 * shared instance. The first exec call runs init, which looks up and creates the bean, loads the
 * application descriptor, and reads the database name and schema. exec turns each argument into a
 * string plus its runtime class name, so the server receives only parallel string arrays.
 */
package com.braretro.oms.olapi;

import com.braretro.oms.auth.Credentials;
import com.braretro.oms.ejb.interfaces.OMGenEJB;
import com.braretro.oms.ejb.interfaces.OMGenEJBHome;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.util.ConfigException;

import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;

public class CLEJBBrowser extends CLEnterpriseBrowser implements CLBrowser {

	private Object className;
	/**
	 * Null until init creates the bean; exec uses this to decide whether it must initialize first.
	 */
	private OMGenEJB genejb;
    private AppVO appvo;
    static CLEJBBrowser singleton;
    
	protected CLEJBBrowser() throws Exception {
	}
	
	/**
	 * Synchronized so concurrent first callers get the same instance. The constructor does no
	 * connection work, so the returned instance is not initialized yet.
	 */
	public static synchronized CLEJBBrowser getInstance() throws Exception {
		if (singleton == null)  singleton = new CLEJBBrowser();
		return singleton;
	}
    
	/**
	 * Any failure while getting the remote bean or the application descriptor becomes a
	 * ConfigException carrying the cause. Failures reading the database name or schema are printed
	 * and become an SQLException.
	 */
	protected void init() throws SQLException, ConfigException {
	  super.init();
	  logger = Logger.getLogger(this.getClass());
	
	  try {
		logger.info("Connecting to ejb/OMGenEJB");
	    InitialContext ic = new InitialContext();
	    Object objRef2 = ic.lookup("ejb/OMGenEJB");

	    logger.info("Narrowing to class OMGenEJBHome #" + OMGenEJBHome.class.hashCode());
	    OMGenEJBHome genhome = (OMGenEJBHome) PortableRemoteObject.narrow(objRef2, OMGenEJBHome.class);

	    genejb = genhome.create();
	    // readReply, from the parent class, decodes the reply string. A reply that is not an AppVO
	    // fails the cast and ends in the ConfigException below.
	    appvo = (AppVO) readReply(genejb.exec("getApp", null, null));
	  }  catch (Exception ex) {
		System.out.println("Exception :" + ex.getMessage());		  
		ConfigException ce = new ConfigException ("Cannot initialize remote EJB client");
		ce.initCause(ex);
		throw ce;
	  }

	  // The mode is set before the reads below, so it stays set even if those reads fail.
	  setMode("EJB CLIENT (3-LAYER)");

	/* Obtener una referencia a la BD */
	  try {
		setDatabaseName (genejb.exec("getDatabaseName", null, null));		
		setSchema(genejb.exec("getSchema", null, null));
	  } catch (Exception sqle) { sqle.printStackTrace(); throw new SQLException("Cannot read database name or schema: " + sqle.getMessage(), sqle); }
	}

	public String exec(String method, Object[] args) throws RemoteException {
	// Both checked init failures are wrapped as RemoteException with the cause kept, so callers
	// handle a single exception type.
	if (genejb == null) { 
		try {init();} 
		catch (SQLException sqle) {
			RemoteException re=new RemoteException("EJB Service not available (init failed -SQL error)");
			re.initCause(sqle);
			throw re;
		} catch (ConfigException ce) {
			RemoteException re=new RemoteException("EJB Service not available (init failed -Config exception)");
			re.initCause(ce);
			throw re;
		}
		 
	}
	
	if (genejb == null) {
		logger.error("Critical: EJB reference is null in CLEJBBrowser");
		throw new RemoteException("EJB reference is null");
		}
	
    String ret;
    if (args != null) {
      // Each argument fills the same slot in both arrays. For example, {"abc", Integer 5} gives
      // args {"abc","5"} and types {"java.lang.String","java.lang.Integer"}. A null element throws
      // NullPointerException at getClass.
      String [] strArgs = new String[args.length];
      String [] strTypes = new String[args.length];        

      for (int i = 0; i<args.length; i++) {
        strTypes[i] = args[i].getClass().getName();
        if (args[i] instanceof String) 
          strArgs[i] = (String) args[i];
        else {
        	// A value that is not a String is tried as an XMLBean and sent base64-encoded. Any
        	// other type falls back to toString, and an XMLBean that cannot be encoded is sent as
        	// XML.
        	try {
               strArgs[i] = ((XMLBean) args[i]).encode64();        		
        	} catch (ClassCastException cce){
        		strArgs[i] = args[i].toString();
        	} catch (java.io.IOException ioe) {
        		// not serializable (a query's filters): sent as XML
        		strArgs[i] = ((XMLBean) args[i]).toXML();
        	}                
          
        }
      }
      ret = genejb.exec(method, strArgs, strTypes);      
    } else  {
      // A null args array sends null for both arrays, not empty arrays.
      ret = genejb.exec(method, null, null);
    }

    return ret;
	}
	
	String exec(String method, String s) throws RemoteException {
		return exec(method, new String[] {s});
	}
	
	String exec(String method, XMLBean x) throws RemoteException {
		return exec(method, new XMLBean[] {x});
	}
	    

	Object exec2(String method, Object[] args) throws RemoteException {	  
		return new RuntimeException ("method not implemented!");
    }

	/**
	 * Reports that exec2 is not supported by this browser.
	 */
	boolean supportExec2() { return false; }
    
    
	
}
