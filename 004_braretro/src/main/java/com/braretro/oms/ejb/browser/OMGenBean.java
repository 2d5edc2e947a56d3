/*
 * Lets remote callers invoke public methods of a CLBrowserImpl by name. exec turns string
 * arguments into typed objects, finds the matching method by reflection, invokes it and returns
 * the result as a string. The constructor loads configuration and builds the application model.
 * ejbCreate and ejbActivate attach a BrowserFactory SSBrowser to the CLBrowserImpl, and
 * ejbPassivate and ejbRemove hand it back.
 */
package com.braretro.oms.ejb.browser;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.olapi.CLBrowserImpl;
import com.braretro.oms.olapi.SSBrowser;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.oms.olapi.internal.BrowserFactory;
import com.braretro.syslog.Log;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

public class OMGenBean implements SessionBean
{
    private static final String CONFIG_FILE = "ejb_access.properties";


    SSBrowser browser;
    Logger logger = Logger.getLogger(this.getClass());;
    CLBrowserImpl clbrowser;
    PackageConfiguration config;
    AppVO appvo;

   /**
    * The package configuration is fetched even when the properties file is absent, so config is
    * always set; properties are loaded into it only when openFile returns a stream.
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

    public OMGenBean() throws Exception 
    {
	configure();
	clbrowser = CLBrowserImpl.getCLBrowser();
	// An existing server browser is kept, and initApp runs only after one is in place, the same
	// order ejbCreate uses.
	if (clbrowser.getServerBrowser() == null)
	    {
		clbrowser.setServerBrowser(BrowserFactory.getSSBrowser());
	    }
	clbrowser.initApp();
	appvo = clbrowser.getApp();
    }

    /**
     * Each argument is converted by the type name at the same index, so types needs at least as
     * many entries as args. Any unrecognised name makes the string a serialized XMLBean, unwrapped
     * to its carried object if present. Example: {"42", "yes"} with types {"java.lang.Integer",
     * "java.lang.Boolean"} gives {42, FALSE}, since parseBoolean accepts only "true", ignoring
     * case. A parse failure or a missing type entry leaves null in that slot.
     */
    private Object[] deserial(String[] args, String[] types)
    {
	if (args == null) { return null; }
	Object[] xx = new Object[args.length];
	for (int i = 0; i < args.length; i++)
	    {
		try
		    {
			if (types[i].equals("java.lang.String"))
			{
			    xx[i] = args[i];
			}
			else if (types[i].equals("java.lang.Integer"))
			    {
				xx[i] = new Integer(Integer.parseInt(args[i]));
			    }
			else if (types[i].equals("java.lang.Long"))
			    {
				xx[i] = new Long(Long.parseLong(args[i]));
			    }
			else if (types[i].equals("java.lang.Boolean"))
			    {
				xx[i] = new Boolean(Boolean.parseBoolean(args[i]));
			    }
			else // Just a XMLBean
			    {
				XMLBean xb = (XMLBean) XMLBean.readObject(args[i]);
				if (xb.getO() != null)
				    {
					xx[i] = xb.getO();
				    }
				else
				    {
					xx[i] = xb;
				    }
			    }
		    }
		catch (Exception e)
		    {
			xx[i] = null;
		    }
	    }
	return xx;
    }

    /**
     * Uses each argument's runtime class; a null element throws NullPointerException here, which
     * exec reports as an EJBException.
     */
    private Class[] getTypes(Object[] objs)
    {
	if (objs == null) { return null; }
	Class[] types = new Class[objs.length];
	for (int i = 0; i < objs.length; i++)
	    {
		types[i] = objs[i].getClass();
	    }
	return types;
    }

    public void setSessionContext(SessionContext ctx) 
	throws EJBException, RemoteException
    {
    }

    /**
     * Returns the browser taken in ejbCreate or ejbActivate; ejbPassivate does the same, so each
     * acquisition is paired with one release.
     */
    public void ejbRemove() throws EJBException, RemoteException 
    {
	BrowserFactory.returnSSBrowser(browser);
    }

    public void ejbActivate() throws EJBException, RemoteException 
    {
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
	clbrowser.setServerBrowser(browser);
    }

    public void ejbPassivate() throws EJBException, RemoteException 
    {
	BrowserFactory.returnSSBrowser(browser);
    }

    /**
     * Replaces the browser the constructor may have installed with a newly acquired, refreshed one
     * and rebuilds the model on it; failures become a CreateException carrying the cause.
     */
    public void ejbCreate() throws CreateException
    {
	try
	    {
		browser = BrowserFactory.getSSBrowser();
		browser.refresh();
		clbrowser.setServerBrowser(browser);
		clbrowser.initApp();
	    }
	catch (Exception e)
	    {
		e.printStackTrace();
		CreateException ce = new CreateException(e.toString());
		ce.initCause(e);
		throw ce;
	    }
    }

    /**
     * Returns null for a null result, XML for an XMLBean and toString text otherwise. Every
     * failure, including an unknown method name, reaches the caller as an EJBException wrapping
     * the cause.
     */
    public String	exec(String methodName, String[] args, String[] types)
    {
	Object ret;
	String sret = null;
logger.debug("Received args: method=" + methodName + "; args[]=");
	if (args != null)
	    {
		for (int i = 0; i < args.length; i++)
		    {
logger.debug("arg[" + i + "]=" + args[i]);
		    }
	    }
	try
	    {
		Object[] objArgs = deserial(args, types);
		Class[] ctypes = getTypes(objArgs);
	Log.info("exec", methodName);
		try
		    {
			// getMethod matches declared parameter types exactly: a method taking int is not found
			// for an Integer argument, nor one declared with a supertype of the runtime class.
			Method m = clbrowser.getClass().getMethod(methodName, ctypes);
			ret = (Object) m.invoke(clbrowser, objArgs);
			try
			    {
				if (ret == null) return null;
				// The cast picks the format: a non-XMLBean result throws ClassCastException and
				// falls through to plain string conversion.
				sret = ((XMLBean)ret).toXML();
			    }
			catch (ClassCastException cce1)
			    {
			    	try
					{
					sret = ret + "";
					}
				catch (ClassCastException cce2)
					{
					sret = ret.toString();			
					}
			    }
		    }
		catch (NoSuchMethodException nsme)
		    {
			nsme.printStackTrace();
			throw nsme;
		    }
	    }
	catch (Exception e)
	    {
		e.printStackTrace();
		throw new EJBException(e);
	    }
	return sret;
    }

    /**
     * Echoes back the input String in Uppercase.
     */
    public String echo(String inputString)
    {
		return inputString.toUpperCase();
    }
    
    /**
     * FileOutputStream opens without append, so existing contents are replaced. Returns the byte
     * count, or -1 on IOException; empty content gives an empty file and 0. Null content throws,
     * because only IOException is caught.
     */
    public int	save(String fileName, byte[] content)
    {
    try
        {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
        try
            {
            bos.write(content);
            }
        finally
            {
            // Closing in finally releases the file even when the write fails.
            bos.close();
            }
        }
    catch (IOException ioe)
        {
        ioe.printStackTrace();
        return -1;
        }
    return content.length;
    }
}
