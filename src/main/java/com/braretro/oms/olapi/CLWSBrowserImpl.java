package com.braretro.oms.olapi;

import com.braretro.modules.PackageManager;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.oms.ws.client.HttpAuthenticateProxy;
import com.braretro.oms.ws.client.OMBrowserEndpoint;
import com.braretro.oms.ws.client.OMBrowserWebServiceLocator;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;

import java.io.InputStream;
import java.net.Authenticator;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Web-Service Implementation of the Central Library API interface.
 * <p>
 * This is the thin client implementation. It passes the requested
 * commands to the remote host through web services.
 */
public class CLWSBrowserImpl extends CLEnterpriseBrowser implements CLBrowser {
	public final static String CONFIG_FILE = "data_access_ws.properties";
	public final static String KEY_WS_PORT = "wsPort";
	public final static String KEY_WS_USERNAME = "wsUserName";
	public final static String KEY_WS_PASSWORD = "wsPassword";
	public final static String KEY_WS_PROXY_HOST = "wsProxyHost";
	public final static String KEY_WS_PROXY_PORT = "wsProxyPort";
	public final static String KEY_WS_PROXY_AUTH_TYPE = "wsProxyAuthType";
	public final static String KEY_WS_PROXY_USERNAME = "wsProxyUserName";
	public final static String KEY_WS_PROXY_PASSWORD = "wsProxyPassword";
	
	OMBrowserWebServiceLocator locator;
	OMBrowserEndpoint svc;
	
	/**
	 * Initializes the browser.
	 * @throws Exception
	 */
	public CLWSBrowserImpl() throws Exception {
		init();
		// init() must run first because it sets config, which is read here.
		schFileName = "CLWSBrowserImpl_" + config.getConfigProperty("olSchemaFile");
		initApp();
	}
	
