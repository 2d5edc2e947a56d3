/*
 * Runs the inherited save, then validates a project. The focus value may be a single Instance or
 * an array, and only its first element is wrapped in ProjectBO and validated. An empty array fails
 * at focus[0].
 */
package com.braretro.oms.blapi;

import com.braretro.oms.helper.ProjectBO;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;

/**
 * Runs the inherited save first, then validates the project built from the first focus instance. A
 * failed validation throws.
 */
public class Svc_clone_t_project extends Svc_save_wfotypes {
	@Override
	public SvcContext exec(SvcContext context) throws ServiceException {

		// Validation works on the context that the save returns, so it always runs after the save.
		context = super.exec(context);

		Object oFocus = context.get("focus");
		Instance[] focus;
		if (oFocus instanceof Instance[]) {
			focus = (Instance[]) oFocus;
		} else {
			focus = new Instance[] { (Instance) oFocus };
		}
		ProjectBO project = new ProjectBO(browser, focus[0]);
		// QueryTree and QuerySave failures both print their stack trace and become the same
		// ServiceException, with the cause kept.
		try {
			project.validate();
		} catch (QueryTreeException e) {
			e.printStackTrace();
			ServiceException se = new ServiceException("Exception validating project.");
			se.initCause(e);
			throw se;
		} catch (QuerySaveException e) {
			e.printStackTrace();
			ServiceException se = new ServiceException("Exception validating project.");
			se.initCause(e);
			throw se;
		}
		return context;
	}
}
