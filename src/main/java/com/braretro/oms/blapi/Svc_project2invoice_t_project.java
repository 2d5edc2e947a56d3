/*
 * Builds an invoice from the focus project through ProjectBO and stores it in the context under
 * "invoice". A null focus returns null, and any failure prints its stack trace and is rethrown
 * unchecked.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.helper.ProjectBO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;

public class Svc_project2invoice_t_project extends BasicSvc {

	public SvcContext exec(SvcContext context) throws ServiceException {
		Instance focus = (Instance) context.get("focus");
		if (focus == null)
			return null;
		try {
			ProjectBO projectBO = new ProjectBO(browser, focus);
			Instance invoice = projectBO.generateInvoice();
			context.put("invoice", invoice);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return context;
	}
}
