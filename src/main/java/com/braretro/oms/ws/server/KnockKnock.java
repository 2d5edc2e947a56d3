/*
 * Declares an RPC-style SOAP contract for logging in with a user, password and extra key, answered
 * by an authentication state, plus an echo call.
 */
package com.braretro.oms.ws.server;

import com.braretro.oms.olapi.CLBrowser;

import java.rmi.RemoteException;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface KnockKnock {

	@WebMethod
	public CLBrowser.AuthState authenticate
	(java.lang.String user, java.lang.String password, java.lang.String authKey) throws java.rmi.RemoteException;

	@WebMethod
	public String echo(String msg) throws RemoteException ;

}
