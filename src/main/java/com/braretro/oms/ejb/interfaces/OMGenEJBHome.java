/*
 * Declares the remote home interface whose create() gives clients OMGenEJB references, located
 * through either name constant.
 */
package com.braretro.oms.ejb.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OMGenEJBHome extends EJBHome
{
  public static final String COMP_NAME = "java:comp/env/ejb/OMGenEJB";
  public static final String JNDI_NAME = "ejb/OMGenEJB";

  public OMGenEJB create() throws CreateException, RemoteException;
}
