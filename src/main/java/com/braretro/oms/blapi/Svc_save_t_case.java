package com.braretro.oms.blapi;

import com.braretro.oms.olapi.beans.SvcContext;

/**
 * This class is used to save a workflow persistent object 
 * of the 't_case' type.
 * @see Svc_save_wfotypes 
 */
public class Svc_save_t_case extends Svc_save_wfotypes {

	public SvcContext exec(SvcContext context) throws ServiceException {
		return super.exec(context);
	}
}
