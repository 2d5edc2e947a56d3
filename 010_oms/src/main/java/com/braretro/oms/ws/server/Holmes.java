/*
 * Declares the RPC-style SOAP contract: a string-argument dispatcher (exec), a serialized
 * byte-context dispatcher (exec2), an echo call and a call that saves bytes to a named file.
 */
package com.braretro.oms.ws.server;

import java.rmi.RemoteException;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService @SOAPBinding(style=SOAPBinding.Style.RPC)
public interface Holmes {
	@WebMethod 
	public String exec(String method, String argv[], String argt[]) throws RemoteException;
	@WebMethod
	public byte[] exec2(String method, byte argv[]) throws RemoteException;
	@WebMethod
	public String echo(String s) throws RemoteException;
	@WebMethod
	public int save(String filename, byte[] content) throws RemoteException;
}
