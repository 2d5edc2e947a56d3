/*
 * Serves a SOAP endpoint, with MTOM enabled, on top of a client browser and a server browser. The
 * constructor loads ejb_access.properties into the package configuration. It then binds a server
 * browser from BrowserFactory into the CLBrowserImpl singleton, initialises the app, and builds
 * the service platform and locator from that client browser. authenticate checks credentials
 * through the same client browser and ties success to a fresh HTTP session. The ejb* methods hand
 * the server browser back to BrowserFactory, or fetch one and rebind the client browser to it.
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
import com.braretro.syslog.LogManager;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;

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

/**
 * This Java Bean implements the web service interface
 */
@MTOM
@WebService(endpointInterface = "com.braretro.oms.ws.server.KnockKnock")
public class KnockKnockImpl implements KnockKnock {

    @Resource
    WebServiceContext wsctx;

    /**
     * Resolved by Configuration.openFile relative to this class; when it can't be opened, the
     * package configuration is used as PackageManager already holds it.
     */
    private static final String CONFIG_FILE = "ejb_access.properties";

    SSBrowser browser;
    Logger logger = LogManager.getLogger(getClass());
    CLBrowserImpl clbrowser;

    // This record will be used to contain the configuration and context for this machine
    PackageConfiguration config;
    AppVO appvo;
    SvcPlatform svcp;
    SvcLocator svcloc; // Agnostic BL services locator;

    /**
     * config is assigned before the missing-file check, so it is set even when the file is absent;
     * properties are loaded only when the stream opened.
     */
    private void configure() throws ConfigException {

        logger.debug("Configure: Loading properties:" + CONFIG_FILE);

        InputStream in = Configuration.openFile(getClass(), CONFIG_FILE);

        config = PackageManager.getInstance().getPackageConfiguration();

        if (in == null) {
            return;
        }

        config.load(in);

    }

    /**
     * Runs configure first so the file's properties are in the package configuration before the
     * browsers are set up; any failure in these steps propagates and the endpoint is not
     * constructed.
     */
    public KnockKnockImpl() throws Exception {

        configure();

        clbrowser = CLBrowserImpl.getCLBrowser();
        browser = BrowserFactory.getSSBrowser(true);
        // The server browser is bound before initApp and getApp, the same order ejbCreate uses.
        clbrowser.setServerBrowser(browser);
        clbrowser.initApp();

        appvo = clbrowser.getApp();

        svcp = new SvcPlatform(clbrowser);
        svcloc = svcp.getSvcLocator();

        logger.info("Home interface is OMGenEJBHome #" + OMGenEJBHome.class.hashCode());
        logger.info("Constructor end. ");
    }

    /**
     * Returns the input upper-cased with the default locale; a null argument raises
     * NullPointerException.
     */
    @Override
    public String echo(String s) {
        return s.toUpperCase();
    }

    /**
     * This method performs user authentication.<br/>
     * Any existing HTTP session is invalidated; on success a new session is
     * created and its message counter is initialised.
     */
    @Override
    public CLBrowser.AuthState authenticate(String user, String password, String authKey) {

        boolean bCreate = false;

        // The servlet request comes from the JAX-WS message context; getSession(false) avoids
        // creating a session just to invalidate it, so a failed attempt leaves the caller with no
        // session.
        MessageContext mctx = wsctx.getMessageContext();

        bCreate = false;
        HttpSession session = ((HttpServletRequest) mctx.get(MessageContext.SERVLET_REQUEST)).getSession(bCreate);

        if (session != null)
            session.invalidate();

        try {
            // Only AUTH_OK opens a session; any other state is returned as is, with no session.
            CLBrowser.AuthState state = clbrowser.authenticate(user, password);

            switch (state) {
                case AUTH_OK:

                    bCreate = true;
                    // The earlier session was invalidated, so the one obtained here is expected to
                    // be new; a null or reused session is reported as a WebServiceException even
                    // though the credentials passed.
                    session = ((HttpServletRequest) mctx.get(MessageContext.SERVLET_REQUEST)).getSession(bCreate);

                    if (session == null)
                        throw new WebServiceException("Authentication succeeded but HTTP Session could not be created");
                    if (!session.isNew())
                        throw new WebServiceException("Authentication succeeded but HTTP Session is not new!");

                    // Starts the per-session message counter at 0.
                    session.setAttribute("msgid", new Integer(0));

                    break;

                default:
                    break;
            }

            return state;

        }
        catch (RemoteException e) {
            e.printStackTrace();

            // Remote and SQL failures become WebServiceExceptions carrying the original as cause;
            // a failing initCause is ignored so the wrapper is still thrown.
            WebServiceException wse = new WebServiceException("Unexpected error:" + e.getMessage());
            try {
                wse.initCause(e);
            }
            catch (Throwable e1) {
            }
            throw wse;

        }
        catch (AuthenticationException e) {

            System.err.println("Authentication exception:" + e.getMessage());
            // Rejected credentials are reported as AUTH_FAILED rather than as a fault.
            return CLBrowser.AuthState.AUTH_FAILED;
        }
        catch (SQLException e) {
            e.printStackTrace();

            WebServiceException wse = new WebServiceException("Unexpected error:" + e.getMessage());
            try {
                wse.initCause(e);
            }
            catch (Throwable e1) {
            }
            throw wse;
        }

    }

