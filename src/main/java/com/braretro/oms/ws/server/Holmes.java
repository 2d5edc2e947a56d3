/*
 * Declares an RPC-style SOAP contract with these operations: reflective calls by method name using
 * string or serialized arguments, service execution on a serialized context, an echo call, and a
 * file save.
 */
package com.braretro.oms.ws.server;

import java.rmi.RemoteException;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface Holmes {
	
	@WebMethod
	public String exec(
			String method, String[] args, String[] classTypes
			) throws RemoteException;

	@WebMethod
	public byte[] exec2(
			String method, byte[] context
			) throws RemoteException, GenericFault;

	@WebMethod
	public byte[] execSvc(
			byte[] context
			) throws RemoteException, GenericFault;

	@WebMethod
	public String echo(String text) throws RemoteException;

	@WebMethod
	public int save(String filename, byte[] content) throws RemoteException;
}
