/*
 * Serves the Holmes endpoint by passing calls either to a shared client browser through reflection
 * or to named services through the service locator. exec rebuilds typed arguments from strings and
 * a parallel array of type names, finds the browser method whose parameter types equal the
 * arguments' runtime classes, and returns the result as a string. exec2 does the same with a
 * deserialized SvcContext and returns the result serialized to bytes. The constructor has to wire
 * the configuration, browser and locator before any call. The ejb* methods hand the server-side
 * browser back to BrowserFactory and take a new one from it.
 */
package com.braretro.oms.ws.server;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.blapi.ServiceException;
import com.braretro.oms.blapi.ServiceNotFoundException;
import com.braretro.oms.blapi.Svc;
import com.braretro.oms.blapi.SvcLocator;
import com.braretro.oms.blapi.SvcPlatform;
import com.braretro.oms.ejb.interfaces.OMGenEJBHome;
import com.braretro.oms.olapi.CLBrowserImpl;
import com.braretro.oms.olapi.SSBrowser;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.oms.olapi.internal.BrowserFactory;
import com.braretro.syslog.Log;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;
import com.braretro.util.Performance;
import com.braretro.util.Serialize;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.annotation.Resource;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.MTOM;

import org.apache.log4j.Logger;

@MTOM
@WebService(endpointInterface="com.braretro.oms.ws.server.Holmes")
public class HolmesImpl implements Holmes {

	private static final String CONFIG_FILE="ejb_access.properties";
    SSBrowser browser;
    
    Logger logger = Logger.getLogger(this.getClass()); 
	CLBrowserImpl clbrowser;
	PackageConfiguration config;
	AppVO appvo;
	SvcPlatform svcp;
	SvcLocator svcloc;
	
	@Resource
	WebServiceContext wsctx;

	

	/**
	 * Always fetches the shared package configuration but loads the file only when openFile finds
	 * it; a missing file leaves the configuration unchanged.
	 */
	private void configure() throws ConfigException {
        logger.debug("Configure: Loading properties:"+CONFIG_FILE);
        InputStream in = Configuration.openFile(this.getClass(),CONFIG_FILE);
        
        config = PackageManager.getInstance().getPackageConfiguration();
        if(in==null) return;  // still not configured
        config.load(in);
	}
	
