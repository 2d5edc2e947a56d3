/*
 * Does no work; exec returns the context unchanged.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.beans.SvcContext;

public class Svc_print extends BasicSvc{

	public SvcContext exec(SvcContext context) throws ServiceException {

		return context;
	}
}
