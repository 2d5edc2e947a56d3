/*
 * Servlet whose work happens only in init. It looks up the browser and generic beans by JNDI name,
 * narrows and creates both, then fetches the class names from the browser bean and the application
 * descriptor from the generic bean's getApp reply. Any failure is printed and swallowed, so the
 * servlet still starts with the remaining fields null.
 */
package com.braretro.oms.servlet;

import com.braretro.oms.ejb.interfaces.OMBrowserEJB;
import com.braretro.oms.ejb.interfaces.OMBrowserEJBHome;
import com.braretro.oms.ejb.interfaces.OMGenEJB;
import com.braretro.oms.ejb.interfaces.OMGenEJBHome;
import com.braretro.oms.olapi.beans.AppVO;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * This servlet looks up the browser and generic EJBs at startup, reads the
 * class names and loads the application descriptor.
 * 
 */
public class Startup extends HttpServlet {

	private OMBrowserEJB browser = null;
	private OMGenEJB genejb = null;
	private int counter = 0;
	private AppVO appvo;
	private org.apache.log4j.Logger logger;

	private String[] className;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	    // The logger is named by a fixed string, not by this class.
	    logger = org.apache.log4j.Logger.getLogger("index.jsp");
    	logger.debug("Initializing JSP");

		try {
			InitialContext ic = new InitialContext();
			Object objRef = ic.lookup("ejb/OMBrowserEJB");
			Object objRef2 = ic.lookup("ejb/OMGenEJB");

			OMBrowserEJBHome browserhome = (OMBrowserEJBHome) PortableRemoteObject
					.narrow(objRef, OMBrowserEJBHome.class);
			OMGenEJBHome genhome = (OMGenEJBHome) PortableRemoteObject.narrow(
					objRef2, OMGenEJBHome.class);

			// Each create needs its narrowed home. A failure at any step leaves the fields after
			// it unset.
			browser = browserhome.create();
			className = browser.getClassNames();
			genejb = genhome.create();
			// readReply decodes the reply string into the descriptor object.
			appvo = (AppVO) com.braretro.oms.olapi.CLEnterpriseBrowser.readReply(genejb.exec("getApp", null, null));
		} catch (Exception ex) {
			System.out.println("Exception :" + ex.getMessage());
		}
	}
}
