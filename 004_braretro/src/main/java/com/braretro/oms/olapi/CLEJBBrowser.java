package com.braretro.oms.olapi;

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
	private OMGenEJB genejb;
	private AppVO appvo;
	/**
	 * Created on the first call to getSingleton and reused after that.
	 */
	static CLEJBBrowser singleton = null;

	protected CLEJBBrowser() throws Exception {
		super();
	}
	
	/**
	 * Returns Singleton
	 */
	public static CLEJBBrowser getSingleton() throws Exception {
		if (singleton == null) { 
			singleton = new CLEJBBrowser(); 
		}
		return singleton;
	}
	
	/**
	 * Connects to the EJB and initializes the browser
	 */
	protected void init() throws SQLException, ConfigException {
		
		super.init();
		// Replaces the logger set by the base init with one for this class.
		logger = Logger.getLogger(this.getClass());

		// Failures are printed and reported to the caller as an SQLException.
		try {
			logger.info("Connecting to ejb/OMGenEJB");
			InitialContext ic = new InitialContext();
			Object objRef = ic.lookup("ejb/OMGenEJB");
			OMGenEJBHome genhome = (OMGenEJBHome) PortableRemoteObject.narrow(objRef, OMGenEJBHome.class);
		    genejb = genhome.create();
			appvo = (AppVO)AppVO.readObject(genejb.exec("getApp", null, null));
		} catch (Exception ex) {
			System.out.println("Exception :" + ex.getMessage());
			throw new SQLException("Cannot connect to ejb/OMGenEJB: " + ex.getMessage(), ex);
		}	

		// The mode is set once the connection succeeded.
		setMode("EJB CLIENT (3-LAYER)");
		
		try {
		setDatabaseName(genejb.exec("getDatabaseName", null, null));
		setSchema(genejb.exec("getSchema", null, null));
		} catch (Exception e) { e.printStackTrace(); throw new SQLException("Cannot read database name or schema: " + e.getMessage(), e); }
	}
	
	/**
	 * Executes a remote method through the EJB, passing arguments as strings
	 */
	public String exec(String func, Object args[]) throws RemoteException {
		if (args!=null) {
			String strArgs[] = new String[args.length];
			String strTypes[] = new String[args.length];
			for (int i=0; i<args.length; i++) {
				// Type names are sent alongside the values so the server can rebuild each
				// argument.
				strTypes[i] = args[i].getClass().getName();
				try {
					if (args[i] instanceof String) {
						strArgs[i] = (String)args[i];
					} else {
						// Non-String arguments are sent as XML. Objects that are not XMLBeans fall
						// back to toString.
						strArgs[i] = ((XMLBean)args[i]).toXML();
					}
				} catch (ClassCastException cce) {
					strArgs[i] = args[i].toString();
				}
			}
			String ret = genejb.exec(func, strArgs, strTypes);
			return ret;	
		}
	
		// With no arguments, null arrays are sent for both values and types.
		String ret = genejb.exec(func, null, null);
		return ret;
	}
	
	/**
	 * Executes a remote method with a single string argument
	 */
	String exec(String func, String arg1) throws RemoteException {
		return exec(func, new String[]{arg1});	
	}
	
	/**
	 * Executes a remote method with a single XMLBean argument
	 */
	String exec(String func, XMLBean arg1) throws RemoteException {
		return exec(func, new XMLBean[]{arg1});	
	}
	
}