    /**
     * Converts each string by the class name at the same index of types. String is kept, Integer
     * and Long are parsed, Boolean is true only for true in any case, and the three date types
     * take epoch milliseconds. Example: args {42, 1000} with types {java.lang.Integer,
     * java.sql.Timestamp} give Integer 42 and a Timestamp one second after the epoch. A null args
     * gives an empty array.
     */
    private Object[] deserial64(String[] args, String[] types) {
        if (args == null) {
            return new Object[0];
        }

        Object[] object = new Object[args.length];
        Object objectO = null;
        XMLBean xmlBean = null;

        for (int i = 0; i < args.length; i++) {
            try {
                if (types[i].equals("java.lang.String")) {
                    object[i] = args[i];
                }
                else if (types[i].equals("java.lang.Integer")) {
                    object[i] = new Integer(Integer.parseInt(args[i]));
                }
                else if (types[i].equals("java.lang.Long")) {
                    object[i] = new Long(Long.parseLong(args[i]));
                }
                else if (types[i].equals("java.lang.Boolean")) {
                    object[i] = new Boolean(Boolean.parseBoolean(args[i]));
                }
                else if (types[i].equals("java.sql.Timestamp")) {
                    object[i] = new Timestamp(Long.parseLong(args[i]));
                }
                else if (types[i].equals("java.sql.Date")) {
                    object[i] = new java.sql.Date(Long.parseLong(args[i]));
                }
                else if (types[i].equals("java.util.Date")) {
                    object[i] = new java.util.Date(Long.parseLong(args[i]));
                }
                else {
                    // Any other type name is read as a base64 XMLBean; its wrapped object is used
                    // when present, else the bean itself.
                    xmlBean = (XMLBean) XMLBean.readObject64(args[i]);

                    objectO = xmlBean.getO();
                    if (objectO != null) {
                        object[i] = objectO;
                    }
                    else {
                        object[i] = xmlBean;
                    }
                }
            }
            catch (Exception e) {
                // A failure for one element, such as a parse error, a short or null types array,
                // or an unreadable bean, leaves that slot null and the loop goes on.
                object[i] = null;
            }
        } // for();
        return object;
    }

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {

    }

    public void ejbRemove() throws EJBException, RemoteException {
        // Returns the server browser to BrowserFactory; the field still refers to it afterwards,
        // so ejbCreate's null check won't fetch a new one.
        BrowserFactory.returnSSBrowser(browser);
    }

    public void ejbActivate() throws EJBException, RemoteException {

        try {
            // Takes a new server browser and rebinds the client browser to it; a failure surfaces
            // as a RemoteException with the cause attached.
            browser = BrowserFactory.getSSBrowser(true);
        }
        catch (Exception e) {
            RemoteException re = new RemoteException();
            re.initCause(e);
            throw re;
        }

        clbrowser.setServerBrowser(browser);

    }

    public void ejbPassivate() throws EJBException, RemoteException {

        BrowserFactory.returnSSBrowser(browser);

    }

    public void ejbCreate() throws CreateException, RemoteException {
        try {
            // Reuses the browser from the constructor when set, refreshes it, rebinds it and
            // re-runs initApp; any failure becomes a CreateException carrying the cause.
            if (this.browser == null)
                this.browser = BrowserFactory.getSSBrowser(true);

            browser.refresh();

            clbrowser.setServerBrowser(this.browser);
            clbrowser.initApp();
        }
        catch (Exception e) {
            e.printStackTrace();
            CreateException ce = new CreateException(e.getMessage());
            ce.initCause(e);
            throw ce;
        }
    }
}
