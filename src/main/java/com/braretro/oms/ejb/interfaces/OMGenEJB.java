/*
 * Remote interface of the generic bean: a string-based dispatcher taking parallel argument and
 * type arrays, plus an echo and a save.
 */
package com.braretro.oms.ejb.interfaces;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface OMGenEJB extends EJBObject {

  public String exec (String method, String[] args, String[] types) throws RemoteException;  
  public String echo(String text) throws RemoteException;  
  public int save(String filename, byte[] content) throws RemoteException;    
  
}
