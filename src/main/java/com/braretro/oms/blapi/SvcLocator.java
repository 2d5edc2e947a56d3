/*
 * Maps an action and a focus class name to a service. It loads the class Svc_<action>_<focusClass>
 * by reflection and falls back to Svc_<action> when that class does not exist.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.syslog.LogManager;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class SvcLocator {
	
	CLBrowser browser;
	private Logger logger;
	
	HashMap<String,Svc> svcmap = new HashMap<String,Svc>(10);
	
	SvcLocator() {
		browser = SvcPlatform.browser;
		logger = LogManager.getLogger(this.getClass());
	}
	
	public Svc findSvc(String action, String focusClass) 
	throws ServiceNotFoundException
	{
		Svc s = null;
		
		s = svcmap.get(action+"|"+focusClass);
		if( s != null ) return s;
		
		try {
      // An empty focus class names Svc_<action>: action sendmail with class "" gives Svc_sendmail.
      // A null focus class throws NullPointerException here.
      String classPart = (focusClass.length() != 0) ? "_"+focusClass : "";
			String svcname = "com.braretro.oms.blapi.Svc_"+action+classPart;
      
			Class svcclass = Class.forName(svcname);
			Object o = svcclass.newInstance();
			if( o instanceof Svc ) return (Svc)o;
			else logger.error("Service "+svcname+" does not implement com.braretro.oms.blapi.Svc.");
      
		} catch (ClassNotFoundException e) {
			// fall back to the generic service for the action
			if( focusClass == null || focusClass.length() == 0 ) s = null;
			else s = findSvc(action,"");
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    
		if( s != null ) {
			// A service reaches this point only through the generic fallback, and it is stored
			// under the specific key.
			svcmap.put(action+"|"+focusClass,s);
			return s;
		} else {
			// Also reached when instantiation fails or the class does not implement Svc.
			throw new ServiceNotFoundException("Service not found for action="+action+
      " on instance of class="+focusClass);
		}
	}
  
}
