/*
 * Gives remote clients one generic entry point, exec, which calls a public method of the
 * CLBrowserImpl by name or runs a named service. The constructor loads configuration, borrows an
 * SSBrowser, attaches it to the client browser, initialises the application and builds the service
 * platform and locator. Arguments travel as strings with type names: deserial rebuilds the
 * objects, getTypes takes their runtime classes, findMethod picks the method, and the result is
 * turned back into a string. The lifecycle methods exchange the SSBrowser with BrowserFactory and
 * reattach it to the client browser.
 */
package com.braretro.oms.ejb.browser;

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

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

public class OMGenBean implements SessionBean {

	private static final String CONFIG_FILE = "ejb_access.properties";

	SSBrowser browser;

	Logger logger = Logger.getLogger(this.getClass());

	CLBrowserImpl clbrowser;

	PackageConfiguration config;

	/**
	 * Application value object, read once in the constructor after initApp.
	 */
	AppVO appvo;

	SvcPlatform svcp;

	/**
	 * Used by execSvc to find a service by name and focus class.
	 */
	SvcLocator svcloc;

	private void configure() throws ConfigException {

		logger.debug("Configure: Loading properties:" + CONFIG_FILE);
		InputStream in = Configuration.openFile(this.getClass(), CONFIG_FILE);
		config = PackageManager.getInstance().getPackageConfiguration();

		// configuration might be undefined
		if (in == null) {
			return;
		}

		config.load(in);
	}

	/**
	 * The SSBrowser is attached before initApp, and the service platform is built on the prepared
	 * client browser.
	 */
	public OMGenBean() throws Exception {
		configure();
		clbrowser = CLBrowserImpl.getCLBrowser();
		browser = BrowserFactory.getSSBrowser(true);
		clbrowser.setServerBrowser(browser);
		clbrowser.initApp();
		appvo = clbrowser.getApp();
		svcp = new SvcPlatform(clbrowser);
		svcloc = svcp.getSvcLocator();

		// The hash code of a Class is its identity hash, so it differs between class loaders that
		// each load the interface.
		logger.info("Home interface is OMGenEJBHome #" + OMGenEJBHome.class.hashCode());

		logger.info("Constructor end. ");
	}

