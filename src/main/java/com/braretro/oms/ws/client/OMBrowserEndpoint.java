/*
 * Remote interface of three calls: echo (a string to a string), exec (a string and two string
 * arrays to a string) and save (a string and bytes to an int).
 */
package com.braretro.oms.ws.client;

public interface OMBrowserEndpoint extends java.rmi.Remote {
    public java.lang.String echo(java.lang.String string_1) throws java.rmi.RemoteException;
    public java.lang.String exec(java.lang.String string_1, java.lang.String[] arrayOfString_2, java.lang.String[] arrayOfString_3) throws java.rmi.RemoteException;
    public int save(java.lang.String string_1, byte[] arrayOfByte_2) throws java.rmi.RemoteException;
}