	protected void init() throws SQLException, ConfigException {
		super.init();
		InputStream in = Configuration.openFile(this.getClass(), CONFIG_FILE);
		config = PackageManager.getInstance().getPackageConfiguration();
		locator = new OMBrowserWebServiceLocator();
		// config is replaced just above, so the web-service file is loaded into the package
		// configuration before any key below is read; settings given before (the login, system
		// properties) stay.
		config.load(in, false);

		//
        // Proxy
        //
        String wsProxyHost = config.getConfigProperty(KEY_WS_PROXY_HOST);
        String wsProxyPort = config.getConfigProperty(KEY_WS_PROXY_PORT);
        if (wsProxyHost != null && wsProxyHost.length() > 0) {
        	// Connect using proxy
        	System.setProperty("http.proxyHost", wsProxyHost);
        	if(wsProxyPort != null) System.setProperty("http.proxyPort", wsProxyPort);
        	logger.info("Connection using Proxy Server: " + wsProxyHost + ":" + wsProxyPort);
	        String wsProxyAuthType = config.getConfigProperty(KEY_WS_PROXY_AUTH_TYPE);
	        String wsProxyUserName = config.getConfigProperty(KEY_WS_PROXY_USERNAME);
	        String wsProxyPassword = config.getConfigProperty(KEY_WS_PROXY_PASSWORD);
	        if (wsProxyUserName != null && wsProxyUserName.length() > 0) {
	        	// Proxy Authentication 
	        	logger.info("Proxy Authentication using User: " + wsProxyUserName);
	        	Authenticator.setDefault (new HttpAuthenticateProxy(wsProxyUserName, wsProxyPassword));
	        }
        }
        
		//
		// W.S. Connection
		//
        String wsPort = config.getConfigProperty(KEY_WS_PORT);
        String wsUserName = config.getConfigProperty(KEY_WS_USERNAME);
        String wsPassword = config.getConfigProperty(KEY_WS_PASSWORD);

        // With a proxy, the server field holds proxyHost:proxyPort and the port field holds the
        // whole wsPort value, so the service URL can still be built.
        if(wsProxyHost != null && wsProxyHost.length() > 0) {
        	// Set server to proxy
        	setServer(wsProxyHost+":"+wsProxyPort);

        	// But set port to web service, so we can complete
        	// the appropriate URL!
        	setPort(wsPort);
        }
        else {
        	// Without a proxy, wsPort is the service's URL (http://host:port/...): host and port
        	// are taken from it, the port empty when the URL has none. A null value throws
        	// NullPointerException.
        	String hostPort = wsPort.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");
        	setServer(hostPort.substring(0, hostPort.indexOf(':') < 0 ? hostPort.length() : hostPort.indexOf(':')));
        	setPort(hostPort.indexOf(':') < 0 ? "" : hostPort.substring(hostPort.indexOf(':') + 1));
        }
        setMode("WEB-SERVICE CLIENT (3-LAYER)");

		logger.info("Connecting to Web Service: " + wsPort);

		if(wsUserName != null && wsUserName.length()>0)
		{
			logger.info("Authenticating using user: " + wsUserName);
			svc = locator.getOMBrowserEndpointPort(wsPort, wsUserName, wsPassword);
		}
		else
		{
			svc = locator.getOMBrowserEndpointPort(wsPort);
		}
		logger.info("Authentication Passed");

		// Round-trip a challenge text through the echo service
		try {
			// The reply must equal this text exactly, so any change to non-ASCII characters on the
			// way to the service and back fails initialization.
			String teststring = "Echo Message \u00c3\u00a1\u00c3\u00a9\u00c3\u00ad\u00c3\u00b3\u00c3\u00ba\u00c3\u00a0\u00c3\u00a8\u00c3\u00ac\u00c3\u00b2\u00c3\u00b9\u00c3\u00bc\u00c3\ufffd\u00c3\u2030\u00c3\ufffd\u00c3\u201c\u00c3\u0161\u00c3\u20ac\u00c3\u02c6\u00c3\u0152\u00c3\u2019\u00c3\u2122\u00c3\u0153\u00c3\u00b1\u00c3\u2018\u00c3\u00a7\u00c3\u2021";
			String reply = exec("echo", teststring);
			if(!reply.equals(teststring)) throw new Exception("Echo service failed (sent: [" +teststring+"] but got reply [" +reply+"]");
			logger.info("Echo worked for challenge text:" + teststring);
		}
		catch (Exception e) {
			// Every failure in the echo round trip, including a mismatched reply, becomes a
			// ConfigException, so the browser is never built without a working connection.
			ConfigException ie = new ConfigException("Remote service communication error ["+e.getLocalizedMessage()+"]", e);
			throw ie;
		}

		//
		// Get Database Name to retrieve Schema only for the chosen Database
		//
		try {
			logger.debug("Get Database Name (using Web Services)");
			// The cast picks the Object[] overload. A bare null would match several exec overloads
			// and not compile.
			String sdbname = exec("getDatabaseName", (Object[])null);
			logger.debug("Set Database Name to " + sdbname);
			setDatabaseName(sdbname);
			
			logger.debug("Get Schema Name (using Web Services)");
			String sschname = exec("getSchema", (Object[])null);
			setSchema(sschname);
			logger.debug("Set Schema Name to " + sschname);
		}
		catch (Exception e) {
			e.printStackTrace();
			ConfigException ce = new ConfigException();
			ce.initCause(e);
			throw ce;
		}

		logger.debug("ws-browser initialization successful");
	}

	/**
	 * Web Services client executor.
	 * 
	 * @param method name of the method to be executed remotely.
	 * @param args arguments of the method; Strings are sent as they are,
	 *             XMLBeans base64-encoded, anything else as its toString().
	 */
	public String exec(String method, 
			Object[] args
	) throws RemoteException {
		String ret;
		if(args != null) {
			String[] strArgs = new String[args.length];
			String[] strTypes = new String[args.length];
			for(int i=0; i<args.length; i++) {
				// A null element throws NullPointerException. The class name is sent with each
				// value.
				strTypes[i] = args[i].getClass().getName();
				if(args[i] instanceof String) {
					strArgs[i] = (String)args[i];
				}
				else {
					// Any argument that is neither a String nor an XMLBean falls through to
					// toString().
					try {
						strArgs[i] = ((XMLBean)args[i]).encode64();
					}
					catch (ClassCastException cce) {
						strArgs[i] = args[i].toString();
					}
					catch (java.io.IOException notSerializable) {
						// e.g. a query's filters: sent as XML
						strArgs[i] = ((XMLBean)args[i]).toXML();
					}
				}
			}
			ret = svc.exec(method, strArgs, strTypes);
		}
		else 
			ret = svc.exec(method, null, null);
		return ret;
	}

	String exec(String method, String arg) throws RemoteException {
		return exec(method, new String[]{arg});
	}
	
	String exec(String method, XMLBean x) throws RemoteException {
		return exec(method, new XMLBean[]{x});
	}
}
