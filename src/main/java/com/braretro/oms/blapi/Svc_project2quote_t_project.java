/*
 * Builds a sales quote from the focus project through ProjectBO and stores it under "quote" in the
 * context. A null focus returns null.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.helper.ProjectBO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;

public class Svc_project2quote_t_project extends BasicSvc {

	public SvcContext exec(SvcContext context) throws ServiceException {
		Instance focus = (Instance) context.get("focus");
		if (focus == null)
			return null;
		try {
			ProjectBO projectBO = new ProjectBO(browser, focus);
			Instance quote = projectBO.generateSalesQuote();
			context.put("quote", quote);
		} catch (Exception e) {

			e.printStackTrace();
			// A ServiceException is rethrown as it is. Any other exception is wrapped unchecked.
			if (e instanceof ServiceException)
				throw (ServiceException) e;
			throw new RuntimeException(e);
		}
		return context;
	}

}
