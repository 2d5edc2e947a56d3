/*
 * Declares the remote home interface that clients look up to obtain OMBrowserEJB references
 * through create().
 */
package com.braretro.oms.ejb.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OMBrowserEJBHome extends EJBHome
{
	  /**
	   * COMP_NAME is the java:comp/env form of JNDI_NAME.
	   */
	  public static final String COMP_NAME = "java:comp/env/ejb/OMBrowserEJB";
	  public static final String JNDI_NAME = "ejb/OMBrowserEJB";
	  
	  public OMBrowserEJB create()
	    throws CreateException, RemoteException;
}
