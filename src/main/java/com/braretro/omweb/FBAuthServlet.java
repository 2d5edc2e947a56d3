/*
 * Declares a subclass of the shared servlet base with a logger and serial version, but no request
 * handling.
 */
package com.braretro.omweb;

import com.braretro.syslog.LogManager;

import org.apache.log4j.Logger;

public class FBAuthServlet extends HttpServlet {

	private static final Logger	log				= LogManager.getLogger(FBAuthServlet.class);
	
	private static final long	serialVersionUID	= 1L;
	
}
