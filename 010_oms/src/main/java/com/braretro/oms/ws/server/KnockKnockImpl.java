/*
 * Serves the KnockKnock endpoint, whose main job here is logging a caller in. authenticate reaches
 * the HTTP request through the injected WebServiceContext and invalidates any existing session. It
 * then checks the user and password through the shared client browser. On success it opens a new
 * session whose "msgid" counter starts at 0, the value AuthFilter's sequence check expects right
 * after a login. Construction and the ejb* lifecycle methods wire the browser the same way the
 * Holmes endpoint does.
 */
package com.braretro.oms.ws.server;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.blapi.SvcLocator;
import com.braretro.oms.blapi.SvcPlatform;
import com.braretro.oms.ejb.interfaces.OMGenEJBHome;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLBrowserImpl;
import com.braretro.oms.olapi.SSBrowser;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.oms.olapi.internal.BrowserFactory;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.annotation.Resource;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.soap.MTOM;

import org.apache.log4j.Logger;

@MTOM
@WebService(endpointInterface="com.braretro.oms.ws.server.KnockKnock")
public class KnockKnockImpl implements KnockKnock {

	/**
	 * Injected by the container; authenticate uses it to reach the servlet request of the current
	 * call.
	 */
	@Resource
	WebServiceContext wsctx;
	
	private static final String CONFIG_FILE="ejb_access.properties";
    SSBrowser browser;
    
    Logger logger = Logger.getLogger(this.getClass()); 
	CLBrowserImpl clbrowser;
	PackageConfiguration config;
	AppVO appvo;
	SvcPlatform svcp;
	SvcLocator svcloc;
	
	/**
	 * Loads the properties file into the shared package configuration only when the file is found;
	 * otherwise the configuration is left as it was.
	 */
	private void configure() throws ConfigException {
        logger.debug("Configure: Loading properties:"+CONFIG_FILE);
        InputStream in = Configuration.openFile(this.getClass(),CONFIG_FILE);
        
        config = PackageManager.getInstance().getPackageConfiguration();
        if(in==null) return;  // still not configured
        config.load(in);
	}
	
	/**
	 * The server browser is set before initApp, and the application data and service locator are
	 * built only after initApp succeeds.
	 */
	public KnockKnockImpl() throws Exception {
        configure(); 
		// Initialize clbrowser
        clbrowser = CLBrowserImpl.getCLBrowser();
        browser = BrowserFactory.getSSBrowser(true);
        clbrowser.setServerBrowser(browser);
		clbrowser.initApp();
		
		// Retrieve application information
        appvo = clbrowser.getApp();
        
        // Initialize service locator
        svcp = new SvcPlatform(clbrowser);
        svcloc = svcp.getSvcLocator();
	        		
		// write some info to the log
		logger.info("Home interface is OMGenEJBHome #"+ OMGenEJBHome.class.hashCode());

		logger.info("Constructor end. ");		
	}

	/**
	 * Decodes arguments like the dispatcher's version, but an entry that cannot be read is left
	 * null instead of failing the call: argt "java.lang.Integer" with argv "abc" gives a null
	 * slot, and a short argt leaves every unmatched slot null.
	 */
	private Object[] deserial64(String argv[], String argt[]) {
		if(argv == null) return new Object[0];
		Object[] object = new Object[argv.length];
		for(int i = 0; i < argv.length; i++)
		{
			try
			{
				if(argt[i].equals("java.lang.String"))
				{
					object[i] = (Object) (argv[i]);
				}
				else if(argt[i].equals("java.lang.Integer")){ 
					object[i] = new Integer(Integer.parseInt(argv[i]));
				}
				else if(argt[i].equals("java.lang.Long")){ 
					object[i] = new Long(Long.parseLong(argv[i]));
				}
				else if(argt[i].equals("java.lang.Boolean")){ 
					object[i] = new Boolean(Boolean.parseBoolean(argv[i]));
				}
				else if(argt[i].equals("java.sql.Timestamp")){ 
					object[i] = new java.sql.Timestamp(Long.parseLong(argv[i]));
				}
				else if(argt[i].equals("java.sql.Date")){ 
					object[i] = new java.sql.Date(Long.parseLong(argv[i]));
				}
				else if(argt[i].equals("java.util.Date")){ 
					object[i] = new java.util.Date(Long.parseLong(argv[i]));
				}
				else
				{
					XMLBean xmlBean = (XMLBean) XMLBean.readObject64(argv[i]);
					if(xmlBean.getO() != null)
					{
						object[i] = xmlBean.getO();
					}else{
						object[i] = xmlBean;
					}
				}
				
			}
			catch(Exception e)
			{
				object[i] = null;
			}
			
		}
		return (Object[]) object;
	}

