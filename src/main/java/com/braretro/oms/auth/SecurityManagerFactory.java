/*
 * Hands out two lazily created SecurityManagerImpl instances: a client one, built from the first
 * Session it is given, and a server one, built without a session.
 */
package com.braretro.oms.auth;

import com.braretro.oms.auth.internal.SecurityManagerImpl;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QueryTreeException;

import org.apache.log4j.Logger;

public class SecurityManagerFactory {

	private static SecurityManagerImpl smc;
	private static SecurityManagerImpl sms;
	private Logger logger;

	private SecurityManagerFactory(){
	}
	
	public static SecurityManager getClientSecurityManager(CLBrowser clb, Session s) throws com.braretro.util.SecurityException{
		// Later calls ignore clb and s until resetSecurityManager clears the cached instance.
		if(smc == null)
			smc = new SecurityManagerImpl(clb, s);
		return smc;
	}

	public static void resetSecurityManager(){
		smc = null;
	}
	
	public static SecurityManager getServerSecurityManager(CLBrowser clb) throws QueryTreeException{
		if(sms == null)
			sms = new SecurityManagerImpl(clb);
		return sms;
	}
	
}
