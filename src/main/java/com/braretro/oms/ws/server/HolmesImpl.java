/*
 * Serves SOAP calls by dispatching them onto a client browser built at construction. A call either
 * invokes a method on that browser by reflection, looked up by name, or finds a service through
 * the service locator and runs it on a service context. exec takes string arguments plus parallel
 * type names, rebuilds them as objects with deserial64, and returns a string. exec2 and execSvc
 * take and return serialized bytes and report failures as a GenericFault carrying a FaultInfo
 * message. The ejb* methods fetch the server browser from BrowserFactory and give it back,
 * reattaching it to the client browser.
 */
package com.braretro.oms.ws.server;

import com.braretro.oms.ejb.browser.OMGenBean;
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
import com.braretro.syslog.LogManager;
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
import java.sql.Date;
import java.sql.Timestamp;

import javax.annotation.Resource;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.MTOM;

import org.apache.log4j.Logger;

/**
 * MTOM lets the byte[] parameters and results travel as binary attachments instead of inline
 * base64 text.
 */
@MTOM
@WebService (
		endpointInterface = "com.braretro.oms.ws.server.Holmes"
		)
public class HolmesImpl implements Holmes {
	private static final String CONFIG_FILE = "ejb_access.properties";
	// Server browser attached to clbrowser; it is kept here so the lifecycle methods can return it
	// to the factory or replace it.
	SSBrowser browser;

	Logger logger = LogManager.getLogger(getClass());

	CLBrowserImpl clbrowser;
	PackageConfiguration config;
	AppVO appvo;
	SvcPlatform svcp;
	SvcLocator svcloc;

	// Assigns config whether or not the properties resource opens; only a returned stream is
	// loaded into it.
	private void configure() throws ConfigException {
		logger.debug("Configure: Loading properties:" + CONFIG_FILE);
		InputStream in = Configuration.openFile(getClass(), CONFIG_FILE);
		config = PackageManager.getInstance().getPackageConfiguration();
		if (in == null)
			return;
		config.load(in);

	}

	// Gives the client browser a server browser from the factory and initializes it before the
	// app, service platform and service locator are read. Reflective calls go to clbrowser, and
	// service calls go through svcloc. Any failure aborts creation.
	public HolmesImpl() throws Exception {
		configure();
		clbrowser = CLBrowserImpl.getCLBrowser();
		browser = BrowserFactory.getSSBrowser(true);
		clbrowser.setServerBrowser(browser);
		clbrowser.initApp();

		appvo = clbrowser.getApp();
		svcp = new SvcPlatform(clbrowser);
		svcloc = svcp.getSvcLocator();

		logger.info("Home interface is OMGenEJBHome #" + OMGenEJBHome.class.hashCode());
		logger.info("Constructor end. " );

	}

	@Resource
	WebServiceContext wsctx;