	public void setSessionContext(SessionContext ctx)
		throws EJBException, RemoteException {
	}

	/**
	 * ejbRemove and ejbPassivate give the current browser back to BrowserFactory.
	 */
	public void ejbRemove() throws EJBException, RemoteException {
		BrowserFactory.returnSSBrowser(browser);
	}

	/**
	 * Takes a new browser and rebinds the client browser to it; a failure is rethrown as a
	 * RemoteException that carries the cause.
	 */
	public void ejbActivate() throws EJBException, RemoteException {
		try
		{
			browser = BrowserFactory.getSSBrowser(true);
		}
		catch(Exception e)
		{
			RemoteException re = new RemoteException();
			re.initCause(e);
			throw re;
		} 
		clbrowser.setServerBrowser(browser);
	}

	public void ejbPassivate() throws EJBException, RemoteException {
		BrowserFactory.returnSSBrowser(browser);
	}

	/**
	 * Reuses the existing browser when there is one, refreshes it and reruns initApp; any failure
	 * becomes a CreateException that carries the cause.
	 */
	public void ejbCreate() throws CreateException, RemoteException {
		try{
			if(browser == null)
				browser = BrowserFactory.getSSBrowser(true);
			browser.refresh();
			clbrowser.setServerBrowser(browser);
			clbrowser.initApp();
		} catch(Exception e) {
			e.printStackTrace();
			CreateException ce = new CreateException(e.getMessage());
			ce.initCause(e);
			throw ce;
		}
	}
	
	/**
	 * Returns the input in upper case; a null input throws NullPointerException.
	 */
	public String echo(String s) {
		return s.toUpperCase();
	}

	public CLBrowser.AuthState authenticate(String system, String user, String password) {
		boolean bCreate = false;
		MessageContext mctx = wsctx.getMessageContext();
		// The servlet request is read from the message context under the standard JAX-WS servlet
		// request key; any session it has is invalidated, so a login always starts from a new
		// session.
		HttpSession session = ((HttpServletRequest) mctx.get("javax.xml.ws.servlet.request")).getSession(bCreate);
		if(session != null) session.invalidate();
		try {
			// On AUTH_OK a session must be created and must be new, and its counter is seeded with
			// 0; any other state returns without a session.
			CLBrowser.AuthState state = clbrowser.authenticate(user, password);
			switch(state) {
			case AUTH_OK: {
				bCreate = true;
				session = ((HttpServletRequest) mctx.get("javax.xml.ws.servlet.request")).getSession(bCreate);
				if(session == null) {
					throw new WebServiceException("Authentication succeeded but HTTP Session could not be created");
				} else if(!session.isNew()) {
					throw new WebServiceException("Authentication succeeded but HTTP Session is not new!");
				} 
				session.setAttribute("msgid", new Integer(0));
				break;
			}
			// all other cases have no effect on authentication (session won't be created).
			}
			return state;
		} catch (RemoteException e) {
			// Remote and SQL failures become unchecked WebServiceExceptions that carry the cause,
			// and the empty catch covers initCause throwing when a cause is already set.
			e.printStackTrace();
			WebServiceException wse = new WebServiceException("Unexpected error:"+e.getMessage());
			try { wse.initCause(e); } catch(Throwable t) {} ; 
			throw wse;		
		} catch (AuthenticationException e) {
			// A rejection reported as an exception is returned as AUTH_FAILED, so the caller sees
			// an ordinary failed login.
			System.err.println("Authentication exception:"+e.getMessage());
			return CLBrowser.AuthState.AUTH_FAILED;
		} catch (SQLException e) {
			e.printStackTrace();
			WebServiceException wse = new WebServiceException("Unexpected error:"+e.getMessage());
			try { wse.initCause(e); } catch(Throwable t) {} ; 
			throw wse;
		}
	}


}