	/**
	 * Keeps the same order as the other endpoints: the server browser is set before initApp, and
	 * the application data and service locator are read only after initApp.
	 */
	public HolmesImpl() throws Exception {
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
	 * argt must have at least as many entries as argv, and argt[i] names the type of argv[i]:
	 * scalars are parsed, dates are read as epoch milliseconds, and any other name is decoded as a
	 * base64 XMLBean and unwrapped when it holds an object. For example, argv {"42","yes"} with
	 * argt {"java.lang.Integer","java.lang.Boolean"} gives {42, false}, since parseBoolean yields
	 * false for anything but "true". A null argv gives an empty array.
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
				// Any failure, including a bad number, a null or short argt, or an undecodable
				// bean, aborts the whole call and names the argument index.
				throw new IllegalArgumentException("Cannot read argument "+i, e);
			}
			
		}
		return (Object[]) object;
	}

	/**
	 * A null argument leaves a null slot in the type array; getMethod compares parameter types
	 * exactly, so no method matches that slot.
	 */
	private Class[] getTypes(Object[] objs) {
		if(objs == null) return null;
		Class [] types = new Class[objs.length];
		for(int i = 0; i < objs.length; i++)
		{
			if(objs[i]!=null)
			{
				Class cls = objs[i].getClass();
				types[i] = cls;
			}
		}
		return types;
	}

	public void setSessionContext(SessionContext ctx)
		throws EJBException, RemoteException {
	}

	/**
	 * ejbRemove and ejbPassivate hand the current browser back to BrowserFactory.
	 */
	public void ejbRemove() throws EJBException, RemoteException {
		BrowserFactory.returnSSBrowser(browser);
	}

	/**
	 * Takes a new browser and binds it to the client browser; a failure is rethrown as a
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
	 * Reuses the browser from the constructor when present, refreshes it and reruns initApp; any
	 * failure becomes a CreateException that carries the cause.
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
	 * exec
	 * @param method String
	 * @param argv String[]
	 * @param argt String[]
	 */
	public String exec(String method , String argv[], String argt[]) {
		String sret = null;
		Performance pmeter = new Performance("OMGenBean:exec("+method+")");
		pmeter.begin();
		logger.debug("Received args: method="+method+"; args[]=");
		if (argv!=null)
			for(int i=0; i<argv.length; i++)
				logger.debug("arg["+i+"]="+argv[i]);
		try
		{
			Log.info("exec",method);
			Object ret = (Object) null;
			// Argument decoding sits outside the inner try, so its IllegalArgumentException
			// reaches the caller without being wrapped in a WebServiceException.
			Object[] objArgs = deserial64(argv, argt);
			Class[] ctypes = getTypes(objArgs);
			try
			{
				// For execSvc, argv[0] and argv[1] are used as raw strings, the service and class
				// names, and objArgs[2] must decode to a SvcContext; a null result returns null
				// and any other result comes back as a base64 XMLBean.
				if(method.equals("execSvc"))
				{
					String svcName = argv[0];
					String clsName = argv[1];
					SvcContext ctx = (SvcContext) objArgs[2];
					ctx = execSvc(svcName, clsName, ctx);
					if(ctx == null) return sret;
					return ctx.toXMLBean().encode64();
				} 
				// The lookup matches exact runtime classes: an Integer argument finds a method
				// declared with Integer, not one declared with int or Object.
				Method m = clbrowser.getClass().getMethod(method, ctypes);
				try
				{
					ret = m.invoke(clbrowser, objArgs);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					throw ex;
				}
				// A String result is returned as is, an XMLBean is base64-encoded, anything else
				// uses toString, and null becomes the empty string.
				if(ret != null)
				{
					if(ret instanceof String)
					{
						sret = (String) ret;
					}
					else if(ret instanceof XMLBean)
					{
						sret = ((XMLBean)ret).encode64();
					}
					else
					{
						sret = ret.toString();
					}
				}
				else
				{
					sret = "";
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Reflection and invocation failures reach the client as WebServiceExceptions that
				// carry the original cause.
				throw new WebServiceException(e.getMessage(), e);
			}
		}
		finally
		{
			// Stops the timer on every exit from the try, including the early returns on the
			// execSvc path.
			pmeter.end();
		}
		return sret;
	}

	/**
	 * exec2
	 * @param method String
	 * @param b serialized SvcContext
	 */
	public byte[] exec2(String method , byte b[]) {
		Object ret = null;
		Performance pmeter = new Performance("OMGenBean:exec2("+method+")");
		pmeter.begin();
		SvcContext ctx;
		try 
		{
			// A null or empty byte array gives an empty context instead of a deserialization
			// error.
			if(b!=null && b.length>0)
				ctx = SvcContext.deserial(b);
			else
				ctx = new SvcContext();
		}
		catch(ClassNotFoundException e) 
		{
			throw new WebServiceException("Cannot deserial context", e);
		}
		logger.debug("Received args: method="+method+"; args[]=");
		try
		{
			Log.debug(ctx.toString());
			Log.info("exec2",method);
			try
			{
				// execSvc here reads the service and class names from the SVCNAME and CLSNAME
				// context entries; other methods take their arguments from the context and are
				// matched by exact runtime classes, as in exec.
				if(method.equals("execSvc"))
				{
					ret = execSvc(ctx);
				} 
				else 
				{
					Object[] objArgs = ctx.getArguments();
					Class[] ctypes = getTypes(objArgs);
					Method m = clbrowser.getClass().getMethod(method, ctypes);
					ret = m.invoke(clbrowser, objArgs);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				throw new WebServiceException(ex.getMessage(), ex);
			}
			
				 
		}
		finally
		{
			pmeter.end();
		}
		// The result is serialized whatever its type, including null.
		return Serialize.write(ret);
	}	
	
	private SvcContext execSvc(SvcContext svcContext) throws ServiceNotFoundException, ServiceException {
		String svcName = (String)svcContext.get("SVCNAME");
		String clsName = (String)svcContext.get("CLSNAME");
		return execSvc(svcName, clsName, svcContext);
	}
	
	/**
	 * Looks up the service by name and class, then returns the context the service hands back,
	 * which may be a different object from the one passed in.
	 */
	private SvcContext execSvc(String svcName, String clsName, SvcContext svcContext) throws ServiceNotFoundException, ServiceException {
		// find service
		Svc svc = svcloc.findSvc(svcName, clsName);
		// execute service
		svcContext = svc.exec(svcContext);
		return svcContext;
	}
	
	/**
	 * echo service
	 */
	public String echo(String s) {
		// Returns the input in upper case; a null input throws NullPointerException.
		return s.toUpperCase();
	}
	
	/**
	 * Writes the bytes to the path exactly as given, replacing any existing file, and returns the
	 * number of bytes written, or -1 on an IOException.
	 */
	public int save(String filename, byte[] content) {
		BufferedOutputStream bos = null;
		try {
			 bos = new BufferedOutputStream(new FileOutputStream(filename));
			 bos.write(content);
			 bos.close();
			 return content.length;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return -1;
		} finally {
			// Closes the stream if the write failed before the explicit close above.
			if (bos != null) try { bos.close(); } catch (IOException e) {}
		}
		
	}
}