	// Rebuilds each argument from its text using the type name at the same index; types must have
	// at least as many entries as args. Example: args {"42","1000"} with types
	// {"java.lang.Integer","java.sql.Timestamp"} gives Integer 42 and a Timestamp 1000 ms after
	// the epoch. Null args gives an empty array. Any failure, including a short or null types
	// array, becomes an IllegalArgumentException naming the argument index.
	private Object[] deserial64 (String[] args, String[] types) {
		if (args == null)
			return new Object[0];
		Object[] object = new Object[args.length];
		for (int i = 0 ; i < args.length ; i++) {
			try {
				if (types[i].equals("java.lang.String")) {
					object[i] = args[i];
				} else if (types[i].equals("java.lang.Integer")) {
					object[i] = new Integer (Integer.parseInt(args[i]));
				} else if (types[i].equals("java.lang.Long")) {
					object[i] = new Long (Long.parseLong(args[i]));
				} else if (types[i].equals("java.lang.Boolean")) {
					// parseBoolean yields false for any text other than "true" in any letter case,
					// so it never throws.
					object[i] = new Boolean (Boolean.parseBoolean(args[i]));
				} else  if (types[i].equals("java.sql.Timestamp")) {
					object[i] = new Timestamp(Long.parseLong(args[i]));
				} else if (types[i].equals("java.sql.Date")) {
					object[i] = new Date(Long.parseLong(args[i]));
				} else if (types[i].equals("java.util.Date")) {
					object[i] = new java.util.Date(Long.parseLong(args[i]));
				} else {
					// Text beginning with "<" is read as XML; anything else is read as base64. The
					// wrapped object is used when present, otherwise the bean itself.
					XMLBean xmlBean = (XMLBean) (args[i].startsWith("<") ? XMLBean.readObject(args[i]) : XMLBean.readObject64(args[i]));
					if (xmlBean.getO() != null)
						object[i] = xmlBean.getO();
					else
						object[i] = xmlBean;
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot read argument "+i, e);
			}
		}
		return object;
	}

	// Runtime classes used to find a matching method; a null argument leaves a null slot at its
	// index.
	private Class[] getTypes (Object[] objs) {
		if (objs==null)
			return null;
		Class[] types = new Class[objs.length];
		for (int i = 0 ; i < objs.length ; i++) {
			if (objs[i]!=null)
				types[i] = objs[i].getClass();
		}
		return types;
	}

	public void setSessionContext(SessionContext ctx)
	throws javax.ejb.EJBException, java.rmi.RemoteException
	{}
	// Gives the server browser back to the factory; ejbPassivate does the same.
	public void ejbRemove ()
	throws javax.ejb.EJBException, java.rmi.RemoteException
	{
		BrowserFactory.returnSSBrowser(browser);
	}
	// Fetches a new server browser and reattaches it to clbrowser. A factory failure becomes a
	// RemoteException with the original as its cause.
	public void ejbActivate ()
	throws javax.ejb.EJBException, java.rmi.RemoteException
	{
		try {
			browser = BrowserFactory.getSSBrowser(true);
		} catch (Exception e) {
			RemoteException re = new RemoteException();
			re.initCause(e);
			throw re;
		}
		clbrowser.setServerBrowser( browser );
	}
	public void ejbPassivate ()
	throws javax.ejb.EJBException, java.rmi.RemoteException
	{
		BrowserFactory.returnSSBrowser(browser);
	}
	// Keeps an existing server browser and refreshes it, then reattaches it and reinitializes the
	// app. Any failure becomes a CreateException carrying the cause.
	public void ejbCreate() throws javax.ejb.CreateException,
	java.rmi.RemoteException {
		try {
			if (browser == null)
				browser = BrowserFactory.getSSBrowser(true);
			browser.refresh();
			clbrowser.setServerBrowser( browser );
			clbrowser.initApp();
		} catch (Exception e) {
			e.printStackTrace();
			CreateException ce = new CreateException(e.getMessage());
			ce.initCause(e);
			throw ce;
		}
	}


	// Timed by a Performance meter that is ended in finally, whether the call returns or throws.
	@SuppressWarnings("unchecked")
	@Override
	public String exec(String method, String[] args, String[] types) {

		String sret = null;

		Performance pmeter = new Performance("OMGenBean:exec("+method+")");
		pmeter.begin();
		try {
			logger.debug("Received args: method=" + method + ";" + " args[]=");
			if (args != null ) {
				for (int i = 0 ; i < args.length ; i++ ) 
					logger.debug("arg["+i +"]="+args[i]);
			}

			Log.info("exec", method );

			Object ret = null;
			// Runs outside the inner try, so a bad argument escapes as the
			// IllegalArgumentException rather than a WebServiceException.
			Object[] objArgs = deserial64 (args, types);
			Class[] ctypes = getTypes (objArgs);

			try {

				// For "execSvc", args[0] is the service name and args[1] the class name, and
				// argument 2 must rebuild into a SvcContext; any other type fails the cast and
				// becomes a WebServiceException.
				if (method.equals("execSvc")) {
					String svcName = args[0];
					String clsName = args[1];

					SvcContext ctx = (SvcContext)objArgs[2];
					ctx = execSvc (svcName, clsName, ctx);
					// A null result context yields a null reply; otherwise the context is returned
					// as base64-encoded XML.
					if (ctx == null) return sret;
					return ctx.toXMLBean().encode64();
				} else {

					Method m = OMGenBean.findMethod(clbrowser, method, ctypes);
					// Pads missing trailing arguments with nulls. Example: a three-parameter
					// method called with two arguments receives null as its third.
					if (m.getParameterTypes().length > objArgs.length)
						objArgs = java.util.Arrays.copyOf(objArgs, m.getParameterTypes().length);
					try {
						ret = m.invoke(clbrowser, objArgs);
					} catch (Exception ex) {
						ex.printStackTrace();
						throw ex;
					}
					// A String is returned as is, an XMLBean is encoded with encodeReply, anything
					// else uses toString, and null gives "".
					if (ret != null) {
						if (ret instanceof String) {
							sret = (String)ret;
						} else if (ret instanceof XMLBean) {
							sret = OMGenBean.encodeReply((XMLBean)ret);
						} else {
							sret = ret.toString();
						}
					} else {
						sret = "";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Every failure from lookup or invocation reaches the caller as a
				// WebServiceException with the original as its cause.
				throw new WebServiceException(e.getMessage(), e);
			}

			return sret;
		} finally {
			pmeter.end();
		}

	}

	// Takes a serialized SvcContext. "execSvc" runs the service it names; any other name is
	// invoked on clbrowser with the context's arguments. The result is returned serialized.
	@Override
	public byte[] exec2(String method, byte[] context) throws GenericFault {
		Object ret = null;
		logger.info("exec2: " + method ) ;
		Performance pmeter = new Performance("exec2 (" + method + ")");
		pmeter.begin();
		SvcContext ctx;
		try {
			// A null or empty context starts from a new empty SvcContext instead of failing.
			if (context != null && context.length > 0) {
				ctx = SvcContext.deserial(context);
			} else {
				ctx = new SvcContext();
			}
		} catch (Exception e) {
			FaultInfo fi = new FaultInfo();
			fi.setMessage("Cannot deserial context");
			GenericFault gf = new GenericFault ("Error", fi);
			gf.initCause(e);
			throw gf;
		}

		logger.debug("exec2 arguments:\n method=" + method + 
				";\n args[]=\n" + ctx.toString());

		try {
			if (method.equals("execSvc")) {
				ret = execSvc (ctx);
			} else {

				// Arguments are passed exactly as stored, with no null padding as exec does.
				Object[] objArgs = ctx.getArguments();
				Class[] ctypes = getTypes (objArgs);
				Method m = OMGenBean.findMethod(clbrowser, method, ctypes);
				logger.info("Invoking " + method + " ( " + ctypes + ")");
				ret = m.invoke(clbrowser, objArgs);
			}
		} catch (Exception e) {
			e.printStackTrace ();

			FaultInfo info = new FaultInfo();
			info.setMessage(e.getLocalizedMessage());
			GenericFault gF = new GenericFault(e.getMessage(), info, e);
			throw gF;
		} finally {
			pmeter.end();
		}
		// A null result is serialized as well.
		return Serialize.write(ret);
	}

	// Runs the service named by SVCNAME in the deserialized context and returns the resulting
	// context serialized. Deserialization and service errors become a GenericFault.
	@Override
	public byte[] execSvc (byte[] context) throws GenericFault {
		// Starts as "" so that finally can label the timing even when deserialization fails.
		String svcname = "";
		Performance pmeter = new Performance ("OMGenBean:execSvc");
		pmeter.begin();

		try {
			SvcContext ctx; 
			try {
				ctx = SvcContext.deserial(context);
				svcname = (String)ctx.get("SVCNAME");
				logger.info("execSvc:" + svcname);
			} catch (Exception e) {
				FaultInfo fi = new FaultInfo();
				fi.setMessage("Cannot deserial context");
				GenericFault gf = new GenericFault ("Error", fi);
				gf.initCause(e);
				throw gf;
			}

			logger.debug("execSvc arguments:\n svcname=" + svcname + 
					";\n args[]=\n" + ctx.toString());
			SvcContext ret;

			// ServiceNotFoundException is caught first so it gets its own fault message. Unchecked
			// exceptions escape unwrapped.
			try {
				ret = execSvc (ctx);
			} catch (ServiceNotFoundException e) {
				FaultInfo fi = new FaultInfo();
				fi.setMessage("Service not found");
				GenericFault gf = new GenericFault ("Error", fi);
				gf.initCause(e);
				throw gf;
			} catch (ServiceException e) {
				FaultInfo fi = new FaultInfo();
				fi.setMessage("Service exception");
				GenericFault gf = new GenericFault ("Error", fi);
				gf.initCause(e);
				throw gf;
			}
			return Serialize.write(ret);
		} finally {
			pmeter.end(svcname);
		}

	}

	// Reads the service and class names from the SVCNAME and CLSNAME entries of the context
	// itself.
	private SvcContext execSvc (SvcContext svcContext) throws ServiceNotFoundException, ServiceException {
		String svcName = (String)svcContext.get("SVCNAME");
		String clsName = (String)svcContext.get("CLSNAME");

		return execSvc (svcName, clsName, svcContext);
	}

	// The locator resolves the service from both names, and the context the service returns
	// replaces the one passed in.
	private SvcContext execSvc (String svcName, String clsName, SvcContext svcContext) throws ServiceNotFoundException, ServiceException {
		Svc svc = svcloc.findSvc (svcName, clsName);

		svcContext = svc.exec (svcContext);
		return svcContext;
	}

	@Override
	public String echo(String text) {
		return text.toUpperCase();
	}

	// Writes content to the given path, replacing any existing file, and returns the byte count,
	// or -1 on an IOException. The finally block closes the stream if writing fails partway.
	@Override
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
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
