/*
 * Servlet that, on initialization, looks up two remote EJB homes through JNDI. It uses the browser
 * bean to load class names and the generator bean's "getApp" result to build an AppVO, keeping
 * both in instance fields.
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

public class Startup extends HttpServlet {

	private OMBrowserEJB browser = null;
	private OMGenEJB genejb = null;
	private int counter = 0;
	private AppVO appvo;

	private Logger logger;

	private String[] className;

	/**
	 * super.init(config) runs first so the servlet config is stored before anything else; if any
	 * step fails, the fields set after it stay null.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		logger = Logger.getLogger("index.jsp");
		logger.debug("Initializing JSP");

		try {
			InitialContext ic = new InitialContext();

			Object objRef = ic.lookup("ejb/OMBrowserEJB");
			Object objRef2 = ic.lookup("ejb/OMGenEJB");

			// PortableRemoteObject.narrow converts the looked-up remote reference into the home
			// type, where a plain cast on a remote stub may fail.
			OMBrowserEJBHome browserhome = (OMBrowserEJBHome) PortableRemoteObject
					.narrow(objRef, OMBrowserEJBHome.class);
			OMGenEJBHome genhome = (OMGenEJBHome) PortableRemoteObject
					.narrow(objRef2, OMGenEJBHome.class);

			browser = browserhome.create();
			className = browser.getClassNames();

			genejb = genhome.create();
			appvo = (AppVO) AppVO.readObject(genejb.exec("getApp", null, null));
		} catch (Exception ex) {
			System.out.println("Exception :" + ex.getMessage());
		}
	}

}
