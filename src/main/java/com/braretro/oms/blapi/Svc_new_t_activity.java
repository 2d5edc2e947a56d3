/*
 * Only logs the context at debug level and returns null.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.beans.SvcContext;

public class Svc_new_t_activity extends BasicSvc  {

	public SvcContext exec(SvcContext context){
		logger.debug("Context:"+context);
		
		return null;
	}
}