	/**
	 * deserializes an array of strings into the respective Objects.
	 */
	private Object[] deserial(String[] args, String[] types) {
		// A null argument array yields null, which reflection then treats as "no arguments".
		if (args == null)
			return null;
		Object[] object = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			try {
				if (types[i].equals("java.lang.String")) {
					object[i] = args[i];
				} else if (types[i].equals("java.lang.Integer")) {
					// Numeric and time types are parsed from decimal strings; the time types take
					// milliseconds since the epoch, so "1000" as java.sql.Timestamp is one second
					// after the epoch.
					object[i] = new Integer(Integer.parseInt(args[i]));
				} else if (types[i].equals("java.lang.Long")) {
					object[i] = new Long(Long.parseLong(args[i]));
				} else if (types[i].equals("java.lang.Boolean")) {
					// parseBoolean never throws: any text other than "true" (ignoring case),
					// including null, gives false.
					object[i] = new Boolean(Boolean.parseBoolean(args[i]));
				} else if (types[i].equals("java.sql.Timestamp")) {
					object[i] = new Timestamp(Long.parseLong(args[i]));
				} else if (types[i].equals("java.sql.Date")) {
					object[i] = new Date(Long.parseLong(args[i]));
				} else if (types[i].equals("java.util.Date")) {
					object[i] = new java.util.Date(Long.parseLong(args[i]));
				} else {
					// Any other type name is not checked; text starting with "<" is read as XML,
					// anything else as base64, and the wrapped object is returned when the bean
					// holds one.
					XMLBean xmlBean = (XMLBean) (args[i].startsWith("<") ? XMLBean.readObject(args[i]) : XMLBean.readObject64(args[i]));
					if (xmlBean.getO() != null) {
						object[i] = xmlBean.getO();
					} else {
						object[i] = xmlBean;
					}
				}
			} catch (Exception ex) {
				// A null argument that fails to parse becomes null; non-null text that fails
				// raises IllegalArgumentException naming its index and type.
				if (args[i] != null)
					throw new IllegalArgumentException("Cannot read argument " + i + " as " + types[i], ex);
				object[i] = null;
			}
		}
		return object;
	}

	/**
	 * Null arguments leave null class entries, which findMethod's fallback treats as fitting any
	 * reference parameter.
	 */
	public static Class[] getTypes(Object[] objs) {
		if (objs == null)
			return null;
		Class[] types = new Class[objs.length];
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] != null)
				types[i] = objs[i].getClass();
		}
		return types;
	}

	/**
	 * The client browser's method for these argument types: the exact match, else one of the
	 * same name (or the name + "FromDB") whose parameters take the arguments (a null for any
	 * object, a boxed value for a primitive), extra trailing object parameters getting null.
	 */
	public static Method findMethod(Object target, String name, Class[] ctypes) throws NoSuchMethodException {
		try {
			return target.getClass().getMethod(name, ctypes);
		} catch (NoSuchMethodException e) {
			int n = ctypes == null ? 0 : ctypes.length;
			// Names and arities are tried in order: the plain name before name + "FromDB", and
			// zero extra parameters before one or two. Among methods with the same name and arity,
			// the order of getMethods decides.
			for (String nm : new String[] { name, name + "FromDB" })
				for (int extra = 0; extra < 3; extra++)
					for (Method m : target.getClass().getMethods())
						if (m.getName().equals(nm) && m.getParameterTypes().length == n + extra && accepts(m.getParameterTypes(), ctypes))
							return m;
			// When nothing fits, the original exception for the exact signature is rethrown.
			throw e;
		}
	}

	private static boolean accepts(Class[] params, Class[] ctypes) {
		for (int i = 0; i < params.length; i++) {
			Class c = ctypes != null && i < ctypes.length ? ctypes[i] : null;
			// wrap maps a primitive to its box, so an Integer argument fits an int parameter;
			// reference types stay as they are.
			Class p = java.lang.invoke.MethodType.methodType(params[i]).wrap().returnType();
			// Example: parameters (String, long, Object) with ctypes [String, Long] pass: Long
			// fits the wrapped long, and the third slot has no argument and is not primitive.
			if (c == null ? params[i].isPrimitive() : !p.isAssignableFrom(c))
				return false;
		}
		return true;
	}

	/**
	 * A reply bean as it travels: encoded, a set read from the database as a copy of its rows,
	 * and a bean that cannot be serialized (e.g. a model holding icons whose image is not loaded)
	 * as XML.
	 */
	public static String encodeReply(XMLBean ret) {
		if (ret instanceof com.braretro.oms.olapi.internal.DBInstanceSet)
			ret = new com.braretro.oms.olapi.beans.DataInstanceSet((com.braretro.oms.olapi.beans.InstanceSet) ret, true);
		try {
			return ret.encode64();
		} catch (IOException notSerializable) {
			return ret.toXML();
		}
	}

	@Override
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
	}

	@Override
	public void ejbRemove() throws EJBException, RemoteException {
		BrowserFactory.returnSSBrowser(browser);
	}

	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		try {
			browser = BrowserFactory.getSSBrowser(true);
		} catch (Exception ex) {

			RemoteException re = new RemoteException();
			re.initCause(ex);
			throw re;
		}
		// The fresh browser must be attached again, because the client browser still refers to the
		// one returned at passivation.
		clbrowser.setServerBrowser(browser);
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		BrowserFactory.returnSSBrowser(browser);
	}

	public void ejbCreate() throws javax.ejb.CreateException, RemoteException {
		try {
			// The browser taken in the constructor is returned, and a fresh, refreshed one
			// replaces it before the application is initialised again.
			BrowserFactory.returnSSBrowser(browser);
			browser = BrowserFactory.getSSBrowser(true);
			browser.refresh();
			clbrowser.setServerBrowser(browser);
			clbrowser.initApp();
		} catch (Exception ex) {

			CreateException ce = new CreateException(ex.getMessage());
			ce.initCause(ex);
			throw ce;
		}
	}

	/**
	 * Executes a method on the client browser object, or a service when the
	 * method name is "execSvc". Arguments are rebuilt from their string form
	 * according to the given type names; the result is returned as a string.
	 */
	public String exec(String method, String[] args, String[] types) {
		String sret = null;
		Performance pmeter = new Performance("OMGenBean:exec(" + method + ")");
		// Ended in the finally block, so the timing is recorded on every return and exception.
		pmeter.begin();

		logger.debug("Received args: method=" + method + "; args[]=");
		try {
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					logger.debug("arg[" + i + "]=" + args[i]);
				}
			}

			Log.info("exec", method);
			Object ret = null;
			Object[] objArgs = deserial(args, types);
			Class[] ctypes = this.getTypes(objArgs);
			try {
				if (method.equals("execSvc")) {
					// For "execSvc", the service name and class name are taken from the raw
					// strings, and the third argument must deserialize to a SvcContext. A null
					// context falls through, and exec then returns null.
					String svcName = args[0];
					String clsName = args[1];
					SvcContext ctx = (SvcContext) objArgs[2];
					ctx = execSvc(svcName, clsName, ctx);
					if (ctx != null)
						return ctx.toXMLBean().encode64();
				} else {
					Method m = findMethod(clbrowser, method, ctypes);
					// If the chosen method has extra trailing parameters, the arguments are padded
					// with nulls to match.
					if (objArgs != null && m.getParameterTypes().length > objArgs.length)
						objArgs = java.util.Arrays.copyOf(objArgs, m.getParameterTypes().length);
					// Failures from invocation, including exceptions thrown by the target, are
					// wrapped in EJBException by the handler below.
					ret = m.invoke(clbrowser, objArgs);
					// A null result stays null, a String is returned as is, an XMLBean is encoded,
					// and anything else goes through toString.
					if (ret == null)
						return null;
					else if (ret instanceof String) {
						sret = (String) ret;
					} else if (ret instanceof XMLBean) {
						sret = encodeReply((XMLBean) ret);
					} else
						sret = ret.toString();
				}
			} catch (Exception ex) {

				throw new EJBException(ex);
			}
			return sret;
		} finally {
			pmeter.end();
		}
	}

	/**
	 * Executes a service on the specified class.
	 */
	private SvcContext execSvc(String svcName, String focusClassname, SvcContext svcContext) throws ServiceNotFoundException,
			ServiceException {
		Svc svc = svcloc.findSvc(svcName, focusClassname);
		svcContext = svc.exec(svcContext);
		return svcContext;
	}

	public String echo(String s) {
		return s.toUpperCase();
	}

	/**
	 * Writes the content to the given file and returns the number of bytes
	 * written, or -1 on error.
	 */
	public int save(String filename, byte[] content) {
		try {
			// FileOutputStream replaces any existing file; the stream is closed in finally even if
			// the write fails.
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(filename));
			try {
				bos.write(content);
			} finally {
				bos.close();
			}
			return content.length;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return -1;
		}
	}
}
