package com.braretro.oms.ws;

/**
 * The SOAP service of the browser (JAX-RPC, rpc/encoded), served by OMBrowserEndpointImpl:
 * echo, exec (a method of the server's browser, arguments as text with their class names) and
 * save (a file on the server).
 */
public interface OMBrowserEndpoint extends java.rmi.Remote {
    public java.lang.String echo(java.lang.String string_1) throws java.rmi.RemoteException;
    public java.lang.String exec(java.lang.String string_1, java.lang.String[] arrayOfString_2, java.lang.String[] arrayOfString_3) throws java.rmi.RemoteException;
    public int save(java.lang.String string_1, byte[] arrayOfByte_2) throws java.rmi.RemoteException;
}
