package com.braretro.oms.olapi;

import com.braretro.oms.olapi.beans.SvcContext;

import java.rmi.RemoteException;

/**
 * A browser that runs every operation on the OMS server through a web service (made by
 * CLWSBrowserFactory: CLJaxWSBrowserImpl or CLRPCWSBrowserImpl), for the desktop client
 * CLWSGuiom.
 */
public interface CLWSBrowser extends CLBrowser {

	/**
	 * Runs the named method of the server's browser; the reply is its text (a bean as encode64).
	 */
	public String exec(String method, Object[] args) throws RemoteException;

	/**
	 * Runs the business service named by the context's SVCNAME (on the class CLSNAME) on the
	 * server and returns the context it gives back.
	 */
	public SvcContext execSvc(SvcContext svcContext) throws Exception;
}
