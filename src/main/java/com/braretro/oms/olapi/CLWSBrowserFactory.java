/*
 * Creates a CLWSBrowser by loading one of two implementation classes by name and calling the
 * constructor that takes Credentials. The one-argument getInstance always asks for the JAX_WS
 * class and turns every other failure into a WebServiceException. The two-argument form lets
 * callers pick RPC_WS and can also return null.
 */
package com.braretro.oms.olapi;

import com.braretro.oms.auth.Credentials;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.xml.ws.WebServiceException;

public final class CLWSBrowserFactory
{
	public static enum WSType{ RPC_WS, JAX_WS};
	
	/**
	 * Names are resolved at run time through Class.forName, so a renamed implementation class
	 * fails only when that type is requested.
	 */
	static final private String CLRPCWSBROWSER_IMPL_CLS = "com.braretro.oms.olapi.CLRPCWSBrowserImpl";
	static final private String CLJAXWSBROWSER_IMPL_CLS = "com.braretro.oms.olapi.CLJaxWSBrowserImpl";
	
	protected CLWSBrowserFactory() { }

	
	public static CLWSBrowser getInstance(Credentials creds) throws WebServiceException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		CLWSBrowser browser;
		  
		try
		{
			 browser = getInstance(WSType.JAX_WS, creds);
		}
		catch (WebServiceException wse)
		{ 
			// Rethrown unchanged so a constructor failure, which the two-argument method has
			// already wrapped, is not wrapped twice.
			throw wse; 
		} 
		catch(Exception e)
		{
			// Any other failure is reported wrapped in a WebServiceException.
			WebServiceException wse = new WebServiceException();
			// initCause throws if a cause is already set, and any such failure is ignored so the
			// wrapper is still thrown.
			try 
			{	wse.initCause(e); } 
			catch (Throwable t){}
			throw wse;
		}
		
		return browser;
	}
	
	public static CLWSBrowser getInstance(WSType type, Credentials creds) throws WebServiceException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		Class clazz;
		  
		// A null type throws NullPointerException at this switch.
		switch (type)
		{
			case JAX_WS:
					clazz = Class.forName(CLJAXWSBROWSER_IMPL_CLS);
					break;
			case RPC_WS:
					clazz = Class.forName(CLRPCWSBROWSER_IMPL_CLS);
					break;
			default:
				clazz = Class.forName(CLJAXWSBROWSER_IMPL_CLS);
				break;
		}
		
		// ClassNotFoundException, InstantiationException and IllegalAccessException pass to the
		// caller. The lookup and argument failures caught below are printed and end in a null
		// result.
		try 
		{
			Constructor c = clazz.getConstructor(Credentials.class);
			return (CLWSBrowser)c.newInstance(creds);
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
		} 
		catch (InvocationTargetException e) 
		{
			// the constructor's own failure (no connection, a wrong login) goes to the caller
			throw new WebServiceException(e.getCause());
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		} 

		return null;
	}
	public static void main(String[] args)
	{
	}
}
