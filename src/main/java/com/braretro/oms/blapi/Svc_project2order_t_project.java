/*
 * Builds a purchase order from the focus project through ProjectBO and stores it under "order" in
 * the context. A null focus returns null, the context is debug-logged, and failures are rethrown
 * unchecked after printing.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.helper.ProjectBO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;

public class Svc_project2order_t_project extends BasicSvc {

	public SvcContext exec(SvcContext context) throws ServiceException {
		Instance focus = (Instance) context.get("focus");
		if (focus == null)
			return null;
		logger.debug("Context:" + context);
		try {
			ProjectBO projectBO = new ProjectBO(browser, focus);
			Instance order = projectBO.generatePurchaseOrder();
			context.put("order", order);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return context;
	}
}
